/*
 * Reacts to the platform's call-state updates, calling back on ringing and on off-hook and
 * ignoring idle.
 */
package com.selnevio.recordereditor.callback;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reports a ringing or active phone call.
 */
public class PhoneStateListener extends android.telephony.PhoneStateListener {
    private final PhoneStateCallback callback;

    public PhoneStateListener(Context context, PhoneStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // An answered incoming call reports twice, once on ringing and once on off-hook, so the
        // callback has to tolerate repeats.
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            callback.onPhoneCall();
        }
    }

    public interface PhoneStateCallback {
        void onPhoneCall();
    }
}
