/*
 * Drives the camera-sharing screens under Robolectric for a signed-in account. shareScreen opens
 * the add-member screen for a device id, and shareList opens the share manager and blocks until
 * its title ends with an expected count in parentheses. Each test types an account, clicks the
 * confirm button, and waits for a toast or for the screen to finish before checking the list count
 * again. The last test holds a confirm dialog open on one manager screen while a second manager
 * screen on the same device revokes another share and the first list is reloaded.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ipcview.activity.setting.share.ShareDeviceAddMenberActivity;
import com.aliyun.iot.ipcview.activity.setting.share.ShareManagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Share a camera with another account, see and revoke its shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareCameraTest {

    /**
     * JUnit only applies a rule held in a public field, so this field must stay public.
     */
    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();

    @Before
    public void signIn() {
        // The self-share test types 13800000001 and expects "cannot share with yourself", so it
        // relies on this sign-in using that phone's account.
        CloudVipTest.signIn("1", "86");
    }

    private static ShareDeviceAddMenberActivity shareScreen(String iotId) {
        Intent intent = new Intent().putExtra("iotId", iotId).putExtra("title", "Camera");
        // setup() runs create, start and resume, so the returned screen is live and its fields
        // accept typed text at once.
        return Robolectric.buildActivity(ShareDeviceAddMenberActivity.class, intent).setup().get();
    }

    private static ShareManagerActivity shareList(String iotId, int count) {
        ShareManagerActivity screen = Robolectric.buildActivity(ShareManagerActivity.class,
                new Intent().putExtra("iotId", iotId)).setup().get();
        TextView title = screen.findViewById(R.id.listText);
        // The title ends with the count once the list has loaded, for example "(1)" for one share.
        // Waiting on it keeps later row lookups from reading an empty list.
        waitFor(() -> title.getText().toString().endsWith("(" + count + ")"));
        return screen;
    }

    @Test
    public void shareCameraWithARegisteredAccount() {
        ShareDeviceAddMenberActivity screen = shareScreen("iot-cam-0002");
        EditText account = screen.findViewById(R.id.accountEditText);
        account.setText("nobody@example.com");
        screen.findViewById(R.id.qdBtn).performClick();
        // An unregistered account is refused with a toast and the screen stays open, so the same
        // screen and field are reused for the valid account.
        waitFor(() -> screen.getString(R.string.pleaseEnterTheCorrectAccount).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        account.setText("demo@example.com");
        screen.findViewById(R.id.qdBtn).performClick();
        waitFor(screen::isFinishing);
        assertEquals("share succeed", ShadowToast.getTextOfLatestToast());
        // A successful share finishes the screen, and a fresh manager for that device then shows
        // one share.
        shareList("iot-cam-0002", 1);
    }

    @Test
    public void seeAndRevokeAShare() {
        ShareManagerActivity screen = shareList("iot-cam-0001", 1);
        RecyclerView list = screen.findViewById(R.id.gviewTwo);
        // The title count and the row views are waited on separately, since the count text alone
        // does not show that rows are laid out.
        waitFor(() -> list.getChildCount() == 1);
        TextView row = list.getChildAt(0).findViewById(R.id.userNameText);
        assertEquals("Account:bob@example.com", row.getText().toString());

        list.getChildAt(0).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping a row opens a confirm dialog, and its negative button is the one that revokes.
        // The count falling to "(0)" shows this.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TextView title = screen.findViewById(R.id.listText);
        waitFor(() -> title.getText().toString().endsWith("(0)"));
        assertEquals(screen.getString(R.string.ipc_album_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheOwnerSharesAndNotWithItself() {
        ShareDeviceAddMenberActivity screen = shareScreen("iot-cam-0003");
        ((EditText) screen.findViewById(R.id.accountEditText)).setText("demo@example.com");
        screen.findViewById(R.id.qdBtn).performClick();
        // A device the signed-in account does not own is refused, with the device id in the toast.
        waitFor(() -> "not the owner of iot-cam-0003".equals(ShadowToast.getTextOfLatestToast()));

        ShareDeviceAddMenberActivity own = shareScreen("iot-cam-0002");
        ((EditText) own.findViewById(R.id.accountEditText)).setText("13800000001");
        own.findViewById(R.id.qdBtn).performClick();
        waitFor(() -> "cannot share with yourself".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal finishes its screen.
        assertFalse(screen.isFinishing() || own.isFinishing());
    }

    @Test
    public void revokeTheTappedShareAfterTheListChanged() {
        ShareDeviceAddMenberActivity share = shareScreen("iot-cam-0001");
        ((EditText) share.findViewById(R.id.accountEditText)).setText("demo@example.com");
        share.findViewById(R.id.qdBtn).performClick();
        waitFor(share::isFinishing);
        // A second share is added first, so the manager shows "(2)", with the new account in row
        // 1.
        ShareManagerActivity screen = shareList("iot-cam-0001", 2);
        RecyclerView list = screen.findViewById(R.id.gviewTwo);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        // This dialog is kept unanswered while the list changes underneath it.
        AlertDialog confirmDemo = ShadowAlertDialog.getLatestAlertDialog();

        // Meanwhile bob's share is revoked on another screen, and this list is refreshed.
        ShareManagerActivity other = shareList("iot-cam-0001", 2);
        RecyclerView otherList = other.findViewById(R.id.gviewTwo);
        waitFor(() -> otherList.getChildCount() == 2);
        otherList.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TextView otherTitle = other.findViewById(R.id.listText);
        waitFor(() -> otherTitle.getText().toString().endsWith("(1)"));
        // Reloading shifts the rows, so row 1 no longer exists. Confirming the held dialog must
        // still revoke the share it was opened for, which leaves "(0)".
        ShareManagerActivity.refreshShareList(screen);
        TextView title = screen.findViewById(R.id.listText);
        waitFor(() -> title.getText().toString().endsWith("(1)"));

        confirmDemo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> title.getText().toString().endsWith("(0)"));
    }
}
