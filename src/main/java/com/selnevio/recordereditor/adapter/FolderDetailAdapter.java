/*
 * Lists NetResource entries in a RecyclerView, one row per entry, with a name and an optional
 * icon. Folder rows also show an arrow. The list is kept by reference, so the caller owns it and
 * must notify the adapter after changing it. Each row stores its bound position in its root view's
 * tag. A tap on a folder goes to the FolderClickListener given at construction. A tap on any other
 * entry goes to the ItemClickListener set later through setItemClickListener.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NetResource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class FolderDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Not copied: what the caller adds or removes shows up after a notify call.
     */
    private List<NetResource> items;

    /**
     * Set once in the constructor; the item listener is set separately through its setter.
     */
    private FolderClickListener folderClickListener;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public FolderDetailAdapter(Context context, List<NetResource> items, FolderClickListener folderClickListener) {
        this.context = context;
        this.items = items;
        this.folderClickListener = folderClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.folder_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FolderDetailViewHolder viewHolder = (FolderDetailViewHolder) holder;
        final NetResource resource = items.get(position);
        viewHolder.nameView.setText(resource.getResourceName());
        // An icon of -1 means none: the view keeps whatever image it already had.
        if (resource.getResourceIcon() != -1) {
            viewHolder.iconView.setImageResource(resource.getResourceIcon());
        }
        // The position is read back from the tag at tap time and not from the bound parameter.
        viewHolder.rootView.setTag(position);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                int position = (int) v.getTag();
                // The resource was captured at bind time, so it decides between folder and item
                // even though the position comes from the tag.
                if (resource.isFolder()) {
                    if (folderClickListener != null) {
                        folderClickListener.onFolderClick(position);
                    }
                } else {
                    itemClickListener.onItemClick(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The visibility is set both ways because recycled rows keep their last state.
        if (resource.isFolder()) viewHolder.arrowView.setVisibility(View.VISIBLE);
        else viewHolder.arrowView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does no view searches.
     */
    public class FolderDetailViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        View arrowView;
        View rootView;

        public FolderDetailViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.net_resource_icon);
            nameView = (TextView) itemView.findViewById(R.id.net_resource_name);
            arrowView = itemView.findViewById(R.id.right_arrow);
            rootView = itemView.findViewById(R.id.root_view);
        }
    }

    public interface FolderClickListener {
        void onFolderClick(int position);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
