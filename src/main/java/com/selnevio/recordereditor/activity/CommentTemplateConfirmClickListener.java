/*
 * Confirms the template chosen in the picker. When a template is selected, it stores the selection
 * through the note store, returns it as JSON to the caller and closes. When nothing is selected,
 * it shows a short message and the picker stays open.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentTemplateConfirmClickListener implements View.OnClickListener {
    final CommentTemplateActivity activity;

    CommentTemplateConfirmClickListener(CommentTemplateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The selection is fetched again by each later call in this block, so the adapter must
        // return the same object each time.
        if(activity.templateAdapter.getSelectedTemplate()!=null) {
            activity.noteStore.saveNoteJson(activity,activity.templateAdapter.getSelectedTemplate());
            Intent intent = new Intent();//这里Intent传值
            // The caller reads the template from the "SELECTED_TEMPLATE" extra as a JSON string.
            intent.putExtra("SELECTED_TEMPLATE", activity.templateAdapter.getSelectedTemplate().toJSONString());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }else{
            Toast.makeText(activity,activity.getString(R.string.comment_select_null),Toast.LENGTH_SHORT).show();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
