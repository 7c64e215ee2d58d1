/*
 * Drives the search page under Robolectric against a StandInServer started fresh for each test.
 * Notes are posted to that server over HTTP, the page is built and its views are clicked, and the
 * test checks the NoteListActivity intent the page starts. That intent is then built so the list
 * runs the query, and the listed titles are compared. startServer sets the "app.server.url"
 * property, stores user id "u1" and clears saved search history, so every test begins with no
 * history tags; stopServer clears the property and stops the server. Helpers set geocoder answers,
 * drive the GPS page that the range opens, and join the listed titles.
 */
package com.selnevio.recordereditor.activity;

import static com.selnevio.testing.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.R;
import com.selnevio.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The search page, opened as the app opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so server.url() is the only way the tests
        // know where it listens.
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        // commit() writes synchronously, so the id is stored before any page is built; "u1" is
        // also the userid that saveOnServer posts, so the saved notes belong to this user.
        context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", "u1").commit();
        // Removing the key means historyTags starts empty, which the history assertions in the
        // keyword and reset tests rely on.
        AppPreferences.getInstance(context).remove(HistoryManagementActivity.HISTORY_KEY);
    }

    @After
    public void stopServer() {
        // The property is global to the JVM, so it is cleared here to keep it out of later tests.
        System.clearProperty("app.server.url");
        server.stop();
    }

    /**
     * Posts one note whose JSON body is the caller's members placed after a "userid":"u1" member.
     * For example, "\"title\":\"alpha\"" gives {"userid":"u1","title":"alpha"}. Callers therefore
     * pass members with no braces. The 200 check makes a rejected save fail the test at this
     * point.
     */
    private void saveOnServer(String note) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/newnote/savenote").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The stream is closed before getResponseCode, which is the call that completes the
        // request and reads the reply.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"userid\":\"u1\"," + note + "}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private SearchActivity open() {
        // setup() takes the page through create, start and resume, so its views and listeners are
        // ready when this returns.
        return Robolectric.buildActivity(SearchActivity.class, new Intent(context, SearchActivity.class)).setup().get();
    }

    /**
     * Static so that pickPlace can give the GPS page the same address that place gave the search
     * page. A test must call place before pickPlace with found set to true.
     */
    private static Address placeFound;

    private static void place(SearchActivity search, double latitude, double longitude) {
        placeFound = new Address(Locale.getDefault());
        placeFound.setLatitude(latitude);
        placeFound.setLongitude(longitude);
        // Sets the list of addresses the shadowed geocoder of this page returns, so lookups made
        // by the page resolve to these coordinates.
        shadowOf(search.geocoder).setFromLocation(Collections.singletonList(placeFound));
    }

    /** Chooses the place and the range on the location page the range opens, and returns its result. */
    private static void pickPlace(SearchActivity search, String text, int rangeIndex, boolean found) throws Exception {
        // A click on the range text starts GpsActivity. Its intent is used both to build that page
        // and to hand back its result.
        search.rangeText.performClick();
        Intent pick = shadowOf(search).getNextStartedActivity();
        assertEquals(GpsActivity.class.getName(), pick.getComponent().getClassName());
        final GpsActivity gps = Robolectric.buildActivity(GpsActivity.class, pick).setup().get();
        // When found is false, the GPS geocoder is left with no answer and the lookup is not
        // awaited, so the page ends with no place.
        if (found) {
            shadowOf(gps.geocoder).setFromLocation(Collections.singletonList(placeFound));
        }
        gps.gpsInfoText.setText(text);
        if (found) {
            // The place value is filled in asynchronously after the text changes, so the range is
            // chosen only once it exists.
            await(() -> gps.gpsValue != null);
        }
        // The picker index maps to a range value; index 2 comes back as "range":"10" in the
        // confirm test.
        gps.rangePicker.setValue(rangeIndex);
        gps.findViewById(R.id.gps_confirm).performClick();
        // Delivers the GPS page's result code and intent to the search page's onActivityResult,
        // keyed by the same intent that started it.
        shadowOf(search).receiveResult(pick, shadowOf(gps).getResultCode(), shadowOf(gps).getResultIntent());
    }

    /** Runs the search the page starts and returns the titles listed. */
    private String results(SearchActivity search) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each search the page starts
        // can be read exactly once.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(NoteListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isSearch", false));
        final NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
        // Either a non-empty list or the visible empty view ends the wait, so a search with no
        // match returns "" instead of timing out.
        await(() -> !list.noteList.isEmpty() || list.findViewById(R.id.note_list_empty).getVisibility() == View.VISIBLE);
        StringBuilder titles = new StringBuilder();
        // Titles are joined with commas in list order; one match "beta" gives "beta", and two
        // would give "alpha,beta".
        for (int i = 0; i < list.noteList.size(); i++) {
            titles.append(i == 0 ? "" : ",").append(list.noteList.get(i).getTitle());
        }
        return titles.toString();
    }

    @Test
    public void keywordFromTheNoteListListsServerMatchesAndHistoryTagsSearchAgain() throws Exception {
        // Both notes belong to "u1"; only "beta" contains the keyword "bet".
        saveOnServer("\"title\":\"alpha\",\"updatetime\":\"2024-01-01 10:00:00\"");
        saveOnServer("\"title\":\"beta\",\"updatetime\":\"2024-01-02 10:00:00\"");
        NoteListActivity home = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        // The search page is opened with the intent the note list itself starts, not one built by
        // the test.
        home.findViewById(R.id.action_button).performClick();
        Intent toSearch = shadowOf(home).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();

        search.searchInput.setText("bet");
        // The IME search action runs the search and adds the keyword to history as a tag.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("beta", results(search));
        assertEquals(Collections.singletonList("bet"), search.historyTags.getTags());

        // The input is emptied first, so the tag click is what must refill it.
        search.searchInput.setText("");
        search.historyTags.getTagView(0).performClick();
        assertEquals("bet", search.searchInput.getText().toString());
        assertEquals("beta", results(search));
    }

    @Test
    public void confirmAppliesTheFiltersAndCancelRestoresThem() throws Exception {
        // Stamped with the current time so "near" and "far" fall inside the 7 time option; "old"
        // is dated 2001 and falls outside it.
        String recent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        saveOnServer("\"title\":\"near\",\"notetype\":\"1\",\"updatetime\":\"" + recent
                + "\",\"content\":\"[KEYPOINT]\",\"gps\":\"2.35,48.85\"");
        saveOnServer("\"title\":\"far\",\"notetype\":\"1\",\"updatetime\":\"" + recent
                + "\",\"content\":\"[KEYPOINT]\",\"gps\":\"4.84,45.76\"");
        saveOnServer("\"title\":\"old\",\"notetype\":\"1\",\"updatetime\":\"2001-01-01 10:00:00\","
                + "\"content\":\"[KEYPOINT]\",\"gps\":\"2.35,48.85\"");
        final SearchActivity search = open();
        // The place is latitude 48.86 and longitude 2.34, and it comes back in keys as
        // "2.34,48.86".
        place(search, 48.86, 2.34);
        search.findViewById(R.id.search_filter).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.filter_panel).getVisibility());
        // Options are found by their tag values; the same values appear in the keys JSON after
        // confirm.
        search.typeOptions.findViewWithTag("1").performClick();
        search.timeOptions.findViewWithTag("7").performClick();
        search.tagOptions.findViewWithTag("KEYPOINT").performClick();
        // The switch is turned on before the range is picked, so the location filter takes part in
        // the search.
        search.locationSwitch.performClick();
        pickPlace(search, "Paris", 2, true);
        assertEquals(View.VISIBLE, search.findViewById(R.id.with_loc_data).getVisibility());
        search.findViewById(R.id.filter_confirm).performClick();

        assertEquals(View.GONE, search.findViewById(R.id.filter_panel).getVisibility());
        // peek leaves the intent queued so that results() can still take it.
        Intent intent = shadowOf(search).peekNextStartedActivity();
        // Both sides are parsed before comparison, so the order of the keys does not matter.
        assertEquals(JSON.parseObject("{\"noteType\":\"1\",\"time\":\"7\",\"tag\":\"KEYPOINT\",\"gps\":\"2.34,48.86\","
                + "\"range\":\"10\"}"), JSON.parseObject(intent.getStringExtra("keys")));
        // "far" lies outside the chosen range of the place and "old" lies outside the time option,
        // so only "near" passes every filter.
        assertEquals("near", results(search));

        // These changes are made after a confirmed search and are then cancelled.
        search.findViewById(R.id.search_filter).performClick();
        search.typeOptions.findViewWithTag("3").performClick();
        search.locationSwitch.performClick();
        search.findViewById(R.id.filter_cancel).performClick();
        // Cancel restores the confirmed state in both the option views and selectedType, and
        // closes the panel without starting a search.
        assertEquals("1", search.typeOptions.getSelectedValue());
        assertTrue(search.locationSwitch.isChecked());
        assertEquals("1", search.selectedType);
        assertEquals(View.GONE, search.findViewById(R.id.filter_panel).getVisibility());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void resetFromTheMenuClearsEveryFilterAndSearchesAgain() throws Exception {
        final SearchActivity search = open();
        // The keyword stays in the input until reset, and the confirmed search adds it to history.
        search.searchInput.setText("exam");
        search.findViewById(R.id.search_filter).performClick();
        search.typeOptions.findViewWithTag("4").performClick();
        search.timeOptions.findViewWithTag("30").performClick();
        search.tagOptions.findViewWithTag("TASK").performClick();
        search.locationSwitch.performClick();
        // With found set to false, the place cannot be resolved and the page shows the no-location
        // layout.
        pickPlace(search, "Nowhere", 3, false);
        assertEquals(View.VISIBLE, search.findViewById(R.id.widthout_loc_data).getVisibility());
        search.findViewById(R.id.filter_confirm).performClick();
        // The intent from confirm is discarded, so the next intent read is the one that reset
        // starts.
        shadowOf(search).getNextStartedActivity();

        search.menuButton.performClick();
        assertTrue(search.popupMenu.isShowing());
        ((ViewGroup) search.popupMenu.getContentView()).getChildAt(0).performClick();
        assertFalse(search.popupMenu.isShowing());
        assertEquals("", search.searchInput.getText().toString());
        assertNull(search.typeOptions.getSelectedValue());
        assertNull(search.selectedType);
        assertNull(search.timeOptions.getSelectedValue());
        assertNull(search.tagOptions.getSelectedValue());
        assertFalse(search.locationSwitch.isChecked());
        assertEquals("", search.gpsInput.getText().toString());
        // After reset the range text reads "5" and the layout with location data shows again.
        assertEquals("5", search.rangeText.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.with_loc_data).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.widthout_loc_data).getVisibility());
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("", intent.getStringExtra("searchkeyword"));
        // With everything cleared, the search runs with an empty keyword and "{}" keys.
        assertEquals("{}", intent.getStringExtra("keys"));
        // Reset leaves history alone: the keyword from the earlier search is still a tag.
        assertEquals(Collections.singletonList("exam"), search.historyTags.getTags());
    }

    @Test
    public void placeTextShowsClearIconAndIsLookedUpAndClearEmptiesIt() throws Exception {
        final SearchActivity search = open();
        place(search, 45.76, 4.84);
        View clear = search.findViewById(R.id.clear_gps_info_icon);
        // Typing shows the clear icon at once and starts a geocoder lookup that completes later.
        search.gpsInput.setText("Lyon");
        assertEquals(View.VISIBLE, clear.getVisibility());
        await(() -> search.location != null);
        // The location is stored as "longitude,latitude", so latitude 45.76 and longitude 4.84
        // become "4.84,45.76".
        assertEquals("4.84,45.76", search.location);

        clear.performClick();
        assertEquals("", search.gpsInput.getText().toString());
        assertNull(search.location);
        // The clear icon becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void helpButtonsOpenTheirPagesUnderTheSearchHelpTitle() {
        SearchActivity search = open();
        // Entries in pages and buttons are paired by index.
        String[] pages = {"9edaa874", "1a681f8c", "c5f3c4fc", "b586aa06"};
        int[] buttons = {R.id.help_type, R.id.help_time, R.id.help_tag, R.id.help_location};
        for (int i = 0; i < buttons.length; i++) {
            search.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(search).getNextStartedActivity();
            assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
            // startsWith allows further text after the page id in the URL.
            assertTrue(intent.getStringExtra("url").startsWith("https://notes.example/share/note/" + pages[i]));
            assertEquals(search.getString(R.string.search_help), intent.getStringExtra("title"));
        }
    }

    @Test
    public void managedHistoryComesBackToTheSearchPage() {
        // History is stored as a JSON array string under the same key that startServer removes.
        AppPreferences.getInstance(context).putString(HistoryManagementActivity.HISTORY_KEY, "[\"piano\",\"trip\"]");
        SearchActivity search = open();
        assertEquals(Arrays.asList("piano", "trip"), search.historyTags.getTags());
        search.findViewById(R.id.search_history_manage).performClick();
        ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
        // The manage page is started for result with request code 1009.
        assertEquals(1009, started.requestCode);

        HistoryManagementActivity manage = Robolectric.buildActivity(HistoryManagementActivity.class, started.intent).setup().get();
        manage.selectAllView.performClick();
        // The second click on select-all undoes the first, so only the tag tapped next is
        // selected.
        manage.selectAllView.performClick();
        manage.tagLayout.getTagView(0).performClick();
        manage.findViewById(R.id.remove_btn).performClick();
        manage.findViewById(R.id.history_done).performClick();
        // A null data intent is passed on; afterwards the search page shows only "trip", the tag
        // that was not removed.
        shadowOf(search).receiveResult(started.intent, shadowOf(manage).getResultCode(), null);
        assertEquals(Collections.singletonList("trip"), search.historyTags.getTags());
    }
}
