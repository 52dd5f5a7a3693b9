/*
 * Example (examples/, see README): plays the React Native host's part for RCTAdView. The app's
 * MainActivity (this Activity extends it) hosts the view; a ReactApplicationContext whose
 * catalyst instance answers getJSModule(RCTEventEmitter.class) prints the events RCTAdView
 * sends. Start it with: mvn -q -Pstart test -Dactivity=examples.RCTAdViewExample
 */
package examples;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.MemoryPressure;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.ixvirex.reader.MainActivity;
import com.ixvirex.reader.adview.RCTAdView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs inside the app's MainActivity and places one RCTAdView above a text log, giving the view a
 * React context whose catalyst instance is the local Host.
 */
public class RCTAdViewExample extends MainActivity {
    /** The names of the events RCTAdView sent, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Shows every received event, one per line.
     */
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializeWithInstance ties the context to Host, so getJSModule calls made through this
        // context reach Host.getJSModule.
        ReactApplicationContext reactContext = new ReactApplicationContext(getApplicationContext());
        reactContext.initializeWithInstance(new Host());
        // The view manager builds the view directly, with a themed context that pairs the React
        // context with this Activity.
        View adView = new RCTAdView().createView(new ThemedReactContext(reactContext, this), new JSResponderHandler());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(adView);
        log = new TextView(this);
        layout.addView(log);
        setContentView(layout);
    }

    /**
     * Writes each event both to standard output and to the on-screen log.
     */
    private void event(String text) {
        System.out.println(text);
        log.append(text + "\n");
    }

    /**
     * Returns a dynamic proxy that implements only type and routes every call to handler; the cast
     * holds because the proxy implements type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** The catalyst instance: only the event emitter and an empty queue configuration answer. */
    private class Host implements CatalystInstance {
        /**
         * Answers only RCTEventEmitter, with a new proxy on each call; any other module type gets
         * null.
         */
        @SuppressWarnings("unchecked")
        public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
            if (type != RCTEventEmitter.class) {
                return null;
            }
            return (T) proxy(RCTEventEmitter.class, new InvocationHandler() {
                @Override
                public Object invoke(Object emitter, Method method, Object[] args) {
                    // receiveEvent's arguments are the target view tag, the event name and the
                    // payload; for view tag 5 and event name N it logs "event N from view 5" and
                    // records N. Other emitter methods are ignored.
                    if (method.getName().equals("receiveEvent")) {
                        event("event " + args[1] + " from view " + args[0]);
                        events.add((String) args[1]);
                    }
                    return null;
                }
            });
        }

        /**
         * Each call returns a new proxy whose methods all return null, so any queue asked of it
         * comes back null.
         */
        public ReactQueueConfiguration getReactQueueConfiguration() {
            return proxy(ReactQueueConfiguration.class, new InvocationHandler() {
                @Override
                public Object invoke(Object queues, Method method, Object[] args) {
                    return null;
                }
            });
        }

        /**
         * The remaining members are inert: lifecycle, callback and profiling calls do nothing, no
         * native modules are found, and isDestroyed reports false, so the instance always counts
         * as live.
         */
        public void runJSBundle() {
        }

        public void invokeCallback(int callbackId, NativeArray arguments) {
        }

        public void destroy() {
        }

        public boolean isDestroyed() {
            return false;
        }

        public void initialize() {
        }

        public <T extends NativeModule> T getNativeModule(Class<T> type) {
            return null;
        }

        public Collection<NativeModule> getNativeModules() {
            return Collections.emptyList();
        }

        public void handleMemoryPressure(MemoryPressure level) {
        }

        public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        }

        public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
        }

        public boolean supportsProfiling() {
            return false;
        }

        public void startProfiler(String title) {
        }

        public void stopProfiler(String title, String filename) {
        }

        public void setGlobalVariable(String name, String value) {
        }
    }
}
