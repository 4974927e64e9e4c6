package engineBase.geometry;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * A native text input for a field that the game draws itself: it opens a dialog on the UI thread
 * of the given view, titled with the prompt and holding the current text. The confirmed text is
 * read back by polling getText.
 */
public class TextLabel {
	private volatile String text = "";

	public TextLabel(final Context context, View view, String name, final String prompt, final String initialText,
			int type) {
		view.post(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(context);
				input.setText(initialText);
				input.setSingleLine(true);
				Dialog.reset();
				Dialog.current = new AlertDialog.Builder(context).setTitle(prompt).setView(input)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> text = input.getText().toString())
						.setNegativeButton(android.R.string.cancel, null).show();
			}
		});
	}

	/**
	 * The confirmed text, or "" before the dialog is confirmed.
	 */
	public String getText(String name) {
		return text;
	}
}
