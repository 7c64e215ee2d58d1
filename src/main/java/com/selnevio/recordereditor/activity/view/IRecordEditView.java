/*
 * Contract for a drawing or recording note editor screen. Callers get a Context from it and show
 * dialogs and toasts through it. They hand it result intents for audio or attachments, switch or
 * preview the canvas background, and set titles and editability before finishing.
 */
package com.selnevio.recordereditor.activity.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;

public interface IRecordEditView {
    Context getContext();

    void showDialog(String info, boolean isFinishEdit, int refreshTimes);

    void showToast(String toast);

    void showToast(int resId);

    //添加录音
    void addAudioAndText(Intent audioIntent);

    //添加附件
    void addContent(Intent attachIntent, int type);

    //切换画板背景
    void switchLayout(DrawNoteModelImpl.DrawNoteLayoutType drawNoteLayoutType, Intent intent);

    //预览背景图片
    void showBackground(Bitmap bitmap);

    void saveBitmap(Bitmap bitmap);

    //设置标题
    void setTitle(String title);

    //设置画布不可修改
    void setCanvasUnEditable(boolean unEditable);

    //完成当前页面
    void finishView();

    void showProgress();

    //图片已保存到给定路径
    void setNoteTitle(String path);

    //笔记已保存：画布不可再修改
    void setEditable(boolean saved);

    /**
     * This matches Activity's own signature, so an implementing Activity meets it without extra
     * code.
     */
    void startActivityForResult(Intent intent, int requestCode);
}
