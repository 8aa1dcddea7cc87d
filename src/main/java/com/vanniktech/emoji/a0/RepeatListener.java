/*
 * Makes a view click once when pressed and then keep clicking while it stays pressed. A touch-down
 * clicks right away and queues a runnable after the initial delay. The runnable clicks again and
 * queues itself every interval. Release, cancel or an outside touch removes callbacks queued with
 * the pressed view as token and clears its pressed state. The handler, the pressed view and the
 * runnable are shared, and the loop stops once the pressed view is null.
 */
package com.vanniktech.emoji.a0;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class RepeatListener implements View.OnTouchListener {
    /**
     * The handler is bound to the looper of the thread that builds this listener, so repeats run
     * on that thread.
     */
    final Handler handler = new Handler();
    // Interval between repeated clicks while the view stays pressed.
    final long normalInterval;
    // Currently pressed view, or null when released.
    View downView;
    // Delay before the first repeated click.
    private final long initialInterval;
    final View.OnClickListener clickListener;

    public RepeatListener(long initialDelay, long interval, View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        // Zero is accepted, so with an interval of 0 each run queues the next one for the current
        // uptime.
        if (initialDelay < 0 || interval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialInterval = initialDelay;
        this.normalInterval = interval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears a repeat still queued from an earlier press, so two loops cannot run at
                // once.
                handler.removeCallbacks(handlerRunnable);
                handler.postAtTime(handlerRunnable, downView, SystemClock.uptimeMillis() + initialInterval);
                downView = v;
                downView.setPressed(true);
                clickListener.onClick(v);
                // Consuming the down event lets the later up or cancel events reach this listener.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                handler.removeCallbacksAndMessages(downView);
                downView.setPressed(false);
                downView = null;
                return true;

            default:
                break;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }

    // Repeats the click and reschedules itself while a view is pressed.
    private final Runnable handlerRunnable = new Runnable() {
        public void run() {
            if (downView != null) {
                // Removes the queued repeat first, so only one repeat is pending. With an interval
                // of 50, clicks come every 50 ms.
                handler.removeCallbacksAndMessages(downView);
                handler.postAtTime(this, downView, SystemClock.uptimeMillis() + normalInterval);
                clickListener.onClick(downView);
            }
        }
    };
}
