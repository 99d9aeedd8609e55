/*
 * Shows an animated splash logo, then signs in to a remote service and uses the returned bearer
 * token to look up an activation record for this device's Android ID. onCreate starts the
 * animations and then calls authenticate, whose nested callbacks run the second request only after
 * the first one succeeds. On an "OK" result the account fields and server address go to the
 * "ZebraUser" preferences and to the static baseUrl, and after splashDelay milliseconds
 * MenuActivity opens with a shared-element transition. An expired or disabled result shows the
 * server's message in a dialog instead, and a failed lookup opens ActiveCodeActivity.
 */
package zb.zebra.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import player.trackselection.MessageDialog;
import zb.zebra.iptvapplication.R;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Appended after activationCodeUrl, so the lookup URL becomes activationCodeUrl + "'&stbid='"
     * + device ID + "'", which wraps the device ID in single quotes.
     */
    String stbIdParam = "'&stbid='";
    String closingQuote = "'";
    String activationCodeUrl = "https://api.example/api/getcodeservice/getcode?code='";
    /**
     * One client serves both requests, so headers added in the first callback are also sent with
     * the second request.
     */
    AsyncHttpClient httpClient = new AsyncHttpClient();
    public static String baseUrl = "";
    /**
     * Milliseconds the splash stays visible after a successful lookup before the menu opens.
     */
    private static int splashDelay = 1000;
    View backgroundView;
    ImageView logoView;

    private void authenticate() {
        String authenticationUrl = "https://api.example/auth/loginservice/login?username='<USERNAME>'&password='<PASSWORD>'";
        authenticationUrl = Uri.encode(authenticationUrl);
        httpClient.get(authenticationUrl, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Stays "" if the response lacks "value", and the Authorization header then
                // carries just "Bearer ".
                String authorization = "";
                // ANDROID_ID is sent to the lookup as the stbid parameter to identify this device.
                String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                try {
                    authorization = response.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // These headers must be added before the nested get below, because they only apply
                // to requests made after they are set.
                httpClient.addHeader("Accept", "application/json");
                httpClient.addHeader("Authorization", "Bearer " + authorization);

                httpClient.get(activationCodeUrl + stbIdParam + deviceId + closingQuote, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject response) {
                        try {
                            // getString throws JSONException when a key is missing, so a response
                            // without "result" goes to the catch block rather than to any branch
                            // here.
                            if (response != null && response.getString("result") != null) {

                                // Results are compared case-insensitively; the dialog shows the
                                // server-supplied user_response text, and the activity stays on
                                // the splash screen.
                                if (response.getString("result").equalsIgnoreCase("Code expired") ||
                                        response.getString("result").equalsIgnoreCase("Test expired") ||
                                        response.getString("result").equalsIgnoreCase("User disabled")) {
                                    MessageDialog messageDialog = new MessageDialog(SplashScreenActivity.this);
                                    messageDialog.setMessage(response.getString("user_response"));
                                    messageDialog.show();
                                } else if (response.getString("result").equalsIgnoreCase("OK")) {
                                    // Credentials and URL are saved before navigation is
                                    // scheduled, so they are in preferences by the time
                                    // MenuActivity starts.
                                    saveCredentials(response.getString("username"), response.getString("password"),response.getString("code"));
                                    baseUrl = "https://" + response.getString("domain") + ":" + response.getString("http_port");
                                    saveServerUrl("https://" + response.getString("domain") + ":" + response.getString("http_port"));

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            Intent intent = new Intent(SplashScreenActivity.this, MenuActivity.class);
                                            // Shared elements are matched by transition name, so
                                            // "zebralogo" and "blackbg" must equal the names given
                                            // to the matching views in MenuActivity's layout.
                                            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                                    SplashScreenActivity.this,
                                                    new Pair<>(logoView, "zebralogo"),
                                                    new Pair<>(backgroundView, "blackbg"));
                                            startActivity(intent, activityOptionsCompat.toBundle());
                                            // Removing the splash means Back from the menu does
                                            // not return here.
                                            finish();
                                        }
                                    }, splashDelay);
                                } else if (response.getString("result").equalsIgnoreCase("Stbid changed")) {

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }
                            }, 3000);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        // Any failure of the lookup, whatever its status, sends the user to enter
                        // an activation code; FLAG_ACTIVITY_NO_HISTORY keeps that screen off the
                        // back stack once the user leaves it.
                        Intent intent = new Intent(SplashScreenActivity.this, ActiveCodeActivity.class);
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

            }
        });
    }

    /**
     * Mode 0 is MODE_PRIVATE; commit writes synchronously and replaces any earlier values under
     * these keys.
     */
    private void saveCredentials(String user, String pass, String code) {
        SharedPreferences sp = getSharedPreferences("ZebraUser", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("code", code);
        editor.putString("user", user);
        editor.putString("pass", pass);
        editor.commit();
    }

    private void saveServerUrl(String serverUrl) {
        SharedPreferences sp = getSharedPreferences("ZebraUser", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("url", serverUrl);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the fullscreen flag before the layout loads hides the status bar during the
        // splash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        logoView = findViewById(R.id.zebra_logo);
        backgroundView = findViewById(R.id.blackbg);
        Animation scaleloading = AnimationUtils.loadAnimation(this, R.anim.scaleloading);
        logoView.startAnimation(scaleloading);
        // API 21 and up get the animated vector drawable, which is started; older versions get
        // z_anim_old set without any start call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AnimatedVectorDrawable animatedVector = (AnimatedVectorDrawable) getDrawable(R.drawable.z_anim);
            logoView.setBackground(animatedVector);
            animatedVector.start();
        }else{
            Drawable animatedVector = getApplicationContext().getResources().getDrawable(R.drawable.z_anim_old);
            logoView.setBackground(animatedVector);
        }

        // Runs after the views are bound, since the success callback uses logoView and
        // backgroundView for the transition.
        authenticate();
    }
}
