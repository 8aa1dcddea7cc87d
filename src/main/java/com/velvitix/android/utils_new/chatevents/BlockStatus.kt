/*
 * Pairs each block state with the lowercase string held in value.
 */
package com.velvitix.android.utils_new.chatevents

enum class BlockStatus(val value: String) {
    HARD_BLOCK("hard_block"),
    SOFT_BLOCK("soft_block"),
    UNBLOCKED("unblocked")
}
