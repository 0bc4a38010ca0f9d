package preferences;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a context in the language chosen by the settings list option; with none chosen the
 * context is returned as it is.
 */
public abstract class ContextHelper {

    public static Context wrap(Context context) {
        String language = new AppPreferences(context).getString(AppPreferences.KEY_LIST_OPTION, "");
        if (language == null || language.equals("")) {
            return context;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
