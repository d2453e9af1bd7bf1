/*
 * Starts AppServer, points ApiClient at its base URL and registers a WorkService binder, then
 * opens the launcher and follows the chain of started activities, printing each screen. The server
 * is stopped even when a step throws.
 */
package com.quanevik.hidemaster;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.ApiClient;
import com.quanevik.hidemaster.service.WorkService;
import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (`mvn test -Pstart`): boots HmApp and the launcher under Robolectric as a phone would,
 * with the server replacement on this machine, follows each screen the app starts and prints the
 * texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(0);
        ApiClient.baseUrl = server.baseUrl();
        // Done before any screen opens, so a bindService call from the first screen already finds
        // the service.
        bindWorkService();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = open(launcher);
            // At most three screens; the chain ends early when a screen starts nothing.
            for (int i = 0; i < 3 && screen != null; i++) {
                print(screen);
                // Advances the paused main looper's clock, so the screen's delayed posts run as
                // they would after 1.5 s.
                shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
                // Removes the next queued Intent, so each started activity is followed once.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                screen = next == null ? null : open(next);
            }
        } finally {
            server.stop();
        }
    }

    /** The system's part of bindService: the app's WorkService, created and bound. */
    public static void bindWorkService() {
        Application app = RuntimeEnvironment.getApplication();
        WorkService service = Robolectric.buildService(WorkService.class).create().get();
        // Robolectric hands this binder to any bindService for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WorkService.class), service.onBind(null));
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The Intent must name its component class; the class is loaded by that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }

    /** The non-empty texts of the shown TextViews (buttons included) under a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree
        // contributes nothing.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
