// Stand-in for the QQ Wallet open SDK's api factory (also named b.j.b.a.a.c_2 in PayUI's first commit).
package base.qq.sdk.pay.api;

import android.content.Context;

public class QQPayApiFactory {

    public static QQPayApi create(Context context, String appId) {
        return new QQPayApi(context, appId);
    }
}
