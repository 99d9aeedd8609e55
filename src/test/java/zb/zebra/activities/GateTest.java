/*
 * Exercises the licence gate against a local backend started before each test. It covers
 * SplashScreenActivity routing by device id, the PIN pad of ActiveCodeActivity,
 * ChangeActiveCodeActivity, and the MenuActivity entries. The device id is written to
 * Settings.Secure before an activity is built, so the screen reads it when it is created. Sent
 * requests are checked through TestEnv.requests. Outcomes are read from the next started intent,
 * the latest alert dialog or the status text, with TestEnv.idleUntil waiting wherever the reply
 * comes asynchronously.
 */
package zb.zebra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import zb.zebra.iptvapplication.R;

/** The licence gate against the stand-in licence service, which always refuses. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

    @Before
    public void startBackend() {
        // Runs before every test, so each test starts against a running backend.
        TestEnv.startBackend();
    }

    private static void setDevice(String id) {
        // Writes ANDROID_ID into the secure settings. The request log below shows this value sent
        // as stbid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Clicks the pad child whose tag equals the digit, once for each character. A digit with no
     * matching child is skipped. Every child of the grid needs a non-null tag for equals to be
     * called on it.
     */
    private static void type(Activity activity, String digits) {
        GridLayout pad = activity.findViewById(R.id.pinbtngrid);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (pad.getChildAt(i).getTag().equals(String.valueOf(digit))) {
                    pad.getChildAt(i).performClick();
                }
            }
        }
    }

    /**
     * Returns true only when the exact path and query string appear among the logged requests.
     */
    private static boolean logged(String request) {
        List<String> requests = TestEnv.requests();
        return requests.contains(request);
    }

    @Test
    public void splashOpensActiveCodeForAnUnknownDevice() {
        setDevice("stb-never-seen");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits until some activity has been started, because the device check replies
        // asynchronously.
        TestEnv.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(ActiveCodeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashShowsTheServerMessageForAnExpiredCode() {
        setDevice("stb-demo-10");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestEnv.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Votre abonnement a expiré.", shadowOf(dialog).getMessage().toString());
        // For an expired code, the message is shown and the splash stays put, with nothing
        // started.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void activeCodeSendsTheTypedCodeForThisDeviceAndShowsTheRefusal() {
        setDevice("stb-demo-99");
        Activity activity = Robolectric.buildActivity(ActiveCodeActivity.class).setup().get();
        // Typing 1234 and then one delete leaves 123, and the fourth input box is hidden again.
        type(activity, "1234");
        activity.findViewById(R.id.pinbtngrid).findViewWithTag("del").performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.passinput4).getVisibility());
        // Eleven zeros bring the code to 3 + 11 = 14 digits. That fills the last box, passinput14,
        // and the request that follows carries 123 followed by the zeros.
        type(activity, "00000000000");
        assertEquals("0", ((TextView) activity.findViewById(R.id.passinput14)).getText().toString());
        TextView status = activity.findViewById(R.id.status);
        TestEnv.idleUntil(() -> status.getText().length() > 0);
        assertEquals("Code d'activation invalide", status.getText().toString());
        // The code and the device id are each wrapped in single quotes as query values.
        assertTrue(logged("/api/getcodeservice/getcode?code='12300000000000'&stbid='stb-demo-99'"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void activeCodeShowsStbChangedForACodeOfAnotherDevice() {
        setDevice("stb-demo-99");
        Activity activity = Robolectric.buildActivity(ActiveCodeActivity.class).setup().get();
        // A full 14-digit code is sent with no further key press. For a code bound to another
        // device, the dialog message is only checked for containing 120.
        type(activity, "40000000000020");
        TestEnv.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("120"));
    }

    @Test
    public void changeCodeSendsTheSavedAndTheNewCode() {
        // commit writes the saved code synchronously, so it is stored before the activity is built
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ZebraUser", 0).edit().putString("code", "40000000000010").commit();
        // The same previousactivity value is what the menu passes, as menuEntriesOpenTheirScreens
        // checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeActiveCodeActivity.class).putExtra("previousactivity", "menu");
        Activity activity = Robolectric.buildActivity(ChangeActiveCodeActivity.class, intent).setup().get();
        type(activity, "40000000000011");
        TestEnv.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(logged("/api/changecodeservice/changecode?oldcode='40000000000010'&newcode='40000000000011'"));
        // One refused change sets both the dialog message and the status text.
        assertEquals("Votre période d'essai est terminée.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Code d'activation invalide", ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menuLive).performClick();
        Intent live = shadowOf(menu).getNextStartedActivity();
        assertEquals(CountrySelectorActivity.class.getName(), live.getComponent().getClassName());
        // The live entry opens the country selector with an empty country list.
        assertEquals(0, live.getParcelableArrayListExtra("countries").size());
        menu.findViewById(R.id.menuSeries).performClick();
        assertEquals(TvshowActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The adult entry opens SecretActivity, not AdultActivity directly.
        menu.findViewById(R.id.menuAdult).performClick();
        assertEquals(SecretActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.menuCode).performClick();
        Intent code = shadowOf(menu).getNextStartedActivity();
        assertEquals(ChangeActiveCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("menu", code.getStringExtra("previousactivity"));
    }
}
