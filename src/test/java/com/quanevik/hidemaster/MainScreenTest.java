/*
 * Robolectric tests drive the main screen, the app picker and the transition screen through their
 * real views and check the intents, toasts, dialogs and saved values each step leaves behind. The
 * setup installs fake phone apps and then binds the work service so that its scan sees them. Most
 * tests open the main screen and import an app through pickAndImport, which hands the picker's
 * result code back to the main screen. They then tap the app in the grid and open the transition
 * screen from the intent it started. The ad counters are ints in shared preferences under
 * PrefixUtil's prefix; counter and setCounter read and set them to push the transition screen past
 * its quotas.
 */
package com.quanevik.hidemaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.ads.splash.SplashAD;
import com.quanevik.hidemaster.ad.AdActivity;
import com.quanevik.hidemaster.service.WorkService;
import com.quanevik.hidemaster.ui.MainActivity;
import com.quanevik.hidemaster.ui.TransitionUI;
import com.quanevik.hidemaster.ui.app.controller.AppPickActivity;
import com.quanevik.hidemaster.ui.login.controller.LoginActivity;
import com.quanevik.hidemaster.ui.pay.controller.PayUI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdConfigManager;
import app.util.PrefixUtil;
import app.util.PrefsUtil;
import app.util.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestSupport {

    @Before
    public void installPhoneApps() {
        // The three ordinary apps each get a native library dir on their shadow package info, so
        // the import test can check that the same path was saved.
        for (String name : Arrays.asList("Mail", "Album", "Notes")) {
            String pkg = "com.example." + name.toLowerCase();
            installPhoneApp(pkg, name, false);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg)
                    .applicationInfo.nativeLibraryDir = "/data/app/" + pkg + "/lib/arm";
        }
        // Only the three example apps are expected in the picker, so these two must stay off its
        // list.
        installPhoneApp("com.android.settings", "Settings", true);
        installPhoneApp("com.icbc", "工商银行", false);
        // the phone had these apps before the app started: the WorkService scans them when created
        AppStart.bindWorkService();
        // A reward ad left in this static by an earlier test would satisfy the wait for a loaded
        // ad before this test's main screen has loaded one.
        AdActivity.gdtRewardVideoAd = null;
    }

    @Test
    public void pickListsOrdinaryAppsFiltersByNameAndReturnsThePick() {
        MainActivity main = open(MainActivity.class);
        AppPickActivity pick = openPicker(main);
        // The picker's list fills after the service scan, so the test waits for all three rows
        // before reading them.
        waitFor(() -> names(pick, R.id.rv_app_list).size() == 3);
        // Sorted because the picker's row order is not part of what is checked.
        assertEquals(Arrays.asList("Album", "Mail", "Notes"), sorted(names(pick, R.id.rv_app_list)));

        ((EditText) pick.findViewById(R.id.et_search_app)).setText("A");
        // The filter ignores case and matches anywhere in the name: "A" keeps Album and Mail
        // (lowercase a) and drops Notes.
        assertEquals(Arrays.asList("Album", "Mail"), sorted(names(pick, R.id.rv_app_list)));

        click(pick, R.id.rv_app_list, "Mail");
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertTrue(pick.isFinishing());
        // The pick reaches the import through the work service's current app rather than through
        // the result intent, which carries no data.
        WorkService service = pick.getWorkService();
        assertEquals("com.example.mail", service.getCurrentApp().getPackageName());
    }

    @Test
    public void importShowsAppInGridWithIconAndRefusesSecondImport() {
        MainActivity main = importApp("Notes");
        assertEquals(Arrays.asList("Notes"), names(main, R.id.rv_main_apps));
        assertEquals(app.getString(R.string.main_dialog_import_success), latestToast());
        assertFalse(texts(main).contains(app.getString(R.string.main_empty_hint)));
        // The import writes the app's icon as a PNG file at the path the main screen derives from
        // the label.
        assertTrue(new File(main.getPngPath("Notes")).isFile());
        // Stored under the package name plus the key suffix, holding the value the setup wrote for
        // this package.
        assertEquals("/data/app/com.example.notes/lib/arm",
                PrefsUtil.getStringPref(app, "com.example.notes" + TransitionUI.KEY_NATIVE_LIBRARY_DIR, null));

        // Importing the same app again only shows a toast; the grid still holds one entry.
        pickAndImport(main, "Notes");
        assertEquals(app.getString(R.string.main_dialog_already_imported), latestToast());
        assertEquals(Arrays.asList("Notes"), names(main, R.id.rv_main_apps));
    }

    @Test
    public void tappingImportedAppOpensItThroughTransitionOnceWithNoAdToBeHad() {
        // the vendor has no ad to fill: every load fails
        AdConfigManager.config.adType = AdActivity.VENDOR_TT;
        TTAdSdk.failLoads = true;
        SplashAD.failLoads = true;
        MainActivity main = importApp("Album");
        click(main, R.id.rv_main_apps, "Album");
        Intent transition = nextStarted();
        assertEquals(TransitionUI.class.getName(), transition.getComponent().getClassName());
        // Opening the transition screen shows the app's name and launches it even though every ad
        // load fails.
        TransitionUI screen = open(transition);
        assertTrue(texts(screen).contains("Album"));
        // Once only: late failure callbacks from the ad loads must not start the app a second
        // time.
        assertLaunchedOnce("com.example.album");
        // Each launch through the transition screen adds one to the launch counter.
        assertEquals(1, counter(AdConfigManager.KEY_LAUNCH_TIMES));

        // past the quota the app waits for the remove-ads dialog; its 取消 opens the app once
        setCounter(AdConfigManager.KEY_LAUNCH_TIMES, AdConfigManager.config.adShowLimit);
        open(transition);
        // At the quota the app waits for the dialog's answer, so nothing starts yet.
        assertNull(nextStarted());
        clickDialog(R.id.tv_cancel);
        assertLaunchedOnce("com.example.album");
    }

    @Test
    public void vipOpensAtOnceAndAdQuotaOffersRemoveAdsDialog() {
        MainActivity main = importApp("Mail");
        // Puts the launch count at the limit so the next transition open reaches the ad branch.
        setCounter(AdConfigManager.KEY_LAUNCH_TIMES, AdConfigManager.config.adShowLimit);
        click(main, R.id.rv_main_apps, "Mail");
        Intent transition = nextStarted();

        // a VIP user skips the ad even when the quota allows one
        UserSession.setVip(true);
        open(transition);
        assertLaunched("com.example.mail");
        // The VIP user sees no remove-ads dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // Resets VIP so the steps below run as a normal user.
        UserSession.setVip(false);

        // logged out: going VIP asks to log in; coming back without VIP closes the screen
        TransitionUI screen = open(transition);
        assertEquals(app.getString(R.string.do_you_want_to_remove_ads_permanently),
                dialogText(R.id.tv_content));
        clickDialog(R.id.tv_confirm);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("go_pay_ui_tag", false));
        // Hands the login screen's cancelled result back; without VIP the transition screen
        // finishes.
        shadowOf(screen).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());

        // logged in: going VIP opens the pay screen; paid, the app opens
        UserSession.saveToken("token");
        screen = open(transition);
        clickDialog(R.id.tv_confirm);
        Intent pay = nextStarted();
        assertEquals(PayUI.class.getName(), pay.getComponent().getClassName());
        // VIP is set before the pay result arrives, because the transition screen checks it on
        // that result.
        UserSession.setVip(true);
        shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, null);
        assertLaunched("com.example.mail");
        UserSession.setVip(false);

        // watching the reward ad that the main screen loaded counts a shown ad, then opens the app
        waitFor(() -> AdActivity.gdtRewardVideoAd != null);
        open(transition);
        clickDialog(R.id.tv_cancel);
        // Watching the ad adds one to the shown-ads counter before the app opens.
        waitFor(() -> counter(AdConfigManager.KEY_SHOW_TIMES) == 1);
        assertLaunchedOnce("com.example.mail");

        // the day's ads used up: the app opens directly
        setCounter(AdConfigManager.KEY_SHOW_TIMES, AdConfigManager.config.adShowMax);
        // Kept so the identity check below proves that no new dialog was shown.
        Dialog last = ShadowDialog.getLatestDialog();
        open(transition);
        assertLaunched("com.example.mail");
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void appNotImportedToastsAndCloses() {
        // An intent naming an app that was never imported, sent straight to the transition screen.
        Intent intent = new Intent(app, TransitionUI.class)
                .putExtra(TransitionUI.EXTRA_APP_NAME, "Notes")
                .putExtra(TransitionUI.EXTRA_PACKAGE_NAME, "com.example.notes");
        TransitionUI screen = open(intent);
        // The toast formats the app's name into its text.
        assertEquals(app.getString(R.string.app_not_imported, "Notes"), latestToast());
        assertTrue(screen.isFinishing());
        assertNull(nextStarted());
    }

    // --- helpers ---

    private AppPickActivity openPicker(MainActivity main) {
        // Clicks the add button, checks that the picker was started and opens the intent it
        // started.
        main.findViewById(R.id.btn_add_app).performClick();
        Intent pickIntent = nextStarted();
        assertEquals(AppPickActivity.class.getName(), pickIntent.getComponent().getClassName());
        return open(pickIntent);
    }

    /** Add button, pick the app by name, hand the result back to the main screen. */
    private void pickAndImport(MainActivity main, String label) {
        main.findViewById(R.id.btn_add_app).performClick();
        Intent pickIntent = nextStarted();
        AppPickActivity pick = open(pickIntent);
        waitFor(() -> names(pick, R.id.rv_app_list).contains(label));
        click(pick, R.id.rv_app_list, label);
        // The picker's result code goes back to the main screen with null data; the picked app
        // itself is read from the work service.
        shadowOf(main).receiveResult(pickIntent, shadowOf(pick).getResultCode(), null);
        // Lets the main screen handle the result before the caller looks at the grid.
        idle();
    }

    private MainActivity importApp(String label) {
        MainActivity main = open(MainActivity.class);
        pickAndImport(main, label);
        return main;
    }

    /** Launched, and nothing more once the ad callbacks still on their way have come in. */
    private void assertLaunchedOnce(String pkg) {
        assertLaunched(pkg);
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(nextStarted());
    }

    /**
     * Takes the next started intent and checks that it is a launcher MAIN intent for the package.
     */
    private void assertLaunched(String pkg) {
        Intent launch = nextStarted();
        assertNotNull("nothing launched", launch);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(pkg, launch.getComponent().getPackageName());
    }

    /**
     * Idles first so that pending adapter updates are bound. It reads only the laid-out child
     * views, so the indexes match those used by click.
     */
    private static List<String> names(Activity activity, int listId) {
        idle();
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    /**
     * The label's index among the child views picks the view to click; an absent label fails with
     * its name.
     */
    private static void click(Activity activity, int listId, String label) {
        RecyclerView list = activity.findViewById(listId);
        int i = names(activity, listId).indexOf(label);
        assertTrue(label + " not shown", i >= 0);
        list.getChildAt(i).performClick();
        idle();
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        // A null comparator sorts in natural string order; the copy leaves the caller's list
        // untouched.
        copy.sort(null);
        return copy;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void clickDialog(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        view.performClick();
        idle();
    }

    /**
     * Counters live under the prefix plus the key and read as 0 before anything is written.
     */
    private int counter(String key) {
        return PrefsUtil.getSharedPreferences(app, AdConfigManager.PREFS_NAME).getInt(PrefixUtil.getPrefix() + key, 0);
    }

    private void setCounter(String key, int value) {
        // Commit writes synchronously, so the screen opened next reads the new value.
        PrefsUtil.getSharedPreferences(app, AdConfigManager.PREFS_NAME).edit()
                .putInt(PrefixUtil.getPrefix() + key, value).commit();
    }

    private static void idle() {
        // Runs the main looper's pending tasks without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
