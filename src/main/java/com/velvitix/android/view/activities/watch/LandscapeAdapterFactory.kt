/*
 * A function object that builds a new `LandscapeWatchAndChatAdapter` on each call, so it can serve
 * as a `lazy` initializer.
 */
package com.velvitix.android.view.activities.watch

import app.feed.adapter.LandscapeWatchAndChatAdapter

internal object LandscapeAdapterFactory : () -> LandscapeWatchAndChatAdapter {
    override fun invoke(): LandscapeWatchAndChatAdapter = LandscapeWatchAndChatAdapter()
}
