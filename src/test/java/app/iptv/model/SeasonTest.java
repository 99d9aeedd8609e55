/*
 * Reads Season lists from JSON through a Moshi adapter built for List<Season>. The parsed seasons
 * are then given to two consumers: SeasonAdapter.setItems, which sorts them, and a round trip
 * through a Parcel.
 */
package app.iptv.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.adapters.SeasonAdapter;

/** Seasons read by Moshi as TvshowDetailsActivity reads them, sorted by SeasonAdapter, parcelled as an extra. */
@RunWith(RobolectricTestRunner.class)
public class SeasonTest {

    /**
     * A fresh Moshi instance with no custom adapters is used, so the mapping comes from the Season
     * class alone. The inputs mix keys that are present, missing and explicitly null.
     */
    private static List<Season> read(String json) throws Exception {
        JsonAdapter<List<Season>> adapter = new Moshi.Builder().build().adapter(Types.newParameterizedType(List.class, Season.class));
        return adapter.fromJson(json);
    }

    @Test
    public void adapterSortsSeasonsByNumericNumber() throws Exception {
        List<Season> seasons = read("[{\"season_number\":10,\"name\":\"S10\",\"cover\":\"c10\",\"id\":7},"
                + "{\"season_number\":2,\"name\":\"S2\"},{\"season_number\":9,\"name\":\"S9\",\"air_date\":null},{\"season_number\":1}]");
        // setItems reorders the list it is given in place, because the assertions read the same
        // seasons list afterwards. Numbers sort by value, so 10 ends up after 9, whereas string
        // order would place "10" after "1".
        new SeasonAdapter(RuntimeEnvironment.getApplication(), null, null).setItems(seasons);
        List<String> numbers = new ArrayList<>();
        for (Season s : seasons) numbers.add(s.getNumber());
        assertEquals(List.of("1", "2", "9", "10"), numbers);
        // The cover c10 is still attached to season 10 after the sort, so whole objects moved, not
        // only their numbers.
        assertEquals("c10", seasons.get(3).getCover());
    }

    @Test
    public void parcelKeepsWhatSaisonDetailsReads() throws Exception {
        Season season = read("[{\"season_number\":3,\"name\":\"Saison 3\",\"cover\":\"https://tv.example/c3.jpg\"}]").get(0);
        season.setSeriesName("Demo");
        Parcel parcel = Parcel.obtain();
        season.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start reading at
        // the end of the written data.
        parcel.setDataPosition(0);
        Season copy = Season.CREATOR.createFromParcel(parcel);
        // The series name, set after parsing, comes back from the parcel along with the three
        // parsed fields.
        assertEquals(List.of("3", "Saison 3", "https://tv.example/c3.jpg", "Demo"),
                List.of(copy.getNumber(), copy.getName(), copy.getCover(), copy.getSeriesName()));
    }
}
