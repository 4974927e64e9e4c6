package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import king.server.GameServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.GameConfig;
import valneRen.GameLaunch;
import valneRen.SceneManager;
import valneRen.data.UserSession;
import valneRen.net.Account;

/** The parts that the start and the login join: a later launch, the resource lists, the phone binding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class EntryJobsTest {
    static GameServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServerStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs frames in real time (the game times itself by the wall clock) until done holds or ms pass. */
    static void runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ScreensTest.frames(1);
            Thread.sleep(20);
        }
    }

    @Test
    public void aLaunchAfterTheFirstAsksItsBulletinOfTheServersOfTheSettings() throws InterruptedException {
        // a new process: no server address is known until the settings give it
        GameConfig.serverUrls = null;
        GameConfig.baseUrl = null;
        valneRen.net.PacketBuffer.clearPackets(); // nor a packet that the test before left queued
        SplashScreen.logoShown = false;
        GameLaunch.launch();
        ScriptManager.saveUserName("bob", (short) 128); // what the first launch keeps
        runUntil(() -> SplashScreen.logoShown, 60000);
        // the logo's time, then the start menu and its bulletin request (logic only: the start
        // menu's own picture is another part's)
        long end = System.currentTimeMillis() + 60000; // a minute: a loaded machine's reply takes its time
        while (System.currentTimeMillis() < end && (SceneManager.getScene() != 2 || Account.slotBusy[0])) {
            ScreensTest.update(1);
            Thread.sleep(25);
        }
        assertEquals(2, SceneManager.getScene());
        assertEquals(valneRen.game.GameConfig.getPassportList()[0], GameConfig.getBaseUrl());
    }

    @Test
    public void theResourceListIsAskedOfTheServerThatTheLoginChose() throws InterruptedException {
        ScreensTest.logIn(server.port());
        // as a copy's plot asks for its scripts (CopyerPanel, dialog 12)
        ScriptManager.startResourceDownload("1-1-1.sc", 0L, 1);
        int[] result = { -1 };
        runUntil(() -> (result[0] = ScriptManager.pollDownload()) != -1, 60000);
        assertEquals(1, result[0]); // the server's list: nothing new
    }

    static void tapAt(String boundsField) throws Exception {
        java.lang.reflect.Field f = PhoneBindPanel.class.getDeclaredField(boundsField);
        f.setAccessible(true);
        int[] r = (int[]) f.get(null);
        ScreensTest.tap(Math.max(r[0], 0) + 20, r[1] + r[3] / 2);
        runUntil(() -> false, 300);
    }

    /** Types into the text input that the game opened and confirms it, as a player does. */
    static void type(String text) throws InterruptedException {
        runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 60000);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        edit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(() -> false, 100);
    }

    static android.widget.EditText edit(android.view.View v) {
        if (v instanceof android.widget.EditText) {
            return (android.widget.EditText) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    static void closeTip() throws InterruptedException {
        ScreensTest.tap(160, 270);
        runUntil(() -> false, 200);
    }

    @Test
    public void rechargeAsksAnUnboundAccountToBindItsPhoneFirst() throws Exception {
        ScreensTest.logIn(server.port());
        // the first heartbeat brings the account's load, its feature items among it
        runUntil(() -> PhoneBindPanel.hasItem(2), 60000);
        assertTrue(PhoneBindPanel.hasItem(2));
        // the market's recharge button
        WorldMapScene.selectedIndex = 1;
        WorldMapScene.handleSceneTask(7);
        TipDialog.setTipVisible(false); // the market's own wait
        MarketScene.stage = MarketScene.BUY;
        MarketScene.phase = MarketScene.PHASE_RECHARGE;
        Recharge.init();
        runUntil(() -> false, 200);
        assertEquals(13, Recharge.status); // the binding page

        tapAt("bindPhoneBounds");
        type("13800000000");
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            tapAt("bindSendBounds");
            runUntil(() -> console.toString().contains("code "), 60000);
        } finally {
            System.setOut(out);
        }
        // the page's notice that the code is sent (the bind page draws its own tips: TipDialog.isVisible stays false)
        runUntil(() -> TipDialog.noticeText != null && TipDialog.noticeText.contains("请求成功"), 60000);
        closeTip();
        Matcher m = Pattern.compile("13800000000: code (\\d+)").matcher(console.toString());
        assertTrue(m.find());

        tapAt("bindCodeBounds");
        type("0"); // a wrong code first
        tapAt("bindConfirmBounds");
        runUntil(() -> "wrong code".equals(TipDialog.getTipText()), 60000);
        closeTip();
        runUntil(() -> false, 300);
        assertEquals(13, Recharge.status);

        tapAt("bindCodeBounds");
        type(m.group(1));
        tapAt("bindConfirmBounds");
        runUntil(() -> "phone 13800000000 bound".equals(TipDialog.getTipText()), 60000);
        closeTip();
        runUntil(() -> Recharge.status != 13, 60000);
        assertNotEquals(13, Recharge.status); // past the binding (init_unCheckBinding: its empty tip, not the list)
        assertEquals("13800000000", UserSession.getToken());
    }

    @Test
    public void aTapOnATreasureRowOpensItsPanelAtOnce() throws Exception {
        GameConfig.baseUrl = "http://127.0.0.1:" + server.port() + "/"; // not the settings' server that a later launch takes
        ScreensTest.logIn(server.port());
        SceneManager.setScene(15); // the expedition page's treasure entry, as its menu opens it
        TreasurePage.openWithMode(0);
        ExpeditionPage.screenMode = 6;
        TradeJobsTest.until(() -> (Integer) TradeJobsTest.field(TreasurePage.class, "openState") == 1);
        short[] search = (short[]) TradeJobsTest.field(TreasurePage.class, "firstTreasureBounds");
        ScreensTest.tap(search[0] + search[2] / 2, search[1] + search[3] / 2); // search with item 1
        TradeJobsTest.until(() -> TradeJobsTest.field(TreasurePage.class, "rewardTreasureName") != null);
        TradeJobsTest.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        TradeJobsTest.until(() -> ((long[]) TradeJobsTest.field(TreasurePage.class, "ids")).length > 0);
        short[] list = (short[]) TradeJobsTest.field(TreasurePage.class, "listBounds");
        ScreensTest.tap(list[0] + list[2] / 2, list[1] + 20); // the first row
        assertEquals((byte) 2, TradeJobsTest.field(TreasurePage.class, "mainState")); // its action panel
        long start = System.currentTimeMillis();
        ScreensTest.frames(1); // the panel and its title (12084) are drawn without waiting for a picture
        assertTrue(System.currentTimeMillis() - start < 10000);
    }
}
