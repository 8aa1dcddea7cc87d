/*
 * Shows a modal dialog that records up to a minute of microphone audio to an .m4a file, plays the
 * take back and passes its path to the caller on send. One method builds the dialog and keeps the
 * recorder, the player and four phase flags as locals, which nested functions and click listeners
 * capture and change. A single record button reads those flags to start recording, stop it, start
 * playback or stop playback. The countDownTimer field drives the time text and progress bar in
 * both the recording and playback phases, and the dismiss listener releases the media objects.
 */
package com.velvitix.android.utils_new

import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.velvitix.android.R
import java.io.File
import java.io.IOException

class VoiceRecordingDialog(
    val context: Context,
) {
    /**
     * Shared by the recording and playback phases; each phase assigns a new timer here, and the
     * stop paths, close button and dismiss listener cancel it.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * The Dialog is built on first access to dialog, and the same instance is reused by every
     * later call to showVoiceDialog.
     */
    private val dialogLazy = lazy {
        Dialog(
            context
        )
    }

    val dialog by dialogLazy

    /**
     * Needs a thread with a Looper, since the no-argument Handler and CountDownTimer bind to the
     * current looper; onSend receives the absolute path of the last successful recording.
     */
    fun showVoiceDialog(
        onDismiss: (Boolean) -> (Unit),
        onSend: (String) -> Unit
    ) {
        var mediaRecorder: MediaRecorder? = null
        var mediaPlayer: MediaPlayer? = null
        var lastFilePath: String? = null
        // These four flags mark the record button's phase; setButtonStates always writes all four
        // together, and the click listener tests them in a fixed order.
        var isRecordingState = false
        var playState = false
        var sendState = false
        // Taken once per call, so every take in one dialog session asks createAudioFile for the
        // same name, and startRecording deletes an existing file before writing.
        val nowMillis = System.currentTimeMillis().toString()
        var canStartRecording = true
        var handler = Handler()

        dialog.setContentView(R.layout.dialog_voice_recording)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)  // Disable cancelling the dialog
        dialog.setCanceledOnTouchOutside(false)  // Disable outside touch
        // The dialog is not cancellable by back or outside touch, so this runs only if cancel() is
        // called directly.
        dialog.setOnCancelListener {
            mediaRecorder?.release()
            mediaPlayer?.stop()
        }
        // Stops playback and the timer; releasing the player and recorder is left to the dismiss
        // listener.
        dialog.findViewById<ImageView>(R.id.imageView_VoiceRecording_close).setOnClickListener {
            mediaPlayer?.stop()
            countDownTimer?.cancel()
            dialog.dismiss()
        }
        val textView_VoiceRecording_status = dialog.findViewById<TextView>(R.id.textView_VoiceRecording_status)
        val textView_VoiceRecording_Time = dialog.findViewById<TextView>(R.id.textView_VoiceRecording)
        val recordProgress = dialog.findViewById<ProgressBar>(R.id.progress_record)
        val layout_reset = dialog.findViewById<LinearLayout>(R.id.layout_reset)
        val buttonRecord = dialog.findViewById<ImageButton>(R.id.btn_record)
        // true is reported as the dialog opens; the dismiss listener reports false.
        onDismiss.invoke(true)
        textView_VoiceRecording_Time.visibility = View.GONE
        // layoutVisibility defaults to GONE, so the record-again layout is shown only where a
        // caller passes VISIBLE, as stopRecording and stopPlayback do.
        fun setStatus(visibility: Int, status: String, layoutVisibility: Int = View.GONE) {
            textView_VoiceRecording_status.text = status
            textView_VoiceRecording_status.visibility = visibility
            layout_reset.visibility = layoutVisibility
        }

        fun setButtonBackground(drawableId: Int) {
            buttonRecord.setBackgroundResource(drawableId)
        }

        fun setButtonStates(recording: Boolean, play: Boolean, send: Boolean, start: Boolean) {
            isRecordingState = recording
            playState = play
            sendState = send
            canStartRecording = start
        }
        // Blocks the record button for a second to avoid double taps
        fun disableAndEnableButton(){
            // Dropping the pending re-enable means a second call starts a fresh one-second window
            // instead of re-enabling early.
            handler.removeCallbacksAndMessages(null)
            handler = Handler()
            buttonRecord.isEnabled = false
            handler.postDelayed({
                buttonRecord.isEnabled = true
            }, 1000)

        }
        // Returns to the initial phase with a full progress bar (60 of 60).
        fun resetRecording() {
            mediaPlayer?.stop()
            setButtonBackground(R.drawable.ic_record_pink)
            countDownTimer?.cancel()
            recordProgress.max = 60
            recordProgress.progress = 60
            setButtonStates(false, false, false, true)
            setStatus(View.VISIBLE, context.getString(R.string.tap_to_start_recording))
        }

        // Runs from the button or from the recording timer's onFinish, and moves to the phase
        // where the button starts playback.
        fun stopRecording() {
            recordProgress.max = 60
            recordProgress.progress = 60
            ServiceLocator.appComponent.logEvent("voice_recorded_message", null)
            setButtonBackground(R.drawable.ic_play)
            setButtonStates(false, false, true, false)
            setStatus(View.GONE, "Recorded", View.VISIBLE)
            // MediaRecorder.stop throws if no valid audio was captured, such as right after start;
            // the error is ignored so the UI still changes phase.
            try {
                mediaRecorder?.stop()
                mediaRecorder?.release()
            } catch (_: Exception) {
            }
            countDownTimer?.cancel()
        }

        fun startRecording() {
            val outputFile: File
            // Cleared first so a failed file creation or recorder start leaves nothing for send to
            // deliver.
            lastFilePath = null
            var file =
                context.createAudioFile("audio_" + nowMillis, ".m4a")
            if (file != null) {
                outputFile = file
            } else {
                Toast.makeText(
                    context,
                    "Something Went Wrong",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            setButtonBackground(R.drawable.ic_stop)
            setButtonStates(true, false, false, false)
            setStatus(View.VISIBLE, context.getString(R.string.recording_voice))
            mediaRecorder = MediaRecorder()
            mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            // Removes an earlier take under the same name so the recorder writes a fresh file.
            if (outputFile.exists()) {
                outputFile.delete()
            }
            lastFilePath = outputFile.absolutePath
            mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // The File overload of setOutputFile exists from API 26; older versions take the path
            // string.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mediaRecorder?.setOutputFile(outputFile)
            } else {
                mediaRecorder?.setOutputFile(outputFile.absolutePath)
            }
            try {
                mediaRecorder?.prepare()
                mediaRecorder?.start()
            } catch (e: Exception) {
                e.toString()
                mediaRecorder?.release()
                mediaRecorder = null
                lastFilePath = null
                resetRecording()
                return
            }
            countDownTimer?.cancel()
            textView_VoiceRecording_Time.visibility = View.VISIBLE
            textView_VoiceRecording_Time.text = "00:00/01:00"
            recordProgress.max = 60
            recordProgress.progress = 0
            // 61 s with 1 s ticks lets the display reach 60 before the limit; for example,
            // millisUntilFinished 45,500 gives (61,000 - 45,500) / 1000 = 15 elapsed seconds and
            // progress 15. From 60 onward the text shows 01:00.
            val totalRecordingTime = 61L
            countDownTimer = object : CountDownTimer(totalRecordingTime * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    val elapsedSeconds = ((totalRecordingTime * 1000L - millisUntilFinished) / 1000).toInt()
                    val isUnderMinute = elapsedSeconds < 60
                    textView_VoiceRecording_Time.text = (if (isUnderMinute) "00:" + formatTimeUnit(elapsedSeconds, false) else "01:00") + "/01:00"
                    recordProgress.progress = elapsedSeconds
                }
                override fun onFinish() {
                    stopRecording()
                }
            }.start()
        }

        // Does nothing until a recording has succeeded and set lastFilePath.
        fun startPlayback() {
            if (lastFilePath != null) {
                setButtonBackground(R.drawable.ic_pause)
                setButtonStates(false, true, false, false)

                // The 60 s value is used only if mediaPlayer is null when the duration is read.
                // Otherwise the duration in milliseconds is cut to whole seconds, e.g. 12,480
                // becomes 12.
                var audioDuration = 60 * 1000
                mediaPlayer?.release()
                mediaPlayer = MediaPlayer()

                try {
                    mediaPlayer?.setDataSource(lastFilePath)
                    mediaPlayer?.prepare()
                    mediaPlayer?.start()
                } catch (e: IOException) {
                    mediaPlayer?.release()
                    mediaPlayer = null
                    setButtonBackground(R.drawable.ic_play)
                    setButtonStates(false, false, true, false)
                    return
                }

                audioDuration = (mediaPlayer?.duration ?: audioDuration) / 1000
                recordProgress.max = audioDuration
                recordProgress.progress = 0
                textView_VoiceRecording_Time.text =
                    "00:00/" + (if (audioDuration < 60) "00:" + formatTimeUnit(audioDuration, false) else "01:00")
                mediaPlayer?.currentPosition.toString()
                // The timer runs one second past the clip, e.g. 12 s gives 13,000 ms, so the last
                // tick can show the full length.
                val playbackMillis = (audioDuration.toLong() *1000)+1000
                countDownTimer = object : CountDownTimer(
                    playbackMillis,
                    1000L
                ) {
                    override fun onTick(millisUntilFinished: Long) {
                        val seconds = ((playbackMillis - millisUntilFinished) / 1000).toInt()
                        recordProgress.progress = seconds
                        textView_VoiceRecording_Time.text = (if (seconds < 60) "00:" + formatTimeUnit(seconds, false) else "01:00") + "/" + (if (audioDuration < 60) "00:" + formatTimeUnit(
                            audioDuration,
                            false
                        ) else "01:00")
                    }

                    // Button state is restored by the completion listener, not here.
                    override fun onFinish() {
                        // do nothing
                    }
                }.start()

                mediaPlayer?.setOnCompletionListener {
                    setButtonBackground(R.drawable.ic_play)
                    setButtonStates(false, false, true, false)
                    countDownTimer?.cancel()
                }
            }
        }

        // The player is stopped but kept; startPlayback releases it before making a new one.
        fun stopPlayback() {
            mediaPlayer?.stop()
            setStatus(View.GONE, "Recorded", View.VISIBLE)
            setButtonBackground(R.drawable.ic_play)
            countDownTimer?.cancel()
            setButtonStates(false, false, true, false)
        }

        dialog.findViewById<AppCompatButton>(R.id.button_record_again).setOnClickListener {
            textView_VoiceRecording_Time.visibility = View.GONE
            resetRecording()
        }
        // The branches are tested in order: start recording, stop recording, play, stop playback.
        buttonRecord.setOnClickListener {
            if (canStartRecording) {
                startRecording()
                disableAndEnableButton()
            } else if (isRecordingState) {
                stopRecording()
            } else if (sendState) {
                startPlayback()
            } else if (playState) {
                stopPlayback()
            }
        }
        // Send works only after a successful recording; dismissing then triggers the dismiss
        // listener's cleanup.
        dialog.findViewById<AppCompatButton>(com.velvitix.android.R.id.button_send).setOnClickListener {
            if (lastFilePath != null) {
                onSend.invoke(lastFilePath!!)
                dialog.dismiss()
            }
        }
        setStatus(View.VISIBLE, context.getString(R.string.tap_to_start_recording))
        setButtonBackground(R.drawable.ic_record_pink)
        // Registered after onDismiss(true) has run, so the callback sees true before any false.
        dialog.setOnDismissListener {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            mediaRecorder?.release()
            countDownTimer?.cancel()
            onDismiss.invoke(false)
        }
        dialog.show()
    }
}
