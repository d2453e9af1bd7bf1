// Stand-in for the QQ Wallet open SDK's api (also named b.j.b.a.a.a_2 in PayUI's first commit). No payment is
// made here: d() sends the request back through its callback scheme at once, as QQ Wallet would after the
// user left it, carrying a cancelled result (errCode -1) unless a test sets answerErrCode. handleIntent reads
// that result and hands it to the listener.
package base.qq.sdk.pay.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import base.qq.sdk.pay.model.resp.PayResponse;

public class QQPayApi {

    /**
     * Test hook: the errCode the next payments answer (0 paid, other values failed). Null, the
     * default, answers -1 (the user cancelled).
     */
    public static volatile Integer answerErrCode = null;

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String API_PAY = "pay";

    private final Context context;

    QQPayApi(Context context, String appId) {
        this.context = context;
    }

    /**
     * Reads a pay result sent to the callback scheme and hands it to the listener; false when the
     * intent carries none.
     */
    public boolean handleIntent(Intent intent, QQPayApiListener listener) {
        Uri data = intent == null ? null : intent.getData();
        String errCode = data == null ? null : data.getQueryParameter("errCode");
        if (errCode == null || listener == null) {
            return false;
        }
        PayResponse response = new PayResponse();
        response.errCode = Integer.parseInt(errCode);
        listener.onPayFinish(response);
        return true;
    }

    /**
     * isMobileQQSupportApi: only payment is supported, and only when mobile QQ is installed.
     */
    public boolean b(String api) {
        return API_PAY.equals(api) && isQQInstalled();
    }

    /**
     * execApi: sends a checked request back through its callback scheme; false when it is
     * incomplete, QQ is missing or nothing takes the scheme.
     */
    public boolean d(b.j.b.a.c.b.a_2 request) {
        if (request == null || !request.a() || !isQQInstalled()) {
            return false;
        }
        int errCode = answerErrCode != null ? answerErrCode : -1;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.f + "://" + API_PAY + "?errCode=" + errCode))
                .setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private boolean isQQInstalled() {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
