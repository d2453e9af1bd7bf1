/*
 * Receives the result of a QQ payment. onCreate and onNewIntent pass the launching intent to a
 * QQPayApi, which then calls onPayFinish with the response. onPayFinish closes the screen and
 * posts a Bounds event holding the error code on the default EventBus. The pay_result layout is
 * drawn behind transparent system bars.
 */
package com.quanevik.hidemaster.qqapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ads.Logger;
import app.model.Bounds;
import base.hide.app.util.statusbar.StatusBarHelper;
import base.qq.sdk.pay.api.QQPayApi;
import base.qq.sdk.pay.api.QQPayApiFactory;
import base.qq.sdk.pay.api.QQPayApiListener;
import base.qq.sdk.pay.model.resp.PayResponse;
import org.greenrobot.eventbus.EventBus;

import com.quanevik.hidemaster.R;

public class CallbackActivity extends Activity implements QQPayApiListener {
    public static final String TAG = CallbackActivity.class.getSimpleName();
    public QQPayApi payApi;

    /**
     * On Lollipop and later, removes the translucent bar flags and lays content out under the
     * status and navigation bars. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colors
     * set after it to take effect.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            //设置状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //设置状态栏颜色为透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(getResources().getColor(R.color.colorBrowsingHistory));
        }
    }

    @Override
    public void onPayFinish(PayResponse resp) {
        // finish only schedules the close, so the log line and the event post below still run.
        finish();
        Logger.info(TAG, "onPayFinish, errCode = " + resp.errCode);
        EventBus.getDefault().post(new Bounds(2009, resp.errCode));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.pay_result, null);
        setContentView(view);
        // payApi must be set before handleIntent here, and onNewIntent also relies on it being
        // set.
        payApi = QQPayApiFactory.create(this, "YOUR_QQ_APP_ID");
        payApi.handleIntent(getIntent(), this);
        if (StatusBarHelper.isStatusBarAdjustable(this)) {
            StatusBarHelper.adjustForStatusBar(view);
        }
        setupStatusBar();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest payment callback
        // instead of the first one.
        setIntent(intent);
        payApi.handleIntent(intent, this);
    }
}
