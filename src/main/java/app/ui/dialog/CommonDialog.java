/*
 * Shows a single shared confirm/cancel dialog built from a caller-supplied layout and routes both
 * button clicks to a CancelableConfirmListener. show closes any dialog still open, inflates the
 * view, fills it and registers this object as the click handler. A click calls the listener,
 * records the choice in confirmed, and then calls dismiss, which drops both the dialog and the
 * listener. Because show begins with dismiss, setListener belongs after show; a listener set while
 * an older dialog was still stored would be cleared.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.CryptoUtils;

import com.quanevik.hidemaster.R;

public class CommonDialog implements View.OnClickListener {

    public AlertDialog dialog;
    public CancelableConfirmListener listener;
    //是否点击确认 true 点击 false 点击取消
    public boolean confirmed = false;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile CommonDialog instance = null;

    public static CommonDialog getInstance() {

        if (instance == null) {
            synchronized (CommonDialog.class) {
                if (instance == null) {
                    instance = new CommonDialog();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the field once into a local so the null check and the dismiss call act on the same
     * dialog.
     */
    public void dismiss() {

        Dialog current = dialog;
        if (current == null) return;
        current.dismiss();
        // the dismissed dialog and its listener are let go, so they keep no finished activity
        dialog = null;
        listener = null;

    }

    public void setListener(CancelableConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * The layout must hold tv_title, tv_content, tv_cancel and tv_confirm. Content other than a
     * String or Spanned is ignored and leaves the layout's text. A dialog still open is closed first.
     */
    public void show(Activity activity, String title, Object content, String confirm, String cancel, int gravity, int layoutId, boolean showCancel) {
        dismiss();

        View view = View.inflate(activity, layoutId, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setView(view);
        // The dialog is not cancelable, so only the two buttons close it; the back key and outside
        // touches leave it open.
        dialog = builder.show();
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView contentView = view.findViewById(R.id.tv_content);
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        TextView confirmView = view.findViewById(R.id.tv_confirm);

        // The title view is hidden whenever CryptoUtils.isEmpty reports the title empty, so a
        // layout's title space collapses.
        if (CryptoUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (showCancel) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }

        if (content instanceof String) {
            contentView.setText((String) content);
        } else if (content instanceof Spanned) {
            contentView.setText((Spanned) content);
        }

        // Gravity applies only to the content text. The cancel text is set even when the cancel
        // view is hidden.
        contentView.setGravity(gravity);
        confirmView.setText(confirm);
        cancelView.setText(cancel);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

    }

    /**
     * Clicks from any other view skip both cases but still reach dismiss.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.cancel();
                }
                confirmed = false;
                break;

            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                // This is set after the listener returns, so a listener reading confirmed inside
                // onConfirm still sees the previous value.
                confirmed = true;
                break;
        }
        dismiss();
    }
}
