/*
 * Closes PlayVideoActivity when the attached view is clicked, with the finish call placed between
 * the instrumentation enter and exit calls.
 */
package com.selnevio.recordereditor.activity;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class PlayVideoActivity$1 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.PlayVideoActivity activity;
	
	PlayVideoActivity$1(PlayVideoActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		// The enter call pairs with the exit call below, so each click is logged as one event.
		NBSActionInstrumentation.onClickEventEnter(view, this);
		activity.finish();
		NBSActionInstrumentation.onClickEventExit();
	}
}
