/*
 * Checks GpsActivity's two ways of filling its place field: locating the device once the location
 * permission is granted, and looking up a typed city name. Both answers come from the activity's
 * geocoder, which place primes with one fixed address. Both arrive from a worker thread, which
 * settle waits out. Confirming returns the place as result extras and finishes the activity, while
 * clearing resets the field, the chosen city and the clear icon.
 */
package com.selnevio.recordereditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.selnevio.recordereditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GpsActivityTest {
    /**
     * A new activity for each test, since JUnit makes a new test instance per test method.
     */
    private final GpsActivity activity = Robolectric.setupActivity(GpsActivity.class);

    private void place(String city, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(city);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // The shadow geocoder answers with this one address, so the reported city and coordinates
        // come from here, not from the typed text.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
    }

    /** Lets the worker thread finish and runs what it posted to the main thread. */
    private static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked before each wait, so the loop returns at once when it already
        // holds. Otherwise it polls up to 200 times at 10 ms, about 2 s, and then returns without
        // failing, leaving the next assertion to report the timeout.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            // Runs what the worker posted to the main thread, which would otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void locateAsksPermissionThenFillsFieldAndConfirmReturnsValues() throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        place("Paris", 48.85, 2.35);

        activity.findViewById(R.id.gps_locate).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Before the permission is answered nothing is looked up, so the field stays empty.
        assertEquals("", activity.gpsInfoText.getText().toString());

        // The grant on the shadow application comes before the callback so the activity's own
        // permission check passes; 0 in the results is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{0, 0});
        settle(() -> activity.gpsInfoText.getText().length() > 0);
        assertEquals("Paris", activity.gpsInfoText.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_gps_info_icon).getVisibility());

        activity.rangePicker.setValue(2);
        activity.findViewById(R.id.gps_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("Paris", result.getStringExtra("showValue"));
        // Coordinates come back longitude first, then latitude.
        assertEquals("2.35,48.85", result.getStringExtra("gps"));
        assertEquals("Paris", result.getStringExtra("cityName"));
        assertEquals("10", result.getStringExtra("range"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typedCityIsLookedUpAndClearEmptiesField() throws Exception {
        place("Lyon", 45.76, 4.84);
        activity.gpsInfoText.setText("Lyo");
        // The clear icon shows as soon as the text changes, before any lookup finishes.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_gps_info_icon).getVisibility());
        settle(() -> activity.cityName != null);
        assertEquals("Lyon", activity.cityName);
        assertEquals("4.84,45.76", activity.gpsValue);

        activity.findViewById(R.id.clear_gps_info_icon).performClick();
        assertEquals("", activity.gpsInfoText.getText().toString());
        assertNull(activity.cityName);
        // Hidden as INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clear_gps_info_icon).getVisibility());
    }
}
