/*
 * Tests the calculator disguise. After a four-digit password is saved from the main screen's menu,
 * launching the app shows a working calculator. The calculator opens the main screen only when the
 * exact password is typed and equals is pressed.
 */
package com.quanevik.hidemaster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.calculator2.Calculator;
import com.quanevik.hidemaster.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.launch.AppLaunchHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalculatorTest extends AppTestSupport {

    /**
     * Goes through the real menu dialog, then idles the main looper so the work posted by the
     * positive button, including its toast, has run before the caller checks.
     */
    private void setPasswordFromMenu(String password) {
        MainActivity main = open(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Calculator launchApp() {
        // The app's own launcher intent opens its entry activity, which must then start the
        // calculator instead of the main screen because a password is set.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = nextStarted();
        assertEquals(Calculator.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private static String press(Calculator calculator, int... ids) {
        for (int id : ids) {
            calculator.findViewById(id).performClick();
        }
        return ((TextView) calculator.findViewById(R.id.calc_display)).getText().toString();
    }

    @Test
    public void launchPasswordTurnsLauncherIntoCalculator() {
        setPasswordFromMenu("1234");
        assertEquals(app.getString(R.string.main_dialog_password_saved), latestToast());

        Calculator calculator = launchApp();
        // 12 + 30 = 42: the calculator evaluates normally, and since the result is not the
        // password, nothing is started.
        assertEquals("42", press(calculator, R.id.calc_1, R.id.calc_2, R.id.calc_add, R.id.calc_3, R.id.calc_0, R.id.calc_eq));
        press(calculator, R.id.calc_clear);
        // Typing the password's digits in reverse shows them on the display but unlocks nothing.
        assertEquals("4321", press(calculator, R.id.calc_4, R.id.calc_3, R.id.calc_2, R.id.calc_1, R.id.calc_eq));
        assertNull(nextStarted());
        // Only the exact digits 1234 followed by equals open the main screen and finish the
        // calculator.
        press(calculator, R.id.calc_clear, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4, R.id.calc_eq);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(calculator.isFinishing());
    }

    @Test
    public void passwordRefusesWrongLengthAndWrongDigits() {
        setPasswordFromMenu("123");
        // Three digits are refused with the length-error toast, and no password is stored.
        assertEquals(app.getString(R.string.main_dialog_password_length_error), latestToast());
        assertFalse(AppLaunchHelper.hasPassword(app));

        setPasswordFromMenu("5678");
        Calculator calculator = launchApp();
        assertEquals("567", press(calculator, R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_eq));
        press(calculator, R.id.calc_clear);
        // Neither a prefix (567) nor the password with an extra trailing digit (56780) unlocks.
        assertEquals("56780", press(calculator, R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_0, R.id.calc_eq));
        press(calculator, R.id.calc_clear);
        assertEquals("8765", press(calculator, R.id.calc_8, R.id.calc_7, R.id.calc_6, R.id.calc_5, R.id.calc_eq));
        assertNull(nextStarted());
        // × and ÷ before + and −; a division by zero is an error, not a crash
        press(calculator, R.id.calc_clear);
        // 2 + 3 × 4 gives 14, not 20, because multiplication is done first.
        assertEquals("14", press(calculator, R.id.calc_2, R.id.calc_add, R.id.calc_3, R.id.calc_mul, R.id.calc_4, R.id.calc_eq));
        press(calculator, R.id.calc_clear);
        assertEquals("错误", press(calculator, R.id.calc_7, R.id.calc_div, R.id.calc_0, R.id.calc_eq));
        // a key after the error starts a new entry
        assertEquals("8", press(calculator, R.id.calc_5, R.id.calc_add, R.id.calc_3, R.id.calc_eq));
        assertEquals("错误", press(calculator, R.id.calc_8, R.id.calc_div, R.id.calc_0, R.id.calc_eq));
        // After the second error, typing 5678 starts a new entry, so the display holds exactly the
        // password and equals unlocks.
        press(calculator, R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_eq);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
