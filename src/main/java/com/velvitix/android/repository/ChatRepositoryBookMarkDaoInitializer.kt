package com.velvitix.android.repository

import com.velvitix.android.Utils.velvitixDb
import com.velvitix.android.data.local.dao.BookMarkDao

/**
 * Lazy lambda, so velvitixDb is read only when a DAO is requested.
 */
internal val bookMarkDaoInitializer: () -> BookMarkDao = { velvitixDb.bookMarkDao() }
