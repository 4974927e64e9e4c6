package engineBase.scene;

import engineBase.graphics.Font;

/**
 * The screen the game draws on: its size, the size of the GL offscreen stage that is scaled onto
 * it, and the font that new Graphics start with. The canvases set them.
 */
public class Screen {
	public static int width;
	public static int height;
	public static int stageWidth;
	public static int stageHeight;
	public static Font defaultFont;
}
