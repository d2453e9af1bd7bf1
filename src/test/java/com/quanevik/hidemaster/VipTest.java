/*
 * Tests login by SMS code and VIP purchase against the test server and faked payment SDKs.
 * openLogin goes through the main screen's VIP menu item, sendCode reads the code the server
 * recorded, and a login without VIP starts the pay screen. openPay builds that screen through a
 * controller kept in payScreens, so it is destroyed after each test. Payment results come in as
 * Alipay handler messages or as EventBus Bounds events, and the checks count server request paths
 * and analytics events. clearAppData wipes the session preferences so that a login starts from
 * nothing.
 */
package com.quanevik.hidemaster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.quanevik.hidemaster.export.AppInstalledInfoProvider;
import com.quanevik.hidemaster.qqapi.CallbackActivity;
import com.quanevik.hidemaster.ui.MainActivity;
import com.quanevik.hidemaster.ui.login.controller.LoginActivity;
import com.quanevik.hidemaster.ui.pay.controller.PayUI;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.export.IAppExportServiceManager;
import app.model.Bounds;
import app.util.UserSession;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;
import static org.robolectric.Shadows.shadowOf;

/** Login and VIP purchase (issue 6), started from the main screen's VIP menu item. */
public class VipTest extends AppTestSupport {

    /**
     * Two phone numbers, so tests can show that a code or a paid order belongs to one number only.
     */
    static final String A = "13800000001";
    static final String B = "13900000002";
    /**
     * Row positions in the payment-method list; the selected method ids are these plus one (Alipay
     * 1, WeChat 2, QQ 3).
     */
    static final int ALIPAY_ROW = 0, WECHAT_ROW = 1, QQ_ROW = 2;

    private final List<ActivityController<PayUI>> payScreens = new ArrayList<>();

    @After
    public void destroyPayScreens() {
        // a live PayUI stays subscribed to EventBus and would take later tests' pay results
        for (ActivityController<PayUI> c : payScreens) {
            c.destroy();
        }
    }

    @Test
    public void loginWithSmsCodeOpensPayScreenWithServerPrice() {
        LoginActivity login = openLogin();
        TextView send = login.findViewById(R.id.send_code_tv);
        login.usernameInput.setText(A);
        // Once the code is sent the button counts down from 60 s and stays disabled; 30 s later it
        // reads 30s, and after 60 s it shows its label again and is enabled.
        tap(login, R.id.send_code_tv);
        waitFor(() -> server.lastCode(A) != null);
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals("30s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.user_login_btn_get_check_number), send.getText().toString());
        assertTrue(send.isEnabled());

        String code = server.lastCode(A);
        // The login button turns on at four characters: three leave it off.
        login.verifyCodeInput.setText(code.substring(0, 3));
        assertFalse(login.loginButton.isEnabled());
        login.verifyCodeInput.setText(code.substring(0, 4));
        assertTrue(login.loginButton.isEnabled());
        login.verifyCodeInput.setText(code);
        tap(login, R.id.btn_login);
        Intent next = waitStarted();

        assertEquals(app.getString(R.string.user_login_successful), latestToast());
        assertTrue(UserSession.isLoggedIn());
        // Logging in without VIP fetches the products and starts the pay screen.
        assertTrue(server.requests().contains("/7/products"));
        assertFalse(UserSession.isVip());
        assertTrue(login.isFinishing());
        assertEquals(PayUI.class.getName(), next.getComponent().getClassName());
        PayUI pay = openPay(next);
        // The total is the label, a space, the yuan sign and the server price printed as a float.
        assertEquals(app.getString(R.string.total) + " \uffe5" + (float) AppServer.VIP_PRICE,
                pay.totalAmountView.getText().toString());
    }

    @Test
    public void emptyPhoneOrCodeGivesItsToastAndSendsNothing() {
        LoginActivity login = openLogin();
        String noMobile = app.getString(R.string.user_please_input_mobile);
        assertEquals(noMobile, tapForToast(login, R.id.send_code_tv));
        login.verifyCodeInput.setText("1234");
        assertEquals(noMobile, tapForToast(login, R.id.btn_login));
        login.usernameInput.setText(A);
        login.verifyCodeInput.setText("    "); // four blanks enable the button but are no code
        assertEquals(app.getString(R.string.user_please_input_verification_code), tapForToast(login, R.id.btn_login));
        assertFalse(login.isFinishing());
        // No request under /3/ went out, so neither the send nor the login reached the server.
        for (String path : server.requests()) {
            assertFalse(path, path.startsWith("/3/"));
        }
        assertNull(server.lastCode(A));
    }

    @Test
    public void eachCodeWorksOnlyForItsOwnNumber() {
        LoginActivity login = openLogin();
        String codeA = sendCode(login, A);
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS); // the button counts down first
        String codeB = sendCode(login, B);
        // If both numbers got the same code, crossing them would prove nothing, so the test is
        // skipped.
        assumeFalse(codeA.equals(codeB));

        login.usernameInput.setText(A);
        login.verifyCodeInput.setText(codeB);
        // A code sent to the other number is refused with this toast, and nobody logs in.
        assertEquals("验证码错误", tapForToast(login, R.id.btn_login));
        login.usernameInput.setText(B);
        login.verifyCodeInput.setText(codeA);
        assertEquals("验证码错误", tapForToast(login, R.id.btn_login));
        assertFalse(UserSession.isLoggedIn());
        assertNull(nextStarted());

        login.verifyCodeInput.setText(codeB);
        tap(login, R.id.btn_login);
        assertEquals(PayUI.class.getName(), waitStarted().getComponent().getClassName());
        String tokenB = UserSession.getAccessToken();
        assertFalse(tokenB.isEmpty());

        // Wiping the session lets A log in again; A's code still works after B's login, and A gets
        // a different token.
        clearAppData();
        LoginActivity again = openLogin();
        again.usernameInput.setText(A);
        again.verifyCodeInput.setText(codeA);
        tap(again, R.id.btn_login);
        assertEquals(PayUI.class.getName(), waitStarted().getComponent().getClassName());
        assertTrue(UserSession.isLoggedIn());
        assertNotEquals(tokenB, UserSession.getAccessToken());
    }

    @Test
    public void payScreenChecksPaymentAppAndAlipayPurchaseEndsCancelled() {
        PayUI pay = loginToPay(A);
        // One plan, type 10. Its price text has the struck-out old price, a space, then the
        // current price.
        assertEquals(1, list(pay, R.id.pay_type_rv).getAdapter().getItemCount());
        View plan = row(pay, R.id.pay_type_rv, 0);
        assertEquals(app.getString(R.string.buy_vip), text(plan, R.id.pay_type_tv));
        CharSequence price = ((TextView) plan.findViewById(R.id.price_tv)).getText();
        assertEquals("\uffe528.0 \uffe518.0", price.toString());
        Spanned spanned = (Spanned) price;
        StrikethroughSpan[] struck = spanned.getSpans(0, price.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals("\uffe528.0", price.subSequence(spanned.getSpanStart(struck[0]), spanned.getSpanEnd(struck[0])).toString());
        assertEquals(10, pay.selectedPayType);

        assertEquals(3, list(pay, R.id.payment_method_rv).getAdapter().getItemCount());
        assertEquals(app.getString(R.string.ali_payment), text(row(pay, R.id.payment_method_rv, ALIPAY_ROW), R.id.payment_method_tv));
        assertEquals(app.getString(R.string.we_chat_payment), text(row(pay, R.id.payment_method_rv, WECHAT_ROW), R.id.payment_method_tv));
        assertEquals(app.getString(R.string.qq_payment), text(row(pay, R.id.payment_method_rv, QQ_ROW), R.id.payment_method_tv));
        // WeChat is the preselected method.
        assertTrue(checked(pay, WECHAT_ROW));
        assertEquals(2, pay.selectedPaymentMethod);

        // Without WeChat installed it asks for the install; once installed, the SDK's API level 0
        // gives the not-supported toast.
        assertEquals(app.getString(R.string.please_install_we_chat), tapForToast(pay, R.id.confirm_payment_tv));
        installPhoneApp("com.tencent.mm", "微信", false);
        // off a phone the WeChat SDK reports no supported API level
        assertEquals(0, pay.wxApi.getWXAppSupportAPI());
        assertEquals(app.getString(R.string.we_chat_not_support_payment), tapForToast(pay, R.id.confirm_payment_tv));

        row(pay, R.id.payment_method_rv, ALIPAY_ROW).performClick();
        assertEquals(1, pay.selectedPaymentMethod);
        assertTrue(checked(pay, ALIPAY_ROW));
        assertFalse(checked(pay, WECHAT_ROW));
        assertEquals(app.getString(R.string.please_install_ali_pay), tapForToast(pay, R.id.confirm_payment_tv));
        // No order is created until the chosen payment app is found.
        assertFalse(server.requests().contains("/7/order"));

        installPhoneApp("com.eg.android.AlipayGphone", "支付宝", false);
        assertEquals(app.getString(R.string.cancel_payment), tapForToast(pay, R.id.confirm_payment_tv));
        assertTrue(server.requests().contains("/7/order"));
        assertNotNull(pay.orderNumber);
        assertFalse(server.requests().contains("/7/query"));
        assertFalse(UserSession.isVip());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void qqPurchaseResultComesBackThroughCallbackActivityCancelled() {
        PayUI pay = loginToPay(A);
        row(pay, R.id.payment_method_rv, QQ_ROW).performClick();
        assertEquals(3, pay.selectedPaymentMethod);
        assertEquals(app.getString(R.string.please_install_qq), tapForToast(pay, R.id.confirm_payment_tv));

        installPhoneApp("com.tencent.mobileqq", "QQ", false);
        tap(pay, R.id.confirm_payment_tv);
        Intent back = waitStarted();
        // The QQ step starts an implicit intent; the test checks only its scheme.
        assertEquals("qwalletYOUR_QQ_APP_ID", back.getData().getScheme());
        assertNotNull(pay.orderNumber);
        int toasts = ShadowToast.shownToastCount();
        // Resolving the intent reaches the callback activity, which finishes and shows exactly one
        // cancel toast.
        CallbackActivity callback = openResolved(back);
        assertTrue(callback.isFinishing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.cancel_payment), latestToast());
        assertFalse(UserSession.isVip());
    }

    @Test
    public void testPaidAlipayPurchaseMakesUserVip() throws Exception {
        PayUI pay = loginToPay(A);
        installPhoneApp("com.eg.android.AlipayGphone", "支付宝", false);
        row(pay, R.id.payment_method_rv, ALIPAY_ROW).performClick();
        // Status 9000 makes the Alipay step report a paid result.
        PayTask.answerStatus = "9000";
        tap(pay, R.id.confirm_payment_tv);
        // billing's answer: the order is paid before the app asks the server about it
        stepUntil(() -> pay.orderNumber != null);
        // stepUntil stops as soon as the order number exists, so the order is marked paid before
        // the app's query runs.
        server.markPaid(pay.orderNumber);
        waitFor(UserSession::isVip);

        // The exported provider's binder reports VIP through its AIDL interface.
        IBinder binder = new AppInstalledInfoProvider()
                .call(AppInstalledInfoProvider.APP_EXPORT_METHOD, null, null)
                .getBinder(AppInstalledInfoProvider.KEY_EXPORT_BINDER);
        assertTrue(IAppExportServiceManager.Stub.asInterface(binder).isHmVip());

        // Paying shows a success dialog; its confirm closes it and finishes the pay screen.
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertEquals(app.getString(R.string.pay_success), text(success.getWindow().getDecorView(), R.id.tv_content));
        success.findViewById(R.id.tv_confirm).performClick();
        assertFalse(success.isShowing());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payResultPathsOfAlipayWeChatAndQq() {
        PayUI pay = loginToPay(A);
        installPhoneApp("com.eg.android.AlipayGphone", "支付宝", false);
        row(pay, R.id.payment_method_rv, ALIPAY_ROW).performClick();
        tapForToast(pay, R.id.confirm_payment_tv); // an unpaid order to ask about
        String cancelled = app.getString(R.string.cancel_payment);
        String failed = app.getString(R.string.pay_failed);

        // Alipay: PayTask's resultStatus through the handler
        assertPaidResultQueries(1, () -> alipayResult(pay, "9000"));
        // 6001 gives the cancel toast and 4000 the failed toast, with no query.
        assertEquals(cancelled, toastOf(() -> alipayResult(pay, "6001")));
        assertEquals(failed, toastOf(() -> alipayResult(pay, "4000")));
        // WeChat: WXPayEntryActivity posts Bounds(5, errCode)
        assertPaidResultQueries(2, () -> EventBus.getDefault().post(new Bounds(5, 0)));
        assertEquals(cancelled, toastOf(() -> EventBus.getDefault().post(new Bounds(5, -2))));
        assertEquals(failed, toastOf(() -> EventBus.getDefault().post(new Bounds(5, -3))));
        // QQ: CallbackActivity posts Bounds(2009, errCode)
        assertPaidResultQueries(3, () -> EventBus.getDefault().post(new Bounds(2009, 0)));
        assertEquals(cancelled, toastOf(() -> EventBus.getDefault().post(new Bounds(2009, -1))));
        assertEquals(failed, toastOf(() -> EventBus.getDefault().post(new Bounds(2009, -6))));

        // the server still says unpaid, so no result made the user VIP
        assertFalse(UserSession.isVip());
        // No server-confirmed success event was logged.
        assertEquals(0, events("event_id_pay_success_server"));
    }

    @Test
    public void loginMakesVipOnlyForThatUsersPaidVipProduct() {
        PayUI pay = loginToPay(A);
        installPhoneApp("com.eg.android.AlipayGphone", "支付宝", false);
        row(pay, R.id.payment_method_rv, ALIPAY_ROW).performClick();
        assertEquals(app.getString(R.string.cancel_payment), tapForToast(pay, R.id.confirm_payment_tv));

        // an unpaid VIP order is no VIP product
        clearAppData();
        // Logged in but not VIP, so the login goes on to the pay screen.
        assertEquals(PayUI.class.getName(), loginResult(A).getComponent().getClassName());
        assertFalse(UserSession.isVip());

        // paid outside the app: the next login finds the type-10 product on the server
        server.markPaid(pay.orderNumber);
        clearAppData();
        LoginActivity login = openLogin();
        login.usernameInput.setText(A);
        login.verifyCodeInput.setText(sendCode(login, A));
        tap(login, R.id.btn_login);
        // With the paid product found, login finishes with RESULT_OK and starts no pay screen.
        waitFor(login::isFinishing);
        assertTrue(UserSession.isVip());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(nextStarted());

        // another user's paid order is not this user's
        clearAppData();
        assertEquals(PayUI.class.getName(), loginResult(B).getComponent().getClassName());
        assertFalse(UserSession.isVip());
    }

    // ---- helpers ----

    private LoginActivity openLogin() {
        // The VIP menu item starts the login screen with the flag that sends it on to the pay
        // screen.
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_vip);
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("go_pay_ui_tag", false));
        return open(intent);
    }

    private String sendCode(LoginActivity login, String mobile) {
        // Counting sends first makes the wait below need a new send, not a code recorded earlier.
        int sent = count("/3/send");
        login.usernameInput.setText(mobile);
        tap(login, R.id.send_code_tv);
        waitFor(() -> count("/3/send") == sent + 1 && server.lastCode(mobile) != null);
        return server.lastCode(mobile);
    }

    /** Logs in from the main screen with the number's own code; the screen login started next. */
    private Intent loginResult(String mobile) {
        LoginActivity login = openLogin();
        login.usernameInput.setText(mobile);
        login.verifyCodeInput.setText(sendCode(login, mobile));
        tap(login, R.id.btn_login);
        return waitStarted();
    }

    private PayUI loginToPay(String mobile) {
        return openPay(loginResult(mobile));
    }

    private PayUI openPay(Intent intent) {
        // setup takes the activity through create, start and resume; the controller is kept so
        // that @After can destroy it.
        ActivityController<PayUI> c = Robolectric.buildActivity(PayUI.class, intent).setup();
        payScreens.add(c);
        PayUI pay = c.get();
        // The total fills in only after the products arrive, so this wait means the screen has
        // loaded.
        waitFor(() -> pay.totalAmountView.getText().length() > 0);
        return pay;
    }

    /** Opens an implicit intent on the activity the phone resolves it to. */
    private <T extends Activity> T openResolved(Intent intent) {
        if (intent.getComponent() == null) {
            // An implicit intent has no component, so it takes the component the package manager
            // resolves before opening.
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        return open(intent);
    }

    private Intent waitStarted() {
        // A one-slot array lets the lambda keep the intent it took, since nextStarted hands each
        // intent out once.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    private void clearAppData() {
        // Clears every session preference, token and VIP flag included.
        UserSession.getPrefs().edit().clear().commit();
    }

    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick calls the listener even on a disabled view, so this check keeps taps to
        // what a user could do.
        assertTrue("a user can tap it", view.isEnabled());
        view.performClick();
    }

    private static String tapForToast(Activity activity, int id) {
        return toastOf(() -> tap(activity, id));
    }

    /** The toast the action gives, once it comes. */
    private static String toastOf(Runnable action) {
        // Counting before the action keeps an earlier toast from passing as this action's toast.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return latestToast();
    }

    /** A paid result asks the server for the order (the nth query), which answers unpaid. */
    private void assertPaidResultQueries(int nth, Runnable result) {
        result.run();
        // Both the query count and the failed-event count must reach nth, so a result that skips
        // the query fails here.
        waitFor(() -> count("/7/query") == nth && events("event_id_pay_failed_server") == nth);
    }

    private static void alipayResult(PayUI pay, String status) {
        // The same map shape PayTask returns, sent to the pay screen's handler.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        pay.handler.sendMessage(pay.handler.obtainMessage(PayUI.MSG_ALIPAY_RESULT, result));
    }

    /** Runs main-thread tasks one at a time until the condition holds, so nothing after it has run. */
    private static void stepUntil(BooleanSupplier condition) {
        // Ten-second limit. While the looper is idle it sleeps to let background work post.
        // Otherwise it runs one task at a time, so it stops right after the task that makes the
        // condition true.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private int count(String path) {
        int n = 0;
        for (String p : server.requests()) {
            // Exact path matches only, so "/7/query" does not count "/7/order".
            if (p.equals(path)) n++;
        }
        return n;
    }

    private static int events(String id) {
        int n = 0;
        // Iterates while holding the list's lock, so an event added at the same time cannot break
        // the loop.
        synchronized (TCAgent.EVENTS) {
            for (TCAgent.Event e : TCAgent.EVENTS) {
                if (e.eventId.equals(id)) n++;
            }
        }
        return n;
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // Measures 1080 wide and up to 1920 tall, then lays out, so rows are bound and
        // findViewHolderForAdapterPosition finds a holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    private static View row(Activity activity, int listId, int position) {
        return list(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(PayUI pay, int position) {
        // A row counts as selected when its radio button is checked.
        return ((CompoundButton) row(pay, R.id.payment_method_rv, position).findViewById(R.id.payment_method_rb)).isChecked();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
