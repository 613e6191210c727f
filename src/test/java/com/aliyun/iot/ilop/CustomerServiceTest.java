/*
 * Exercises the customer-service tab and the screens behind it under Robolectric. It covers the
 * problem report from camera choice to a saved topic, the topic list and its conversation, e-mail
 * feedback with picture upload, the project help web pages, online service and question detail.
 * Topics are created either through the screens or directly through LinkVisualAPI by addTopic, and
 * the newest topic is expected at row 0 of the list. Asynchronous loads are polled with waitFor.
 * RecyclerView rows are reached through row, which forces a measure and layout first, and pop-up
 * choosers are read from ShadowDialog's latest dialog.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.text;
import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.aliyun.iot.ilop.eyrizon.page.bean.CommentQuestBean;
import com.aliyun.iot.ilop.eyrizon.page.help.ALiYunFeedBacListkActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.ALiYunFeedBackActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.AddFeedBackActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.AddHelpWebViewActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.ChatActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.CommentFAQActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.CommentInstructionsActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.CommentQuestDetailActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.FeedBackActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.OnlineServiceActivity;
import com.aliyun.iot.ilop.eyrizon.page.help.ProjectHelpActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.CustomerFragment;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Customer-service tab: report a problem, feedback topics and conversations, e-mail feedback, help pages. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();

    /** Lays the list out and gives the view of the row at position. */
    private static View row(RecyclerView list, int position) {
        // The exact 1080 by 1920 measure gives the list a phone-sized area, so the rows near the
        // top get bound. findViewHolderForAdapterPosition returns null for a position that was
        // never laid out, and itemView would then throw NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must already be showing, so a chooser that failed to open fails here
        // rather than at a missing view.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.recyclerView1);
    }

    private static String started(Activity a) {
        // Each call consumes the next started intent, so repeated calls check the screens in the
        // order they were started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Adds a feedback topic through the cloud API and gives its id. */
    private static String addTopic(String content) {
        // The parameters describe a type 101 topic named Fault report. That name is what the
        // conversation title later starts with.
        Map<String, Object> p = new HashMap<>();
        p.put("type", 101);
        p.put("productKey", "1");
        p.put("content", content);
        p.put("topic", "Fault report");
        AtomicReference<Object> id = new AtomicReference<>();
        // onFailure leaves id null, so a failed add surfaces as waitFor never seeing an id rather
        // than as an exception.
        LinkVisualAPI.getInstance().setFeedbackAdd(p, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                id.set(response.getData());
            }
        });
        waitFor(() -> id.get() != null);
        // The response data is turned into a string so it can be compared with the feedbackTopicId
        // extra that ChatActivity receives.
        return String.valueOf(id.get());
    }

    @Test
    public void tabOpensReportHelpAndOnlineService() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CustomerFragment tab = CustomerFragment.newInstance();
        // A bare FragmentActivity hosts the tab. commitNow attaches it synchronously, so getView
        // is ready on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View v = tab.getView();
        assertEquals("Customer service", ((TextView) v.findViewById(R.id.titleText)).getText().toString());
        v.findViewById(R.id.feed_layout).performClick();
        // started consumes each intent in turn, so every click is checked against the screen it
        // alone started.
        assertEquals(ALiYunFeedBackActivity.class.getName(), started(host));
        v.findViewById(R.id.project_layout).performClick();
        assertEquals(ProjectHelpActivity.class.getName(), started(host));
        v.findViewById(R.id.online_layout).performClick();
        assertEquals(OnlineServiceActivity.class.getName(), started(host));
    }

    @Test
    public void reportAProblemAboutACameraRefusesEmptyText() {
        // The camera list for the report screen needs a signed-in session;
        // reportScreenSignedOutShowsTheAuthError shows the case without one.
        TestSupport.signIn();
        ALiYunFeedBackActivity report = Robolectric.buildActivity(ALiYunFeedBackActivity.class).setup().get();
        RecyclerView cameras = report.findViewById(R.id.deviceList);
        waitFor(() -> cameras.getAdapter() != null && cameras.getAdapter().getItemCount() > 0);
        // Clicking a camera opens a chooser dialog, and its row 1 starts AddFeedBackActivity with
        // type 2 and that camera's non-empty iotId.
        row(cameras, 0).performClick();
        row(dialogList(), 1).findViewById(R.id.eqlayout).performClick();
        Intent write = shadowOf(report).getNextStartedActivity();
        assertEquals(AddFeedBackActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(2, write.getIntExtra("type", 0));
        String iotId = write.getStringExtra("iotId");
        assertFalse(iotId.isEmpty());
        report.findViewById(R.id.online_layout).performClick();
        // online_layout opens a chooser whose row 0 starts the form with an empty iotId, meaning
        // no camera.
        row(dialogList(), 0).findViewById(R.id.eqlayout).performClick();
        assertEquals("", shadowOf(report).getNextStartedActivity().getStringExtra("iotId"));

        // The form is built from the captured intent, so it carries the camera's type and iotId.
        AddFeedBackActivity form = Robolectric.buildActivity(AddFeedBackActivity.class, write).setup().get();
        form.findViewById(R.id.sendBtn).performClick();
        // Sending with empty content only shows a toast and keeps the form open.
        assertEquals(form.getString(R.string.pleaseEnterTheContent), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.contentEditText)).setText("No picture after the update");
        // The counter shows characters typed out of 200. "No picture after the update" is 27
        // characters, so it reads 27/200.
        assertEquals("27/200", text(form, R.id.contentLTextView));
        form.findViewById(R.id.sendBtn).performClick();
        // The form finishes asynchronously after sending, so the test polls for it.
        waitFor(form::isFinishing);

        ALiYunFeedBacListkActivity mine = Robolectric.buildActivity(ALiYunFeedBacListkActivity.class).setup().get();
        RecyclerView topics = mine.findViewById(R.id.feedbackList);
        waitFor(() -> topics.getAdapter() != null);
        // The topic just sent appears at row 0 of the topic list.
        TextView first = row(topics, 0).findViewById(R.id.content);
        assertEquals("No picture after the update", first.getText().toString());
    }

    @Test
    public void myTopicsListOpensTheConversation() {
        TestSupport.signIn();
        String id = addTopic("Cannot log in since Monday");
        ALiYunFeedBacListkActivity mine = Robolectric.buildActivity(ALiYunFeedBacListkActivity.class).setup().get();
        RecyclerView topics = mine.findViewById(R.id.feedbackList);
        waitFor(() -> topics.getAdapter() != null);
        View newest = row(topics, 0);
        assertEquals("Cannot log in since Monday", ((TextView) newest.findViewById(R.id.content)).getText().toString());
        newest.performClick();
        Intent chat = shadowOf(mine).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation is keyed by the id that addTopic returned, and its title starts with
        // the topic name.
        assertEquals(id, chat.getStringExtra("feedbackTopicId"));
        assertTrue(chat.getStringExtra("titleName").startsWith("Fault report"));
    }

    @Test
    public void conversationShowsTopicAndSendsAReply() {
        TestSupport.signIn();
        String id = addTopic("Night vision stays off");
        // Opens the chat directly with the two extras that the list screen passes.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("titleName", "Fault report").putExtra("feedbackTopicId", id);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView messages = chat.findViewById(R.id.msg_list_view);
        waitFor(() -> messages.getAdapter() != null);
        // The topic's own content is the single message the chat starts with.
        assertEquals(1, messages.getAdapter().getCount());
        chat.findViewById(R.id.send).performClick();
        // Sending with empty input adds nothing. idleMainLooper runs any posted work before the
        // count is checked again.
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages.getAdapter().getCount());

        EditText input = chat.findViewById(R.id.input_text);
        input.setText("It is camera two");
        chat.findViewById(R.id.send).performClick();
        // A typed reply becomes the second message, shown in right_msg, and the input is cleared
        // after sending.
        waitFor(() -> messages.getAdapter().getCount() == 2);
        View reply = messages.getAdapter().getView(1, null, messages);
        assertEquals("It is camera two", ((TextView) reply.findViewById(R.id.right_msg)).getText().toString());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void emailFeedbackWithAPicture() throws Exception {
        // The backend and the stored userId serve the upload and the send. The image read
        // permission is granted up front so the picker can open.
        TestBackend.start();
        TestSupport.signIn();
        SharedDataUtil.setSharedStringData(RuntimeEnvironment.getApplication(), "userId", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        form.findViewById(R.id.eq_layout).performClick();
        // The camera chooser appears only after its list loads, so the test waits for a showing
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView cameras = dialogList();
        String camera = ((TextView) row(cameras, 0).findViewById(R.id.eqid_tv)).getText().toString();
        row(cameras, 0).findViewById(R.id.eqlayout).performClick();
        assertEquals(camera, text(form, R.id.eq_tv));
        form.findViewById(R.id.problem_layout).performClick();
        // Row 1 of the problem chooser selects AppQuest.
        row(dialogList(), 1).findViewById(R.id.eqlayout).performClick();
        assertEquals(form.getString(R.string.AppQuest), text(form, R.id.problem_tv));
        ((EditText) form.findViewById(R.id.contentEditText)).setText("The app closes when I open the album");
        form.findViewById(R.id.sendBtn).performClick();
        // Camera, problem and content are not enough: without contact information the send is
        // refused with a toast.
        assertEquals(form.getString(R.string.pleaseEnterTheContactInformation), ShadowToast.getTextOfLatestToast());

        RecyclerView pictures = form.findViewById(R.id.recyclerViewpicture);
        // With no pictures chosen, cell 0 is the add slot, and tapping it starts
        // PictureSelectorActivity for a result.
        row(pictures, 0).findViewById(R.id.iv_image).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("com.luck.picture.lib.PictureSelectorActivity", picker.getComponent().getClassName());
        // A real 8 by 8 PNG is written to the cache so the upload has bytes. Both the path and the
        // compress path point at it.
        File picture = new File(form.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressPath(picture.getPath());
        // receiveResult delivers the picker's answer for that intent as if the library had
        // returned it.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The counter shows chosen pictures out of a limit of 3.
        assertEquals("1/3", text(form, R.id.ImgeTextView));
        // uploadedUrls fills asynchronously. Downloading the first URL and comparing its length
        // with the file shows that the whole picture was stored.
        waitFor(() -> form.uploadedUrls.size() == 1);
        try (InputStream in = new URL(form.uploadedUrls.get(0)).openStream()) {
            assertEquals(picture.length(), in.readAllBytes().length);
        }

        ((EditText) form.findViewById(R.id.emailEditText)).setText("me@example.com");
        // Once the contact e-mail is filled in, the send goes through and the form finishes with a
        // thank-you toast.
        form.findViewById(R.id.sendBtn).performClick();
        waitFor(form::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void projectHelpOpensTheThreePagesInAWebView() {
        ProjectHelpActivity help = Robolectric.buildActivity(ProjectHelpActivity.class).setup().get();
        // rows, pages and paths are parallel arrays. Each screen must load an address ending in
        // its path, and all three screens hold their WebView under the id paypal.
        int[] rows = {R.id.faq_tv, R.id.manual_tv, R.id.video_tv};
        Class<?>[] pages = {CommentFAQActivity.class, CommentInstructionsActivity.class, AddHelpWebViewActivity.class};
        String[] paths = {"/provider/faq/notice/inner/index", "/provider/faq/notice/inner/productManual",
                "/provider/faq/notice/inner/guideVideo"};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(help).getNextStartedActivity();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            // The cast is unchecked because pages is declared as Class<?>[].
            Activity page = Robolectric.buildActivity((Class<? extends Activity>) pages[i], intent).setup().get();
            WebView web = page.findViewById(R.id.paypal);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(paths[i]));
        }
    }

    @Test
    public void onlineServiceLeadsToTheEmailForm() {
        OnlineServiceActivity online = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
        assertEquals("Online service", text(online, R.id.titleText));
        online.findViewById(R.id.email_feedback_tv).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(online));
    }

    @Test
    public void questionDetailShowsTitleAndHtmlAsText() {
        // Feature.SupportNonPublicField lets fastjson fill the bean's non-public fields from the
        // JSON.
        CommentQuestBean quest = JSON.parseObject(
                "{\"noticeTitle\":\"Reset\",\"noticeContent\":\"<p>Hold <b>RESET</b> for 5 s</p>\"}",
                CommentQuestBean.class, Feature.SupportNonPublicField);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentQuestDetailActivity.class)
                .putExtra("CommentQuestBean", quest);
        CommentQuestDetailActivity detail = Robolectric.buildActivity(CommentQuestDetailActivity.class, open).setup().get();
        // The detail screen adds the prefixes Title: and Content: and renders the HTML content as
        // plain text without its tags.
        assertEquals("Title: Reset", text(detail, R.id.titleTextView));
        assertEquals("Content: Hold RESET for 5 s", text(detail, R.id.msgText).trim());
    }

    @Test
    public void reportScreenSignedOutShowsTheAuthError() {
        // Without signIn the camera list request is refused. The error appears as a toast and the
        // list never gets an adapter.
        ALiYunFeedBackActivity report = Robolectric.buildActivity(ALiYunFeedBackActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("request auth error.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) report.findViewById(R.id.deviceList)).getAdapter());
    }

    @Test
    public void emailFeedbackDropsTheFirstOfTwoPicturesAndItsUpload() throws Exception {
        TestBackend.start();
        TestSupport.signIn();
        SharedDataUtil.setSharedStringData(RuntimeEnvironment.getApplication(), "userId", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FeedBackActivity form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        RecyclerView pictures = form.findViewById(R.id.recyclerViewpicture);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        // Pictures of 8 and 16 pixels give files with different bytes, so the upload that remains
        // after deletion can be told apart.
        for (int side : new int[]{8, 16}) {
            File picture = new File(form.getCacheDir(), "album" + side + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LocalMedia media = new LocalMedia();
            media.setPath(picture.getPath());
            media.setCompressPath(picture.getPath());
            picked.add(media);
        }
        // The picker's answer is handed in directly: the library ignores a second gallery open within 800 ms.
        form.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // Two chosen pictures out of a limit of 3.
        assertEquals("2/3", text(form, R.id.ImgeTextView));
        waitFor(() -> form.uploadedUrls.size() == 2);

        // Deleting row 0 removes the 8-pixel picture from selectedMedia and its address from
        // uploadedUrls, keeping the two lists in step. The adapter then holds the one picture plus
        // the add slot, hence 2 items.
        row(pictures, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals("1/3", text(form, R.id.ImgeTextView));
        assertEquals(2, pictures.getAdapter().getItemCount());
        assertEquals(1, form.selectedMedia.size());
        assertEquals(1, form.uploadedUrls.size());
        // The byte-for-byte match proves that the remaining address belongs to the 16-pixel
        // picture.
        try (InputStream in = new URL(form.uploadedUrls.get(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(form.getCacheDir(), "album16.png").toPath()), in.readAllBytes());
        }
    }
}
