// Stand-in for the QQ Wallet open SDK's api (also named b.j.b.a.a.a_2 in PayUI's first commit). No payment is
// made here: d() sends the request back through its callback scheme at once, as QQ Wallet would after the
// user left it, carrying a cancelled result (errCode -1) unless a test sets answerErrCode. handleIntent reads
// that result and hands it to the listener.
package base.qq.sdk.pay.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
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
    static final int ERR_CANCELLED = -1;
    /** The app's activity that takes the callback scheme, used when no intent filter resolves it. */
    static final String CALLBACK_ACTIVITY = "com.quanevik.hidemaster.qqapi.CallbackActivity";

    static final String KEY_ERR_CODE = "errCode";
    static final String KEY_ERR_STR = "errStr";
    static final String KEY_SERIAL_NUMBER = "serialNumber";

    private final Context context;
    private final String appId;

    QQPayApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Reads a pay result sent to the callback scheme and hands it to the listener; false when the
     * intent carries none.
     */
    public boolean handleIntent(Intent intent, QQPayApiListener listener) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !API_PAY.equals(data.getHost()) || listener == null) {
            return false;
        }
        String errCode = data.getQueryParameter(KEY_ERR_CODE);
        if (errCode == null) {
            return false;
        }
        PayResponse response = new PayResponse();
        try {
            response.errCode = Integer.parseInt(errCode);
        } catch (NumberFormatException e) {
            return false;
        }
        response.errStr = data.getQueryParameter(KEY_ERR_STR);
        response.serialNumber = data.getQueryParameter(KEY_SERIAL_NUMBER);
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
     * execApi: sends a checked request; false when it is incomplete, QQ is missing or nothing takes
     * the callback scheme.
     */
    public boolean d(b.j.b.a.c.b.a_2 request) {
        if (request == null || !request.a() || !isQQInstalled()) {
            return false;
        }
        Integer answer = answerErrCode;
        int errCode = answer != null ? answer : ERR_CANCELLED;
        Uri uri = Uri.parse(request.f + "://" + API_PAY).buildUpon()
                .appendQueryParameter(KEY_ERR_CODE, String.valueOf(errCode))
                .appendQueryParameter(KEY_ERR_STR, errStrOf(errCode))
                .appendQueryParameter(KEY_SERIAL_NUMBER, request.e)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            intent.setComponent(new ComponentName(context.getPackageName(), CALLBACK_ACTIVITY));
        }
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

    private static String errStrOf(int errCode) {
        if (errCode == 0) {
            return "";
        }
        return errCode == ERR_CANCELLED ? "用户取消" : "支付失败";
    }
}
