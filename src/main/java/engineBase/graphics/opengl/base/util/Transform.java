package engineBase.graphics.opengl.base.util;

/**
 * An immutable 2D scale; each operation returns a new transform.
 */
public class Transform {
	private final double scaleX;
	private final double scaleY;

	private Transform(double scaleX, double scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public static Transform identity() {
		return new Transform(1, 1);
	}

	public Transform scale(double sx, double sy) {
		return new Transform(scaleX * sx, scaleY * sy);
	}
}
