package app.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the "send code" button: while counting the button is disabled and shows the
 * seconds left ("59s"); at the end it gets its text back and is enabled again.
 */
public class SendCodeTimer extends CountDownTimer {
    public TextView view;
    public String text;

    public SendCodeTimer(long millisInFuture, long countDownInterval, TextView view, String text) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.text = text;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setText(String.valueOf(Math.round(millisUntilFinished / 1000f)).concat("s"));
    }

    @Override
    public void onFinish() {
        view.setText(text);
        view.setEnabled(true);
    }
}
