package com.vanniktech.emoji.a0;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on press, then keeps clicking while held. With delay 500 and interval 50, clicks
 * land near 0, 500, 550 and 600 ms until release.
 */
public final class h_2 implements View.OnTouchListener {
    final Handler f = new Handler();
    // Interval between repeated clicks while the view stays pressed.
    final long c;
    // Currently pressed view, or null when released.
    View i;
    // Delay before the first repeated click.
    private final long g;
    final View.OnClickListener d;

    public h_2(long initialDelay, long interval, View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        // Zero is accepted for either value; only negatives are rejected.
        if (initialDelay < 0 || interval < 0)
            throw new IllegalArgumentException("negative interval");

        this.g = initialDelay;
        this.c = interval;
        this.d = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                f.removeCallbacks(j);
                f.postAtTime(j, i, SystemClock.uptimeMillis() + g);
                i = v;
                i.setPressed(true);
                d.onClick(v);
                // Returning true on down is what lets the later up and cancel events reach this
                // listener.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                f.removeCallbacksAndMessages(i);
                i.setPressed(false);
                i = null;
                return true;

            default:
                break;
        }
        // Other actions, such as moves, are left unconsumed.
        return false;
    }

    // Repeats the click and reschedules itself while a view is pressed.
    private final Runnable j = new Runnable() {
        public void run() {
            if (i != null) {
                // Clearing before reposting keeps at most one pending repeat tagged with the
                // pressed view.
                f.removeCallbacksAndMessages(i);
                f.postAtTime(this, i, SystemClock.uptimeMillis() + c);
                d.onClick(i);
            }
        }
    };
}
