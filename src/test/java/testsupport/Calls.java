/*
 * Records listener calls as name or name:argument strings in a list safe to add to from other
 * threads, and counts them by name.
 */
package testsupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The calls a listener heard, as "name" or "name:argument".
 */
public class Calls {
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public int count(String call) {
        int n = 0;
        for (String c : calls) {
            // A match is the bare name or the name plus a colon, so count("failed") counts failed
            // and failed:timeout but not failedTwice.
            if (c.equals(call) || c.startsWith(call + ":")) {
                n++;
            }
        }
        return n;
    }

    public boolean has(String call) {
        return count(call) > 0;
    }
}
