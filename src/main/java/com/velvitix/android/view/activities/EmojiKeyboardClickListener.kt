/*
 * Toggles the emoji popup each time the view this listener is attached to is clicked, whichever
 * view is passed in.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.vanniktech.emoji.EmojiPopup

internal class EmojiKeyboardClickListener(private val emojiPopup: EmojiPopup) : View.OnClickListener {
    override fun onClick(view: View?) {
        emojiPopup.toggle()
    }
}
