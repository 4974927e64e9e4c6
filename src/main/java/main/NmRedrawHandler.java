/*
 * Redraws the normal canvas: each message updates its state and invalidates the view.
 */
package main;

import android.os.Handler;
import android.os.Message;

// Periodic redraw handler for the normal rendering canvas
class NmRedrawHandler extends Handler {
    final CanvasNM canvas;

    NmRedrawHandler(CanvasNM canvas) {
        this.canvas = canvas;
    }

    public void scheduleRedraw(long delayMs) {
        // Dropping queued what-0 messages first keeps repeated calls from stacking redraws,
        // leaving one pending.
        removeMessages(0);
        sendMessageDelayed(obtainMessage(0), delayMs);
    }

    public void handleMessage(Message msg) {
        canvas.update();
        canvas.invalidate();
    }
}
