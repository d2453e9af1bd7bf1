/*
 * Wraps the Umeng share SDK. initPlatforms registers app credentials for QQ Zone, WeChat and Sina
 * Weibo, and each share method builds a ShareAction for one platform with text, an image or a web
 * page. Every ShareAction gets the same shareListener, which forwards SDK callbacks to the single
 * ShareListener held here, so a later setListener replaces the earlier receiver. onActivityResult
 * hands an Activity's results on to the SDK.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.quanevik.hidemaster.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareManager {

    /**
     * Credentials passed to PlatformConfig in initPlatforms; the WeChat pair is also returned by
     * the getters below.
     */
    public static final String WEIXIN_APP_ID="YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_SECRET="YOUR_WEIXIN_SECRET";

    public static final String SINA_APP_KEY="YOUR_SINA_APP_KEY";
    public static final String SINA_SECRET="YOUR_SINA_SECRET";

    public static final String QQ_APP_ID="YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY="YOUR_QQ_APP_KEY";

    public static final String FOLLOW_NAME="隐身大师";

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    public static ShareManager instance;
    public ShareListener listener;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance=new ShareManager();
        }
        return instance;
    }

    public static String getWeixinAppId() {
        // 微信开发平台申请的APPID
        return WEIXIN_APP_ID;
    }

    public static String getWeixinSecret() {
        // 微信开发平台申请的APPSECRET
        return WEIXIN_SECRET;
    }

    /**
     * Registers each platform's credentials with PlatformConfig and builds no share; the Weibo
     * call also passes a redirect URL.
     */
    public void initPlatforms() {
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
        PlatformConfig.setWeixin(getWeixinAppId(), getWeixinSecret());
        PlatformConfig.setSinaWeibo(SINA_APP_KEY, SINA_SECRET, "http://sns.whalecloud.com");
    }
    
    /**
     * Passes the result to the SDK instance for this context, so flows that return through an
     * Activity result can finish.
     */
    public void onActivityResult(Context mContext, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every ShareAction here uses this object. Each callback does nothing while no listener is
     * set, and onError drops the Throwable and passes only the platform.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            if(listener == null)
                return;
            listener.onStart(platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(listener == null)
                return;
            listener.onResult(platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(listener == null)
                return;
            listener.onError(platform);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(listener == null)
                return;
            listener.onCancel(platform);
        }
    };

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * An empty or null picUrl falls back to the launcher icon as thumbnail. The context is cast to
     * Activity, so a non-Activity context throws ClassCastException before any share starts. The
     * description is sent both as the page description and as the share text.
     */
    public void shareWebPage(Context mContext, SHARE_MEDIA platform, String title,
                             String description, String picUrl, String url) {
        //资源图片
        UMImage thumb;
        if (TextUtils.isEmpty(picUrl)) {
            thumb =new UMImage(mContext, R.mipmap.ic_launcher);
        } else {
            thumb =new UMImage(mContext, picUrl);
        }
        //链接
        UMWeb web =new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(description);//描述
        web.setThumb(thumb);//缩略图

        new ShareAction((Activity) mContext)
                .setPlatform(platform)
                .setCallback(shareListener)
                .withText(description)
                .withFollow(FOLLOW_NAME)
                .withMedia(web)
                .share();
    }

    /**
     * A null bitmap is ignored; the thumbnail is a second UMImage of the same bitmap.
     */
    public void shareBitmap(Context mContext, SHARE_MEDIA platform, Bitmap bitmap) {
        if (bitmap == null)
            return;
        //图片
        UMImage image=new UMImage(mContext, bitmap);
        image.setThumb(new UMImage(mContext, bitmap));
        new ShareAction((Activity) mContext)
                .setPlatform(platform)
                .setCallback(shareListener)
                .withMedia(image)
                .share();
    }

    /**
     * Always shares the launcher icon decoded from resources, with the image as its own thumbnail.
     * Returns without sharing if either argument is null or decoding yields no bitmap.
     */
    public void shareResourceImage(Activity context, SHARE_MEDIA platform, Resources resources) {
        if(context == null || resources == null)
            return;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);

        if (bitmap == null)
            return;

        UMImage image = new UMImage(context, bitmap);
        image.setThumb(image);
        new ShareAction(context).setCallback(shareListener)
                                .setPlatform(platform)
                                .withMedia(image)
                                .share();
    }

    /**
     * Empty or null text is skipped; as in the other share methods, the context must be an
     * Activity.
     */
    public void shareText(Context mContext, SHARE_MEDIA platform, String text) {
        if(TextUtils.isEmpty(text))
            return;
        new ShareAction((Activity)mContext).setCallback(shareListener)
                                           .setPlatform(platform)
                                           .withText(text)
                                           .share();
    }
}
