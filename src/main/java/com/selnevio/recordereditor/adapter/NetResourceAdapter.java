/*
 * Shows NetResource entries as selectable rows with a checkbox, a name, an icon or a Glide-loaded
 * preview, and an arrow on folders. Each row has two tap areas, and both read the row position
 * from the view tag set at bind time. The checkbox area always calls the click listener. The right
 * part opens folders through the folder listener and sends other entries to the click listener.
 * The adapter keeps the caller's list and only reads the selected flag. Any change in selection
 * must come from the listeners, followed by a notify call so the checkbox redraws.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NetResource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class NetResourceAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's list, held by reference; each row is bound from it by position.
     */
    private List<NetResource> items;

    /**
     * Given at construction and checked for null before use.
     */
    private NetResourceFolderListener folderListener;
    /**
     * Set through setClickListener after construction; both tap areas call it.
     */
    private NetResourceClickListener clickListener;

    public void setClickListener(NetResourceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public NetResourceAdapter(Context context, List<NetResource> items, NetResourceFolderListener folderListener) {
        this.context = context;
        this.items = items;
        this.folderListener = folderListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NetResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.net_resource_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NetResourceViewHolder viewHolder = (NetResourceViewHolder) holder;
        final NetResource resource = items.get(position);
        viewHolder.nameView.setText(resource.getResourceName());
        // The checkbox is set explicitly in both branches, so a recycled row never shows a stale
        // tick.
        if (resource.isSelected()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }


        if (resource.getResourceIcon() != -1) {
            // A cloud picture with a non-empty preview loads that preview through Glide. Every
            // other case cancels a recycled row's pending preview and shows the static icon
            // resource. A value of -1 leaves the image untouched.
            if (resource.getResourceIcon() == R.drawable.cloud_picture && !TextUtils.isEmpty(resource.getPreview())) {
                Glide.with(context).load(resource.getPreview())
                        .into(viewHolder.iconView);
            } else {
                Glide.with(context).clear(viewHolder.iconView);
                viewHolder.iconView.setImageResource(resource.getResourceIcon());
            }

        }


        // The position goes in the tag, and the listener reads it back from the tag instead of
        // capturing the bound parameter.
        viewHolder.checkBoxLayout.setTag(position);
        // The checkbox area reports an item click for folders too, so a folder can be picked
        // without being opened.
        viewHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                int position = (int) v.getTag();
                clickListener.onItemClick(position);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewHolder.rightLayout.setTag(position);
        // Here a folder row opens the folder instead, while a file row reports the same item click
        // as the checkbox area.
        viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                int position = (int) v.getTag();
                if (resource.isFolder()) {
                    if (folderListener != null) {
                        folderListener.onFolderClick(position);
                    }
                } else {
                    clickListener.onItemClick(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The arrow is set both ways because rows are recycled.
        if (resource.isFolder()) viewHolder.arrowView.setVisibility(View.VISIBLE);
        else viewHolder.arrowView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row's child views and the two LinearLayout tap areas after one lookup per
     * inflation.
     */
    public class NetResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        View arrowView;
        View rootView;
        LinearLayout checkBoxLayout;
        LinearLayout rightLayout;
        CheckBox checkBox;

        public NetResourceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.net_resource_icon);
            nameView = (TextView) itemView.findViewById(R.id.net_resource_name);
            arrowView = itemView.findViewById(R.id.right_arrow);
            rootView = itemView.findViewById(R.id.root_view);
            checkBox = (CheckBox) itemView.findViewById(R.id.radio_btn);
            checkBoxLayout = (LinearLayout) itemView.findViewById(R.id.ll_checkBox);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.ll_right_part);
        }
    }

    public interface NetResourceClickListener {
        void onItemClick(int position);
    }

    public interface NetResourceFolderListener {
        void onFolderClick(int position);
    }
}
