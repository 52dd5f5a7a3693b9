/*
 * Runs one Activity of the app for a person to inspect; nothing is asserted. It starts the server,
 * builds a launch Intent from the activity and extras system properties, launches the Activity and
 * lets its loads settle, then keeps launching whichever Activity each one started until none is
 * pending. The last Activity's window is printed as its visible texts and the URLs of shown
 * WebViews, and drawn with native graphics into a PNG under target/ named after its class.
 */
package com.ixvirex.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;
import testsupport.Loads;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): mvn -Pstart test [-Dactivity=CLASS] [-Dextras=key=text,key:int=1].
 * Starts the stand-in servers, launches the Activity (the manifest's launcher by default), lets
 * its loads finish, follows the Activities it opens, and writes what the top screen shows: its
 * visible texts on stdout and a PNG of the window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() throws Exception {
        StubServer.start();
        String name = System.getProperty("activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // A value starting with $ counts as unset like an empty one; the launcher Activity of the
        // app's own package is then resolved and the launcher category stays on the Intent.
        if (name.isEmpty() || name.startsWith("$")) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        }
        String extras = System.getProperty("extras", "");
        // An extras value starting with $ gives no entries; an empty one splits into one empty
        // entry, which the length check skips.
        for (String extra : extras.startsWith("$") ? new String[0] : extras.split(",")) {
            // Splitting with limit 2 keeps any further = signs inside the value.
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            // A key ending in :int loses those four characters and carries an int, so page:int=3
            // puts 3 under page; a value that is not a number throws NumberFormatException.
            if (kv[0].endsWith(":int")) {
                intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
            } else {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        Activity activity = launch(Class.forName(name).asSubclass(Activity.class), intent);
        Intent next;
        // Each started Activity is launched in turn with its own Intent; the loop stops when
        // nothing is pending or the Intent names no component.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        for (String text : Loads.texts(root)) {
            System.out.println(text);
        }
        printWebViews(root);
        // The bitmap takes the decor view's laid-out size, so the PNG matches the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static Activity launch(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        // setup takes the Activity through creation to resumed and visible before its background
        // loads are given time to settle.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Loads.settle();
        return controller.get();
    }

    /**
     * Walks the tree depth first and prints the last loaded URL of each shown WebView.
     */
    private static void printWebViews(View view) {
        if (view instanceof WebView && view.isShown()) {
            System.out.println("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWebViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
