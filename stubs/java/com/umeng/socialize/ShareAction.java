// Stand-in for the UMeng share SDK's ShareAction. share() hands the text, web page (with its thumbnail) or
// image to the chosen platform's app by an ACTION_SEND intent aimed at that app's package, reporting onStart
// then onResult, or onError when the app is not installed or cannot take the share.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareAction {

    /** Shared images are written here, under the app's cache dir (a FileProvider cache-path). */
    static final String SHARE_DIR = "umeng_share";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private String follow;
    private UMWeb web;
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    /** The account to follow after a Sina Weibo share; no platform here acts on it. */
    public ShareAction withFollow(String follow) {
        this.follow = follow;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
        }
        if (platform == null) {
            reportError(new IllegalStateException("no share platform chosen"));
            return;
        }
        String pkg = packageOf(platform);
        if (!isInstalled(pkg)) {
            reportError(new IllegalStateException(platform + " app " + pkg + " is not installed"));
            return;
        }
        try {
            activity.startActivity(buildIntent(pkg));
        } catch (Exception e) {
            reportError(e);
            return;
        }
        // onResult is reported as soon as the platform app is started, before the user has shared
        // anything, so a cancelled share still counts as a result here, unlike the UMeng SDK,
        // which reports onResult only after the platform confirms the share.
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private Intent buildIntent(String pkg) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(pkg);
        StringBuilder body = new StringBuilder();
        append(body, text);
        UMImage picture = image;
        if (web != null) {
            if (TextUtils.isEmpty(text)) {
                append(body, web.getDescription());
            }
            append(body, web.toUrl());
            if (!TextUtils.isEmpty(web.getTitle())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            }
            // a web page's card carries its thumbnail
            picture = web.getThumb();
        }
        Bitmap bitmap = picture == null ? null : picture.asBitmap();
        if (bitmap != null) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, saveImage(bitmap));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            if (image != null) {
                append(body, image.toUrl());
            }
            if (body.length() == 0) {
                throw new IllegalStateException("nothing to share");
            }
            intent.setType("text/plain");
        }
        if (body.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        }
        return intent;
    }

    private static void append(StringBuilder body, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (body.length() > 0) {
            body.append('\n');
        }
        body.append(part);
    }

    private Uri saveImage(Bitmap bitmap) throws IOException {
        File dir = new File(activity.getCacheDir(), SHARE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            out.close();
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private boolean isInstalled(String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void reportError(Throwable t) {
        if (callback != null) {
            callback.onError(platform, t);
        }
    }

    private static String packageOf(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case SINA:
            default:
                return "com.sina.weibo";
        }
    }
}
