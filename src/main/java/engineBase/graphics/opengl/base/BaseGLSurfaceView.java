package engineBase.graphics.opengl.base;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

import engineBase.geometry.Dialog;
import engineBase.graphics.Graphics;

/**
 * The context must be an Activity, because it is cast without a check. The renderer is created and
 * installed at construction.
 */
public abstract class BaseGLSurfaceView extends GLSurfaceView {

	Activity activity;
	private GLRenderer renderer;

	public BaseGLSurfaceView(Context context) {
		super(context);
		activity = (Activity) context;
		
		renderer = new GLRenderer(this);
		this.setRenderer(renderer);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		Dialog.reset();
	}
	
	public abstract void onCreateGame();
	
	/**
	 * Resumes the render thread of the renderer installed at construction and restores focus for
	 * touch and key input.
	 */
	public void resume() {
		this.onResume();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}
	
	public Graphics getSpriteBatch() {
		return renderer.getBatch();
	}
}
