// Stand-in for the UMeng share SDK's SHARE_MEDIA: the platforms a share can go to (those ShareManager
// configures: QQ and Qzone, WeChat and its timeline, Sina Weibo).
package com.umeng.socialize.bean;

/**
 * The SDK's enum names many more platforms than these five.
 */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
