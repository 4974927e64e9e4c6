/*
 * Wraps a sentence to the pixel width of one of its own prefixes in the scripts' small default
 * font, and also checks the delimiter splitters. Joining the lines must give back the exact text,
 * so the wrapper keeps spaces and the newline inside the pieces instead of dropping them.
 */
package scriptAPI.extAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engineBase.graphics.Font;
import engineBase.scene.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import scriptAPI.api.ScriptGraphics;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextWrapperTest {

	/** Chat lines wrapped in the scripts' font: every line fits, none is lost, a newline ends one. */
	@Test
	public void wrapsInTheDrawnFont() {
		Screen.defaultFont = new Font(Font.SMALL_SIZE);
		ScriptGraphics.useDefaultFont();
		String text = "The army marches at dawn to the north gate\nhold";
		// Using a prefix of the text as the width forces several breaks, giving at least four
		// lines for this sentence.
		int width = ScriptGraphics.getTextWidth("The army march");

		String[] lines = TextWrapper.wrap(text, width, 0);

		assertTrue(lines.length > 3);
		assertEquals(text, String.join("", lines));
		for (String line : lines) {
			// Each line is trimmed before measuring, so a space left at a break does not count
			// against the width.
			assertTrue(line, ScriptGraphics.getTextWidth(line.trim()) <= width);
			assertTrue(line, line.indexOf('\n') < 0 || line.endsWith("\n"));
		}
		assertEquals("hold", lines[lines.length - 1]);
		// A first-line indent of half the width leaves less room, so the first line must hold
		// fewer characters than it does without the indent.
		String[] indented = TextWrapper.wrap(text, width, width / 2);
		assertTrue(indented[0].length() < lines[0].length());
	}

	/** Parameter lists split on '`' (BuildMenu drops the empty pieces) and tip text on '%'. */
	@Test
	public void splitsOnDelimiters() {
		// splitText keeps the empty pieces between adjacent delimiters and after a trailing one,
		// while splitTextFiltered with true drops them.
		assertArrayEquals(new String[] { "a", "", "b", "" }, TextWrapper.splitText("a``b`", "`"));
		assertArrayEquals(new String[] { "a", "b" }, TextWrapper.splitTextFiltered("a``b`", "`", true));
		assertArrayEquals(new String[] { "one", "two" }, TextWrapper.splitText("one%%two", "%%"));
	}
}
