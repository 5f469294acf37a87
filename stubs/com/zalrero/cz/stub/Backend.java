/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
 * machine, at the address the app's setting "washcar.server" points to. It answers the app's API
 * (api/...), keeps its state in memory, seeded from backend-data.json beside this file, and
 * replies HTTP 200 with {"errorcode":N,"data":{...}}. Sign-in sets the JSESSIONID cookie; calls
 * that need a user answer errorcode 400 without a valid session. The SMS gateway is a service and
 * is not rebuilt: a code is made per phone number and printed to the log as "SMS <phone>: <code>".
 * At the same address it stands in for the outside services the app calls: Baidu's weather and
 * traffic APIs (baidu/...), the Qiniu image store (qiniu/..., product/..., placeholder images) and
 * the published apk downloads (download/...).
 */
package com.zalrero.cz.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalrero.cz.WashcarContant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Backend implements HttpHandler {

    /** Error codes of this server besides 0 (success) and 400 (no session). */
    static final int ERR_EXISTS = 1;
    static final int ERR_CODE = 2;
    static final int ERR_UNKNOWN = 3;
    static final int ERR_PASSWORD = 4;

    private static final Set<String> NEEDS_SESSION = new HashSet<String>(Arrays.asList(
            "/api/modifypasswd", "/api/logout", "/api/order/list", "/api/center/info", "/api/client/vehicles",
            "/api/client/addvehicle", "/api/client/deltevehicle", "/api/merchant/bankinfo",
            "/api/merchant/bankmobile", "/api/promote/apply", "/api/order/confirm", "/api/order/paymoney",
            "/api/order/generate", "/api/order/detail", "/api/order/evaluate", "/api/promote/list",
            "/api/promote/withdraw", "/api/promote/code"));

    static final int PAGE_SIZE = 5;

    /** A VIP card is valid this many days from its order. */
    static final long CARD_DAYS = 365;

    private static Backend instance;

    public final JSONObject data;
    public final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    /** Each user's cars and bank account, by phone. */
    public final Map<String, JSONArray> cars = new HashMap<String, JSONArray>();
    public final Map<String, JSONObject> banks = new HashMap<String, JSONObject>();
    /**
     * Each user's orders, by phone. An order is recorded unpaid, since the payment service stands
     * in as unpaid; a paid VIP card order makes the card valid for CARD_DAYS.
     */
    public final Map<String, JSONArray> orders = new HashMap<String, JSONArray>();
    /** Each user's promotion earnings, by phone; a withdrawn one is marked so. */
    public final Map<String, JSONArray> promote = new HashMap<String, JSONArray>();
    /** What users sent as feedback. */
    public final JSONArray feedback = new JSONArray();
    /** The services done under each VIP card order, by its id. */
    public final Map<String, JSONArray> services = new HashMap<String, JSONArray>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Random random = new Random();

    private Backend() throws IOException {
        data = JSON.parseObject(new String(resource("backend-data.json"), "UTF-8"));
        for (Object user : data.getJSONArray("users")) {
            users.put(((JSONObject) user).getString("mobicode"), (JSONObject) user);
        }
        for (Map.Entry<String, Object> earnings : data.getJSONObject("promote").entrySet()) {
            promote.put(earnings.getKey(), (JSONArray) earnings.getValue());
        }
    }

    /** Starts the server at the setting's address, once; later calls return the running one. */
    public static synchronized Backend start() throws IOException {
        if (instance == null) {
            Backend backend = new Backend();
            int port = URI.create(WashcarContant.SERVER_IP).getPort();
            // Bound to the loopback address only, so it answers only connections made on this
            // machine, unlike a backend server reached over the network.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", backend);
            server.start();
            instance = backend;
            System.out.println("Backend at " + WashcarContant.SERVER_IP);
        }
        return instance;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/qiniu/") || path.startsWith("/product/")) { // the image store
                byte[] image;
                try {
                    image = resource("images/" + path.substring(path.indexOf('/', 1) + 1));
                } catch (IOException e) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                // Every stored image is labelled image/png whatever its bytes, while the Qiniu
                // store sends each file with its own stored content type.
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, 0); // streamed (chunked), with no Content-Length
                exchange.getResponseBody().write(image);
                return;
            }
            if (path.startsWith("/download/")) { // a published apk: a placeholder of its size
                JSONObject version = null;
                for (Object v : data.getJSONArray("versions")) {
                    if (path.endsWith("/" + ((JSONObject) v).getString("file"))) {
                        version = (JSONObject) v;
                    }
                }
                if (version == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                // The placeholder bytes count up (0, 1, … 127, then -128 as a signed byte and on),
                // so the download has the published apk's size but is not a zip archive and cannot
                // be installed as an Android package.
                byte[] apk = new byte[version.getIntValue("size")];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = (byte) i;
                }
                send(exchange, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            JSONObject reply;
            synchronized (this) {
                String session = cookie(exchange);
                String phone = sessions.get(session);
                JSONObject user = phone == null ? null : users.get(phone);
                if (NEEDS_SESSION.contains(path) && user == null) {
                    reply = reply(400, null);
                } else {
                    reply = route(exchange, path, params, user, session);
                }
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private JSONObject route(HttpExchange exchange, String path, Map<String, String> p, JSONObject user,
            String session) {
        String phone = p.get("mobicode");
        switch (path) {
        case "/api/version": // 101: the latest published version
            JSONObject version = (JSONObject) latestVersion().clone();
            version.put("appDownUrl", WashcarContant.SERVER_IP + "/download/" + version.remove("file"));
            version.remove("size");
            return reply(0, new JSONObject().fluentPut("data", new JSONArray().fluentAdd(version)));
        case "/baidu/weather": // stands in Baidu's weather service
        case "/baidu/traffic": // and its traffic notices
            JSONObject byCity = data.getJSONObject(path.endsWith("weather") ? "weather" : "traffic");
            Object found = byCity.get(p.get("location").replaceAll("市$", ""));
            JSONArray results = found == null ? new JSONArray()
                    : found instanceof JSONArray ? (JSONArray) found : new JSONArray().fluentAdd(found);
            return new JSONObject(true).fluentPut("error", 0).fluentPut("status", "success").fluentPut("results", results);
        case "/api/sp/list": // 112: the city's (or district's) merchants, nearest first
            JSONArray merchants = new JSONArray();
            String area = p.get("areaid");
            for (Object o : data.getJSONArray("merchants")) {
                JSONObject merchant = (JSONObject) o;
                if (merchant.getString("cityid").equals(p.get("cityid"))
                        && (area == null || "0".equals(area) || area.equals(merchant.getString("areaid")))) {
                    merchants.add(new JSONObject(true).fluentPut("spid", merchant.get("spid"))
                            .fluentPut("spname", merchant.get("spname")).fluentPut("address", merchant.get("address"))
                            .fluentPut("pic", merchant.get("pic")).fluentPut("distance", distanceKm(merchant,
                                    Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")))));
                }
            }
            Collections.sort(merchants, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    return Double.compare(((JSONObject) a).getDoubleValue("distance"), ((JSONObject) b).getDoubleValue("distance"));
                }
            });
            return reply(0, new JSONObject().fluentPut("splist", page(merchants, p.get("pageno"))));
        case "/api/sp/detail": // 113
            JSONObject merchant = merchant(p.get("spid"));
            return merchant == null ? reply(ERR_UNKNOWN, null) : reply(0, new JSONObject().fluentPut("spdetail", merchant));
        case "/api/sp/comment": // 114: the merchant's comments
            JSONArray comments = data.getJSONObject("comments").getJSONArray(p.get("merchantid"));
            return reply(0, new JSONObject().fluentPut("commlist", page(comments == null ? new JSONArray() : comments, p.get("pageno"))));
        case "/api/promote/list": // 129: the earnings not yet withdrawn
            JSONArray earnings = new JSONArray();
            for (Object o : listOf(promote, user)) {
                if (!((JSONObject) o).getBooleanValue("withdrawn")) {
                    earnings.add(o);
                }
            }
            return reply(0, new JSONObject().fluentPut("promotelist", page(earnings, p.get("pageno"))));
        case "/api/promote/withdraw": // 130: withdraw the listed earnings, all or none; none listed is refused
            JSONArray codesSent = JSON.parseArray(p.get("promotelist"));
            if (codesSent.isEmpty()) {
                return reply(1201, null);
            }
            List<JSONObject> chosen = new ArrayList<JSONObject>();
            for (Object code : codesSent) {
                JSONObject earning = null;
                for (Object o : listOf(promote, user)) {
                    if (((JSONObject) o).getString("tradecode").equals(code) && !((JSONObject) o).getBooleanValue("withdrawn")) {
                        earning = (JSONObject) o;
                    }
                }
                if (earning == null) {
                    return reply(1201, null);
                }
                chosen.add(earning);
            }
            for (JSONObject earning : chosen) {
                earning.put("withdrawn", true);
            }
            return reply(0, null);
        case "/api/promote/code": // 131: the user's promote id, once a bank account is on file
            if (!banks.containsKey(user.getString("mobicode"))) {
                return reply(1501, null);
            }
            return reply(0, new JSONObject().fluentPut("promoteid", user.getString("id")));
        case "/api/addfeedback": // 128
            feedback.add(new JSONObject(true).fluentPut("content", p.get("content")).fluentPut("contact", p.get("title"))
                    .fluentPut("mobicode", user == null ? null : user.getString("mobicode")));
            return reply(0, null);
        case "/api/checkcode": // 104: a code for a new number
            if (users.containsKey(phone)) {
                return reply(ERR_EXISTS, null);
            }
            sendCode(phone);
            return reply(0, null);
        case "/api/users": // 105: register
            if (users.containsKey(phone)) {
                return reply(ERR_EXISTS, null);
            }
            if (!checkCode(phone, p.get("valdiatecode"))) {
                return reply(ERR_CODE, null);
            }
            JSONObject created = new JSONObject();
            created.put("id", "u" + (users.size() + 1));
            created.put("mobicode", phone);
            created.put("password", p.get("password"));
            created.put("sex", "2");
            created.put("icon", "avatar.png");
            users.put(phone, created);
            return reply(0, null);
        case "/api/login": // 106, 109: sign in, with a new session
            JSONObject account = users.get(phone);
            if (account == null || !account.getString("password").equalsIgnoreCase(p.get("password"))) {
                return reply(ERR_PASSWORD, null);
            }
            String newSession = UUID.randomUUID().toString().replace("-", "");
            sessions.put(newSession, phone);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + newSession + "; Path=/; HttpOnly");
            return reply(0, account);
        case "/api/forgetpassword1": // 108: a code for a registered number
            if (!users.containsKey(phone)) {
                return reply(ERR_UNKNOWN, null);
            }
            sendCode(phone);
            return reply(0, null);
        case "/api/forgetpassword2": // 107: reset
            if (!users.containsKey(phone)) {
                return reply(ERR_UNKNOWN, null);
            }
            if (!checkCode(phone, p.get("valdiatecode"))) {
                return reply(ERR_CODE, null);
            }
            users.get(phone).put("password", p.get("password"));
            return reply(0, null);
        case "/api/modifypasswd": // 110
            if (!user.getString("password").equalsIgnoreCase(p.get("oldpassword"))) {
                return reply(ERR_PASSWORD, null);
            }
            user.put("password", p.get("password"));
            return reply(0, null);
        case "/api/logout": // 111
            sessions.remove(session);
            return reply(0, null);
        case "/api/center/info": // 124: profile
            user.put("nick", p.get("nickname"));
            user.put("sex", p.get("sex"));
            user.put("icon", p.get("headerimg"));
            user.put("vericle", p.get("vericle"));
            return reply(0, null);
        case "/api/client/vehicles": // 125
            return reply(0, new JSONObject().fluentPut("list", listOf(cars, user)));
        case "/api/client/addvehicle": // 126
            if (p.get("vehicleid") == null || p.get("vehiclenumber") == null) {
                return reply(ERR_UNKNOWN, null);
            }
            listOf(cars, user).add(new JSONObject(true).fluentPut("carid", UUID.randomUUID().toString())
                    .fluentPut("model", p.get("vehicleid")).fluentPut("brand", "").fluentPut("carno", p.get("vehiclenumber")));
            return reply(0, null);
        case "/api/client/deltevehicle": // 127
            for (Object car : listOf(cars, user)) {
                if (((JSONObject) car).getString("carid").equals(p.get("uuid"))) {
                    listOf(cars, user).remove(car);
                    return reply(0, null);
                }
            }
            return reply(ERR_UNKNOWN, null);
        case "/api/merchant/bankinfo": // 133: the bank account on file
            JSONObject bank = banks.get(user.getString("mobicode"));
            return bank == null ? reply(ERR_UNKNOWN, null) : reply(0, bank);
        case "/api/merchant/bankmobile": // 134: a code to the user's own phone
            sendCode(user.getString("mobicode"));
            return reply(0, null);
        case "/api/promote/apply": // 132: save the bank account
            for (String field : new String[] { "cardnumber", "bank", "openname" }) {
                if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                    return reply(1300, null);
                }
            }
            if (!checkCode(user.getString("mobicode"), p.get("validatecode"))) {
                return reply(1301, null);
            }
            banks.put(user.getString("mobicode"), new JSONObject(true).fluentPut("cardnumber", p.get("cardnumber"))
                    .fluentPut("openbank", p.get("bank")).fluentPut("openname", p.get("openname")));
            return reply(0, null);
        case "/api/servlist": // 115: a category's products
            JSONArray products = new JSONArray();
            for (Object o : data.getJSONArray("products")) {
                if (((JSONObject) o).getString("category").equals(p.get("category"))) {
                    products.add(o);
                }
            }
            return reply(0, new JSONObject().fluentPut("productlist", products));
        case "/api/product/detail": // 116
            JSONObject product = product(p.get("productid"));
            return product == null ? reply(ERR_UNKNOWN, null) : reply(0, new JSONObject().fluentPut("productdetail", product));
        case "/api/order/confirm": // 117: what the order shows and costs
            JSONObject confirmed = product(p.get("productid"));
            if (confirmed == null || confirmed.getIntValue("stock") == 0) {
                return reply(ERR_UNKNOWN, null);
            }
            return reply(0, new JSONObject(true).fluentPut("productid", confirmed.get("productid"))
                    .fluentPut("title", confirmed.get("title")).fluentPut("money", confirmed.get("nowprice")));
        case "/api/order/paymoney": // 118: records the order, unpaid, and prepares its payment
            JSONObject bought = product(p.get("productid"));
            if (bought == null || bought.getIntValue("stock") == 0) {
                return reply(ERR_UNKNOWN, null);
            }
            String orderId = "o" + UUID.randomUUID().toString().substring(0, 8);
            listOf(orders, user).add(new JSONObject(true).fluentPut("orderid", orderId).fluentPut("productid", bought.get("productid"))
                    .fluentPut("payment", p.get("payment")).fluentPut("paid", false).fluentPut("created", System.currentTimeMillis()));
            return reply(0, new JSONObject(true).fluentPut("orderid", orderId)
                    .fluentPut("payinfo", p.get("payment") + ":" + orderId + ":" + bought.get("nowprice")));
        case "/api/order/list": // 121: the paid VIP card orders, the valid one first, then the newest
            JSONArray list = new JSONArray();
            for (Object o : listOf(orders, user)) {
                JSONObject order = (JSONObject) o;
                if (order.getBooleanValue("paid") && data.getString("vipCategory").equals(product(order.getString("productid")).getString("category"))) {
                    list.add(new JSONObject(true).fluentPut("auto_increase_id", order.getString("orderid"))
                            .fluentPut("invalid_date", cardEnd(order)).fluentPut("service_valid", cardValid(order)));
                }
            }
            Collections.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    JSONObject x = (JSONObject) a, y = (JSONObject) b;
                    if (x.getBooleanValue("service_valid") != y.getBooleanValue("service_valid")) {
                        return x.getBooleanValue("service_valid") ? -1 : 1;
                    }
                    return Long.compare(y.getLongValue("invalid_date"), x.getLongValue("invalid_date"));
                }
            });
            return reply(0, new JSONObject().fluentPut("orderlist", list));
        case "/api/order/generate": // 120: a service under a valid card; its id goes in the QR code
            JSONObject card = order(user, p.get("serviceorderid"));
            if (card == null || !cardValid(card)) {
                return reply(1000, null);
            }
            JSONObject service = new JSONObject(true).fluentPut("auto_increase_id", "so" + UUID.randomUUID().toString().substring(0, 8))
                    .fluentPut("production_name", product(card.getString("productid")).getString("title"))
                    .fluentPut("actual_server_date", System.currentTimeMillis()).fluentPut("alreadyevaluated", false);
            listOf(services, card.getString("orderid")).add(0, service);
            return reply(0, new JSONObject().fluentPut("orderid", service.getString("auto_increase_id")));
        case "/api/order/detail": // 122: the services under the card
            JSONObject ofCard = order(user, p.get("productionid"));
            return ofCard == null ? reply(ERR_UNKNOWN, null) : reply(0, new JSONObject().fluentPut("data",
                    page(listOf(services, ofCard.getString("orderid")), p.get("page"))));
        case "/api/order/evaluate": // 123
            for (Object o : listOf(orders, user)) {
                for (Object done : listOf(services, ((JSONObject) o).getString("orderid"))) {
                    JSONObject evaluated = (JSONObject) done;
                    if (evaluated.getString("auto_increase_id").equals(p.get("orderid"))) {
                        evaluated.fluentPut("alreadyevaluated", true).fluentPut("server_level", p.get("score"))
                                .fluentPut("server_commet", p.get("comment"));
                        return reply(0, null);
                    }
                }
            }
            return reply(ERR_UNKNOWN, null);
        default:
            return null;
        }
    }

    private JSONObject latestVersion() {
        JSONObject latest = null;
        for (Object v : data.getJSONArray("versions")) {
            if (latest == null || ((JSONObject) v).getIntValue("appVersion") > latest.getIntValue("appVersion")) {
                latest = (JSONObject) v;
            }
        }
        return latest;
    }

    private JSONObject merchant(String spid) {
        for (Object o : data.getJSONArray("merchants")) {
            if (((JSONObject) o).getString("spid").equals(spid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Great-circle distance in km from (lat, lng) to the merchant. */
    private static double distanceKm(JSONObject merchant, double lat, double lng) {
        double dLat = Math.toRadians(merchant.getDoubleValue("lat") - lat);
        double dLng = Math.toRadians(merchant.getDoubleValue("lng") - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(merchant.getDoubleValue("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Page pageno (from 1) of the list; empty past the end. */
    static JSONArray page(JSONArray list, String pageno) {
        int from = (Integer.parseInt(pageno) - 1) * PAGE_SIZE;
        return new JSONArray(list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size())));
    }

    private JSONObject product(String productid) {
        for (Object o : data.getJSONArray("products")) {
            if (((JSONObject) o).getString("productid").equals(productid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject order(JSONObject user, String orderid) {
        for (Object o : listOf(orders, user)) {
            if (((JSONObject) o).getString("orderid").equals(orderid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static long cardEnd(JSONObject order) {
        return order.getLongValue("created") + CARD_DAYS * 86400000L;
    }

    private static boolean cardValid(JSONObject order) {
        return order.getBooleanValue("paid") && cardEnd(order) > System.currentTimeMillis();
    }

    /** The user's list in the map, made empty the first time. */
    static JSONArray listOf(Map<String, JSONArray> lists, JSONObject user) {
        return listOf(lists, user.getString("mobicode"));
    }

    static JSONArray listOf(Map<String, JSONArray> lists, String key) {
        JSONArray list = lists.get(key);
        if (list == null) {
            list = new JSONArray();
            lists.put(key, list);
        }
        return list;
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS " + phone + ": " + code);
    }

    /** A code is good once. */
    private boolean checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    static JSONObject reply(int errorcode, JSONObject data) {
        JSONObject reply = new JSONObject(true);
        reply.put("errorcode", errorcode);
        reply.put("data", data == null ? new JSONObject() : data);
        return reply;
    }

    private static String cookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";\\s*")) {
                if (part.startsWith("JSESSIONID=")) {
                    return part.substring("JSESSIONID=".length());
                }
            }
        }
        return null;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static byte[] resource(String name) throws IOException {
        InputStream in = Backend.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no " + name);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
