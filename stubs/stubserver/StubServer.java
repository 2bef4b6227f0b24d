/*
 * Small working replacement for the app's server, on this machine. Every call is a POST to
 * /<method> with the body {"requestSecret": userCode, "data": {...}} and answers a JSON object
 * with processStatus ("success", "timeout" for a stale login, "error") and errorMsg. State lives
 * in memory; the starting data comes from stubs/stubserver/data.json.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    /** Calls that work without a login. */
    private static final Set<String> PUBLIC = new HashSet<>(java.util.Arrays.asList("validCode", "validLogin",
            "getalipayauthorizationinfo", "validAlipay", "getAdvertisements", "getShippingMethodList", "getWharebirdInfo",
            "getHelpUrl", "getUserAgreement", "getProductCategories", "getProductAttributes", "getCountrys", "getStates",
            "getCitys", "getCityPropers", "getCityStreets", "getExpressList"));

    /** Thrown to answer a call with an error. */
    static class Fail extends RuntimeException {
        final String status;

        Fail(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final String DIR = "stubs/stubserver/";

    private final HttpServer server;
    private final JsonObject data;
    private final Random random = new Random();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> addresses = new ArrayList<>();
    private final List<JsonObject> packages = new ArrayList<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> chats = new ArrayList<>();
    private final List<JsonObject> invoices = new ArrayList<>();
    private final List<JsonObject> accounts = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private int nextId = 1;
    private String host = "";

    private StubServer(int port) throws IOException {
        data = loadData();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            users.put(s(user, "userId"), user);
        }
        for (JsonElement e : data.getAsJsonArray("addresses")) {
            saveAddress(e.getAsJsonObject().get("userId").getAsString(), e.getAsJsonObject().deepCopy());
        }
        // starting packages (of the package test user), each the template plus its own fields
        for (JsonElement e : data.getAsJsonArray("packages")) {
            JsonObject pkg = data.getAsJsonObject("packageTemplate").deepCopy();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                pkg.add(field.getKey(), field.getValue().deepCopy());
            }
            pkg.addProperty("packageId", newId());
            pkg.addProperty("packageCode", "WB" + String.format("%05d", Integer.parseInt(s(pkg, "packageId"))));
            packages.add(pkg);
        }
        // the staff's starting messages, unread
        for (JsonElement e : data.getAsJsonArray("chats")) {
            JsonObject c = e.getAsJsonObject();
            chatRecord(users.get(s(c, "userId")), staff(s(c, "customerId")), "0", "2", s(c, "chatContent"));
        }
        // the advertisements' pictures, shipped beside the starting data
        for (JsonElement e : data.getAsJsonArray("advertisements")) {
            String url = s(e.getAsJsonObject(), "imageUrl");
            files.put(url, Files.readAllBytes(Paths.get(DIR + url.substring("files/".length()))));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject loadData() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(DIR + "data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---- HTTP ----

    private void exchange(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int code = 200;
        synchronized (this) {
            host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            if ("GET".equals(exchange.getRequestMethod())) {
                type = method.startsWith("files/") ? "image/png" : "text/html; charset=utf-8";
                answer = method.startsWith("files/") ? files.get(method) : "help".equals(method)
                        ? s(data, "helpHtml").getBytes(StandardCharsets.UTF_8) : null;
            } else {
                JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject result = call(method, body);
                answer = result == null ? null : result.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (answer == null) {
                code = 404;
                answer = new byte[0];
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JsonObject call(String method, JsonObject body) {
        JsonObject in = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        String userCode = s(body, "requestSecret");
        JsonObject user = null;
        JsonObject out = new JsonObject();
        try {
            if (userCode.isEmpty() && !PUBLIC.contains(method)) {
                throw new Fail("error", "请先登录");
            }
            if (!userCode.isEmpty()) {
                String userId = sessions.get(userCode);
                if (userId == null || (in.has("userId") && !userId.equals(s(in, "userId")))) {
                    throw new Fail("timeout", "登录已失效，请重新登录");
                }
                user = users.get(userId);
            }
            if (!handle(method, in, user, out)) {
                return null;
            }
            out.addProperty("processStatus", "success");
        } catch (Fail fail) {
            out = new JsonObject();
            out.addProperty("processStatus", fail.status);
            out.addProperty("errorMsg", fail.getMessage());
        }
        return out;
    }

    // ---- helpers ----

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String key) {
        String value = s(o, key);
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Fail("error", "数值格式不正确");
        }
    }

    private static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", Math.round(value * 100) / 100.0);
    }

    private static String now(String pattern, int plusDays) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new Fail("error", message);
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static JsonObject copy(JsonObject source, String... keys) {
        JsonObject target = new JsonObject();
        for (String key : keys) {
            if (source.has(key)) {
                target.add(key, source.get(key));
            }
        }
        return target;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    /** Items of list whose key has the value; newest first when reverse. */
    private static List<JsonObject> where(List<JsonObject> list, String key, String value, boolean reverse) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list) {
            if (value.equals(s(o, key))) {
                found.add(reverse ? 0 : found.size(), o);
            }
        }
        return found;
    }

    private JsonObject find(List<JsonObject> list, JsonObject user, String key, String value, String message) {
        for (JsonObject o : where(list, "userId", s(user, "userId"), false)) {
            if (value.equals(s(o, key))) {
                return o;
            }
        }
        throw new Fail("error", message);
    }

    private void notice(JsonObject user, String type, String title, String content, String packageId) {
        JsonObject n = new JsonObject();
        n.addProperty("noticeId", newId());
        n.addProperty("userId", s(user, "userId"));
        n.addProperty("noticeType", type);
        n.addProperty("noticeTitle", title);
        n.addProperty("noticeContent", content);
        n.addProperty("releOperateId", packageId);
        n.addProperty("readState", "0");
        n.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss", 0));
        notices.add(n);
    }

    private void track(JsonObject pkg, String content) {
        JsonObject t = new JsonObject();
        t.addProperty("showTrackTime", now("yyyy-MM-dd HH:mm:ss", 0));
        t.addProperty("content", content);
        pkg.getAsJsonArray("trackList").add(t);
    }

    private JsonObject login(JsonObject user, JsonObject out) {
        sessions.values().remove(s(user, "userId"));
        String userCode = UUID.randomUUID().toString().replace("-", "");
        sessions.put(userCode, s(user, "userId"));
        user.addProperty("successToken", UUID.randomUUID().toString().replace("-", ""));
        out.addProperty("userId", s(user, "userId"));
        out.addProperty("userCode", userCode);
        out.addProperty("userName", s(user, "userName"));
        out.addProperty("loginSuccessToken", s(user, "successToken"));
        return out;
    }

    private JsonObject newUser() {
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(20000 + nextId++));
        user.addProperty("currentAmount", "0.00");
        user.addProperty("userStatus", "1");
        users.put(s(user, "userId"), user);
        return user;
    }

    private void checkCode(String phone, String code) {
        require(!code.isEmpty() && code.equals(smsCodes.get(phone)), "验证码错误");
        smsCodes.remove(phone);
    }

    private void issueCode(String phone) {
        require(phone.matches("1\\d{10}"), "手机号码格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The six-digit code is only printed on the server's console and no text message goes to
        // the phone, so whoever runs the app reads the code from the console and types it in.
        System.out.println("SMS code for " + phone + ": " + code);
    }

    private JsonObject saveAddress(String userId, JsonObject a) {
        boolean lanshou = "2".equals(s(a, "addressType"));
        String idKey = lanshou ? "lanshouAddressId" : "userAddressId";
        for (String key : new String[]{"name", "phone", "address1"}) {
            require(!s(a, key).isEmpty(), "请填写完整的地址信息");
        }
        String id = s(a, idKey);
        if (!id.isEmpty()) {
            addresses.remove(find(addresses, users.get(userId), idKey, id, "地址不存在"));
        } else {
            id = newId();
        }
        a.addProperty(idKey, id);
        a.addProperty("userId", userId);
        if (s(a, "countryName").isEmpty()) {
            a.addProperty("countryName", s(a, "countryCnName").isEmpty() ? "中国" : s(a, "countryCnName"));
        }
        a.addProperty("stateName", s(a, "state"));
        a.addProperty("cityName", s(a, "city"));
        addresses.add(a);
        return a;
    }

    private String lanshouCost(JsonObject address) {
        JsonObject rule = data.getAsJsonObject("lanshou");
        for (JsonElement cityId : rule.getAsJsonArray("cityIds")) {
            if (cityId.getAsString().equals(s(address, "cityId"))) {
                return s(rule, "cost");
            }
        }
        return null;
    }

    /** Price of one shipping method for a parcel: status "1" with freight, or "0" with failReason. */
    private JsonObject price(JsonObject method, JsonObject parcel) {
        JsonObject p = copy(method, "shippingMethodId", "channelId", "carrierId", "shippingMethodCode",
                "shippingMethodCnName", "shippingMethodEnName", "imageUrl", "introduceUrl");
        double weight = d(parcel, "weight");
        require(weight > 0, "请填写包裹重量");
        double volume = d(parcel, "length") * d(parcel, "width") * d(parcel, "height") / d(method, "volumeDivisor");
        double step = d(method, "stepWeight");
        double chargeable = Math.ceil(Math.max(weight, volume) / step - 1e-9) * step;
        String failReason = chargeable > d(method, "maxWeight") ? "超过该邮寄方式的最大重量" : null;
        Set<String> attributes = new HashSet<>();
        for (String key : new String[]{"attributeList", "packageAttributes"}) {
            if (parcel.has(key) && parcel.get(key).isJsonArray()) {
                for (JsonElement e : parcel.getAsJsonArray(key)) {
                    attributes.add(e.getAsString());
                }
            }
        }
        for (JsonElement e : method.getAsJsonArray("forbiddenAttributes")) {
            if (attributes.contains(e.getAsString())) {
                failReason = "该邮寄方式不支持所选物品属性";
            }
        }
        if (failReason != null) {
            p.addProperty("status", "0");
            p.addProperty("failReason", failReason);
            return p;
        }
        double freight = d(method, "firstPrice")
                + Math.max(0, Math.ceil((chargeable - d(method, "firstWeight")) / step - 1e-9)) * d(method, "stepPrice");
        double premiums = "1".equals(s(parcel, "insuranceFlag")) ? d(parcel, "declarationTotalPrice") * d(method, "premiumRate") : 0;
        p.addProperty("status", "1");
        p.addProperty("predictionFreight", money(freight));
        p.addProperty("premiumsCost", money(premiums));
        p.addProperty("predictionArriveDayMin", now("yyyy-MM-dd", (int) d(method, "arriveDayMin")));
        p.addProperty("predictionArriveDayMax", now("yyyy-MM-dd", (int) d(method, "arriveDayMax")));
        return p;
    }

    private JsonObject shippingMethod(String id) {
        for (JsonElement e : data.getAsJsonArray("shippingMethods")) {
            if (id.equals(s(e.getAsJsonObject(), "shippingMethodId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("error", "请选择邮寄方式");
    }

    private void addPackage(JsonObject user, JsonObject in, JsonObject out) {
        JsonObject price = price(shippingMethod(s(in, "shippingMethodId")), in);
        require("1".equals(s(price, "status")), "当前邮寄方式不支持当前包裹");
        JsonObject recipient = find(addresses, user, "userAddressId", s(in, "recipientAddressId"), "请选择收件地址");
        JsonObject sender = find(addresses, user, "userAddressId", s(in, "senderAddressId"), "请选择寄件地址");
        JsonObject pkg = new JsonObject();
        String id = newId();
        pkg.addProperty("packageId", id);
        pkg.addProperty("userId", s(user, "userId"));
        pkg.addProperty("packageCode", "WB" + now("yyMMdd", 0) + String.format("%05d", Integer.parseInt(id)));
        pkg.addProperty("sendCode", String.format("%06d", random.nextInt(1000000)));
        pkg.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss", 0));
        for (String side : new String[]{"recipient", "sender"}) {
            JsonObject a = "recipient".equals(side) ? recipient : sender;
            String[][] pairs = {{"Name", "name"}, {"Phone", "phone"}, {"Address1", "address1"}, {"City", "cityName"},
                    {"State", "stateName"}, {"CountryName", "countryName"}, {"PostCode", "postCode"}};
            for (String[] pair : pairs) {
                pkg.addProperty(side + pair[0], s(a, pair[1]));
            }
        }
        double lanshouCost = 0;
        pkg.addProperty("lanshouType", s(in, "lanshouType"));
        if ("2".equals(s(in, "lanshouType"))) {
            JsonObject pickup = find(addresses, user, "lanshouAddressId", s(in, "lanshouAddressId"), "请选择揽收地址");
            String cost = lanshouCost(pickup);
            require(cost != null, "当前地址不支持上门揽收");
            lanshouCost = Double.parseDouble(cost);
            pkg.addProperty("lanshouName", s(pickup, "name"));
            pkg.addProperty("lanshouPhone", s(pickup, "phone"));
            pkg.addProperty("lanshouState", s(pickup, "stateName"));
            pkg.addProperty("lanshouCity", s(pickup, "cityName"));
            pkg.addProperty("lanshouAddress1", s(pickup, "address1"));
        }
        pkg.addProperty("predictionWeight", s(in, "weight"));
        pkg.addProperty("predictionWeightUnit", "kg");
        pkg.addProperty("predictionSizeLength", s(in, "length"));
        pkg.addProperty("predictionSizeWidth", s(in, "width"));
        pkg.addProperty("predictionSizeHeight", s(in, "height"));
        pkg.addProperty("predictionSizeUnit", "cm");
        pkg.addProperty("declarationTotalPrice", s(in, "declarationTotalPrice"));
        pkg.addProperty("shippingMethodName", s(price, "shippingMethodCnName"));
        pkg.addProperty("predictionFreight", s(price, "predictionFreight"));
        pkg.addProperty("premiumsCost", s(price, "premiumsCost"));
        pkg.addProperty("lanshouCost", money(lanshouCost));
        pkg.addProperty("totalPayAmount", money(d(price, "predictionFreight") + d(price, "premiumsCost") + lanshouCost));
        pkg.addProperty("actualTotalPayAmount", "0.00");
        pkg.addProperty("freightBalance", "0.00");
        pkg.addProperty("preDeliverTimeMin", s(price, "predictionArriveDayMin"));
        pkg.addProperty("preDeliverTimeMax", s(price, "predictionArriveDayMax"));
        pkg.addProperty("packageStatus", 0);
        pkg.addProperty("showStatus", "0");
        pkg.addProperty("trackDisplayStatus", "10");
        pkg.addProperty("abnormalFlag", "0");
        pkg.add("productList", in.has("packageProducts") ? in.get("packageProducts") : new JsonArray());
        pkg.add("trackList", new JsonArray());
        track(pkg, "订单已提交，等待支付");
        packages.add(pkg);
        notice(user, "2", "下单成功", "您的包裹 " + s(pkg, "packageCode") + " 已下单，请尽快支付运费。", id);
        out.addProperty("packageId", id);
    }

    private void packageLists(JsonObject user, JsonObject out, boolean homePage) {
        String[] lists = {"waitingList", "lanshouList", "transportationList", "deliveredList", "returnList"};
        JsonArray[] arrays = new JsonArray[lists.length];
        for (int i = 0; i < lists.length; i++) {
            arrays[i] = new JsonArray();
            out.add(lists[i], arrays[i]);
        }
        for (JsonObject pkg : where(packages, "userId", s(user, "userId"), true)) {
            int show = Integer.parseInt(s(pkg, "showStatus"));
            int list = show >= 0 && show <= 3 ? 0 : show == 4 ? 1 : show == 5 ? 2 : show == 6 ? 3 : 4;
            JsonObject item = copy(pkg, "packageId", "showStatus", "sendCode", "createTime", "recipientName", "senderName",
                    "senderCountryName", "recipientCountryName", "lanshouType", "packageStatus", "trackingNumber", "packageCode");
            if (homePage) {
                // the home page shows the parcels waiting for the user under lanshouList
                if (list == 0) {
                    arrays[1].add(item);
                }
            } else {
                arrays[list].add(item);
            }
        }
    }

    private void packageDetail(JsonObject pkg, JsonObject out) {
        JsonObject detail = pkg.deepCopy();
        detail.remove("trackList");
        detail.remove("productList");
        detail.addProperty("packageStatus", s(pkg, "packageStatus"));
        out.add("packageDetail", detail);
        out.add("trackList", pkg.get("trackList"));
        out.add("productList", pkg.get("productList"));
    }

    private void pay(JsonObject user, JsonObject in, JsonObject out) {
        int payType = (int) d(in, "payType");
        int tradeType = (int) d(in, "tradeType");
        String tradeNo = s(in, "outTradeNo");
        JsonObject payData = new JsonObject();
        out.add("responseData", payData);
        if (payType != 2) {
            // Alipay or WeChat: the order is created unpaid; only the pay service could settle it
            JsonObject order = copy(in, "outTradeNo", "totalFee", "tradeType", "payType");
            order.addProperty("userId", s(user, "userId"));
            order.addProperty("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
            order.addProperty("paid", false);
            orders.add(order);
            payData.addProperty("orderStr", "out_trade_no=" + tradeNo + "&total_amount=" + money(d(in, "totalFee"))
                    + "&trade_type=" + tradeType);
            payData.addProperty("appId", "wx-local");
            payData.addProperty("partnerId", "local");
            payData.addProperty("prepayId", s(order, "prepayId"));
            payData.addProperty("nonceStr", UUID.randomUUID().toString().substring(0, 16));
            payData.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            payData.addProperty("wxPackage", "Sign=WXPay");
            // The sign is only the hex hash code of the fields set so far. It is not a WeChat Pay
            // signature made with a merchant key, so the WeChat Pay service would not accept this
            // order.
            payData.addProperty("sign", Integer.toHexString(payData.toString().hashCode()));
            return;
        }
        require(!s(user, "payPassword").isEmpty(), "请先设置支付密码");
        require(s(user, "payPassword").equals(s(in, "payPassword")), "支付密码错误");
        JsonObject target;
        double amount;
        String desc;
        if (tradeType == 3) {
            target = find(invoices, user, "invoiceApplyCode", tradeNo, "订单不存在");
            require(!"1".equals(s(target, "invoiceFreightFlag")), "订单已支付");
            amount = d(target, "invoiceFreight");
            desc = "发票邮寄费 " + tradeNo;
        } else {
            target = find(packages, user, "packageCode", tradeNo, "订单不存在");
            amount = tradeType == 1 ? d(target, "totalPayAmount") : d(target, "freightBalance");
            require(tradeType == 1 ? "0".equals(s(target, "showStatus")) : amount > 0, tradeType == 1 ? "订单已支付" : "无需补缴运费");
            desc = (tradeType == 1 ? "包裹运费 " : "补缴运费 ") + tradeNo;
        }
        double balance = d(user, "currentAmount");
        require(amount <= balance + 1e-9, "余额不足，请充值，或选择其他支付方式");
        user.addProperty("currentAmount", money(balance - amount));
        JsonObject account = new JsonObject();
        account.addProperty("userId", s(user, "userId"));
        account.addProperty("tradeType", "1");
        account.addProperty("tradeDesc", desc);
        account.addProperty("tradeAmount", money(amount));
        account.addProperty("currentAmount", s(user, "currentAmount"));
        account.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss", 0));
        accounts.add(account);
        if (tradeType == 3) {
            target.addProperty("invoiceFreightFlag", "1");
            target.addProperty("invoiceStatus", "2");
            return;
        }
        target.addProperty("actualTotalPayAmount", money(d(target, "actualTotalPayAmount") + amount));
        target.addProperty("freightBalance", "0.00");
        target.addProperty("abnormalFlag", "0");
        if (tradeType == 1) {
            target.addProperty("packageStatus", 20);
            target.addProperty("paidMonth", now("yyyy-MM", 0));
        }
        // a paid self-send parcel waits for the user to send it and enter its tracking number
        target.addProperty("showStatus", tradeType == 1 && "1".equals(s(target, "lanshouType")) ? "1" : "4");
        target.addProperty("trackDisplayStatus", "10");
        track(target, "1".equals(s(target, "lanshouType")) ? "运费已支付，请将包裹寄到集运仓" : "运费已支付，等待上门揽收");
        notice(user, "2", "支付成功", desc + " 已用余额支付 " + money(amount) + " 元。", s(target, "packageId"));
    }

    /** Packages of the user that are paid and not yet on an invoice. */
    private List<JsonObject> invoiceable(JsonObject user) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject pkg : where(packages, "userId", s(user, "userId"), false)) {
            if (d(pkg, "actualTotalPayAmount") > 0 && !pkg.has("invoiceId")) {
                found.add(pkg);
            }
        }
        return found;
    }

    private JsonObject monthInvoice(JsonObject pkg) {
        JsonObject m = copy(pkg, "packageId", "sendCode", "createTime", "senderName", "recipientName", "recipientCountryName");
        m.addProperty("senderCity", s(pkg, "senderCity"));
        m.addProperty("invoiceMonth", s(pkg, "paidMonth"));
        m.addProperty("invoiceAmount", s(pkg, "actualTotalPayAmount"));
        m.addProperty("consumeAmount", s(pkg, "actualTotalPayAmount"));
        return m;
    }

    /** Packages chosen for an invoice, by month or by id; all must be invoiceable. */
    private List<JsonObject> chosen(JsonObject user, String applyType, JsonObject in) {
        List<JsonObject> found = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        String listKey = "1".equals(applyType) ? "months" : "packageIds";
        if (in.has(listKey)) {
            for (JsonElement e : in.getAsJsonArray(listKey)) {
                keys.add(e.getAsString());
            }
        }
        boolean byMonth = "1".equals(applyType);
        for (JsonObject pkg : invoiceable(user)) {
            if (keys.contains(s(pkg, byMonth ? "paidMonth" : "packageId"))) {
                found.add(pkg);
            }
        }
        require(!found.isEmpty() && (byMonth || found.size() == keys.size()), "请选择消费记录");
        return found;
    }

    private static double sum(List<JsonObject> list, String key) {
        double total = 0;
        for (JsonObject o : list) {
            total += d(o, key);
        }
        return total;
    }

    private static JsonArray ids(List<JsonObject> list) {
        JsonArray ids = new JsonArray();
        for (JsonObject o : list) {
            ids.add(Integer.parseInt(s(o, "packageId")));
        }
        return ids;
    }

    private JsonObject chatRecord(JsonObject user, JsonObject staff, String messageType, String contentType, String content) {
        JsonObject record = new JsonObject();
        record.addProperty("chatRecordId", newId());
        record.addProperty("userId", s(user, "userId"));
        record.addProperty("customerId", s(staff, "customerId"));
        record.addProperty("customerName", s(staff, "customerName"));
        record.addProperty("headPortraitPath", s(staff, "headPortraitPath"));
        record.addProperty("headerImageUrl", s(user, "headerImageUrl"));
        record.addProperty("messageType", messageType);
        record.addProperty("sendTime", now("yyyy-MM-dd HH:mm:ss", 0));
        record.addProperty("read", "1".equals(messageType));
        JsonObject c = new JsonObject();
        c.addProperty("charContentType", contentType);
        c.addProperty("chatContent", content);
        JsonArray contents = new JsonArray();
        contents.add(c);
        record.add("readMessageContent", contents);
        chats.add(record);
        return record;
    }

    private JsonObject staff(String customerId) {
        for (JsonElement e : data.getAsJsonArray("customerService")) {
            if (customerId.equals(s(e.getAsJsonObject(), "customerId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("error", "客服不存在");
    }

    private List<JsonObject> session(JsonObject user, String customerId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : where(chats, "userId", s(user, "userId"), true)) {
            if (customerId.equals(s(record, "customerId"))) {
                found.add(record);
            }
        }
        return found;
    }

    /** 18-digit resident id number with its check digit. */
    private static boolean validIdCard(String number) {
        if (!number.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int total = 0;
        for (int i = 0; i < 17; i++) {
            total += (number.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(total % 11) == Character.toUpperCase(number.charAt(17));
    }

    private String storeFile(String name, String base64) {
        try {
            files.put("files/" + name, Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            throw new Fail("error", "图片格式不正确");
        }
        return host + "files/" + name;
    }

    // ---- the calls ----

    private boolean handle(String method, JsonObject in, JsonObject user, JsonObject out) {
        String userId = s(user, "userId");
        switch (method) {
            case "validCode":
                issueCode(s(in, "requestMobile"));
                break;
            case "validLogin": {
                String phone = s(in, "requestMobile");
                checkCode(phone, s(in, "validCode"));
                JsonObject found = null;
                for (JsonObject u : users.values()) {
                    if (phone.equals(s(u, "mobile"))) {
                        found = u;
                    }
                }
                if (found == null) {
                    found = newUser();
                    found.addProperty("mobile", phone);
                    found.addProperty("userName", phone.substring(0, 3) + "****" + phone.substring(7));
                }
                login(found, out);
                break;
            }
            case "getalipayauthorizationinfo":
                // The auth string carries only a local app_id and a random target_id. It has no
                // sign or sign_type, which Alipay's app authorization needs, so it does not reach
                // Alipay's real login.
                out.addProperty("authInfo", "app_id=local&target_id=" + UUID.randomUUID());
                break;
            case "validAlipay": {
                require(!s(in, "authCode").isEmpty() && !s(in, "authUserId").isEmpty(), "支付宝授权失败");
                JsonObject found = null;
                for (JsonObject u : users.values()) {
                    if (s(in, "authUserId").equals(s(u, "alipayUserId"))) {
                        found = u;
                    }
                }
                if (found == null) {
                    found = newUser();
                    found.addProperty("alipayUserId", s(in, "authUserId"));
                    found.addProperty("userName", "支付宝用户");
                }
                login(found, out);
                break;
            }
            case "updateChannelId":
                user.addProperty("channelId", s(in, "channelId"));
                break;
            case "validLogout":
                user.addProperty("channelId", "");
                sessions.values().remove(userId);
                break;
            case "getUserInfo":
                if (!s(in, "successToken").isEmpty() && !s(in, "successToken").equals(s(user, "successToken"))) {
                    throw new Fail("timeout", "登录已失效，请重新登录");
                }
                for (String key : new String[]{"mobile", "userStatus", "currentAmount", "countryName", "stateName", "cityName",
                        "gender", "headerImageUrl", "userName"}) {
                    out.addProperty(key, s(user, key));
                }
                break;
            case "sendVerifyCode":
                for (JsonObject u : users.values()) {
                    require(u == user || !s(in, "requestMobile").equals(s(u, "mobile")), "该手机号已被绑定");
                }
                issueCode(s(in, "requestMobile"));
                break;
            case "bindingMobile":
                checkCode(s(in, "requestMobile"), s(in, "validCode"));
                user.addProperty("mobile", s(in, "requestMobile"));
                login(user, out);
                break;
            case "updateUserInfo":
                for (String key : new String[]{"userName", "gender", "stateName", "cityName"}) {
                    if (!s(in, key).isEmpty()) {
                        user.addProperty(key, s(in, key));
                    }
                }
                if (!s(in, "base64Image").isEmpty()) {
                    user.addProperty("headerImageUrl", storeFile(userId + "-" + newId() + "-" + s(in, "imageName"), s(in, "base64Image")));
                }
                out.addProperty("userName", s(user, "userName"));
                out.addProperty("headerImageUrl", s(user, "headerImageUrl"));
                break;
            case "getUserAmountBalance":
                out.addProperty("currentAmount", s(user, "currentAmount"));
                break;
            case "getUserAccountList": {
                List<JsonObject> list = where(accounts, "userId", userId, true);
                int size = Math.max(1, (int) d(in, "pageSize"));
                int from = Math.min(list.size(), Math.max(0, (int) d(in, "pageNo") - 1) * size);
                out.add("detailList", array(list.subList(from, Math.min(list.size(), from + size))));
                break;
            }
            case "getWeightBalance":
            case "setupWeightBalance":
                if ("setupWeightBalance".equals(method)) {
                    user.addProperty("weightPayUpFlag", s(in, "weightPayUpFlag"));
                    user.addProperty("weightMaxAmount", s(in, "weightMaxAmount"));
                    user.addProperty("weightMaxPercent", s(in, "weightMaxPercent"));
                }
                out.addProperty("weightPayUpFlag", s(user, "weightPayUpFlag").isEmpty() ? "0" : s(user, "weightPayUpFlag"));
                // amounts as money ("30.00"), percents as a fraction with four places ("0.3000")
                out.addProperty("weightMaxAmount", money(d(user, "weightMaxAmount")));
                out.addProperty("weightMaxPercent", String.format(java.util.Locale.US, "%.4f", d(user, "weightMaxPercent")));
                break;
            case "modifyPayPassword":
                require(!s(in, "password").isEmpty(), "请输入支付密码");
                require(s(in, "password").equals(s(in, "confirmPassword")), "两次输入的密码不一致");
                user.addProperty("payPassword", s(in, "password"));
                break;
            case "getPushSetting":
            case "savePushSetting":
                for (String key : new String[]{"appNofityFlag", "logisticsNotifyFlag", "otherNotifyFlag", "smsNotifyFlag"}) {
                    if ("savePushSetting".equals(method)) {
                        user.addProperty(key, s(in, key));
                    }
                    out.addProperty(key, s(user, key).isEmpty() ? "1" : s(user, key));
                }
                break;
            case "getRealNameInfo":
                out.addProperty("realNameFlag", s(user, "realNameFlag").isEmpty() ? "0" : s(user, "realNameFlag"));
                out.addProperty("realNameFlagDesc", s(user, "realNameFlagDesc").isEmpty() ? "未认证" : s(user, "realNameFlagDesc"));
                out.addProperty("userName", s(user, "realName"));
                out.addProperty("idCardNumber", s(user, "idCardNumber"));
                break;
            case "authenticateUploadPicture": {
                JsonObject pictures = in.has("uploadPicture") ? in.getAsJsonObject("uploadPicture") : new JsonObject();
                require(!s(in, "userName").isEmpty(), "请输入真实姓名");
                boolean complete = !s(pictures, "base64IdCardHead").isEmpty() && !s(pictures, "base64IdCardEmblem").isEmpty()
                        && !s(pictures, "base64IdCardHeadHold").isEmpty();
                boolean passed = complete && validIdCard(s(in, "idCardNumber"));
                user.addProperty("realName", s(in, "userName"));
                user.addProperty("idCardNumber", s(in, "idCardNumber"));
                user.addProperty("realNameFlag", passed ? "3" : "2");
                user.addProperty("realNameFlagDesc", passed ? "认证通过" : complete ? "身份证号码有误" : "请上传完整的身份证照片");
                notice(user, "3", "实名认证", passed ? "您的实名认证已通过。" : "您的实名认证未通过：" + s(user, "realNameFlagDesc"), "");
                return handle("getRealNameInfo", in, user, out);
            }
            case "addFeedback":
                require(!s(in, "feedbackContent").isEmpty(), "请输入问题描述");
                in.addProperty("userId", userId);
                in.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss", 0));
                feedbacks.add(in);
                break;
            case "getHelpUrl":
                out.addProperty("helpUrl", host + "help");
                break;
            case "getUserAgreement":
                out.addProperty("agreementContent", s(data, "agreement"));
                break;
            case "getAdvertisements": {
                JsonArray ads = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("advertisements")) {
                    JsonObject ad = e.getAsJsonObject().deepCopy();
                    ad.addProperty("imageUrl", host + s(ad, "imageUrl"));
                    ad.addProperty("contentUrl", host + s(ad, "contentUrl"));
                    ads.add(ad);
                }
                out.add("advertisementList", ads);
                break;
            }
            case "getShippingMethodList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("shippingMethods")) {
                    JsonObject item = copy(e.getAsJsonObject(), "shippingMethodId", "channelId", "carrierId", "shippingMethodCode",
                            "shippingMethodCnName", "shippingMethodEnName", "imageUrl");
                    item.addProperty("introduceUrl", host + s(e.getAsJsonObject(), "introduceUrl"));
                    list.add(item);
                }
                out.add("shippingmethodList", list);
                break;
            }
            case "getWharebirdInfo":
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("depot").entrySet()) {
                    out.add(e.getKey(), e.getValue());
                }
                break;
            case "getHomePagePackages":
            case "getPackage":
                packageLists(user, out, "getHomePagePackages".equals(method));
                break;
            case "getPackageDetail":
                packageDetail(find(packages, user, "packageId", s(in, "packageId"), "包裹不存在"), out);
                break;
            case "returnPackage": {
                JsonObject pkg = find(packages, user, "packageId", s(in, "packageId"), "包裹不存在");
                require(Integer.parseInt(s(pkg, "showStatus")) <= 4, "包裹当前状态不可退回");
                pkg.addProperty("showStatus", "7");
                pkg.addProperty("abnormalFlag", "0");
                track(pkg, "已申请退回包裹");
                notice(user, "1", "包裹退回", "您的包裹 " + s(pkg, "packageCode") + " 已申请退回。", s(pkg, "packageId"));
                packageDetail(pkg, out);
                break;
            }
            case "trackingNumberEnter": {
                JsonObject pkg = find(packages, user, "packageId", s(in, "packageId"), "包裹不存在");
                require(!s(in, "expressCompany").isEmpty() && !s(in, "trackingNumber").isEmpty(), "请填写快递公司和快递单号");
                pkg.addProperty("lanshouCarrier", s(in, "expressCompany"));
                pkg.addProperty("lanshouTrackingNumber", s(in, "trackingNumber"));
                pkg.addProperty("lanshouTime", now("yyyy-MM-dd HH:mm:ss", 0));
                track(pkg, "包裹已寄出：" + s(in, "expressCompany") + " " + s(in, "trackingNumber"));
                packageDetail(pkg, out);
                break;
            }
            case "getExpressList":
                out.add("expressList", data.get("expressCompanies"));
                break;
            case "getOrder":
                pay(user, in, out);
                break;
            case "getProductCategories":
                out.add("productCategoryList", data.get("productCategories"));
                break;
            case "getProductAttributes":
                out.add("productAttributeList", data.get("productAttributes"));
                break;
            case "getShippingMethodPriceList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("shippingMethods")) {
                    list.add(price(e.getAsJsonObject(), in));
                }
                out.add("shippingMethodPriceList", list);
                break;
            }
            case "addPackage":
                addPackage(user, in, out);
                break;
            case "getAddress":
            case "getLanshouAddress": {
                String type = "getLanshouAddress".equals(method) ? "2" : s(in, "addressType");
                out.add("addressList", array(where(where(addresses, "userId", userId, true), "addressType", type, false)));
                break;
            }
            case "saveAddress":
                out.add("addressList", array(java.util.Collections.singletonList(saveAddress(userId, in))));
                break;
            case "deleteAddress":
            case "deleteLanshouAddress":
                addresses.remove(find(addresses, user, "deleteAddress".equals(method) ? "userAddressId" : "lanshouAddressId",
                        s(in, "addressId"), "地址不存在"));
                break;
            case "checkLanshouAddressRule": {
                String cost = lanshouCost(find(addresses, user, "lanshouAddressId", s(in, "lanshouAddressId"), "地址不存在"));
                out.addProperty("resultCode", cost == null ? "1" : "0");
                out.addProperty("lanshouCost", cost == null ? "" : cost);
                break;
            }
            case "getCountrys":
            case "getStates":
            case "getCitys":
            case "getCityPropers":
            case "getCityStreets": {
                String[] levels = {"getCountrys", "countries", "countryCode", "getStates", "states", "stateId", "getCitys", "cities",
                        "cityId", "getCityPropers", "districts", "cityProperId", "getCityStreets", "streets", "cityStreetId"};
                int i = java.util.Arrays.asList(levels).indexOf(method);
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonObject("regions").getAsJsonArray(levels[i + 1])) {
                    JsonObject r = e.getAsJsonObject();
                    if (i < 6 || s(r, "parentId").equals(s(in, "parentId"))) {
                        JsonObject c = new JsonObject();
                        c.addProperty(levels[i + 2], s(r, "id"));
                        c.addProperty("countryCnName", s(r, "name"));
                        c.addProperty(new String[]{"countryCnName", "stateCnName", "cityCnName", "cityProperCnName",
                                "cityStreetCnName"}[i / 3], s(r, "name"));
                        c.addProperty("countryEnName", s(r, "enName"));
                        c.addProperty("firstWord", s(r, "firstWord"));
                        list.add(c);
                    }
                }
                out.add("dataList", list);
                break;
            }
            case "getNoticeList": {
                String type = s(in, "queryType");
                List<JsonObject> list = new ArrayList<>();
                int unread = 0;
                for (JsonObject n : where(notices, "userId", userId, true)) {
                    if ("0".equals(type) || type.isEmpty() || type.equals(s(n, "noticeType"))) {
                        list.add(n);
                        unread += "0".equals(s(n, "readState")) ? 1 : 0;
                    }
                }
                out.add("noticeList", array(list));
                out.addProperty("unReadTotal", unread);
                break;
            }
            case "deleteNotices":
                for (JsonElement id : in.getAsJsonArray("noticeIds")) {
                    notices.remove(find(notices, user, "noticeId", id.getAsString(), "通知不存在"));
                }
                break;
            case "singleMarkNotice":
                find(notices, user, "noticeId", s(in, "noticeId"), "通知不存在").addProperty("readState", "1");
                break;
            case "contactCustomer": {
                JsonArray staff = data.getAsJsonArray("customerService");
                JsonObject last = null;
                for (JsonObject record : where(chats, "userId", userId, true)) {
                    last = last == null ? record : last;
                }
                JsonObject chosen = last != null ? staff(s(last, "customerId"))
                        : staff.get(Integer.parseInt(userId) % staff.size()).getAsJsonObject();
                out.addProperty("customerId", s(chosen, "customerId"));
                out.addProperty("customerName", s(chosen, "customerName"));
                break;
            }
            case "getCustomerList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("customerService")) {
                    List<JsonObject> records = session(user, s(e.getAsJsonObject(), "customerId"));
                    if (!records.isEmpty()) {
                        JsonObject c = copy(e.getAsJsonObject(), "customerId", "customerName", "customerType", "headPortraitPath");
                        JsonObject content = records.get(0).getAsJsonArray("readMessageContent").get(0).getAsJsonObject();
                        c.addProperty("chatContent", "2".equals(s(content, "charContentType")) ? s(content, "chatContent") : "[图片]");
                        c.addProperty("sendTime", s(records.get(0), "sendTime"));
                        int unread = 0;
                        for (JsonObject record : records) {
                            unread += record.get("read").getAsBoolean() ? 0 : 1;
                        }
                        c.addProperty("notReadNumber", String.valueOf(unread));
                        list.add(c);
                    }
                }
                out.add("customerList", list);
                break;
            }
            case "delCustomerChats":
                for (JsonElement id : in.getAsJsonArray("customerIds")) {
                    chats.removeAll(session(user, id.getAsString()));
                }
                break;
            case "sendMessage": {
                JsonObject staff = staff(s(in, "sessionId"));
                String type = s(in, "sendType");
                require(!s(in, "sendContent").isEmpty(), "消息内容不能为空");
                chatRecord(user, staff, "1", type, "0".equals(type)
                        ? storeFile(userId + "-" + newId() + ".jpg", s(in, "sendContent")) : s(in, "sendContent"));
                out.addProperty("customerId", s(staff, "customerId"));
                out.addProperty("customerName", s(staff, "customerName"));
                break;
            }
            case "readMessage": {
                boolean update = d(in, "updateFlag") == 1;
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject record : session(user, s(staff(s(in, "sessionId")), "customerId"))) {
                    // an update brings the staff's new answers; the app shows its own messages as it sends them
                    if (!update || d(record, "chatRecordId") > d(in, "lastRecordId") && "0".equals(s(record, "messageType"))) {
                        record.addProperty("read", true);
                        JsonObject r = record.deepCopy();
                        r.remove("read");
                        list.add(r);
                    }
                }
                out.add("chatRecordList", array(list));
                break;
            }
            case "getInvoicesApplyByMonth": {
                Map<String, JsonObject> months = new java.util.LinkedHashMap<>();
                JsonArray parcels = new JsonArray();
                for (JsonObject pkg : invoiceable(user)) {
                    JsonObject m = monthInvoice(pkg);
                    parcels.add(m);
                    JsonObject month = months.get(s(m, "invoiceMonth"));
                    if (month == null) {
                        month = copy(m, "invoiceMonth", "createTime");
                        month.addProperty("invoiceAmount", "0.00");
                        months.put(s(m, "invoiceMonth"), month);
                    }
                    month.addProperty("invoiceAmount", money(d(month, "invoiceAmount") + d(m, "invoiceAmount")));
                    month.addProperty("consumeAmount", s(month, "invoiceAmount"));
                }
                out.add("monthInvoiceList", array(new ArrayList<>(months.values())));
                out.add("parcelInvoiceList", parcels);
                break;
            }
            case "invoiceApplyNextStep": {
                List<JsonObject> chosen = chosen(user, s(in, "applyType"), in);
                out.addProperty("invoiceAmount", money(sum(chosen, "actualTotalPayAmount")));
                out.addProperty("invoiceFreight", s(data, "invoiceFreight"));
                out.add("packageIds", ids(chosen));
                break;
            }
            case "createInvoiceApply": {
                List<JsonObject> chosen = chosen(user, "2", in);
                require(!s(in, "companyName").isEmpty() && !s(in, "recipientAddress").isEmpty(), "请填写完整的发票信息");
                JsonObject invoice = copy(in, "invoiceType", "companyName", "companySocialNo", "companyAddress", "bankName",
                        "bankCardNumber", "phone", "recipientName", "recipientPhone", "recipientAddress");
                String id = newId();
                invoice.addProperty("invoiceId", id);
                invoice.addProperty("userId", userId);
                invoice.addProperty("invoiceApplyCode", "FP" + now("yyMMdd", 0) + String.format("%05d", Integer.parseInt(id)));
                invoice.addProperty("invoiceAmount", money(sum(chosen, "actualTotalPayAmount")));
                invoice.addProperty("invoiceFreight", s(data, "invoiceFreight"));
                invoice.addProperty("invoiceFreightFlag", "0");
                invoice.addProperty("invoiceStatus", "1");
                invoice.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss", 0));
                invoice.add("packageIds", ids(chosen));
                for (JsonObject pkg : chosen) {
                    pkg.addProperty("invoiceId", id);
                }
                invoices.add(invoice);
                notice(user, "3", "发票申请", "发票申请 " + s(invoice, "invoiceApplyCode") + " 已提交，请支付邮寄费。", "");
                out.add("invoice", invoice);
                break;
            }
            case "getInvoices":
                out.add("invoiceList", array(where(invoices, "userId", userId, true)));
                break;
            case "getInvoiceDetail":
                out.add("invoice", find(invoices, user, "invoiceId", s(in, "invoiceId"), "发票不存在"));
                break;
            default:
                return false;
        }
        return true;
    }
}
