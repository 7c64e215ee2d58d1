/*
 * Presenter for the voice note screen that sends user actions to a phrase model and reports the
 * results to the view through callbacks. Phrase loading and saving wrap the model call in showing
 * and hiding progress. Recording setup and item creation update the view only on success. A
 * second, internally created model supplies the stored template for initVoiceNote, and
 * showVoicePanel turns nested JSON into views, calling setupTags for each string list.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.core.views.components.TagView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.Callbacks;
import com.selnevio.recordereditor.activity.model.CommentDataModel;
import com.selnevio.recordereditor.activity.model.PhraseModel;
import com.selnevio.recordereditor.activity.model.TemplateModel;
import com.selnevio.recordereditor.activity.view.IVoiceNoteView;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NotePresenter implements VoiceNoteController {
  protected PhraseModel model;
  protected TemplateModel dataModel;
  protected IVoiceNoteView view;

  public NotePresenter(final IVoiceNoteView view, PhraseModel model) {
    this.view = view;
    this.model = model;
    // The phrase model is passed in, but this presenter creates its own template model.
    this.dataModel = new CommentDataModel();
  }

  @Override
  public void startVoiceRecording(final WeakReference<Activity> activity, final Intent intent) {
    // The Boolean from the model sets the view's view mode directly. An error leaves the
    // view unchanged.
    model.load(activity, intent, new Callbacks.ResultCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean viewMode) {
        view.setViewMode(viewMode);
      }

      @Override
      public void onError(String errorMsg) {
      }
    });
  }

  @Override
  public void loadPhrases() {
    // The progress shows before the load starts. On success and on error, hideProgress runs
    // first, then the phrases or the error text through showError.
    view.showProgress();
    model.loadPhrases(new Callbacks.ResultCallback<List<PhraseBean>>() {
      @Override
      public void onSuccess(List<PhraseBean> phrases) {
        view.hideProgress();
        view.showPhrases(phrases);
      }

      @Override
      public void onError(String errorMsg) {
        view.hideProgress();
        view.showError(errorMsg);
      }
    });
  }

  @Override
  public void addPhrase(String phrase) {
    // The string returned on success is shown as a message. An error is shown through showError
    // instead.
    view.showProgress();
    model.addPhrase(phrase, new Callbacks.ResultCallback<String>() {
      @Override
      public void onSuccess(String message) {
        showResult(message);
      }
      // onSuccess goes through this helper, so progress hides before the saved message appears, in
      // the same order as the error path.
      public void showResult(String message) {
        view.hideProgress();
        view.showPhraseSaved(message);
      }
      @Override
      public void onError(String errorMsg) {
        view.hideProgress();
        view.showError(errorMsg);
      }
    });
  }

  @Override
  public void loadByType(VoiceNoteItem.Type type) {
    // No progress indicator is shown here. A created item is appended to the view, and an error is
    // dropped with no change to the view.
    model.createItem(type, new Callbacks.ResultCallback<VoiceNoteItem>() {
      @Override
      public void onSuccess(VoiceNoteItem item) {
        view.addNoteItem(item);
      }

      @Override
      public void onError(String errorMsg) {
      }
    });
  }
  /**
   * 递归生成模板
   */
  @Override
  public void showVoicePanel(Context context, ViewGroup layout, JSONObject content) {
    /**
     * 递归生成模板
     */
    if(content != null){
      // Each top-level key gets its own vertical LinearLayout, appended to the given layout in the
      // order keySet returns. A null content or an empty key set adds nothing. Example:
      // {"A":["x","y"],"B":{"C":["z"]}} yields two children: title A over tags x and y, and title
      // B over a nested layout holding title C and tag z.
      Set<String> keys = content.keySet();
      if(keys != null && keys.size()>0){
        for (String key : keys) {
          LinearLayout commentLayout = new LinearLayout(context);
          commentLayout.setOrientation(LinearLayout.VERTICAL);
          // The child layout is added even when the value is null or is neither an array nor an
          // object. Such keys leave an empty layout in the panel.
          if(content.get(key) == null){

          }else{
            if(content.get(key) instanceof JSONArray){
              JSONArray commentContent = content.getJSONArray(key);
              TagContainerLayout mTagContainerLayout = new TagContainerLayout(context);
              List<String> commentList = new ArrayList<>();
              // Elements are read with getString, so numbers or nested values become their string
              // form before they are used as tags.
              for (int i = 0; i < commentContent.size(); i++) {
                commentList.add(commentContent.getString(i));
              }
              setupTags(context, mTagContainerLayout, commentList);
              TextView title = new TextView(context);
              title.setText(key);
              LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              title.setLayoutParams(titleParams);
              commentLayout.addView(title);

              // The tag box wraps its content and sits 10 pixels below the title, because
              // setMargins takes pixel values.
              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              layoutParams.setMargins(0,10,0,0);
              mTagContainerLayout.setLayoutParams(layoutParams);
              commentLayout.addView(mTagContainerLayout);
            }else if(content.get(key) instanceof  JSONObject){
              TextView title = new TextView(context);
              title.setText(key);
              LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              title.setLayoutParams(titleParams);
              commentLayout.addView(title);
              // The child layout is passed as the new parent, so each level of nested JSON objects
              // adds one more level of layouts.
              showVoicePanel(context, commentLayout, content.getJSONObject(key));
            }
          }
          layout.addView(commentLayout);
        }
      }
    }

  }

  @Override
  public void initVoiceNote(Context context) {
    JSONObject json = dataModel.loadTemplate(context);
    if(json != null){
      // A null template shows nothing. Otherwise the view gets the "key_info" string and the
      // "content_value" object, and either may be null when its key is absent.
      view.showTemplate(json.getString("key_info"),json.getJSONObject("content_value"));
    }
  }

  /**
   * Styles the tag container white with no border width and the level-6 font size, makes its tags
   * clickable and selectable, then sets the tags from the list.
   */
  public static void setupTags(Context context,final TagContainerLayout mTagContainerLayout,List<String> list){
    mTagContainerLayout.setBackgroundColor(context.getResources().
        getColor(R.color.white));
    mTagContainerLayout.setBorderWidth(0f);
    mTagContainerLayout.setBorderColor(context.getResources().getColor(R.color.trans_white));
    mTagContainerLayout.setTagTextSize(context.getResources().getDimension(R.dimen.font_leve6_size));
    mTagContainerLayout.setIsTagViewClickable(true);//设置标签可点击
    mTagContainerLayout.setIsTagViewSelectable(true);
    mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
      @Override
      public void onTagClick(int position, String text) {
        TagView view =  mTagContainerLayout.getTagView(position);
        if(view.getIsViewSelected()){
          view.deselectView();
        }else{
          view.selectView();
        }
      }
      @Override
      public void onTagCrossClick(int position) {

      }
      @Override
      public void onSelectedTagDrag(int position, String text) {

      }
      @Override
      public void onTagLongClick(int position, String text) {

      }

    });
    mTagContainerLayout.setTags(list);
  }

}
