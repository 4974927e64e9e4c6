package main;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import engineBase.graphics.RenderMode;

import scriptAPI.api.ScriptGraphics;

/**
 * CanvasSwitcher 画布切换器 / Canvas switcher for the rendering modes
 * CanvasSwitcher 类：屏幕显示切换和控制中心
 *
 * 功能描述：Canvas switcher that manages switching between NM
 * 和 GL模式, and provides unified input handling
 *
 * 关键特性 / Key features:
 * - Multiple rendering modes (NM/GL)
 * - Unified input handling (touch/key)
 * - Canvas lifecycle management
 *
 */
public class CanvasSwitcher {

    /**
     * Static so the static helpers such as exitApp can reach the activity; each constructor call
     * overwrites it.
     */
    static MainMIDlet mainMidlet; // MainMIDlet 主Activity引用 / Reference to main Activity
    CanvasNM canvasNm; // CanvasNM 画布 / CanvasNM canvas
    CanvasGL canvasGl; // CanvasGL GL画布 / CanvasGL canvas

    /**
     * CanvasSwitcher 画布切换器构造函数 / Constructor for Canvas switcher
     *
     * 功能描述：Stores the main activity and this instance.
     *
     * @param context the main activity
     */
    public CanvasSwitcher(Context context) {
        // The context must be a MainMIDlet or this cast throws ClassCastException.
        mainMidlet = ((MainMIDlet) context);
        // The latest constructed switcher wins; getInstance returns null until one is constructed.
        instance = this; // 保存实例引用 / Save instance reference
    }

    // CanvasSwitcher 画布切换器静态实例 / Static instance of Canvas switcher
    static CanvasSwitcher instance;

    /**
     * getInstance 获取实例 / Get Canvas switcher instance
     * 功能描述：Returns the application-wide canvas switcher instance.
     *
     * @return the canvas switcher instance
     */
    public static CanvasSwitcher getInstance() {
        return instance;
    }

    /**
     * setReleaseX / Sets the x where the gesture ended
     * 功能描述：Sets it on the canvas of the current render mode.
     *
     * @param value the value to set
     */
    // Input state accessors
    public static void setReleaseX(int value) {
        // Every accessor below picks CanvasNM when the render mode is 0 and CanvasGL for any other
        // value, so both canvases must keep matching static input fields.
        if (RenderMode.getMode() == 0) {
            CanvasNM.releaseX = value;
        } else {
            CanvasGL.releaseX = value;
        }
    }

    /**
     * checkKey 检查输入 / Check input state
     * 功能描述：Checks the pointer state for the given code in the default area,
     * based on current render mode.
     *
     * @param key the code to check
     * @return the result of the check
     */
    public static boolean checkKey(byte key) {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.isPointerInDefaultArea(key);
        } else {
            return CanvasGL.isPointerInDefaultArea(key);
        }
    }

    /**
     * checkKeyRegion 检查区域 / Check input state in region
     * 功能描述：Checks the pointer state for the given code within a region.
     *
     * @param key    the code to check
     * @param x      the x coordinate
     * @param y      the y coordinate
     * @param width  the width
     * @param height the height
     * @return the result of the check
     */
    public static boolean checkKeyRegion(byte key, int x, int y, int width, int height) {
        // Arguments pass through unchanged; any bounds checking happens in the canvas classes.
        if (RenderMode.getMode() == 0) {
            return CanvasNM.checkPointerState(key, x, y, width, height);
        } else {
            return CanvasGL.checkPointerState(key, x, y, width, height);
        }
    }

    /**
     * checkKeyArray 检查区域数组 / Check input state with bounds
     * 功能描述：Checks the pointer state for the given code within the specified bounds.
     *
     * @param key    the code to check
     * @param bounds the bounds array
     * @return the result of the check
     */
    public static boolean checkKeyArray(byte key, int[] bounds) {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.checkPointerStateBounds(key, bounds);
        } else {
            return CanvasGL.checkPointerStateBounds(key, bounds);
        }
    }

    /**
     * setReleaseY / Sets the y where the gesture ended
     * 功能描述：Sets it on the canvas of the current render mode.
     *
     * @param value the value to set
     */
    public static void setReleaseY(int value) {
        if (RenderMode.getMode() == 0) {
            CanvasNM.releaseY = value;
        } else {
            CanvasGL.releaseY = value;
        }
    }

    /**
     * setTapX / Sets the tap x
     * 功能描述：Sets it on the canvas of the current render mode.
     *
     * @param value the value to set
     */
    public static void setTapX(int value) {
        if (RenderMode.getMode() == 0) {
            CanvasNM.tapX = value;
        } else {
            CanvasGL.tapX = value;
        }
    }

    /**
     * setTapY / Sets the tap y
     */
    public static void setTapY(int value) {
        if (RenderMode.getMode() == 0) {
            CanvasNM.tapY = value;
        } else {
            CanvasGL.tapY = value;
        }
    }

    /**
     * getPointerX / Gets the pointer x
     */
    public static int getPointerX() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.pointerX;
        } else {
            return CanvasGL.pointerX;
        }
    }

    /**
     * consumeKeyPressed / Consumes a key press
     */
    public static boolean consumeKeyPressed(int value) {
        // Which canvas answers depends on the mode at call time, so a mode change between a press
        // and this check reads the other canvas's key state.
        if (RenderMode.getMode() == 0) {
            return CanvasNM.consumeKeyPressed(value);
        } else {
            return CanvasGL.consumeKeyPressed(value);
        }
    }

    /**
     * getPointerY / Gets the pointer y
     */
    public static int getPointerY() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.pointerY;
        } else {
            return CanvasGL.pointerY;
        }
    }

    /**
     * isKeyHeld / Tells whether a key is held
     */
    public static boolean isKeyHeld(int value) {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.isKeyHeld(value);
        } else {
            return CanvasGL.isKeyHeld(value);
        }
    }

    /**
     * getReleaseX / Gets the x where the gesture is now or ended
     */
    public static int getReleaseX() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.releaseX;
        } else {
            return CanvasGL.releaseX;
        }
    }

    /**
     * isKeyDown / Tells whether a key is down
     */
    public static boolean isKeyDown(int value) {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.isKeyDown(value);
        } else {
            return CanvasGL.isKeyDown(value);
        }
    }

    /**
     * getReleaseY / Gets the y where the gesture is now or ended
     */
    public static int getReleaseY() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.releaseY;
        } else {
            return CanvasGL.releaseY;
        }
    }

    /**
     * getTapX / Gets the tap x
     */
    public static int getTapX() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.tapX;
        } else {
            return CanvasGL.tapX;
        }
    }

    /**
     * getTapY / Gets the tap y
     */
    public static int getTapY() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.tapY;
        } else {
            return CanvasGL.tapY;
        }
    }

    /**
     * getPendingX / Gets the pending x
     */
    public static int getPendingX() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.pendingX;
        } else {
            return CanvasGL.pendingX;
        }
    }

    /**
     * getPendingY / Gets the pending y
     */
    public static int getPendingY() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.pendingY;
        } else {
            return CanvasGL.pendingY;
        }
    }

    /**
     * clearKeys 重置画布按键 / Reset canvas keys
     * 功能描述：Clears canvas keys.
     */
    public static void clearKeys() {
        // Only the active canvas's keys are cleared; the inactive canvas keeps its static key
        // state.
        if (RenderMode.getMode() == 0) {
            CanvasNM.clearKeys();
        } else {
            CanvasGL.clearKeys();
        }
    }

    /**
     * getPointerPosition 获取指针位置 / Get pointer position
     * 功能描述：Returns a pointer position array from the current canvas.
     *
     * @return the pointer position array
     */
    // Pointer position accessors
    public static int[] getPointerPosition() {
        // In GL mode this returns the drag point rather than the current pointer, unlike
        // getCurrentPointer, which returns the current pointer in both modes.
        if (RenderMode.getMode() == 0) {
            return CanvasNM.getCurrentPointer();
        } else {
            return CanvasGL.getDragPoint();
        }
    }

    /**
     * getCurrentPointer 获取当前指针位置
     */
    public static int[] getCurrentPointer() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.getCurrentPointer();
        } else {
            return CanvasGL.getCurrentPointer();
        }
    }

    /**
     * resetPointer 重置指针 / Reset pointer
     * 功能描述：Resets pointer state.
     */
    public static void resetPointer() {
        if (RenderMode.getMode() == 0) {
            CanvasNM.resetPointer();
        } else {
            CanvasGL.resetPointer();
        }
    }

    /**
     * resetInput 重置输入状态
     */
    public static void resetInput() {
        if (RenderMode.getMode() == 0) {
            CanvasNM.resetInput();
        } else {
            CanvasGL.resetInput();
        }
    }

    /**
     * isResetPending 获取待重置标志
     */
    public static boolean isResetPending() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.resetPending;
        } else {
            return CanvasGL.resetPending;
        }
    }

    /**
     * exitApp 退出应用 / Exit application
     * 功能描述：Destroys the main activity and exits the application.
     */
    public static void exitApp() {
        // onDestroy is called directly before System.exit so the activity's cleanup code runs
        // before the process ends.
        mainMidlet.onDestroy();
        System.exit(0);
    }

    public void getDrawingRect(Rect rect) {
        if (RenderMode.getMode() == 0) {
            // Instance methods below use the canvas field for the current mode; the other field is
            // null after createCanvas, so the mode must not change between createCanvas and these
            // calls or they throw NullPointerException.
            canvasNm.getDrawingRect(rect);
        } else {
            canvasGl.getDrawingRect(rect);
        }
    }

    public void restoreState(Bundle bundle) {
        if (RenderMode.getMode() == 0) {
            canvasNm.restoreState(bundle);
        } else {
            canvasGl.restoreState(bundle);
        }
    }

    public Context getContext() {
        return mainMidlet;
    }

    /**
     * Must run before getCanvasView, the lifecycle calls or saveState, since those dereference the
     * canvas built here.
     */
    public void createCanvas() {
        // 重置ScriptGraphics字体缓存 / Reset ScriptGraphics font caches
        ScriptGraphics.resetFontCaches();
        if (RenderMode.getMode() == 0) {
            canvasNm = new CanvasNM(mainMidlet);
            // Only one canvas exists at a time; the other is dropped so it can be collected.
            canvasGl = null;
        } else {
            canvasGl = new CanvasGL(mainMidlet);
            canvasNm = null;
        }
    }

    public View getCanvasView() {
        // Returns null if createCanvas has not yet run for the current mode.
        return RenderMode.getMode() == 0 ? canvasNm : canvasGl;
    }

    // Android Activity lifecycle
    protected void onPause() {
        if (RenderMode.getMode() == 0) {
            canvasNm.handlePause();
        } else {
            canvasGl.handlePause();
        }
    }

    protected void onResume() {
        if (RenderMode.getMode() == 0) {
            canvasNm.handleResume();
        } else {
            canvasGl.handleResume();
        }
    }

    public Bundle saveState() {
        // Called with no canvas created this throws NullPointerException.
        return RenderMode.getMode() == 0 ? canvasNm.saveState() : canvasGl.saveState();
    }

}
