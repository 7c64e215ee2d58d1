/*
 * Builds a follows or followers page for the Account in the "user" extra. The title pairs the
 * attentionType string (1, or a missing extra, selects follows) with "me" or the user's name, and
 * the body is one TextView.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

/** Whom a user follows (attentionType 1) or who follows the user (2); the user is the current one when isCurrentUser. */
public class PersonAttentionActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account user = getIntent().getParcelableExtra("user");
        String who = getIntent().getBooleanExtra("isCurrentUser", false) ? getString(R.string.userpages_me) : user.getName();
        setTitle(getString(getIntent().getIntExtra("attentionType", 1) == 1 ? R.string.person_attention_focus
                : R.string.person_attention_fans, who));
        TextView text = new TextView(this);
        // The "user" extra is needed here even for the current user, because its name and puid are
        // shown.
        text.setText(user.getName() + " (" + user.getPuid() + ")");
        setContentView(text);
    }
}
