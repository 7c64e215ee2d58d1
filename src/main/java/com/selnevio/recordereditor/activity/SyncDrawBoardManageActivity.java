/*
 * Lists the pages handed in under "allList", one row per page in list order, with the location
 * line showing the address or, when that is empty or null, the GPS text. Because rows are built in
 * the same order as pages, a tapped row's position indexes straight back into pages, and
 * onItemClick sends that page and its background path back as the result. The close button
 * finishes with no result set, so the caller gets RESULT_CANCELED.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pages of a drawing note (DrawNotePresenter.openSyncManage: "allList", "gpsInfo", "addressInfo", "noteId"), each
 * with the length of its recording. A tap returns that page to the board: RESULT_OK with "position", the page as
 * "page" and its background photo as "Image_Bg".
 */
public class SyncDrawBoardManageActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final int REQUEST_CODE = 1003;

    private List<Map> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_draw_board_manage);
        Bundle extras = getIntent().getExtras();
        // The list is kept as handed in, because onItemClick reads its entries by row position.
        pages = (List<Map>) extras.getSerializable("allList");
        String address = extras.getString("addressInfo");
        ((TextView) findViewById(R.id.manage_location)).setText(TextUtils.isEmpty(address) ? extras.getString("gpsInfo") : address);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // A page without "duration" is shown as zero length; any other value must be a Number,
            // since it is cast.
            Object duration = pages.get(i).get("duration");
            // Page numbers in the text start at 1, so the first entry of pages reads as page 1.
            rows.add(getString(R.string.draw_page, i + 1,
                    TimeUtils.formatDuration(duration == null ? 0 : ((Number) duration).longValue())));
        }
        ListView list = findViewById(R.id.manage_pages);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        findViewById(R.id.manage_close).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map page = pages.get(position);
        Intent data = new Intent();
        data.putExtra("position", position);
        data.putExtra("page", (Serializable) page);
        data.putExtra("Image_Bg", (String) page.get("backgroundImg"));
        // The result is set before finish so that it reaches the caller when this screen closes.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
