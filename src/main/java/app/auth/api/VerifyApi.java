/*
 * Sends phone-verification, login and purchase-status requests through ApiClient and reports the
 * results to an AuthCallback that is held in a SoftReference. sendCode and verify show a network
 * hint toast when the device is offline. queryProducts instead does nothing at all when offline or
 * when UserSession reports no login. Each response handler reads the callback from its reference
 * and drops the result if the reference has been cleared, so the caller is only held softly.
 * verify turns the response into an AccessToken, while queryProducts updates the VIP flag in
 * UserSession before reporting it.
 */
package app.auth.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.ads.ApiClient;
import app.auth.model.AccessToken;
import app.auth.callback.AuthCallback;
import app.util.MapUtils;
import app.util.NetworkUtils;
import app.util.ToastUtils;
import app.util.UserSession;

import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.ui.pay.bean.PurchasedStateBean;

import java.lang.ref.SoftReference;
import java.util.List;

public class VerifyApi {

    /**
     * Requests a verification code for the mobile number. A successful response produces no
     * callback; only a failure reaches onVerifyFailed.
     */
    public void sendCode(final SoftReference<AuthCallback> callback, Context context, String mobile) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            String rawParams = MapUtils.buildMap(
                    "mobile", mobile
            );
            ApiClient.sendRequest(context, 3, "send", rawParams, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onFailure(Exception e) {
                    AuthCallback cal = callback.get();
                    // The SoftReference may have been cleared under memory pressure, in which case
                    // the failure is dropped.
                    if (cal == null) return;
                    cal.onVerifyFailed(e);
                }
            });
        } else {
            ToastUtils.showShort(R.string.please_check_the_network_connection_and_try_again);
        }
    }

    /**
     * Sends the mobile, code and imei. A success response is parsed into an AccessToken and handed
     * to onLoginSuccess.
     */
    public void verify(SoftReference<AuthCallback> callback, Context context, String mobile, final String vcode, String imei) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            String rawParams = MapUtils.buildMap(
                    "mobile", mobile,
                    "vcode", vcode,
                    "imei", imei
            );
            ApiClient.sendRequest(context, 3, "verify", rawParams, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    AuthCallback cal = callback.get();
                    if (cal == null) return;
                    AccessToken token = AccessToken.parse(data);
                    // parse returns null only when the body is not a JSON object; in that case
                    // neither onLoginSuccess nor onVerifyFailed is called.
                    if (token == null) return;
                    cal.onLoginSuccess(token);
                }

                @Override
                public void onFailure(Exception e) {
                    AuthCallback cal = callback.get();
                    if (cal == null) return;
                    cal.onVerifyFailed(e);
                }
            });
        } else {
            ToastUtils.showShort(R.string.please_check_the_network_connection_and_try_again);
        }
    }

    /**
     * 查询购买状态
     */
    public void queryProducts(final Context context, final SoftReference<AuthCallback> callback) {

        // Both conditions must hold, otherwise no request is sent and no callback method is
        // called.
        if (NetworkUtils.isNetworkAvailable(context) && UserSession.isLoggedIn()) {
            String rawParams = MapUtils.buildMap(
                    "accessToken", UserSession.getAccessToken()
            );
            ApiClient.sendRequest(context, 7, "products", rawParams, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    // The body must be a JSON array of purchase entries, which Gson maps to a
                    // typed list through the TypeToken.
                    List<PurchasedStateBean> purchasedBasicBeans = new Gson().fromJson(data, new TypeToken<List<PurchasedStateBean>>() {
                    }.getType());
                    // Any entry whose type is 10 sets the VIP flag. The loop only ever sets it, so
                    // isVip below reports whatever UserSession holds, including a true value from
                    // an earlier query.
                    for (PurchasedStateBean purchasedStateBean : purchasedBasicBeans) {
                        if (purchasedStateBean.getType() == 10) {
                            UserSession.setVip(true);
                        }
                    }
                    // Unlike sendCode and verify, this handler tolerates a null reference as well
                    // as a cleared one.
                    if (callback == null) return;
                    AuthCallback authCallback = callback.get();
                    if (authCallback == null) return;
                    authCallback.onVipStatus(UserSession.isVip());
                }

                @Override
                public void onFailure(Exception e) {
                    if (callback == null) return;
                    AuthCallback cal = callback.get();
                    if (cal == null) return;
                    cal.onProductsFailed(e);
                }
            });
        }
    }
}
