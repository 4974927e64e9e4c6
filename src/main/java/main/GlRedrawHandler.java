package main;

import android.os.Handler;
import android.os.Message;

// Forwards redraw messages to the GL canvas
class GlRedrawHandler extends Handler {
    /**
     * Every message sent to this handler triggers one frame update, whatever its what code; the
     * message content is ignored.
     */
    final CanvasGL canvas;

    GlRedrawHandler(CanvasGL gl) {
        this.canvas = gl;
    }

    public void handleMessage(Message m) {
        this.canvas.game.updateFrame();
    }
}
