package engineBase.geometry;

/**
 * The text input dialog that a TextLabel has open, if any.
 */
public class Dialog {
	static android.app.Dialog current;

	/**
	 * Closes the open input dialog, whose window belongs to a view that is being replaced.
	 */
	public static void reset() {
		android.app.Dialog dialog = current;
		current = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
