/*
 * Runs a payment screen for buying VIP status through Alipay, WeChat or QQ wallet. onCreate
 * registers for EventBus events, sets up the WeChat and QQ SDK handles and asks OrderRepository
 * for the price; onPayAmountLoaded then builds the plan list and the payment-method list. Tapping
 * confirm checks that the chosen client app is installed, then requestOrder posts the order, and
 * onOrderCreated hands the server's reply to the matching SDK. Alipay results come back through
 * the main-thread handler, and the other results come back as EventBus Bounds events; both routes
 * end in queryOrderStatus, whose server answer reaches onPaymentStatusChanged. The selection
 * fields and orderNumber are the state shared by these steps.
 */
package com.quanevik.hidemaster.ui.pay.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Bounds;
import app.ads.Logger;
import app.ui.dialog.CancelableConfirmListener;
import app.ui.dialog.CommonDialog;
import app.pay.model.AlipayResult;
import app.pay.model.AuthResult;
import app.pay.model.OrderBean;
import app.pay.model.SettingBean;
import app.pay.model.WechatPayInfo;
import shared.app.core.ui.pay.repository.OrderRepository;
import shared.app.core.ui.pay.view.PayView;
import app.util.Analytics;
import app.util.NetworkUtils;
import app.util.ToastUtils;
import app.util.UserSession;
import app.share.ShareHelper;

import base.qq.sdk.pay.api.QQPayApi;
import base.qq.sdk.pay.api.QQPayApiFactory;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.base.BaseUtilsActivity;
import com.quanevik.hidemaster.ui.pay.adapter.PayTypeAdapter;
import com.quanevik.hidemaster.ui.pay.adapter.PaymentMethodAdapter;
import com.quanevik.hidemaster.ui.pay.bean.PayBean;
import com.quanevik.hidemaster.ui.pay.bean.PayItemsBean;
import com.quanevik.hidemaster.ui.pay.bean.PayTypeBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayUI extends BaseUtilsActivity implements View.OnClickListener, PayView, BaseQuickAdapter.OnItemClickListener {

    /**
     * Assigned in initViews and written only by updateTotalAmount, so it must be set before the
     * first price is shown.
     */
    public TextView totalAmountView;

    /**
     * Holds the sort value of the chosen method row: 1, 2 or 3, the same values onClick switches
     * on and that are sent to the server. It starts at 2 because the second row is the one
     * initPaymentMethods creates already enabled.
     */
    public int selectedPaymentMethod = 2;
    /**
     * Set from the chosen plan row's type, first when the plan list is built and then on each tap;
     * requestOrder copies it into the single order item.
     */
    public int selectedPayType;

    /**
     * Only MSG_ALIPAY_RESULT is sent by the code here, from the Alipay worker thread;
     * MSG_AUTH_RESULT is handled but never posted.
     */
    public static final int MSG_ALIPAY_RESULT = 1;
    public static final int MSG_AUTH_RESULT = 2;

    public IWXAPI wxApi;
    public QQPayApi qqApi;
    /**
     * Post-incremented for each QQ request, so the first request appends 1, the next 2, and so on
     * for the life of this activity.
     */
    public int requestCounter = 1;
    /**
     * Stored from the created order's trade number; queryOrderStatus refuses to query while it is
     * still empty.
     */
    public String orderNumber;

    /**
     * Bound to the main looper, so results posted from the Alipay worker thread run their toasts,
     * dialogs and repository calls on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALIPAY_RESULT: {
                    @SuppressWarnings("unchecked")
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000")) { // 判断resultStatus 为9000则代表支付成功
                        handlePaySuccess(PayUI.this);
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) { // 判断resultStatus 为6001则代表取消支付
                            handlePayCancel(PayUI.this);
                        } else { // 其他状态值则为支付失败
                            handlePayFailure(PayUI.this);
                        }
                    }

                    break;
                }
                case MSG_AUTH_RESULT: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // The dialog text is the localized label followed by authResult's string
                        // form, joined by plain concatenation.
                        showAuthResultDialog(getAuthSuccessActivity(PayUI.this), getString(R.string.auth_success) + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        showAuthResultDialog(getAuthFailedActivity(PayUI.this), getString(R.string.auth_failed) + authResult);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * These static helpers only forward to instance members or return shared fields, giving the
     * anonymous handler and runnable a single route to the activity.
     */
    public static void showAuthResultDialog(Context authSuccessActivity, String string) {
        showMessageDialog(authSuccessActivity, string);
    }

    public static void handlePaySuccess(PayUI payUI) {
        payUI.queryOrderStatus();
    }

    public static void handlePayCancel(PayUI payUI) {
        payUI.onPayCancelled();
    }

    public static void handlePayFailure(PayUI payUI) {
        payUI.onPayFailed();
    }

    public static AppCompatActivity getAuthSuccessActivity(final PayUI payUI) {
        return payUI.activity;
    }

    public static AppCompatActivity getAuthFailedActivity(PayUI payUI) {
        return payUI.activity;
    }

    public static AppCompatActivity getPayTaskActivity(PayUI payUI) {
        return payUI.activity;
    }

    public static Handler getHandler(PayUI payUI) {
        return payUI.handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initViews, because findView looks up views in the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        EventBus.getDefault().register(this);
        initTitle();
        initSdks();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages means an Alipay result that arrives after the screen is
        // destroyed is never handled.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends one order request; with no launching intent or no client IP it returns early and
     * nothing is sent.
     */
    private void requestOrder() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // An empty IP is taken as no network, so the user sees a toast instead of an order
        // request.
        String clientIp = NetworkUtils.getIpAddress(getApplicationContext());
        if (TextUtils.isEmpty(clientIp)) {
            ToastUtils.showShortBottom(getString(R.string.network_unavailable));
            return;
        }

        // The order always carries exactly one item, with pid 0 and the chosen plan type.
        ArrayList<PayItemsBean> payItems = new ArrayList<>();
        PayItemsBean payItemsBean = new PayItemsBean();
        payItemsBean.setPid(0);
        payItemsBean.setType(selectedPayType);
        payItems.add(payItemsBean);
        PayBean payBean = new PayBean(UserSession.getAccessToken(), selectedPaymentMethod, clientIp, payItems);
        String json = new Gson().toJson(payBean);

        OrderRepository orderRepository = new OrderRepository();
        // Passing the view as a SoftReference means the repository does not hold this activity
        // strongly.
        SoftReference<PayView> softReference = new SoftReference<PayView>(this);
        orderRepository.createOrder(getApplicationContext(), softReference, json);

        Logger.verbose("order", json);
    }

    /**
     * The WeChat API is created and registered with the same app id; if registration were skipped,
     * the client would not accept sendReq calls from this app.
     */
    private void initSdks() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        qqApi = QQPayApiFactory.create(this, "YOUR_QQ_APP_ID");

        Analytics.onEvent(getApplicationContext(), "event_id_vip_page");

        // Starts the price load; the lists are built only in onPayAmountLoaded, so until then the
        // screen has no plan or method rows.
        new OrderRepository().loadPayAmount(getApplicationContext(), new SoftReference<PayView>(PayUI.this));
    }

    /**
     * Builds a single preselected plan from the loaded price and makes it the current selection.
     */
    private void initPayTypeList(float price) {
        ArrayList<PayTypeBean> payTypeBeans = new ArrayList<>();

        PayTypeBean mainVipPayType = new PayTypeBean(Parcel.obtain());
        mainVipPayType.setPrice(price);
        mainVipPayType.setType(10);
        mainVipPayType.setSelected(true);
        // The struck-out price is the real price plus 10, so a loaded price of 29.9 shows an
        // original price of 39.9.
        mainVipPayType.setOriginalPrice(price + 10);
        payTypeBeans.add(mainVipPayType);

        // The total is shown and selectedPayType is set right away, because the only plan starts
        // selected and onItemClick may never fire.
        updateTotalAmount(mainVipPayType);

        selectedPayType = mainVipPayType.getType();

        RecyclerView rv = findView(R.id.pay_type_rv);
        // Scrolling is turned off in both directions, so the list is laid out at full size and no
        // scrolling takes place in it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        BaseQuickAdapter baseQuickAdapter = new PayTypeAdapter(payTypeBeans);
        baseQuickAdapter.setOnItemClickListener(this);
        rv.setAdapter(baseQuickAdapter);
    }

    private void initPaymentMethods() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView rv = findView(R.id.payment_method_rv);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);
        ArrayList<SettingBean> settingBeans = new ArrayList<>();
        // The last argument is the sort value that onItemClick copies into selectedPaymentMethod;
        // only the WeChat row starts enabled, matching that field's default of 2.
        settingBeans.add(new SettingBean(R.mipmap.ali_payment, getString(R.string.ali_payment), false, 1));
        settingBeans.add(new SettingBean(R.mipmap.we_chat_payment, getString(R.string.we_chat_payment), true, 2));
        settingBeans.add(new SettingBean(R.mipmap.qq_payment, getString(R.string.qq_payment), false, 3));
        BaseQuickAdapter baseQuickAdapter = new PaymentMethodAdapter(settingBeans);
        baseQuickAdapter.setOnItemClickListener(this);
        rv.setAdapter(baseQuickAdapter);
    }

    private void initTitle() {
        setTitleText(R.string.pay_order);
    }

    private void initViews() {
        totalAmountView = findView(R.id.total_amount_tv);
        setClickListenerById(R.id.confirm_payment_tv, this);
    }

    /**
     * onPayCancelled and onPayFailed only show a toast and log an analytics event; the order and
     * selections stay as they were, so the user can confirm again.
     */
    private void onPayCancelled() {
        ToastUtils.showShortBottom(getString(R.string.cancel_payment));
        Analytics.onEvent(getApplicationContext(), "event_id_pay_cancel");
    }

    private void onPayFailed() {
        ToastUtils.showShortBottom(getString(R.string.pay_failed));
        Analytics.onEvent(getApplicationContext(), "event_id_pay_failed_app");
    }

    /**
     * The success event is logged before the empty check, so it is counted even when no order
     * number is known and no query is sent.
     */
    private void queryOrderStatus() {
        Analytics.onEvent(getApplicationContext(), "event_id_pay_success_app");
        if (TextUtils.isEmpty(orderNumber)) {
            ToastUtils.showShortBottom(getString(R.string.order_number_is_empty));
            return;
        }

        OrderRepository orderRepository = new OrderRepository();
        SoftReference<PayView> softReference = new SoftReference<PayView>(this);
        orderRepository.queryOrder(getApplicationContext(), softReference, selectedPaymentMethod, orderNumber);
    }

    /**
     * A null positive-button listener means the button only closes the dialog.
     */
    public static void showMessageDialog(Context activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.main_dialog_confirm, null);
        builder.setMessage(message).show();
    }

    /**
     * Builds the total as label, space, yuan sign and price; the price uses float formatting, so
     * 30 shows as 30.0.
     */
    private void updateTotalAmount(PayTypeBean currentPayItem) {
        String payText = getString(R.string.total);
        String totalPrice = String.valueOf(currentPayItem.getPrice());
        String text = payText + " \uffe5" + totalPrice;
        SpannableString spannableString = new SpannableString(text);

        AbsoluteSizeSpan payTextSpan = new AbsoluteSizeSpan(12, true);
        // With a four-character label, the 12dp size span covers characters 0 to 5 (label, space,
        // sign), and the colour span runs from index 4 to the end, so it covers the space, the
        // sign and the digits.
        spannableString.setSpan(payTextSpan, 0, payText.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPay));
        spannableString.setSpan(colorSpan, payText.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        totalAmountView.setText(spannableString);
    }

    /**
     * Each method case sets an error string when its client app is missing or unusable; any
     * non-zero errorMessageId stops the order with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_payment_tv) {
            int errorMessageId = 0;

            switch (selectedPaymentMethod) {
                case 1: {
                    if (!ShareHelper.isAppInstalled(getApplicationContext(), "com.eg.android.AlipayGphone")) {
                        errorMessageId = R.string.please_install_ali_pay;
                    }
                    break;
                }
                case 2: {
                    if (!ShareHelper.isAppInstalled(getApplicationContext(), "com.tencent.mm")) {
                        errorMessageId = R.string.please_install_we_chat;
                    } else {
                        // WeChat must both be installed and report an API level at or above this
                        // fixed threshold; a lower level shows the unsupported-payment message.
                        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
                        if (!isPaySupported) {
                            errorMessageId = R.string.we_chat_not_support_payment;
                        }
                    }
                    break;
                }
                case 3: {
                    if (!ShareHelper.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
                        errorMessageId = R.string.please_install_qq;
                    } else {
                        // A false result from this QQ API check blocks the order with the QQ
                        // not-supported message.
                        boolean isPaySupported = qqApi.b("pay");
                        if (!isPaySupported) {
                            errorMessageId = R.string.qq_not_support_payment;
                        }
                    }
                    break;
                }
                // A method value outside 1 to 3 asks the user to pick a payment method.
                default: {
                    errorMessageId = R.string.select_mode_of_payment;
                    break;
                }
            }

            if (errorMessageId != 0) {
                ToastUtils.showShortBottom(getString(errorMessageId));
                return;
            }

            requestOrder();
        }
    }

    /**
     * The lists are built only once the price is known, because the plan row and the total both
     * need it.
     */
    @Override
    public void onPayAmountLoaded(float price) {
        initPayTypeList(price);
        initPaymentMethods();
    }

    @Override
    public void onOrderRequestError(Exception e) {
        ToastUtils.showShortBottom(e.getMessage());
    }

    /**
     * Chooses the SDK from the reply's fields: a non-empty orderInfo means Alipay, else a
     * non-empty package name means WeChat, and any other reply goes to QQ.
     */
    @Override
    public void onOrderCreated(WechatPayInfo wechatPayInfo) {
        if (wechatPayInfo == null) {
            return;
        }

        // The trade number is saved before any SDK call, so a result that comes back later can
        // query this order.
        orderNumber = wechatPayInfo.getTradeNo();
        String idType;

        final String orderInfo = wechatPayInfo.getOrderInfo();
        if (!TextUtils.isEmpty(orderInfo)) {
            idType = getString(R.string.ali_payment);
            // payV2 blocks until the Alipay flow ends, so it runs on a pool thread and sends its
            // result map to the main-thread handler as MSG_ALIPAY_RESULT.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(getPayTaskActivity(PayUI.this));
                    Map<String, String> result = alipay.payV2(orderInfo, true);

                    Message msg = new Message();
                    msg.what = MSG_ALIPAY_RESULT;
                    msg.obj = result;
                    getHandler(PayUI.this).sendMessage(msg);
                }
            };
            ExecutorService executorService = Executors.newCachedThreadPool();
            executorService.execute(payRunnable);
        } else if (!TextUtils.isEmpty(wechatPayInfo.getPackageName())) {
            idType = getString(R.string.we_chat_payment);
            // If wxApi is null, this returns before the analytics event at the end, so that event
            // is not logged for this path.
            if (wxApi == null) {
                return;
            }
            PayReq req = new PayReq();
            req.appId = wechatPayInfo.getAppId();
            req.partnerId = wechatPayInfo.getPartnerId();
            req.prepayId = wechatPayInfo.getPrepayId();
            req.packageValue = wechatPayInfo.getPackageName();
            req.nonceStr = wechatPayInfo.getNonceStr();
            req.timeStamp = String.valueOf(wechatPayInfo.getTimestamp());
            req.sign = wechatPayInfo.getSign();
            wxApi.sendReq(req);
        } else {
            idType = getString(R.string.qq_payment);
            // The request combines server values (app id, partner id, sign, prepay id) with local
            // values: the current time in milliseconds and in seconds, plus the running counter.
            b.j.b.a.c.b.a_2 qqPayRequest = new b.j.b.a.c.b.a_2();
            qqPayRequest.a = wechatPayInfo.getAppId();
            qqPayRequest.l = wechatPayInfo.getPartnerId();
            qqPayRequest.f = "qwalletYOUR_QQ_APP_ID";
            qqPayRequest.j = String.valueOf(System.currentTimeMillis());
            qqPayRequest.g = "";
            qqPayRequest.h = "";
            qqPayRequest.e = "";
            // Appending to an empty string turns the counter into text, so the first request gets
            // "1".
            qqPayRequest.e += requestCounter++;
            qqPayRequest.n = wechatPayInfo.getSign();
            qqPayRequest.m = "HMAC-SHA1";
            qqPayRequest.k = System.currentTimeMillis() / 1000;
            qqPayRequest.i = wechatPayInfo.getPrepayId();

            // Signing replaces the sign taken from the server reply, so it must run after the
            // fields it reads are set and before the request is checked and sent.
            signQQRequest(qqPayRequest);

            // If the check fails or qqApi is null, nothing is sent and the analytics event below
            // is skipped.
            boolean isValid = qqPayRequest.a();
            if (!isValid) {
                return;
            }
            if (qqApi == null) {
                return;
            }
            qqApi.d(qqPayRequest);
        }

        // Logs which method the order was sent to, using the same localized label the method row
        // shows.
        Analytics.onEventValue(getApplicationContext(), "event_id_pay_type", idType);
    }

    // HMAC-SHA1 signature over the request parameters
    private void signQQRequest(b.j.b.a.c.b.a_2 qqPayRequest) {
        // The signed text joins fixed keys in a set order, for example
        // appId=A&bargainorId=B&nonce=N&pubAcc=&tokenId=T; changing the order or the separators
        // gives a different HMAC.
        StringBuilder signStr = new StringBuilder();
        signStr.append("appId=").append(qqPayRequest.a).append("&");
        signStr.append("bargainorId=").append(qqPayRequest.l).append("&");
        signStr.append("nonce=").append(qqPayRequest.j).append("&");
        signStr.append("pubAcc=").append("").append("&");
        signStr.append("tokenId=").append(qqPayRequest.i); // prepayId
        try {
            // The key string ends with an ampersand, and that ampersand is part of the HMAC key
            // bytes.
            String key = "YOUR_QQ_PAY_APP_KEY&";
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] sigData = mac.doFinal(signStr.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line, with no newline characters.
            int flag = Base64.NO_WRAP;
            String qqSign = Base64.encodeToString(sigData, flag);

            qqPayRequest.n = qqSign;
            qqPayRequest.m = "HMAC-SHA1";
        } catch (Exception e) {
            // On any failure the request keeps the sign copied from the server reply and is still
            // checked and sent by the caller.
            Logger.info("", e.getMessage());
        }
    }

    /**
     * A status of 9 marks the user as VIP and shows a success dialog; any other status only logs
     * the server-side failure event.
     */
    @Override
    public void onPaymentStatusChanged(OrderBean orderBean) {
        String actionId;
        if (orderBean.getStatus() == 9) {
            actionId = "event_id_pay_success_server";
            UserSession.setVip(true);
            CommonDialog commonDialog = CommonDialog.getInstance();
            commonDialog.show(this.activity, "", getString(R.string.pay_success), getString(R.string.close), "", Gravity.CENTER, R.layout.dialog_two_options, false);
            // Confirming the dialog closes the screen; cancelling leaves it open.
            commonDialog.setListener(new CancelableConfirmListener() {
                @Override
                public void onConfirm() {
                    closeScreen();
                }

                @Override
                public void cancel() {
                }
            });
        } else {
            actionId = "event_id_pay_failed_server";
        }
        Analytics.onEvent(getApplicationContext(), actionId);
    }

    @Override
    public void onPaymentError(Exception e) {
        ToastUtils.showShortBottom(e.getMessage());
    }

    @Override
    public void closeScreen() {
        finish();
    }

    /**
     * Both lists keep a single selection: every row is cleared, then the tapped row is marked and
     * the matching selection field is updated. A position outside the list leaves every row
     * cleared while the selection field keeps its old value.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter instanceof PayTypeAdapter) {
            PayTypeAdapter payTypeAdapter = (PayTypeAdapter) adapter;
            List<PayTypeBean> itemList = payTypeAdapter.getData();
            for (PayTypeBean item : itemList) {
                item.setSelected(false);
            }
            if (position >= 0 && position < itemList.size()) {
                PayTypeBean currentPayItem = itemList.get(position);
                currentPayItem.setSelected(true);
                updateTotalAmount(currentPayItem);
                payTypeAdapter.notifyDataSetChanged();

                selectedPayType = currentPayItem.getType();
            }
        } else if (adapter instanceof PaymentMethodAdapter) {
            PaymentMethodAdapter paymentMethodAdapter = (PaymentMethodAdapter) adapter;
            List<SettingBean> itemList = paymentMethodAdapter.getData();
            for (SettingBean item : itemList) {
                item.setEnabled(false);
            }
            if (position >= 0 && position < itemList.size()) {
                SettingBean currentPayItem = itemList.get(position);
                currentPayItem.setEnabled(true);
                paymentMethodAdapter.notifyDataSetChanged();
                selectedPaymentMethod = currentPayItem.getSort();
            }
        }
    }

    /**
     * Delivered on the main thread. For events with left value 5, a top of 0 queries the order, -2
     * cancels, -3 fails and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Bounds bounds) {
        if (bounds.getLeft() == 5) {
            switch (bounds.getTop()) {
                case 0:
                    queryOrderStatus();
                    break;
                case -2:
                    onPayCancelled();
                    break;
                case -3:
                    onPayFailed();
                    break;
                default:
                    break;
            }
        } else if (bounds.getLeft() == 2009) {
            // For events with left value 2009, a top of 0 queries the order, -1 cancels, and every
            // other value counts as a failure.
            switch (bounds.getTop()) {
                case 0:
                    queryOrderStatus();
                    break;
                case -1:
                    onPayCancelled();
                    break;
                default:
                    onPayFailed();
                    break;
            }
        }
    }
}
