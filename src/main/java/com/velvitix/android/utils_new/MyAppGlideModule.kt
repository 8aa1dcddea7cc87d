package com.velvitix.android.utils_new

/**
 * Application glide module
 */
class MyAppGlideModule : com.bumptech.glide.m.a()
