package com.quanevik.hidemaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quanevik.hidemaster.export.AppInstalledInfoProvider;
import com.quanevik.hidemaster.export.parcel.ExportAppInfo;
import com.quanevik.hidemaster.ui.MainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.export.IAppExportServiceManager;
import app.info.AppInfo;
import app.installer.AppInstaller;
import app.share.ShareListener;
import app.share.ShareManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExportAndShareTest extends AppTestSupport {

    @Test
    public void providerExportsTheHiddenAppsToCompanionApps() throws Exception {
        installPhoneApp("com.example.notes", "Notes", false);
        installPhoneApp("com.example.maps", "Maps", false);
        AppInfo notes = AppInfo.fromApplicationInfo(app, app.getPackageManager().getApplicationInfo("com.example.notes", 0));
        AppInstaller.installApp(notes, new AppInstaller.InstallCallback() {
            public void onAlreadyInstalled() {}
            public void onEngineMissing() {}
            public void onInstallFailed() {}
            public void onInstalled() {}
        });

        Bundle bundle = app.getContentResolver().call(Uri.parse("content://com.quanevik.hidemaster.export"),
                AppInstalledInfoProvider.APP_EXPORT_METHOD, null, null);
        // a companion app talks to the binder through the marshalling proxy
        IAppExportServiceManager export = new IAppExportServiceManager.Stub.Proxy(
                bundle.getBinder(AppInstalledInfoProvider.KEY_EXPORT_BINDER));
        List<ExportAppInfo> apps = export.getAppList();
        assertEquals(1, apps.size());
        assertEquals("Notes", apps.get(0).appName);
        assertEquals("com.example.notes", apps.get(0).packageName);
        assertTrue(export.isAppInstalled("com.example.notes"));
        assertFalse(export.isAppInstalled("com.example.maps"));
        assertFalse(export.isHmVip());
        assertNotNull(export.getAppIcon("com.example.notes"));
        assertNull(export.getAppIcon("com.example.maps"));
        assertNull(app.getContentResolver().call(Uri.parse("content://com.quanevik.hidemaster.export"), "other", null, null));
    }

    @Test
    public void shareHandsTextToThePlatformAppOrReportsAnError() {
        MainActivity activity = open(MainActivity.class);
        final List<String> events = new ArrayList<>();
        ShareManager.getInstance().setListener(new ShareListener() {
            public void onResult(SHARE_MEDIA platform) { events.add("result " + platform); }
            public void onError(SHARE_MEDIA platform) { events.add("error " + platform); }
            public void onCancel(SHARE_MEDIA platform) { events.add("cancel " + platform); }
            public void onStart(SHARE_MEDIA platform) { events.add("start " + platform); }
        });

        ShareManager.getInstance().shareText(activity, SHARE_MEDIA.WEIXIN, "隐身大师");
        assertTrue(events.contains("error WEIXIN"));
        assertNull(nextStarted());

        events.clear();
        installPhoneApp("com.tencent.mm", "微信", false);
        ShareManager.getInstance().shareText(activity, SHARE_MEDIA.WEIXIN, "隐身大师");
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("隐身大师", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[start WEIXIN, result WEIXIN]", events.toString());
        ShareManager.getInstance().setListener(null);
    }
}
