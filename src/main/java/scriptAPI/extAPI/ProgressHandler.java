/*
 * Android Handler tied to the one ProgressHelper that creates it; incoming messages are ignored.
 */
package scriptAPI.extAPI;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final ProgressHelper owner;

	ProgressHandler(ProgressHelper arg1) {
		super();
		this.owner = arg1;
	}

	public void handleMessage(Message msg) {
	}
}
