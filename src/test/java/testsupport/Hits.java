/*
 * Fetches the list of recorded tracking hits over HTTP on every call and counts the hits
 * containing a given substring, so a count reflects the hits recorded at the moment of asking.
 */
package testsupport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The tracking hits the stand-in ad server has recorded.
 */
public final class Hits {
    private Hits() {
    }

    /** True once a recorded hit contains part. */
    public static boolean contain(String part) {
        return count(part) > 0;
    }

    /** How many recorded hits contain part. */
    public static int count(String part) {
        // The whole body is read and parsed as UTF-8 JSON with a hits array of strings; any
        // network or parse error becomes an AssertionError so the calling test fails.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://track.example/hits").openConnection();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int len; (len = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, len);
                }
            }
            JSONArray hits = new JSONObject(out.toString("UTF-8")).getJSONArray("hits");
            int n = 0;
            for (int i = 0; i < hits.length(); i++) {
                // Plain substring match: a hit containing part twice still counts once.
                if (hits.getString(i).contains(part)) {
                    n++;
                }
            }
            return n;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
