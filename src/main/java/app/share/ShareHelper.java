/*
 * Hands content to WeChat, QQ or TIM by starting their activities directly with Intents, without
 * the share SDK. isAppInstalled queries the PackageManager and gates the QQ link and WeChat
 * Moments paths. The WeChat paths start fixed activity class names and turn an
 * ActivityNotFoundException into an install prompt. The share methods report failure only through
 * a short Toast on the application instance, or through a log in openQqLink.
 */
package app.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.quanevik.hidemaster.HmApp;
import com.quanevik.hidemaster.R;

import app.ads.Logger;
import app.util.UpdateUtils;

import java.io.File;
import java.util.ArrayList;

public class ShareHelper {

    public static final String TAG = ShareHelper.class.getSimpleName();

    /**
     * Package names checked against the PackageManager and used as component packages in explicit
     * Intents.
     */
    public final static String TIM_PACKAGE = "com.tencent.tim";
    public final static String WECHAT_PACKAGE = "com.tencent.mm";
    public final static String QQ_PACKAGE = "com.tencent.mobileqq";
    public final static String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public final static String FACEBOOK_PACKAGE = "com.facebook.katana";
    public final static String TWITTER_PACKAGE = "com.twitter.android";
    public final static String INSTAGRAM_PACKAGE = "com.instagram.android";
    public final static String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * A link prefix with the mqqopensdkapi scheme, the kind openQqLink recognizes when deciding
     * whether to prompt for a QQ install.
     */
    public final static String QQ_BIZ_AGENT_URL =
       "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    /**
     * Any failure of the lookup, including NameNotFoundException for an absent package, leaves
     * packageInfo null and reports false.
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try { packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);}
        catch (Exception ignored) { }

        return packageInfo != null;
    }

    public static void openQqLink(Context context, String link) {
        if(context == null)
            return;
        // Either QQ or TIM can open the link. When neither is installed, only mqqopensdkapi links
        // prompt the user; other links are dropped silently.
        if (!isAppInstalled(context, QQ_PACKAGE) && !isAppInstalled(context, TIM_PACKAGE)) {
            if (link.contains("mqqopensdkapi"))
                showToast(context.getString(R.string.please_install_qq));
            return;
        }

        Intent intent = new Intent().setData(Uri.parse(link));
        try {
            // A non-Activity context needs NEW_TASK to start an activity.
            if(!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start, such as no activity matching the link, is only logged and never
            // shown to the user.
            Logger.info(TAG, e.getMessage());
        }
    }

    /**
     * Opens WeChat's launcher screen, and the return after a successful start skips the toast. A
     * missing WeChat turns the notice into the install prompt; any other exception keeps the
     * default failure text.
     */
    public static void shareToWeChat(Activity context) {
        String notice = "分享失败";

        Intent intent = new Intent();
        ComponentName component = new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(component);

        try {
            context.startActivityForResult(intent, 0);
            return;
        } catch (ActivityNotFoundException e) {
            notice = context.getApplicationContext()
                             .getString(R.string.please_install_we_chat);
        } catch (Exception ignored) {}

        showToast(notice);
    }


    public static void shareImagesToTimeline(Context context, String dir){
        // Checked up front because the catch below would only show the generic failure text.
        if(!isAppInstalled(context.getApplicationContext(), WECHAT_PACKAGE)) {
            showToast(context.getString(R.string.please_install_we_chat));
            return;
        }
        try {
            Intent intent = new Intent();
            ComponentName component = new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);

            //目录中的分享图片
            ArrayList<Uri> imageUris = new ArrayList<>();
            // listFiles returns null for a missing or non-directory path; the intent is then sent
            // with an empty list.
            File[] totalFile = new File(dir).listFiles();
            if (totalFile != null) {
                for (File file : totalFile) {
                    Log.e(TAG, file.getAbsolutePath());
                    if (file.exists()) {
                        Uri uri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            uri = Uri.fromFile(file);
                        } else {
                            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                                                             file.getAbsolutePath(),
                                                                             file.getName(),
                                                                             null);
                            uri = Uri.parse(url);
                        }
                        imageUris.add(uri);
                    }
                }
            }
            intent.setType("image/*");
            // 分享多张
            intent.putExtra(Intent.EXTRA_STREAM, imageUris);
            context.startActivity(intent);
        } catch (Exception e) {
            showToast("分享失败");
        }
    }

    public static void shareImages(Activity context, ArrayList<Uri> uris) {

        Intent intent = new Intent();
        ComponentName component = new ComponentName(WECHAT_PACKAGE,
                                              "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // The stream extra is attached only for a non-empty list, so a null or empty list still
        // starts WeChat's image share screen, just without images.
        if (uris != null && uris.size() > 0) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        String notice = "分享失败";
        try {
            context.startActivityForResult(intent, 0);
            return;
        } catch (ActivityNotFoundException e) {
            notice = context.getApplicationContext()
                             .getString(R.string.please_install_we_chat);
        } catch (Exception ignored) {}

        showToast(notice);
    }

    /**
     * An empty varargs call sends an empty list. The read-grant flag lets WeChat open the content
     * Uris built on N and later.
     */
    public static void shareFiles(Activity context, File... files) {

        Intent intent = new Intent();
        ComponentName component = new ComponentName(WECHAT_PACKAGE,
                                              "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");

        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // a file:// uri may not leave the app on N and later: the FileProvider serves it
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? UpdateUtils.FileUris.getUriForFile(file) : Uri.fromFile(file);
            uris.add(uri);
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String notice = "分享失败";
        try {
            context.startActivityForResult(intent, 0);
            return;
        } catch (ActivityNotFoundException e) {
            notice = context.getApplicationContext()
                    .getString(R.string.please_install_we_chat);
        } catch (Exception ignored) {}

        showToast(notice);
    }

    /**
     * Uses the application instance, so callers need no Activity; like any Toast, it must run on a
     * thread with a Looper.
     */
    public static void showToast(String msg) {
        Toast.makeText(HmApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
