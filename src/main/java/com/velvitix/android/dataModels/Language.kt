/*
 * Pairs a language name with its code; both fields stay mutable.
 */
package com.velvitix.android.DataModels

data class Language(var language: String,
                    var lang_code: String)
