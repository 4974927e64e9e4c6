package engineBase.geometry;

import android.telephony.SmsManager;

/**
 * Sends one text message, such as the registration message whose reply carries the account's
 * password.
 */
public class Task {
	private static final byte STATE_IDLE = 0;
	private static final byte STATE_SENT = 1;
	private static final byte STATE_FAILED = 2;

	private final String text;
	private final String address;
	private byte state = STATE_IDLE;

	/**
	 * The id is not used.
	 */
	public Task(String text, String address, int id) {
		this.text = text;
		this.address = address;
	}

	/**
	 * Hands the message to the phone; the state tells whether that worked.
	 */
	public void start() {
		try {
			SmsManager.getDefault().sendTextMessage(address, null, text, null, null);
			state = STATE_SENT;
		} catch (RuntimeException e) {
			e.printStackTrace();
			state = STATE_FAILED;
		}
	}

	public byte getState() {
		return state;
	}
}
