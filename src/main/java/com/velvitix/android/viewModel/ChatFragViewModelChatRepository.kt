/*
 * Keeps a private lambda that builds a new ChatRepository on every call.
 */
package com.velvitix.android.viewModel

import com.velvitix.android.repository.ChatRepository

private val ChatRepository: () -> ChatRepository = { ChatRepository() }
