/*
 * Stand-in for the app's API server (the "serveraddress" preference) and for the push gateway
 * (push-gateway.example, gateway.example, pushgw.example, mapped to 127.0.0.1 by stubs/hosts).
 * Not part of the app: a small working replacement for servers that can't be had here. It answers
 * from the data files in stubs/data (system property stubs.data, default ./stubs/data).
 *
 * Run on its own (from the project folder; optional argument: port, default 5556):
 *   java -cp $HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar:$HOME/.m2/repository/org/locationtech/proj4j/proj4j/1.4.1/proj4j-1.4.1.jar \
 *        stubs/server/com/fensatra/oemsearch/stub/StandInServer.java
 * From tests: StandInServer server = StandInServer.start(5556); server.baseUrl(); ... server.stop();
 */
package com.fensatra.oemsearch.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    private static final String UTMK = "+proj=tmerc +lat_0=38 +lon_0=127.5 +k=0.9996 +x_0=1000000 +y_0=2000000 +ellps=GRS80 +units=m +no_defs";
    private static final String WGS84 = "+proj=longlat +datum=WGS84 +no_defs";

    /** issued bearer token -> ctn */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** ctn -> seqMember */
    public final Map<String, String> members = new ConcurrentHashMap<>();
    /** ctn -> ids of the agreed terms; an entry is dropped on cancellation */
    public final Map<String, List<String>> agreements = new ConcurrentHashMap<>();
    /** ctns whose agreement was cancelled, in order */
    public final List<String> cancellations = Collections.synchronizedList(new ArrayList<String>());
    /** call events as received (the JSON body plus the ctn header) */
    public final List<JsonObject> callEvents = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** ctn -> push token registered with the API server */
    public final Map<String, String> pushRegistrations = new ConcurrentHashMap<>();
    /** gateway: SERVICE_KEY -> DEVICE_TOKEN */
    public final Map<String, String> gatewayDevices = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final File data;
    private final Gson gson = new Gson();

    private StandInServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, new File(System.getProperty("stubs.data", "stubs/data")));
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5556);
        System.out.println("stand-in server on " + s.baseUrl() + ", data " + s.data.getAbsolutePath());
    }

    /** A finished answer: HTTP status, content type, body, and a note for the log line. */
    private static class Answer {
        final int code;
        final String type;
        final String body;
        final String note;

        Answer(int code, String type, String body, String note) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.note = note;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Answer a;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            a = route(ex, path, body);
        } catch (Exception e) {
            a = error(400, "bad request: " + e);
        }
        byte[] out = a.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", a.type + "; charset=utf-8");
        ex.sendResponseHeaders(a.code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " -> " + a.code + " " + a.note);
    }

    private Answer route(HttpExchange ex, String path, JsonObject body) throws IOException {
        String ctnHeader = ex.getRequestHeaders().getFirst("ctn");
        String tokenCtn = tokens.get(bearer(ex.getRequestHeaders().getFirst("Authorization")));
        switch (path) {
            case "/search/appversion":
                return ok(result("appversion", setting("appversion")), "appversion " + setting("appversion"));
            case "/search/token":
                return token(ctnHeader, ex.getRequestHeaders().getFirst("hash"));
            case "/search/terms/agreement":
                return tokenCtn == null ? error(401, "no valid token") : agree(tokenCtn, body);
            case "/search/terms/agreementcancel":
                if (tokenCtn == null) {
                    return error(401, "no valid token");
                }
                agreements.remove(tokenCtn);
                cancellations.add(tokenCtn);
                return ok(result(null, null), "agreement cancelled for " + tokenCtn);
            case "/search/push/registration": {
                String ctn = tokenCtn != null ? tokenCtn : ctnHeader;
                String token = str(body, "token");
                if (empty(ctn) || empty(token)) {
                    return error(400, "ctn and token required");
                }
                pushRegistrations.put(ctn, token);
                return ok(result("updateInterval", setting("updateInterval")), "push token registered for " + ctn);
            }
            case "/search/coord":
                return convert(body);
            case "/oem/search/callevent":
                body.addProperty("ctn_header", ctnHeader);
                callEvents.add(body);
                return ok(result(null, null), "call event " + str(body, "poi_id") + " " + str(body, "usageType"));
            case "/search/top":
                return searchTop(body);
            case "/search/theme":
                return searchTheme(body);
            case "/search/home":
                return html(homePage(body), "home page");
            case "/restapi/subscriber/register/gcm":
            case "/restapi/subscriber/deregister":
                return gateway(path.endsWith("/deregister"), body);
            default:
                if (path.startsWith("/search/terms/")) {
                    return termText(path.substring("/search/terms/".length()));
                }
                if (path.matches("/search/[^/]+")) {
                    Place p = place(path.substring("/search/".length()));
                    return p == null ? error(404, "no such place") : html(placePage(p, body), "place " + p.id);
                }
                return error(404, "unknown path");
        }
    }

    // ---- API ----

    private Answer token(String ctn, String hash) {
        if (empty(ctn) || empty(hash)) {
            return error(400, "ctn and hash required");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, ctn);
        String seq = members.computeIfAbsent(ctn, k -> String.valueOf(members.size() + 1));
        JsonObject o = new JsonObject();
        o.addProperty("scope", "search");
        o.addProperty("seqMember", seq);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", "86400");
        o.addProperty("access_token", token);
        o.addProperty("refresh_token", UUID.randomUUID().toString());
        return ok(o, "token for " + ctn);
    }

    private Answer agree(String ctn, JsonObject body) throws IOException {
        List<String> agreed = new ArrayList<>();
        if (body.has("termsList")) {
            for (JsonElement e : body.getAsJsonArray("termsList")) {
                if ("Y".equals(str(e.getAsJsonObject(), "agreementYn"))) {
                    agreed.add(str(e.getAsJsonObject(), "termsid"));
                }
            }
        }
        for (Term t : terms()) {
            if ("Y".equals(t.requiredYn) && !agreed.contains(t.termsid)) {
                JsonObject o = result(null, null);
                o.addProperty("ERRCODE", "1001");
                o.addProperty("ERRMSG", "required term " + t.termsid + " not agreed");
                return ok(o, "agreement refused for " + ctn + ": term " + t.termsid + " missing");
            }
        }
        agreements.put(ctn, agreed);
        return ok(result(null, null), "terms " + agreed + " agreed by " + ctn);
    }

    private Answer termText(String id) throws IOException {
        for (Term t : terms()) {
            if (t.termsid.equals(id)) {
                // TermDetailFragment reads termsContent with Html.fromHtml and loads the result as HTML
                return ok(result("termsContent", esc(t.content)), "term " + id);
            }
        }
        return error(404, "no such term");
    }

    private Answer convert(JsonObject body) {
        String src = crs(str(body, "srccoord"));
        String dst = crs(str(body, "destcoord"));
        if (src == null || dst == null) {
            return error(400, "coordinate types must be WGS84 or UTMK");
        }
        double[] xy = transform(src, dst, Double.parseDouble(str(body, "xcoord")), Double.parseDouble(str(body, "ycoord")));
        String fmt = dst.equals(UTMK) ? "%.2f" : "%.7f";
        JsonObject o = result("X", String.format(Locale.US, fmt, xy[0]));
        o.getAsJsonObject("RESULTDATA").addProperty("Y", String.format(Locale.US, fmt, xy[1]));
        o.getAsJsonObject("RESULTDATA").addProperty("COORDTYPE", str(body, "destcoord"));
        return ok(o, str(body, "xcoord") + "," + str(body, "ycoord") + " -> " + xy[0] + "," + xy[1]);
    }

    private static String crs(String name) {
        String n = name == null ? "" : name.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
        if (n.contains("UTM") || n.contains("5179")) {
            return UTMK;
        }
        return (n.contains("WGS") || n.contains("4326") || n.contains("GEO")) ? WGS84 : null;
    }

    static double[] transform(String src, String dst, double x, double y) {
        CRSFactory f = new CRSFactory();
        CoordinateReferenceSystem from = f.createFromParameters("src", src);
        CoordinateReferenceSystem to = f.createFromParameters("dst", dst);
        ProjCoordinate out = new ProjCoordinate();
        new CoordinateTransformFactory().createTransform(from, to).transform(new ProjCoordinate(x, y), out);
        return new double[]{out.x, out.y};
    }

    private Answer gateway(boolean deregister, JsonObject body) {
        String key = str(body, "SERVICE_KEY");
        String device = str(body, "DEVICE_TOKEN");
        String code;
        String message;
        if (empty(key) || (!deregister && empty(device))) {
            code = "1001";
            message = deregister ? "SERVICE_KEY required" : "SERVICE_KEY and DEVICE_TOKEN required";
        } else if (deregister) {
            boolean known = gatewayDevices.remove(key) != null;
            code = known ? "0000" : "1002";
            message = known ? "deregistered" : "not registered";
        } else {
            gatewayDevices.put(key, device);
            code = "0000";
            message = "registered";
        }
        JsonObject o = new JsonObject();
        o.addProperty("PUSH_ID", str(body, "PUSH_ID"));
        o.addProperty("RETURN_CODE", code);
        o.addProperty("RESPONSE_TIME", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        JsonObject err = new JsonObject();
        err.addProperty("CODE", code);
        err.addProperty("MESSAGE", message);
        o.add("ERROR", err);
        return ok(o, "gateway " + (deregister ? "deregister " : "register ") + key + ": " + message);
    }

    // ---- search pages ----

    private Answer searchTop(JsonObject body) throws IOException {
        String q = str(body, "Query") == null ? "" : str(body, "Query").trim();
        double[] at = lonLat(str(body, "X"), str(body, "Y"));
        List<Place> found = new ArrayList<>();
        for (Place p : places()) {
            if (p.name.contains(q) || p.category.contains(q)) {
                found.add(p);
            }
        }
        sortByDistance(found, at);
        return html(listPage("'" + q + "' 검색 결과", found, at, body), "top '" + q + "': " + found.size() + " places");
    }

    private Answer searchTheme(JsonObject body) throws IOException {
        Place selected = null;
        for (Place p : places()) {
            if (p.name.equals(str(body, "SEL_NAME"))) {
                selected = p;
            }
        }
        String category = !empty(str(body, "SEL_CATEGORY_ID")) ? str(body, "SEL_CATEGORY_ID") : selected != null ? selected.category : null;
        if (category == null) {
            return error(400, "no selected place or category");
        }
        double[] at = lonLat(str(body, "SEL_X"), str(body, "SEL_Y"));
        if (at == null && selected != null) {
            at = new double[]{selected.longitude, selected.latitude};
        }
        if (at == null) {
            at = lonLat(str(body, "X"), str(body, "Y"));
        }
        List<Place> found = new ArrayList<>();
        for (Place p : places()) {
            if (p.category.equals(category) && (selected == null || !p.id.equals(selected.id))) {
                found.add(p);
            }
        }
        sortByDistance(found, at);
        return html(listPage(category + " 주변 장소", found, at, body), "theme " + category + ": " + found.size() + " places");
    }

    private String listPage(String title, List<Place> found, double[] at, JsonObject body) {
        StringBuilder b = new StringBuilder("<h2>").append(esc(title)).append("</h2><ul>");
        for (Place p : found) {
            String call = "HA_NativeIF.showDetailPage(" + js(p.id) + "," + js(str(body, "Query")) + "," + js(str(body, "X")) + ","
                    + js(str(body, "Y")) + "," + js(str(body, "sr")) + "," + js(str(body, "r")) + ")";
            b.append("<li><a href=\"#\" onclick=\"").append(esc(call)).append(";return false\">").append(esc(p.name)).append("</a> ")
                    .append(esc(p.category)).append(" ").append(esc(p.phone));
            if (at != null) {
                b.append(" <span class=\"dist\">").append(distanceText(meters(at, p))).append("</span>");
            }
            b.append("</li>");
        }
        b.append("</ul>");
        if (found.isEmpty()) {
            b.append("<p>검색 결과가 없습니다.</p>");
        }
        return page(title, b.toString());
    }

    private String homePage(JsonObject body) throws IOException {
        Set<String> categories = new LinkedHashSet<>();
        for (Place p : places()) {
            categories.add(p.category);
        }
        String xy = js(str(body, "X")) + "," + js(str(body, "Y"));
        StringBuilder b = new StringBuilder("<h2>장소 검색</h2><form onsubmit=\"")
                .append(esc("HA_NativeIF.showTopPage(this.q.value," + xy + ",'','');return false"))
                .append("\"><input name=\"q\"><button>검색</button></form><ul>");
        for (String c : categories) {
            b.append("<li><a href=\"#\" onclick=\"").append(esc("HA_NativeIF.showTopPage(" + js(c) + "," + xy + ",'','');return false"))
                    .append("\">").append(esc(c)).append("</a></li>");
        }
        return page("장소 검색", b.append("</ul>").toString());
    }

    private String placePage(Place p, JsonObject body) {
        double[] at = lonLat(str(body, "X"), str(body, "Y"));
        StringBuilder b = new StringBuilder("<h2 id=\"name\">").append(esc(p.name)).append("</h2><p>").append(esc(p.category))
                .append("</p><p>").append(esc(p.address)).append("</p><p><a href=\"tel:").append(esc(p.phone.replace("-", "")))
                .append("\">").append(esc(p.phone)).append("</a></p>");
        if (at != null) {
            b.append("<p class=\"dist\">").append(distanceText(meters(at, p))).append("</p>");
        }
        return page(p.name, b.toString());
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + content + "</body></html>";
    }

    /** X, Y as WGS84 longitude/latitude, or as UTM-K metres (converted); null when not numbers. */
    private static double[] lonLat(String x, String y) {
        try {
            double dx = Double.parseDouble(x);
            double dy = Double.parseDouble(y);
            return Math.abs(dx) > 180 ? transform(UTMK, WGS84, dx, dy) : new double[]{dx, dy};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void sortByDistance(List<Place> list, final double[] at) {
        if (at != null) {
            list.sort(Comparator.comparingDouble(p -> meters(at, p)));
        }
    }

    private static double meters(double[] at, Place p) {
        double dLat = Math.toRadians(p.latitude - at[1]);
        double dLon = Math.toRadians(p.longitude - at[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(at[1])) * Math.cos(Math.toRadians(p.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String distanceText(double m) {
        return m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000);
    }

    // ---- data ----

    static class Place {
        String id, name, category, phone, address;
        double latitude, longitude;
    }

    static class Term {
        String termsid, title, requiredYn, content;
    }

    private List<Place> places() throws IOException {
        return java.util.Arrays.asList(gson.fromJson(read("places.json"), Place[].class));
    }

    private Place place(String id) throws IOException {
        for (Place p : places()) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private List<Term> terms() throws IOException {
        return java.util.Arrays.asList(gson.fromJson(read("terms.json"), Term[].class));
    }

    private String setting(String name) throws IOException {
        return str(JsonParser.parseString(read("settings.json")).getAsJsonObject(), name);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    // ---- answers ----

    /** ERRCODE "0000" with a RESULTDATA holding one field (or none). */
    private static JsonObject result(String field, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("ERRCODE", "0000");
        o.addProperty("ERRMSG", "success");
        if (field != null) {
            JsonObject r = new JsonObject();
            r.addProperty(field, value);
            o.add("RESULTDATA", r);
        }
        return o;
    }

    private static Answer ok(JsonObject o, String note) {
        return new Answer(200, "application/json", o.toString(), note);
    }

    private static Answer html(String page, String note) {
        return new Answer(200, "text/html", page, note);
    }

    /** Error answers in the api.serviceError2 shape. */
    private static Answer error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", String.valueOf(code));
        o.addProperty("resultMessage", message);
        return new Answer(code, "application/json", o.toString(), message);
    }

    private static String bearer(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String js(String s) {
        return "'" + (s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'")) + "'";
    }
}
