/*
 * Presenter that links a note list view to a template model. While the model fetches comments for
 * an id, it shows a loading state, then hands the resulting array to the view. Template saves and
 * loads pass straight through to the model.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.activity.model.Callbacks;
import com.selnevio.recordereditor.activity.model.TemplateModel;
import com.selnevio.recordereditor.activity.view.IVoiceNoteListView;

public class DataPresenter implements NoteDataStore {

  private IVoiceNoteListView view ;
  private TemplateModel model;

  public DataPresenter(IVoiceNoteListView view, TemplateModel model){
    this.view = view;
    this.model = model;
  }

  @Override
  public void loadComments(String id){
    // The loading indicator shows before the request starts. On error it is only hidden, and the
    // view gets no message.
    view.showFolderLoading();
    model.loadComments(id, new Callbacks.ResultCallback<JSONArray>() {
      @Override
      public void onSuccess(JSONArray content) {
        view.showFolderList(content);
        view.hideFolderLoading();
      }
      @Override
      public void onError(String errorMsg) {
        view.hideFolderLoading();

      }
    });
  }

  @Override
  public void saveNoteJson(Context context,JSONObject json) {
    model.saveTemplate(context, json);
  }
  @Override
  public JSONObject loadNoteJson(Context context) {
    return model.loadTemplate(context);
  }
}
