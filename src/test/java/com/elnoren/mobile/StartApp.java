package com.elnoren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the app the way a launcher does: starts the stand-in server in-process and points app.server.url at it,
 * resolves the manifest's MAIN/LAUNCHER activity, launches it, saves target/start/<Activity>.png and prints the
 * texts on screen (and those of a dialog it shows).
 *   mvn -B -q test -Dtest=StartApp
 *   -Dstart.activity=OtherActivity   pick one of several launchers (class name or its end)
 *   -Dstart.settleMs=2000            let delayed posts / worker threads run first (default 1000: the server's replies)
 * Not part of a plain "mvn test": the name does not match Surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("app.server.url", server.url());
        try {
            startLauncher();
        } finally {
            System.clearProperty("app.server.url");
            server.stop();
        }
    }

    private void startLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        List<ResolveInfo> launchers = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        for (ResolveInfo ri : launchers) System.out.println("launcher: " + ri.activityInfo.name);

        String want = System.getProperty("start.activity", "");
        Intent intent = want.isEmpty() ? pm.getLaunchIntentForPackage(app.getPackageName()) : null;
        for (ResolveInfo ri : launchers) {
            String name = ri.activityInfo.name;
            if (!want.isEmpty() && (name.equals(want) || name.endsWith("." + want))) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(ri.activityInfo.packageName, name);
                break;
            }
        }
        if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity matches '" + want + "'");

        Activity activity = launch(intent);
        // A splash that startActivity()s and finish()es: Robolectric only records the intent; follow it.
        Intent next;
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            ComponentName c = next.resolveActivity(pm);
            if (c == null) break;
            activity = launch(next.setComponent(c));
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

        List<TextView> texts = new ArrayList<>();
        collectTexts(root, texts);
        texts.sort(Comparator.comparingInt((TextView t) -> screenXY(t)[1]).thenComparingInt(t -> screenXY(t)[0]));
        System.out.println("texts on screen (top to bottom):");
        for (TextView t : texts) System.out.println("  " + t.getClass().getSimpleName() + idName(t) + ": " + t.getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<TextView> dialogTexts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("dialog:");
            for (TextView t : dialogTexts) System.out.println("  " + t.getText());
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        String cls = info.targetActivity != null ? info.targetActivity : info.name;   // <activity-alias>
        System.out.println("starting: " + cls);
        Activity a = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent)
                .setup()          // create, start, postCreate, resume, visible
                .get();
        long settleMs = Long.getLong("start.settleMs", 1000);
        for (long t = 0; t < settleMs; t += 100) {   // fake clock for postDelayed, real time for workers
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** TextViews that are shown, on screen and not empty (GONE or scrolled-off ones are left out). */
    private static void collectTexts(View v, List<TextView> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    private static int[] screenXY(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return xy;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : " @" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
