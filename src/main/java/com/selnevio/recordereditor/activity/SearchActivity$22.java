/*
 * Opens WebPageActivity on a fixed help page address, titled with the search_help string, when the
 * attached view is clicked.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;

import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class SearchActivity$22 implements android.view.View.OnClickListener 
{
	final com.selnevio.recordereditor.activity.SearchActivity activity;
	
	SearchActivity$22(SearchActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(android.view.View view)
	{
		NBSActionInstrumentation.onClickEventEnter(view, this);
		Intent intent = new Intent(activity, WebPageActivity.class);
		// The extras go under the keys "url" and "title", so the receiving activity must read
		// exactly these keys.
		intent.putExtra("url", "https://notes.example/share/note/b586aa06-94d9-4a28-bae9-c2f3f86c91af/note_detail?appId=1000&s_noteId=b586aa06-94d9-4a28-bae9-c2f3f86c91af&sharebacktype=3");
		intent.putExtra("title", activity.getString(R.string.search_help));
		activity.startActivity(intent);
		NBSActionInstrumentation.onClickEventExit();
	}
}
