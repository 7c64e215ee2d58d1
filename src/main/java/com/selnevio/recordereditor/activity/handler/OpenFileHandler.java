/*
 * Opens the file described by the params in the screen that matches its type. The integer
 * "fileType" is mapped to a VoiceNoteItem.Type by PreviewItem.translateTypes. Each branch then
 * builds an Intent from the "url", "title" and "objectId" values and starts it from the note
 * view's activity. Images go to an image viewer, documents, voice and other files to a web source
 * viewer, folders to a folder detail screen and videos to a player. A type matching none of these
 * branches does nothing.
 */
package com.selnevio.recordereditor.activity.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.FolderDetailActivity;
import com.selnevio.recordereditor.activity.PlayVideoActivity;
import com.selnevio.recordereditor.activity.ViewImageActivity;
import com.selnevio.recordereditor.activity.ViewSourceWebActivity;
import com.selnevio.recordereditor.activity.model.NoteManagerView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.io.Serializable;
import java.util.ArrayList;

public class OpenFileHandler implements ActionHandler {
    @Override
    public void handle(final Context context, JSONObject params, INoteDetailView noteView,NoteManagerView noteManager) {
        if (null != params) {
            //打开文件
            VoiceNoteItem.Type type = PreviewItem.translateTypes(params.getInteger("fileType"));
            if (type == VoiceNoteItem.Type.IMAGE) {
                Activity activity = noteView.getActivity();
                // The image viewer takes a list of URLs and a start index. Here the list holds one
                // URL, and "current" 0 selects it.
                ArrayList<String> pics = new ArrayList<>();
                pics.add(params.getString("url"));
                Intent intent = new Intent(activity, ViewImageActivity.class);
                intent.putStringArrayListExtra("images", pics);
                intent.putExtra("current", 0);
                activity.startActivity(intent);
            } else if (type == VoiceNoteItem.Type.DOCUMENT ||
                    type == VoiceNoteItem.Type.OTHER ||
                    type == VoiceNoteItem.Type.VOICE) {
                Activity activity = noteView.getActivity();
                // Document, other and voice files share one viewer, which gets the URL, the title
                // and the object id as "resId".
                Intent intent = new Intent(activity, ViewSourceWebActivity.class);
                intent.putExtra("url", params.getString("url"));
                intent.putExtra("title", params.getString("title"));
                intent.putExtra("resId", params.getString("objectId"));
                activity.startActivity(intent);
            } else if (type == VoiceNoteItem.Type.FOLDER) {
                // A folder is opened from a VoiceNoteItem built from the object id and title
                // rather than from a URL.
                VoiceNoteItem item = new VoiceNoteItem();
                item.setResId(params.getString("objectId"));
                item.setFileName(params.getString("title"));
                item.setFileType(VoiceNoteItem.Type.FOLDER);
                Activity activity = noteView.getActivity();
                Intent intent = new Intent(activity, FolderDetailActivity.class);
                // The cast selects the Serializable overload of putExtra.
                intent.putExtra("item", (Serializable) item);
                activity.startActivity(intent);
            }
            else if (type == VoiceNoteItem.Type.VIDEO) {
                Activity activity = noteView.getActivity();
                Intent intent = new Intent(activity, PlayVideoActivity.class);
                String url = params.getString("url");
                // Without a URL the player is not started. A short toast shows the loading message
                // instead, and the Intent built above is dropped.
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(activity, activity.getString(R.string.note_detail_data_loading), Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("url", url);
                    intent.putExtra("title", params.getString("title"));
                    intent.putExtra("resId", params.getString("objectId"));
                    activity.startActivity(intent);
                }
            }
        }
    }
}
