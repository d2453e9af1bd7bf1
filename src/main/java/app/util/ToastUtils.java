/*
 * Shows short or long toasts, some with a preset gravity and offset for bottom, center or top
 * placement. Every method except showCustomToast uses HmApp.getInstance() as the context, so they
 * can be called without an activity at hand. showCustomToast takes the caller's context and places
 * the toast's standard view in a horizontal layout after an empty TextView. Each call builds and
 * shows a new toast at once.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevik.hidemaster.HmApp;

public class ToastUtils {


    public static void showShort(int resId) {
        Toast.makeText(HmApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String msg) {
        Toast.makeText(HmApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortBottom(int resId) {
        Toast toast = Toast.makeText(HmApp.getInstance(), resId, Toast.LENGTH_SHORT);
        // BOTTOM with a y offset of 150 lifts the toast 150 pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.show();
    }

    public static void showShortBottom(String msg) {
        Toast toast = Toast.makeText(HmApp.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.show();
    }

    public static void showShortCenter(int resId) {
        Toast toast = Toast.makeText(HmApp.getInstance(), resId, Toast.LENGTH_SHORT);
        // With CENTER, the y offset of 180 moves the toast 180 pixels below the middle of the
        // screen.
        toast.setGravity(Gravity.CENTER, 0, 180);
        toast.show();
    }


    public static void showLong(int resId) {
        Toast.makeText(HmApp.getInstance(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(HmApp.getInstance(), msg, Toast.LENGTH_LONG).show();
    }


    public static void showCustomToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 180);
        LinearLayout toastView = new LinearLayout(context);
        toastView.setOrientation(LinearLayout.HORIZONTAL);


        TextView textView = new TextView(context);
        // The toast's own view is moved into toastView, after the empty TextView, and the wrapper
        // is then set as the toast's view.
        View originalView = toast.getView();

        toastView.addView(textView);
        toastView.addView(originalView);
        toast.setView(toastView);
        toast.show();
    }

    public static void showShortTop(int resId) {
        Toast toast = Toast.makeText(HmApp.getInstance(), resId, Toast.LENGTH_SHORT);
        // TOP with a y offset of 480 places the toast 480 pixels below the top edge.
        toast.setGravity(Gravity.TOP, 0, 480);
        toast.show();
    }

}
