package com.velvitix.android.view.activities.watch

import app.feed.adapter.WatchAndChatAdapter2

/**
 * Initializer for by lazy, so each activity gets its own adapter.
 */
internal object LandscapeAdapterFactory : () -> WatchAndChatAdapter2 {
    override fun invoke(): WatchAndChatAdapter2 = WatchAndChatAdapter2()
}
