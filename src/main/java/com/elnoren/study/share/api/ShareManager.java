package com.elnoren.study.share.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.elnoren.mobile.R;

import org.json.JSONObject;

/** The app's sharing: a shared attachment goes to Android's share chooser as its card's text and link. */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();
    private final ShareApi shareApi = new ShareApi();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public ShareApi getShareApi() {
        return shareApi;
    }

    public static class ShareApi {
        /**
         * attachment: {cardInfo:{title, content, source}, att_meeting_note:{shareurl}, attachmentType}; the
         * chooser offers every app that takes text. False, with a toast, when none can be started.
         */
        public boolean shareAttachment(Activity activity, JSONObject attachment, int shareType) {
            JSONObject card = attachment.optJSONObject("cardInfo");
            String title = card.optString("title");
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, title + "\n" + card.optString("content") + "\n" + card.optString("source")
                    + "\n" + attachment.optJSONObject("att_meeting_note").optString("shareurl"));
            try {
                activity.startActivity(Intent.createChooser(send, title));
                return true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.play_share_failed, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
