/*
 * Holds a nullable label and count behind getters; toString joins them, so label "a" and count 5
 * print as a:5.
 */
package com.velvitix.android.data.remote.coins.coins_data

class CoinsEntry(
    private var label: String?,
    private var count: Int?
) {

    fun getCount(): Int? {
        return count
    }

    fun getLabel(): String? {
        return label
    }

    override fun toString(): String {
        return "$label:$count"
    }
}
