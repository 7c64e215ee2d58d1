/*
 * Shows a list of text tags as child TagViews in rows that wrap at the available width, draws an
 * optional border, and passes taps and long presses to one listener with the tag's current
 * position. setTags rebuilds all children from strings and applies the stored text size,
 * selectable flag and click handlers, so settings made before it reach new tags; the setters also
 * update existing ones. Measuring and layout share placeTags: onMeasure measures each child and
 * finds the wrap points, and onLayout repeats the same walk with the measured sizes to place the
 * children.
 */
package com.selnevio.core.views.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A tag cloud: lays its tags out in rows that wrap, reports taps and keeps which tags are selected. */
public class TagContainerLayout extends ViewGroup {
    /**
     * The constructor sets the stroke style; a stroke width of 0, the default, turns the border
     * off in onDraw.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int spacing;
    private float tagTextSize;
    private boolean tagClickable;
    private boolean tagSelectable;
    private TagView.OnTagClickListener listener;
    private int widestRow;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap between tags and between rows, 8 dp in pixels, e.g. 16 px at density 2.
        spacing = Math.round(8 * getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        // ViewGroup skips onDraw by default; without this the border would never be drawn.
        setWillNotDraw(false);
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setTagTextSize(float size) {
        tagTextSize = size;
        // Applies the size in pixels to existing tags; setTags applies the stored value to tags
        // created later.
        for (int i = 0; i < getChildCount(); i++) {
            getTagView(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setIsTagViewClickable(boolean clickable) {
        // Only stored: the click handlers read it at tap time, so it also takes effect for tags
        // that already exist.
        tagClickable = clickable;
    }

    public void setIsTagViewSelectable(boolean selectable) {
        // Only selectView checks this flag, so turning it off stops further selection but leaves
        // already selected tags as they are.
        tagSelectable = selectable;
        for (int i = 0; i < getChildCount(); i++) {
            getTagView(i).setSelectable(selectable);
        }
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        // Replaces every existing tag, and their selection state goes with them.
        removeAllViews();
        for (final String text : tags) {
            final TagView tag = new TagView(getContext(), text);
            // A size of 0 or less means none was set, so the TagView keeps its default text size.
            if (tagTextSize > 0) {
                tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
            }
            tag.setSelectable(tagSelectable);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickable && listener != null) {
                        // The position is looked up at tap time with indexOfChild, so it matches
                        // the tag's current place among the children.
                        listener.onTagClick(indexOfChild(tag), text);
                    }
                }
            });
            tag.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (tagClickable && listener != null) {
                        listener.onTagLongClick(indexOfChild(tag), text);
                    }
                    // Returns true even when nothing is reported, which consumes the long press so
                    // the tap handler does not also fire.
                    return true;
                }
            });
            addView(tag);
        }
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            tags.add(getTagView(i).getText().toString());
        }
        return tags;
    }

    public TagView getTagView(int position) {
        // The position must be within 0 to getChildCount()-1 and the child must be a TagView, as
        // setTags adds them.
        return (TagView) getChildAt(position);
    }

    public void selectTag(int position) {
        // Has no effect unless the tag is selectable; see setIsTagViewSelectable.
        getTagView(position).selectView();
    }

    public void deselectTag(int position) {
        getTagView(position).deselectView();
    }

    /** The texts of the selected tags, in order, in a new list the caller may change. */
    public List<String> getSelectedTagViewText() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getTagView(i).getIsViewSelected()) {
                selected.add(getTagView(i).getText().toString());
            }
        }
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, MEASURED_SIZE_MASK serves as an effectively unbounded width, so
        // every tag fits on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MEASURED_SIZE_MASK : MeasureSpec.getSize(widthMeasureSpec);
        int height = placeTags(maxWidth, false);
        // An exact width is kept; otherwise the view wraps to its widest row, e.g. 248 px for two
        // 120 px tags with spacing 8, and resolveSize then caps it at any AT_MOST limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth : widestRow;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Repeats the row walk with the final width and the sizes measured in onMeasure, so tags
        // land on the rows the measurement counted.
        placeTags(right - left, true);
    }

    /** Puts the tags left to right, starting a new row where a tag would pass the width; returns the height. */
    private int placeTags(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        widestRow = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View tag = getChildAt(i);
            if (!layout) {
                // A tag may be at most the inner width, so one tag wider than the row is shrunk to
                // fit it; height is not limited.
                tag.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
                        MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            // Wraps only when the row already holds a tag, so a tag as wide as the row never
            // leaves an empty row above it. Example: width 300, no padding, spacing 8, tags 120,
            // 120 and 100: the first two sit at x 0 and 128, the third would end at 356, so it
            // starts the next row at y = row height + 8.
            if (x > getPaddingLeft() && x + tag.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                tag.layout(x, y, x + tag.getMeasuredWidth(), y + tag.getMeasuredHeight());
            }
            x += tag.getMeasuredWidth() + spacing;
            // Subtracting spacing drops the gap added after the last tag, giving the right edge of
            // the tag just placed plus the right padding.
            widestRow = Math.max(widestRow, x - spacing + getPaddingRight());
            rowHeight = Math.max(rowHeight, tag.getMeasuredHeight());
        }
        // Top of the last row plus its height and the bottom padding; with no tags this is just
        // the vertical padding.
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderPaint.getStrokeWidth() > 0) {
            // The stroke is centred on the rectangle's edge, so insetting by half its width keeps
            // all of it inside the view.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}
