package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.handler.OpenFileHandler;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.adapter.FolderDetailAdapter;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NetResource;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A cloud folder opened from a note (OpenFileHandler, extra "item": the folder as a VoiceNoteItem with resId and
 * fileName): lists its files and subfolders; a subfolder opens in place, back goes up one level, a file opens its
 * viewer as a note's file does.
 */
public class FolderDetailActivity extends Activity {
    /** The subfolders opened from the root, the last one shown. */
    List<String> pathStack = new ArrayList<>();
    /** The folder shown. */
    String resId;
    VoiceNoteItem rootFolder;
    /** 1 loads the folder's first page, 2 its next page (the list scrolled to the end). */
    int loadMode = 1;
    int page;
    boolean hasMore;
    final List<NetResource> resources = new ArrayList<>();
    RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_page);
        rootFolder = (VoiceNoteItem) getIntent().getSerializableExtra("item");
        resId = rootFolder.getResId();
        ((TextView) findViewById(R.id.resource_page_title)).setText(rootFolder.getFileName());
        Button back = findViewById(R.id.resource_page_left);
        back.setText(R.string.pick_back);
        back.setOnClickListener(new FolderDetailBackClickListener(this));
        Button close = findViewById(R.id.resource_page_right);
        close.setText(R.string.pick_close);
        close.setOnClickListener(new FolderDetailCloseClickListener(this));
        list = findViewById(R.id.resource_page_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        FolderDetailAdapter adapter = new FolderDetailAdapter(this, resources, position -> {
            pathStack.add(resources.get(position).getId());
            resId = resources.get(position).getId();
            loadMode = 1;
            reload(true);
        });
        adapter.setItemClickListener(position -> openFile(resources.get(position)));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (hasMore && !recyclerView.canScrollVertically(1)) {
                    loadMode = 2;
                    reload(false);
                }
            }
        });
        reload(true);
    }

    /** Loads the folder resId as loadMode says; reset empties the list at once. */
    void reload(boolean reset) {
        if (reset) {
            resources.clear();
            list.getAdapter().notifyDataSetChanged();
        }
        page = loadMode == 1 ? 1 : page + 1;
        final boolean first = page == 1;
        hasMore = false;
        new NoteRepository(this).listResources(resId, null, null, page, new ResultCallback<List<NetResource>>() {
            @Override
            public void onSuccess(List<NetResource> data) {
                if (first) {
                    resources.clear();
                }
                resources.addAll(data);
                hasMore = data.size() == NoteRepository.RESOURCE_PAGE_SIZE;
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(FolderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Opens the file with OpenFileHandler, the note's own handler; of its view it reads only getActivity(). */
    private void openFile(NetResource resource) {
        JSONObject params = (JSONObject) JSON.toJSON(new PreviewItem(NetResource.makeBean(resource.getJsonStr())));
        INoteDetailView view = (INoteDetailView) Proxy.newProxyInstance(getClassLoader(),
                new Class[]{INoteDetailView.class}, (proxy, method, args) -> "getActivity".equals(method.getName()) ? this : null);
        new OpenFileHandler().handle(this, params, view, null);
    }
}
