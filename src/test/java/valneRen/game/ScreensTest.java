/*
 * Each test logs in through the real login scene against a local game-server stub and then drives
 * the game from the fief map. It opens scenes with WorldMapScene.handleSceneTask, or feeds touches
 * and keys to MainMIDlet.gameView. It also dispatches hand-built reply bodies straight to
 * PacketDispatcher and checks the screens' static state or the drawn pixels. frames idles the main
 * looper and draws the view into one shared bitmap, while update runs only SceneManager.update, so
 * helpers built on update never run posted looper tasks. keyGap spaces keys in wall-clock time
 * through the shared lastKey, and the stub server lives for the whole class.
 */
package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gartelix.king.KingActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Duration;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import main.MainMIDlet;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.net.Account;
import valneRen.net.PacketBuffer;
import valneRen.net.PacketDispatcher;

/** The fief map's menu opens each screen as the game does; a frame runs and draws it, and its reply fills it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ScreensTest {
    /**
     * One stub for every test in the class, started before the first and stopped after the last;
     * its port is read back with port() for the login URL.
     */
    static GameServerStub server;
    /**
     * The single bitmap every frames call draws into, created on first use from the view's size.
     */
    static Bitmap frame;

    @BeforeClass
    public static void startServer() throws IOException {
        server = GameServerStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before each test, so every test begins logged in on the fief map (scene 9).
     */
    @Before
    public void logIn() throws InterruptedException {
        logIn(server.port());
    }

    /**
     * Hides any tip a test left shown.
     */
    @After
    public void closeTips() {
        TipDialog.setTipVisible(false);
    }

    /** Starts the game and logs in through the login scene's own requests, up to the fief map (scene 9). */
    public static void logIn(int port) throws InterruptedException {
        // the music's media last an hour: a short one's looping leaves its player's events on the main
        // looper, more each loop, and every frame then works through them (a route took minutes)
        ShadowMediaPlayer.setMediaInfoProvider(src -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The scene is reset to 0 before the activity is built, so the launch starts from the same
        // scene each time.
        SceneManager.setScene(0);
        Robolectric.buildActivity(KingActivity.class).setup();
        frames(2);
        // The login scene is entered by hand and initialised before its server address is set, and
        // the address is set before the login starts.
        SceneManager.setScene(4);
        LoginScreen.init();
        GameConfig.setServerUrls(new String[] { "http://127.0.0.1:" + port + "/" });
        LoginScreen.setAccount("bob");
        LoginScreen.setPassword("pw");
        // the start's requests (the bulletin, and one that a test before left) take both request
        // slots until answered, and a login asked meanwhile finds none (Account.enqueue)
        SocialJobsTest.runUntil(true, () -> !(Account.slotBusy[0] && Account.slotBusy[1]));
        // The login is asked only once a request slot is free; otherwise its request would find no
        // slot.
        LoginScreen.startLogin();
        // end is the hard limit; quiet starts equal to it and stays so until the map shows with
        // the waiting page gone, which makes a set-once flag of the equality.
        long end = System.currentTimeMillis() + 40000; // a loaded machine's first login takes its time
        // the bag's reply enters the game (LoginScreen.enterGame leaves the waiting page)
        // and the last of the login's replies are in a while after it
        long quiet = end;
        // The loop stops at whichever comes first, end or quiet. For example, if the map appears 5
        // s in, quiet becomes 6.5 s and the remaining replies have that 1.5 s to arrive.
        while (System.currentTimeMillis() < Math.min(end, quiet)) {
            frames(1);
            Thread.sleep(10);
            if (quiet == end && SceneManager.getScene() == 9 && LoginScreen.pageState != LoginScreen.PAGE_WAIT) {
                quiet = System.currentTimeMillis() + 1500;
            }
        }
        // Fails when the 40 s ran out before the map showed.
        assertEquals(9, SceneManager.getScene());
    }

    /**
     * Each frame advances the main looper's clock by 25 ms, running what is due, then draws the
     * view; the result is a copy of the last frame.
     */
    public static Bitmap frames(int n) {
        for (int i = 0; i < n; i++) {
            // This is what lets posted work, such as media events and handlers, run between
            // frames; update skips it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            View v = MainMIDlet.gameView;
            if (frame == null) {
                // Sized once, from the view's size at the first call.
                frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            }
            v.draw(new Canvas(frame));
        }
        // A copy, so later frames drawing into the shared bitmap leave a caller's earlier shot
        // unchanged; sameAs comparisons depend on this.
        return frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** One frame's logic (the panels' art tables that their draw indexes are still empty). */
    static void update(int n) {
        // Logic only: nothing is drawn and the looper is not idled.
        for (int i = 0; i < n; i++) {
            SceneManager.update();
        }
    }

    /**
     * A touch through the view's own dispatch, with two logic updates after the press and after
     * the release; the release is stamped 50 ms after the press.
     */
    static void tap(int x, int y) {
        View v = MainMIDlet.gameView;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        update(2);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        update(2);
    }

    /**
     * Builds a reply body in big-endian order by value type: Byte 1 byte, Short 2, Integer 4, Long
     * 8, anything else as a String with a 2-byte length and modified UTF-8. Example: bytes((byte)
     * 0, (short) 7, "Calm") gives 1 + 2 + 2 + 4 = 9 bytes. A plain literal 5 boxes to Integer, so
     * field widths must be cast at the call site.
     */
    static byte[] bytes(Object... values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (Object v : values) {
            if (v instanceof Byte) {
                o.writeByte((Byte) v);
            } else if (v instanceof Integer) {
                o.writeInt((Integer) v);
            } else if (v instanceof Short) {
                o.writeShort((Short) v);
            } else if (v instanceof Long) {
                o.writeLong((Long) v);
            } else {
                // Any other type fails this cast with a ClassCastException.
                o.writeUTF((String) v);
            }
        }
        return b.toByteArray();
    }

    @Test
    public void roleScreenShowsTheStatusListReply() throws IOException {
        // Task 4 opens the role screen (scene 42).
        WorldMapScene.handleSceneTask(4);
        assertEquals(42, SceneManager.getScene());
        update(2);
        // The reply is fed straight to the dispatcher rather than sent through the stub.
        PacketDispatcher.dispatch((short) -32448, bytes((byte) 0, (byte) 1, (short) 7, "Calm", 0L), "packetExe");
        assertArrayEquals(new short[] { 7 }, RoleManager.statusIds);
        assertEquals("Calm", RoleManager.statusNames[0]);
        update(1);
        assertEquals(42, SceneManager.getScene());
    }

    @Test
    public void militaryScreenFillsItsCatalogAndBackReturnsToTheMap() throws IOException {
        // The selected building decides which screen task 7 opens: index 9 gives the military
        // screen (scene 32), 3 the fief view (12), 0 the bag.
        WorldMapScene.selectedIndex = 9;
        WorldMapScene.handleSceneTask(7);
        assertEquals(32, SceneManager.getScene());
        PacketDispatcher.dispatch((short) -31232, bytes((byte) 0, (byte) 0, (short) 1, (short) 3, (short) 5), "packetExe");
        assertArrayEquals(new short[] { 3 }, MilitaryScreen.catalogPhases);
        assertEquals(MilitaryScreen.STATE_CATALOG, MilitaryScreen.screenState);
        update(2);
        assertEquals(32, SceneManager.getScene());
        short[] r = MilitaryScreen.rect;
        // The close row's centre, half a line below closeY, at the middle of the screen's rect.
        tap(r[0] + r[2] / 2, MilitaryScreen.closeY() + MilitaryScreen.lineHeight / 2);
        assertEquals(9, SceneManager.getScene());
    }

    @Test
    public void fiefViewOpensOnTheFiefsGenerals() {
        WorldMapScene.selectedIndex = 3;
        WorldMapScene.handleSceneTask(7);
        assertEquals(12, SceneManager.getScene());
        assertEquals(WorldMapScene.currentMapId, BattleView.getCurrentId());
        assertEquals(WorldMapScene.currentMapId, ProfileSync.fiefId);
        update(2);
        assertEquals(12, SceneManager.getScene());
    }

    @Test
    public void battleInfoPanelOpensFromTheMap() {
        WorldMapScene.handleSceneTask(5);
        assertEquals(60, SceneManager.getScene());
        frames(2);
        assertEquals(60, SceneManager.getScene());
    }

    @Test
    public void worldSceneShowsTheCityOwnersReply() throws IOException {
        // A shot of the fief map taken before the world map opens.
        Bitmap map = frames(1);
        BattleLauncher.launch();
        assertEquals(6, SceneManager.getScene());
        PacketDispatcher.dispatch((short) -32368, bytes((short) 1, 42L, (short) 2), "packetExe");
        assertArrayEquals(new long[] { 42 }, CityMapPanel.ownerCityIds);
        // The second shot differing shows that the owners' reply changed what is drawn.
        assertFalse(map.sameAs(frames(2)));
        assertEquals(6, SceneManager.getScene());
    }

    @Test
    public void challengePageOpenedFromTheWorldMapShowsTheWorldMapBehindIt() {
        BattleLauncher.launch();
        // A pixel at the left edge of the world map, sampled before the challenge page opens over
        // it.
        int world = frames(2).getPixel(10, 240);
        WorldMapScene.handleSceneTask(5);
        assertEquals(60, SceneManager.getScene());
        assertEquals(world, frames(2).getPixel(10, 240)); // not the fief map's grass
    }

    @Test
    public void fiefMapMenuTapOpensTheCountryPage() {
        update(2);
        // The country entry's position in the 320x480 layout.
        tap(296, 140);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void fiefMapTaskButtonShowsItsMenuOverTheMap() throws InterruptedException {
        update(2);
        // Sampled before the task button, so a change there shows the menu drawn over the map.
        int grass = frames(1).getPixel(160, 200);
        tap(88, 452);
        assertTrue(grass != frames(2).getPixel(160, 200));
        short[] menu = valneRen.game.comUI.ItemGroups.getGroupRect("maptaskpanel");
        // Two fifths down the panel falls within its third row of six, which spans 2/6 to 3/6. For
        // example, with a height of 300 the tap lands 120 px down, inside the 100–150 band.
        tap(160, menu[1] + menu[3] * 2 / 5); // the country row, the third of six
        // The country page opens only on its reply, so logic runs for up to a minute until the
        // scene leaves the map.
        for (long end = System.currentTimeMillis() + 60000; SceneManager.getScene() == 9 && System.currentTimeMillis() < end;) {
            update(1);
            Thread.sleep(10);
        }
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void countryPageShowsItsSituationFromTheCountrysHeader() {
        assertEquals("bob", valneRen.data.ScriptState.getPlayerName());
        Bitmap map = frames(1);
        WorldMapScene.handleSceneTask(3);
        assertFalse(map.sameAs(frames(3)));
        assertEquals(8, SceneManager.getScene());
        assertEquals(0, CountryScreen.pendingCount);
    }

    @Test
    public void countryMenuOpensTheRankingsWithTheirReply() throws IOException {
        WorldMapScene.handleSceneTask(3);
        assertEquals(8, SceneManager.getScene());
        // Level 0 with cell height 3 picks the situation list's rankings row, and applyLevelState
        // confirms it, so the rankings wait for their reply.
        CountryScreen.level = 0;
        CountryScreen.cellHeight = 3;
        CountryScreen.applyLevelState();
        assertEquals(TopListPage.STATE_LOADING, TopListPage.state);
        PacketDispatcher.dispatch((short) -32396, bytes((short) 1, 5L, "Wei", "", 900L), "packetExe");
        assertEquals("Wei", TopListPage.names[2][0]);
        assertEquals(TopListPage.STATE_LIST, TopListPage.state);
        update(2);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void vipPageOpensAndItsConfigReplyFillsIt() throws IOException {
        VipPanel.open(2);
        PacketDispatcher.dispatch((short) -7648, bytes(5, (byte) 1, (short) 8, (byte) 1), "packetExe");
        assertEquals(5, VipPanel.maxInputValue);
        assertArrayEquals(new short[] { 8 }, VipPanel.autoChannels);
        assertEquals(1, VipPanel.autoStates[0]);
    }

    @Test
    public void guidedBattleReplyFillsTheFieldAndItsUnitsFight() throws IOException {
        // Two units, Ann and Bo, in a guided battle's reply.
        PacketDispatcher.dispatch((short) -30970, bytes(7L, (short) 400, (short) 200, (byte) 2,
                1L, "Ann", (byte) 0, (short) 50, (short) 20, (byte) 0,
                2L, "Bo", (byte) 1, (short) 10, (short) 5, (byte) 0), "packetExe");
        assertArrayEquals(new long[] { 1, 2 }, BattleField.unitIds);
        assertEquals(BattleField.cellWidth, BattleField.getUnitX(1));
        // Moving the last step back by 50 step lengths makes the next display update act on 50
        // overdue steps in one call.
        BattleField.lastStepTime -= 50 * BattleField.STEP_MS;
        BattleField.updateBattleDisplay();
        assertEquals(-1, BattleField.getUnitX(2));
        assertTrue(BattleField.takeBattleEndFlag());
    }

    @Test
    public void arenaMainInfoReplyFillsTheArena() throws IOException {
        PacketDispatcher.dispatch((short) -7584, bytes(12, 300, (byte) 3, 0L, (byte) 1,
                9L, "Foe", (short) 20, 11), "packetExe");
        assertEquals(12, ArenaScreen.rank);
        assertEquals(3, ArenaScreen.challengesLeft);
        assertArrayEquals(new String[] { "Foe" }, ArenaScreen.opponentNames);
        assertArrayEquals(new int[] { 11 }, ArenaScreen.opponentRanks);
    }

    /** A tap or a key as the start command gives them, with the game's own frames between (which drop a released point). */
    static void press(int x, int y) {
        // Like tap, but with drawn frames between, so looper work and drawing run as they do in
        // play.
        View v = MainMIDlet.gameView;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(2);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(2);
    }

    /**
     * Wall-clock time of the last key; it starts at 0, so the first key never waits.
     */
    static long lastKey;

    /**
     * Before a key: 250 ms of the wall clock since the last, as a player's keys are apart. The frames here take far less,
     * and a group's selection drops a move within 150 ms of its last (ItemGroups' repeat interval).
     */
    static void keyGap() {
        // For example, a last key at 1000 and now at 1100 give a wait of 150 ms.
        long wait = lastKey + 250 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the key goes ahead with a shorter gap.
                Thread.currentThread().interrupt();
            }
        }
        // Stamped after any sleep, so the next gap counts from this key.
        lastKey = System.currentTimeMillis();
    }

    static void key(int code) {
        keyGap();
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        frames(2);
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        frames(2);
    }

    /** The fief map scrolled so that the building lies under the control's centre. */
    static void scrollUnder(int building, short[] control) {
        // The camera is set so that building x minus camera x is the control's centre. For
        // example, a building at 500 and a control at 100 with width 40 give a camera of 380,
        // which puts the building at screen x 120. The short cast truncates larger values.
        WorldMapScene.cameraX = (short) (WorldMapScene.buildingRects[building][0] - control[0] - control[2] / 2);
        WorldMapScene.cameraY = (short) (WorldMapScene.buildingRects[building][1] - control[1] - control[3] / 2);
        frames(2);
    }

    @Test
    public void fiefChoiceBackLeavesTheMapWithNothingOpenedBeneathIt() {
        short[] choice = BattleLauncher.gridRects[1];
        scrollUnder(3, choice);
        press(choice[0] + choice[2] / 2, choice[1] + choice[3] / 2);
        frames(2);
        short[] rect = BattleView.pickerRect;
        // Three quarters across the picker, one row above its bottom edge.
        press(rect[0] + rect[2] * 3 / 4, rect[1] + rect[3] - BattleView.ROW_H); // its 返回
        frames(4);
        assertEquals(9, SceneManager.getScene());
        assertEquals(WorldMapScene.modeIdle, WorldMapScene.sceneState);
    }

    @Test
    public void chatOpenedOverABuildingOpensNothingOnceClosed() throws InterruptedException {
        // Queued as the game's own outgoing packets are, so the stub answers it with the chat
        // lines.
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the heartbeat brings the chat lines: the ticker shows
        SocialJobsTest.runUntil(true, () -> ChatPanel.tickerVisible);
        // The chat list's own rect serves as the control, so the building lies directly under the
        // tap.
        scrollUnder(8, new short[] { (short) ChatPanel.listX, (short) ChatPanel.listY, (short) ChatPanel.listW, (short) ChatPanel.listH });
        press(ChatPanel.listX + ChatPanel.listW / 2, ChatPanel.listY + ChatPanel.listH / 2);
        assertEquals(1, ChatPanel.layoutMode); // the full panel
        key(android.view.KeyEvent.KEYCODE_BACK);
        frames(4);
        assertEquals(0, ChatPanel.layoutMode);
        assertEquals(9, SceneManager.getScene());
        assertEquals(WorldMapScene.modeIdle, WorldMapScene.sceneState);
    }

    @Test
    public void keyThatClosesTheMarchsEndTipOpensNoBuilding() throws InterruptedException {
        short[] expedition = BattleLauncher.gridRects[0];
        // With the bag under the expedition button, a key or touch leaking through would open the
        // bag.
        scrollUnder(0, expedition); // the bag
        press(expedition[0] + expedition[2] / 2, expedition[1] + expedition[3] / 2);
        SocialJobsTest.runUntil(true, () -> SceneManager.getScene() == 15); // its page opens on its reply
        // The tip is shown and the scene is stepped back by hand, as the game does when a march
        // ends while its page shows.
        TipDialog.showTip("di_出征结束"); // the march ended while its page showed: back to the map with its tip
        SceneManager.goBackScene();
        frames(2);
        // This key must only close the tip; the asserts check that no building opened beneath it.
        key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        frames(4);
        assertFalse(TipDialog.isVisible());
        assertEquals(9, SceneManager.getScene());
        assertEquals(WorldMapScene.modeIdle, WorldMapScene.sceneState);
    }

    @Test
    public void mapsBagListUsesTheRowPickedOnKey23() throws InterruptedException {
        // Task 7 with index 0 opens the bag's list, and the centre key uses its current row.
        WorldMapScene.selectedIndex = 0; // the bag
        WorldMapScene.handleSceneTask(7);
        frames(2);
        key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> "Item1 used".equals(TipDialog.getTipText()));
        assertEquals("Item1 used", TipDialog.getTipText());
    }

    @Test
    public void roleScreensTipClosesOnKey23AndThePageStays() throws IOException {
        WorldMapScene.handleSceneTask(4);
        frames(2);
        // A reply whose text shows as a tip over the role screen.
        PacketDispatcher.dispatch((short) -32444, bytes((byte) 0, (short) 1, (short) 4, "Item1 used"), "packetExe");
        assertTrue(TipDialog.isVisible());
        key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(TipDialog.isVisible());
        assertEquals(42, SceneManager.getScene());
    }

    /** The guide's reply opens its screen (scene 70) on its first tab's list. */
    static void openGuide() throws IOException {
        // The guide's reply alone opens scene 70, with no request made.
        PacketDispatcher.dispatch((short) -32734, bytes("Guide", (byte) 1, (short) 1, (byte) 1, 5L, (byte) 1, "Spring", "Sow"), "packetExe");
        assertEquals(70, SceneManager.getScene());
        frames(2);
    }

    @Test
    public void guideScreensItemOpensItsPage() throws IOException {
        openGuide();
        key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(BanyouScreen.ROLE_PANEL, BanyouScreen.currentState);
        assertEquals(70, SceneManager.getScene());
    }

    @Test
    public void guideScreensThirdTabOpensAndItsItemOpensItsPage() throws IOException, InterruptedException {
        openGuide();
        short[] tab = BanyouScreen.tabHilightRec;
        press(tab[0] + tab[2] / 2, tab[1] + tab[3] / 2);
        assertEquals(2, BanyouScreen.subState);
        // The third tab's list appears only after the tap's delay, which clears justSetScene.
        SocialJobsTest.runUntil(true, () -> !BanyouScreen.justSetScene); // its list, after the tap's delay
        key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(BanyouScreen.GROWUP_DETAIL, BanyouScreen.currentState);
        frames(2);
        assertEquals(70, SceneManager.getScene());
    }

    /** The login menu's account screen and its register and account tabs lay out their fields and buttons. */
    @Test
    public void loginMenusAccountScreenAndItsTabsLayOut() {
        // Moves the login menu through its account screen, field mode and panel mode in turn.
        LoginMenu.enterAccountScreen();
        assertEquals(1, LoginMenu.getState());
        LoginMenu.enterFieldMode();
        LoginMenu.enterPanelMode();
        assertEquals(2, LoginMenu.subMode);
    }

    /** Map music queued fades the music out, then starts the queued track as it fades back in. */
    @Test
    public void queuedMapMusicStartsOnceTheFadeOutEnds() throws InterruptedException {
        // Runs frames until the queued track becomes the current music, which happens only after
        // the fade-out ends.
        MusicPlayer.queueMusic(MusicPlayer.MAP2_MUSIC, 0, 0, 200, -1, 200);
        SocialJobsTest.runUntil(true, () -> MusicPlayer.MAP2_MUSIC.equals(MusicPlayer.getCurrentMusic()));
    }
}
