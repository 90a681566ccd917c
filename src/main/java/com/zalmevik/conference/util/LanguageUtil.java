/*
 * Resolves a UI locale from the language setting kept in StoreUtil and applies it to a Context's
 * resources. getLocaleLanguage maps the stored value to a Locale. The select methods write that
 * Locale into a Configuration and push it to the resources. The clazz argument only labels log
 * lines.
 */
package com.zalmevik.conference.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;

import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = "LanguageUtil";

    public static void selectLanguage(Context context, Class clazz) {
        Locale updateLocal = getLocaleLanguage(context, clazz);
        selectLanguage(context, updateLocal, clazz);
    }

    public static void selectLanguage(Context context, Locale updateLocal, Class clazz) {
        Resources resources = context.getResources();
        Configuration config =   resources.getConfiguration();
        LogUtil.d(TAG, "selectLanguage from class:", clazz.getSimpleName(), ",updateLocal:", updateLocal);
        // A null locale comes from an unrecognised stored setting and leaves the current
        // configuration untouched.
        if (updateLocal != null) {
            config.locale = updateLocal;
            // 应用用户选择语言
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
            // The application context is updated as well, so resources looked up through it use
            // the same locale as this context.
            context.getApplicationContext().getResources().updateConfiguration(config,
                    context.getApplicationContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Writes into the Configuration the caller supplies and updates only this context's resources,
     * not those of the application context.
     */
    public static void selectAppLanguage(Context context, Class clazz, Configuration config) {
        Locale updateLocal = getLocaleLanguage(context, clazz);
        LogUtil.d(TAG, "selectLanguage from class:", clazz.getSimpleName(), ",updateLocal:", updateLocal);
        if (updateLocal != null) {
            config.locale = updateLocal;
            // 应用用户选择语言
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
    }

    public static Locale getLocaleLanguage(Context context, Class clazz) {
        Locale updateLocal = null;
        Locale oldLocal = context.getResources().getConfiguration().locale;
        int lang = StoreUtil.getInstance().getLanguage();
        if (lang == 1) {//英文
            updateLocal = Locale.ENGLISH;
        } else if (lang == 0) {//中文
            updateLocal = Locale.SIMPLIFIED_CHINESE;
        } else if (lang == 2) { // auto
            // Auto follows the current locale. Any zh variant, such as zh_TW, becomes simplified
            // Chinese; anything else, including a missing locale, becomes English.
            if (oldLocal != null && oldLocal.toString().startsWith("zh")) {
                updateLocal = Locale.SIMPLIFIED_CHINESE;
            } else {
                updateLocal = Locale.ENGLISH;
            }
        }

        LogUtil.d(TAG, "getLocaleLanguage language:", lang, ".oldLocal:", oldLocal, ",updateLocal", updateLocal,
                ",from class:", clazz.getSimpleName());
        // Null for any stored value other than 0, 1 or 2.
        return updateLocal;
    }

}
