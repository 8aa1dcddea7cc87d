package com.velvitix.android.utils_new

import java.util.Locale
import kotlin.random.Random

/**
 * Makes stand-in avatars: a name's first letter on a colour picked at random from a palette.
 */
class ColorGenerator(private val colors: List<Int>) {

    fun getRandomColor(name: String): TextDrawable =
        TextDrawable.builder().buildRound(name.take(1).uppercase(Locale.getDefault()), colors[Random.nextInt(colors.size)])

    companion object {
        /** Material palette colours. */
        val MATERIAL = ColorGenerator(
            listOf(0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7,
                0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65, 0xFFD4E157, 0xFFFFD54F,
                0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE).map { it.toInt() }
        )
    }
}
