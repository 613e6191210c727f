/*
 * Drives the camera's cloud-service, VIP status, plan purchase, payment result, order list and
 * help screens under Robolectric against a local backend, and asserts on views, toasts and the
 * intents each screen starts. Every test starts signed in as user 1 with rIndex 86 and with the
 * Alipay result forced to unpaid. The After hook clears that flag again, so no test leaves a paid
 * state behind. Orders are created over HTTP by order, and waitFor polls the screens that load
 * data asynchronously until the expected text or count appears. texts flattens a view tree into
 * its visible strings, and most assertions rely on it.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.AlipayPaid;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.bean.AppUser;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ipcview.activity.setting.IPCameraCloudServicesActivity;
import com.aliyun.iot.ipcview.activity.vip.H5Activity;
import com.aliyun.iot.ipcview.activity.vip.IPCameraDownLoadActivity;
import com.aliyun.iot.ipcview.activity.vip.MyOrderListActivity;
import com.aliyun.iot.ipcview.activity.vip.PaySuccessActivity;
import com.aliyun.iot.ipcview.activity.vip.PaypalWebViewActivity;
import com.aliyun.iot.ipcview.activity.vip.VIPPlanActivity;
import com.aliyun.iot.ipcview.activity.vip.VIPServiceActivity;
import com.aliyun.iot.ipcview.activity.vip.YsAndBzDetailActivity;
import com.aliyun.iot.ipcview.activity.vip.YsAndBzListActivity;
import com.aliyun.iot.ipcview.beans.YsAndHelpBan;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.backend.PaidOrders;

/** A camera's cloud service, VIP status, plans and payment, orders, web and help pages. */
@RunWith(RobolectricTestRunner.class)
public class CloudVipTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();

    /** Signs the app in to the IoT cloud and the backend account (user id, region index). */
    static void signIn(String userId, String rIndex) {
        TestBackend.start();
        TestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The stored userId string and the AppUser id come from the same string, so they always
        // match. A userId that is not numeric throws NumberFormatException at parseInt.
        SharedDataUtil.setSharedStringData(app, "userId", userId);
        AppUser user = new AppUser();
        user.setId(Integer.parseInt(userId));
        // rIndex decides the region the screens show: with 86 the plan screen has yuan prices and
        // the Alipay row. payWithPaypalOutsideChina signs in with 1 and gets dollar prices and
        // PayPal only.
        user.setrIndex(rIndex);
        // The current user is held statically, so a second signIn within a test replaces the user
        // set by the Before hook.
        UserManager.setCurrentMonitorUserBean(user);
    }

    /** Creates an unpaid order for the camera on the backend stand-in, as the plan screen does. */
    static void order(String userId, String eqCode, int planId) throws IOException {
        // The JSON body is built by string concatenation, so userId and eqCode must not contain
        // quotes. For example, order("1", "cam-orders", 1) sends muserId "1", type 2, eqId
        // "cam-orders", id 1 and total "9.9".
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8090/provider/pay/payment/inner/membership").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"muserId\":\"" + userId + "\",\"type\":2,\"eqId\":\"" + eqCode + "\",\"id\":" + planId
                    + ",\"total\":\"9.9\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test at this point, rather than leaving a later
        // screen waiting for an order that was never made.
        assertEquals(200, c.getResponseCode());
        // Only the stream is closed; the response body is never read.
        c.getInputStream().close();
    }

    /**
     * Walks the tree depth first, parent before children, and collects the text of every TextView
     * that isShown, including subclasses such as buttons. The instanceof test is part of the loop
     * condition, so a leaf view that is not a ViewGroup ends the loop at once.
     */
    static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            all.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    /**
     * Screens read the camera from the iotId extra, and the tests pass codes such as cam-orders
     * under the same key.
     */
    private static Intent camera(String iotId) {
        return new Intent().putExtra("iotId", iotId);
    }

    /**
     * Waits until the banner shows the expected first price, which proves the plans have loaded,
     * and only then taps buy. The payment dialog is then ShadowDialog's latest dialog for the
     * caller to inspect.
     */
    private static VIPPlanActivity plans(String iotId, String firstPrice) {
        VIPPlanActivity screen = Robolectric.buildActivity(VIPPlanActivity.class, camera(iotId)).setup().get();
        View banner = screen.findViewById(R.id.xbanner_view);
        waitFor(() -> texts(banner).contains(firstPrice));
        screen.findViewById(R.id.bybuy).performClick();
        return screen;
    }

    @Before
    public void signIn() {
        signIn("1", "86");
        // Because the flag starts false, the first Alipay attempt in a test fails unless that test
        // sets it to true.
        AlipayPaid.set(false);
    }

    @After
    public void unpaid() {
        AlipayPaid.set(false);
    }

    @Test
    public void cloudServiceSwitchAndLinks() {
        IPCameraCloudServicesActivity screen = Robolectric.buildActivity(IPCameraCloudServicesActivity.class,
                camera("iot-cam-0002")).setup().get();
        ToggleButton record = screen.findViewById(R.id.updateToggleBtn);
        // The toggle stays pressed for the whole click, as a touch would leave it. Persistence is
        // checked by opening a second screen for the same camera and waiting until its toggle
        // reads checked.
        record.setPressed(true);
        record.performClick();
        record.setPressed(false);

        IPCameraCloudServicesActivity again = Robolectric.buildActivity(IPCameraCloudServicesActivity.class,
                camera("iot-cam-0002")).setup().get();
        ToggleButton recordAgain = again.findViewById(R.id.updateToggleBtn);
        waitFor(recordAgain::isChecked);

        ShadowActivity shadow = shadowOf(screen);
        // rows and opened are parallel arrays: clicking rows[i] must start opened[i]. For example,
        // wdddLayout must start MyOrderListActivity.
        int[] rows = {R.id.openBtn, R.id.xzLayout, R.id.ycsmLayout, R.id.wdddLayout, R.id.bzzxLayout};
        Class<?>[] opened = {VIPServiceActivity.class, IPCameraDownLoadActivity.class, H5Activity.class,
                MyOrderListActivity.class, YsAndBzListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent next = shadow.getNextStartedActivity();
            assertEquals(opened[i].getName(), next.getComponent().getClassName());
        }
        // ycsmLayout is clicked a second time because the loop already consumed its first intent.
        // The new intent is fed into a real H5Activity to check which page it loads.
        screen.findViewById(R.id.ycsmLayout).performClick();
        H5Activity description = Robolectric.buildActivity(H5Activity.class, shadow.getNextStartedActivity()).setup().get();
        assertEquals("https://iot.vendor.example/provider/privacy/cloud/storage/en",
                shadowOf((WebView) description.findViewById(R.id.mine_webview)).getLastLoadedUrl());
    }

    @Test
    public void vipStatusFollowsPaidOrders() throws IOException {
        // The order is created unpaid, so the status screen must first show NotOpened.
        order("1", "cam-vip-status", 1);
        ActivityController<VIPServiceActivity> controller = Robolectric.buildActivity(VIPServiceActivity.class,
                camera("cam-vip-status")).setup();
        TextView vipTime = controller.get().findViewById(R.id.vip_time);
        String notOpened = controller.get().getString(R.string.NotOpened);
        waitFor(() -> notOpened.equals(vipTime.getText().toString()));

        // A fresh screen, so no answer asked for before the payment can land after it.
        String expire = PaidOrders.pay("cam-vip-status");
        // PaidOrders.pay returns the expiry text that the status screen should show once the order
        // is paid.
        TextView paidTime = Robolectric.buildActivity(VIPServiceActivity.class, camera("cam-vip-status")).setup()
                .get().findViewById(R.id.vip_time);
        waitFor(() -> expire.equals(paidTime.getText().toString()));
    }

    @Test
    public void choosePlanAndPayWithAlipay() {
        // The region 86 set in the Before hook gives a yuan banner price, an Alipay row and a
        // dialog price of 9.9.
        VIPPlanActivity screen = plans("cam-vip-plan", "￥9.9");
        View payDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, payDialog.findViewById(R.id.zfbLayout).getVisibility());
        assertEquals(View.GONE, payDialog.findViewById(R.id.paypalLayout).getVisibility());
        assertEquals("9.9", ((TextView) payDialog.findViewById(R.id.priceText)).getText().toString());

        payDialog.findViewById(R.id.zfbLayout).performClick();
        // With AlipayPaid false, the attempt ends in the paymentFailed toast and starts no screen.
        waitFor(() -> screen.getString(R.string.paymentFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        AlipayPaid.set(true);
        payDialog.findViewById(R.id.zfbLayout).performClick();
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult[] paid = new ShadowActivity.IntentForResult[1];
        // The result screen starts asynchronously. The poll stores the first non-null
        // IntentForResult in a one-element array, because a lambda cannot assign a local variable.
        waitFor(() -> (paid[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(PaySuccessActivity.class.getName(), paid[0].intent.getComponent().getClassName());
        // The result screen reads priceStr back; paymentSucceededShowsPriceAndReturns999 checks
        // that side.
        assertEquals(666, paid[0].requestCode);
        assertEquals("9.9", paid[0].intent.getStringExtra("priceStr"));
    }

    @Test
    public void paymentSucceededShowsPriceAndReturns999() {
        PaySuccessActivity screen = Robolectric.buildActivity(PaySuccessActivity.class,
                new Intent().putExtra("priceStr", "29.9")).setup().get();
        // The price extra is shown with a yuan sign in front, so 29.9 becomes ￥29.9. The submit
        // button then finishes with result code 999.
        assertEquals("￥29.9", ((TextView) screen.findViewById(R.id.priceText)).getText().toString());
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals(999, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payWithPaypalOutsideChina() {
        // Signing in as user 2 with rIndex 1 replaces the Before hook's user. Prices switch to
        // dollars and the dialog offers PayPal only.
        signIn("2", "1");
        VIPPlanActivity screen = plans("cam-paypal", "$2.99");
        View payDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, payDialog.findViewById(R.id.zfbLayout).getVisibility());
        payDialog.findViewById(R.id.paypalLayout).performClick();
        // Choosing PayPal both starts the web view screen and finishes the plan screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());

        PaypalWebViewActivity paypal = Robolectric.buildActivity(PaypalWebViewActivity.class, next).setup().get();
        WebView page = paypal.findViewById(R.id.paypal);
        // The loaded address carries total 2.99, currency USD, userId 2, the camera code and plan
        // id 11 as query parameters.
        assertEquals("https://iot.vendor.example/provider/api/paypal?total=2.99&currency=USD&userId=2&eqCode=cam-paypal&id=11",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void myOrdersOfTheAccountAndOfOneCamera() throws IOException {
        order("1", "cam-orders", 1);
        // uiFlag 1 together with an iotId limits the list to that camera's orders. The second
        // screen has no extras and lists the whole account's orders.
        Intent oneCamera = camera("cam-orders").putExtra("uiFlag", 1);
        MyOrderListActivity screen = Robolectric.buildActivity(MyOrderListActivity.class, oneCamera).setup().get();
        RecyclerView list = screen.findViewById(R.id.orderList);
        waitFor(() -> list.getChildCount() == 1);
        List<String> row = texts(list.getChildAt(0));
        // Plan name and state come from resources, so the check compares against getString. The
        // unpaid order shows purchase_failed.
        assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList(screen.getString(R.string.dayRollingStorage7),
                screen.getString(R.string.purchase_failed), "Alipay")));

        MyOrderListActivity all = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        RecyclerView allList = all.findViewById(R.id.orderList);
        // The test waits for at least one order, not exactly one, since this test's own order is
        // certain but the account may hold others.
        waitFor(() -> allList.getChildCount() >= 1);

        MyOrderListActivity none = Robolectric.buildActivity(MyOrderListActivity.class,
                camera("cam-no-orders").putExtra("uiFlag", 1)).setup().get();
        // A camera with no orders shows noDateLayout and hides the list.
        waitFor(() -> none.findViewById(R.id.noDateLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.orderList).getVisibility());
    }

    @Test
    public void webDetailAndHelpArticles() {
        H5Activity html = Robolectric.buildActivity(H5Activity.class,
                new Intent().putExtra("uiFlag", 2).putExtra("data", "<p>Cloud storage</p>")).setup().get();
        WebView web = html.findViewById(R.id.mine_webview);
        assertEquals("<p>Cloud storage</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(texts(html.findViewById(R.id.navigation_bar)).contains(html.getString(R.string.details)));

        YsAndBzListActivity help = Robolectric.buildActivity(YsAndBzListActivity.class,
                new Intent().putExtra("uiFlag", 1)).setup().get();
        assertEquals(help.getString(R.string.helpCenter), ((TextView) help.findViewById(R.id.titleText)).getText().toString());
        ListView articles = help.findViewById(R.id.listView);
        waitFor(() -> articles.getCount() == 3);
        // Clicking position 1 opens that article's detail, whose title is the title_text prefix
        // followed by the article title.
        shadowOf(articles).performItemClick(1);
        YsAndBzDetailActivity detail = Robolectric.buildActivity(YsAndBzDetailActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals(detail.getString(R.string.title_text) + "The camera is offline", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.msgText)).getText().toString().contains("pull down the home list to refresh."));

        ListView privacy = Robolectric.buildActivity(YsAndBzListActivity.class).setup().get().findViewById(R.id.listView);
        waitFor(() -> privacy.getCount() == 3);
        assertEquals("What we collect", ((YsAndHelpBan) privacy.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void anOrderForAnUnknownAccountIsRefused() {
        // User 999 has no account on the backend. The order is refused, the server's message
        // appears as a toast, and no result screen starts.
        signIn("999", "86");
        VIPPlanActivity screen = plans("cam-refused", "￥9.9");
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.zfbLayout).performClick();
        waitFor(() -> "The user, plan or camera does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void buyTappedBeforeThePlansArriveIsIgnored() {
        ActivityController<VIPPlanActivity> controller = Robolectric.buildActivity(VIPPlanActivity.class,
                camera("cam-early-buy")).create();
        controller.get().findViewById(R.id.bybuy).performClick();
        VIPPlanActivity screen = controller.start().resume().visible().get();
        View banner = screen.findViewById(R.id.xbanner_view);
        waitFor(() -> texts(banner).contains("￥9.9"));
        screen.findViewById(R.id.bybuy).performClick();
        assertEquals("9.9", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.priceText)).getText().toString());
    }
}
