package main;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import engineBase.graphics.Graphics;
import engineBase.scene.Screen;

/**
 * The Canvas-mode view (render mode 0): NmRedrawHandler runs a frame's update on the UI thread and
 * invalidates, onDraw paints the frame and schedules the next. Touch and key events fill the
 * static input state that CanvasSwitcher reads.
 */
public class CanvasNM extends View {
    static final int FRAME_MS = 25;

    // Current pointer while it is down, -1 when up.
    static int pointerX = -1, pointerY = -1;
    // End of the current or last gesture.
    static int releaseX = -1, releaseY = -1;
    // Where the current gesture went down; the game clears it once read.
    static int tapX = -1, tapY = -1;
    // Where the pointer that is down now went down, -1 when none is down.
    static int pendingX = -1, pendingY = -1;
    // Input is locked while the activity is paused.
    static boolean resetPending;
    // A completed click (release and press points) not yet handled, -1 when none.
    private static int clickX = -1, clickY = -1, clickDownX = -1, clickDownY = -1;
    // The pointer down now moved past the touch slop (a drag); the click's gesture did.
    private static boolean dragged, clickDragged;
    private static int pressedKeys, heldKeys;

    final GameCanvas game;
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final NmRedrawHandler redraw = new NmRedrawHandler(this);
    private long frameStart;

    public CanvasNM(MainMIDlet midlet) {
        super(midlet);
        game = new GameCanvas(this);
        MainMIDlet.gameView = this;
        setFocusable(true);
        setFocusableInTouchMode(true);
        redraw.scheduleRedraw(0);
    }

    void update() {
        frameStart = System.currentTimeMillis();
        game.updateFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        game.paintFrame(Graphics.createCanvas(canvas));
        long delay = FRAME_MS - (System.currentTimeMillis() - frameStart);
        redraw.scheduleRedraw(delay < 1 ? 1 : delay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pointerX = tapX = pendingX = releaseX = x;
            pointerY = tapY = pendingY = releaseY = y;
            dragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            pointerX = releaseX = x;
            pointerY = releaseY = y;
            dragged |= Math.abs(x - pendingX) > touchSlop || Math.abs(y - pendingY) > touchSlop;
            break;
        case MotionEvent.ACTION_UP:
            releaseX = clickX = x;
            releaseY = clickY = y;
            clickDownX = pendingX;
            clickDownY = pendingY;
            clickDragged = dragged;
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
        int mask = keyMask(keyCode);
        if (mask == 0) {
            return super.onKeyDown(keyCode, event);
        }
        pressedKeys |= mask;
        heldKeys |= mask;
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int mask = keyMask(keyCode);
        heldKeys &= ~mask;
        return mask != 0 || super.onKeyUp(keyCode, event);
    }

    /**
     * Game key masks: the directions, select (65536) and the left (131072) and right (262144)
     * soft keys, which are the menu and back keys here.
     */
    static int keyMask(int keyCode) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            return 1;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            return 2;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return 4;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            return 8;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            return 65536;
        case KeyEvent.KEYCODE_MENU:
            return 131072;
        case KeyEvent.KEYCODE_BACK:
            return 262144;
        default:
            return 0;
        }
    }

    /**
     * Mode bit 8: the pointer is down inside the rectangle. Bit 1: a click was released inside it;
     * with bit 8 as well (9, a button tap), or when the click ended a drag (the release that ends a
     * drag is no tap on a control that the drag did not start in), it must also have gone down inside it.
     */
    static boolean checkPointerState(byte key, int x, int y, int width, int height) {
        if ((key & 1) != 0) {
            return inside(clickX, clickY, x, y, width, height)
                    && ((key & 8) == 0 && !clickDragged || inside(clickDownX, clickDownY, x, y, width, height));
        }
        return (key & 8) != 0 && pendingX != -1 && inside(pointerX, pointerY, x, y, width, height);
    }

    private static boolean inside(int px, int py, int x, int y, int width, int height) {
        return px >= 0 && py >= 0 && px >= x && px < x + width && py >= y && py < y + height;
    }

    static boolean isPointerInDefaultArea(byte key) {
        return checkPointerState(key, 0, 0, Screen.width, Screen.height);
    }

    static boolean checkPointerStateBounds(byte key, int[] bounds) {
        return checkPointerState(key, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    static boolean consumeKeyPressed(int mask) {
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
        clickX = clickY = clickDownX = clickDownY = -1;
    }

    static int[] getCurrentPointer() {
        return new int[] { pointerX, pointerY };
    }

    static void resetPointer() {
        tapX = tapY = releaseX = releaseY = -1;
    }

    /**
     * Drops the key presses and clicks that nothing handled (a click otherwise waits until a
     * screen consumes it).
     */
    static void resetInput() {
        clearKeys();
    }

    void handlePause() {
        resetPending = true;
        redraw.removeMessages(0);
    }

    void handleResume() {
        resetPending = false;
        resetInput();
        redraw.scheduleRedraw(0);
    }

    Bundle saveState() {
        return new Bundle();
    }

    void restoreState(Bundle bundle) {
        resetInput();
        resetPointer();
    }
}
