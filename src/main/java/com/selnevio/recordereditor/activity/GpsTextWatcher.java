/*
 * Keeps the clear icon and the city search in step with the location text. An empty field hides
 * the icon. Any other text shows the icon and starts a city search, unless the text already
 * matches a city.
 */
package com.selnevio.recordereditor.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.selnevio.recordereditor.R;

class GpsTextWatcher implements TextWatcher {
    final GpsActivity activity;

    GpsTextWatcher(GpsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is read from the field itself rather than from the edited value passed in.
        if (TextUtils.isEmpty(activity.gpsInfoText.getText().toString())) {
            // INVISIBLE hides the icon but keeps its space in the layout.
            activity.findViewById(R.id.clear_gps_info_icon).setVisibility(View.INVISIBLE);
        } else {
            activity.findViewById(R.id.clear_gps_info_icon).setVisibility(View.VISIBLE);
            if (!activity.matchesCity(activity.gpsInfoText.getText().toString())) {
                activity.searchCity(activity.gpsInfoText.getText().toString());
            }
        }
    }
}
