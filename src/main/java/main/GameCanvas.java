package main;

import android.content.Context;
import android.view.View;

import engineBase.graphics.Graphics;
import engineBase.scene.Screen;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;

import valneRen.SceneManager;

/**
 * The game on its canvas: one frame's update and paint for either view, and the input that
 * ScriptSystem reads, over CanvasSwitcher's accessors for the current render mode.
 */
public class GameCanvas {
    private static GameCanvas instance;
    private final View view;

    GameCanvas(View view) {
        this.view = view;
        instance = this;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return view.getContext();
    }

    void updateFrame() {
        SceneManager.update();
        // A released gesture's points are read for one frame (a click waits until consumed).
        if (getPointerId() == -1) {
            updateCounters();
        }
    }

    void paintFrame(Graphics g) {
        g.setFont(Screen.defaultFont);
        ScriptGraphics.setDrawer(g);
        ScriptGraphics.setOverlay(g);
        ScriptResourceApi.setCanvas(g);
        SceneManager.draw();
    }

    public static boolean isInputLocked() {
        return CanvasSwitcher.isResetPending();
    }

    // The pointer position while it is down.
    public static int getStatus() {
        return CanvasSwitcher.getPointerX();
    }

    public static int getCount() {
        return CanvasSwitcher.getPointerY();
    }

    // -1 when no pointer is down.
    public static int getPointerId() {
        return CanvasSwitcher.getPendingX();
    }

    public static boolean hasState(int mask) {
        return CanvasSwitcher.consumeKeyPressed(mask);
    }

    public static boolean hasFlag(int mask) {
        return CanvasSwitcher.isKeyHeld(mask);
    }

    public static boolean hasBit(int mask) {
        return CanvasSwitcher.isKeyDown(mask);
    }

    public static boolean applyFlags(byte mode, int x, int y, int width, int height) {
        return CanvasSwitcher.checkKeyRegion(mode, x, y, width, height);
    }

    // Where the gesture went down.
    public static int getPointerX() {
        return CanvasSwitcher.getTapX();
    }

    public static int getPointerY() {
        return CanvasSwitcher.getTapY();
    }

    public static void setPointerX(int x) {
        CanvasSwitcher.setTapX(x);
    }

    public static void setPointerY(int y) {
        CanvasSwitcher.setTapY(y);
    }

    // Where the gesture is now or ended.
    public static int getPointerEndX() {
        return CanvasSwitcher.getReleaseX();
    }

    public static int getPointerEndY() {
        return CanvasSwitcher.getReleaseY();
    }

    public static void setPointerEndX(int x) {
        CanvasSwitcher.setReleaseX(x);
    }

    public static void setPointerEndY(int y) {
        CanvasSwitcher.setReleaseY(y);
    }

    // Clears the key presses and clicks once the game has handled them.
    public static void resetCounters() {
        CanvasSwitcher.clearKeys();
    }

    public static void updateCounters() {
        CanvasSwitcher.resetPointer();
    }

    // Drops the input that nothing handled (the loading animation's hook).
    public static void pollInput() {
        CanvasSwitcher.resetInput();
    }
}
