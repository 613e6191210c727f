/*
 * Stand-in for the app's own backend, the "provider/..." HTTP service that the app posts JSON to
 * through OkHttpManager (which rewrites scheme, host and port to this server and keeps the path).
 * A small working replacement on the JDK's com.sun.net.httpserver, listening on loopback only,
 * with its state in memory: accounts, one-time codes (kept and printed here, since no SMS or mail
 * leaves this machine), feedback with picture upload, lullaby tracks, cloud-storage plans, orders
 * (created unpaid; nothing pays here, so no camera has cloud storage), Wi-Fi provisioning tokens,
 * system notices and privacy and help articles. Seed data: backend-seed.json beside this file, read from the class path.
 * Answers use the envelopes the app's beans read: BaseNewBean {code,message,data}, BaseBackBean
 * {code,msg,data}, BaseNewListBean {code,message,data[]}; code "200" is success.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final String FILES = "/provider/email/feedback/files/";
    private static BackendServer shared;

    private final HttpServer server;
    private final JSONObject seed;
    private final File uploadDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /** One-time codes by purpose ("login", "register", "reset") and account. */
    private final Map<String, String> codes = new HashMap<>();
    /** Wi-Fi provisioning tokens with the BSSID, password and random they were issued for. */
    private final Map<String, JSONObject> deviceTokens = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    /**
     * Orders in NewOrderBean shape plus muserId and eqCode. They stay unpaid (openTime and
     * expireTime null): no payment reaches this machine.
     */
    final List<JSONObject> orders = new ArrayList<>();
    private int nextUserId = 1;
    private int nextOrder = 1;

    private BackendServer(int port) throws IOException {
        this(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        log("listening on http://127.0.0.1:" + port + "/");
    }

    /** Takes over a socket that a server of another class loader opened. */
    private BackendServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject user = ((JSONObject) o).clone();
            users.put(user.getInteger("id"), user);
            nextUserId = Math.max(nextUserId, user.getIntValue("id") + 1);
        }
        uploadDir = Files.createTempDirectory("backend-uploads").toFile();
    }

    /**
     * Starts the server once per JVM; later calls hand back the running one. Robolectric loads
     * this class once per sandbox, so the listening socket (a JDK object that all sandboxes share)
     * is kept in the system properties, and the server of the sandbox that asked last answers it.
     */
    public static synchronized BackendServer startShared(int port) {
        String key = "standin.backend.server." + port;
        synchronized (System.getProperties()) {
            try {
                if (shared == null) {
                    Object running = System.getProperties().get(key);
                    shared = running instanceof HttpServer ? new BackendServer((HttpServer) running) : new BackendServer(port);
                    System.getProperties().put(key, shared.server);
                }
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in can't listen on port " + port, e);
            }
            String owner = Integer.toHexString(System.identityHashCode(shared));
            if (!owner.equals(System.getProperty(key + ".owner"))) {
                try {
                    shared.server.removeContext("/");
                } catch (IllegalArgumentException none) {
                    // first owner of the socket
                }
                shared.server.createContext("/", shared::handle);
                System.setProperty(key + ".owner", owner);
            }
            return shared;
        }
    }

    public static void main(String[] args) {
        startShared(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    /** The one-time code last sent to this phone number or e-mail address and not yet used. */
    public synchronized String codeSentTo(String account) {
        for (String purpose : new String[]{"register", "login", "reset"}) {
            String code = codes.get(purpose + ":" + account);
            if (code != null) {
                return code;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        JSONObject answer;
        try {
            if (path.startsWith(FILES)) {
                serveFile(ex, path.substring(FILES.length()));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JSONObject request = type != null && type.startsWith("multipart/form-data")
                    ? parseMultipart(body, type) : parseJson(body);
            synchronized (this) {
                answer = route(path, request, ex.getRequestHeaders().getFirst("Host"));
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject();
                answer.put("code", "404");
                answer.put("message", "Unknown service: " + path);
                answer.put("msg", "Unknown service: " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject();
            answer.put("code", "500");
            answer.put("message", "Server error: " + e);
            answer.put("msg", "Server error: " + e);
        }
        log(ex.getRequestMethod() + " " + path + " -> " + status + " " + answer.getString("code"));
        send(ex, status, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject route(String path, JSONObject req, String host) throws IOException {
        switch (path) {
            case "/provider/sms/util/inner/sendSms":
                return sendCode(req.getString("muserPhone"), "1".equals(req.getString("type")) ? "login"
                        : "2".equals(req.getString("type")) ? "register" : "3".equals(req.getString("type")) ? "reset" : null);
            case "/provider/sms/util/inner/sendMail":
                return sendCode(req.getString("muserEmail"), "1".equals(req.getString("type")) ? "register"
                        : "2".equals(req.getString("type")) ? "reset" : null);
            case "/provider/app/user/inner/register":
                return register(req);
            case "/provider/app/user/inner/login":
                return login(req);
            case "/provider/app/user/inner/retrievePwd":
                return retrievePwd(req);
            case "/provider/app/user/inner/updatePhoneAndMail":
                return updatePhoneAndMail(req);
            case "/provider/app/user/inner/getById":
                return getById(req);
            case "/provider/app/user/inner/unRegister":
                return unRegister(req);
            case "/provider/app/user/inner/updateIdentityId":
                return updateIdentityId(req);
            case "/provider/app/user/inner/getByPhoneAndMail":
                return getByPhoneAndMail(req);
            case "/provider/music/data/inner/getList":
                return ok("success", seed.getJSONArray("music"));
            case "/provider/vip/data/inner/list":
                return ok("success", plans(req.getString("rIndex")));
            case "/provider/pay/payment/inner/membership":
                return membership(req);
            case "/provider/equipment/order/inner/getOrderList":
                return getOrderList(req);
            case "/provider/cloud/storage/inner/getLiberalData":
                return getLiberalData(req);
            case "/provider/equipment/data/inner/verifyToken":
                return verifyToken(req);
            case "/provider/email/feedback/inner/upload":
                return upload(req, host);
            case "/provider/email/feedback/inner/add":
                return addFeedback(req);
            case "/provider/news/data/inner/getList":
                return notices(req);
            case "/provider/help/data/inner/getList":
                return articles(req);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts and codes

    private JSONObject sendCode(String account, String purpose) {
        if (isEmpty(account)) {
            return failText("Please enter the phone number or e-mail address");
        }
        if (purpose == null) {
            return failText("Unknown code type");
        }
        JSONObject user = findUser(account);
        if ("register".equals(purpose) && user != null) {
            return failText("This account is already registered");
        }
        if ("login".equals(purpose) && user == null) {
            return failText("This account is not registered");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + account, code);
        log("one-time code for " + account + " (" + purpose + "): " + code);
        return ok("success", "The verification code has been sent");
    }

    /** Uses up the code if it is the one sent to the account for this purpose. */
    private boolean takeCode(String purpose, String account, String code) {
        String key = purpose + ":" + account;
        if (isEmpty(code) || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private JSONObject register(JSONObject req) {
        String account = req.getString("userName");
        String password = req.getString("password");
        if (isEmpty(account) || isEmpty(password)) {
            return failText("Account and password are required");
        }
        if (findUser(account) != null) {
            return failText("This account is already registered");
        }
        if (!takeCode("register", account, req.getString("code"))) {
            return failText("Wrong verification code");
        }
        JSONObject user = new JSONObject();
        user.put("id", nextUserId++);
        user.put("muserName", account);
        user.put("2".equals(req.getString("type")) ? "muserEmail" : "muserPhone", account);
        user.put("muserPassword", password);
        user.put("nickName", account);
        user.put("avatar", "");
        user.put("rIndex", isEmpty(req.getString("region")) ? "86" : req.getString("region"));
        users.put(user.getInteger("id"), user);
        return ok("success", "Registration succeeded");
    }

    private JSONObject login(JSONObject req) {
        JSONObject user = findUser(req.getString("userName"));
        if (user == null) {
            return backFail("This account is not registered");
        }
        if ("1".equals(req.getString("type"))) {
            if (!takeCode("login", req.getString("userName"), req.getString("code"))) {
                return backFail("Wrong verification code");
            }
        } else if (isEmpty(req.getString("password")) || !req.getString("password").equals(user.getString("muserPassword"))) {
            return backFail("Wrong account or password");
        }
        user.put("authCode", randomHex(16));
        JSONObject appUser = record(user);
        appUser.remove("muserPassword");
        JSONObject data = new JSONObject();
        data.put("appUser", appUser);
        data.put("token", randomHex(16));
        JSONObject answer = new JSONObject();
        answer.put("code", "200");
        answer.put("msg", "success");
        answer.put("data", data);
        return answer;
    }

    private JSONObject retrievePwd(JSONObject req) {
        String account = isEmpty(req.getString("muserPhone")) ? req.getString("muserEmail") : req.getString("muserPhone");
        JSONObject user = findUser(account);
        if (user == null) {
            return failText("This account is not registered");
        }
        if (isEmpty(req.getString("password"))) {
            return failText("Please enter the new password");
        }
        if (!takeCode("reset", account, req.getString("code"))) {
            return failText("Wrong verification code");
        }
        user.put("muserPassword", req.getString("password"));
        return ok("The password has been changed", "The password has been changed");
    }

    private JSONObject updatePhoneAndMail(JSONObject req) {
        JSONObject user = userById(req.getString("id"));
        boolean phone = !isEmpty(req.getString("muserPhone"));
        String account = phone ? req.getString("muserPhone") : req.getString("muserEmail");
        if (user == null) {
            return failText("The user does not exist");
        }
        JSONObject other = findUser(account);
        if (isEmpty(account)) {
            return failText("Please enter the phone number or e-mail address");
        }
        if (other != null && other != user) {
            return failText("This phone number or e-mail address belongs to another account");
        }
        if (!takeCode("reset", account, req.getString("code"))) {
            return failText("Wrong verification code");
        }
        user.put(phone ? "muserPhone" : "muserEmail", account);
        if (!isEmpty(req.getString("password"))) {
            user.put("muserPassword", req.getString("password"));
        }
        return ok("The account has been updated", "The account has been updated");
    }

    private JSONObject getById(JSONObject req) {
        JSONObject user = userById(req.getString("id"));
        if (user == null) {
            return fail("The user does not exist");
        }
        JSONObject record = record(user);
        record.replace("muserPassword", "******");
        return ok("success", record);
    }

    private JSONObject unRegister(JSONObject req) {
        JSONObject user = userById(req.getString("id"));
        JSONObject answer = new JSONObject();
        answer.put("code", user == null ? "500" : "200");
        answer.put("msg", user == null ? "The user does not exist" : "The account has been deleted");
        if (user != null) {
            users.remove(user.getInteger("id"));
            answer.put("data", answer.getString("msg"));
        }
        return answer;
    }

    private JSONObject updateIdentityId(JSONObject req) {
        JSONObject user = userById(req.getString("muserId"));
        if (user == null || isEmpty(req.getString("identityId"))) {
            return failText("The user or identity does not exist");
        }
        user.put("identityId", req.getString("identityId"));
        return ok("success", "success");
    }

    /** Registered users only; an unknown account answers without data, as the app expects. */
    private JSONObject getByPhoneAndMail(JSONObject req) {
        JSONObject user = findUser(req.getString("userName"));
        if (user == null) {
            return ok("No account with this phone number or e-mail address", null);
        }
        JSONObject data = new JSONObject();
        data.put("identityId", user.getString("identityId"));
        data.put("muserId", user.getInteger("id"));
        return ok("success", data);
    }

    /** The user record as the app reads it (LoginBack.UserBean fields, with id and rIndex). */
    private static JSONObject record(JSONObject user) {
        JSONObject record = user.clone();
        record.remove("identityId");
        record.put("muserId", user.get("id"));
        return record;
    }

    private JSONObject findUser(String account) {
        if (isEmpty(account)) {
            return null;
        }
        for (JSONObject user : users.values()) {
            if (account.equals(user.getString("muserPhone")) || account.equalsIgnoreCase(user.getString("muserEmail"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userById(String id) {
        try {
            return users.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- plans, orders, VIP

    private JSONArray plans(String rIndex) {
        JSONObject packages = seed.getJSONObject("packages");
        return packages.containsKey(rIndex) ? packages.getJSONArray(rIndex) : packages.getJSONArray("other");
    }

    private JSONObject findPlan(String id) {
        for (Object list : seed.getJSONObject("packages").values()) {
            for (Object plan : (JSONArray) list) {
                if (((JSONObject) plan).getString("id").equals(id)) {
                    return (JSONObject) plan;
                }
            }
        }
        return null;
    }

    private JSONObject membership(JSONObject req) throws IOException {
        JSONObject plan = findPlan(req.getString("id"));
        if (userById(req.getString("muserId")) == null || plan == null || isEmpty(req.getString("eqId"))) {
            return fail("The user, plan or camera does not exist");
        }
        boolean weChat = "1".equals(req.getString("type"));
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        JSONObject order = new JSONObject();
        order.put("orderNo", orderNo);
        order.put("createType", weChat ? "WeChat Pay" : "Alipay");
        order.put("packageNameCn", plan.getString("packageNameCn"));
        order.put("packageNameUs", plan.getString("packageNameUs"));
        order.put("muserId", req.getString("muserId"));
        order.put("eqCode", req.getString("eqId"));
        order.put("total", req.getString("total"));
        orders.add(order);
        log("order " + orderNo + " created, unpaid: " + order);
        JSONObject data = new JSONObject();
        if (weChat) {
            // Fixed merchant values and an empty sign are returned here, so these parameters are
            // never the signed WeChat Pay request that a real payment needs.
            data.put("appid", "standin");
            data.put("mchid", "standin");
            data.put("prepay_id", "wx" + orderNo);
            data.put("randomString", randomHex(8));
            data.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("sign", "");
        } else {
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", orderNo);
            biz.put("total_amount", req.getString("total"));
            biz.put("subject", plan.getString("packageNameUs"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // The order string carries no sign or sign_type, unlike an Alipay app-pay order
            // string, which the merchant's server signs before handing it to the app.
            data.put("splicing", "app_id=standin&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content="
                    + URLEncoder.encode(biz.toJSONString(), "UTF-8"));
        }
        return ok("success", data);
    }

    private JSONObject getOrderList(JSONObject req) {
        JSONArray list = new JSONArray();
        String eqCode = req.getString("eqCode");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.get(i);
            if (order.getString("muserId").equals(req.getString("muserId"))
                    && (isEmpty(eqCode) || eqCode.equals(order.getString("eqCode")))) {
                list.add(order);
            }
        }
        return ok("success", list);
    }

    /** The camera has cloud storage while one of its orders is paid and not yet expired. */
    private JSONObject getLiberalData(JSONObject req) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String endTime = null;
        for (JSONObject order : orders) {
            String expire = order.getString("expireTime");
            if (order.getString("openTime") != null && expire != null && expire.compareTo(now) > 0
                    && order.getString("eqCode").equals(req.getString("eqCode"))
                    && (endTime == null || expire.compareTo(endTime) > 0)) {
                endTime = expire;
            }
        }
        JSONObject data = new JSONObject();
        data.put("isLiberal", endTime == null ? "0" : "1");
        data.put("endTime", endTime);
        return ok("success", data);
    }

    // ---------------------------------------------------------------- devices, feedback, notices

    private JSONObject verifyToken(JSONObject req) {
        if (isEmpty(req.getString("bssidstr")) || isEmpty(req.getString("randomstr"))) {
            return failText("BSSID and random are required");
        }
        String token = randomHex(16);
        JSONObject issued = new JSONObject();
        issued.put("bssid", req.getString("bssidstr"));
        issued.put("password", req.getString("password"));
        issued.put("random", req.getString("randomstr"));
        issued.put("time", System.currentTimeMillis());
        deviceTokens.put(token, issued);
        return ok("success", token);
    }

    private JSONObject upload(JSONObject req, String host) throws IOException {
        Object file = req.get("file");
        if (!(file instanceof Upload)) {
            return failText("No file uploaded");
        }
        Upload upload = (Upload) file;
        String name = System.nanoTime() + "-" + upload.name.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(uploadDir, name).toPath(), upload.bytes);
        return ok("success", "http://" + (isEmpty(host) ? "127.0.0.1:" + server.getAddress().getPort() : host) + FILES + name);
    }

    private JSONObject addFeedback(JSONObject req) {
        if (isEmpty(req.getString("feedbackEmail")) || isEmpty(req.getString("feedbackContent"))) {
            return fail("E-mail address and content are required");
        }
        req.put("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        feedback.add(req);
        log("feedback stored: " + req);
        return ok("success", "Thank you for your feedback");
    }

    /** System notices for everyone (muserId 0) and for the given user. */
    private JSONObject notices(JSONObject req) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("notices")) {
            String muserId = ((JSONObject) o).getString("muserId");
            if ("0".equals(muserId) || muserId.equals(req.getString("muserId"))) {
                list.add(o);
            }
        }
        return ok("success", list);
    }

    /** Privacy centre (type 0) or help centre (type 1) articles. */
    private JSONObject articles(JSONObject req) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("articles")) {
            if (((JSONObject) o).getString("type").equals(req.getString("type"))) {
                list.add(o);
            }
        }
        return ok("success", list);
    }

    // ---------------------------------------------------------------- envelopes and plumbing

    private static JSONObject ok(String message, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", "200");
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject fail(String message) {
        JSONObject answer = new JSONObject();
        answer.put("code", "500");
        answer.put("message", message);
        return answer;
    }

    /** A refusal for callers of BaseNewBean<String>, some of which show data rather than message. */
    private static JSONObject failText(String message) {
        JSONObject answer = fail(message);
        answer.put("data", message);
        return answer;
    }

    private static JSONObject backFail(String message) {
        JSONObject answer = new JSONObject();
        answer.put("code", "500");
        answer.put("msg", message);
        return answer;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(uploadDir, name);
        if (name.contains("/") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject parseJson(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
    }

    /** Text parts become strings, file parts an Upload. */
    private static JSONObject parseMultipart(byte[] body, String type) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        JSONObject parts = new JSONObject();
        if (!b.find()) {
            return parts;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                parts.put(name, fileName != null ? new Upload(fileName, bytes) : new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private String randomHex(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(String.format("%02x", random.nextInt(256)));
        }
        return text.toString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }
}
