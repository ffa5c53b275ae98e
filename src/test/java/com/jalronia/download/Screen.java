package com.jalronia.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalronia.download.api.HttpHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.entity.UserInfo2;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: reads and clicks what the app's screens show, and waits for the server's replies. */
public final class Screen {

    /** Runs the main looper (where replies arrive) until the condition holds; at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The shown text view under root showing exactly the given text (the latest drawn first), or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last view of the type under root in drawing order, that is the topmost (a popup's). */
    public static <T extends View> T last(View root, Class<T> type) {
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            T found = last(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(root) ? type.cast(root) : null;
    }

    /** Clicks the view showing the text, or its nearest ancestor that listens (a list row, a tab). */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in by QQ through the app's server login, as LoginActivity does, and returns the user. */
    public static UserInfo2 login(String openId, String nickName) throws Exception {
        backend.BackendServer.start();
        UserInfo2[] user = new UserInfo2[1];
        HttpHelper.login(UserSession.loginModeQq, openId, nickName, new HttpHelper.LoginCallback() {
            @Override
            public void onSuccess(UserInfo2 data) {
                UserSession.setQqOpenId(openId);
                UserSession.setUserInfo(data);
                user[0] = data;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> user[0] != null);
        return user[0];
    }
}
