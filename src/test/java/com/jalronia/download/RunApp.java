package com.jalronia.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.jalronia.download.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program: the backend stand-in, then the app from its manifest (application,
 * launcher, splash, main screen), optionally hands it the link in -Dlink as a VIEW intent,
 * prints what the screen shows and writes target/screenshots/runapp.png.
 * Run with: mvn -q test -Dtest=RunApp [-Dlink=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            // The user has agreed to the terms and allowed storage before opening a link.
            AppConfig.setLawAccepted(true);
            AppConfig.setPrivacyAccepted(true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            System.out.println("link: " + link);
        }
        Activity screen = launch(link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        System.out.println("=== " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing() && agreement.findViewById(R.id.tr_agree) != null) {
            // A first start: the agreement shows; once the user agrees, the app asks for storage.
            System.out.println("=== agreement");
            printTexts(agreement.getWindow().getDecorView());
            System.out.println("> 同意");
            agreement.findViewById(R.id.tr_agree).performClick();
            for (int i = 0; i < 50 && shadowOf(screen).peekNextStartedActivity() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Intent request = shadowOf(screen).getNextStartedActivity();
            Activity bridge = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
            System.out.println("=== " + bridge.getClass().getName() + " asks for: "
                    + String.join(", ", shadowOf(bridge).getLastRequestedPermission().requestedPermissions));
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "runapp.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(dir, "runapp.png").getAbsolutePath());
    }

    /**
     * Boots the app as Android would and returns the screen the user sees once the splash has
     * handed over; a non-empty link is then delivered to it as a VIEW intent.
     */
    public static Activity launch(String link) throws Exception {
        return start(link).get();
    }

    /** As launch, returning the main screen's controller. */
    public static ActivityController<? extends Activity> start(String link) throws Exception {
        BackendServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> splashClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> main = Robolectric.buildActivity(nextClass, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (!link.isEmpty()) {
            // MainActivity is single-task: a link opened from elsewhere arrives as a new intent.
            main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return main;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
