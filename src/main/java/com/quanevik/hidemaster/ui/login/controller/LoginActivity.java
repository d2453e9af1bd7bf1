/*
 * Login screen using a phone number and a one-time verification code. The send-code link requests
 * a code through VerifyApi and starts a countdown on that link; the login button sends number,
 * code and a device identifier to VerifyApi.verify. Replies come back through this activity's
 * AuthCallback methods: a non-empty token is saved in UserSession, then a products query runs
 * whose VIP answer decides whether to return RESULT_OK, open PayUI, or just close. API calls
 * receive the activity wrapped in a SoftReference.
 */
package com.quanevik.hidemaster.ui.login.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ads.DeviceIdUtil;
import app.auth.api.VerifyApi;
import app.auth.callback.AuthCallback;
import app.auth.model.AccessToken;
import app.util.Analytics;
import app.util.SendCodeTimer;
import app.util.UserSession;

import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.base.BaseUtilsActivity;
import com.quanevik.hidemaster.ui.pay.controller.PayUI;

import java.lang.ref.SoftReference;

public class LoginActivity extends BaseUtilsActivity implements AuthCallback, View.OnClickListener {
    public EditText usernameInput;
    public EditText verifyCodeInput;
    public TextView loginButton;
    /**
     * Read from the "go_pay_ui_tag" intent extra, false when absent; it only matters when the
     * account turns out not to be VIP.
     */
    public boolean goPayUiFlag;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        goPayUiFlag = getIntent().getBooleanExtra("go_pay_ui_tag", false);
        initTitle();
        initViews();
    }

    private void requestVerifyCode(TextView textView) {
        String username = usernameInput.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.user_please_input_mobile));
            return;
        }
        // The countdown starts right after the request is issued, without waiting for its reply.
        SoftReference<AuthCallback> reference = new SoftReference<AuthCallback>(this);
        new VerifyApi().sendCode(reference, getApplicationContext(), username);
        int MILLIS_IN_FUTURE = 1000 * 60; // Milliseconds of a minute (1 min)
        int COUNT_DOWN_INTERVAL = 1000;
        // The timer is given the tapped TextView and the get-code label, ticking once a second for
        // 60 seconds.
        SendCodeTimer timer = new SendCodeTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL,
                textView, getString(R.string.user_login_btn_get_check_number));
        timer.start();
    }

    public void initViews() {
        usernameInput = findView(R.id.et_login_username);
        usernameInput.requestFocus();
        verifyCodeInput = findView(R.id.et_verify_code);
        loginButton = findView(R.id.btn_login);
        loginButton.setOnClickListener(this);
        findView(R.id.send_code_tv).setOnClickListener(this);
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An 11-character number moves focus to the code field; only the length is
                // checked, not the content.
                if (charSequence.length() == 11) {
                    usernameInput.clearFocus();
                    verifyCodeInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Login is enabled once the code has at least 4 characters and disabled again if
                // it drops below, e.g. deleting back to 3 characters.
                if (charSequence.length() >= 4) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void finish() {
        // Every exit, including the VIP and products-failure callbacks, hides the keyboard after
        // finishing.
        super.finish();
        hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.send_code_tv:
                requestVerifyCode((TextView) view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginSuccess(AccessToken accessToken) {
        // An empty token aborts with a diagnostic toast: nothing is saved and no products query is
        // made.
        String token = accessToken.getToken();
        if (TextUtils.isEmpty(token)) {
            showToast("AccessToken null");
            return;
        }
        showToast(getString(R.string.user_login_successful));
        // The token is stored before the products query, so it stays saved even if that query
        // later fails and closes the screen.
        UserSession.saveToken(token);
        hideKeyboard();
        SoftReference<AuthCallback> reference = new SoftReference<AuthCallback>(this);
        new VerifyApi().queryProducts(getApplicationContext(), reference);
    }

    @Override
    public void onVerifyFailed(Exception exception) {
        showToast(exception.getMessage());
    }

    @Override
    public void onProductsFailed(Exception exception) {
        // A failed products query closes the screen without setting a result or opening the pay
        // screen.
        finish();
    }

    @Override
    public void onVipStatus(boolean isVip) {
        // VIP accounts return RESULT_OK to the caller; non-VIP accounts open PayUI only when
        // goPayUiFlag is set; in every case the screen then closes.
        if (isVip) {
            setResult(RESULT_OK);
        } else if (goPayUiFlag) {
            startActivity(new Intent(LoginActivity.this, PayUI.class));
        }
        finish();
    }

    public void login() {
        String username = usernameInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        // Both fields are trimmed and checked for emptiness only; the 4-character rule lives in
        // the text watcher that enables the button.
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.user_please_input_mobile));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showToast(getString(R.string.user_please_input_verification_code));
            return;
        }
        SoftReference<AuthCallback> reference = new SoftReference<AuthCallback>(this);
        VerifyApi api = new VerifyApi();
        String imei0 = DeviceIdUtil.getImei(getApplicationContext(), 0);
        String imei1 = DeviceIdUtil.getImei(getApplicationContext(), 1);
        // Both IMEI slots are joined by a comma when both are present (slot 0 "A", slot 1 "B"
        // gives "A,B"), whichever one is non-empty is used otherwise, and the Android device id is
        // the fallback when neither is available.
        String imei = "";
        if (TextUtils.isEmpty(imei0)) {
            if (!TextUtils.isEmpty(imei1)) {
                imei = imei1;
            }
        } else {
            imei = imei0;
            if (!TextUtils.isEmpty(imei1)) {
                imei = imei + "," + imei1;
            }
        }
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceIdUtil.getAndroidDeviceId(getApplicationContext());
        }
        api.verify(reference, getApplicationContext(), username, verifyCode, imei);
        // The login event is logged as soon as the request is sent, before any reply, so it counts
        // attempts rather than successes.
        Analytics.logEvent(getApplicationContext(), "event_id_login");
    }

    private void initTitle() {
        setTitleText(getString(R.string.user_login_btn_login));
    }
}
