/*
 * Creates the canvas for the current render mode, wraps its view in a new LinearLayout and
 * installs that layout as the main activity's content.
 */
package main;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

// Handler for creating and setting content view
final class ContentViewHandler extends Handler {
    public void handleMessage(Message msg) {
        MainMIDlet.gameHost.createCanvas();
        MainMIDlet.layout = new LinearLayout(MainMIDlet.instance);
        MainMIDlet.layout.addView(MainMIDlet.gameHost.getCanvasView());
        MainMIDlet.instance.setContentView(MainMIDlet.layout);
    }
}
