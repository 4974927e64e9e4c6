package main;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gartelix.king.KingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import valneRen.SceneManager;

/**
 * The README's start command: the host's part of running the game. It starts the game-server
 * stand-in on 127.0.0.1 (or uses the one that listens there already), launches KingActivity and
 * starts the services it asks for as Android (Robolectric) does, and plays steps read
 * from the file named by -Dsteps: tap X Y, drag X1 Y1 X2 Y2, key CODE,
 * text STRING, wait MS, shot NAME. After each step it prints the scene id; shots are PNG files
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StartRunner {
    View view;
    private Bitmap frame;
    /** the services that the activity asked for, created and started */
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Test
    public void run() throws Exception {
        try {
            king.server.GameServerStub.main(new String[0]);
        } catch (java.net.BindException e) {
            // a stand-in started alone (or by another run) listens there: this run plays in its world
            System.out.println("game server stand-in already on its port: using it");
        }
        KingActivity activity = launch();
        String steps = System.getProperty("steps", "");
        BufferedReader in = new BufferedReader(new FileReader(steps));
        for (String line; (line = in.readLine()) != null;) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
            case "tap":
                String[] xy = arg.split("\\s+");
                touch(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                frames(2);
                touch(MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                frames(2);
                break;
            case "drag":
                String[] p = arg.split("\\s+");
                drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
                break;
            case "key":
                int code = Integer.parseInt(arg);
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                frames(2);
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                frames(2);
                break;
            case "text":
                // Types into the open text input and confirms it, as a person would.
                android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    findEdit(dialog.getWindow().getDecorView()).setText(arg);
                    dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
                }
                frames(2);
                break;
            case "wait":
                frames(Math.max(1, Integer.parseInt(arg) / CanvasNM.FRAME_MS));
                break;
            case "shot":
                File out = new File("target", arg + ".png");
                try (OutputStream os = new FileOutputStream(out)) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                break;
            default:
                continue;
            }
            System.out.println(line + " -> scene " + SceneManager.getScene());
        }
        activity.finish();
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
    }

    /**
     * Launches KingActivity as Android does, and creates and starts each service that it asks for
     * (MainMIDlet.onCreate: PushMessageService), as Android would; Robolectric only records them.
     */
    public KingActivity launch() throws Exception {
        // The host's media player plays every asset the game hands it, each an hour long: the
        // emulated player's looping restarts pile up in the main loop and slow each frame more.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0));
        KingActivity activity = Robolectric.buildActivity(KingActivity.class).setup().get();
        // Android lists the app's own task, the game at its top (PushMessageService.isGameForeground)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
            Class<? extends Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(type, i).create().startCommand(0, services.size() + 1));
        }
        frames(1);
        view = MainMIDlet.gameView;
        return activity;
    }

    /**
     * Down, twelve moves a frame apart, up: the finger moves for 275 ms at least, as a finger's
     * drag does, longer than the 200 ms after which the fief map takes a moving press as a drag
     * (WorldMapScene.handleDrag) and no longer as a tap on the building under it. As a finger's
     * path, it wobbles 2 pixels to either side of the line, so that each move changes both x and y
     * (the fief map starts those 200 ms on such a move only), a straight drag's too.
     */
    void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(2);
        boolean acrossY = Math.abs(x2 - x1) >= Math.abs(y2 - y1);
        for (int i = 1; i <= 12; i++) {
            int wobble = i == 12 ? 0 : i % 2 == 1 ? 2 : -2;
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 12 + (acrossY ? 0 : wobble), y1 + (y2 - y1) * i / 12 + (acrossY ? wobble : 0));
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(2);
    }

    private static android.widget.EditText findEdit(View v) {
        if (v instanceof android.widget.EditText) {
            return (android.widget.EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.EditText e = findEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Runs frames as the display would: the loop's messages, then a draw of the view. */
    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // The game times itself by the wall clock, so a frame takes its time for real.
            Thread.sleep(CanvasNM.FRAME_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CanvasNM.FRAME_MS));
            View v = MainMIDlet.gameView;
            if (v != null && v.getWidth() > 0) {
                if (frame == null || frame.getWidth() != v.getWidth() || frame.getHeight() != v.getHeight()) {
                    frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                }
                v.draw(new Canvas(frame));
            }
        }
    }
}
