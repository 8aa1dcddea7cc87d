/*
 * A result callback for a chat message and a string that ignores both arguments.
 */
package com.velvitix.android.view.activities

import app.chat.WatchAndChatMessage

object NoOpResultCallback : (WatchAndChatMessage, String) -> Unit {
	override fun invoke(p1: WatchAndChatMessage, p2: String) {
		// No op
	}
}
