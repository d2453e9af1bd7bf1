/*
 * Receives a share's outcome (start, success, error or cancel) for one platform.
 */
package app.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享回调
 */
public interface ShareListener {

    /**
     * 分享结果
     */
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform);

    void onCancel(SHARE_MEDIA platform);

    void onStart(SHARE_MEDIA platform);
}
