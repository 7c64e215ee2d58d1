package com.selnevio.core.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** A plain wheel over a list of values; the current index is the value's position in that list. */
public class RangePicker extends NumberPicker {

    public RangePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurIndex() {
        return getValue();
    }
}
