package zb.zebra.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** What the screen tests share: the stand-in backend, and the state of a device behind the licence gate. */
public final class TestEnv {
    private TestEnv() {
    }

    /** Starts the stand-in backend; once per JVM, whatever the sandbox. */
    public static void startBackend() {
        try {
            Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    /**
     * Saves "ZebraUser" (user, pass, code, url) from the stand-in's account and sets
     * SplashScreenActivity.baseUrl, as the splash's OK branch would.
     */
    public static void signInBehindGate(Context ctx) {
        startBackend();
        try {
            Map<String, Object> account = Backend.account();
            String url = "https://" + account.get("domain") + ":" + account.get("http_port");
            ctx.getSharedPreferences("ZebraUser", 0).edit()
                    .putString("user", (String) account.get("username"))
                    .putString("pass", (String) account.get("password"))
                    .putString("code", (String) account.get("code"))
                    .putString("url", url)
                    .commit();
            SplashScreenActivity.baseUrl = url;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data unreadable", e);
        }
    }

    /**
     * Runs the main looper's due tasks until cond holds, sleeping between tries so that the
     * network answers; fails after about 10 s. Counts tries: Robolectric's clock stands still.
     */
    public static void idleUntil(BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 10 s");
    }

    /** The stand-in's log: each request's decoded path and query, oldest first. */
    public static List<String> requests() {
        return Backend.requests();
    }
}
