/*
 * Shared by the ad SDK stand-ins in stubs/ (TT, baidu, gdt; see README): answers go to the
 * caller's listener on the main thread, as the real SDKs deliver them, and the views handed back
 * are plain views that show which ad they stand for.
 */
package standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long millis) {
        MAIN.postDelayed(r, millis);
    }

    private static boolean isEmpty(String id) {
        return id == null || id.trim().isEmpty();
    }

    /** Answers a load on the main thread: load for an ad id, emptyId for an empty one. */
    public static void answer(final String id, final Runnable load, final Runnable emptyId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(id)) {
                    emptyId.run();
                } else {
                    load.run();
                }
            }
        });
    }

    /** The placeholder image of an ad, served by the stand-in ad server. */
    public static String imageUrl(String network, String id, int n) {
        return "https://ads.example/img/" + network + "-" + id + "-" + n + ".png";
    }

    /** A plain view with the ad's name on it. */
    public static TextView view(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x55, 0x6b, 0x2f));
        view.setMinHeight(120);
        return view;
    }

    /** Runs shown once, when view is (or next gets) attached to a window. */
    public static void whenShown(final View view, final Runnable shown) {
        if (view.isAttachedToWindow()) {
            post(shown);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(shown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
