/*
 * Applies a language code to a context by making it the default Locale and writing it into the
 * context's resources configuration in place. Both wrap methods return the same context, and the
 * saved variant reads the language from the session component.
 */
package com.velvitix.android.utils_new

import android.content.Context
import java.util.Locale

class LocaleWrapper {

    private fun applyLocale(context: Context, language: String): Context {
        val config = context.resources.configuration
        val locale = Locale(language)
        Locale.setDefault(locale)

        config.setLocale(locale)

        context.resources.updateConfiguration(config, context.resources.displayMetrics)

        return context
    }

    fun wrapWithSavedLocale(context: Context): Context {
        val language: String = ServiceLocator.sessionComponent.language
        applyLocale(context, language)
        return context
    }

    fun wrapWithLocale(context: Context, language: String): Context {
        applyLocale(context, language)
        return context
    }

}
