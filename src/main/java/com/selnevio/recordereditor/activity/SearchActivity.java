package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.OptionGroup;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.core.views.components.TagView;
import com.selnevio.recordereditor.R;
import com.selnevio.utils.AppPreferences;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

/**
 * Searches the notes by keyword (the keyboard's search action or a history tag) and filters (type, time, marks, near
 * a typed place), with the search history and help pages. A search opens NoteListActivity in search mode with
 * "searchkeyword", "keys" (a JSON object of the set filters) and "isSearch".
 */
public class SearchActivity extends Activity {
    EditText searchInput;
    String searchKey = "";
    OptionGroup typeOptions;
    OptionGroup timeOptions;
    OptionGroup tagOptions;
    /** The confirmed note type, null for any. */
    String selectedType;
    CompoundButton locationSwitch;
    /** "longitude,latitude" of the typed place, null while none is known. */
    String location;
    /** The place text last seen by the watcher. */
    String locationText;
    String range = "5";
    TextView rangeText;
    EditText gpsInput;
    PopupMenuView popupMenu;
    View menuButton;
    TagContainerLayout historyTags;
    Geocoder geocoder;
    /** The filters as they were when the panel opened: type, time, mark, location on, place text, location, range. */
    private Object[] shownFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        geocoder = new Geocoder(this, Locale.getDefault());
        searchInput = findViewById(R.id.search_input);
        searchInput.setText(getIntent().getStringExtra("searchkeyword"));
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                onSearchClicked(true);
                return true;
            }
        });
        typeOptions = findViewById(R.id.type_options);
        timeOptions = findViewById(R.id.time_options);
        tagOptions = findViewById(R.id.tag_options);
        locationSwitch = findViewById(R.id.location_switch);
        gpsInput = findViewById(R.id.gps_info);
        gpsInput.addTextChangedListener(new SearchActivity$5(this));
        findViewById(R.id.clear_gps_info_icon).setOnClickListener(new SearchActivity$4(this));
        rangeText = findViewById(R.id.range_text);
        rangeText.setText(range);
        rangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place and its range are chosen on the location page.
                startActivityForResult(new Intent(SearchActivity.this, GpsActivity.class), 1010);
            }
        });

        findViewById(R.id.search_back).setOnClickListener(new SearchActivity$1(this));
        findViewById(R.id.search_filter).setOnClickListener(new SearchActivity$24(this));
        findViewById(R.id.filter_confirm).setOnClickListener(new SearchActivity$25(this));
        findViewById(R.id.filter_cancel).setOnClickListener(new SearchActivity$3(this));
        findViewById(R.id.help_type).setOnClickListener(new SearchActivity$12(this));
        findViewById(R.id.help_time).setOnClickListener(new SearchActivity$20(this));
        findViewById(R.id.help_tag).setOnClickListener(new SearchActivity$21(this));
        findViewById(R.id.help_location).setOnClickListener(new SearchActivity$22(this));
        findViewById(R.id.search_history_manage).setOnClickListener(new SearchActivity$23(this));
        menuButton = findViewById(R.id.search_menu);
        menuButton.setOnClickListener(new SearchActivity$26(this));
        popupMenu = new PopupMenuView(this);
        popupMenu.setMenuItems(Collections.singletonList(new OptionMenu(getString(R.string.search_reset))));
        popupMenu.setOnMenuClickListener(new SearchActivity$2(this));

        historyTags = findViewById(R.id.search_history_tags);
        historyTags.setIsTagViewClickable(true);
        historyTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                searchInput.setText(text);
                onSearchClicked(true);
            }

            @Override
            public void onTagCrossClick(int position) {
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }
        });
        historyTags.setTags(HistoryManagementActivity.loadHistory(this));
    }

    /** Searches with the keyword and the filters; the keyword goes to the front of the history when asked. */
    void onSearchClicked(boolean addToHistory) {
        searchKey = searchInput.getText().toString().trim();
        if (addToHistory && !searchKey.isEmpty()) {
            List<String> history = HistoryManagementActivity.loadHistory(this);
            history.remove(searchKey);
            history.add(0, searchKey);
            AppPreferences.getInstance(this).putString(HistoryManagementActivity.HISTORY_KEY, JSON.toJSONString(history));
            historyTags.setTags(history);
        }
        // Filters left at "any" are null and left out of the JSON.
        JSONObject keys = new JSONObject();
        keys.put("noteType", selectedType);
        keys.put("time", timeOptions.getSelectedValue());
        keys.put("tag", tagOptions.getSelectedValue());
        if (locationSwitch.isChecked() && location != null) {
            keys.put("gps", location);
            keys.put("range", range);
        }
        Intent intent = new Intent(this, NoteListActivity.class);
        intent.putExtra("searchkeyword", searchKey);
        intent.putExtra("keys", keys.toJSONString());
        intent.putExtra("isSearch", true);
        startActivity(intent);
    }

    void showFilter() {
        shownFilter = new Object[]{typeOptions.getSelectedValue(), timeOptions.getSelectedValue(),
                tagOptions.getSelectedValue(), locationSwitch.isChecked(), gpsInput.getText().toString(), location, range};
        findViewById(R.id.filter_panel).setVisibility(View.VISIBLE);
    }

    void confirmFilter() {
        selectedType = typeOptions.getSelectedValue();
        findViewById(R.id.filter_panel).setVisibility(View.GONE);
        onSearchClicked(true);
    }

    void cancelFilter() {
        typeOptions.setSelectedValue((String) shownFilter[0]);
        timeOptions.setSelectedValue((String) shownFilter[1]);
        tagOptions.setSelectedValue((String) shownFilter[2]);
        locationSwitch.setChecked((Boolean) shownFilter[3]);
        gpsInput.setText((String) shownFilter[4]);
        location = (String) shownFilter[5];
        range = (String) shownFilter[6];
        rangeText.setText(range);
        findViewById(R.id.filter_panel).setVisibility(View.GONE);
    }

    boolean isSameLocation(String text) {
        return text.equals(locationText);
    }

    /** Looks the typed place up off the main thread; the answer sets {@link #location} while the text still shows. */
    void searchLocation(final String text) {
        GpsActivity.lookUp(geocoder, text, this::showLocation);
    }

    private void showLocation(final String text, List<Address> addresses) {
        final Address found = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An answer for text that has since changed is dropped; the newer text has its own lookup.
                if (!text.equals(gpsInput.getText().toString())) {
                    return;
                }
                location = found == null ? null : found.getLongitude() + "," + found.getLatitude();
                findViewById(R.id.with_loc_data).setVisibility(found == null ? View.GONE : View.VISIBLE);
                findViewById(R.id.widthout_loc_data).setVisibility(found == null ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1009 && resultCode == RESULT_OK) {
            historyTags.setTags(HistoryManagementActivity.loadHistory(this));
        } else if (requestCode == 1010 && resultCode == RESULT_OK) {
            // The location page has looked the place up already: the text shows it without a new lookup.
            locationText = data.getStringExtra("showValue");
            gpsInput.setText(locationText);
            location = data.getStringExtra("gps");
            range = data.getStringExtra("range");
            rangeText.setText(range);
            findViewById(R.id.with_loc_data).setVisibility(location == null ? View.GONE : View.VISIBLE);
            findViewById(R.id.widthout_loc_data).setVisibility(location == null ? View.VISIBLE : View.GONE);
        }
    }
}
