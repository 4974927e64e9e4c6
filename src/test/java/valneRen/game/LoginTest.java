package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartelix.king.KingActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import main.MainMIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import valneRen.SceneManager;
import valneRen.data.PageDataStore;

/** Login through the login page against the game-server stand-in, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class LoginTest {
    static GameServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        int port = GameServerStub.portFromConfig("src/main/assets/script/defautConfig.properties");
        for (int tries = 0; server == null; tries++) {
            try {
                server = GameServerStub.start(port);
            } catch (java.net.BindException e) { // another run holds the port for now (a start command's beside: minutes)
                if (tries == 1200) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * From the start: the first launch's login without an account is refused; then an empty
     * password, then a password other than the account's first one, each refused on the login
     * page with the error; then a typed account reaches the fief map with the stand-in's fief.
     */
    @Test
    public void typedAccountReachesTheFiefMap() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // the game's statics outlive an earlier test's activity: its loop starts over
        java.lang.reflect.Field started = SceneManager.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        Robolectric.buildActivity(KingActivity.class).setup();
        runUntil(TipDialog::isVisible, 800);
        assertEquals("no account given", TipDialog.getTipText());
        assertEquals(64, SceneManager.getScene());
        closeTip();

        type(LoginScreen.accountRect, "dave");
        tap(LoginScreen.loginRect);
        assertRefused("密码"); // the password field's name, as the first commit's login menu gives it

        try (InputStream in = new URL("http://127.0.0.1:" + server.port()
                + "/common/area/list.action?username=carol&password=right").openStream()) {
            in.readAllBytes(); // carol's first login keeps her password
        }
        type(LoginScreen.accountRect, "carol");
        type(LoginScreen.passwordRect, "wrong");
        tap(LoginScreen.loginRect);
        runUntil(TipDialog::isVisible, 200);
        assertRefused("wrong password for carol");

        type(LoginScreen.accountRect, "alice");
        type(LoginScreen.passwordRect, "secret");
        tap(LoginScreen.loginRect);
        runUntil(() -> SceneManager.getScene() == 9, 800);
        assertEquals(9, SceneManager.getScene());
        assertEquals(1000 + valneRen.data.Role.getId(), PageDataStore.getId(0)); // the stand-in's fief of the account, by its role id
        assertEquals("alice", PageDataStore.getName(0));
    }

    /** The area list's server: the last used one when the list holds it, else the first. */
    @Test
    public void loginGoesToTheLastUsedServerElseTheFirst() {
        LoginScreen.parseServerList("0`s1`B`2`A`a`http://a/`1`B`b`http://b/`1");
        assertEquals("http://b/", LoginScreen.pickServer());
        assertEquals("B", LoginScreen.areaKey);
        LoginScreen.parseServerList("0`s1`C`2`A`a`http://a/`1`B`b`http://b/`1");
        assertEquals("http://a/", LoginScreen.pickServer());
        assertEquals("A", LoginScreen.areaKey);
    }

    static final int[] OK = { 160, 270, 0, 0 };

    static void assertRefused(String error) {
        assertTrue(TipDialog.isVisible());
        assertEquals(error, TipDialog.getTipText());
        assertEquals(LoginScreen.PAGE_LOGIN, LoginScreen.pageState);
        assertEquals(64, SceneManager.getScene());
        closeTip();
    }

    /** Taps the tip's button; the tip closes once the button's press has shown. */
    static void closeTip() {
        tap(OK);
        runUntil(() -> !TipDialog.isVisible(), 40);
    }

    // ---- input as a player gives it ----

    static void tap(int[] r) {
        View view = MainMIDlet.gameView;
        float x = r[0] + r[2] / 2f;
        float y = r[1] + r[3] / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(2);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(2);
    }

    /** Taps the field, types into the text box the game opens and confirms it. */
    static void type(int[] field, String text) {
        tap(field);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(2);
    }

    static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Frames as the display runs them: the loop's messages, then a draw of the view. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            try {
                Thread.sleep(25); // the game times itself by the wall clock
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            View v = MainMIDlet.gameView;
            if (v != null && v.getWidth() > 0) {
                v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                        android.graphics.Bitmap.Config.ARGB_8888)));
            }
        }
    }

    static void runUntil(BooleanSupplier done, int maxFrames) {
        // maxFrames as on a quiet machine, a minute at least on a loaded one, whose replies take their time
        for (long end = System.currentTimeMillis() + Math.max(maxFrames * 25L, 60000); !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            frames(1);
        }
    }
}
