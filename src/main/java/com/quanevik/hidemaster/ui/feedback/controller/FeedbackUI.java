/*
 * Screen where the user types feedback and submits it. The submit button trims the text, refuses
 * empty input with a toast, and otherwise passes it to FeedbackApi.sendFeedback, closing the
 * screen only after a successful reply. Leaving through closeScreen closes at once when nothing
 * was typed, but asks in a dialog first when typed text would be lost.
 */
package com.quanevik.hidemaster.ui.feedback.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import app.ads.ApiClient;
import app.feedback.api.FeedbackApi;
import app.ui.dialog.CancelableConfirmListener;
import app.ui.dialog.CommonDialog;
import app.util.ToastUtils;

import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.base.BaseUtilsActivity;

public class FeedbackUI extends BaseUtilsActivity {
    public EditText feedbackInput;

    /**
     * Trimmed, so input of only spaces or line breaks counts as empty both for submitting and for
     * the quit prompt.
     */
    private String getInputText() {
        return feedbackInput.getText().toString().trim();
    }

    @Override
    public void closeScreen() {
        if (TextUtils.isEmpty(getInputText())) {
            finish();
        } else {
            // Only the cancel callback closes the screen; the confirm callback is empty, so that
            // choice just dismisses the dialog and keeps the typed text.
            CommonDialog dialog = CommonDialog.getInstance();
            dialog.show(activity, "", getString(R.string.whether_to_quit_editing),
                    getString(R.string.continue_editing), getString(R.string.quit),
                    Gravity.CENTER, R.layout.dialog_two_options, true);
            dialog.setListener(new CancelableConfirmListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void cancel() {
                    finish();
                }
            });
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden after the finish call on every exit path, including a successful
        // submit.
        super.finish();
        hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitle();
        initViews();
    }

    private void initTitle() {
        setTitleText(R.string.main_menu_feedback);
    }

    private void initViews() {
        feedbackInput = findView(R.id.et_feedback);

        setClickListenerById(R.id.btn_submit_feedback, view -> {
            String feedback = getInputText();
            if (TextUtils.isEmpty(feedback)) {
                showToast(getString(R.string.main_dialog_feedback_hint_empty));
                return;
            }
            // The application context is passed rather than the activity; a failure only shows a
            // toast and leaves the text in place so the user can send again.
            FeedbackApi.sendFeedback(getApplicationContext(), feedback, new ApiClient.ApiCallback() {
                @Override
                public void onFailure(Exception exception) {
                    ToastUtils.showShort(R.string.main_dialog_feedback_commit_error);
                }

                @Override
                public void onSuccess(String response) {
                    ToastUtils.showShort(R.string.main_dialog_feedback_commit_ok);
                    finish();
                }
            });
        });
    }
}
