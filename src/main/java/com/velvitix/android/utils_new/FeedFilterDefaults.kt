package com.velvitix.android.utils_new

/** The youngest age a new story filter shows, the same as FeedFilterRequest's default. */
fun getDefaultMinAge(): Int = 13

/** The oldest age a new story filter shows, the same as FeedFilterRequest's default. */
fun getDefaultMaxAge(): Int = 99
