package engineBase.graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the process-wide render mode that every facade reads on each call.
 */
public class RenderMode {

    public static final int MODE_UNKNOWN = -1;
    public static final int MODE_CANVAS = 0;
    public static final int MODE_GL = 1;

    /**
     * GL is assumed until detectGl or setMode says otherwise.
     */
    private static int mode = MODE_GL;

    public static int getMode() {
        return mode;
    }

    /**
     * Objects made under the old mode keep only that mode's backend, so change this before
     * creating fonts, images or graphics.
     */
    public static void setMode(int modo) {
        mode = modo;
    }

    /**
     * Selects the GL mode if the context supports framebuffer objects, the canvas mode otherwise.
     *
     * @param gl the current GL context
     * @return true if framebuffer objects are supported
     */
    public static boolean detectGl(GL10 gl) {
        boolean currentMode = hasExtension(gl, "GL_OES_framebuffer_object");
        mode = currentMode ? MODE_GL : MODE_CANVAS;

        return currentMode;
    }

    /**
     * Checks whether the extension appears in the GL extension list.
     */
    private static boolean hasExtension(GL10 gl, String ext) {
        String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
        // Padding with spaces matches whole names only, not parts of longer extension names
        return extensions.indexOf(" " + ext + " ") >= 0;
    }
}
