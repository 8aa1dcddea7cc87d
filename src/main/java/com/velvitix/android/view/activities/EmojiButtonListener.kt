/*
 * Toggles the given emoji popup between shown and hidden on each click.
 */
package com.velvitix.android.view.activities

import android.view.View
import com.vanniktech.emoji.EmojiPopup

class EmojiButtonListener(val popup: EmojiPopup):View.OnClickListener {
    override fun onClick(view: View?) {
        popup.toggle()
    }

}
