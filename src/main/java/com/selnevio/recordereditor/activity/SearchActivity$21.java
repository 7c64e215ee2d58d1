/*
 * Opens WebPageActivity on a help page, titled with the search_help string, choosing the page
 * address by the app's package name.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchActivity$21 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$21(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		Intent intent = new Intent(activity, WebPageActivity.class);
		// Calling equals on the literal never throws on a null package name. A package name that
		// matches gets the first address, and any other gets the second.
		intent.putExtra("url", "com.elnoren.lubo".equals(activity.getPackageName()) ? "https://notes.example/share/note/dd17fedc-9a46-450e-91f7-2661b0dbb6ac/note_detail?appId=1000&s_noteId=dd17fedc-9a46-450e-91f7-2661b0dbb6ac&sharebacktype=3" : "https://notes.example/share/note/c5f3c4fc-de37-4990-9b30-3575ec490723/note_detail?appId=1000&s_noteId=c5f3c4fc-de37-4990-9b30-3575ec490723&sharebacktype=3");
		intent.putExtra("title", activity.getString(R.string.search_help));
		activity.startActivity(intent);
		NBSActionInstrumentation.onClickEventExit();
	}
}
