/*
 * Sets up a full-screen menu of four entries, each starting another activity when clicked. Live TV
 * opens CountrySelectorActivity with an empty "countries" list, series opens TvshowActivity, adult
 * opens SecretActivity, and the code entry opens ChangeActiveCodeActivity with a
 * "previousactivity" extra. The live entry takes focus once every listener is attached.
 */
package zb.zebra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.iptv.model.Country;

import java.util.ArrayList;

import zb.zebra.iptvapplication.R;

/**
 * Main menu, one entry per screen the app opens from here: live TV, series, adult channels and
 * the activation code.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these calls
        // cannot move below it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu);

        findViewById(R.id.menuLive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CountrySelectorActivity adds the countries it loads to this list.
                Intent intent = new Intent(MenuActivity.this, CountrySelectorActivity.class);
                // The extra is an empty list rather than absent, so the receiver's
                // getParcelableArrayListExtra returns a list and not null.
                intent.putParcelableArrayListExtra("countries", new ArrayList<Country>());
                startActivity(intent);
            }
        });
        findViewById(R.id.menuSeries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, TvshowActivity.class));
            }
        });
        findViewById(R.id.menuAdult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MenuActivity.this, SecretActivity.class));
            }
        });
        findViewById(R.id.menuCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, ChangeActiveCodeActivity.class);
                // Tells ChangeActiveCodeActivity that the menu opened it.
                intent.putExtra("previousactivity", "menu");
                startActivity(intent);
            }
        });
        // Runs after setContentView, so the view exists; directional keys then start from the live
        // entry.
        findViewById(R.id.menuLive).requestFocus();
    }
}
