/*
 * Keeps a second process-wide MediaPlayer that streams one URL at a time and remembers which track
 * it was asked to play. playTrack records trackId, playUrl leaves it unchanged, and stop clears
 * it. Both play methods raise isPreparing, and only stop lowers it.
 */
package com.velvitix.android.utils_new

import android.media.AudioAttributes
import android.media.MediaPlayer

object QueuedAudioPlayer {
    val player: MediaPlayer = MediaPlayer()
    var isPreparing : Boolean = false
        private set
    var trackId: Int? = null
        private set

    private val attributes = AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .setUsage(AudioAttributes.USAGE_MEDIA)
        .build()

    fun playTrack(trackId: Int, url: String) {
        isPreparing = true
        this.trackId = trackId
        if (player.isPlaying) {
            player.stop()
        }
        player.reset()
        player.setDataSource(url)
        player.setAudioAttributes(attributes)
        player.prepareAsync()
    }

    fun playUrl(url: String) {
        isPreparing = true
        if (player.isPlaying) {
            player.stop()
        }
        player.reset()
        player.setDataSource(url)
        player.setAudioAttributes(attributes)
        player.prepareAsync()
    }

    fun stop() {
        isPreparing = false
        trackId = null
        if (player.isPlaying) {
            player.stop()
        }
        // Clearing the completion listener stops it from firing for a later track.
        player.setOnCompletionListener(null)
        player.reset()
    }
}
