/*
 * Walks through adding a camera screen by screen under Robolectric: the product list and reset
 * guide, Wi-Fi entry, the QR code carrying the Wi-Fi and a token, the wait for the camera,
 * binding, LAN discovery and scanning a code. Screens are not chained for the test. Each test
 * takes the intent a screen started through TestSupport.started, builds the next screen from it,
 * and hands results back with receiveResult. Before each test the backend is started and the
 * account signed in. A test plays the camera's answer to a token through IoTStore and checks
 * binding by asking LinkVisualAPI for the account's camera list.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.started;
import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.AddDeviceFailActivity;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.AddWifiDeviceActivity;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.BindDeviceActivity;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.BindingDevActivity;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.OneDeviceResetActivity;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.WifiConnectActivity;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.WifiQrCodeActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.MainActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.SearchActivity;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.iot.IoTStore;

/** Add a camera (product list, reset guide, Wi-Fi, QR provisioning, binding, LAN discovery, scan). */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        TestBackend.start();
        TestSupport.signIn();
    }

    /** Joins the Wi-Fi "Home" as seen through the app's and the given screens' WifiManagers. */
    private void joinWifi(String bssid, Context... screens) {
        // One WifiInfo for SSID "Home" and the given BSSID is set on the application's WifiManager
        // and on each screen passed in, so every screen sees the same network whichever context it
        // asks.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        for (Context screen : screens) {
            shadowOf((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        // Android reports the SSID and BSSID only to apps holding location permission, so both
        // location permissions are granted here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private WifiQrCodeActivity qrScreen(String bssid) {
        // The extras are the ones the Wi-Fi screen passes on. A test that passes a null bssid gets
        // no token from the backend.
        Intent intent = new Intent(app, WifiQrCodeActivity.class).putExtra("pass", "secret123").putExtra("pk", "a1ZMconBnBm")
                .putExtra("ssid", "Home").putExtra("bssid", bssid).putExtra("deviceTypeId", "7");
        return open(WifiQrCodeActivity.class, intent);
    }

    /** The 800 x 800 QR code drawn on the screen, or null while it shows anything else. */
    private static Bitmap qrBitmap(Activity qr) {
        ImageView code = qr.findViewById(R.id.login_is_show_pwd);
        // Only a bitmap 800 pixels wide counts as the QR code. Any other drawable or bitmap in the
        // view gives null, which callers use to wait for the code to appear or change.
        Bitmap bitmap = code.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) code.getDrawable()).getBitmap() : null;
        return bitmap != null && bitmap.getWidth() == 800 ? bitmap : null;
    }

    /** The camera names the cloud lists for the account (owned = 1). */
    private static String boundCameras() {
        StringBuilder names = new StringBuilder();
        // The builder is empty until a callback runs: a failure appends "failed" and a response
        // appends the data's text. A non-empty result therefore means the call ended either way.
        LinkVisualAPI.getInstance().listBindingByAccount(1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                names.append("failed");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                names.append(response.getData().toString());
            }
        });
        waitFor(() -> names.length() > 0);
        return names.toString();
    }

    /** Opens BindDeviceActivity as started and waits for it to finish with its result. */
    private static BindDeviceActivity bind(Intent bindIntent) {
        BindDeviceActivity bind = open(BindDeviceActivity.class, bindIntent);
        // Finishing is the sign that the screen has set its result, which callers then read with
        // shadowOf(bind).getResultCode().
        waitFor(bind::isFinishing);
        return bind;
    }

    @Test
    public void productListTapOpensResetGuide() {
        SearchActivity search = open(SearchActivity.class, new Intent(app, SearchActivity.class));
        RecyclerView list = search.findViewById(R.id.devTypeListView);
        // The product rows load asynchronously; the list is used only once all five are in.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        // The RecyclerView is in no real window, so it is measured and laid out at 1080 x 1920 by
        // hand. Without that, findViewHolderForAdapterPosition(0) would find no holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Outdoor camera", ((TextView) first.findViewById(R.id.eqNameText)).getText().toString());
        first.performClick();
        // The tapped row's product key is what the reset guide is opened with.
        assertEquals("a1KQE5DkM0Y", started(search, OneDeviceResetActivity.class).getStringExtra("pk"));
    }

    @Test
    public void resetGuideAsksForLocationAndGoesOnWithTheWifi() {
        OneDeviceResetActivity reset = open(OneDeviceResetActivity.class,
                new Intent(app, OneDeviceResetActivity.class).putExtra("pk", "a1KQE5DkM0Y"));
        // Confirms the dialog the guide shows on opening. The guide then asks for location
        // permission with request code 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ts_yes).performClick();
        assertEquals(2, shadowOf(reset).getLastRequestedPermission().requestCode);
        TextView name = reset.findViewById(R.id.sbName);
        // The product name is filled in later, so the test waits for it before checking the tips
        // text.
        waitFor(() -> "Outdoor camera".contentEquals(name.getText()));
        assertEquals(reset.getString(R.string.whitedevResetMsg), ((TextView) reset.findViewById(R.id.tips_tv)).getText().toString());

        // The screen itself is passed so its own WifiManager sees the network when Next reads it.
        joinWifi("aa:bb:cc:dd:ee:ff", reset);
        reset.findViewById(R.id.next).performClick();
        Intent next = started(reset, WifiConnectActivity.class);
        assertEquals("Home", next.getStringExtra("ssid"));
        // The BSSID is passed on in upper case with the colons removed: "aa:bb:cc:dd:ee:ff"
        // becomes "AABBCCDDEEFF".
        assertEquals("AABBCCDDEEFF", next.getStringExtra("bssid"));
        assertEquals("a1KQE5DkM0Y", next.getStringExtra("pk"));
    }

    @Test
    public void wifiPasswordOfEightAndABssidGoOn() {
        // While the BSSID is 02:00:00:00:00:00, Next starts nothing even with a nine-character
        // password.
        joinWifi("02:00:00:00:00:00");
        ActivityController<WifiConnectActivity> screen = Robolectric.buildActivity(WifiConnectActivity.class,
                new Intent(app, WifiConnectActivity.class).putExtra("pk", "a1ZMconBnBm").putExtra("ssid", "Home")).setup();
        WifiConnectActivity wifi = screen.get();
        EditText pass = wifi.findViewById(R.id.wifiPass);
        pass.setText("secret123");
        wifi.findViewById(R.id.next).performClick();
        assertNull(shadowOf(wifi).getNextStartedActivity());

        joinWifi("aa:bb:cc:dd:ee:ff");
        // The test counts on the resume for the screen to read the newly joined network's BSSID.
        screen.pause().resume(); // back from the Wi-Fi settings
        // Seven characters are refused; the eight typed next are accepted.
        pass.setText("secret1");
        wifi.findViewById(R.id.next).performClick();
        assertNull(shadowOf(wifi).getNextStartedActivity());
        pass.setText("secret12");
        wifi.findViewById(R.id.next).performClick();
        Intent next = started(wifi, WifiQrCodeActivity.class);
        assertEquals("secret12", next.getStringExtra("pass"));
        assertEquals("AABBCCDDEEFF", next.getStringExtra("bssid"));
        // The Wi-Fi name field is filled from the "ssid" extra given to the screen.
        assertEquals("Home", ((EditText) wifi.findViewById(R.id.wifiName)).getText().toString());
    }

    /**
     * Native graphics gives the bitmap real pixels, which ZXing needs to find and decode the code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeCarriesTheWifiAndTapAsksForANewToken() throws Exception {
        WifiQrCodeActivity qr = qrScreen("AABBCCDDEEFF");
        waitFor(() -> qrBitmap(qr) != null);
        Bitmap bitmap = qrBitmap(qr);
        // The pixels are copied as ARGB ints and decoded with ZXing's QR reader through a
        // HybridBinarizer.
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), px)))).getText();
        // The payload is JSON: keys s, p and b must hold the SSID, password and BSSID given as
        // extras, and t must be six digits.
        com.alibaba.fastjson.JSONObject payload = com.alibaba.fastjson.JSON.parseObject(text);
        assertEquals("Home", payload.getString("s"));
        assertEquals("secret123", payload.getString("p"));
        assertEquals("AABBCCDDEEFF", payload.getString("b"));
        assertTrue(payload.getString("t").matches("\\d{6}"));

        qr.findViewById(R.id.next).performClick();
        String first = started(qr, BindingDevActivity.class).getStringExtra("devToken");
        // Tapping the code asks for a new token. The wait ends only when a different bitmap has
        // replaced the first.
        qr.findViewById(R.id.login_is_show_pwd).performClick();
        waitFor(() -> qrBitmap(qr) != bitmap);
        qr.findViewById(R.id.next).performClick();
        String second = started(qr, BindingDevActivity.class).getStringExtra("devToken");
        // Each Next passes the token in force at that moment, so the two tokens must both be
        // non-empty and must differ.
        assertTrue(!first.isEmpty() && !second.isEmpty() && !first.equals(second));
    }

    @Test
    public void cameraAnsweringTheTokenIsBoundToTheAccount() {
        WifiQrCodeActivity qr = qrScreen("AABBCCDDEEFF");
        waitFor(() -> qrBitmap(qr) != null);
        qr.findViewById(R.id.next).performClick();
        String token = started(qr, BindingDevActivity.class).getStringExtra("devToken");
        // Running the main looper lets the first check happen; nothing is started because no
        // camera has answered yet.
        ShadowLooper.idleMainLooper(); // the first check finds no camera yet
        assertNull(shadowOf(qr).getNextStartedActivity());

        // Plays the camera reporting back with the QR token, its product key and device name
        // EQ000777.
        IoTStore.get().cameraAnswered(token, "a1ZMconBnBm", "EQ000777");
        // Moving the clock on 500 ms lets the next check see the answer and start the bind screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
        Intent bindIntent = started(qr, BindDeviceActivity.class);
        assertEquals("EQ000777", ((DeviceInfo) bindIntent.getSerializableExtra("deviceInfo")).deviceName);
        assertEquals(token, bindIntent.getStringExtra("deviceToken"));
        BindDeviceActivity bind = bind(bindIntent);
        // The bind screen ends with result code 888, the same code the LAN test below hands back
        // up the chain of screens.
        assertEquals(888, shadowOf(bind).getResultCode());
        assertTrue(boundCameras().contains("EQ000777"));
        // the adding screens close onto the home tab
        assertTrue((started(bind, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void lanSearchFromTheWaitFindsAndBindsACamera() {
        BindingDevActivity waiting = open(BindingDevActivity.class, new Intent(app, BindingDevActivity.class));
        waiting.findViewById(R.id.lanSearchText).performClick();
        Intent lanIntent = started(waiting, AddWifiDeviceActivity.class);
        AddWifiDeviceActivity lan = open(AddWifiDeviceActivity.class, lanIntent);
        GridView found = lan.findViewById(R.id.hasDevGridView);
        GridView types = lan.findViewById(R.id.devTypeGridView);
        // Two cameras are found on the LAN, and the five product types load into a second grid.
        waitFor(() -> found.getCount() == 2 && types.getAdapter() != null && types.getCount() == 5);

        // Tapping the fourth product type (position 3) opens the reset guide with its key and
        // uiFlag 2.
        types.performItemClick(null, 3, 3);
        Intent reset = started(lan, OneDeviceResetActivity.class);
        assertEquals("a17nUjyVPMu", reset.getStringExtra("pk"));
        assertEquals(2, reset.getIntExtra("uiFlag", 0));

        // Tapping the first found camera goes straight to binding, with no reset guide or QR code.
        found.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(lan).peekNextStartedActivity() != null);
        Intent bindIntent = started(lan, BindDeviceActivity.class);
        assertEquals("iot-cam-0101", ((DeviceInfo) bindIntent.getSerializableExtra("deviceInfo")).iotId);
        assertEquals(888, shadowOf(bind(bindIntent)).getResultCode());
        assertTrue(boundCameras().contains("iot-cam-0101"));

        // Results are handed back by hand, innermost first. The LAN screen receives 888 and sets
        // 888 itself, then the waiting screen receives 888 and finishes with it.
        shadowOf(lan).receiveResult(bindIntent, 888, null);
        assertEquals(888, shadowOf(lan).getResultCode());
        shadowOf(waiting).receiveResult(lanIntent, 888, null);
        assertTrue(waiting.isFinishing());
        assertEquals(888, shadowOf(waiting).getResultCode());
    }

    /** Scans text through AddWifiDeviceActivity's menu and the capture screen; returns what it opens. */
    private Intent scan(String text) {
        // Camera and location permissions are granted so the scan menu item goes on to the capture
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
        AddWifiDeviceActivity lan = open(AddWifiDeviceActivity.class, new Intent(app, AddWifiDeviceActivity.class));
        lan.findViewById(R.id.rightImgview).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the sao item, since the test does not tap a
        // shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.sao));
        Intent scanIntent = started(lan, CaptureActivity.class);
        CaptureActivity capture = open(CaptureActivity.class, scanIntent);
        ((EditText) capture.findViewById(R.id.zxing_standin_input)).setText(text);
        capture.findViewById(R.id.zxing_standin_ok).performClick();
        // The capture screen's result is handed back to the LAN screen by hand. The LAN screen
        // then finishes and opens the reset guide for the scanned product.
        shadowOf(lan).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(lan.isFinishing());
        return started(lan, OneDeviceResetActivity.class);
    }

    @Test
    public void scannedCodeOpensTheResetGuideForItsProduct() {
        // Two code forms are accepted: a URL with a pk query parameter, and JSON whose b key holds
        // the product key.
        assertEquals("a1tdRmrnI1j", scan("https://example.com/add?pk=a1tdRmrnI1j").getStringExtra("pk"));
        assertEquals("a1ZMconBnBm", scan("{\"b\":\"a1ZMconBnBm\",\"v\":\"1\"}").getStringExtra("pk"));
        // a product the cloud does not know leaves the guide's label as it is
        OneDeviceResetActivity unknown = open(OneDeviceResetActivity.class, scan("https://qr.example/add?pk=a1NOTAPRODUCT"));
        // Even after a second of clock time, the product name stays empty for a key the cloud does
        // not know.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", ((TextView) unknown.findViewById(R.id.sbName)).getText().toString());
    }

    @Test
    public void tokenRefusedByTheBackendLeavesNoCodeAndNextIsRefused() {
        // With no BSSID, the backend refuses the token with a toast, so no 800-wide code is ever
        // drawn.
        WifiQrCodeActivity qr = qrScreen(null);
        waitFor(() -> "BSSID and random are required".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(qrBitmap(qr));
        // With no code drawn, Next starts nothing and asks for the QR code to be refreshed.
        qr.findViewById(R.id.next).performClick();
        assertNull(shadowOf(qr).getNextStartedActivity());
        assertEquals(qr.getString(R.string.image_refresh_qr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitThatRunsOutEndsInTheFailScreen() {
        BindingDevActivity waiting = open(BindingDevActivity.class,
                new Intent(app, BindingDevActivity.class).putExtra("devToken", "abc").putExtra("deviceTypeId", "7"));
        // After 99 seconds the wait is still running, and by 101 seconds it has opened the fail
        // screen. Its time limit lies somewhere in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertTrue(!waiting.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(waiting, AddDeviceFailActivity.class);
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void refusedBindEndsInTheFailScreenAndBindsNothing() {
        // Built by hand rather than taken from a discovery, and paired with a token the backend
        // never issued.
        DeviceInfo info = new DeviceInfo();
        info.iotId = "iot-cam-0101";
        info.productKey = "a1ZMconBnBm";
        info.deviceName = "EQ000101";
        BindDeviceActivity bind = bind(new Intent(app, BindDeviceActivity.class).putExtra("deviceInfo", info)
                .putExtra("deviceToken", "not-a-token"));
        started(bind, AddDeviceFailActivity.class);
        // A refused bind must leave the camera out of the account's list.
        assertTrue(!boundCameras().contains("iot-cam-0101"));
    }
}
