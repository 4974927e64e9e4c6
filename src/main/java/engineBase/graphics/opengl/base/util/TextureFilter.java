package engineBase.graphics.opengl.base.util;

/**
 * The GL minification and magnification filters and the S and T wrap modes of a texture.
 */
public class TextureFilter {
	public int minFilter;
	public int magFilter;
	public int wrapS;
	public int wrapT;

	public TextureFilter(int minFilter, int magFilter, int wrapS, int wrapT) {
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
	}

	public TextureFilter copy() {
		return new TextureFilter(minFilter, magFilter, wrapS, wrapT);
	}
}
