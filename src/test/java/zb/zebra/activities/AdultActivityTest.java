/*
 * Passes the licence gate, opens AdultActivity and compares its genre list with the category rows
 * marked adult and of live type. IptvActivityTest.loaded then waits for the first of those
 * categories and checks its channels.
 */
package zb.zebra.activities;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** AdultActivity lists the adult live categories and their channels, with no country. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AdultActivityTest {

    @Test
    public void listsTheAdultChannels() throws Exception {
        TestEnv.signInBehindGate(RuntimeEnvironment.getApplication());
        List<JSONObject> adult = IptvActivityTest.rows("categories.json", "rows",
                r -> r.optInt("adult") == 1 && r.optString("category_type").equals("live"));
        AdultActivity a = Robolectric.buildActivity(AdultActivity.class).setup().get();
        IptvActivityTest.loaded(a, adult.get(0));
        // Each adult live category becomes exactly one genre row, so the two counts must match.
        assertEquals(adult.size(), a.genresList.getCount());
    }
}
