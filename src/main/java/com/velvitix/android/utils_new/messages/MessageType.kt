/*
 * Names the message kinds, each paired with its string form in value, whose spelling may differ.
 */
package com.velvitix.android.utils_new.messages

enum class MessageType(val value: String) {
    CONNECTED("connected"),
    ACKNOWLEDGE("acknowledge"),
    PING("ping"),
    ADDTOQUEUE("add_to_queue"),
    MATCH("match"),
    ERROR("error"),
    BALANCELOW("balLow"),
    AUDIOSCHEDULECALL("audio_schedule_call")
}
