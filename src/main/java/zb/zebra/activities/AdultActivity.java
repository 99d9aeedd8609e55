package zb.zebra.activities;

/**
 * The adult live channels, opened by SecretActivity once the PIN matches. Shows and plays them as
 * IptvActivity does a country's channels; only the categories asked for differ.
 */
public class AdultActivity extends IptvActivity {

    @Override
    protected String categoriesFilter() {
        return "category_type eq 'live' and adult eq 1";
    }
}
