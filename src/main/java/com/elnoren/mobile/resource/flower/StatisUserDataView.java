package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

/** The user's statistics beside their name: the flowers they got, when there are any. */
public class StatisUserDataView extends TextView {
    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the account's statistics; returns how many are shown (0: nothing to show). */
    public int bindData(UserFlowerData data, Account account) {
        if (data.getFlower() <= 0) {
            setText("");
            return 0;
        }
        setText(getContext().getString(R.string.mine_flowers, data.getFlower()));
        return 1;
    }
}
