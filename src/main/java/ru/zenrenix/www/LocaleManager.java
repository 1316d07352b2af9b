/*
 * Saves the chosen interface language in the default SharedPreferences and applies it to a
 * Context's resources. setLocale reads the saved language and returns a context that uses it,
 * while setNewLocale saves a language first and then applies it. getDefLanguage resolves each
 * code: codes listed in R.array.entryvalues_lang are kept as they are, except "default" and "zz",
 * which become the device language. Codes not in that list fall back to R.string.local, or to "ru"
 * when that string is empty or "default".
 */
package ru.zenrenix.www;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

@SuppressWarnings("SameParameterValue")
public class LocaleManager {

    private static final String LANGUAGE_KEY = "language_key";
    private static final String DEF_LANGUAGE = "ru";

    public static Context setLocale(Context c) {
        return updateResources(c, getLanguage(c));
    }

    public static void setNewLocale(Context c, String language) {
        persistLanguage(c, language);
        updateResources(c, language);
    }

    public static String getLanguage(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // With nothing saved, "default" goes through getDefLanguage: the device language if
        // "default" is listed, otherwise the R.string.local or "ru" fallback.
        return preferences.getString(LANGUAGE_KEY, getDefLanguage(c, "default")); // для default берем язык по умолчанию
    }

    @SuppressLint("ApplySharedPref")
    private static void persistLanguage(Context c, String language) {
        // commit writes synchronously, so the new value is on disk before updateResources runs.
        PreferenceManager.getDefaultSharedPreferences(c)
                         .edit()
                         .putString(LANGUAGE_KEY, language)
                         .commit();
    }

    private static Context updateResources(Context context, String language) {
        // The stored code is resolved again here, so "default" or an unlisted code becomes a real
        // language before the Locale is built.
        Locale locale = new Locale(getDefLanguage(context, language)); // локаль только по языку, без страны
        // Also changes the JVM-wide default, which affects formatting outside these resources.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // Configuration.setLocale exists from API 17; older versions assign the field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            //noinspection deprecation
            config.locale = locale;
        }

        Context result = context;
        // From API 24 the caller gets a new configuration context; before that the same context is
        // returned. In both cases its resources are updated by the call below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = context.createConfigurationContext(config);
        }
        //noinspection deprecation
        res.updateConfiguration(config, res.getDisplayMetrics());
        return result;
    }

    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // From API 24 the first entry of the locale list is the primary locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    @SuppressWarnings("SameParameterValue")
    private static String getDefLanguage(Context context, String language) {
        String result;

        // Read from the system resources, so the app's own locale override does not affect it.
        String deviceLang = Resources.getSystem().getConfiguration().locale.getLanguage();
        String[] langList = context.getResources()
                                   .getStringArray(R.array.entryvalues_lang);
        if (Arrays.asList(langList)
                  .contains(language)) {
            // Example: "en" in the list stays "en", while "default" or "zz" gives the device
            // language.
            result = "default".equals(language) || "zz".equals(language) ? deviceLang : language;
        } else {
            String defLang = context.getString(R.string.local);
            // An unlisted code uses the build's R.string.local value, or "ru" when that is empty
            // or "default".
            result = defLang.isEmpty() || "default".equals(defLang) ? DEF_LANGUAGE : defLang; // для
            // непредусмотренных исключений берем язык по умочанию
        }

        return result;
    }
}
