package engineBase.graphics.opengl.base.util;

/**
 * A mutable width and height, in pixels.
 */
public class Size {
	public float width;
	public float height;

	public static Size create(float width, float height) {
		Size size = new Size();
		size.width = width;
		size.height = height;
		return size;
	}
}
