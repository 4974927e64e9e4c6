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
     * setGlSlotA 设置A槽 / Set A slot
     * 功能描述：Set A slot. Updates accessor slot based on current render mode.
     *
     * @param value the value to set
     */
    // Input state accessors
    public static void setGlSlotA(int value) {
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
     * setSlotB 设置B槽 / Set B slot
     * 功能描述：Set B slot. Updates accessor slot based on current render mode.
     *
     * @param value the value to set
     */
    public static void setSlotB(int value) {
        if (RenderMode.getMode() == 0) {
            CanvasNM.releaseY = value;
        } else {
            CanvasGL.releaseY = value;
        }
    }

    /**
     * setSlotC 设置C槽 / Set C slot
     * 功能描述：Set C slot. Updates accessor slot based on current render mode.
     *
     * @param value the value to set
     */
    public static void setSlotC(int value) {
        if (RenderMode.getMode() == 0) {
            CanvasNM.tapX = value;
        } else {
            CanvasGL.tapX = value;
        }
    }

    /**
     * setSlotD 设置槽位D的值
     */
    public static void setSlotD(int value) {
        if (RenderMode.getMode() == 0) {
            CanvasNM.tapY = value;
        } else {
            CanvasGL.tapY = value;
        }
    }

    /**
     * getSlotE 获取槽位E的值
     */
    public static int getSlotE() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.pointerX;
        } else {
            return CanvasGL.pointerX;
        }
    }

    /**
     * checkSlotE 检查槽位E
     */
    public static boolean checkSlotE(int value) {
        // Which canvas answers depends on the mode at call time, so a mode change between a press
        // and this check reads the other canvas's key state.
        if (RenderMode.getMode() == 0) {
            return CanvasNM.consumeKeyPressed(value);
        } else {
            return CanvasGL.consumeKeyPressed(value);
        }
    }

    /**
     * getSlotF 获取槽位F的值
     */
    public static int getSlotF() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.pointerY;
        } else {
            return CanvasGL.pointerY;
        }
    }

    /**
     * checkSlotF 检查槽位F
     */
    public static boolean checkSlotF(int value) {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.isKeyHeld(value);
        } else {
            return CanvasGL.isKeyHeld(value);
        }
    }

    /**
     * getSlotG 获取槽位G的值
     */
    public static int getSlotG() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.releaseX;
        } else {
            return CanvasGL.releaseX;
        }
    }

    /**
     * checkSlotG 检查槽位G
     */
    public static boolean checkSlotG(int value) {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.isKeyDown(value);
        } else {
            return CanvasGL.isKeyDown(value);
        }
    }

    /**
     * getSlotH 获取槽位H的值
     */
    public static int getSlotH() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.releaseY;
        } else {
            return CanvasGL.releaseY;
        }
    }

    /**
     * getSlotI 获取槽位I的值
     */
    public static int getSlotI() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.tapX;
        } else {
            return CanvasGL.tapX;
        }
    }

    /**
     * getSlotJ 获取槽位J的值
     */
    public static int getSlotJ() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.tapY;
        } else {
            return CanvasGL.tapY;
        }
    }

    /**
     * getSlotK 获取槽位K的值
     */
    public static int getSlotK() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.pendingX;
        } else {
            return CanvasGL.pendingX;
        }
    }

    /**
     * getSlotL 获取槽位L的值
     */
    public static int getSlotL() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.pendingY;
        } else {
            return CanvasGL.pendingY;
        }
    }

    /**
     * resetCanvas 重置画布按键 / Reset canvas keys
     * 功能描述：Clears canvas keys.
     */
    public static void resetCanvas() {
        // Only the active canvas's keys are cleared; the inactive canvas keeps its static key
        // state.
        if (RenderMode.getMode() == 0) {
            CanvasNM.clearKeys();
        } else {
            CanvasGL.clearKeys();
        }
    }

    /**
     * getPixelBuffer 获取指针位置 / Get pointer position
     * 功能描述：Returns a pointer position array from the current canvas.
     *
     * @return the pointer position array
     */
    // Pointer position accessors
    public static int[] getPixelBuffer() {
        // In GL mode this returns the drag point rather than the current pointer, unlike
        // getPixelBufferAlt, which returns the current pointer in both modes.
        if (RenderMode.getMode() == 0) {
            return CanvasNM.getCurrentPointer();
        } else {
            return CanvasGL.getDragPoint();
        }
    }

    /**
     * getPixelBufferAlt 获取当前指针位置
     */
    public static int[] getPixelBufferAlt() {
        if (RenderMode.getMode() == 0) {
            return CanvasNM.getCurrentPointer();
        } else {
            return CanvasGL.getCurrentPointer();
        }
    }

    /**
     * pauseCanvas 重置指针 / Reset pointer
     * 功能描述：Resets pointer state.
     */
    public static void pauseCanvas() {
        if (RenderMode.getMode() == 0) {
            CanvasNM.resetPointer();
        } else {
            CanvasGL.resetPointer();
        }
    }

    /**
     * resumeCanvas 重置输入状态
     */
    public static void resumeCanvas() {
        if (RenderMode.getMode() == 0) {
            CanvasNM.resetInput();
        } else {
            CanvasGL.resetInput();
        }
    }

    /**
     * isFlagSet 获取待重置标志
     */
    public static boolean isFlagSet() {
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
