/*
 * Keeps FeelingsFeedFragment.storiesText equal to the trimmed field text, writing it before and
 * after each change so the last write holds the new text.
 */
package app.camera.feeds

import android.text.Editable
import android.text.TextWatcher

class FeelingsTextWatcher : TextWatcher {
    override fun afterTextChanged(text: Editable?) {
        FeelingsFeedFragment.storiesText = text.toString().trim()
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        FeelingsFeedFragment.storiesText = text.toString().trim()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
