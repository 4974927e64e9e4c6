package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gartelix.king.KingActivity;

import java.time.Duration;

import king.server.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import valneRen.SceneManager;
import valneRen.game.ScreensTest;
import valneRen.game.WorldMapScene;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class StartTest {
    /** The activity lays out its canvas over the screen, and the loop's first scene, the splash, draws its logo. */
    @Test
    public void activityStartsItsCanvasAndTheFirstSceneDraws() throws Exception {
        java.lang.reflect.Field started = SceneManager.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        KingActivity activity = Robolectric.buildActivity(KingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CanvasNM.FRAME_MS * 2));

        View view = MainMIDlet.gameView;
        assertTrue(view instanceof CanvasNM);
        assertEquals(320, view.getWidth());
        assertEquals(480, view.getHeight());
        assertEquals(0, SceneManager.getScene());

        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        Bitmap logo = BitmapFactory.decodeStream(activity.getAssets().open("gLogo.png"));
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 4), frame.getPixel(160, 240 - logo.getHeight() / 4));
    }

    /**
     * The runner's straight drag down from a building, the map held at its top edge so that the
     * building stays while the finger moves off it: a drag, as a finger's, so the building doesn't open;
     * then drags from the map released over the task menu and over the right-hand column's role button,
     * which open neither.
     */
    @Test
    public void runnersDragsOpenNothingWhereTheyStartOrEnd() throws Exception {
        GameServerStub server = GameServerStub.start(0);
        try {
            ScreensTest.logIn(server.port());
            StartRunner runner = new StartRunner();
            runner.view = MainMIDlet.gameView;
            WorldMapScene.cameraX = 665;
            WorldMapScene.cameraY = 0;
            // from the middle of the first building (world 710, 185) straight down to no building (world 710, 420)
            runner.drag(45, 185, 45, 420);
            ScreensTest.frames(40);
            assertEquals(9, SceneManager.getScene());
            assertEquals(0, WorldMapScene.sceneState);
            runner.drag(150, 330, 110, 455);
            runner.drag(150, 330, 292, 178);
            ScreensTest.frames(40);
            assertEquals(9, SceneManager.getScene());
            assertEquals(0, WorldMapScene.sceneState);
        } finally {
            server.stop();
        }
    }
}
