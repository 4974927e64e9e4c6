/*
 * Starts the game. onCreate stores this activity in static fields and sizes the screen and stage
 * from the display. It then hands the activity to the engine's resource, sound and script helpers,
 * creates the CanvasSwitcher and posts the build of the content view. Lifecycle and state
 * callbacks reach the canvas only once CanvasSwitcher reports a view; before that they do nothing.
 */
package main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.gartelix.king.PushMessageService;

import engineBase.graphics.Font;
import engineBase.graphics.Image;
import engineBase.graphics.RenderMode;
import engineBase.io.audio.MusicPlayer;
import engineBase.io.audio.SoundManager;
import engineBase.res.ResManager;
import engineBase.scene.Screen;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.extAPI.NumericCodeGenerator;
import scriptAPI.extAPI.PackageInfoProvider;
import scriptAPI.extAPI.ShareHelper;

/**
 * The MIDlet-like activity: it sets up the engine for this activity, builds the canvas through
 * CanvasSwitcher on the UI thread, and forwards its lifecycle to it.
 */
public class MainMIDlet extends Activity {
    public static MainMIDlet instance;
    public static Activity activity;
    public static Activity topActivity;
    public static LinearLayout layout;
    public static CanvasSwitcher gameHost;
    public static View gameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        activity = this;
        topActivity = this;
        // Canvas drawing where the device has no OpenGL ES; GLRenderer.detectGl decides further
        // once a GL surface exists.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager.getDeviceConfigurationInfo().reqGlEsVersion == 0) {
            RenderMode.setMode(RenderMode.MODE_CANVAS);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Stage and screen start equal, so touch scaling in CanvasGL is one to one until a canvas
        // changes the stage size.
        Screen.width = Screen.stageWidth = metrics.widthPixels;
        Screen.height = Screen.stageHeight = metrics.heightPixels;
        Screen.defaultFont = new Font(Font.SMALL_SIZE);
        ScriptGraphics.useDefaultFont();
        Image.initialize(this);
        ResManager.setActivity(this);
        ResManager.init();
        SoundManager.setActivity(this);
        MusicPlayer.setActivity(this);
        NumericCodeGenerator.bindActivity(this);
        ShareHelper.activity = this;
        PackageInfoProvider.setContext(this);

        gameHost = new CanvasSwitcher(this);
        // The view is built only when this message is handled, so getCanvasView can still be null
        // in early callbacks; the guards below depend on that.
        new ContentViewHandler().sendEmptyMessage(0);
        startService(new Intent(this, PushMessageService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameHost.getCanvasView() != null) {
            gameHost.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // topActivity is set again so that it names this activity after another one has been on
        // top.
        topActivity = this;
        if (gameHost.getCanvasView() != null) {
            gameHost.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gameHost.getCanvasView() != null) {
            // The "canvas" key must match the one read in onRestoreInstanceState.
            outState.putBundle("canvas", gameHost.saveState());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (gameHost.getCanvasView() != null) {
            // getBundle yields null when no "canvas" entry was saved; the canvases' own
            // restoreState does not read its argument.
            gameHost.restoreState(savedInstanceState.getBundle("canvas"));
        }
    }

    @Override
    public void onDestroy() {
        // Sounds are stopped before super.onDestroy runs.
        SoundManager.getInstance().stopAll();
        super.onDestroy();
    }
}
