/*
 * Drives each frame of the GLSurfaceView: it sets up fixed GL state when the surface is created
 * and keeps a stage image sized to Screen.stageWidth/stageHeight. Each frame the game draws into
 * the stage's offscreen batch, and in a nonzero RenderMode the stage is then stretched onto the
 * whole screen. The GL10 of the current surface is published in the static gl field for the
 * texture and image code.
 */
package engineBase.graphics.opengl.base;

import android.opengl.GLSurfaceView;

import engineBase.graphics.Graphics;
import engineBase.graphics.Image;
import engineBase.graphics.RenderMode;
import engineBase.graphics.opengl.base.util.Size;
import engineBase.scene.Screen;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {

	BaseGLSurfaceView view;
	private static GLRenderer instance;

	public GLRenderer(BaseGLSurfaceView view) {
		this.view = view;

		// The static instance is whichever renderer was constructed last.
		instance = this;
	}

	public static GLRenderer getInstance() {
		return instance;
	}

	/**
	 * Sets a white clear colour, flat shading, no depth test, and blending plus scissoring on for
	 * 2D sprite drawing.
	 */
	private static void setupGL(GL10 gl) {
		gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_SCISSOR_TEST);
	}

	Graphics context, batch;
	Image stage;

	/**
	 * The first call makes the screen context and the stage; later calls (on a surface change)
	 * rebuild the stage only when its size no longer matches the stage size, disposing the old
	 * one.
	 */
	private void setupStage() {
		screenSize = Size.create(Screen.width, Screen.height);
		if (context == null) {
			context = Graphics.createGl();
			stage = Image.createBlank(Screen.stageWidth, Screen.stageHeight, false);
			stage.getGlImage().getTexture().setNearest(true);
			batch = stage.getGraphics();
		} else if (stage != null) {
			if (stage.getWidth() != Screen.stageWidth || stage.getHeight() != Screen.stageHeight) {
				screenSize = null;
				getScreenSize();

				stage.dispose();
				stage = null;
				stage = Image.createBlank(Screen.stageWidth, Screen.stageHeight, false);
				stage.getGlImage().getTexture().setNearest(true);
				batch = stage.getGraphics();
			}
		}

		// Target 0 is the default framebuffer, so context draws to the window at full screen size.
		context.getGl().setTarget(0, Screen.width, Screen.height);
	}

	private Size screenSize;

	public Size getScreenSize() {
		if (screenSize == null) {
			screenSize = Size.create(Screen.width, Screen.height);
		}
		return screenSize;
	}

	protected final Graphics getBatch() {
		return batch;
	}

	/**
	 * Set in both surface callbacks, so it always refers to the current surface's GL.
	 */
	public static GL10 gl;
	int frameIntervalMs = 25;
	long lastFrameTime;

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			// Paces frames near frameIntervalMs: if 10 ms have passed since the last frame it
			// sleeps 15 ms, and if 30 ms have passed it still sleeps 1 ms.
			long elapsed = System.currentTimeMillis() - lastFrameTime;
			long delta = frameIntervalMs - elapsed;
			Thread.sleep(delta <= 0 ? 1 : delta);
			lastFrameTime = System.currentTimeMillis();

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			batch.beginFrame();
			{
				view.onCreateGame();
			}
			// Only in a nonzero RenderMode is the batch closed here and the stage texture
			// stretched over the screen through context.
			if (RenderMode.getMode() != 0) {
				batch.endFrame();

				context.beginFrame();
				{
					context.setClip(0, 0, Screen.width, Screen.height);

					context.getGl().drawImage(stage.getGlImage(), 0, 0, Screen.width, Screen.height, 0);
				}
				context.endFrame();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		RenderMode.detectGl(gl);
		this.gl = gl;

		setupStage();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		RenderMode.detectGl(gl);
		this.gl = gl;

		setupGL(gl);
		Image.initialize(view.activity);

		setupStage();
	}

}
