// A stand-in for the app's backend server (the .example hosts www.shop.example,
// www.jewelry-mall.example and www.jewelry.example), run on loopback for tests and the start class.
// The app reaches it as an HTTP proxy. The catalogue comes from catalogue.json beside this class;
// members, favourites, gallery and praises live in memory.
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    private static final String API = "/index.php/Home/";
    private static final String CATALOGUE_IMAGES = "Uploads/catalogue/";
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] HEADER_END = {'\r', '\n', '\r', '\n'};

    private static final int OK = 200;
    private static final int BAD = 100;      // bad input or not found
    private static final int REFUSED = 400;  // e.g. a wrong login code

    private final HttpServer server;
    private final ExecutorService executor;

    // Catalogue, read once at start.
    private final Map<Integer, JSONObject> brands = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> rings = new LinkedHashMap<>();  // with brand fields joined in
    private final List<JSONObject> featured = new ArrayList<>();
    private final List<JSONObject> banners = new ArrayList<>();
    private final String joinRule;

    // In-memory state, guarded by this.
    private final Map<String, byte[]> images = new HashMap<>();               // path without leading slash
    private final Map<String, String> codes = new HashMap<>();                // phone -> last code
    private final Map<String, Integer> members = new HashMap<>();             // phone -> member id
    private final Map<Integer, List<JSONObject>> favourites = new HashMap<>(); // newest first
    private final List<JSONObject> gallery = new ArrayList<>();               // newest first, without praises
    private final Map<Integer, Set<Integer>> praises = new HashMap<>();       // picture id -> member ids
    private final Random random = new SecureRandom();
    private int nextFavouriteId = 1;
    private int nextPictureId = 1;

    /** A refusal answered with the given state and empty rows. */
    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final int state;

        Refused(int state) {
            super(null, null, false, false);
            this.state = state;
        }
    }

    private BackendServer() throws IOException {
        JSONObject catalogue = JSON.parseObject(new String(resource("catalogue.json"), StandardCharsets.UTF_8),
                Feature.OrderedField);
        for (JSONObject brand : objects(catalogue.getJSONArray("brands"))) {
            brands.put(brand.getInteger("numid"), brand);
            loadImage(brand.getString("product_brand_img"));
        }
        for (JSONObject item : objects(catalogue.getJSONArray("rings"))) {
            JSONObject brand = brands.get(item.getInteger("product_brand_id"));
            if (brand == null) {
                throw new IOException("ring " + item.get("numid") + " has an unknown brand");
            }
            JSONObject ring = new JSONObject(true);
            for (Map.Entry<String, Object> e : item.entrySet()) {
                ring.put(e.getKey(), e.getValue());
                if (e.getKey().startsWith("product_item_img") || e.getKey().equals("product_item_photo")) {
                    loadImage((String) e.getValue());
                }
            }
            ring.put("product_brand_name", brand.get("product_brand_name"));
            ring.put("product_brand_img", brand.get("product_brand_img"));
            ring.put("product_brand_content", brand.get("product_brand_content"));
            rings.put(ring.getInteger("numid"), ring);
        }
        for (Object id : catalogue.getJSONArray("featured")) {
            JSONObject ring = rings.get(intOf(id));
            if (ring == null) {
                throw new IOException("featured ring " + id + " is not in the catalogue");
            }
            featured.add(ring);
        }
        for (JSONObject banner : objects(catalogue.getJSONArray("banners"))) {
            banners.add(banner);
            loadImage(banner.getString("ad_path"));
        }
        joinRule = catalogue.getString("joinrule");

        executor = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Binds 127.0.0.1 on a free port, loads the catalogue and starts serving. */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code issued to that phone by getValidCode, or null. */
    public synchronized String getCode(String phone) {
        return codes.get(phone);
    }

    /** That member's favourites, newest first, as sent to the app. */
    public synchronized List<JSONObject> getFavourites(int memberId) {
        List<JSONObject> result = new ArrayList<>();
        List<JSONObject> list = favourites.get(memberId);
        if (list != null) {
            for (JSONObject fav : list) {
                result.add(fav.clone());
            }
        }
        return result;
    }

    /** All gallery pictures, newest first, as sent to the app. */
    public synchronized List<JSONObject> getGallery() {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject stored : gallery) {
            JSONObject picture = stored.clone();
            Set<Integer> ids = praises.get(picture.getInteger("numid"));
            StringBuilder joined = new StringBuilder();
            for (Integer id : ids) {
                joined.append(joined.length() > 0 ? "," : "").append(id);
            }
            picture.put("praise_id", joined.toString());
            picture.put("praise_num", ids.size());
            result.add(picture);
        }
        return result;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path != null && path.startsWith(API)) {
                api(ex, path.substring(API.length()), body);
            } else {
                byte[] image = path == null ? null : image(path);
                if (image == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String route, byte[] body) throws IOException {
        String action = route.substring(route.lastIndexOf('/') + 1).replace(".html", "");
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Object rows;
        try {
            switch (route) {
                case "ProductGetData/getProductData.html":
                    rows = productData(form(body));
                    break;
                case "ProductGetData/getProductBrand.html":
                    rows = new ArrayList<>(brands.values());
                    break;
                case "AdvertisementData/getAdvertisementList.html":
                    rows = banners;
                    break;
                case "CompanyGetData/getJoinRule.html":
                    rows = new JSONObject(true).fluentPut("joinrule_content", escapeHtml(joinRule));
                    break;
                case "MemberGetData/getValidCode.html":
                    rows = validCode(form(body));
                    break;
                case "MemberGetData/getMemberLogin.html":
                    rows = login(form(body));
                    break;
                case "MemberGetData/getMemberCollect.html":
                    rows = memberCollect(form(body));
                    break;
                case "MemberSetData/setMemberCollect.html":
                    rows = deleteFavourite(form(body));
                    break;
                case "MemberSetData/setMemberCollectImg.html":
                    rows = addFavourite(multipart(contentType, body));
                    break;
                case "MemberGetData/getMemberGallery.html":
                    rows = page(getGallery(), form(body));
                    break;
                case "MemberSetData/setMemberGalleryImg.html":
                    rows = addPicture(multipart(contentType, body));
                    break;
                case "MemberSetData/setMemberGalleryPraise.html":
                    rows = praise(form(body));
                    break;
                case "ShareView/showImg.html":
                    showImage(ex);
                    return;
                default:
                    notFound(ex);
                    return;
            }
            answer(ex, action, OK, rows);
        } catch (Refused r) {
            answer(ex, action, r.state, "");
        }
    }

    // ---- endpoints ----

    private List<JSONObject> productData(Map<String, String> params) throws Refused {
        Integer type = intOf(params.get("pt"));
        if (type != null && type == 2) {
            return featured;
        }
        Integer brandId = intOf(params.get("pb"));
        if (type == null || type != 1 || brandId == null || !brands.containsKey(brandId)) {
            throw new Refused(BAD);
        }
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject ring : rings.values()) {
            if (brandId.equals(ring.getInteger("product_brand_id"))) {
                result.add(ring);
            }
        }
        return result;
    }

    private synchronized String validCode(Map<String, String> params) throws Refused {
        String phone = params.get("member_telephone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refused(BAD);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // This stub only prints the code and keeps it for getCode; it never sends the code to the
        // phone.
        System.out.println("validcode for " + phone + ": " + code);
        return "";
    }

    private synchronized JSONObject login(Map<String, String> params) throws Refused {
        String phone = params.get("member_telephone");
        String code = params.get("validcode");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            throw new Refused(REFUSED);
        }
        Integer id = members.get(phone);
        if (id == null) {
            id = members.size() + 1;
            members.put(phone, id);
        }
        return new JSONObject(true).fluentPut("member_id", id);
    }

    private List<JSONObject> memberCollect(Map<String, String> params) throws Refused {
        int memberId = member(params.get("member_id"));
        return page(getFavourites(memberId), params);
    }

    private synchronized String deleteFavourite(Map<String, String> params) throws Refused {
        int memberId = member(params.get("member_id"));
        Integer favId = intOf(params.get("id"));
        List<JSONObject> list = favourites.get(memberId);
        if (!"del".equals(params.get("action")) || favId == null || list == null) {
            throw new Refused(BAD);
        }
        for (JSONObject fav : list) {
            if (favId.equals(fav.getInteger("numid"))) {
                list.remove(fav);  // the picture stays reachable for links already shared
                return "";
            }
        }
        throw new Refused(BAD);
    }

    private synchronized String addFavourite(Map<String, byte[]> parts) throws Refused {
        JSONObject params = params(parts);
        int memberId = member(params.get("member_id"));
        JSONObject ring = rings.get(intOf(params.get("product_item_id")));
        if (ring == null) {
            throw new Refused(BAD);
        }
        byte[] data = parts.get("file");
        String extension = imageExtension(data);
        if (extension == null || readImage(data) == null) {
            throw new Refused(BAD);
        }
        int id = nextFavouriteId++;
        String path = "Uploads/collect/" + id + extension;
        images.put(path, data);
        JSONObject fav = new JSONObject(true);
        fav.put("numid", id);
        fav.put("id", ring.getInteger("numid"));
        fav.put("product_item_photo", ring.getString("product_item_photo"));
        fav.put("product_item_name", ring.getString("product_item_name"));
        fav.put("photo", path);
        fav.put("thumbnail", path);
        fav.put("member_collect_note", "");
        List<JSONObject> list = favourites.get(memberId);
        if (list == null) {
            list = new ArrayList<>();
            favourites.put(memberId, list);
        }
        list.add(0, fav);
        return path;
    }

    private synchronized String addPicture(Map<String, byte[]> parts) throws Refused {
        JSONObject params = params(parts);
        int memberId = member(params.get("member_id"));
        byte[] data = parts.get("file");
        String extension = imageExtension(data);
        BufferedImage image = extension == null ? null : readImage(data);
        if (image == null) {
            throw new Refused(BAD);
        }
        int id = nextPictureId++;
        String path = "Uploads/gallery/" + id + extension;
        String note = params.getString("member_gallery_note");
        images.put(path, data);
        JSONObject picture = new JSONObject(true);
        picture.put("numid", id);
        picture.put("photo", path);
        picture.put("thumbnail", path);
        picture.put("member_gallery_note", note == null ? "" : note);
        picture.put("publish_date", LocalDate.now().toString());
        picture.put("width", image.getWidth());
        picture.put("height", image.getHeight());
        picture.put("member_id", memberId);
        gallery.add(0, picture);
        praises.put(id, new LinkedHashSet<Integer>());
        return path;
    }

    private synchronized String praise(Map<String, String> params) throws Refused {
        int memberId = member(params.get("member_id"));
        Set<Integer> ids = praises.get(intOf(params.get("id")));
        if (ids == null || !ids.add(memberId)) {
            throw new Refused(BAD);
        }
        return "";
    }

    private void showImage(HttpExchange ex) throws IOException {
        String url = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("url=")) {
                url = decode(pair.substring(4));
            }
        }
        String path = url == null ? null : url.replaceFirst("^/+", "");
        if (path == null || image("/" + path) == null) {
            notFound(ex);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>分享图片</title></head>"
                + "<body style=\"margin:0;text-align:center\"><img src=\"/" + escapeHtml(path)
                + "\" style=\"max-width:100%\"></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The stored picture or catalogue image at that path, or null. */
    private synchronized byte[] image(String path) {
        return path.startsWith("/") ? images.get(path.substring(1)) : null;
    }

    // ---- helpers ----

    /** The id of a known member, or a refusal. Ids are handed out 1, 2, 3... one per phone. */
    private synchronized int member(Object value) throws Refused {
        Integer id = intOf(value);
        if (id == null || id < 1 || id > members.size()) {
            throw new Refused(BAD);
        }
        return id;
    }

    /** The page [startitem - 1, startitem - 1 + listitem) of a list; startitem counts from 1. */
    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> params) throws Refused {
        Integer start = params.containsKey("startitem") ? intOf(params.get("startitem")) : Integer.valueOf(1);
        Integer count = params.containsKey("listitem") ? intOf(params.get("listitem")) : Integer.valueOf(10);
        if (start == null || count == null || start < 1 || count < 1) {
            throw new Refused(BAD);
        }
        int from = Math.min(start - 1, list.size());
        return list.subList(from, Math.min(list.size(), from + count));
    }

    /** An app form body: key=value pairs joined by &, url-decoded as a web server does. */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> params = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) throws Refused {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            for (String param : contentType.split(";")) {
                param = param.trim();
                if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = param.substring(9).replace("\"", "");
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            throw new Refused(BAD);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (startsWith(body, start, new byte[] {'-', '-'})) {
                return parts;  // closing boundary
            }
            if (!startsWith(body, start, CRLF)) {
                break;
            }
            start += CRLF.length;
            int end = indexOf(body, nextDelimiter, start);
            int headerEnd = indexOf(body, HEADER_END, start);
            if (end < 0 || headerEnd < 0 || headerEnd > end) {
                break;
            }
            String name = partName(new String(body, start, headerEnd - start, StandardCharsets.UTF_8));
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(body, headerEnd + HEADER_END.length, end));
            }
            pos = end + CRLF.length;
        }
        throw new Refused(BAD);
    }

    /** The name="..." of a part's Content-Disposition header. */
    private static String partName(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                for (String param : line.split(";")) {
                    param = param.trim();
                    if (param.startsWith("name=")) {
                        return param.substring(5).replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    /** The JSON object in the "params" part. */
    private static JSONObject params(Map<String, byte[]> parts) throws Refused {
        byte[] text = parts.get("params");
        try {
            JSONObject params = text == null ? null : JSON.parseObject(new String(text, StandardCharsets.UTF_8));
            if (params == null) {
                throw new Refused(BAD);
            }
            return params;
        } catch (JSONException e) {
            throw new Refused(BAD);
        }
    }

    /** A whole number from a number or its text; null for anything else (including "null"). */
    private static Integer intOf(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** ".jpg" or ".png" by the file's signature, or null. */
    private static String imageExtension(byte[] data) {
        if (startsWith(data, 0, new byte[] {(byte) 0xFF, (byte) 0xD8})) {
            return ".jpg";
        }
        if (startsWith(data, 0, new byte[] {(byte) 0x89, 'P', 'N', 'G'})) {
            return ".png";
        }
        return null;
    }

    private static BufferedImage readImage(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void loadImage(String path) throws IOException {
        if (path == null || !path.startsWith("/" + CATALOGUE_IMAGES)) {
            throw new IOException("catalogue image path outside /" + CATALOGUE_IMAGES + ": " + path);
        }
        String name = path.substring(CATALOGUE_IMAGES.length() + 1);
        images.put(path.substring(1), resource("img/" + name));
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource stub/backend/" + name);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * Sends {"action", "state", "rows"}. Rows go as JSON text inside a string (an empty list as ""):
     * fastjson would turn a native array back into text too, but without keeping key order.
     */
    private static void answer(HttpExchange ex, String action, int state, Object rows) throws IOException {
        String text;
        if (rows instanceof String) {
            text = (String) rows;
        } else if (rows instanceof List && ((List<?>) rows).isEmpty()) {
            text = "";
        } else {
            text = JSON.toJSONString(rows, SerializerFeature.DisableCircularReferenceDetect);
        }
        JSONObject result = new JSONObject(true);
        result.put("action", action);
        result.put("state", state);
        result.put("rows", text);
        send(ex, 200, "application/json; charset=utf-8", result.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean startsWith(byte[] data, int from, byte[] prefix) {
        if (data == null || from + prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[from + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i + pattern.length <= data.length; i++) {
            if (startsWith(data, i, pattern)) {
                return i;
            }
        }
        return -1;
    }
}
