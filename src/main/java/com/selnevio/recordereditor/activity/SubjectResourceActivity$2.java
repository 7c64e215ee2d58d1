/*
 * Returns the chosen resources to the caller as a JSON string, then clears the selection and
 * closes the screen.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
class SubjectResourceActivity$2 implements android.view.View.OnClickListener 
{
	final SubjectResourceActivity activity;
	
	SubjectResourceActivity$2(SubjectResourceActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// The values are collected in the map's key iteration order, and each file name is logged
		// along the way.
		Iterator iterator = activity.selectedItems.keySet().iterator();
		List serializables = new ArrayList();
		while(iterator.hasNext())
		{
			String id = (String)iterator.next();
			Log.i(activity.tag, "rrrr:" + activity.selectedItems.get(id).getFileName());
			serializables.add(activity.selectedItems.get(id));
		}
		// Reuses the intent that launched this activity, so the result keeps its original extras
		// and adds key "1101".
		Intent intent = activity.getIntent();
		Bundle bundle = new Bundle();
		// An empty selection serializes to "[]".
		bundle.putString("1101", com.alibaba.fastjson.JSON.toJSONString(serializables));
		intent.putExtras(bundle);
		activity.setResult(Activity.RESULT_OK, intent);
		// Clearing comes after serialization, because the JSON string already holds the items.
		// Clearing earlier would send "[]".
		activity.selectedItems.clear();
		activity.finish();
		NBSActionInstrumentation.onClickEventExit();
	}
}
