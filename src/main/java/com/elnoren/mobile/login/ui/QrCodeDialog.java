/*
 * A plain dialog whose only content is one TextView, filled by setUserProfile from
 * UserProfile.toString(): the name, the puid in parentheses, then the invite code when one is set.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.elnoren.mobile.group.UserProfile;

/** The user's card: name and invite code. */
public class QrCodeDialog extends Dialog {
    private final TextView textView;

    public QrCodeDialog(Activity activity) {
        super(activity);
        textView = new TextView(activity);
        setContentView(textView);
    }

    public void setUserProfile(UserProfile profile) {
        textView.setText(profile.toString());
    }
}
