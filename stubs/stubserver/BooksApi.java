/*
 * Replacement (stubs/, see README) for the books API server, from the data file
 * stubs/books.json. It answers the paths the books code builds under /api/{channel}/:
 * home/{sex}, module/{id} (the next batch of the module's books), rank|complete/{sex}/{size}/{start},
 * more/{id}/{size}/{start} (a module, none without data, or section k of category c as id c*100+k),
 * category, category/list/{sex}/{id} (its sections, fewer where "sectionCount" says so),
 * search/{size}/{start}/{text}, hot/{sex} (the next batch
 * of hot terms); and /ip (the caller's address), /bookshelf, /book (plain pages), /cover/{x}.png.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BooksApi implements HttpHandler {
    private final JSONObject data;
    private final Map<Integer, JSONObject> books = new LinkedHashMap<>();
    private final Map<String, Integer> batches = new HashMap<>();

    public BooksApi(String json) throws JSONException {
        data = new JSONObject(json);
        JSONArray array = data.getJSONArray("books");
        for (int i = 0; i < array.length(); i++) {
            books.put(array.getJSONObject(i).getInt("id"), array.getJSONObject(i));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/api/")) {
                String[] p = path.substring(5).split("/");
                String[] args = new String[p.length - 1];
                System.arraycopy(p, 1, args, 0, args.length);
                StubServer.send(exchange, 200, "application/json; charset=utf-8", api(args).toString());
            } else if (path.equals("/ip")) {
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                StubServer.send(exchange, 200, "application/json", new JSONObject().put("ip", ip).toString());
            } else if (path.startsWith("/cover/")) {
                StubServer.send(exchange, 200, "image/png", StubServer.png(path, 60, 80));
            } else if (path.equals("/bookshelf") || path.equals("/book")) {
                String query = String.valueOf(exchange.getRequestURI().getQuery());
                StubServer.send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body><h1>" + path.substring(1) + "</h1><p>" + query + "</p></body></html>");
            } else {
                StubServer.send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException | RuntimeException e) {
            StubServer.send(exchange, 404, "text/plain", String.valueOf(e));
        }
    }

    /**
     * args: the path after the channel segment, e.g. ["rank", "1", "10", "0"].
     */
    synchronized JSONObject api(String[] args) throws JSONException, IOException {
        JSONObject reply = new JSONObject();
        switch (args[0]) {
            case "home": {
                requireSex(args[1]);
                JSONArray modules = new JSONArray();
                JSONArray source = data.getJSONArray("modules");
                for (int i = 0; i < source.length(); i++) {
                    JSONObject module = source.getJSONObject(i);
                    modules.put(new JSONObject().put("id", module.getInt("id")).put("name", module.getString("name"))
                            .put("right", module.getInt("right")).put("list", batch(module, 0)));
                }
                return reply.put("data", new JSONObject().put("banner", data.getJSONArray("banner")).put("module", modules));
            }
            case "module": {
                JSONObject module = module(Integer.parseInt(args[1]));
                int next = batches.containsKey("module" + args[1]) ? batches.get("module" + args[1]) + 1 : 1;
                batches.put("module" + args[1], next);
                return reply.put("data", new JSONObject().put("id", module.getInt("id")).put("list", batch(module, next)));
            }
            case "rank":
            case "complete": {
                requireSex(args[1]);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject book : books.values()) {
                    if (book.getString("sex").equals(args[1]) && (args[0].equals("rank") || book.getBoolean("complete"))) {
                        list.add(book);
                    }
                }
                if (args[0].equals("rank")) {
                    list.sort(Comparator.comparingInt((JSONObject b) -> -b.optInt("rank")));
                }
                return page(list, args[2], args[3]);
            }
            case "more": {
                int id = Integer.parseInt(args[1]);
                List<JSONObject> list = new ArrayList<>();
                if (id < 100) {
                    JSONArray ids;
                    try {
                        ids = module(id).getJSONArray("books");
                    } catch (IllegalArgumentException e) {
                        return reply;
                    }
                    for (int i = 0; i < ids.length(); i++) {
                        list.add(books.get(ids.getInt(i)));
                    }
                } else {
                    list = section(id / 100, id % 100);
                }
                return page(list, args[2], args[3]);
            }
            case "category": {
                if (args.length == 1) {
                    JSONArray groups = new JSONArray();
                    JSONArray categories = data.getJSONArray("categories");
                    for (int i = 0; i < categories.length(); i++) {
                        groups.put(new JSONObject().put("list", categories.getJSONArray(i)));
                    }
                    return reply.put("data", groups);
                }
                int category = Integer.parseInt(args[3]);
                JSONArray sections = new JSONArray();
                JSONArray names = data.getJSONArray("sections");
                int count = data.getJSONObject("sectionCount").optInt(args[3], names.length());
                for (int k = 0; k < count && !section(category, k).isEmpty(); k++) {
                    List<JSONObject> list = section(category, k);
                    sections.put(new JSONObject().put("id", category * 100 + k).put("name", names.getString(k))
                            .put("list", new JSONArray(list.subList(0, Math.min(6, list.size())))));
                }
                return reply.put("data", sections);
            }
            case "search": {
                String text = args.length > 3 ? URLDecoder.decode(args[3], "UTF-8") : "";
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject book : books.values()) {
                    if (!text.isEmpty() && (book.getString("name").contains(text) || book.getString("author").contains(text))) {
                        list.add(book);
                    }
                }
                return page(list, args[1], args[2]);
            }
            case "hot": {
                JSONArray terms = data.getJSONObject("hot").optJSONArray(args[1]);
                int size = data.getInt("hotSize");
                JSONArray out = new JSONArray();
                int next = batches.containsKey("hot" + args[1]) ? batches.get("hot" + args[1]) + 1 : 0;
                batches.put("hot" + args[1], next);
                for (int i = 0; terms != null && i < Math.min(size, terms.length()); i++) {
                    out.put(new JSONObject().put("name", terms.getString((next * size + i) % terms.length())));
                }
                return reply.put("data", out);
            }
            default:
                throw new IllegalArgumentException("unknown path " + args[0]);
        }
    }

    /** Fails the request, as a 404, for a sex the data has no hot terms for. */
    private void requireSex(String sex) throws JSONException {
        if (!data.getJSONObject("hot").has(sex)) {
            throw new IllegalArgumentException("no sex " + sex);
        }
    }

    private JSONObject module(int id) throws JSONException {
        JSONArray modules = data.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            if (modules.getJSONObject(i).getInt("id") == id) {
                return modules.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no module " + id);
    }

    /**
     * Batch n of the module's books, "size" of them, wrapping round its list.
     */
    private JSONArray batch(JSONObject module, int n) throws JSONException {
        JSONArray ids = module.getJSONArray("books");
        int size = module.getInt("size");
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(size, ids.length()); i++) {
            out.put(books.get(ids.getInt((n * size + i) % ids.length())));
        }
        return out;
    }

    /**
     * Section k of a category (none past the named sections): its books, sections 2 (new) and 4 (hot) by date and rank.
     */
    private List<JSONObject> section(int category, int k) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject book : books.values()) {
            if (book.getInt("category_id") == category && k < data.getJSONArray("sections").length()) {
                list.add(book);
            }
        }
        if (k == 2) {
            list.sort(Comparator.comparing((JSONObject b) -> b.optString("create_time")).reversed());
        } else if (k == 4) {
            list.sort(Comparator.comparingInt((JSONObject b) -> -b.optInt("rank")));
        } else if (k > 0) {
            java.util.Collections.rotate(list, -k);
        }
        return list;
    }

    private static JSONObject page(List<JSONObject> list, String size, String start) throws JSONException {
        int from = Math.min(Integer.parseInt(start), list.size());
        int to = Math.min(from + Integer.parseInt(size), list.size());
        return new JSONObject().put("data", new JSONObject().put("list", new JSONArray(list.subList(from, to))));
    }
}
