package reve.revechat.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import reve.revechat.application.App;

/**
 * Country flags for the visitor lists. A flag is the drawable "flag_" + the country's ISO code in
 * lower case (flag_de for Germany); where the app ships none the answer is -1 and the lists show
 * flag_dummy.
 */
public class Flag {

    // English country name in lower case -> ISO 3166 code
    private static Map<String, String> countryCodes;

    public static int getFlagByCountryName(String countryName) {
        if (countryName == null) {
            return -1;
        }
        // Only the English display names that Locale gives match, after trimming and lower-casing;
        // other spellings give -1.
        String code = getCountryCodes().get(countryName.trim().toLowerCase(Locale.ENGLISH));
        if (code == null) {
            return -1;
        }
        App app = App.getInstance();
        // getIdentifier returns 0 when no drawable has that name.
        int id = app.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.ENGLISH), "drawable", app.getPackageName());
        return id == 0 ? -1 : id;
    }

    /**
     * Built once, on first use; synchronized so two threads never fill the map at once.
     */
    private static synchronized Map<String, String> getCountryCodes() {
        if (countryCodes == null) {
            countryCodes = new HashMap<>();
            for (String code : Locale.getISOCountries()) {
                String name = new Locale("", code).getDisplayCountry(Locale.ENGLISH);
                // Should two codes share a display name, the later code wins.
                countryCodes.put(name.toLowerCase(Locale.ENGLISH), code);
            }
        }
        return countryCodes;
    }
}
