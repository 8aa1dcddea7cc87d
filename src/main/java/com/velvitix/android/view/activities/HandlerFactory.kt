package com.velvitix.android.view.activities

import android.os.Handler

/**
 * Handler() binds to the calling thread's Looper and throws if that thread has none.
 */
val HandlerFactory = { Handler() }
