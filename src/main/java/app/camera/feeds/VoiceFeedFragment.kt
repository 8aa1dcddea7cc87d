/*
 * Records a voice clip of up to one minute from the microphone into an .m4a file, plays it back
 * and resets it, inside a CreateFeedsActivity host. A single record button steps through four
 * state flags (idle, recording, recorded, playing), and each click dispatches on them to
 * startRecording, stopRecording, startPlayback or pausePlayback. A CountDownTimer drives the time
 * label and progress bar during both recording and playback. The host's recordedLiveData is set
 * true while a finished clip is ready and false otherwise. A true value on the host's
 * pageSwitchLiveData triggers a reset. All button listeners are wired in enableVoiceMode, which
 * onResume runs once.
 */
package app.camera.feeds

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator.appComponent
import com.velvitix.android.utils_new.ServiceLocator.appEventsLogger
import com.velvitix.android.utils_new.createAudioFile
import com.velvitix.android.utils_new.formatTimeUnit
import com.velvitix.android.utils_new.hasPermissions
import com.velvitix.android.view.activities.createFeed.CreateFeedsActivity

import java.io.IOException

class VoiceFeedFragment : Fragment() {

    /**
     * The cast throws ClassCastException if any other activity hosts this fragment; lazy delays it
     * until first use, after attach.
     */
    private val createFeedActivity: CreateFeedsActivity by lazy { getActivity() as CreateFeedsActivity }
    /**
     * These four flags are written together only through setPlaybackState, and every call here
     * passes exactly one true value. The click handler tests them in the order idle, recording,
     * recorded, playing.
     */
    private var recording = false
    private var playing = false
    private var recorded = false
    private var idle = true
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made from the
     * record button.
     */
    private val PERMISSION_REQUEST_CODE = 101
    private var mediaRecorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set only once the recorder has a target file, and cleared on a new start or a failed one;
     * startPlayback does nothing while it is null.
     */
    private var outputPath: String? = null
    /**
     * Replaced on each disableRecordButtonBriefly call, after its pending callbacks are removed.
     */
    private var handler: Handler = Handler()
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set to true in enableVoiceMode and never set back here, so listeners are installed once per
     * fragment instance.
     */
    private var voiceModeActive = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_feed, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // A true value fires the reset button's listener; the !! throws if null is ever posted.
        createFeedActivity.pageSwitchLiveData.observe(viewLifecycleOwner,
                object : Observer<Boolean> {
                    override fun onChanged(otherPageSelected: Boolean?) {
                        if (otherPageSelected!!) {
                            requireView().findViewById<AppCompatImageButton>(R.id.btn_reset).performClick()
                        }
                    }
                })

    }

    /**
     * A null file shows a toast and leaves every flag unchanged. Otherwise the UI switches to the
     * recording state before the recorder is prepared, and a prepare or start failure rolls it
     * back to idle.
     */
    private fun startRecording() {
        // Cleared first so a failed attempt leaves no stale path for playback.
        outputPath = null
        val file = createFeedActivity.createAudioFile("audio_${createFeedActivity.timestamp}", ".m4a")
        file?.let {
            setRecordButtonBackground(R.drawable.ic_stop)
            setPlaybackState(recording = true, playing = false, recorded = false, idle = false)
            updateRecordingStatus(View.VISIBLE, createFeedActivity.getString(R.string.recording_voice), View.GONE)

            mediaRecorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                // A leftover file at the same path is deleted so the recorder writes a fresh one.
                if (it.exists()) {
                    it.delete()
                }
                // API 26 and later accept a File; older versions need the absolute path string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setOutputFile(it)
                } else {
                    setOutputFile(it.absolutePath)
                }
                outputPath = it.absolutePath

                try {
                    prepare()
                    start()
                } catch (e: Exception) {
                    release()
                    mediaRecorder = null
                    outputPath = null
                    setRecordButtonBackground(R.drawable.ic_record_pink)
                    setPlaybackState(recording = false, playing = false, recorded = false, idle = true)
                    updateRecordingStatus(View.VISIBLE, createFeedActivity.getString(R.string.tap_to_start_recording), View.GONE)
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_LONG).show()
                    return
                }

            }

            requireView().findViewById<TextView>(R.id.textView_VoiceRecording).visibility = View.VISIBLE
            // Cancelling any earlier timer keeps two timers from updating the same label.
            countDownTimer?.cancel()
            requireView().findViewById<TextView>(R.id.textView_VoiceRecording).text = "00:00/01:00"
            requireView().findViewById<ProgressBar>(R.id.progress_record).max = 60
            requireView().findViewById<ProgressBar>(R.id.progress_record).progress = 0

            // Runs 61 s in 1 s ticks, and onFinish stops the recording, which caps a clip at one
            // minute. A tick with 60000 ms left gives (61000 - 60000) / 1000 = 1 second elapsed.
            countDownTimer = object : CountDownTimer((60 + 1) * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    val seconds = (((60 + 1) * 1000 - millisUntilFinished) / 1000).toInt()
                    // At 60 elapsed seconds the label shows "01:00" instead of "00:60".
                    val timeText = if (seconds < 60) "00:${formatTimeUnit(seconds, false)}" else "01:00"
                    requireView().findViewById<TextView>(R.id.textView_VoiceRecording).text = "$timeText/01:00"
                    requireView().findViewById<ProgressBar>(R.id.progress_record).progress = seconds
                }

                override fun onFinish() {
                    stopRecording()
                }
            }.start()

        } ?: run {
            Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_LONG).show()
        }


    }

    /**
     * Reached from the button or the timer's onFinish. The bar is filled, and any exception from
     * stop or release is swallowed, so the UI still shows the recorded state.
     */
    private fun stopRecording() {
        appComponent.logEvent("voice_feed_recorded",null)
        requireView().findViewById<ProgressBar>(R.id.progress_record).max = 60
        requireView().findViewById<ProgressBar>(R.id.progress_record).progress = 60

        setRecordButtonBackground(R.drawable.ic_play)
        setPlaybackState(recording = false, playing = false, recorded = true, idle = false)
        updateRecordingStatus(View.GONE, "Recorded", View.VISIBLE)

        try {
            mediaRecorder?.apply {
                stop()
                release()
            }
        } catch (e: Exception) {

        }
        countDownTimer?.cancel()

        // Tells the host that a finished clip is available.
        createFeedActivity.recordedLiveData.value = true
    }

    /**
     * The recorder is stopped and released only while the recording flag is set. The player is
     * stopped but kept. Any exception, such as a missing view, is swallowed.
     */
    private fun resetRecording() {
        try {
            createFeedActivity.recordedLiveData.value = false
            if (recording) {
                try {
                    mediaRecorder?.stop()
                } catch (e: Exception) {
                }
                mediaRecorder?.release()
                mediaRecorder = null
            }
            mediaPlayer?.stop()
            requireView().findViewById<ProgressBar>(R.id.progress_record).max = 60
            requireView().findViewById<ProgressBar>(R.id.progress_record).progress = 60

            setRecordButtonBackground(R.drawable.ic_record_pink)
            countDownTimer?.cancel()

            setPlaybackState(recording = false, playing = false, recorded = false, idle = true)
            updateRecordingStatus(View.VISIBLE, createFeedActivity.getString(R.string.tap_to_start_recording), View.GONE)
        }catch (e:Exception){}


    }

    /**
     * Disables the record button for 1000 ms after a start, so a quick second tap cannot call
     * stopRecording right away. Removing the old callbacks first stops an earlier re-enable from
     * firing early.
     */
    private fun disableRecordButtonBriefly() {
        handler.removeCallbacksAndMessages(null)
        handler = Handler()
        requireView().findViewById<AppCompatImageButton>(R.id.btn_record).apply {
            isEnabled = false
            this@VoiceFeedFragment.handler.postDelayed(object : Runnable {
                override fun run() {
                    requireView().findViewById<AppCompatImageButton>(R.id.btn_record).isEnabled = true

                }
            }, 1000) //1 second
        }
    }

    /**
     * Runs only when outputPath is set. A fresh MediaPlayer is made for every play after the
     * previous one is released. A failure returns to the recorded state.
     */
    private fun startPlayback() {
        createFeedActivity.recordedLiveData.value = false
        outputPath?.let {
            setRecordButtonBackground(R.drawable.ic_pause)
            setPlaybackState(recording = false, playing = true, recorded = false, idle = false)
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer();
            try {
                mediaPlayer?.apply {
                    setDataSource(it)
                    prepare()
                    start()
                }
            } catch (e: Exception) {
                mediaPlayer?.release()
                mediaPlayer = null
                setRecordButtonBackground(R.drawable.ic_play)
                setPlaybackState(recording = false, playing = false, recorded = true, idle = false)
                createFeedActivity.recordedLiveData.value = true
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_LONG).show()
                return
            }
            // Milliseconds are integer-divided to whole seconds, so 42,700 ms gives 42. The 6000
            // fallback (6 s) applies only when the player is null.
            val audioDuration = (mediaPlayer?.duration ?: 6000) / 1000
            requireView().findViewById<ProgressBar>(R.id.progress_record).max = (audioDuration)
            requireView().findViewById<ProgressBar>(R.id.progress_record).progress = 0
            // Under 60 s the total reads "00:ss"; anything longer reads "01:00".
            val timeText = if (audioDuration < 60) "00:${formatTimeUnit(audioDuration, false)}" else "01:00"
            requireView().findViewById<TextView>(R.id.textView_VoiceRecording).text = "00/$timeText"
            val currentMediaPosition = mediaPlayer?.currentPosition
            currentMediaPosition.toString()
            // Runs audioDuration + 1 seconds. For 42 that is 43000 ms, and a tick with 42000 ms
            // left shows 1 second elapsed.
            countDownTimer = object : CountDownTimer((audioDuration + 1) * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    val seconds = (((audioDuration + 1) * 1000 - millisUntilFinished) / 1000).toInt()
                    requireView().findViewById<ProgressBar>(R.id.progress_record).progress = seconds
                    val elapsedText = if (seconds < 60) "00:${formatTimeUnit(seconds, false)}" else "01:00"
                    requireView().findViewById<TextView>(R.id.textView_VoiceRecording).text = "$elapsedText/$timeText"
                }

                // The end of playback is handled by the completion listener, not here.
                override fun onFinish() {}
            }.start()

            mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer?) {
                    // Skipped while the host is finishing, so the views and LiveData are not
                    // touched during teardown.
                    if (!createFeedActivity.isFinishing()) {
                        setRecordButtonBackground(R.drawable.ic_play)
                        countDownTimer?.cancel()
                        setPlaybackState(recording = false, playing = false, recorded = true, idle = false)
                        createFeedActivity.recordedLiveData.value = true
                    }
                }
            })
        }
    }

    /**
     * It uses stop rather than pause, so the next click goes through startPlayback with a new
     * player and plays from the start.
     */
    private fun pausePlayback() {
        createFeedActivity.recordedLiveData.value = true
        mediaPlayer?.stop()
        updateRecordingStatus(View.GONE, "Recorded", View.VISIBLE)
        setRecordButtonBackground(R.drawable.ic_play)
        countDownTimer?.cancel()

        setPlaybackState(recording = false, playing = false, recorded = true, idle = false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // A toast appears only for a non-empty result with any denial. The original tap is
                // not retried, so the user must tap again.
                if (grantResults.isNotEmpty() && !grantResults.all({ it == PackageManager.PERMISSION_GRANTED })) {
                    Toast.makeText(createFeedActivity, getString(R.string.external_storage_permission_explaination), Toast.LENGTH_LONG).show()
                }
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Exceptions are swallowed. voiceModeActive is set before the first view lookup, so a
        // failure after that point is not retried on a later resume.
        try {
            if (!voiceModeActive) {
                enableVoiceMode()
            }
        }catch (e:Exception){}
    }

    private fun enableVoiceMode() {

        appEventsLogger.logEvent("switch_to_voice_feed")
        voiceModeActive = true
        createFeedActivity.recordedLiveData.value = false
        requireView().findViewById<TextView>(R.id.textView_VoiceRecording).visibility = View.GONE
        updateRecordingStatus(View.VISIBLE, createFeedActivity.getString(R.string.tap_to_start_recording), View.GONE)
        requireView().findViewById<ProgressBar>(R.id.progress_record).max = 60
        requireView().findViewById<ProgressBar>(R.id.progress_record).progress = 60

        setRecordButtonBackground(R.drawable.ic_record_pink)
        // Advances the record / stop / play / pause cycle according to the current state
        requireView().findViewById<AppCompatImageButton>(R.id.btn_record).setOnClickListener {
            // Checked on every click. With any permission missing the click only requests them and
            // does nothing else.
            val PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (!createFeedActivity.hasPermissions(PERMISSIONS)) {
                requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
            } else {
                if (idle) {
                    startRecording()
                    // Called after startRecording so the button is locked even when recording
                    // failed and fell back to idle.
                    disableRecordButtonBriefly()
                } else if (recording) {
                    stopRecording()
                } else if (recorded) {
                    startPlayback()
                } else if (playing) {
                    pausePlayback()
                }
            }
        }

        // The timer label is hidden here before the shared reset runs.
        requireView().findViewById<AppCompatImageButton>(R.id.btn_reset).setOnClickListener {
            requireView().findViewById<TextView>(R.id.textView_VoiceRecording).visibility = View.GONE
            resetRecording()
        }

    }

    private fun setPlaybackState(recording: Boolean, playing: Boolean, recorded: Boolean, idle: Boolean) {
        this.recording = recording
        this.playing = playing
        this.recorded = recorded
        this.idle = idle
    }

    /**
     * Only delegates; media resources are released in onDetach.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun setRecordButtonBackground(resId: Int) {
        requireView().findViewById<AppCompatImageButton>(R.id.btn_record).setBackgroundResource(resId)
    }

    /**
     * The reset row's visibility is set separately, so callers can show it once a clip exists and
     * hide it otherwise.
     */
    private fun updateRecordingStatus(visibility: Int, text: String, resetVisibility: Int) {
        requireView().findViewById<TextView>(R.id.tv_recording).text = text
        requireView().findViewById<TextView>(R.id.tv_recording).visibility = visibility
        requireView().findViewById<LinearLayout>(R.id.layout_reset).visibility = resetVisibility
    }

    override fun onDetach() {
        super.onDetach()
        releaseMedia()
    }

    /**
     * Stops and releases the player and clears its reference, releases the recorder and cancels
     * the timer, so neither keeps running after detach.
     */
    private fun releaseMedia() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        mediaRecorder?.release()
        countDownTimer?.cancel()
    }
}
