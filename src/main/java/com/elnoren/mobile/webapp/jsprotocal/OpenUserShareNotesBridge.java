/*
 * Opens NoteTopicFragment through FragmentLauncher for a user's shared notes, with a title chosen
 * by whose notes they are. handle parses puid, realname and sex and picks the title;
 * openShareNotesPage then builds the arguments and launches. Errors are printed and nothing opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.NoteTopicFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsHelper;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_ABOUTUSER_SHARENOTES")
public class OpenUserShareNotesBridge extends BaseProtocolHandler {
    public OpenUserShareNotesBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (!StringUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                int puid = json.optInt("puid");
                String realname = json.optString("realname");
                int sex = json.optInt("sex");
                // The user's own puid picks the my-notes string; otherwise sex 0, sex 1 and any
                // other value each pick a separate resource.
                String title = StringUtils.isEqual(AccountManager.get().getAccount().getPuid(), "" + puid) ? activity.getString(R.string.js_xuexitong_mynote) : sex == 0 ? activity.getString(R.string.js_xuexitong_hernote) : sex == 1 ? activity.getString(R.string.js_xuexitong_hisnote) : activity.getString(R.string.js_xuexitong_himnote);
                openShareNotesPage(this.activity, title, "" + puid, realname, sex);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private void openShareNotesPage(Activity context, String title, String puid, String realname, int sex) {
        Bundle bundle = new Bundle();
        // puid arrives as "" + int, so it is never empty here; a missing puid still gives "0" and
        // launches.
        if (!TextUtils.isEmpty(puid)) {
            bundle.putString("puid", puid);
            bundle.putInt("gender", sex);
            // The display name comes from ContactsHelper, which is given both puid and realname
            // rather than realname alone.
            bundle.putString("aboutUserName", ContactsHelper.getInstance(context).getShowName(puid, realname));
            bundle.putString("tag", "note_topic");
            bundle.putString("title", title);
            FragmentLauncher.launch(context, NoteTopicFragment.class, bundle, true);
        }
    }
}
