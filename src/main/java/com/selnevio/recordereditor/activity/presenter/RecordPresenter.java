package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;

import com.selnevio.recordereditor.activity.model.ShareLauncher;
import com.selnevio.recordereditor.activity.view.IPlaybackView;

import java.lang.ref.WeakReference;

/**
 * Share presenter that delegates to a ShareLauncher model.
 */
public class RecordPresenter implements ShareController {

    private IPlaybackView view;
    private ShareLauncher model;

    public RecordPresenter(IPlaybackView view, ShareLauncher model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void shareWithFlags(WeakReference<Activity> activity, String path, boolean invite, boolean collection,
                               boolean addToClouddisk, String filename, String containerName) {
        // The view is the screen, which also takes the model's results.
        model.startShare(activity, path, invite, collection, addToClouddisk, filename, containerName,
                (ShareLauncher.ShareResultListener) view);
    }

    @Override
    public String getNoteId() {
        // Returns the id of the note being recorded or edited.
        return model.getNoteId();
    }

}
