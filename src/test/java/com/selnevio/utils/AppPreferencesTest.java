/*
 * Checks that AppPreferences writes ints, strings and booleans to the app_info SharedPreferences
 * file and reads them back, with the singleton reset around each test.
 */
package com.selnevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    /** The singleton keeps the first Context; each Robolectric test has a new Application. */
    @Before
    @After
    public void forgetEarlierApplication() throws Exception {
        // Clears the private static field instance by reflection so getInstance builds a new
        // object on this test's Application; renaming that field makes this throw
        // NoSuchFieldException.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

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
        // Reading the raw app_info file proves where the values are stored.
        assertEquals(7, context.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt("count", 0));

        prefs.remove("name");
        // A removed key reads back as null.
        assertNull(prefs.getString("name"));
    }
}
