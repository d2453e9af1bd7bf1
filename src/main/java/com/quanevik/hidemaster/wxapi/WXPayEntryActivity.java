/*
 * Hands each intent the WeChat SDK delivers, at start or through onNewIntent, to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this object. Only pay responses reach
 * the default EventBus, and every response closes the screen after its code is logged.
 */
package com.quanevik.hidemaster.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ads.Logger;
import app.model.Bounds;
import base.hide.app.util.statusbar.StatusBarHelper;

import com.quanevik.hidemaster.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat returns pay results to this activity (its name is fixed by the WeChat SDK). The result is
 * posted as Bounds(5, errCode) for PayUI: 0 paid, -2 cancelled, others failed.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = WXPayEntryActivity.class.getSimpleName();
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.pay_result, null);
        setContentView(view);
        // The layout is moved clear of the status bar only where the helper says this device
        // allows it.
        if (StatusBarHelper.isStatusBarAdjustable(this)) {
            StatusBarHelper.adjustForStatusBar(view);
        }
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        // api is set in onCreate, which runs before any new intent can arrive.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.info(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Other response types finish the screen without a post.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new Bounds(5, resp.errCode));
        }
        finish();
    }
}
