/*
 * Robolectric tests for the screens reached from the main menu: about, help and privacy pages, the
 * first-start privacy dialog, the video page and its URL rules, the feedback form, and the update
 * check with its APK download. The tests open MainActivity, pick menu items through its shadow,
 * open the intent that was started, then drive the new screen's views and dialogs. Network work
 * goes to the inherited test server, whose answers the tests set and whose recorded requests and
 * feedbacks they read; waitFor bridges the background calls. The helpers at the end wrap menu
 * navigation, feedback submission, the privacy dialog's load step, the update check and intent
 * assertions.
 */
package com.quanevik.hidemaster;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanevik.hidemaster.ui.MainActivity;
import com.quanevik.hidemaster.ui.VideoUI;
import com.quanevik.hidemaster.ui.feedback.controller.FeedbackUI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.ads.ApiClient;
import app.ui.dialog.PrivacyDialogHelper;
import app.util.DeviceUtils;
import app.util.UpdateUtils;
import app.util.UserSession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppTestSupport {

    /**
     * The MIME type the install intent must carry for an APK.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    // ---- 1. about, help, privacy ----

    @Test
    public void aboutHelpAndPrivacyPolicyFromMenu() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The version label shows 1.2.0, the same version the update tests compare server versions
        // against.
        Activity about = fromMenu(main, R.id.menu_about);
        assertEquals("版本：1.2.0", ((TextView) about.findViewById(R.id.app_version_tv)).getText().toString());
        assertTrue(texts(about).contains("版本：1.2.0"));

        Activity help = fromMenu(main, R.id.menu_help);
        assertTrue(texts(help).contains(app.getString(R.string.help_import_content)));
        assertTrue(texts(help).contains(app.getString(R.string.help_password_content)));

        Activity privacy = fromMenu(main, R.id.menu_privacy);
        ViewGroup ll = privacy.findViewById(R.id.privacy_policy_ll);
        // The WebView is added at runtime as the container's first child and loads the bundled
        // asset.
        WebView web = (WebView) ll.getChildAt(0);
        assertEquals("file:///android_asset/PrivacyPolicy.html", shadowOf(web).getLastLoadedUrl());
        // The asset must exist and hold at least one byte, since read() returns -1 at the end of a
        // stream.
        try (InputStream in = app.getAssets().open("PrivacyPolicy.html")) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void privacyDialogStaysAwayOnceAcceptedAndComesBackAfterDecline() {
        open(MainActivity.class);
        // privacyDialogShown checks that the dialog stays hidden until its page finishes loading.
        Dialog first = privacyDialogShown();
        // Declining hides the dialog and leaves privacy unaccepted, so the next open of
        // MainActivity builds a new dialog.
        first.findViewById(R.id.cancel_tv).performClick();
        assertFalse(first.isShowing());
        assertFalse(UserSession.isPrivacyAccepted());

        open(MainActivity.class);
        Dialog second = privacyDialogShown();
        assertNotSame(first, second);
        second.findViewById(R.id.agree_tv).performClick();
        assertFalse(second.isShowing());
        assertTrue(UserSession.isPrivacyAccepted());

        open(MainActivity.class);
        // After acceptance the helper still holds the accepted dialog, so the third open made no
        // new one.
        assertSame(second, PrivacyDialogHelper.getInstance().dialog);
    }

    // ---- 2. video ----

    @Test
    public void videoLoadsItsPageAndStaysEmptyWithoutOne() {
        String url = "https://video.example.com/list.html";
        VideoUI video = open(new Intent(app, VideoUI.class).putExtra(VideoUI.EXTRA_VIDEO_HTML_URL, url));
        ViewGroup box = video.findViewById(R.id.video_ll);
        // The WebView sits in video_ll while the player container stays GONE.
        assertSame(video.webView, box.getChildAt(0));
        assertEquals(url, shadowOf(video.webView).getLastLoadedUrl());
        assertEquals(View.GONE, video.findViewById(R.id.jz_video_ll).getVisibility());

        VideoUI empty = open(VideoUI.class);
        // Without the URL extra no WebView is created and the field stays null.
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.video_ll)).getChildCount());
        assertNull(empty.webView);
    }

    @Test
    public void videoUrlRules() {
        VideoUI video = open(new Intent(app, VideoUI.class)
                .putExtra(VideoUI.EXTRA_VIDEO_HTML_URL, "https://video.example.com/list.html"));
        WebView web = video.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Links to video files and ad scripts are swallowed: the client returns true and starts
        // nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://d.dyvideotape.com/v/1.mp4"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://s9.pstatp.com/ad.js"));
        assertNull(nextStarted());

        // An app-scheme link whose app is not installed opens the market page for that package.
        assertTrue(client.shouldOverrideUrlLoading(web, "snssdk1128://user/profile/1"));
        assertMarket("com.ss.android.ugc.aweme.lite", nextStarted());
        assertTrue(client.shouldOverrideUrlLoading(web, "snssdk1128://user/profile/1"));
        assertNull(nextStarted()); // the same link again at once is dropped
        // Once the app is installed, a new link launches it by package and puts a web link on the
        // clipboard.
        installPhoneApp("com.ss.android.ugc.aweme.lite", "抖音极速版", false);
        assertTrue(client.shouldOverrideUrlLoading(web, "snssdk1128://user/profile/2"));
        assertEquals("com.ss.android.ugc.aweme.lite", nextStarted().getComponent().getPackageName());
        ClipboardManager clipboard = (ClipboardManager) video.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://www.douyin.com/"));

        String kuaishou = "https://www.kuaishou.com/download?pkg=com.kuaishou.nebula";
        // A download page names its package in the pkg query: the market page opens while it is
        // missing, nothing starts once installed, and the load is overridden both times.
        assertTrue(client.shouldOverrideUrlLoading(web, kuaishou));
        assertMarket("com.kuaishou.nebula", nextStarted());
        installPhoneApp("com.kuaishou.nebula", "快手极速版", false);
        assertTrue(client.shouldOverrideUrlLoading(web, kuaishou));
        assertNull(nextStarted());

        // An ordinary page returns false, yet the client loads it into the same WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://video.example.com/next.html"));
        assertEquals("https://video.example.com/next.html", shadowOf(web).getLastLoadedUrl());
        assertNull(nextStarted());

        // Other schemes go to the system as ACTION_VIEW with the URI unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=abc"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("weixin://dl/business/?t=abc"), view.getData());
    }

    // ---- 3. feedback ----

    @Test
    public void feedbackTextsReachTheServerWithDeviceDetails() {
        MainActivity main = open(MainActivity.class);
        FeedbackUI feedback = fromMenu(main, R.id.menu_feedback);
        // Empty text and text of spaces alone both toast the empty hint, so the input is trimmed
        // before the check.
        feedback.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals(app.getString(R.string.main_dialog_feedback_hint_empty), latestToast());
        ShadowToast.reset();
        submit(feedback, "   ");
        assertEquals(app.getString(R.string.main_dialog_feedback_hint_empty), latestToast());

        // Leading and trailing spaces are trimmed before sending, as the server's first content
        // shows.
        submit(feedback, "  打开微信后闪退  ");
        // On success the screen finishes and toasts the ok message.
        waitFor(feedback::isFinishing);
        assertEquals(app.getString(R.string.main_dialog_feedback_commit_ok), latestToast());
        submit(fromMenu(main, R.id.menu_feedback), "希望支持更多应用");
        // A second form opened from the menu sends on its own; the test waits until both feedbacks
        // arrive.
        waitFor(() -> server.feedbacks().size() == 2);

        List<Map<String, Object>> sent = server.feedbacks();
        assertEquals("打开微信后闪退", sent.get(0).get("content"));
        assertEquals("希望支持更多应用", sent.get(1).get("content"));
        Map<String, Object> first = sent.get(0);
        // Each feedback carries device details: brand, model, OS release, a custom system string
        // and the app version.
        assertEquals(Build.BRAND, first.get("brand"));
        assertEquals(Build.MODEL, first.get("model"));
        assertEquals(Build.VERSION.RELEASE, first.get("originalSystem"));
        assertEquals(DeviceUtils.getInstance().getOs(), first.get("customSystem"));
        assertEquals("1.2.0", first.get("version"));
        // Exactly one request per submission reaches the feedback path.
        assertEquals(2, server.requests().stream().filter("/0/feedback"::equals).count());
    }

    @Test
    public void feedbackFailureKeepsTextAndLeavingWithTextAsks() {
        FeedbackUI feedback = fromMenu(open(MainActivity.class), R.id.menu_feedback);
        ApiClient.baseUrl = server.baseUrl() + "gone/"; // the server answers 404
        submit(feedback, "无法导入应用");
        waitFor(() -> app.getString(R.string.main_dialog_feedback_commit_error).equals(latestToast()));
        // With the server stopped the same text fails on the connection instead; both kinds of
        // failure toast the error, keep the screen open and keep the text.
        server.stop();
        ApiClient.baseUrl = server.baseUrl();
        // Toasts are reset so the wait sees the second error toast and not the first.
        ShadowToast.reset();
        submit(feedback, "无法导入应用");
        waitFor(() -> app.getString(R.string.main_dialog_feedback_commit_error).equals(latestToast()));
        assertFalse(feedback.isFinishing());
        assertEquals("无法导入应用", ((EditText) feedback.findViewById(R.id.et_feedback)).getText().toString());

        // Back with unsent text asks whether to quit editing; tv_confirm only dismisses the
        // question, while tv_cancel finishes the screen.
        feedback.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.whether_to_quit_editing),
                ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.tv_confirm).performClick();
        assertFalse(ask.isShowing());
        assertFalse(feedback.isFinishing());
        feedback.onBackPressed();
        Dialog first = ShadowDialog.getLatestDialog();
        feedback.onBackPressed(); // asked again while the first is up: the newer one replaces it
        assertFalse(first.isShowing());
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.tv_cancel).performClick();
        assertFalse(second.isShowing());
        assertTrue(feedback.isFinishing());
    }

    // ---- 4. update check ----

    @Test
    public void newerVersionFromMenuDownloadsAndInstallsTheApk() throws Exception {
        byte[] apk = new byte[300_000];
        // A fixed seed gives the same 300,000 bytes on every run, so the downloaded file can be
        // compared byte for byte.
        new Random(7).nextBytes(apk);
        server.setUpdate("9.9.9", false, "修复了若干问题", apk);
        MainActivity main = open(MainActivity.class);
        AlertDialog dialog = checkFromMenu(main);
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());

        // Accepting shows a ProgressDialog during the download, and it is gone by the time the
        // install intent starts.
        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        Intent install = waitForStarted();
        assertFalse(progress.isShowing());
        assertInstallIntent(install);
        // The download is saved under downloadDir as ChangeIcon_ plus the version plus .apk.
        assertArrayEquals(apk, Files.readAllBytes(new File(UpdateUtils.downloadDir, "ChangeIcon_9.9.9.apk").toPath()));
    }

    @Test
    public void alreadyDownloadedApkInstallsAtOnce() throws Exception {
        server.setUpdate("9.9.9", false, "新版本", null);
        MainActivity main = open(MainActivity.class);
        AlertDialog dialog = checkFromMenu(main);
        // The file is placed after the dialog opens but before accepting, so the cached-file check
        // happens at click time.
        File cached = new File(UpdateUtils.downloadDir, "ChangeIcon_9.9.9.apk");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});

        clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
        assertInstallIntent(nextStarted());
        assertSame(dialog, ShadowDialog.getLatestDialog()); // no progress dialog
        // No /apk/ request was made, so the cached file was used even though its three bytes are
        // no real APK.
        assertFalse(server.requests().stream().anyMatch(p -> p.startsWith("/apk/")));
    }

    @Test
    public void updateComparisonAndSilentCheck() {
        MainActivity main = open(MainActivity.class);
        // Equal and older versions give only the no-update toast; 1.1.10 counts as older than
        // 1.2.0.
        for (String older : new String[]{"1.0.0", "1.2.0", "1.1.10"}) {
            server.setUpdate(older, false, "", null);
            assertNull(older, checkFromMenu(main));
            assertEquals(app.getString(R.string.main_dialog_not_update_desc), latestToast());
        }
        // Versions compare part by part as numbers: 1.10.0 counts as newer than 1.2.0, which plain
        // string order would get wrong.
        for (String newer : new String[]{"1.2.1", "1.10.0", "10.0.0"}) {
            server.setUpdate(newer, false, newer, null);
            AlertDialog dialog = checkFromMenu(main);
            assertNotNull(newer, dialog);
            // The negative button on a non-forced update only dismisses the dialog.
            clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
        }

        server.setUpdate("1.2.0", false, "", null);
        int toasts = ShadowToast.shownToastCount();
        Dialog before = ShadowDialog.getLatestDialog();
        int checks = server.requests().size();
        // The silent check with an equal version must show neither a toast nor a dialog.
        UpdateUtils.checkUpdate(main, true);
        waitFor(() -> server.requests().size() > checks);
        // The main looper is idled for half a second, so a late toast or dialog has time to appear
        // before the test asserts that none did.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateClosesTheAppWhenRefused() {
        server.setUpdate("9.9.9", true, "必须更新", null);
        MainActivity main = open(MainActivity.class);
        AlertDialog dialog = checkFromMenu(main);
        clickButton(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Declining a forced newer update finishes MainActivity.
        assertTrue(main.isFinishing());

        server.setUpdate("1.0.0", true, "旧版本", null); // forcing an older version forces nothing
        MainActivity again = open(MainActivity.class);
        assertNull(checkFromMenu(again));
        assertEquals(app.getString(R.string.main_dialog_not_update_desc), latestToast());
    }

    @Test
    public void failedDownloadDismissesProgressAndInstallsNothing() {
        server.setUpdate("9.9.9", false, "新版本", null); // the APK is not served
        MainActivity main = open(MainActivity.class);
        clickButton(checkFromMenu(main), DialogInterface.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog closes after the failed request.
        waitFor(() -> !progress.isShowing());
        // The download path is /apk/hidemaster- plus the version, while the saved name uses
        // ChangeIcon_.
        assertTrue(server.requests().contains("/apk/hidemaster-9.9.9.apk"));
        assertNull(nextStarted());
        // The failed download leaves no file behind.
        assertFalse(new File(UpdateUtils.downloadDir, "ChangeIcon_9.9.9.apk").exists());
    }

    // ---- helpers ----

    /** Picks a main menu item and opens the screen it starts. */
    private <T extends Activity> T fromMenu(MainActivity main, int itemId) {
        // The menu click records the started intent, which nextStarted takes and open launches.
        shadowOf(main).clickMenuItem(itemId);
        return open(nextStarted());
    }

    private static void submit(FeedbackUI feedback, String text) {
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText(text);
        feedback.findViewById(R.id.btn_submit_feedback).performClick();
    }

    /** The first-start privacy dialog, shown once its page has finished loading. */
    private static Dialog privacyDialogShown() {
        Dialog dialog = PrivacyDialogHelper.getInstance().dialog;
        WebView web = dialog.findViewById(R.id.web);
        assertEquals(MainActivity.PRIVACY_POLICY_URL, shadowOf(web).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
        // Finishing the page load of the privacy URL is what shows the dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, MainActivity.PRIVACY_POLICY_URL);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Picks "check update" and waits for the answer: the update dialog, or null after a toast. */
    private static AlertDialog checkFromMenu(MainActivity main) {
        // The toast count and the latest dialog are taken before the click, so a change in either
        // marks the answer.
        int toasts = ShadowToast.shownToastCount();
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(main).clickMenuItem(R.id.menu_update);
        waitFor(() -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != before);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Unchanged latest dialog means only a toast appeared, which stands for no update.
        return latest == before ? null : (AlertDialog) latest;
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The main looper is idled so the work the click posts runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent waitForStarted() {
        // The one-element array keeps the intent fetched inside the wait condition, so it is not
        // lost once the condition holds.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    private static void assertMarket(String pkg, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The market page is addressed by package id in a market: URI.
        assertEquals(Uri.parse("market://details?id=" + pkg), intent.getData());
    }

    private static void assertInstallIntent(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The APK is offered through the app's FileProvider content URI, with read permission
        // granted to the installer.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.quanevik.hidemaster.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("ChangeIcon_9.9.9.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
