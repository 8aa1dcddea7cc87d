/*
 * Video playback commands whose strings are mostly the lowercase name without _VIDEO; for example,
 * PLAY_VIDEO is play, while REPLAY_VIDEO keeps replay_video.
 */
package com.velvitix.android.utils_new.chatevents

enum class VideoCommand(val event: String) {
    PLAY_VIDEO("play"),
    PAUSE_VIDEO("pause"),
    FORWARD_VIDEO("forward"),
    BACKWARD_VIDEO("backward"),
    CURRENT_DURATION_VIDEO("current_duration"),
    REPLAY_VIDEO("replay_video"),

    NEED_CURRENT_DURATION("need_current_duration")
}
