/*
 * Closes SubjectResourceActivity without returning a selection, clearing selectedItems first.
 */
package com.selnevio.recordereditor.activity;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SubjectResourceActivity$1 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SubjectResourceActivity activity;
	
	SubjectResourceActivity$1(SubjectResourceActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		activity.selectedItems.clear();
		// No setResult call happens on this path, so the caller receives the default
		// RESULT_CANCELED.
		activity.finish();
		NBSActionInstrumentation.onClickEventExit();
	}
}
