/*
 * Activates the device against the code service. activateCode first fetches a bearer token and
 * adds it to the shared HTTP client, then sends the entered code together with this device's
 * Android ID. The result string picks the outcome: a dialog for an expired code or disabled user,
 * a dialog for a changed box, or, on OK, stored credentials and server URL and a move to the menu.
 * Any other result, a parse error or a failed request shows a passing invalid-code message.
 */
package zb.zebra.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import player.trackselection.MessageDialog;
import player.trackselection.StbChangedDialog;

/**
 * First activation of this device. The code pad and its layout are ChangeActiveCodeActivity's;
 * the 14th digit sends the activation request for this device instead of a code change.
 */
public class ActiveCodeActivity extends ChangeActiveCodeActivity {
    /**
     * Format string that takes the entered code and the device id, each wrapped in single quotes
     * in the query.
     */
    String activationCodeUrl = "https://api.example/api/getcodeservice/getcode?code='%s'&stbid='%s'";

    /**
     * The Timer runs on its own thread, so clearing the text after 3000 ms is posted back to the
     * UI thread, the only thread allowed to touch views.
     */
    private void showInvalidCode() {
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
        }, 3000);
    }

    @Override
    public Boolean activateCode() {
        String authenticationUrl = Uri.encode("https://api.example/auth/loginservice/login?username='<USERNAME>'&password='<PASSWORD>'");
        httpClient.get(authenticationUrl, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String token = "";
                String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    // If the response has no value field, the token stays empty and the second
                    // request still goes out with a bare Bearer header.
                    token = response.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Headers added to the shared client go with every later request it sends,
                // including the one just below.
                httpClient.addHeader("Accept", "application/json");
                httpClient.addHeader("Authorization", "Bearer " + token);

                httpClient.get(String.format(activationCodeUrl, enteredCode, deviceId), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String result = response.getString("result");
                            // Case is ignored, so "ok" counts the same as "OK". These three
                            // results show the server's user_response text and the invalid-code
                            // message as well.
                            if (result.equalsIgnoreCase("Code expired") || result.equalsIgnoreCase("Test expired") || result.equalsIgnoreCase("User disabled")) {
                                MessageDialog messageDialog = new MessageDialog(ActiveCodeActivity.this);
                                messageDialog.setMessage(response.getString("user_response"));
                                messageDialog.show();
                                showInvalidCode();
                            } else if (result.equalsIgnoreCase("Stbid changed")) {
                                StbChangedDialog stbChangedDialog = new StbChangedDialog(ActiveCodeActivity.this);
                                // Each setter rebuilds the dialog text from both values, so
                                // whichever is set first, the text ends up holding both the
                                // message and the id.
                                stbChangedDialog.setCodeId(response.getInt("id_code"));
                                stbChangedDialog.setMessage(response.getString("user_response"));
                                stbChangedDialog.show();
                            } else if (result.equalsIgnoreCase("OK")) {
                                saveCredentials(response.getString("username"), response.getString("password"), enteredCode);
                                SplashScreenActivity.baseUrl = "https://" + response.getString("domain") + ":" + response.getString("http_port");
                                // Stored as url in ZebraUser, the preferences IptvActivity reads
                                // its server URL from; commit writes to disk before it returns.
                                getSharedPreferences("ZebraUser", MODE_PRIVATE).edit().putString("url", SplashScreenActivity.baseUrl).commit();
                                startActivity(new Intent(ActiveCodeActivity.this, MenuActivity.class));
                                // Finishing here means Back from the menu does not return to the
                                // code screen.
                                finish();
                            } else {
                                showInvalidCode();
                            }
                        } catch (JSONException e) {
                            showInvalidCode();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                        showInvalidCode();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        showInvalidCode();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                showInvalidCode();
            }
        });
        // Returns before either request completes; the outcome is shown only through the
        // callbacks.
        return true;
    }
}
