/*
 * Collects a 14-character code on an on-screen keypad and sends it to the backend as the
 * replacement for the code already stored on the device. Each key press updates enteredCode and
 * shows the character in its own slot; reaching 14 characters calls activateCode. activateCode
 * chains two asynchronous requests on one shared client: a login call whose "value" becomes a
 * bearer header, then the change-code call built from the template with savedCode and enteredCode.
 * The "result" field of that reply selects an error dialog, saving the returned credentials and
 * opening MenuActivity, or a StbChangedDialog. savedCode is read from the "ZebraUser" preferences
 * in onCreate, before any key can be pressed.
 */
package zb.zebra.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import player.trackselection.MessageDialog;
import player.trackselection.StbChangedDialog;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import zb.zebra.iptvapplication.R;

public class ChangeActiveCodeActivity extends AppCompatActivity {
    /**
     * Slot N shows the Nth entered character. It becomes visible when the code reaches length N
     * and is hidden again when a deletion leaves the code shorter than N.
     */
    TextView codeDigit1View;
    TextView codeDigit2View;
    TextView codeDigit3View;
    Typeface typeface;
    TextView codeDigit4View;
    TextView codeDigit5View;
    TextView codeDigit6View;
    TextView codeDigit7View;
    TextView codeDigit8View;
    TextView codeDigit9View;
    TextView codeDigit10View;
    TextView codeDigit11View;
    TextView codeDigit12View;
    TextView codeDigit13View;
    TextView codeDigit14View;
    /**
     * Shows the invalid-code message, which a timer blanks again three seconds later.
     */
    TextView statusView;
    /**
     * Every child is cast to Button. Its tag is either "del" or the character appended to the
     * code.
     */
    GridLayout pinButtonGrid;
    /**
     * Starts empty and is only appended to while shorter than 14, so it never exceeds 14
     * characters.
     */
    String enteredCode ="";
    /**
     * Shared by both chained requests. Headers added after the login reply stay on this client for
     * the change-code request and for any later call.
     */
    AsyncHttpClient httpClient;

    /**
     * The two %s are filled in order with savedCode and then enteredCode, inside single quotes,
     * e.g. "A" and "B" give oldcode='A'&newcode='B'.
     */
    String activationUrlTemplate = "https://backend.example/api/changecodeservice/changecode?oldcode='%s'&newcode='%s'";
    /**
     * Value of the "code" key in "ZebraUser", or an empty string when nothing has been stored yet.
     */
    private String savedCode;

    /**
     * Creating the client here means it exists before onCreate and before any keypad listener can
     * reach activateCode.
     */
    public ChangeActiveCodeActivity() {
        httpClient = new AsyncHttpClient();
    }


    /**
     * Writes to the same "ZebraUser" file that onCreate reads savedCode from, so a successful
     * change becomes the old code on the next visit. commit writes synchronously, so the values
     * are stored before MenuActivity is started.
     */
    void saveCredentials(String userName,String password,String code){
         SharedPreferences settings =getSharedPreferences("ZebraUser", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = settings.edit();
         editor.putString("code",code);
         editor.putString("user", userName);
         editor.putString("pass",password);
         editor.commit();
    }
    /**
     * Only starts the login request and returns at once; the change-code request and every UI
     * update happen later in the callbacks, on the handler's thread.
     */
    public Boolean activateCode(){

        String urlSource = "https://www.backend.example/auth/loginservice/login?username='API_USER'&password='API_PASSWORD'";
        String urlEncoded = Uri.encode(urlSource);
        httpClient.get(urlEncoded, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int responseStatus, Header[] headers, JSONObject response) {
                String token = "";
                String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),  Settings.Secure.ANDROID_ID);
                // If "value" is missing, the exception is printed and token stays empty, so the
                // header becomes just "Bearer ".
                try {
                    token = response.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                httpClient.addHeader("Accept", "application/json");
                httpClient.addHeader("Authorization", "Bearer "+token);

                // Uses the current enteredCode, which is 14 characters here because activateCode
                // is only called from the case 14 branch.
                String formattedUrl = String.format(activationUrlTemplate, savedCode, enteredCode);
                httpClient.get(formattedUrl, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int responseStatus, Header[] headers, JSONObject response) {

                        // A null reply produces no message and no navigation.
                        if (response != null)
                        {
                            try {
                                if (response.getString("result") != null){
                                    // These three results are matched case-insensitively. They
                                    // show the server's "user_response" text in a dialog and set
                                    // the status line.
                                    if (response.getString("result").equalsIgnoreCase("Code expired") || response.getString("result").equalsIgnoreCase("Test expired") || response.getString("result").equalsIgnoreCase("User disabled")){
                                        MessageDialog messageDialog = new MessageDialog(ChangeActiveCodeActivity.this);
                                        messageDialog.setMessage(response.getString("user_response"));
                                        messageDialog.show();
                                        statusView.setText("Code d'activation invalide");
                                        // TimerTask runs on a background thread, so the text is
                                        // cleared through runOnUiThread, three seconds after it
                                        // was set.
                                        new Timer().schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        statusView.setText("");
                                                    }
                                                });
                                            }
                                        },3000);
                                    }else{
                                        // On "OK", the server's username and password are saved
                                        // together with the new code, and then the menu is opened.
                                        // This activity is not finished, so it stays in the back
                                        // stack.
                                        if (response.getString("result").equalsIgnoreCase("OK")){
                                            saveCredentials(response.getString("username"), response.getString("password"),enteredCode);
                                            Intent mIntent = new Intent(ChangeActiveCodeActivity.this, MenuActivity.class);
                                            startActivity(mIntent);
                                        }else{
                                            // On "Stbid changed", the server's id_code and message
                                            // go to the dialog. Any result not matched by these
                                            // branches shows nothing.
                                            if (response.getString("result").equalsIgnoreCase("Stbid changed")){
                                                int iD = response.getInt("id_code");
                                                String userResponse = response.getString("user_response");
                                                StbChangedDialog stbChangedDialog = new StbChangedDialog(ChangeActiveCodeActivity.this);
                                                stbChangedDialog.setCodeId(iD);
                                                stbChangedDialog.setMessage(userResponse);
                                                stbChangedDialog.show();
                                            }
                                        }
                                    }
                                }else{

                                    statusView.setText("Code d'activation invalide");
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    statusView.setText("");
                                                }
                                            });
                                        }
                                    },3000);
                                }
                            } catch (JSONException e) {
                                // A JSON error only prints the trace; the status line is left
                                // unchanged.
                                e.printStackTrace();
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                    }
                                },3000);
                            }
                        }
                    }

                    // Any failed change-code request, whatever the status code, shows the
                    // invalid-code message for three seconds.
                    @Override
                    public void onFailure(final int i, final Header[] headers, final Throwable throwable, final JSONObject jsonObject) {

                        statusView.setText("Code d'activation invalide");
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusView.setText("");
                                    }
                                });
                            }
                        },3000);
                    }
                });
            }

            @Override
            public void onFailure(final int i, final Header[] headers, final String response, final Throwable throwable) {

            }
        });


        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Checks only the key-down event, so one back press is handled once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    // finishAffinity closes this activity and the ones below it in the task unless
                    // the launching intent's "previousactivity" extra is "menu". In that case only
                    // the normal back handling below runs.
                    if (!getIntent().hasExtra("previousactivity") || !(getIntent().getStringExtra("previousactivity").equals("menu")))
                        finishAffinity();
            }
        }

        return super.dispatchKeyEvent(event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_active_code);
        pinButtonGrid = findViewById(R.id.pinbtngrid);
        codeDigit1View = findViewById(R.id.passinput1);
        codeDigit2View = findViewById(R.id.passinput2);
        codeDigit3View = findViewById(R.id.passinput3);
        codeDigit4View = findViewById(R.id.passinput4);
        codeDigit5View = findViewById(R.id.passinput5);
        codeDigit6View = findViewById(R.id.passinput6);
        codeDigit7View = findViewById(R.id.passinput7);
        codeDigit8View = findViewById(R.id.passinput8);
        codeDigit9View = findViewById(R.id.passinput9);
        codeDigit10View = findViewById(R.id.passinput10);
        codeDigit11View = findViewById(R.id.passinput11);
        codeDigit12View = findViewById(R.id.passinput12);
        codeDigit13View = findViewById(R.id.passinput13);
        codeDigit14View = findViewById(R.id.passinput14);
        SharedPreferences settings = getSharedPreferences("ZebraUser", Context.MODE_PRIVATE);
        // Read before any listener is attached, so savedCode is set by the time a 14th key can
        // trigger activateCode.
        savedCode =settings.getString("code", "");
        statusView = findViewById(R.id.status);
        // One shared click logic is attached to every grid child; the typeface field is passed as
        // it stands.
        for (int i = 0; i < pinButtonGrid.getChildCount(); i++) {
            ((Button) pinButtonGrid.getChildAt(i)).setTypeface(typeface);
            ((Button) pinButtonGrid.getChildAt(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     // getTag() is called on every click, so every button in the grid needs a
                     // non-null tag.
                     if (view.getTag().equals("del")) {
                            // Deleting on an empty code does nothing.
                            if (enteredCode != null && enteredCode.length() > 0) {
                                enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
                                // After the last character is removed, the new length is the index
                                // of the slot to hide. For example, length 6 becomes 5, which
                                // hides slot 6.
                                switch (enteredCode.length()) {
                                    case 0:
                                        codeDigit1View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 1:
                                        codeDigit2View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 2:
                                        codeDigit3View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 3:
                                        codeDigit4View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 4:
                                        codeDigit5View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 5:
                                        codeDigit6View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 6:
                                        codeDigit7View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 7:
                                        codeDigit8View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 8:
                                        codeDigit9View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 9:
                                        codeDigit10View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 10:
                                        codeDigit11View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 11:
                                        codeDigit12View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 12:
                                        codeDigit13View.setVisibility(View.INVISIBLE);
                                        break;
                                    case 13:
                                        codeDigit14View.setVisibility(View.INVISIBLE);
                                        break;
                                }
                            }
                        }
                        // Plain if rather than else, so a "del" press never appends.
                        if (!view.getTag().equals("del")) {
                            // At 14 characters further presses are not appended, yet the switch
                            // below still matches case 14, so slot 14 shows the pressed tag again
                            // and activateCode runs again on each further press.
                            if(enteredCode.length()<14)
                                enteredCode = enteredCode + view.getTag();
                            // The new length picks the slot for the pressed character. For
                            // example, appending "7" to "12" gives length 3, so slot 3 shows "7".
                            switch (enteredCode.length()) {
                                case 1:
                                    codeDigit1View.setVisibility(View.VISIBLE);
                                    // The tag is cast to CharSequence, so digit buttons must carry
                                    // string tags.
                                    codeDigit1View.setText((CharSequence) view.getTag());
                                    break;
                                case 2:
                                    codeDigit2View.setVisibility(View.VISIBLE);
                                    codeDigit2View.setText((CharSequence) view.getTag());
                                    break;
                                case 3:
                                    codeDigit3View.setVisibility(View.VISIBLE);
                                    codeDigit3View.setText((CharSequence) view.getTag());
                                    break;
                                case 4:
                                    codeDigit4View.setVisibility(View.VISIBLE);
                                    codeDigit4View.setText((CharSequence) view.getTag());
                                    break;
                                 case 5:
                                    codeDigit5View.setVisibility(View.VISIBLE);
                                    codeDigit5View.setText((CharSequence) view.getTag());
                                    break;
                                 case 6:
                                    codeDigit6View.setVisibility(View.VISIBLE);
                                    codeDigit6View.setText((CharSequence) view.getTag());
                                    break;
                                 case 7:
                                    codeDigit7View.setVisibility(View.VISIBLE);
                                    codeDigit7View.setText((CharSequence) view.getTag());
                                    break;
                                 case 8:
                                    codeDigit8View.setVisibility(View.VISIBLE);
                                    codeDigit8View.setText((CharSequence) view.getTag());
                                    break;
                                 case 9:
                                    codeDigit9View.setVisibility(View.VISIBLE);
                                    codeDigit9View.setText((CharSequence) view.getTag());
                                    break;
                                 case 10:
                                    codeDigit10View.setVisibility(View.VISIBLE);
                                    codeDigit10View.setText((CharSequence) view.getTag());
                                    break;
                                 case 11:
                                    codeDigit11View.setVisibility(View.VISIBLE);
                                    codeDigit11View.setText((CharSequence) view.getTag());
                                    break;
                                 case 12:
                                    codeDigit12View.setVisibility(View.VISIBLE);
                                    codeDigit12View.setText((CharSequence) view.getTag());
                                    break;
                                 case 13:
                                    codeDigit13View.setVisibility(View.VISIBLE);
                                    codeDigit13View.setText((CharSequence) view.getTag());
                                    break;
                                 case 14:
                                    codeDigit14View.setVisibility(View.VISIBLE);
                                    codeDigit14View.setText((CharSequence) view.getTag());

                                    // The full code has been entered
                                    activateCode();
                                    break;
                            }
                        }
                    }

            });
        }

    }
}
