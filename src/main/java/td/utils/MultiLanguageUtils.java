package td.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.m2.m2frame.AppActivity;

import java.util.Locale;

/**
 * Switches the language of the game's Android side (system dialogs and the SDK's screens).
 */
public class MultiLanguageUtils {
    private static final String TAG = "MultiLanguageUtils";

    /**
     * language is a locale name such as "en", "zh_TW" or "zh-Hant-TW". An empty one changes
     * nothing.
     */
    public static void selectLanguage(String language) {
        Log.d(TAG, "selectLanguage " + language);
        if (language == null || language.isEmpty()) {
            return;
        }
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        Locale.setDefault(locale);
        AppActivity activity = AppActivity.getActivity();
        updateResources(activity.getResources(), locale);
        updateResources(activity.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
