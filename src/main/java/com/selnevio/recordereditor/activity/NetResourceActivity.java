/*
 * Keeps two lists: resources for folder browsing or a type tab, and searchResults for a keyword
 * search, each in its own RecyclerView built by list(). Every load goes through load(), and both
 * lists share one page counter and one hasMore flag. The scroll listener chooses which load
 * continues from searching and searchType. Ticks live in selectedResources, matched by id, and
 * each loaded page marks its items from there, so a tick survives reloads and shows in both lists.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.NetResourceAdapter;
import com.selnevio.recordereditor.callback.ResultCallback;
import com.selnevio.recordereditor.db.NoteRepository;
import com.selnevio.recordereditor.entity.NetResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks cloud resources for a note: the all tab browses the folders and searches by keyword, the other tabs list
 * the files of one type; ticked files and folders go back as JSON under "1101" ($12). Each list loads its next page
 * when scrolled to the end.
 */
public class NetResourceActivity extends Activity {
    /** The folders opened from the root, the last one shown; currentFolder is that one, "" the root. */
    List<String> folderStack = new ArrayList<>();
    String currentFolder = "";
    /**
     * One counter for whichever list loaded last: a reset sets it to 1, and the scroll listener
     * adds one before asking for the next page.
     */
    int page = 1;
    /** The type tab's filter, "" on the all tab. */
    String searchType = "";
    /**
     * Chooses which load the scroll listener continues; cleared by closeSearchResults.
     */
    boolean searching;
    EditText searchEdit;
    View defaultLayout;
    View searchResultLayout;
    View allTab;
    View imageTab;
    View docTab;
    View videoTab;
    View audioTab;
    View otherTab;
    /**
     * Can hold items from either list; lookups go by id, so the object kept is the one ticked
     * first.
     */
    List<NetResource> selectedResources = new ArrayList<>();
    final List<NetResource> resources = new ArrayList<>();
    final List<NetResource> searchResults = new ArrayList<>();
    /** The last page was full, so the list may go on. */
    boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_resource);
        findViewById(R.id.net_resource_up).setOnClickListener(new NetResourceActivity$1(this));
        findViewById(R.id.net_resource_close).setOnClickListener(new NetResourceActivity$11(this));
        findViewById(R.id.net_resource_confirm).setOnClickListener(new NetResourceActivity$12(this));
        findViewById(R.id.net_resource_tab_all).setOnClickListener(new NetResourceActivity$13(this));
        findViewById(R.id.net_resource_tab_image).setOnClickListener(new NetResourceActivity$14(this));
        findViewById(R.id.net_resource_tab_doc).setOnClickListener(new NetResourceActivity$15(this));
        findViewById(R.id.net_resource_tab_video).setOnClickListener(new NetResourceActivity$16(this));
        findViewById(R.id.net_resource_tab_audio).setOnClickListener(new NetResourceActivity$17(this));
        findViewById(R.id.net_resource_tab_other).setOnClickListener(new NetResourceActivity$18(this));
        allTab = findViewById(R.id.net_resource_line_all);
        imageTab = findViewById(R.id.net_resource_line_image);
        docTab = findViewById(R.id.net_resource_line_doc);
        videoTab = findViewById(R.id.net_resource_line_video);
        audioTab = findViewById(R.id.net_resource_line_audio);
        otherTab = findViewById(R.id.net_resource_line_other);
        // The all tab's underline starts visible to match the empty searchType.
        allTab.setVisibility(View.VISIBLE);
        searchEdit = findViewById(R.id.net_resource_search);
        searchEdit.setOnEditorActionListener(new NetResourceActivity$2(this));
        // Both lists are stored as View; load casts them back, choosing by which item list it
        // fills.
        defaultLayout = list(R.id.net_resource_list, resources);
        searchResultLayout = list(R.id.net_resource_search_list, searchResults);
        loadFolder(true);
    }

    /**
     * Builds one list: a folder tap opens that folder and an item tap toggles the item; the
     * adapter given to toggle is read from the view at click time.
     */
    private RecyclerView list(int id, final List<NetResource> items) {
        final RecyclerView view = findViewById(id);
        view.setLayoutManager(new LinearLayoutManager(this));
        NetResourceAdapter adapter = new NetResourceAdapter(this, items, position -> openFolder(items.get(position).getId()));
        adapter.setClickListener(position -> toggle(items.get(position), view.getAdapter(), position));
        view.setAdapter(adapter);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With a full last page, reaching the bottom loads the next one. For example, a
                // full page 1 sets hasMore, the scroll makes page 2, and the current mode's load
                // appends it. Because load clears hasMore first, further scroll events do not ask
                // again while that page is in flight.
                if (hasMore && !recyclerView.canScrollVertically(1)) {
                    page++;
                    if (searching) {
                        loadSearchResults(false);
                    } else if (searchType.isEmpty()) {
                        loadFolder(false);
                    } else {
                        loadByType(false);
                    }
                }
            }
        });
        return view;
    }

    void hideAllTabs() {
        // All six underlines go invisible, so the tab that is then chosen shows only its own.
        for (View tab : new View[]{allTab, imageTab, docTab, videoTab, audioTab, otherTab}) {
            tab.setVisibility(View.INVISIBLE);
        }
    }

    void loadFolder(boolean reset) {
        // Leaves search first, so the browse list is the one visible when its page arrives.
        closeSearchResults();
        load(reset, resources, currentFolder, null, null);
    }

    void loadByType(boolean reset) {
        closeSearchResults();
        // No folder is passed, only the type filter, so a type tab lists across folders.
        load(reset, resources, null, searchType, null);
    }

    void loadSearchResults(boolean reset) {
        // Search passes only the trimmed keyword, not the folder or type; this does not show the
        // search view itself.
        load(reset, searchResults, null, null, searchEdit.getText().toString().trim());
    }

    private void openFolder(String id) {
        // The id is pushed so folderStack keeps the path, then the list reloads from page 1.
        folderStack.add(id);
        currentFolder = id;
        loadFolder(true);
    }

    /** Ticks or unticks the resource; the same file ticked in another list counts once. */
    private void toggle(NetResource resource, RecyclerView.Adapter adapter, int position) {
        // Looked up by id rather than by object, since the same file is a separate NetResource in
        // each list and after each reload.
        NetResource chosen = chosen(resource.getId());
        if (chosen != null) {
            // Removes the kept object, which may come from the other list.
            selectedResources.remove(chosen);
        } else {
            selectedResources.add(resource);
        }
        // Only this object's flag changes here; the other list's copy picks up the new state the
        // next time its page loads.
        resource.setSelected(chosen == null);
        adapter.notifyItemChanged(position);
    }

    private NetResource chosen(String id) {
        for (NetResource resource : selectedResources) {
            if (resource.getId().equals(id)) {
                return resource;
            }
        }
        // Null means the id is not ticked.
        return null;
    }

    /** Shows the browsed or typed list again in place of the search results ($2 shows those). */
    private void closeSearchResults() {
        searching = false;
        defaultLayout.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.GONE);
    }

    /** Loads page (the first one on reset, replacing the list) of the listing into items. */
    private void load(final boolean reset, final List<NetResource> items, String folder, String type, String keyword) {
        if (reset) {
            page = 1;
        }
        // Cleared at the start so scrolling cannot ask for another page while this one loads; it
        // stays false if the load fails.
        hasMore = false;
        final RecyclerView view = (RecyclerView) (items == resources ? defaultLayout : searchResultLayout);
        new NoteRepository(this).listResources(folder, type, keyword, page, new ResultCallback<List<NetResource>>() {
            @Override
            public void onSuccess(List<NetResource> data) {
                // The clear waits for the answer, so the old items stay on screen until the new
                // first page arrives, and a failure leaves them in place.
                if (reset) {
                    items.clear();
                }
                for (NetResource resource : data) {
                    // Each new item is marked from selectedResources, so ticks persist across
                    // pages, reloads and both lists.
                    resource.setSelected(chosen(resource.getId()) != null);
                }
                items.addAll(data);
                // A page shorter than RESOURCE_PAGE_SIZE ends paging. A page of exactly that size
                // keeps it on, and if the list ends there, the next page comes back empty and
                // turns it off.
                hasMore = data.size() == NoteRepository.RESOURCE_PAGE_SIZE;
                view.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(NetResourceActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Back leaves the search results first. */
    @Override
    public void onBackPressed() {
        if (searching) {
            closeSearchResults();
        } else {
            super.onBackPressed();
        }
    }
}
