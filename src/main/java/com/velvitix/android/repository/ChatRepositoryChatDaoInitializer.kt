package com.velvitix.android.repository

import com.velvitix.android.Utils.velvitixDb
import com.velvitix.android.data.local.dao.ChatDao

/**
 * Runs on each call, reading velvitixDb only when invoked, not at load.
 */
internal val chatDaoInitializer: () -> ChatDao = { velvitixDb.chatDAO() }
