/*
 * Stand-in for the start-up gate library startup.gate.core (not served). The app is ready when
 * its Application has finished initApp (which waits for the privacy and network consents) and
 * the download service is bound: the jobs run behind the gate (update check, adding a task)
 * need both. Until then the gate checks again on the main thread every 100 ms; a callback whose
 * activity has finished is dropped.
 */
package startup.gate.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.e4a.runtime.android.E4Aapplication;

import startup.gate.core.callback.ReadyCallback;

public class StartupGate {
    private static final long CHECK_INTERVAL_MS = 100;
    private static final StartupGate instance = new StartupGate();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static StartupGate getInstance() {
        return instance;
    }

    private boolean isReady() {
        E4Aapplication app = E4Aapplication.getInstance();
        return app != null && app.getInitialized() && app.getDownloadService() != null;
    }

    public void runWhenReady(final Context context, final ReadyCallback callback) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (isReady()) {
            callback.onReady();
        } else {
            mainHandler.postDelayed(() -> runWhenReady(context, callback), CHECK_INTERVAL_MS);
        }
    }
}
