package standin.backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Test code alone: no payment reaches the backend stand-in, so a test marks a camera's orders paid here. */
public final class PaidOrders {

    private PaidOrders() {
    }

    /** Opens every order of the camera now for 30 days; returns the expiry time. */
    public static String pay(String eqCode) {
        BackendServer server = BackendServer.startShared(8090);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String expire = format.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        synchronized (server) {
            for (JSONObject order : server.orders) {
                if (eqCode.equals(order.getString("eqCode"))) {
                    order.put("openTime", format.format(new Date()));
                    order.put("expireTime", expire);
                }
            }
        }
        return expire;
    }
}
