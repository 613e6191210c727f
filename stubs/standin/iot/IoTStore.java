/*
 * Keeps every camera, product, plan and feedback topic as fastjson objects taken straight from the
 * parsed seed, and changes them in place, so each answer reflects every earlier call on the same
 * store. The public Answer methods take no lock themselves. call, panel and send run them as a
 * Supplier under the store's monitor, while a few direct queries such as online, playing and
 * lanCameras are synchronized on their own. Cameras move between the LAN list and the bound list.
 * lanDeviceToken or cameraAnswered maps a token to a LAN entry, and the bind path turns that entry
 * into a completed device. Unbinding an owned camera puts a fresh entry back on the LAN.
 */
package standin.iot;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iotx.linkvisual.linkvisualapi.bean.TimeSection;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Stand-in for the vendor's IoT cloud, its cameras and the LAN they sit on: one in-process
 * store that the vendor SDK stand-ins (IoTAPIClient, LinkVisualAPI, IPCManager/IPCDevice,
 * LocalDeviceMgr, LoginBusiness, DeviceManager) read and change. It is seeded from
 * iot-seed.json beside this class, with dates made relative to the day it loads, and lives as
 * long as the app's Application (a new one, such as each Robolectric test's, loads it afresh).
 * Every call fails with "request auth error." until the app has signed in; answers are posted
 * to the main looper.
 */
public final class IoTStore {
    public static final String AUTH_ERROR = "request auth error.";
    public static final int OK = 200;
    public static final int NO_DATA = 9561;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private static IoTStore store;
    private static Application storeApp;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final JSONObject seed;
    private final JSONArray products;
    private final JSONArray devices;
    private final JSONArray lanCameras;
    private final JSONArray plans;
    private final JSONArray feedback;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private long nextId = 1;

    /** The store of the running app, loaded from the seed on first use in each Application. */
    public static synchronized IoTStore get() {
        Application app = application();
        if (store == null || app != storeApp) {
            store = new IoTStore();
            storeApp = app;
        }
        return store;
    }

    public static Application application() {
        return ActivityThread.currentApplication();
    }

    private IoTStore() {
        try (InputStream in = IoTStore.class.getResourceAsStream("iot-seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("iot-seed.json", e);
        }
        resolveImages(seed, seed.getJSONObject("images"));
        products = seed.getJSONArray("products");
        devices = seed.getJSONArray("devices");
        lanCameras = seed.getJSONArray("lanCameras");
        plans = seed.getJSONArray("plans");
        feedback = seed.getJSONArray("feedback");
        for (Object o : devices) {
            JSONObject d = (JSONObject) o;
            completeDevice(d);
            for (String list : new String[]{"events", "pictures", "cloudRecords", "cardRecords"}) {
                for (Object item : d.getJSONArray(list)) {
                    at((JSONObject) item);
                }
            }
        }
        for (Object o : feedback) {
            JSONObject topic = (JSONObject) o;
            topic.put("gmtCreate", at(topic));
            topic.put("gmtModified", topic.getLongValue("gmtCreate"));
            for (Object r : topic.getJSONArray("replies")) {
                JSONObject reply = (JSONObject) r;
                reply.put("topicid", topic.getLong("id"));
                reply.put("gmtCreate", at(reply));
                topic.put("gmtModified", Math.max(topic.getLongValue("gmtModified"), reply.getLongValue("gmtCreate")));
            }
        }
    }

    /** Replaces every "img:name" string by the seed's image of that name. */
    private static void resolveImages(Object node, JSONObject images) {
        if (node instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet()) {
                if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("img:")) {
                    e.setValue(images.getString(((String) e.getValue()).substring(4)));
                } else {
                    resolveImages(e.getValue(), images);
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object o : (JSONArray) node) {
                resolveImages(o, images);
            }
        }
    }

    /** Fills in what the seed leaves to defaults: the thing-model properties and the lists. */
    private void completeDevice(JSONObject d) {
        JSONObject props = new JSONObject(true);
        props.putAll(seed.getJSONObject("defaultProperties"));
        if (d.containsKey("properties")) {
            props.putAll(d.getJSONObject("properties"));
        }
        d.put("properties", props);
        for (String list : new String[]{"shares", "events", "pictures", "cloudRecords", "cardRecords"}) {
            if (!d.containsKey(list)) {
                d.put(list, new JSONArray());
            }
        }
        if (!d.containsKey("noticeSwitches")) {
            d.put("noticeSwitches", new JSONObject());
        }
        props.put("IpcVersion", d.getJSONObject("firmware").getString("currentVersion"));
    }

    /** Epoch ms of a seed entry's "day" offset and "time" of day; kept as "ms". */
    private static long at(JSONObject o) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, o.getIntValue("day"));
        String[] t = o.getString("time").split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
        c.set(Calendar.SECOND, Integer.parseInt(t[2]));
        c.set(Calendar.MILLISECOND, 0);
        o.put("ms", c.getTimeInMillis());
        return c.getTimeInMillis();
    }

    private static String format(long ms) {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date(ms));
    }

    private static long endMs(JSONObject item) {
        return item.getLongValue("ms") + item.getLongValue("seconds") * 1000;
    }

    // ---------------------------------------------------------------- answers and delivery

    /** One answer of the cloud: a code, the data and a message. */
    public static final class Answer {
        final int code;
        final Object data;
        final String message;

        Answer(int code, Object data, String message) {
            this.code = code;
            this.data = data;
            this.message = message;
        }
    }

    static Answer ok(Object data) {
        return new Answer(OK, data, "success");
    }

    static Answer fail(int code, String message) {
        return new Answer(code, null, message);
    }

    private static Answer noDevice(String iotId) {
        return fail(404, "device not found: " + iotId);
    }

    /** The org.json form of a fastjson value, for callers that test instanceof org.json types. */
    static Object org(Object value) {
        String text = JSON.toJSONString(value);
        try {
            return text.startsWith("[") ? new org.json.JSONArray(text) : new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a cloud call (when signed in) and posts its answer to the callback. */
    public void call(String api, Map<String, Object> params, IoTCallback callback, Supplier<Answer> op) {
        reply(new IoTRequestBuilder().setPath(api).setParams(params).build(), callback, op);
    }

    private void reply(final IoTRequest request, final IoTCallback callback, Supplier<Answer> op) {
        final Answer a;
        synchronized (this) {
            a = LoginBusiness.isLogin() ? op.get() : null;
        }
        main.post(() -> {
            if (a == null) {
                callback.onFailure(request, new Exception(AUTH_ERROR));
            } else {
                callback.onResponse(request, new IoTResponse(a.code, a.data, a.message));
            }
        });
    }

    /** Runs a device call (when signed in) and posts {"code","data","localizedMsg"} as JSON text. */
    public void panel(final IPanelCallback callback, Supplier<Answer> op) {
        final boolean signedIn = LoginBusiness.isLogin();
        final Answer a;
        synchronized (this) {
            a = signedIn ? op.get() : fail(401, AUTH_ERROR);
        }
        final JSONObject result = new JSONObject(true);
        result.put("code", a.code);
        result.put("data", a.data);
        result.put("localizedMsg", a.message);
        if (callback != null) {
            main.post(() -> callback.onComplete(signedIn, result.toJSONString()));
        }
    }

    /** Answers the cloud API paths the app sends through IoTAPIClient. */
    public void send(IoTRequest request, IoTCallback callback) {
        final Map<String, Object> p = request.getParams();
        final String path = String.valueOf(request.getPath());
        reply(request, callback, () -> {
            switch (path) {
                case "/awss/token/check":
                    return tokenCheck(str(p, "token"));
                case "/awss/token/user/bind":
                    return bindByToken(str(p, "token"));
                case "/uc/unbindAccountAndDev":
                    return unbind(str(p, "iotId"));
                case "/account/unregister":
                    return unregister();
                case "/thing/info/get":
                    return thingInfo(str(p, "iotId"));
                case "/living/ota/firmware/file/get":
                    return firmware(str(p, "iotId"));
                case "/living/ota/confirm":
                    return otaConfirm(p.get("devices"));
                case "/living/ota/progress/get":
                    return otaProgress(str(p, "iotId"));
                case "/living/ota/cancel":
                    return otaCancel(str(p, "iotId"));
                default:
                    return fail(404, "api not found: " + path);
            }
        });
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? null : String.valueOf(v);
    }

    // ---------------------------------------------------------------- account and devices

    /** The identity of the account whose cameras the store holds (the one that signs in). */
    public String accountIdentity() {
        return seed.getJSONObject("account").getString("identityId");
    }

    /** A camera bound to the account (owned or shared with it), or null. */
    private JSONObject device(String iotId) {
        for (Object o : devices) {
            if (((JSONObject) o).getString("iotId").equals(iotId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Whether a camera bound to the account is online (status 1), so that it can stream. */
    public synchronized boolean online(String iotId) {
        JSONObject d = device(iotId);
        return d != null && d.getIntValue("status") == 1;
    }

    private JSONObject owned(String iotId) {
        JSONObject d = device(iotId);
        return d != null && d.getBooleanValue("owned") ? d : null;
    }

    private JSONObject product(String productKey) {
        for (Object o : products) {
            if (((JSONObject) o).getString("productKey").equals(productKey)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject deviceBean(JSONObject d) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"iotId", "productKey", "deviceName", "nickName", "status", "categoryImage"}) {
            o.put(k, d.get(k));
        }
        o.put("owned", d.getBooleanValue("owned") ? 1 : 0);
        return o;
    }

    private static JSONObject page(JSONArray items) {
        JSONObject o = new JSONObject(true);
        o.put("data", items);
        o.put("total", items.size());
        o.put("pageNo", 1);
        o.put("pageSize", items.size());
        return o;
    }

    /** Cameras owned by the account (owned = 1) or shared with it (owned = 0). */
    public Answer listBinding(int owned) {
        JSONArray items = new JSONArray();
        for (Object o : devices) {
            JSONObject d = (JSONObject) o;
            if (d.getBooleanValue("owned") == (owned == 1)) {
                items.add(deviceBean(d));
            }
        }
        return ok(org(page(items)));
    }

    /** The accounts an owned camera is shared with. */
    public Answer listBindingByDev(String iotId) {
        JSONObject d = owned(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONArray items = new JSONArray();
        for (Object s : d.getJSONArray("shares")) {
            JSONObject item = deviceBean(d);
            item.put("owned", 0);
            item.putAll((JSONObject) s);
            items.add(item);
        }
        return ok(org(page(items)));
    }

    public Answer unbindByManager(List<String> iotIds, String identityId) {
        int removed = 0;
        for (String iotId : iotIds) {
            JSONObject d = owned(iotId);
            if (d == null) {
                return noDevice(iotId);
            }
            for (Iterator<Object> it = d.getJSONArray("shares").iterator(); it.hasNext(); ) {
                if (((JSONObject) it.next()).getString("identityId").equals(identityId)) {
                    it.remove();
                    removed++;
                }
            }
        }
        return removed > 0 ? ok(null) : fail(404, "not shared with " + identityId);
    }

    public Answer share(Map<String, Object> params) {
        String target = str(params, "targetIdentityId");
        if (target == null || target.isEmpty()) {
            return fail(400, "targetIdentityId is empty");
        }
        if (target.equals(accountIdentity())) {
            return fail(400, "cannot share with yourself");
        }
        List<JSONObject> targets = new ArrayList<>();
        for (Object iotId : (List<?>) params.get("iotIdList")) {
            JSONObject d = owned(String.valueOf(iotId));
            if (d == null) {
                return fail(403, "not the owner of " + iotId);
            }
            targets.add(d);
        }
        for (JSONObject d : targets) {
            JSONArray shares = d.getJSONArray("shares");
            boolean known = false;
            for (Object s : shares) {
                known |= ((JSONObject) s).getString("identityId").equals(target);
            }
            if (!known) {
                JSONObject s = new JSONObject(true);
                s.put("identityId", target);
                String alias = seed.getJSONObject("identities").getString(target);
                s.put("identityAlias", alias != null ? alias : target);
                shares.add(s);
            }
        }
        return ok(null);
    }

    public Answer setNickName(String iotId, String name) {
        JSONObject d = owned(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        if (name == null || name.trim().isEmpty()) {
            return fail(400, "nickName is empty");
        }
        d.put("nickName", name);
        return ok(null);
    }

    /** Unbinds a camera from the account; an owned one is reset and back on the LAN. */
    private Answer unbind(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        devices.remove(d);
        if (d.getBooleanValue("owned")) {
            toLan(d);
        }
        return ok(null);
    }

    private void toLan(JSONObject d) {
        JSONObject cam = new JSONObject(true);
        cam.put("iotId", d.getString("iotId"));
        cam.put("productKey", d.getString("productKey"));
        cam.put("deviceName", d.getString("deviceName"));
        lanCameras.add(cam);
    }

    /** Deletes the account: its cameras are unbound and it is signed out. */
    private Answer unregister() {
        for (Object o : devices) {
            if (((JSONObject) o).getBooleanValue("owned")) {
                toLan((JSONObject) o);
            }
        }
        devices.clear();
        ((IoTCredentialManageImpl) IoTCredentialManageImpl.getInstance(application())).clear();
        return ok(null);
    }

    private Answer thingInfo(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject o = deviceBean(d);
        o.put("firmwareVersion", d.getJSONObject("firmware").getString("currentVersion"));
        return ok(o);
    }

    public Answer physicalModel(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject o = new JSONObject(true);
        o.put("iotId", iotId);
        o.put("productKey", d.getString("productKey"));
        o.put("deviceName", d.getString("deviceName"));
        o.put("firmwareVersion", d.getJSONObject("firmware").getString("currentVersion"));
        o.put("properties", new JSONArray(new ArrayList<>(d.getJSONObject("properties").keySet())));
        return ok(o);
    }

    public Answer products() {
        JSONArray items = new JSONArray();
        for (Object o : products) {
            JSONObject p = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("productKey", p.getString("productKey"));
            item.put("name", p.getString("name"));
            item.put("image", p.getString("image"));
            items.add(item);
        }
        return ok(org(items));
    }

    public Answer productInfo(String productKey) {
        JSONObject p = product(productKey);
        return p == null ? fail(404, "product not found: " + productKey) : ok(p.clone());
    }

    // ---------------------------------------------------------------- properties and switches

    /** A thing-model value as the device keeps it: numbers for numeric text, JSON as JSON. */
    private static Object typed(Object value) {
        if (value instanceof String && ((String) value).matches("-?\\d+")) {
            return Integer.valueOf((String) value);
        }
        if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
            return JSON.parse(value.toString());
        }
        return JSON.toJSON(value);
    }

    public Answer propertyGet(String iotId, String name) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject props = d.getJSONObject("properties");
        return props.containsKey(name) ? ok(props.get(name)) : fail(404, "property not found: " + name);
    }

    public Answer setProperties(String iotId, Map<String, ?> values) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject props = d.getJSONObject("properties");
        JSONObject set = new JSONObject(true);
        for (Map.Entry<String, ?> e : values.entrySet()) {
            props.put(e.getKey(), typed(e.getValue()));
            set.put(e.getKey(), props.get(e.getKey()));
        }
        return ok(set);
    }

    public Answer getProperties(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject data = new JSONObject(true);
        for (Map.Entry<String, Object> e : d.getJSONObject("properties").entrySet()) {
            JSONObject v = new JSONObject(true);
            v.put("value", e.getValue());
            v.put("time", System.currentTimeMillis());
            data.put(e.getKey(), v);
        }
        return ok(data);
    }

    public Answer recordSwitch(String iotId, Boolean on) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        if (on != null) {
            d.put("cloudRecord", on);
        }
        JSONObject o = new JSONObject();
        o.put("switchOn", d.getBooleanValue("cloudRecord"));
        return ok(o);
    }

    public Answer noticeList(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Object> e : d.getJSONObject("noticeSwitches").entrySet()) {
            JSONObject item = new JSONObject(true);
            item.put("noticeType", e.getKey());
            item.put("noticeEnabled", e.getValue());
            items.add(item);
        }
        return ok(items);
    }

    public Answer noticeSet(String iotId, String type, boolean enabled) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        d.getJSONObject("noticeSwitches").put(type, enabled);
        return ok(null);
    }

    // ---------------------------------------------------------------- camera operations

    public Answer formatStorage(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject props = d.getJSONObject("properties");
        if (props.getIntValue("StorageStatus") == 0) {
            return fail(400, "no SD card");
        }
        props.put("StorageStatus", 1);
        props.put("StorageRemainCapacity", props.get("StorageTotalCapacity"));
        d.getJSONArray("cardRecords").clear();
        return ok(null);
    }

    /** Pan-tilt: the action the camera is moving by, -1 when it stands (calibrated or stopped). */
    public Answer ptz(String iotId, int action) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        d.put("ptzAction", action);
        return ok(null);
    }

    public Answer music(String iotId, int cmd, String fileName, String... server) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject m = new JSONObject(true);
        m.put("cmd", cmd);
        m.put("fileName", fileName);
        m.put("server", server);
        d.put("music", m);
        return ok(null);
    }

    /** The last music command the camera got ({"cmd", "fileName", "server"}), or null. */
    public synchronized JSONObject playing(String iotId) {
        JSONObject d = device(iotId);
        return d == null ? null : d.getJSONObject("music");
    }

    // ---------------------------------------------------------------- events, pictures, recordings

    public Answer events(String iotId, long beginMs, long endMs, int eventType, int pageNo, int pageSize) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        List<JSONObject> found = new ArrayList<>();
        for (Object o : d.getJSONArray("events")) {
            JSONObject e = (JSONObject) o;
            long ms = e.getLongValue("ms");
            if (ms >= beginMs && ms < endMs && (eventType == 0 || e.getIntValue("eventType") == eventType)) {
                found.add(e);
            }
        }
        found.sort((a, b) -> Long.compare(b.getLongValue("ms"), a.getLongValue("ms")));
        int from = Math.min(found.size(), pageNo * pageSize);
        int to = Math.min(found.size(), from + pageSize);
        JSONArray list = new JSONArray();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JSONObject e : found.subList(from, to)) {
            JSONObject item = new JSONObject(true);
            item.put("eventId", e.getString("eventId"));
            item.put("eventTime", format(e.getLongValue("ms")));
            item.put("eventTimeUTC", utc.format(new Date(e.getLongValue("ms"))));
            item.put("eventType", e.getIntValue("eventType"));
            item.put("eventDesc", e.getString("eventDesc"));
            item.put("eventData", "");
            item.put("eventPicId", e.getString("eventId") + "-pic");
            item.put("eventPicUrl", e.getString("image"));
            item.put("eventPicThumbUrl", e.getString("image"));
            item.put("intelligentTypeList", "");
            list.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("eventList", list);
        o.put("nextValid", to < found.size());
        o.put("nextBeginTime", to < found.size() ? format(found.get(to).getLongValue("ms")) : "");
        return ok(o);
    }

    public Answer vodByEvent(String iotId, String eventId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        for (Object o : d.getJSONArray("events")) {
            JSONObject e = (JSONObject) o;
            if (e.getString("eventId").equals(eventId) && e.containsKey("vod")) {
                JSONObject vod = e.getJSONObject("vod");
                JSONObject item = new JSONObject(true);
                item.put("fileName", vod.getString("fileName"));
                item.put("beginTime", format(e.getLongValue("ms")));
                item.put("endTime", format(e.getLongValue("ms") + vod.getLongValue("seconds") * 1000));
                JSONObject result = new JSONObject();
                result.put("vodList", new JSONArray(java.util.Collections.<Object>singletonList(item)));
                return ok(result);
            }
        }
        return fail(404, "record not exist");
    }

    /** Length in seconds of the camera's recording (cloud, card or event clip) of that file name; 0 if none. */
    public synchronized long recordSeconds(String iotId, String fileName) {
        JSONObject d = device(iotId);
        if (d == null) {
            return 0;
        }
        for (String list : new String[]{"cloudRecords", "cardRecords", "events"}) {
            for (Object o : d.getJSONArray(list)) {
                JSONObject r = (JSONObject) o;
                r = r.containsKey("vod") ? r.getJSONObject("vod") : r;
                if (r.getString("fileName") != null && r.getString("fileName").equals(fileName)) {
                    return r.getLongValue("seconds");
                }
            }
        }
        return 0;
    }

    /** One flag a day of the month (yyyyMM), '1' where a cloud (or SD-card) recording begins. */
    public Answer monthRecords(String iotId, boolean card, String yearMonth) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(yearMonth.substring(0, 4)), Integer.parseInt(yearMonth.substring(4)) - 1, 1);
        char[] flags = new char[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
        java.util.Arrays.fill(flags, '0');
        for (Object o : d.getJSONArray(card ? "cardRecords" : "cloudRecords")) {
            Calendar r = Calendar.getInstance();
            r.setTimeInMillis(((JSONObject) o).getLongValue("ms"));
            if (r.get(Calendar.YEAR) == c.get(Calendar.YEAR) && r.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                flags[r.get(Calendar.DAY_OF_MONTH) - 1] = '1';
            }
        }
        JSONObject o = new JSONObject();
        o.put("recordFlags", new String(flags));
        return ok(o);
    }

    /** Recordings overlapping [begin, end] (epoch seconds); recordType 0 means all types. */
    public Answer records(String iotId, boolean card, int recordType, long beginSec, long endSec, int stream,
                          int pageStart, int pageSize) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        List<JSONObject> found = new ArrayList<>();
        for (Object o : d.getJSONArray(card ? "cardRecords" : "cloudRecords")) {
            JSONObject r = (JSONObject) o;
            if (r.getLongValue("ms") / 1000 <= endSec && endMs(r) / 1000 >= beginSec
                    && (recordType == 0 || r.getIntValue("recordType") == recordType)) {
                found.add(r);
            }
        }
        found.sort((a, b) -> Long.compare(a.getLongValue("ms"), b.getLongValue("ms")));
        int from = Math.min(found.size(), pageStart * pageSize);
        JSONArray list = new JSONArray();
        for (JSONObject r : found.subList(from, Math.min(found.size(), from + pageSize))) {
            JSONObject item = new JSONObject(true);
            item.put("fileName", r.getString("fileName"));
            item.put("streamType", stream);
            item.put("fileSize", r.getIntValue("fileSize"));
            item.put("recordType", r.getIntValue("recordType"));
            item.put("beginTime", format(r.getLongValue("ms")));
            item.put("endTime", format(endMs(r)));
            list.add(item);
        }
        JSONObject o = new JSONObject(true);
        o.put("recordFileList", list);
        return ok(org(o));
    }

    /** A cloud recording's download address: a path under the app's backend_base_url setting (this machine). */
    public Answer recordUrl(String iotId, String fileName) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        for (Object o : d.getJSONArray("cloudRecords")) {
            if (((JSONObject) o).getString("fileName").equals(fileName)) {
                Application app = application();
                JSONObject url = new JSONObject();
                url.put("url", app.getString(app.getResources().getIdentifier("backend_base_url", "string", app.getPackageName()))
                        + "vod/" + iotId + "/" + fileName);
                return ok(url);
            }
        }
        return fail(404, "record not exist");
    }

    public Answer pictures(String iotId, long startMs, long endMs, int pageIndex, int pageSize) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        List<JSONObject> found = new ArrayList<>();
        for (Object o : d.getJSONArray("pictures")) {
            long ms = ((JSONObject) o).getLongValue("ms");
            if (ms >= startMs && ms <= endMs) {
                found.add((JSONObject) o);
            }
        }
        found.sort((a, b) -> Long.compare(b.getLongValue("ms"), a.getLongValue("ms")));
        int from = Math.min(found.size(), pageIndex * pageSize);
        List<JSONObject> slice = found.subList(from, Math.min(found.size(), from + pageSize));
        if (slice.isEmpty()) {
            return fail(NO_DATA, "no picture");
        }
        JSONArray list = new JSONArray();
        for (JSONObject p : slice) {
            JSONObject item = new JSONObject(true);
            item.put("pictureId", p.getString("pictureId"));
            item.put("pictureTime", format(p.getLongValue("ms")));
            item.put("pictureUrl", p.getString("image"));
            item.put("thumbUrl", p.getString("image"));
            list.add(item);
        }
        JSONObject o = new JSONObject();
        o.put("pictureList", list);
        return ok(o);
    }

    public Answer deletePictures(String iotId, List<String> ids) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONArray deleted = new JSONArray();
        for (Iterator<Object> it = d.getJSONArray("pictures").iterator(); it.hasNext(); ) {
            String id = ((JSONObject) it.next()).getString("pictureId");
            if (ids.contains(id)) {
                it.remove();
                deleted.add(id);
            }
        }
        return deleted.isEmpty() ? fail(404, "picture not found") : ok(deleted);
    }

    // ---------------------------------------------------------------- event-record plans

    private JSONObject plan(String planId) {
        for (Object o : plans) {
            if (((JSONObject) o).getString("planId").equals(planId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static void fillPlan(JSONObject plan, String name, List<Integer> eventTypes, int preRecord, int record,
                                 boolean allDay, List<TimeSection> sections) {
        plan.put("name", name);
        plan.put("eventTypeList", new JSONArray(new ArrayList<Object>(eventTypes)));
        plan.put("allDay", allDay ? 1 : 0);
        JSONArray list = new JSONArray();
        for (TimeSection s : sections) {
            JSONObject item = new JSONObject(true);
            item.put("dayOfWeek", s.getDayOfWeek());
            item.put("begin", s.getBegin());
            item.put("end", s.getEnd());
            list.add(item);
        }
        plan.put("timeSectionList", list);
        plan.put("preRecordDuration", preRecord);
        plan.put("recordDuration", record);
    }

    public Answer createPlan(String name, List<Integer> eventTypes, int preRecord, int record, boolean allDay,
                             List<TimeSection> sections) {
        JSONObject plan = new JSONObject(true);
        plan.put("planId", "plan-" + UUID.randomUUID().toString().substring(0, 8));
        fillPlan(plan, name, eventTypes, preRecord, record, allDay, sections);
        plans.add(plan);
        JSONObject o = new JSONObject();
        o.put("planId", plan.getString("planId"));
        return ok(o);
    }

    public Answer updatePlan(String planId, String name, List<Integer> eventTypes, int preRecord, int record,
                             boolean allDay, List<TimeSection> sections) {
        JSONObject plan = plan(planId);
        if (plan == null) {
            return fail(404, "plan not found: " + planId);
        }
        fillPlan(plan, name, eventTypes, preRecord, record, allDay, sections);
        JSONObject o = new JSONObject();
        o.put("planId", planId);
        return ok(o);
    }

    /** The plan bound to a camera; code 200 with no data when none is. */
    public Answer devicePlan(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject plan = plan(d.getString("eventPlanId"));
        return ok(plan == null ? null : plan.clone());
    }

    public Answer bindPlan(String iotId, String planId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        if (plan(planId) == null) {
            return fail(404, "plan not found: " + planId);
        }
        d.put("eventPlanId", planId);
        return ok(null);
    }

    public Answer unbindPlan(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        if (d.remove("eventPlanId") == null) {
            return fail(404, "no plan bound");
        }
        JSONObject o = new JSONObject();
        o.put("iotId", iotId);
        return ok(o);
    }

    // ---------------------------------------------------------------- firmware upgrade (OTA)

    private Answer firmware(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject f = d.getJSONObject("firmware");
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"moduleName", "currentVersion", "firmwareVersion", "size", "url", "details"}) {
            o.put(k, f.getString(k));
        }
        o.put("status", f.containsKey("step") ? "UPGRADING"
                : f.getString("currentVersion").equals(f.getString("firmwareVersion")) ? "SUCCEEDED" : "TO_BE_UPGRADED");
        return ok(o);
    }

    private Answer otaConfirm(Object devicesParam) {
        List<JSONObject> firmwares = new ArrayList<>();
        for (Object item : (List<?>) devicesParam) {
            String iotId = String.valueOf(((Map<?, ?>) item).get("iotId"));
            JSONObject d = owned(iotId);
            if (d == null) {
                return noDevice(iotId);
            }
            JSONObject f = d.getJSONObject("firmware");
            if (f.getString("currentVersion").equals(f.getString("firmwareVersion"))) {
                return fail(400, "no firmware to upgrade: " + iotId);
            }
            firmwares.add(f);
        }
        for (JSONObject f : firmwares) {
            f.put("step", 0);
        }
        return ok(null);
    }

    /** Each query moves a confirmed upgrade on by a quarter; at 100 it has SUCCEEDED. */
    private Answer otaProgress(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        JSONObject f = d.getJSONObject("firmware");
        if (!f.containsKey("step")) {
            return fail(404, "no upgrade task");
        }
        int step = f.getIntValue("step");
        JSONObject o = new JSONObject(true);
        o.put("iotId", iotId);
        o.put("step", String.valueOf(step));
        if (step >= 100) {
            f.remove("step");
            f.put("currentVersion", f.getString("firmwareVersion"));
            d.getJSONObject("properties").put("IpcVersion", f.getString("currentVersion"));
            o.put("status", "SUCCEEDED");
        } else {
            f.put("step", step + 25);
            o.put("status", step == 0 ? "TO_BE_UPGRADED" : "UPGRADING");
        }
        return ok(o);
    }

    private Answer otaCancel(String iotId) {
        JSONObject d = device(iotId);
        if (d == null) {
            return noDevice(iotId);
        }
        return d.getJSONObject("firmware").remove("step") == null ? fail(404, "no upgrade task") : ok(null);
    }

    // ---------------------------------------------------------------- LAN cameras and binding

    /** The cameras on the LAN that are not bound to the account. */
    public synchronized List<DeviceInfo> lanCameras() {
        List<DeviceInfo> list = new ArrayList<>();
        for (Object o : lanCameras) {
            JSONObject cam = (JSONObject) o;
            if (device(cam.getString("iotId")) == null) {
                DeviceInfo info = new DeviceInfo();
                info.iotId = cam.getString("iotId");
                info.productKey = cam.getString("productKey");
                info.deviceName = cam.getString("deviceName");
                list.add(info);
            }
        }
        return list;
    }

    private JSONObject lanCamera(String productKey, String deviceName) {
        for (Object o : lanCameras) {
            JSONObject cam = (JSONObject) o;
            if (cam.getString("productKey").equals(productKey) && cam.getString("deviceName").equals(deviceName)) {
                return cam;
            }
        }
        return null;
    }

    /** A bind token handed out by a LAN camera, or null if it is not on the LAN. */
    public synchronized String lanDeviceToken(String productKey, String deviceName) {
        JSONObject cam = lanCamera(productKey, deviceName);
        if (cam == null || device(cam.getString("iotId")) != null) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, cam);
        return token;
    }

    /**
     * A camera that was given the token (by the provisioning QR code) has joined the network and
     * reported it to the cloud; a camera not yet on the LAN is added to it. Returns its iotId.
     */
    public synchronized String cameraAnswered(String token, String productKey, String deviceName) {
        JSONObject cam = lanCamera(productKey, deviceName);
        if (cam == null) {
            cam = new JSONObject(true);
            cam.put("iotId", "iot-cam-" + (9000 + nextId++));
            cam.put("productKey", productKey);
            cam.put("deviceName", deviceName);
            lanCameras.add(cam);
        }
        tokens.put(token, cam);
        return cam.getString("iotId");
    }

    public synchronized void clearDeviceTokens() {
        tokens.clear();
    }

    private Answer tokenCheck(String token) {
        JSONObject cam = tokens.get(token);
        return cam == null ? fail(404, "token not found: " + token) : ok(cam.clone());
    }

    /** Binds the camera that answered with the token to the account as its owner. */
    private Answer bindByToken(String token) {
        JSONObject cam = tokens.remove(token);
        if (cam == null) {
            return fail(404, "token not found: " + token);
        }
        String iotId = cam.getString("iotId");
        if (device(iotId) == null) {
            JSONObject product = product(cam.getString("productKey"));
            JSONObject d = new JSONObject(true);
            d.putAll(cam);
            d.put("nickName", product != null ? product.getString("name") : cam.getString("deviceName"));
            d.put("status", 1);
            d.put("owned", true);
            d.put("categoryImage", product != null ? product.getString("image") : "");
            d.put("cloudRecord", false);
            JSONObject firmware = new JSONObject(true);
            firmware.put("moduleName", "default");
            firmware.put("currentVersion", "V-23.2");
            firmware.put("firmwareVersion", "V-23.2");
            firmware.put("size", "4.2MB");
            firmware.put("url", "");
            firmware.put("details", "Current release.");
            d.put("firmware", firmware);
            completeDevice(d);
            devices.add(d);
            lanCameras.remove(cam);
        }
        JSONObject o = new JSONObject();
        o.put("iotId", iotId);
        return ok(o);
    }

    // ---------------------------------------------------------------- feedback

    private JSONObject topic(Object id) {
        for (Object o : feedback) {
            if (((JSONObject) o).getString("id").equals(String.valueOf(id))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static final String[] TOPIC_KEYS = {"id", "topic", "content", "type", "replyStatus", "gmtCreate",
            "gmtModified", "iotId", "productKey", "devicename", "contact", "mobileSystem", "mobileModel", "appVersion"};

    private static JSONObject topicBean(JSONObject t) {
        JSONObject o = new JSONObject(true);
        for (String k : TOPIC_KEYS) {
            o.put(k, t.get(k));
        }
        return o;
    }

    public Answer feedbackAdd(Map<String, Object> p) {
        String content = str(p, "content");
        if (content == null || content.isEmpty()) {
            return fail(400, "content is empty");
        }
        long id = 0;
        for (Object o : feedback) {
            id = Math.max(id, ((JSONObject) o).getLongValue("id"));
        }
        JSONObject t = new JSONObject(true);
        t.put("id", id + 1);
        for (String k : new String[]{"topic", "content", "type", "iotId", "productKey", "contact", "mobileSystem",
                "mobileModel", "appVersion", "nickName"}) {
            t.put(k, p.get(k));
        }
        t.put("devicename", p.get("deviceName"));
        t.put("replyStatus", 0);
        t.put("gmtCreate", System.currentTimeMillis());
        t.put("gmtModified", System.currentTimeMillis());
        t.put("replies", new JSONArray());
        feedback.add(t);
        return ok(t.getLong("id"));
    }

    /** The account's feedback topics, newest first (pageNo counts from 1). */
    public Answer feedbackList(Map<String, Object> p) {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : feedback) {
            all.add((JSONObject) o);
        }
        all.sort((a, b) -> Long.compare(b.getLongValue("gmtCreate"), a.getLongValue("gmtCreate")));
        int size = p.get("pageSize") == null ? all.size() : Integer.parseInt(str(p, "pageSize"));
        int no = p.get("pageNo") == null ? 1 : Integer.parseInt(str(p, "pageNo"));
        int from = Math.min(all.size(), (no - 1) * size);
        JSONArray items = new JSONArray();
        for (JSONObject t : all.subList(from, Math.min(all.size(), from + size))) {
            items.add(topicBean(t));
        }
        JSONObject o = page(items);
        o.put("total", all.size());
        o.put("pageNo", no);
        o.put("pageSize", size);
        return ok(org(o));
    }

    public Answer feedbackTopic(Map<String, Object> p) {
        JSONObject t = topic(p.get("feedbackTopicId"));
        if (t == null) {
            return fail(404, "topic not found: " + p.get("feedbackTopicId"));
        }
        JSONObject o = topicBean(t);
        JSONArray replies = new JSONArray();
        for (Object r : t.getJSONArray("replies")) {
            JSONObject reply = new JSONObject(true);
            for (String k : new String[]{"id", "topicid", "type", "content", "appVersion", "gmtCreate"}) {
                reply.put(k, ((JSONObject) r).get(k));
            }
            replies.add(reply);
        }
        o.put("feedBackReplyList", replies);
        return ok(org(o));
    }

    public Answer feedbackReply(Map<String, Object> p) {
        JSONObject t = topic(p.get("topicid"));
        if (t == null) {
            return fail(404, "topic not found: " + p.get("topicid"));
        }
        long id = t.getLongValue("id") * 1000;
        for (Object r : t.getJSONArray("replies")) {
            id = Math.max(id, ((JSONObject) r).getLongValue("id"));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("id", id + 1);
        reply.put("topicid", t.getLong("id"));
        reply.put("type", p.get("type"));
        reply.put("content", p.get("content"));
        reply.put("appVersion", p.get("appVersion"));
        reply.put("gmtCreate", System.currentTimeMillis());
        t.getJSONArray("replies").add(reply);
        t.put("gmtModified", System.currentTimeMillis());
        return ok(reply.getLong("id"));
    }
}
