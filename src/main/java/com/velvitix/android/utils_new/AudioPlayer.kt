/*
 * Keeps one MediaPlayer for the whole process and streams one URL at a time: play resets it, sets
 * the media attributes and starts asynchronous preparation, and stop halts and resets it. play
 * raises isPreparing and only stop lowers it.
 */
package com.velvitix.android.utils_new

import android.media.AudioAttributes
import android.media.MediaPlayer

object AudioPlayer {
    val player: MediaPlayer = MediaPlayer()
    var isPreparing : Boolean = false
        private set

    private val attributes = AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .build()

    fun play(trackId: Int, url: String) {
        isPreparing = true
        if (player.isPlaying || isPreparing) {
            player.stop()
        }
        player.reset()
        player.setDataSource(url)
        player.setAudioAttributes(attributes)
        player.prepareAsync()
    }

    fun stop() {
        isPreparing = false
        if (player.isPlaying) {
            player.stop()
        }
        player.reset()
    }
}
