/*
 * Runs three independent checks. The first covers ItemListAdapter rows in a plain ListView. The
 * second covers Glide handing out the app's subclasses of RequestManager, RequestOptions and
 * RequestBuilder, including through chained calls. The third covers Base64Util decoding a title.
 */
package zb.zebra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

import app.iptv.model.Genre2;
import player.trackselection.Base64Util;
import zb.zebra.iptvapplication.R;

/** ItemListAdapter in a ListView, the app's Glide request types, Base64Util on an EPG title. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void itemListShowsGenreNames() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListView list = new ListView(a);
        list.setAdapter(new ItemListAdapter(Arrays.asList(new Genre2("Sport"), new Genre2("Cin\u00e9ma")), a));
        a.setContentView(list);
        // Idling the main looper lets the ListView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Cin\u00e9ma", ((TextView) list.getChildAt(1).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void glideHandsOutAppRequestTypes() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RequestManager manager = Glide.with(a);
        assertTrue(manager instanceof AppRequestManager);

        manager.setDefaultRequestOptions(new RequestOptions().centerCrop());
        // getDefaultRequestOptions cannot be reached from this package, so reflection reads what
        // setDefaultRequestOptions stored.
        Method defaults = RequestManager.class.getDeclaredMethod("getDefaultRequestOptions");
        defaults.setAccessible(true);
        RequestOptions stored = (RequestOptions) defaults.invoke(manager);
        // A plain RequestOptions was passed in, yet the stored value is the app's subclass, and it
        // keeps the centerCrop transformation.
        assertTrue(stored instanceof AppRequestOptions);
        assertTrue(stored.isTransformationSet());

        RequestBuilder<Drawable> builder = manager.load("https://tv.example/poster.png");
        assertTrue(builder instanceof AppRequestBuilder);
        // Each chained option call still returns AppRequestBuilder, and so does a bitmap request.
        assertTrue(builder.centerCrop().placeholder(R.drawable.outselector) instanceof AppRequestBuilder);
        assertTrue(manager.asBitmap().fitCenter() instanceof AppRequestBuilder);
    }

    @Test
    public void base64EpgTitleDecodesAsUtf8() {
        // "Journal télévisé à 20h", UTF-8 then Base64 as get_short_epg sends titles.
        assertEquals("Journal t\u00e9l\u00e9vis\u00e9 \u00e0 20h", Base64Util.decodeBase64("Sm91cm5hbCB0w6lsw6l2aXPDqSDDoCAyMGg="));
    }
}
