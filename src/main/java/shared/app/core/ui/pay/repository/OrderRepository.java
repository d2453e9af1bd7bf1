/*
 * Each method sends one ApiClient request, named price, order or query, and turns its reply or
 * failure into at most one PayView callback, looked up from the SoftReference when the reply
 * arrives. Price and order problems go to onOrderRequestError, query problems to onPaymentError,
 * whether the request failed or its reply did not parse.
 */
package shared.app.core.ui.pay.repository;

import android.content.Context;

import app.ads.ApiClient;
import app.pay.model.OrderBean;
import app.pay.model.WechatPayInfo;
import app.util.MapUtils;
import app.util.UserSession;
import shared.app.core.ui.pay.view.PayView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.SoftReference;

/**
 * VIP price, order creation and order query against the server. Each call holds its view through a
 * SoftReference, so results are dropped silently once the view has been collected.
 */
public class OrderRepository {

    public void loadPayAmount(Context context, final SoftReference<PayView> view) {
        // The only field is the access token; buildMap takes alternating keys and values.
        String rawParams = MapUtils.buildMap(
                "accessToken", UserSession.getAccessToken()
        );
        ApiClient.sendRequest(context, 7, "price", rawParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String data) {
                PayView payView = view.get();
                if (payView == null) return;
                try {
                    // The price is read as a double and narrowed to float, e.g. {"price":19.9}
                    // gives 19.9f; a missing or non-numeric price throws and becomes an order
                    // error.
                    float price = (float) new JSONObject(data).getDouble("price");
                    payView.onPayAmountLoaded(price);
                } catch (JSONException e) {
                    payView.onOrderRequestError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                PayView payView = view.get();
                if (payView == null) return;
                payView.onOrderRequestError(e);
            }
        });
    }

    /**
     * json is the PayBean; the answer carries the fields of the chosen channel's payment.
     */
    public void createOrder(Context context, final SoftReference<PayView> view, String json) {
        // The body goes out exactly as the caller built it; no token is added here.
        ApiClient.sendRequest(context, 7, "order", json, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String data) {
                PayView payView = view.get();
                if (payView == null) return;
                // A reply that does not parse is reported as a JSONException carrying the raw
                // reply text.
                WechatPayInfo payInfo = WechatPayInfo.parse(data);
                if (payInfo == null) {
                    payView.onOrderRequestError(new JSONException(data));
                    return;
                }
                payView.onOrderCreated(payInfo);
            }

            @Override
            public void onFailure(Exception e) {
                PayView payView = view.get();
                if (payView == null) return;
                payView.onOrderRequestError(e);
            }
        });
    }

    public void queryOrder(Context context, final SoftReference<PayView> view, int channel, String tradeNo) {
        // The query names the order by channel and trade number along with the token.
        String rawParams = MapUtils.buildMap(
                "accessToken", UserSession.getAccessToken(),
                "channel", channel,
                "tradeNo", tradeNo
        );
        ApiClient.sendRequest(context, 7, "query", rawParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String data) {
                PayView payView = view.get();
                if (payView == null) return;
                OrderBean orderBean = OrderBean.parse(data);
                if (orderBean == null) {
                    // Unlike the other two methods, a bad reply here goes to onPaymentError.
                    payView.onPaymentError(new JSONException(data));
                    return;
                }
                payView.onPaymentStatusChanged(orderBean);
            }

            @Override
            public void onFailure(Exception e) {
                PayView payView = view.get();
                if (payView == null) return;
                payView.onPaymentError(e);
            }
        });
    }
}
