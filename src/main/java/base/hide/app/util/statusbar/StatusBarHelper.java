package base.hide.app.util.statusbar;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

/**
 * For screens drawn under a transparent status bar (API 19+): moves a view's content down by the
 * status bar's height.
 */
public class StatusBarHelper {

    public static boolean isStatusBarAdjustable(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void adjustForStatusBar(View view) {
        if (view == null) {
            return;
        }
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop() + getStatusBarHeight(view.getResources()),
                view.getPaddingRight(),
                view.getPaddingBottom());
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
