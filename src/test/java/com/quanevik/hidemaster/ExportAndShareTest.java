/*
 * Exercises two parts of the app that other apps reach. The first is the export content provider:
 * its call() hands out a binder through which companion apps list the apps imported into the
 * engine, check them, fetch their icons and read the VIP flag. The second is the share code,
 * ShareManager and ShareHelper. It turns share requests into intents aimed at platform apps and
 * passes files and bitmaps as FileProvider content URIs. It reports start, result and error to a
 * listener, or shows a toast when the target app is missing.
 */
package com.quanevik.hidemaster;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.quanevik.hidemaster.export.AppInstalledInfoProvider;
import com.quanevik.hidemaster.export.parcel.ExportAppInfo;
import com.quanevik.hidemaster.ui.MainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.export.IAppExportServiceManager;
import app.share.ShareHelper;
import app.share.ShareListener;
import app.share.ShareManager;
import app.util.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExportAndShareTest extends AppTestSupport {

    /**
     * This is the authority of the export provider; exportProxy calls the provider's method on
     * this URI.
     */
    private static final Uri EXPORT = Uri.parse("content://com.quanevik.hidemaster.export");

    @Test
    public void providerExportsTheHiddenAppsToCompanionApps() throws Exception {
        // Three apps are on the phone but only two are imported, so the mail app shows what the
        // export leaves out.
        installPhoneApp("com.example.notes", "Notes", false);
        installPhoneApp("com.example.maps", "Maps", false);
        installPhoneApp("com.example.mail", "Mail", false);
        importIntoEngine("com.example.notes");
        importIntoEngine("com.example.maps");

        IAppExportServiceManager export = exportProxy();
        List<ExportAppInfo> apps = export.getAppList();
        // The list holds only the imported apps, in import order, each with the label given at
        // install.
        assertEquals(2, apps.size());
        assertEquals("Notes", apps.get(0).appName);
        assertEquals("com.example.notes", apps.get(0).packageName);
        assertEquals("Maps", apps.get(1).appName);
        assertEquals("com.example.maps", apps.get(1).packageName);
        assertTrue(export.isAppInstalled("com.example.notes"));
        assertTrue(export.isAppInstalled("com.example.maps"));
        assertFalse(export.isAppInstalled("com.example.mail"));
        // This test never set the session VIP flag, so the export reports false.
        assertFalse(export.isHmVip());
        Bitmap icon = export.getAppIcon("com.example.maps");
        Drawable phoneIcon = app.getPackageManager().getApplicationInfo("com.example.maps", 0)
                .loadIcon(app.getPackageManager());
        // The exported icon has the phone icon's intrinsic size. A package that is installed but
        // not imported gets no icon.
        assertEquals(phoneIcon.getIntrinsicWidth(), icon.getWidth());
        assertEquals(phoneIcon.getIntrinsicHeight(), icon.getHeight());
        assertNull(export.getAppIcon("com.example.mail"));
    }

    @Test
    public void exportBinderRoundTripFollowsTheSessionAndRefusesTheUnknown() throws Exception {
        IAppExportServiceManager export = exportProxy();
        // With nothing imported, the export answers with an empty list, null and false instead of
        // failing.
        assertEquals(Collections.emptyList(), export.getAppList());
        assertNull(export.getAppIcon("com.example.none"));
        assertFalse(export.isAppInstalled("com.example.none"));

        // The VIP answer is read from UserSession on each call, so flipping it in either direction
        // shows through the same proxy.
        UserSession.setVip(true);
        assertTrue(export.isHmVip());
        UserSession.setVip(false);
        assertFalse(export.isHmVip());

        // the interface transaction answers the descriptor; codes it does not know are not handled
        IBinder binder = export.asBinder();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION is the standard Binder code whose reply carries the interface
        // descriptor string. An unknown code such as 99 makes transact return false instead of
        // throwing.
        assertTrue(binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        reply.setDataPosition(0);
        assertEquals(IAppExportServiceManager.Stub.DESCRIPTOR, reply.readString());
        assertFalse(binder.transact(99, data, reply, 0));
        data.recycle();
        reply.recycle();
        // An unknown method name on the provider yields a null bundle.
        assertNull(app.getContentResolver().call(EXPORT, "other", null, null));
    }

    @Test
    public void shareHandsTextToThePlatformAppOrReportsAnError() {
        MainActivity activity = open(MainActivity.class);
        List<String> events = listen();

        // WeChat is not installed yet, so the share reports an error and starts nothing.
        ShareManager.getInstance().shareText(activity, SHARE_MEDIA.WEIXIN, "隐身大师");
        assertTrue(events.contains("error WEIXIN"));
        assertFalse(events.contains("result WEIXIN"));
        assertNull(nextStarted());

        events.clear();
        installPhoneApp("com.tencent.mm", "微信", false);
        ShareManager.getInstance().shareText(activity, SHARE_MEDIA.WEIXIN, "隐身大师");
        Intent sent = nextStarted();
        // Once the package is installed, the text goes out as ACTION_SEND aimed at that package
        // with setPackage, and the listener hears start and then result.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("隐身大师", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[start WEIXIN, result WEIXIN]", events.toString());
        // ShareManager is a singleton, so the listener is removed to stop it holding this test's
        // list into the next test.
        ShareManager.getInstance().setListener(null);
    }

    @Test
    public void shareManagerSendsWebPagesBitmapsAndTheLauncherIcon() throws Exception {
        MainActivity activity = open(MainActivity.class);
        installPhoneApp("com.tencent.mobileqq", "QQ", false);
        List<String> events = listen();
        ShareManager share = ShareManager.getInstance();

        share.shareWebPage(activity, SHARE_MEDIA.QQ, "隐身大师", "隐藏你的应用", "", "http://localhost/hm");
        Intent web = nextStarted();
        assertEquals("com.tencent.mobileqq", web.getPackage());
        assertEquals("隐身大师", web.getStringExtra(Intent.EXTRA_SUBJECT));
        // The web page becomes a subject holding the title and a text holding the description, a
        // newline and then the URL.
        assertEquals("隐藏你的应用\nhttp://localhost/hm", web.getStringExtra(Intent.EXTRA_TEXT));
        // with no picture address the card's thumbnail is the launcher icon
        Bitmap launcher = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        // Matching the decoded launcher bitmap's width shows that the empty picture address fell
        // back to the icon.
        assertEquals(launcher.getWidth(), sharedImage(web).getWidth());

        Bitmap bitmap = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
        share.shareBitmap(activity, SHARE_MEDIA.QZONE, bitmap);
        Bitmap sentBitmap = sharedImage(nextStarted());
        // The 12 × 7 bitmap arrives at the same size, so it is shared without scaling.
        assertEquals(12, sentBitmap.getWidth());
        assertEquals(7, sentBitmap.getHeight());

        share.shareResourceImage(activity, SHARE_MEDIA.QQ, activity.getResources());
        Bitmap sentIcon = sharedImage(nextStarted());
        assertEquals(launcher.getWidth(), sentIcon.getWidth());
        assertEquals(launcher.getHeight(), sentIcon.getHeight());
        // Each of the three shares reports start and then result for its own platform, in call
        // order.
        assertEquals("[start QQ, result QQ, start QZONE, result QZONE, start QQ, result QQ]", events.toString());

        // nothing to share: no share starts and the listener hears nothing
        events.clear();
        // Empty text, a null bitmap and null resources are each dropped before any start event.
        share.shareText(activity, SHARE_MEDIA.QQ, "");
        share.shareBitmap(activity, SHARE_MEDIA.QQ, null);
        share.shareResourceImage(activity, SHARE_MEDIA.QQ, null);
        assertNull(nextStarted());
        assertEquals("[]", events.toString());
        share.setListener(null);
    }

    @Test
    public void shareHelperStartsWeChatAndQqScreensOrSaysTheAppIsMissing() throws Exception {
        MainActivity activity = open(MainActivity.class);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves; this is what a missing WeChat or QQ looks like to ShareHelper.
        shadowOf(app).checkActivities(true);
        // a folder with no pictures yet (this host has no MediaStore to take pictures into)
        String dir = new File(app.getCacheDir(), "timeline").getPath();
        ArrayList<Uri> uris = new ArrayList<>(Collections.singletonList(Uri.parse("content://media/1")));

        ShareHelper.shareToWeChat(activity);
        ShareHelper.shareImages(activity, uris);
        ShareHelper.shareImagesToTimeline(activity, dir);
        ShareHelper.openQqLink(activity, ShareHelper.QQ_BIZ_AGENT_URL + "abc");
        ShareHelper.openQqLink(activity, "http://qm.qq.com/abc"); // not an open-SDK link: no prompt
        assertNull(nextStarted());
        // Five calls give four toasts, because the link that is not an open-SDK link is dropped
        // silently. The WeChat prompt shows, the share-failed text never does, and the QQ prompt
        // comes last.
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("请先安装微信"));
        assertFalse(ShadowToast.showedToast("分享失败"));
        assertEquals("请先安装QQ", latestToast());

        installPhoneApp(ShareHelper.WECHAT_PACKAGE, "微信", false);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each WeChat screen is registered with the filter it needs; the two share screens use one
        // SEND_MULTIPLE image filter object.
        addActivity(ShareHelper.WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI", main);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND_MULTIPLE, "image/*");
        addActivity(ShareHelper.WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI", send);
        addActivity(ShareHelper.WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI", send);
        installPhoneApp(ShareHelper.TIM_PACKAGE, "TIM", false);
        IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
        link.addDataScheme("mqqopensdkapi");
        // TIM is the only installed app declaring the mqqopensdkapi scheme, and it is installed
        // without a launcher screen of its own being needed.
        addActivity(ShareHelper.TIM_PACKAGE, "com.tencent.tim.JumpActivity", link);

        ShareHelper.shareToWeChat(activity);
        Intent launcher = nextStarted();
        assertEquals("com.tencent.mm.ui.LauncherUI", launcher.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());

        ShareHelper.shareImages(activity, uris);
        Intent images = nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", images.getComponent().getClassName());
        assertEquals(uris, images.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // files leave the app as content uris the platform app may read
        File picture = new File(app.getCacheDir(), "shot.png");
        // shot.png is never written here; only the mapping to a FileProvider URI under the "cache"
        // path is checked, together with the read grant.
        ShareHelper.shareFiles(activity, picture);
        Intent files = nextStarted();
        assertEquals("content://com.quanevik.hidemaster.fileprovider/cache/shot.png",
                files.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());
        assertTrue((files.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        ShareHelper.shareImagesToTimeline(activity, dir);
        Intent timeline = nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, timeline.getAction());
        assertEquals("image/*", timeline.getType());
        // An empty folder still starts the timeline screen, with an empty stream list.
        assertTrue(timeline.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());

        // This is called with the application context, not an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK to start.
        ShareHelper.openQqLink(app, ShareHelper.QQ_BIZ_AGENT_URL + "abc");
        Intent qq = nextStarted();
        assertEquals(ShareHelper.QQ_BIZ_AGENT_URL + "abc", qq.getDataString());
        assertTrue((qq.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // No toast was added after the platform apps were installed.
        assertEquals(4, ShadowToast.shownToastCount());
        shadowOf(app).checkActivities(false);
    }

    /** What a companion app holds: the provider's binder behind the marshalling Proxy. */
    private IAppExportServiceManager exportProxy() {
        Bundle bundle = app.getContentResolver().call(EXPORT, AppInstalledInfoProvider.APP_EXPORT_METHOD, null, null);
        // Stub.Proxy over the raw binder sends every call through Parcel marshalling and the
        // Stub's onTransact, as a remote client would. Stub.asInterface would return the local
        // object in-process and skip that path.
        return new IAppExportServiceManager.Stub.Proxy(bundle.getBinder(AppInstalledInfoProvider.KEY_EXPORT_BINDER));
    }

    private List<String> listen() {
        final List<String> events = new ArrayList<>();
        ShareManager.getInstance().setListener(new ShareListener() {
            // Each callback appends "kind PLATFORM", so tests compare the whole event order
            // through toString().
            public void onResult(SHARE_MEDIA platform) { events.add("result " + platform); }
            public void onError(SHARE_MEDIA platform) { events.add("error " + platform); }
            public void onCancel(SHARE_MEDIA platform) { events.add("cancel " + platform); }
            public void onStart(SHARE_MEDIA platform) { events.add("start " + platform); }
        });
        return events;
    }

    /** The image a platform app would read from the shared content URI. */
    private Bitmap sharedImage(Intent sent) {
        assertEquals("image/png", sent.getType());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quanevik.hidemaster.fileprovider", uri.getAuthority());
        // the file the provider's cache-path "cache" maps the uri to
        return BitmapFactory.decodeFile(app.getCacheDir() + uri.getPath().substring("/cache".length()));
    }

    /** A screen of a platform app, with the intent filter it declares. */
    private void addActivity(String pkg, String cls, IntentFilter filter) {
        ComponentName component = new ComponentName(pkg, cls);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it would
        // never match. The caller's filter object is changed by this.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
