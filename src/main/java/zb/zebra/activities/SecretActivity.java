/*
 * Runs a four-digit PIN screen that opens AdultActivity when the digits entered equal a password
 * read from shared preferences. Digits arrive by two routes: number keys from a keyboard or remote
 * through dispatchKeyEvent, and taps on the buttons of a grid through click listeners set up in
 * onCreate. Both routes append to the same enteredPin buffer and show one marker view per digit.
 * On the fourth digit the buffer is compared with adultPassword, then emptied and the markers
 * hidden, so the next attempt starts from nothing. A right swipe on the root layout or the back
 * button closes the screen through finish, which plays a closing animation.
 */
package zb.zebra.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.gesture.OnSwipeTouchListener;

import zb.zebra.iptvapplication.R;

public class SecretActivity extends AppCompatActivity {

    /**
     * Grid whose children are the on-screen digit buttons; onCreate casts each child to Button and
     * wires it to the shared PIN buffer.
     */
    GridLayout pinButtonGrid;

    /**
     * Markers for typed digits, shown one by one as the buffer grows and all hidden again whenever
     * the buffer is reset.
     */
    TextView digit1View,digit2View,digit3View,digit4View;

    /**
     * Root view that receives swipe gestures; only a right swipe does anything.
     */
    ConstraintLayout rootLayout;

    /**
     * Digits typed so far in the current attempt, shared by the key path and the button path; it
     * starts empty, grows by the key's digit or the button's tag text, and is reset to empty once
     * it reaches four characters.
     */
    String enteredPin = "";
    /**
     * Expected PIN, filled by loadAdultPassword in onCreate before any input is handled; it is
     * compared case-insensitively, which makes no difference for digits.
     */
    String adultPassword = "";

    /**
     * Reads the PIN from the private ZebraUser preferences under the key adultepass and falls back
     * to the fixed default when nothing has been stored, so the field holds a value once onCreate
     * has run.
     */
    private void loadAdultPassword() {
        SharedPreferences sharedPref = getSharedPreferences(
                "ZebraUser",
                Context.MODE_PRIVATE
        );
        // Varsayılan değeri "6969" olarak ayarladık. Eğer kayıt yoksa bu dönecek.
        adultPassword = sharedPref.getString("adultepass", "6969");
    }

    /**
     * Handles number keys from a keyboard or remote. Only ACTION_DOWN is acted on, so the
     * ACTION_UP of each press falls through to default handling and a digit is counted once per
     * press. Every path ends in the superclass call, so the key event is still passed on after the
     * PIN logic has run.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // Each digit case follows the same steps: append the digit, reset on a wrong
                // fourth digit, otherwise show the marker for the new length or open AdultActivity
                // on a match. Example with a stored PIN of 1234: pressing 1, 2 and 3 shows three
                // markers, and pressing 4 makes the buffer 1234, which matches, so the activity
                // starts and the block after the switch empties the buffer.
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_NUMPAD_1:
                    enteredPin += "1";

                    // Checked before the marker updates, so a wrong fourth digit never shows a
                    // fourth marker. With a stored PIN of 1234, typing 1235 hides all four
                    // markers, empties the buffer and returns at once, skipping the reset block
                    // after the switch.
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        // Uzunluk 4 ise ve yanlışsa oradakini temizle
                        digit1View.setVisibility(View.INVISIBLE);
                        digit2View.setVisibility(View.INVISIBLE);
                        digit3View.setVisibility(View.INVISIBLE);
                        digit4View.setVisibility(View.INVISIBLE);

                        enteredPin = ""; // Hafızayı boşalt
                        return super.dispatchKeyEvent(event); // İşlemi bitir
                    }

                    // The buffer length after appending picks the single marker to show, so the
                    // markers fill left to right as digits arrive.
                    if (enteredPin.length() == 1) {
                        digit1View.setVisibility(View.VISIBLE);
                    } else if (enteredPin.length() == 2) {
                        digit2View.setVisibility(View.VISIBLE);
                    } else if (enteredPin.length() == 3) {
                        digit3View.setVisibility(View.VISIBLE);
                    } else if (enteredPin.length() == 4) {
                        // Buraya gelen zaten doğru şifredir
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            // Starting AdultActivity does not finish this screen, and the buffer
                            // is emptied by the block after the switch, so coming back here starts
                            // a fresh attempt.
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 2 TUŞU İÇİN
                case KeyEvent.KEYCODE_2:
                // Same sequence as the key 1 case, with 2 appended. A change to the PIN rules has
                // to be made in every digit case, and each case covers both the top-row and the
                // numpad key code.
                case KeyEvent.KEYCODE_NUMPAD_2:
                    enteredPin += "2";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 3 TUŞU İÇİN
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_NUMPAD_3:
                    enteredPin += "3";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 4 TUŞU İÇİN
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_NUMPAD_4:
                    enteredPin += "4";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 5 TUŞU İÇİN
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_NUMPAD_5:
                    enteredPin += "5";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 6 TUŞU İÇİN
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_NUMPAD_6:
                    enteredPin += "6";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 7 TUŞU İÇİN
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_NUMPAD_7:
                    enteredPin += "7";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 8 TUŞU İÇİN
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_NUMPAD_8:
                    enteredPin += "8";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 9 TUŞU İÇİN
                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_NUMPAD_9:
                    enteredPin += "9";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // 0 TUŞU İÇİN
                case KeyEvent.KEYCODE_0:
                // Zero is appended as the character 0, so a stored PIN with a leading zero, such
                // as 0123, is matched digit for digit.
                case KeyEvent.KEYCODE_NUMPAD_0:
                    enteredPin += "0";
                    if (enteredPin.length() == 4 && !enteredPin.equalsIgnoreCase(adultPassword)) {
                        digit1View.setVisibility(View.INVISIBLE); digit2View.setVisibility(View.INVISIBLE); digit3View.setVisibility(View.INVISIBLE); digit4View.setVisibility(View.INVISIBLE);
                        enteredPin = "";
                        return super.dispatchKeyEvent(event);
                    }
                    if (enteredPin.length() == 1) { digit1View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 2) { digit2View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 3) { digit3View.setVisibility(View.VISIBLE); }
                    else if (enteredPin.length() == 4) {
                        if (enteredPin.equalsIgnoreCase(adultPassword)) {
                            Intent intent = new Intent(SecretActivity.this,AdultActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                // Any other key, such as a navigation key, leaves the buffer untouched and goes
                // straight to default handling, which also skips the reset block below.
                default:
                    return super.dispatchKeyEvent(event);
            }
            // Only a matching PIN is still four digits long here: start over for the next entry.
            if (enteredPin.length() == 4) {
                enteredPin = "";
                digit1View.setVisibility(View.INVISIBLE);
                digit2View.setVisibility(View.INVISIBLE);
                digit3View.setVisibility(View.INVISIBLE);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The closing animation is set after super.finish so it replaces the default exit transition;
     * the back button and the right swipe both end up here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Routes back presses to finish so they get the same animation as the swipe.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Sets up a full-screen window without a title, loads the expected PIN, and then wires the
     * digit buttons and the swipe gestures.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to be requested before setContentView; Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sets the opening animation for the transition into this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_secret);
        loadAdultPassword();

        pinButtonGrid = findViewById(R.id.pinbtngrid);
        digit1View = findViewById(R.id.passinput1);
        digit2View = findViewById(R.id.passinput2);
        digit3View = findViewById(R.id.passinput3);
        digit4View = findViewById(R.id.passinput4);

        rootLayout = findViewById(R.id.secretmain);

        // Every child of the grid is treated as a digit button; a child that is not a Button would
        // throw ClassCastException at the cast below.
        for (int i = 0; i < pinButtonGrid.getChildCount(); i++) {

            final Button b = (Button) pinButtonGrid.getChildAt(i);
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Appends the button's tag as text, so each button's tag in the layout has to
                    // hold its digit; string concatenation turns a missing tag into the word null.
                    enteredPin += view.getTag();
                    switch (enteredPin.length()) {
                        case 1:
                            digit1View.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            digit2View.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            digit3View.setVisibility(View.VISIBLE);
                            break;
                        // On the fourth tap the last marker is shown first, and then the buffer is
                        // either rejected or accepted. Both outcomes hide all markers and empty
                        // the buffer, so the next tap starts a new attempt at length 1.
                        case 4:
                            digit4View.setVisibility(View.VISIBLE);
                            if (!enteredPin.equalsIgnoreCase(adultPassword)) {
                                digit1View.setVisibility(View.INVISIBLE);
                                digit2View.setVisibility(View.INVISIBLE);
                                digit3View.setVisibility(View.INVISIBLE);
                                digit4View.setVisibility(View.INVISIBLE);
                                enteredPin = "";
                                break;
                            }
                            // Reached only on a match, because the mismatch branch breaks out
                            // above. The markers and the buffer are reset right after
                            // AdultActivity is started, so the screen is empty on return.
                            if (enteredPin.length() == 4 && enteredPin.equalsIgnoreCase(adultPassword)) {
                                Intent intent = new Intent(SecretActivity.this, AdultActivity.class);
                                startActivity(intent);
                                digit1View.setVisibility(View.INVISIBLE);
                                digit2View.setVisibility(View.INVISIBLE);
                                digit3View.setVisibility(View.INVISIBLE);
                                digit4View.setVisibility(View.INVISIBLE);
                                enteredPin = "";
                                break;
                            }
                            break;
                    }
                }
            });
        }

        // Swipe handling on the root layout: a right swipe closes the screen like back, and the
        // other directions are left empty.
        rootLayout.setOnTouchListener(new OnSwipeTouchListener(SecretActivity.this) {
            @Override
            public void onSwipeLeft(){}

            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeRight() {
                // Goes through onBackPressed, which calls finish and plays the closing animation.
                SecretActivity.this.onBackPressed();
            }

            @Override
            public void onSwipeBottom() {

            }


        });
    }
}
