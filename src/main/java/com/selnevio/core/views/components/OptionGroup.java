package com.selnevio.core.views.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * One filter group: a row of choices of which one is checked. Each choice's tag is its value; the first choice has
 * none and means "any".
 */
public class OptionGroup extends RadioGroup {
    public OptionGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to the first choice, "any". */
    public void reset() {
        setSelectedValue(null);
    }

    /** The checked choice's value, null for "any". */
    public String getSelectedValue() {
        View checked = findViewById(getCheckedRadioButtonId());
        return checked == null ? null : (String) checked.getTag();
    }

    public void setSelectedValue(String value) {
        for (int i = 0; i < getChildCount(); i++) {
            if (TextUtils.equals(value, (String) getChildAt(i).getTag())) {
                check(getChildAt(i).getId());
                return;
            }
        }
    }
}
