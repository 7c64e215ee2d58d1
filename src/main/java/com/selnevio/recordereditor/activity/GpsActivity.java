/*
 * Fills gpsValue and cityName, the fields behind the returned place, from one of two sources.
 * locate() reads the device's last known location on a worker thread and posts the result to the
 * UI thread. searchCity() geocodes typed text through the static lookUp, and showCity applies the
 * answer only if the field still holds the text that was looked up. The range picker's index maps
 * into the gps_ranges string array.
 */
package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.Toast;

import com.selnevio.core.views.components.RangePicker;
import com.selnevio.recordereditor.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Picks a location and a range: the device's last known location (reverse geocoded) or a typed place
 * (geocoded off the main thread). Confirm returns "showValue", "gps" ("longitude,latitude"), "cityName"
 * and "range".
 */
public class GpsActivity extends Activity {
    /**
     * Request code echoed back to onRequestPermissionsResult, which retries locate only for this
     * code.
     */
    private static final int REQUEST_LOCATION = 1;

    EditText gpsInfoText;
    /**
     * Coordinates as "longitude,latitude", longitude first; null after a failed lookup.
     */
    String gpsValue;
    /**
     * The locality, or the admin area when there is none; it can be null even while gpsValue is
     * set.
     */
    String cityName;
    List<String> rangeList;
    RangePicker rangePicker;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps);
        geocoder = new Geocoder(this, Locale.getDefault());
        gpsInfoText = findViewById(R.id.gps_info);
        gpsInfoText.addTextChangedListener(new GpsTextWatcher(this));
        findViewById(R.id.clear_gps_info_icon).setOnClickListener(new GpsClearClickListener(this));
        findViewById(R.id.gps_locate).setOnClickListener(new GpsLocateClickListener(this));
        findViewById(R.id.gps_close).setOnClickListener(new GpsCloseClickListener(this));
        findViewById(R.id.gps_confirm).setOnClickListener(new GpsConfirmClickListener(this));
        rangeList = Arrays.asList(getResources().getStringArray(R.array.gps_ranges));
        rangePicker = findViewById(R.id.gps_range);
        rangePicker.setDisplayedValues(rangeList.toArray(new String[0]));
        rangePicker.setMinValue(0);
        // Picker values are indices 0 to size-1 into rangeList, one for each range string.
        rangePicker.setMaxValue(rangeList.size() - 1);
        // "5" is the range the search page starts with.
        rangePicker.setValue(Math.max(0, rangeList.indexOf("5")));
    }

    /**
     * Without fine location it asks for both location permissions and returns; once fine location
     * is granted, onRequestPermissionsResult calls this again. The provider query and geocoding
     * run on a worker thread because they can block.
     */
    void locate() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                // The network provider is preferred over GPS; with neither enabled, provider is
                // null, location stays null and the UI shows the failure toast.
                String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                        : providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
                final Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
                List<Address> addresses = null;
                if (location != null) {
                    try {
                        // Only one address is asked for; an IOException leaves addresses null, so
                        // city is null and the coordinates are shown instead.
                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final String city = addresses == null || addresses.isEmpty() ? null : cityOf(addresses.get(0));
                // The fields and the text view are touched only on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (location == null) {
                            Toast.makeText(GpsActivity.this, R.string.gps_locate_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Set before the text, so the watcher sees a known place and looks nothing up.
                        gpsValue = location.getLongitude() + "," + location.getLatitude();
                        cityName = city;
                        // With no city the coordinates become the text, for example "13.4,52.5".
                        gpsInfoText.setText(city != null ? city : gpsValue);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is the fine-location answer, the first one asked for; an empty array, as
        // from a cancelled request, does nothing.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    boolean matchesCity(String text) {
        // Compares against both fields, so a typed city name or a coordinate string matches the
        // current place; with both fields null any text gives false.
        return text.equals(cityName) || text.equals(gpsValue);
    }

    void searchCity(final String text) {
        lookUp(geocoder, text, this::showCity);
    }

    /** What a place lookup hands back: the text looked up and the addresses found (null on an error). */
    interface PlaceCallback {
        void onPlace(String text, List<Address> addresses);
    }

    /** Looks the typed place up off the main thread (the listener form from SDK 33 on); the search page uses it too. */
    static void lookUp(final Geocoder geocoder, final String text, final PlaceCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // From SDK 33 the listener form answers asynchronously, so this thread returns
                // without calling back itself; onError passes null addresses, as an IOException
                // does below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            callback.onPlace(text, addresses);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onPlace(text, null);
                        }
                    });
                    return;
                }
                List<Address> addresses = null;
                try {
                    // The blocking form is used on older SDKs.
                    addresses = geocoder.getFromLocationName(text, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The callback runs on this worker thread or wherever the geocoder's listener is
                // called, so showCity posts to the UI thread itself.
                callback.onPlace(text, addresses);
            }
        }).start();
    }

    private void showCity(final String text, final List<Address> addresses) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An answer for text that has since changed is dropped; the newer text has its own lookup.
                if (!text.equals(gpsInfoText.getText().toString())) {
                    return;
                }
                // No address or an error clears both gpsValue and cityName, so a place that cannot
                // be found leaves no coordinates behind.
                boolean found = addresses != null && !addresses.isEmpty();
                gpsValue = found ? addresses.get(0).getLongitude() + "," + addresses.get(0).getLatitude() : null;
                cityName = found ? cityOf(addresses.get(0)) : null;
            }
        });
    }

    private static String cityOf(Address address) {
        // Locality first, then the admin area; both may be null, and then so is the result.
        return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
    }
}
