package com.velvitix.android.repository

import com.velvitix.android.Utils.velvitixDb
import com.velvitix.android.data.local.dao.MessageDao

/**
 * Reads velvitixDb only when invoked, not when this value is initialised.
 */
internal val messageDaoInitializer: () -> MessageDao = { velvitixDb.messageDAO() }
