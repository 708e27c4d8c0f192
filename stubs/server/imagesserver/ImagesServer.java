// Stand-in for the app's outside images server, not the real one: a small HTTP server on
// 127.0.0.1 that answers the two requests of api/ImagesService from a JSON data file
// (stubs/server/images.json by default).
//
//   GET /pixel/images/get_limit.php?app_type=T                   the newest PAGE_SIZE pictures of T
//   GET /pixel/images/get_limit.php?app_type=T&last_date_time=D  the PAGE_SIZE pictures of T just
//                                                                newer than D (all of them when
//                                                                fewer), so repeated calls catch up
//   GET /pixel/images/get_limit.php?app_type=T&up_date_time=D    the next PAGE_SIZE pictures of T
//                                                                older than D
//   GET /pixel/images/get.php?app_type=T[&last_date_time=D]      every picture of T (newer than D)
//
// Every answer is a JSON array of {id, date, width, height, code, paid, desc}, newest first. Dates
// are "yyyy-MM-dd HH:mm:ss". A missing or unknown app_type gives an empty array, a date in another
// form gives 400.
//
// Use: start(), then point the app at getBaseUrl(); addImage(...) adds a picture while it runs;
// stop() makes it unreachable (connections are refused) and a later start() binds the same port
// again when it can.
package imagesserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesServer {

    public static final int PAGE_SIZE = 10;
    public static final String DEFAULT_DATA_FILE = "stubs/server/images.json";
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // One picture as the data file holds it: the answer's fields plus the app type it belongs to.
    public static class Picture {
        public int id;
        @SerializedName("app_type")
        public String appType;
        public String date;
        public int width;
        public int height;
        public int paid;
        public String desc;
        public String code;

        // For Gson.
        Picture() {
        }

        public Picture(int id, String appType, String date, int width, int height, int paid,
                       String desc, String code) {
            this.id = id;
            this.appType = appType;
            this.date = date;
            this.width = width;
            this.height = height;
            this.paid = paid;
            this.desc = desc;
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final List<Picture> pictures = new ArrayList<Picture>();
    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;
    private int port = 0;

    public ImagesServer() throws IOException {
        File dataFile = new File(DEFAULT_DATA_FILE);
        Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            List<Picture> list = gson.fromJson(reader, new TypeToken<List<Picture>>() {}.getType());
            for (Picture picture : list) {
                parseDate(picture.date);
                pictures.add(picture);
            }
        } finally {
            reader.close();
        }
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (BindException e) {
            // The earlier port is taken now: any free one will do.
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        port = server.getAddress().getPort();
        server.createContext("/pixel/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // "http://127.0.0.1:PORT/pixel/", the form Retrofit wants as base URL. Valid after start().
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + port + "/pixel/";
    }

    public synchronized void addImage(int id, String appType, String date, int width, int height, int paid,
                                      String desc, String code) {
        parseDate(date);
        pictures.add(new Picture(id, appType, date, width, height, paid, desc, code));
    }

    // Path and query of every request received so far, e.g.
    // "/pixel/images/get_limit.php?app_type=.cartoon.characters".
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                requests.add(path + (rawQuery == null ? "" : "?" + rawQuery));
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "{\"error\": \"GET only\"}");
                return;
            }
            Map<String, String> query = parseQuery(rawQuery);
            String appType = query.get("app_type");
            Date last;
            Date up;
            try {
                last = optionalDate(query.get("last_date_time"));
                up = optionalDate(query.get("up_date_time"));
            } catch (IllegalArgumentException e) {
                send(exchange, 400, "{\"error\": \"dates are " + DATE_FORMAT + "\"}");
                return;
            }
            List<Picture> result;
            if (path.equals("/pixel/images/get.php")) {
                result = select(appType, last, null);
            } else if (path.equals("/pixel/images/get_limit.php")) {
                result = page(appType, last, up);
            } else {
                send(exchange, 404, "{\"error\": \"not found\"}");
                return;
            }
            send(exchange, 200, toJson(result));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{\"error\": \"server error\"}");
        } finally {
            exchange.close();
        }
    }

    // The pictures of appType newer than newerThan and older than olderThan (each when not null),
    // newest first.
    private synchronized List<Picture> select(String appType, Date newerThan, Date olderThan) {
        List<Picture> result = new ArrayList<Picture>();
        for (Picture picture : pictures) {
            if (appType == null || !appType.equals(picture.appType)) {
                continue;
            }
            Date date = parseDate(picture.date);
            if (newerThan != null && !date.after(newerThan)) {
                continue;
            }
            if (olderThan != null && !date.before(olderThan)) {
                continue;
            }
            result.add(picture);
        }
        Collections.sort(result, new Comparator<Picture>() {
            @Override
            public int compare(Picture a, Picture b) {
                return parseDate(b.date).compareTo(parseDate(a.date));
            }
        });
        return result;
    }

    private List<Picture> page(String appType, Date last, Date up) {
        List<Picture> all = select(appType, last, up);
        if (all.size() <= PAGE_SIZE) {
            return all;
        }
        if (last != null && up == null) {
            // The oldest of the newer pictures, the ones right after what the caller has.
            return new ArrayList<Picture>(all.subList(all.size() - PAGE_SIZE, all.size()));
        }
        return new ArrayList<Picture>(all.subList(0, PAGE_SIZE));
    }

    private String toJson(List<Picture> list) {
        JsonArray array = new JsonArray();
        for (Picture picture : list) {
            JsonObject object = new JsonObject();
            object.addProperty("id", picture.id);
            object.addProperty("date", picture.date);
            object.addProperty("width", picture.width);
            object.addProperty("height", picture.height);
            object.addProperty("code", picture.code);
            object.addProperty("paid", picture.paid);
            object.addProperty("desc", picture.desc);
            array.add(object);
        }
        return gson.toJson(array);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    // An absent or empty parameter means no date.
    private static Date optionalDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return parseDate(text);
    }

    private static Date parseDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        try {
            if (text == null || text.length() != DATE_FORMAT.length()) {
                throw new ParseException(String.valueOf(text), 0);
            }
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a " + DATE_FORMAT + " date: " + text);
        }
    }
}
