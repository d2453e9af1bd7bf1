/*
 * Shows a privacy-agreement page in a WebView dialog and records the user's answer. show builds
 * the dialog but only displays it once the page has finished loading, and only if the dialog is
 * still stored in the field at that moment. The agree button marks the privacy terms as accepted
 * in UserSession and logs an event. The cancel button only logs an event. Both buttons dismiss the
 * dialog directly, which leaves the field set until the next dismiss or show call.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.util.Analytics;
import app.util.UserSession;
import app.util.WebViewUtils;

import com.quanevik.hidemaster.R;

/**
 * 隐私协议弹框
 */

public class PrivacyDialogHelper {

    public Dialog dialog;
    /**
     * Created eagerly when the class loads. Because the field is public and not final, getInstance
     * still checks it for null.
     */
    public static PrivacyDialogHelper INSTANCE = new PrivacyDialogHelper();


    public static PrivacyDialogHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (PrivacyDialogHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PrivacyDialogHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Safe to call repeatedly. After the first call the field is null and later calls return at
     * once.
     */
    public void dismiss() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

    }

    public void show(final Activity activity, String url) {
        if (activity == null) return;
        // The click handlers log through the application context, so the analytics calls do not
        // depend on the activity object.
        final Context appContext = activity.getApplicationContext();
        // Each call replaces the stored dialog; an earlier one is dismissed first.
        dismiss();
        dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(activity, R.layout.dialog_web, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Without a window the method returns early; the dialog stays stored but no page is loaded
        // and nothing is shown.
        if(window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        //按屏幕宽高的比例设置dialog的宽高
        params.width = (int) (point.x * 0.7);
        params.height = (int) (point.y * 0.6);
        window.setAttributes(params);
        WebView web = view.findViewById(R.id.web);
        WebViewUtils.getInstance()
                .loadWebPage(web, url);
        // Showing the dialog from onPageFinished keeps it hidden until the content has loaded. If
        // dismiss has already cleared the field, the loaded page is not shown.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (dialog == null) {
                    return;
                }
                dialog.show();
            }
        });
        TextView agree = view.findViewById(R.id.agree_tv);
        TextView cancel = view.findViewById(R.id.cancel_tv);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Only the agree path sets the accepted flag; cancel leaves it unchanged.
                UserSession.setPrivacyAccepted(true);
                Analytics.onEvent(appContext, "event_id_agree_protocol");
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Analytics.onEvent(appContext, "event_id_disagree_protocol");
            }
        });
    }

}
