/*
 * Shows a long toast on the main activity with the "toast_msg" string from a message's data
 * bundle, and skips null or empty text.
 */
package main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

// Handler for toast messages
final class ToastHandler extends Handler {
    public void handleMessage(Message msg) {
        Bundle bundle;
        String message;

        // Code 100 and every other code take the same path.
        if (msg.what == 100) {
            bundle = msg.getData();
            message = bundle.getString("toast_msg");
            if (message != null && !message.equals("")) {
                Toast.makeText(MainMIDlet.instance, message, Toast.LENGTH_LONG).show();
            }
        } else {
            bundle = msg.getData();
            message = bundle.getString("toast_msg");
            if (message != null && !message.equals("")) {
                Toast.makeText(MainMIDlet.instance, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
