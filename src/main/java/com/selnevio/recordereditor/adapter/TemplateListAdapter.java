/*
 * Shows templates from a JSON array, each with a title and HTML-rendered content, and lets the
 * user mark at most one of them. A tap selects a row, and a tap on the selected row clears the
 * selection. The marked row gets a bordered background. The caller reads the choice through
 * getSelectedTemplate.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class TemplateListAdapter extends RecyclerView.Adapter {
    private JSONArray items;
    private Context context;
    /**
     * Index of the marked template, or -1 when none is marked.
     */
    private int selectedPosition = -1;

    public TemplateListAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    public JSONObject getSelectedTemplate() {
        // A stale or unset index, such as one past the end after the array shrank, returns null
        // instead of throwing.
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return null;
        }
        return items.getJSONObject(selectedPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateViewHolder(LayoutInflater.from(context).inflate(R.layout.template_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        JSONObject item = items.getJSONObject(position);
        TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
        // Each item is read by the keys "key_info" (title) and "html" (body); Html.fromHtml
        // renders the markup.
        viewHolder.titleView.setText(item.getString("key_info"));
        viewHolder.contentView.setText(Html.fromHtml(item.getString("html")));
        // The background is reset in the else branch so a recycled row does not keep the marked
        // border.
        if (position == selectedPosition) {
            viewHolder.rootView.setBackground(context.getResources().getDrawable(R.drawable.blue_line_corner_white_bg));
        } else {
            viewHolder.rootView.setBackground(null);
        }
        viewHolder.rootView.setTag(position);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                int position = (int) v.getTag();
                // With 2 marked, tapping 2 gives -1 and tapping 3 gives 3.
                if (selectedPosition == position) selectedPosition = -1;
                else selectedPosition = position;
                // A full refresh is needed so both the old and the new marked rows rebind.
                notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty.
        return items != null ? items.size() : 0;
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private View rootView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }
}
