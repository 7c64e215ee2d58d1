/*
 * Exercises ScaleSketchView, a drawing board placed at 400 by 300 in an activity, through
 * synthetic touch events and its public calls. The listener installed in setUp captures the maps
 * for added, updated and saved elements. The tests read their type, data and point entries to
 * check strokes, pinch zoom, clearing, text boxes and replayed actions. Drawn results are checked
 * as captureBitmap pixels. The board's first child is its PathView, and text boxes are
 * TextEditorView children of that PathView.
 */
package com.selnevio.core.views.drawingBoard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.selnevio.recordereditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleSketchViewTest {
    private ScaleSketchView sketch;
    private PathView pathView;
    /**
     * Each list collects maps in the order the listener reports them; tests read its first or last
     * entry.
     */
    private final List<Map> added = new ArrayList<>();
    private final List<Map> updated = new ArrayList<>();
    private final List<Map> saved = new ArrayList<>();

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume so the board can be attached
        // and laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sketch = new ScaleSketchView(activity);
        sketch.setEditModeChangeListener(new ScaleSketchView.EditModeChangeListener() {
            public void onEditTypeChanged(DrawBoardTouchListener.EditType newType, DrawBoardTouchListener.EditType oldType) {}
            public void onElementAdded(Map map) { added.add(map); }
            public void onElementUpdated(Map map) { updated.add(map); }
            public void onScaleChanged(float scale) {}
            public void onActionDown() {}
            public void onTextEditorSaved(Map map) { saved.add(map); }
            public void onEditorFocusChanged(boolean drag, boolean state) {}
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(sketch, new FrameLayout.LayoutParams(400, 300));
        activity.setContentView(root);
        // Runs queued main-looper work so layout is done before the first child is read.
        idle();
        // The cast depends on the PathView being child 0 of the board.
        pathView = (PathView) sketch.getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a MotionEvent with one pointer per coordinate pair, ids 0, 1 and so on, and sends it
     * through dispatchTouchEvent so the board's own touch routing runs.
     */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // After the coordinates come meta state, button state, x and y precision of 1, device id,
        // edge flags, the touchscreen source and flags.
        sketch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * Sends DOWN at the first pair, MOVE at each middle pair and UP at the last pair. Two pairs
     * send no MOVE, and a single pair sends DOWN and UP at the same point.
     */
    private void stroke(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length - 2; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Turns [x, y] arrays into x0, y0, x1, y1 and so on, so points can be compared with
     * assertArrayEquals.
     */
    private static float[] flat(List<float[]> points) {
        float[] out = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            out[2 * i] = points.get(i)[0];
            out[2 * i + 1] = points.get(i)[1];
        }
        return out;
    }

    private static Map data(Map action) {
        return (Map) action.get("data");
    }

    /**
     * Returns the first TextEditorView among the PathView's children, or null when there is none.
     */
    private TextEditorView box() {
        for (int i = 0; i < pathView.getChildCount(); i++) {
            if (pathView.getChildAt(i) instanceof TextEditorView) return (TextEditorView) pathView.getChildAt(i);
        }
        return null;
    }

    @Test
    public void strokeIsReportedWithItsPointsAndDrawn() {
        assertTrue(sketch.isEditorEmpty());
        stroke(100, 100, 150, 100, 200, 100);

        assertEquals(1, added.size());
        // Type 1 is the stroke's report; its data carries graphtype 1 and the default colour
        // #5598f7.
        assertEquals(1, added.get(0).get("type"));
        Map data = data(added.get(0));
        assertEquals(1, data.get("graphtype"));
        assertEquals("#5598f7", data.get("color"));
        // At scale 1 the three touch points come back unchanged.
        assertArrayEquals(new float[]{100, 100, 150, 100, 200, 100}, flat((List<float[]>) data.get("point")), 0);
        assertFalse(sketch.isEditorEmpty());
        // Pixel (150, 100) lies on the stroke, so it holds the stroke colour.
        assertEquals(Color.parseColor("#5598f7"), sketch.captureBitmap().getPixel(150, 100));
    }

    @Test
    public void pinchZoomsWithinLimitsAndStrokesMapOnce() {
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        // POINTER_DOWN with pointer index 1 shifted into the action adds a second finger 100
        // pixels from the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 250, 150);
        // The fingers move to 200 apart, twice the starting 100, which gives scale 2.
        touch(MotionEvent.ACTION_MOVE, 100, 150, 300, 150);
        touch(MotionEvent.ACTION_UP, 100, 150);
        assertEquals(2f, pathView.getScaleX(), 0.001f);

        // Scale 2 about the view's centre (200, 150): a touch at (x, y) is canvas ((x + 200) / 2, (y + 150) / 2).
        stroke(100, 100, 120, 110, 140, 120);
        // For example, touch (100, 100) maps to (150, 125) and touch (140, 120) maps to (170,
        // 135).
        assertArrayEquals(new float[]{150, 125, 160, 130, 170, 135},
                flat((List<float[]>) data(added.get(0)).get("point")), 0.01f);

        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 250, 150);
        // This spread goes from 100 to 400 apart, a factor of 4 on top of scale 2, but the scale
        // stops at 5 instead of reaching 8.
        touch(MotionEvent.ACTION_MOVE, 0, 150, 400, 150);
        touch(MotionEvent.ACTION_UP, 0, 150);
        assertEquals(5f, pathView.getScaleX(), 0.001f);
    }

    @Test
    public void clearRemovesStrokesAndBoxesAndReportsIt() {
        stroke(10, 10, 50, 50);
        // In DRAG mode a tap, DOWN and UP at one point, places a text box instead of drawing a
        // stroke.
        sketch.setDrawBoardMode(DrawBoardTouchListener.EditType.DRAG);
        stroke(100, 100, 100, 100);
        assertTrue(box() != null);

        sketch.clearBoard();
        // The clear is reported as the last added map, with type 3 and no point list.
        Map clear = added.get(added.size() - 1);
        assertEquals(3, clear.get("type"));
        assertNull(data(clear).get("point"));
        assertTrue(sketch.isEditorEmpty());
        assertNull(box());
    }

    @Test
    public void replaysSavedStrokesAndTextBoxActions() {
        // A blank 20 by 20 PNG, Base64 encoded, is the image of the action that creates the box.
        Bitmap glyph = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        glyph.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Stroke points are given both as lists of integer lists and as float arrays, and both
        // forms must replay. Type 4 actions refer to a box by brushId: graphtype 1 with an image
        // creates it, and graphtype 2, given here as a string, moves it to brushX and brushY.
        List<Map> actions = Arrays.asList(
                action(1, "weight", 12f, "color", "#5598f7", "point",
                        new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList(10, 10)), new ArrayList<>(Arrays.asList(60, 10))))),
                action(1, "weight", 12f, "color", "#5598f7", "point", Arrays.asList(new float[]{10, 200}, new float[]{60, 200})),
                action(4, "brushId", "b1", "graphtype", 1, "brushImage", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)),
                action(4, "brushId", "b1", "graphtype", "2", "brushX", 40, "brushY", 30));
        sketch.restoreDrawActions(map("drawActions", actions));
        // Runs queued main-looper work before the board is inspected.
        idle();

        assertFalse(sketch.isEditorEmpty());
        Bitmap shot = sketch.captureBitmap();
        // (35, 10) and (35, 200) are the midpoints of the two replayed strokes.
        assertEquals(Color.parseColor("#5598f7"), shot.getPixel(35, 10));
        assertEquals(Color.parseColor("#5598f7"), shot.getPixel(35, 200));
        TextEditorView box = box();
        assertEquals("b1", box.getElementId());
        assertEquals(40, box.getLeft());
        assertEquals(30, box.getTop());
        // Selecting the box by its id puts it into editing mode.
        pathView.setCurrentActiveTextEditorViewById("b1");
        assertTrue(box.isEditing());

        // A type 4 action with graphtype 3 removes the box named by brushId.
        sketch.restoreDrawActions(map("drawActions", Arrays.asList(action(4, "brushId", "b1", "graphtype", 3))));
        assertNull(box());
    }

    @Test
    public void textBoxIsCreatedMovedAndDeleted() {
        sketch.setDrawBoardMode(DrawBoardTouchListener.EditType.DRAG);
        stroke(50, 60, 50, 60);
        idle();
        TextEditorView box = box();
        assertEquals(50, box.getLeft());
        assertEquals(60, box.getTop());

        // Grabs the box 5 pixels inside its left edge, halfway down, and drags it by (30, 40). The
        // repeated final pair makes a MOVE reach the end point before UP.
        float x = 55, y = 60 + box.getHeight() / 2f;
        stroke(x, y, x + 30, y + 40, x + 30, y + 40);
        idle();
        Map moved = updated.get(updated.size() - 1);
        // The update reports the new position: 50 + 30 = 80 and 60 + 40 = 100.
        assertEquals(80, moved.get("brushX"));
        assertEquals(100, moved.get("brushY"));
        assertEquals(box.getElementId(), moved.get("brushId"));
        assertEquals(100, box.getTop());

        // Removal asks for confirmation; only after OK is the box deleted and reported to
        // onTextEditorSaved with graphtype 3.
        box.findViewById(R.id.remove_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals(3, saved.get(0).get("graphtype"));
        assertEquals(box.getElementId(), saved.get(0).get("brushId"));
        assertNull(box());
    }

    @Test
    public void aStrayFingerUpIsIgnoredAndAReplayedStrokeIsUndone() {
        // An UP with no DOWN before it goes straight to the PathView and must not throw.
        pathView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        sketch.restoreDrawActions(map("drawActions", Arrays.asList(
                action(1, "weight", 12f, "color", "#5598f7", "point", Arrays.asList(new float[]{10, 200}, new float[]{60, 200})))));
        // Undo removes the replayed stroke, leaving its midpoint white.
        sketch.undoPath();
        assertEquals(Color.WHITE, sketch.captureBitmap().getPixel(35, 200));
    }

    @Test
    public void aBoxNotYetLaidOutIsSkippedAndOneRemovedOrClearedMakesRoomForTheNext() {
        sketch.setDrawBoardMode(DrawBoardTouchListener.EditType.DRAG);
        stroke(50, 60, 50, 60);
        // Without idling the looper the new box is not laid out yet, so it is left out of the text
        // editor bitmaps.
        assertTrue(sketch.getTextEditorBitMap().isEmpty());
        // Clearing removes that box, so the next tap can place another.
        sketch.clearBoard();
        stroke(50, 60, 50, 60);
        assertTrue(box() != null);
        // Removing the current box likewise lets addTextEditor add a new one.
        pathView.removeCurrentTextEditor();
        pathView.addTextEditor(sketch);
        assertTrue(box() != null);
    }

    @Test
    public void anImageInsertedAtAScaleKeepsItsSizeWhenRescaled() {
        sketch.setDrawBoardMode(DrawBoardTouchListener.EditType.DRAG);
        stroke(50, 60, 50, 60);
        // The box is scaled to 2 both before and after the 40-pixel image goes in, and the image
        // span's drawable keeps width 40.
        sketch.scaleActiveTextEditor(2f);
        sketch.drawBitmapOnEditor(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        sketch.scaleActiveTextEditor(2f);
        EditText text = box().findViewById(R.id.character_editor);
        assertEquals(40, text.getText().getSpans(0, text.length(), ImageSpan.class)[0].getDrawable().getBounds().width());
    }

    @Test
    public void aPickedImageQueryClosesItsCursor() {
        Robolectric.setupContentProvider(Picks.class, "picks");
        BitmapFileUtils.getBitmapFromUri(new Intent().setData(Uri.parse("content://picks/1")), sketch.getContext());
        assertTrue(Picks.cursor.isClosed());
    }

    /** A gallery that answers every query with one row. */
    public static class Picks extends ContentProvider {
        /**
         * Static so the test can check the cursor that the provider handed out.
         */
        static MatrixCursor cursor;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            cursor = new MatrixCursor(columns);
            // A single row holding one null value.
            cursor.addRow(new Object[]{null});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Wraps the key-value pairs in a data map next to type, which is the shape restoreDrawActions
     * reads.
     */
    private static Map action(int type, Object... data) {
        return map("type", type, "data", map(data));
    }

    /**
     * Reads arguments as key, value, key, value. A later duplicate key overwrites the earlier one,
     * and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map map(Object... kv) {
        Map m = new HashMap();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
