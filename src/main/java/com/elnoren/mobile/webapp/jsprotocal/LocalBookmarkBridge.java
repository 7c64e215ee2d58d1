/*
 * Answers a web page's bookmark requests against a local bookmark store. handle parses the JSON
 * params, always builds a Bookmark from them, and then queries, inserts or deletes it by its id.
 * Add and delete run inside AccountManager.withLogin; they show a toast, and only on success do
 * they reply to the page's callback and broadcast a list-changed Intent. Replies carry status 2
 * when the bookmark exists afterwards and 1 when it does not, so the page reads the same value
 * from a query as from the matching add or delete.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bookmark.Bookmark;
import com.elnoren.mobile.bookmark.LocalBookmarkJson;
import com.elnoren.mobile.bookmark.dao.LocalBookmarkDao;
import com.elnoren.mobile.downloadcenter.download.DownloadPathConfig;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.Operable;
import com.fanzhou.AppConfig;
import com.fanzhou.common.GsonProvider;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.ToastUtils;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_RES_BOOKMARK")
public class LocalBookmarkBridge extends BaseProtocolHandler {
    /**
     * Created once in the constructor from the host activity and used for every query, insert and
     * delete.
     */
    private LocalBookmarkDao bookmarkDao;

    public LocalBookmarkBridge(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.bookmarkDao = new LocalBookmarkDao(activity);
    }

    @Override
    public void handle(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // The bookmark is built before the type is read, so a query or delete also builds
            // paths and reads the current account, though those branches use only its id.
            Bookmark bookmark = buildBookmark(json);
            // 0: query status, 1: add, 2: delete
            int type = json.optInt("type");
            if (type == 0) {
                replyBookmarkStatus(bookmark.getId());
            } else if (type == 1) {
                addLocalBookmark(bookmark);
            } else if (type == 2) {
                deleteLocalBookmark(bookmark.getId());
            }
        } catch (JSONException e) {
            // Malformed params end here, and the page gets no reply.
            e.printStackTrace();
        }
    }

    @NonNull
    private Bookmark buildBookmark(JSONObject json) {
        String copyWrite;
        String courseId = json.optString("courseId");
        String chapterId = json.optString("chapterId");
        String courseName = json.optString("courseName");
        String chapterName = json.optString("chapterName");
        String content = json.optString("content");
        String cover = json.optString("cover");
        String parentTitle = json.optString("author");
        // Only author and cover are kept in the JSON info; the page sends the author under the key
        // "author".
        LocalBookmarkJson bookmarkJson = new LocalBookmarkJson();
        bookmarkJson.setAuthor(parentTitle);
        bookmarkJson.setCover(cover);
        Gson gson = GsonProvider.getGson();
        copyWrite = gson.toJson(bookmarkJson);
        long insertTime = System.currentTimeMillis();
        String puid = AccountManager.get().getAccount().getPuid();
        Bookmark bookmark = new Bookmark();
        bookmark.setChapterId(chapterId);
        bookmark.setChapterName(chapterName);
        bookmark.setCourseId(courseId);
        bookmark.setCourseName(courseName);
        bookmark.setContent(content);
        bookmark.setInsertTime(insertTime);
        bookmark.setPuid(puid);
        bookmark.setId(courseId + chapterId);
        // copyWrite still holds the JSON here and is reused for the chapter URL below, so this
        // call must stay before that reassignment.
        bookmark.setJsonInfo(copyWrite);
        bookmark.setSpecialUrl("file://" + DownloadPathConfig.coursePath + courseId + File.separator + "index.html");
        // The flag picks both the URL layout and the type. With courseId "12" and chapterId "345",
        // type 4 points at chapterPath + "345/course_detail.html", and type 3 at coursePath +
        // "12/chapters/345/course_detail.html".
        if (AppConfig.useChapterPath) {
            copyWrite = "file://" + DownloadPathConfig.chapterPath + chapterId + File.separator + "course_detail.html";
            bookmark.setType(4);
        } else {
            copyWrite = "file://" + DownloadPathConfig.coursePath + courseId + File.separator + "chapters" + File.separator + chapterId + File.separator + "course_detail.html";
            bookmark.setType(3);
        }
        bookmark.setChapterUrl(copyWrite);
        return bookmark;
    }

    private void deleteLocalBookmark(final String id) {
        AccountManager.get().withLogin(getActivity(), new Operable() {
            @Override
            public void operate() {
                // delete returns a count; 0 means no bookmark had this id, which shows the error
                // toast and sends nothing to the page.
                if (LocalBookmarkBridge.this.bookmarkDao.delete(id) > 0) {
                    ToastUtils.showText(LocalBookmarkBridge.this.activity, LocalBookmarkBridge.this.activity.getString(R.string.bookmark_local_delete_success));
                    // Status 1 tells the page the bookmark no longer exists, which matches what a
                    // later query reports.
                    LocalBookmarkBridge.this.callJs(LocalBookmarkBridge.this.getCallbackName(), "{\"status\":1}");
                    LocalBookmarkBridge.this.notifyBookmarkListChanged();
                    return;
                }
                ToastUtils.showText(LocalBookmarkBridge.this.activity, LocalBookmarkBridge.this.activity.getString(R.string.bookmark_local_delete_error));
            }
        });
    }

    private void addLocalBookmark(final Bookmark bookmark) {
        AccountManager.get().withLogin(getActivity(), new Operable() {
            @Override
            public void operate() {
                // A result above 0 counts as inserted; otherwise only the error toast is shown and
                // the page gets no callback.
                if (LocalBookmarkBridge.this.bookmarkDao.insert(bookmark) > 0) {
                    ToastUtils.showText(LocalBookmarkBridge.this.activity, LocalBookmarkBridge.this.activity.getString(R.string.bookmark_local_add_success));
                    LocalBookmarkBridge.this.callJs(LocalBookmarkBridge.this.getCallbackName(), "{\"status\":2}");
                    LocalBookmarkBridge.this.notifyBookmarkListChanged();
                    return;
                }
                ToastUtils.showText(LocalBookmarkBridge.this.activity, LocalBookmarkBridge.this.activity.getString(R.string.bookmark_local_add_error));
            }
        });
    }

    private void replyBookmarkStatus(String id) {
        // A non-null row means the id is bookmarked and gives {"status":2}; null gives
        // {"status":1}.
        Bookmark bookmark = this.bookmarkDao.query(id);
        StringBuilder builder = new StringBuilder();
        builder.append("{\"status\":");
        if (bookmark != null) {
            builder.append("2");
        } else {
            builder.append("1");
        }
        builder.append("}");
        callJs(getCallbackName(), builder.toString());
    }

    /**
     * Sends an Intent with this fixed action so any receiver registered for it can reload its
     * bookmark list; it is called only after a successful add or delete.
     */
    public void notifyBookmarkListChanged() {
        this.activity.sendBroadcast(new Intent("com.elnoren.mobile.bookmark.BookmarkListFragment.OnReflsuLocalMarkDataReceiver"));
    }
}
