/*
 * Application subclass whose startup reads the server address and then the login from the private
 * "ZebraUser" preferences, the same store the activities read, with empty strings as defaults. It
 * also declares a package-visible list of channels.
 */
package zb.zebra.activities;

import android.app.Application;
import android.content.SharedPreferences;

import app.iptv.model.Channel;

import java.util.ArrayList;

public class ZebraApplication extends Application {

    ArrayList<Channel> items;

    private void readCredentials() {
        SharedPreferences sharedPreferences = getSharedPreferences("ZebraUser", MODE_PRIVATE);
        String username = sharedPreferences.getString("user", "");
        String password = sharedPreferences.getString("pass", "");
    }

    private void readBaseUrl() {
        SharedPreferences sharedPreferences = getSharedPreferences("ZebraUser", MODE_PRIVATE);
        String baseUrl = sharedPreferences.getString("url", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        readBaseUrl();
        readCredentials();


    }
}
