package testsupport;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waiting for background loads that post back to the main thread, and reading what a screen shows.
 */
public final class Loads {
    private Loads() {
    }

    /**
     * Runs the main looper, its clock following real time, until condition holds; fails after 15 s.
     */
    public static void until(BooleanSupplier condition) {
        long start = System.nanoTime();
        long last = start;
        while (true) {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (now - start > 15_000_000_000L) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper, its clock following real time, until nothing new arrives for 1.5 s
     * (15 s at most).
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        long last = System.nanoTime();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            long now = System.nanoTime();
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (next > 0 && next <= SystemClock.uptimeMillis() + (now - last) / 1000000) {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The texts of the shown TextViews under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
