/*
 * Checks that WebPageActivity shows the "title" extra as its title and loads the "url" extra with
 * its host replaced by the StandInServer URL in "app.server.url", keeping the path and query. The
 * server starts on a free port before each test and stops after it, and the property is cleared.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selnevio.recordereditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("app.server.url");
        server.stop();
    }

    @Test
    public void showsTitleAndLoadsPageFromServerSetting() {
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                        .putExtra("title", "Search help")
                        .putExtra("url", "https://notes.example/share/note/1/note_detail?appId=1000")).setup().get();
        assertEquals("Search help", activity.getTitle());
        WebView web = activity.findViewById(R.id.helper_web);
        assertEquals(server.url() + "/share/note/1/note_detail?appId=1000", shadowOf(web).getLastLoadedUrl());
    }
}
