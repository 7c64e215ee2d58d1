package com.selnevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    @Test
    public void valuesRoundTripThroughTheAppInfoFile() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.putInt("count", 7);
        prefs.putString("name", "notes");
        prefs.putBoolean("synced", true);

        assertEquals(7, AppPreferences.getInstance(context).getInt("count"));
        assertEquals("notes", prefs.getString("name"));
        assertTrue(prefs.getBooleanOrDefault("synced", false));
        assertEquals(3, prefs.getIntOrDefault("missing", 3));
        assertEquals(7, context.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt("count", 0));

        prefs.remove("name");
        assertNull(prefs.getString("name"));
    }
}
