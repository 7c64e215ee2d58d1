/*
 * Shows one tag as centred text on a rounded background whose fill and text colours switch between
 * a normal pair and a selected pair. Selection is held in viewSelected and can only be turned on
 * while the container has made the tag selectable.
 */
package com.selnevio.core.views.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/** One tag of a {@link TagContainerLayout}: a rounded label that can be selected when its container allows it. */
public class TagView extends TextView {

    /** What a tap on a tag of the container reports. */
    public interface OnTagClickListener {
        /**
         * TagContainerLayout calls onTagClick and onTagLongClick, each with the tag's current
         * child index and its text.
         */
        void onTagClick(int position, String text);

        void onTagCrossClick(int position);

        void onSelectedTagDrag(int position, String text);

        void onTagLongClick(int position, String text);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#E0E0E0");
    private static final int COLOR_SELECTED = Color.parseColor("#1565C0");

    private final GradientDrawable background = new GradientDrawable();
    private boolean selectable;
    private boolean viewSelected;

    public TagView(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        // Base padding is 8 dp: the sides get 1.5 times it, top and bottom get half of it, and the
        // corner radius is twice it; at density 2 that is 24, 8 and 32 px.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding * 3 / 2, padding / 2, padding * 3 / 2, padding / 2);
        background.setCornerRadius(padding * 2);
        setBackground(background);
        // Applies the unselected colours, so a new tag already shows them.
        showState();
    }

    void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean getIsViewSelected() {
        return viewSelected;
    }

    public void selectView() {
        if (selectable) {
            viewSelected = true;
            showState();
        }
    }

    public void deselectView() {
        // Unlike selectView, this does not check selectable, so it always clears the state.
        viewSelected = false;
        showState();
    }

    private void showState() {
        background.setColor(viewSelected ? COLOR_SELECTED : COLOR_NORMAL);
        setTextColor(viewSelected ? Color.WHITE : Color.parseColor("#212121"));
    }
}
