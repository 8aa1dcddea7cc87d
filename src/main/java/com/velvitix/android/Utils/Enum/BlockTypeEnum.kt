/*
 * Lists the block states, each tied to a lowercase snake_case value.
 */
package com.velvitix.android.Utils.Enum

enum class BlockTypeEnum(val value: String) {
        HARD_BLOCK("hard_block"),
        SOFT_BLOCK("soft_block"),
        UNBLOCKED("unblocked")

}
