package zb.zebra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The PIN screen: a wrong PIN clears, the right one opens AdultActivity, a right swipe closes. */
@RunWith(RobolectricTestRunner.class)
public class SecretActivityTest {

    @Test
    public void wrongPinClearsRightPinOpensAdultAndRightSwipeCloses() {
        TestEnv.signInBehindGate(RuntimeEnvironment.getApplication());
        SecretActivity a = Robolectric.buildActivity(SecretActivity.class).setup().get();
        for (int key : new int[] {KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_NUMPAD_9, KeyEvent.KEYCODE_6}) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals(View.VISIBLE, a.digit3View.getVisibility());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
        assertEquals(View.INVISIBLE, a.digit1View.getVisibility());
        assertEquals("", a.enteredPin);
        assertNull(shadowOf(a).getNextStartedActivity());

        for (String digit : "6969".split("")) a.pinButtonGrid.findViewWithTag(digit).performClick();
        assertEquals(AdultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        long t = SystemClock.uptimeMillis();
        float[] xs = {50, 250, 450};
        for (int i = 0; i < 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            a.rootLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, action, xs[i], 5, 0));
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void zeroKeysCountAndTheRightPinOpensAdultAgainAfterComingBack() {
        TestEnv.signInBehindGate(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("ZebraUser", 0).edit().putString("adultepass", "2020").commit();
        ActivityController<SecretActivity> controller = Robolectric.buildActivity(SecretActivity.class).setup();
        SecretActivity a = controller.get();
        for (int round = 0; round < 2; round++) {
            for (int key : new int[] {KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_NUMPAD_0}) {
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            }
            assertEquals(AdultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            controller.pause().stop().restart().start().resume();
            for (String digit : "2020".split("")) a.pinButtonGrid.findViewWithTag(digit).performClick();
            assertEquals(AdultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.INVISIBLE, a.digit1View.getVisibility());
            controller.pause().stop().restart().start().resume();
        }
    }
}
