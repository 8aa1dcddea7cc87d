/*
 * One language choice with its code and original-language name, plus a mutable checked state.
 */
package app.model

data class LanguageOption(
    val language: String,
    val langCode: String,
    val originalLanguage: String,
    var checked: Boolean
) {
    /**
     * Prints the JSON-style labels lang_code and isChecked instead of the property names.
     */
    override fun toString(): String =
        "Language(language=$language, lang_code=$langCode, originalLanguage=$originalLanguage, isChecked=$checked)"
}
