/*
 * Turns view touches and key events into static input state in stage coordinates, and drives GL
 * frames: onCreateGame paints through GameCanvas on the render thread, then posts to
 * GlRedrawHandler for the update. The event callbacks write the pointer, click and key fields.
 * GameCanvas reads them through CanvasSwitcher with the static accessors below, and some accessors
 * clear them as they read.
 */
package main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import engineBase.graphics.opengl.base.BaseGLSurfaceView;
import engineBase.scene.Screen;

/**
 * The OpenGL view (render mode 1): GLRenderer calls onCreateGame on its thread each frame to paint
 * into the stage, and GlRedrawHandler runs the frame's update on the UI thread. Its static input
 * state mirrors CanvasNM's, touch points scaled from the view to the stage.
 */
public class CanvasGL extends BaseGLSurfaceView {
    static int pointerX = -1, pointerY = -1;
    static int releaseX = -1, releaseY = -1;
    static int tapX = -1, tapY = -1;
    static int pendingX = -1, pendingY = -1;
    static boolean resetPending;
    private static int clickX = -1, clickY = -1, clickDownX = -1, clickDownY = -1;
    private static boolean dragged, clickDragged;
    private static int pressedKeys, heldKeys;

    final GameCanvas game;
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final GlRedrawHandler redraw = new GlRedrawHandler(this);

    public CanvasGL(MainMIDlet midlet) {
        super(midlet);
        game = new GameCanvas(this);
        MainMIDlet.gameView = this;
    }

    @Override
    public void onCreateGame() {
        game.paintFrame(getSpriteBatch());
        redraw.sendEmptyMessage(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales from view pixels to the stage; for example, with a 1080-wide view, a 540-wide
        // stage and a touch at x 300, x becomes 300 * 540 / 1080 = 150. Math.max avoids dividing
        // by zero while Screen.width is still 0.
        int x = (int) event.getX() * Screen.stageWidth / Math.max(1, Screen.width);
        int y = (int) event.getY() * Screen.stageHeight / Math.max(1, Screen.height);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pointerX = tapX = pendingX = releaseX = x;
            pointerY = tapY = pendingY = releaseY = y;
            dragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            pointerX = releaseX = x;
            pointerY = releaseY = y;
            // The flag is sticky: once the pointer leaves the slop around its press point, the
            // gesture stays a drag even if it comes back.
            dragged |= Math.abs(x - pendingX) > touchSlop || Math.abs(y - pendingY) > touchSlop;
            break;
        case MotionEvent.ACTION_UP:
            releaseX = clickX = x;
            releaseY = clickY = y;
            clickDownX = pendingX;
            clickDownY = pendingY;
            clickDragged = dragged;
            // Clearing pending marks that no pointer is down, so mode 8 checks fail after release,
            // while release and click points stay for the game to read.
            pointerX = pointerY = pendingX = pendingY = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
            pointerX = pointerY = pendingX = pendingY = -1;
            break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int mask = CanvasNM.keyMask(keyCode);
        if (mask == 0) {
            // Unmapped keys go to the superclass, so the system still handles them.
            return super.onKeyDown(keyCode, event);
        }
        pressedKeys |= mask;
        heldKeys |= mask;
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int mask = CanvasNM.keyMask(keyCode);
        // Only the held bit clears; the pressed bit stays until consumeKeyPressed reads it.
        heldKeys &= ~mask;
        return mask != 0 || super.onKeyUp(keyCode, event);
    }

    static boolean checkPointerState(byte key, int x, int y, int width, int height) {
        if ((key & 1) != 0) {
            // With mode 9, a press outside the rectangle that is released inside it is false. With
            // mode 1, the same gesture counts only if it never became a drag.
            return inside(clickX, clickY, x, y, width, height)
                    && ((key & 8) == 0 && !clickDragged || inside(clickDownX, clickDownY, x, y, width, height));
        }
        // Mode 8 also needs a pointer that is down now.
        return (key & 8) != 0 && pendingX != -1 && inside(pointerX, pointerY, x, y, width, height);
    }

    private static boolean inside(int px, int py, int x, int y, int width, int height) {
        // The px and py checks reject the -1 sentinels, and a zero width or height contains
        // nothing.
        return px >= 0 && py >= 0 && px >= x && px < x + width && py >= y && py < y + height;
    }

    static boolean isPointerInDefaultArea(byte key) {
        // The default area is the whole stage, matching the scaled touch points.
        return checkPointerState(key, 0, 0, Screen.stageWidth, Screen.stageHeight);
    }

    static boolean checkPointerStateBounds(byte key, int[] bounds) {
        // Bounds are read as x, y, width, height.
        return checkPointerState(key, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    static boolean consumeKeyPressed(int mask) {
        // Read-and-clear, so each press is reported once.
        boolean pressed = (pressedKeys & mask) != 0;
        pressedKeys &= ~mask;
        return pressed;
    }

    static boolean isKeyHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    static boolean isKeyDown(int mask) {
        return (pressedKeys & mask) != 0;
    }

    static void clearKeys() {
        pressedKeys = heldKeys = 0;
        // Pending clicks are dropped too.
        clickX = clickY = clickDownX = clickDownY = -1;
    }

    static int[] getCurrentPointer() {
        return new int[] { pointerX, pointerY };
    }

    static int[] getDragPoint() {
        return new int[] { releaseX, releaseY };
    }

    static void resetPointer() {
        // Pointer and pending stay, so a pointer that is still down is still seen.
        tapX = tapY = releaseX = releaseY = -1;
    }

    static void resetInput() {
        clearKeys();
    }

    void handlePause() {
        // resetPending is what GameCanvas.isInputLocked reports while paused.
        resetPending = true;
        onPause();
    }

    void handleResume() {
        resetPending = false;
        // Input gathered before the pause is discarded.
        resetInput();
        onResume();
    }

    Bundle saveState() {
        return new Bundle();
    }

    void restoreState(Bundle bundle) {
        resetInput();
        resetPointer();
    }
}
