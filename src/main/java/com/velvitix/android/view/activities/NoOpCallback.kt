package com.velvitix.android.view.activities

import app.chat.WatchAndChatMessage

// Ignores both arguments.
val NoOpCallback = { msg: WatchAndChatMessage, roomId: String -> }
