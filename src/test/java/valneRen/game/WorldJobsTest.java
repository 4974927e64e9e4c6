package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import java.io.IOException;

import king.server.GameServerStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import main.MainMIDlet;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketSync;

/** The world map's cities and the city menu, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class WorldJobsTest {
    static GameServerStub server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = GameServerStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openWorldMap() throws InterruptedException {
        ScreensTest.logIn(server.port());
        BattleLauncher.launch();
        assertEquals(6, SceneManager.getScene());
    }

    /** Screen x, y of a point on a city's icon (its tile's top-left quarter) on the world map. */
    static int[] onIcon(long city) {
        return new int[] { CityTable.getParentId(city) * CityMapPanel.TILE - CityMapPanel.cameraX + CityMapPanel.TILE / 4,
                CityTable.getOwnerId(city) * CityMapPanel.TILE - CityMapPanel.cameraY + CityMapPanel.TILE / 4 };
    }

    /** Replies are read until the scene (or the condition) changes; the scene's own update is not run meanwhile. */
    static void pumpUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) { // a minute: a loaded machine's replies take their time
            PacketSync.pumpPackets();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tap on the city's tile on the world map; its record's reply opens the city menu (scene 10). */
    static void openCity(long city) throws InterruptedException {
        int[] p = onIcon(city);
        ScreensTest.tap(p[0], p[1]);
        pumpUntil(() -> SceneManager.getScene() == 10);
        openedBefore();
    }

    /** What an earlier test's city menu left: its tab (the menu reopens on it) and the lord's page. */
    static void openedBefore() {
        TabBar.setSelectedIndex("citymenu", 0);
        CityPanel.mainState = 0;
        RoleManager.cityDetailOpen = false;
        TipDialog.setTipVisible(false);
        TipDialog.clearPressDelay();
    }

    static void key(int code) {
        ScreensTest.keyGap();
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void worldMapShowsTheCitiesOfTheBaseInfo() {
        assertEquals(4, CityTable.getCount());
        assertEquals("洛阳", CityTable.getKey(0));
        assertTrue(CityTable.isOwned(0));
        assertEquals(1, CityTable.getOwnedIds().length);
        int[] p = onIcon(0);
        int[] q = onIcon(3);
        android.graphics.Bitmap frame = ScreensTest.frames(2);
        assertEquals(0xff396dd6, frame.getPixel(p[0], p[1])); // the icon of a level-1 city (0xff3a6ed8 through the back buffer, RGB 565)
        assertEquals(0xff949294, frame.getPixel(q[0], q[1])); // the icon of a level-4 city (0xff909090)
    }

    @Test
    public void tapOnACityOpensTheCityMenuWithItsRecord() throws InterruptedException {
        ScreensTest.frames(1);
        openCity(3);
        assertEquals(3, CityPanel.lastTick);
        assertEquals("刘封", CityTable.getOwner(3));
        assertEquals(0, CityTable.getStrength(3)); // no fief of the account there
        assertEquals(6, SceneManager.getLastScene());
    }

    @Test
    public void cityMenuNeighboursTabListsTheCitiesAroundNearestFirst() throws InterruptedException {
        ScreensTest.frames(1);
        openCity(2);
        CityPanel.cityNames = null;
        CityPanel.updateCityPool(); // the menu's first frame: its info tab
        for (int tab = 1; tab <= 3; tab++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            CityPanel.updateCityPool();
        }
        assertEquals(3, CityPanel.mainState);
        pumpUntil(() -> CityPanel.cityNames != null);
        assertArrayEquals(new String[] { "新野", "许昌", "洛阳" }, CityPanel.cityNames);
        assertArrayEquals(new String[] { "刘封", "曹仁", "bob" }, CityPanel.cityLeaders);
    }

    /** The city menu of city 0 on the tab given, as its first frames and a tap on that tab leave it. */
    static void openTab(int tab) throws InterruptedException {
        openTab(0, tab);
    }

    static void openTab(long city, int tab) throws InterruptedException {
        ScreensTest.frames(1);
        openCity(city);
        CityPanel.updateCityPool(); // the menu's first frame: its info tab
        TabBar.setSelectedIndex("citymenu", tab);
        CityPanel.updateCityPool(); // the tab's switch sends its request
        assertEquals(tab, CityPanel.mainState);
    }

    @Test
    public void playersTabListsTheCitysPlayers() throws InterruptedException, IOException {
        signIn("alice");
        CityPanel.playerNames = null;
        openTab(2);
        pumpUntil(() -> CityPanel.playerNames != null);
        assertArrayEquals(new String[] { "alice", "bob" }, CityPanel.playerNames);
        assertEquals(1, CityPanel.neighborPageCount);
        assertEquals(2, ListManager.getItemCount("player"));
        CityPanel.playerCursor = 1;
        CityPanel.activatePlayerEntry(); // the player's own row: the role screen
        assertEquals(42, SceneManager.getScene());
    }

    /** A tap on a row of the neighbours tab: that city's info page, over the menu. */
    static void openNeighbour(int row) throws InterruptedException {
        short[] list = ListManager.getStats("neighbor");
        ScreensTest.tap(list[0] + 40, list[1] + ListManager.itemOffset("neighbor", row) + 8);
        framesUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_FOUR);
    }

    /** A tap on the middle of the city-info page's button of that name (on a narrow screen a bottom row's buttons overlap). */
    static void tapInfo(String name) {
        ScreensTest.tap(ItemGroups.getItemX("cityinfo", name) + CommandBuffer.getValue(name) / 2, ItemGroups.getItemY("cityinfo", name) + 5);
    }

    @Test
    public void neighbourRowsInfoPageShowsItsCitysFiguresAndItsButtonsAct() throws InterruptedException {
        CityPanel.cityNames = null;
        openTab(2, 3); // 宛城's neighbours: 新野, 许昌, 洛阳
        pumpUntil(() -> CityPanel.cityNames != null);
        openNeighbour(0); // 新野, of another country
        assertEquals("新野", CityPanel.cityName);
        assertEquals(10, CityPanel.flagA); // its tax rate
        assertEquals(0, CityPanel.fiefCount); // no fief there, of its ten places
        assertEquals(10, CityPanel.fiefMax);
        key(KeyEvent.KEYCODE_BACK); // the back key: its Return
        framesUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_NONE);
        openNeighbour(2); // 洛阳, the account's own
        assertTrue(CityPanel.fiefCount >= 1); // the account's fief there
        BattleView.pickerNames = new String[0];
        tapInfo("kinginfofiefcheck"); // its fiefs row's button: the fiefs to pick
        framesUntil(() -> BattleView.pickerNames.length > 0);
        assertEquals("bob", BattleView.pickerNames[0]);
        key(KeyEvent.KEYCODE_BACK);
        framesUntil(() -> CityPanel.enterTimer == 0); // the page again
        tapInfo("cityinforeturn");
        framesUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_NONE); // the city menu
        assertEquals(10, SceneManager.getScene());
    }

    @Test
    public void anotherCountrysCityIsSavedAndSpiedOnFromItsInfoPage() throws InterruptedException {
        CityPanel.cityNames = null;
        openTab(2, 3); // 宛城's neighbours: 新野, 许昌, 洛阳
        pumpUntil(() -> CityPanel.cityNames != null);
        openNeighbour(0); // 新野, of another country
        ExpeditionPage.commanderNames = null;
        tapInfo("citycollect"); // Save (5394, kind 1): the favourites' cities list it
        framesUntil(() -> ExpeditionPage.commanderNames != null);
        assertArrayEquals(new String[] { "新野" }, ExpeditionPage.commanderNames);
        assertEquals("di_收藏成功", TipDialog.getTipText());
        tapOk();
        framesUntil(() -> !TipDialog.isVisible());
        long coin = valneRen.data.Role.getCoin();
        ExpeditionPage.valueB = 0;
        tapInfo("detectenemy"); // Spy: its cost (5421), whose Sure sends the spy (5419)
        framesUntil(() -> ExpeditionPage.valueB == 50 && CityPanel.enterTimer == 3);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        framesUntil(() -> valneRen.data.Role.getCoin() < coin); // its coin taken, and its report in the mail (the heartbeat's load)
        framesUntil(() -> MailPanel.mailBodies != null && java.util.Arrays.asList(MailPanel.mailBodies[0]).contains("新野: spied"));
    }

    @Test
    public void ownCountrysCitysElectOpensItsContestPageWhoseSignUpMakesTheRoleACandidateWhomAnotherRoleVotesFor() throws InterruptedException, IOException {
        CityPanel.cityNames = null;
        openTab(2, 3);
        pumpUntil(() -> CityPanel.cityNames != null);
        openNeighbour(2); // 洛阳, the account's own
        CityPanel.durationMillis = 0;
        tapInfo("cityelection"); // 4891 by the country's name, then the election's candidates (4932) and state (4928): the contest page
        framesUntil(() -> CityPanel.enterTimer == 12 && CityPanel.nextState2 == 0 && CityPanel.getBattleRemainTime() > 0);
        assertEquals(0, CityPanel.eventParam); // no candidates
        ScreensTest.tap(CityPanel.rankButtonsAlt[0] + 5, CityPanel.rankButtonsAlt[1] + 5); // the sign-up list (4932)
        framesUntil(() -> CityPanel.nextState2 == 4);
        ScreensTest.tap(GamePage.reportLeftButton[0] + 5, GamePage.reportLeftButton[1] + 5); // the candidacy (4934)
        framesUntil(() -> CityPanel.nextState2 == 54); // its notice, and the election as it stands: the role a candidate
        assertEquals("you stand for 洛阳", CityPanel.tipText);
        assertEquals(1, CityPanel.eventParam);
        assertEquals("bob", CityPanel.dataNames[0]);
        key(KeyEvent.KEYCODE_BACK);
        framesUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_NONE);
        openNeighbour(2);
        tapInfo("cityelection"); // standing there already: its tip
        framesUntil(() -> "di_提示门户竞选".equals(TipDialog.getTipText()));
        signIn("alice"); // another role of that city, whose election is one for all: bob's row on its sign-up list
        CorpsJobsTest.logInAs("alice", "a");
        BattleLauncher.launch();
        TipDialog.setTipVisible(false);
        openTab(2, 3);
        for (String tip : new String[] { "your vote goes to bob", "refused: you voted already" }) { // its second vote refused
            openNeighbour(2);
            CityPanel.durationMillis = 0;
            tapInfo("cityelection");
            framesUntil(() -> CityPanel.enterTimer == 12 && CityPanel.nextState2 == 0 && CityPanel.getBattleRemainTime() > 0 && CityPanel.eventParam == 1);
            ScreensTest.tap(CityPanel.rankButtonsAlt[0] + 5, CityPanel.rankButtonsAlt[1] + 5);
            framesUntil(() -> CityPanel.nextState2 == 4);
            short[] list = ListManager.getStats("ReportCompList");
            ScreensTest.tap(list[0] + 20, list[1] + 10); // its row: the candidate's record (4930), whose page offers the vote
            framesUntil(() -> CityPanel.nextState2 == 52);
            assertEquals("bob", CityPanel.dataNames[1]);
            ScreensTest.tap(GamePage.detailLeftButton[0] + 5, GamePage.detailLeftButton[1] + 5); // the vote (4934)
            framesUntil(() -> CityPanel.nextState2 == 54);
            assertEquals(tip, CityPanel.tipText);
            key(KeyEvent.KEYCODE_BACK);
            framesUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_NONE);
        }
    }

    @Test
    public void citizensFirstCityIsOfItsCountryWhoseElectOpensItsContestPage() throws InterruptedException, IOException {
        signIn("alice"); // alice joins bob's country
        CorpsJobsTest.logInAs("alice", "a");
        CountryRecordJobsTest.joinsBobsCountry();
        BattleLauncher.launch();
        CityPanel.cityNames = null;
        openTab(2, 3);
        pumpUntil(() -> CityPanel.cityNames != null);
        openNeighbour(2); // 洛阳, alice's first city
        assertEquals("bob", CityPanel.countryName);
        CityPanel.durationMillis = 0;
        tapInfo("cityelection"); // its Elect (4891 by the country's name): the contest page
        framesUntil(() -> CityPanel.enterTimer == 12 && CityPanel.nextState2 == 0 && CityPanel.getBattleRemainTime() > 0);
    }

    /** Another player signs in to the stand-in (its area-list request, as the login screen sends it). */
    static void signIn(String name) throws IOException {
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + server.port() + "/common/area/list.action?username=" + name + "&password=a");
        try (java.io.InputStream in = url.openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).startsWith("0`"));
        }
    }

    /** Frames of the game's own loop until the condition holds. */
    static void framesUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void anotherPlayersFiefOpensItsMenuAndIsCollected() throws InterruptedException, IOException {
        signIn("alice");
        CityPanel.memberNames = null;
        openTab(0);
        CityPanel.menuState = 5; // the fiefs row
        CityPanel.handleCityState();
        pumpUntil(() -> CityPanel.memberNames != null);
        assertArrayEquals(new String[] { "alice", "bob" }, CityPanel.memberNames);
        assertTrue(PageDataStore.indexOfId(CityPanel.memberIds[0]) < 0); // alice's fief is not the player's
        short[] row = ListManager.getStats(BattleView.PICK_KEY);
        ScreensTest.tap(row[0] + 40, row[1] + 8); // her row, confirmed
        framesUntil(() -> CityPanel.nextState == CityPanel.TAB_MANAGE);
        assertEquals(CityPanel.memberIds[0], CityPanel.targetCityId);
        assertEquals("alice", CityPanel.targetCityName);
        assertEquals(4, ItemGroups.getItemCount("comfief")); // in the player's country's city: garrison, capture, collect, back
        ExpeditionPage.alliedNames = null;
        ScreensTest.tap(ItemGroups.getItemX("comfief", "comfief_collect") + 5, ItemGroups.getItemY("comfief", "comfief_collect") + 5);
        framesUntil(() -> ExpeditionPage.alliedNames != null);
        assertArrayEquals(new String[] { "alice" }, ExpeditionPage.alliedNames); // the favourites, as the stand-in keeps them
        assertEquals("di_收藏成功", TipDialog.getTipText());
    }

    @Test
    public void cityMenuButtonPicksACityOfThePlayersCountry() throws InterruptedException {
        openTab(0);
        ScreensTest.tap(CityPanel.leftButtonBounds[0] + 5, CityPanel.leftButtonBounds[1] + 5);
        framesUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_SIX);
        assertArrayEquals(new String[] { "洛阳" }, BattleView.pickerNames);
        short[] row = ListManager.getStats(BattleView.PICK_KEY);
        ScreensTest.tap(row[0] + 40, row[1] + 8);
        framesUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_ONE); // the menu runs the lease's dialog
        assertEquals(-1, CityPanel.enterState); // its record is here: the dialog to open a fief there
        assertTrue(TipDialog.getTipText().startsWith("re_开辟封地"));
    }

    @Test
    public void garrisonTabListsTheLordsTroops() throws InterruptedException {
        BattleView.garrisonNames = new String[0];
        openTab(1);
        pumpUntil(() -> BattleView.garrisonNames.length > 0);
        assertArrayEquals(new String[] { "bob" }, BattleView.garrisonNames);
        assertEquals(100, BattleView.garrisonLeaders[0]);
        assertEquals(1, ListManager.getItemCount("garrison"));
        assertFalse(RoleManager.cityDetailOpen); // the tab's list, not the lord's management page
    }

    @Test
    public void infoTabFiefRowPicksAFiefOfTheCity() throws InterruptedException, IOException {
        signIn("alice");
        CityPanel.memberNames = null;
        openTab(0);
        CityPanel.menuState = 5; // the fiefs row
        CityPanel.handleCityState();
        pumpUntil(() -> CityPanel.memberNames != null);
        assertArrayEquals(new String[] { "alice", "bob" }, CityPanel.memberNames);
        assertEquals(CityPanel.PAGE_ONE, CityPanel.menuPhase);
        assertArrayEquals(CityPanel.memberNames, BattleView.pickerNames); // the picker over the menu lists them
        assertFalse(RoleManager.cityDetailOpen);
        short[] row = ListManager.getStats(BattleView.PICK_KEY);
        assertEquals(0xff26194c, ScreensTest.frames(2).getPixel(row[0] + 40, row[1] + 8)); // its first row, picked, drawn over the menu
    }

    @Test
    public void manageTabOpensTheLordsFiefPageOverTheMenu() throws InterruptedException {
        CityPanel.memberNames = null;
        openTab(4);
        CityPanel.lastAction = 1; // its fiefs: the account is the city's lord
        CityPanel.applyAction();
        pumpUntil(() -> CityPanel.memberNames != null);
        assertArrayEquals(new String[] { "bob" }, CityPanel.memberNames);
        assertEquals(CityPanel.PAGE_FIVE, CityPanel.menuPhase);
        assertEquals(30, RoleManager.cityDetailState);
        assertTrue(RoleManager.cityDetailOpen);
        assertEquals(0xff19284c, ScreensTest.frames(2).getPixel(50, 400)); // the page's panel, where the menu has its own
    }

    @Test
    public void manageTabTellsOtherPlayersTheyAreNotTheLord() throws InterruptedException {
        ScreensTest.frames(1);
        openCity(1); // held by another lord
        CityPanel.updateCityPool();
        CityPanel.lastAction = 2; // its talent
        TipDialog.boxWidth = 0;
        CityPanel.applyAction();
        assertEquals(88, CityPanel.screenMode);
        assertTrue(TipDialog.boxWidth > 0); // the notice of that action, which the page draws
    }

    @Test
    public void cityRefreshReloadsTheRolesCityList() throws InterruptedException {
        ScreensTest.frames(2);
        CityTable.consumeLoaded();
        CityTable.loadCity(99); // a city the table doesn't hold: the list is asked for again
        boolean loaded = false;
        for (long end = System.currentTimeMillis() + 60000; !loaded && System.currentTimeMillis() < end;) {
            ScreensTest.frames(1);
            Thread.sleep(10);
            loaded = CityTable.consumeLoaded();
        }
        assertTrue(loaded);
        assertEquals(4, CityTable.getCount());
        assertEquals("新野", CityTable.getKey(3));
    }

    /** A tap on the open tip's OK button. */
    static void tapOk() {
        ScreensTest.tap(ItemGroups.getItemX(TipDialog.listName, TipDialog.confirmLabel) + 5,
                ItemGroups.getItemY(TipDialog.listName, TipDialog.confirmLabel) + 5);
    }

    @Test
    public void leaseOfAnotherCityGivesASecondFiefThatTheFiefChoiceEnters() throws InterruptedException {
        ScreensTest.frames(1);
        openCity(1);
        CityPanel.updateCityPool();
        ScreensTest.tap(CityPanel.announceBounds[0] + 5, CityPanel.announceBounds[1] + 5); // no fief of the account there: the lease dialog
        framesUntil(() -> ("" + TipDialog.getTipText()).startsWith("re_开辟封地"));
        tapOk();
        framesUntil(() -> CityPanel.repairFlag == 1); // its reply: the prompt to enter the new fief
        long[] fiefs = PageDataStore.getValidIds();
        assertEquals(2, fiefs.length);
        assertEquals("许昌", PageDataStore.getName(1));
        assertArrayEquals(new long[] { fiefs[1] }, PageDataStore.getIdsByParent(1));
        tapOk(); // into it: its fief map
        framesUntil(() -> SceneManager.getScene() != 10 && SceneManager.getScene() != 58); // through scene 58
        assertEquals(13, SceneManager.getScene());
        assertEquals(fiefs[1], WorldMapScene.currentMapId);
        WorldMapScene.enterMap(fiefs[0]); // the first fief's map, and its fief choice
        WorldMapScene.handleSceneTask(2);
        assertArrayEquals(new String[] { "bob", "许昌" }, BattleView.pickerNames);
        short[] row = ListManager.getStats(BattleView.PICK_KEY);
        short[] rect = BattleView.pickerRect;
        ScreensTest.tap(row[0] + 40, row[1] + ListManager.itemOffset(BattleView.PICK_KEY, 1) + 8);
        ScreensTest.tap(rect[0] + 10, rect[1] + rect[3] - BattleView.ROW_H); // its OK
        assertEquals(13, SceneManager.getScene()); // loaded through scene 58, which released the kept map's tile images
        assertEquals(fiefs[1], WorldMapScene.currentMapId);
        ScreensTest.frames(2); // drawn: the map's tiles take their images up again
        ScreensTest.logIn(server.port()); // a later login's base info lists it too
        assertArrayEquals(fiefs, PageDataStore.getValidIds());
    }

    @Test
    public void totemRowShowsTheCitysTotemPage() throws Exception {
        openTab(0);
        CityPanel.menuState = 10; // the totem row
        CityPanel.handleCityState();
        java.lang.reflect.Field loading = CityPanel.class.getDeclaredField("totemLoading");
        loading.setAccessible(true);
        assertTrue(loading.getBoolean(null)); // its page waits for the city's totem
        pumpUntil(() -> {
            try {
                return !loading.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(-1, CityTable.getTypeId(0)); // none active
    }

    @Test
    public void lordsAnnouncementIsKeptInTheCitysRecord() throws InterruptedException {
        openTab(0);
        CityPanel.sendModifyNotice(CityPanel.lastTick, null, "muster at dawn"); // the announcement row's modify button
        pumpUntil(() -> "muster at dawn".equals(CityTable.getDescription(0)));
        CityTable.setDescription(0, "");
        SceneManager.setScene(6);
        openCity(0); // the record again
        assertEquals("muster at dawn", CityTable.getDescription(0));
    }

    @Test
    public void manageTabsLastCommandCollectsTheCitysTaxes() throws InterruptedException {
        openTab(4);
        long coin = valneRen.data.Role.getCoin();
        RoleManager.resultMessage = "";
        CityPanel.lastAction = 7;
        CityPanel.applyAction();
        pumpUntil(() -> !RoleManager.resultMessage.isEmpty());
        assertTrue(RoleManager.resultSuccess);
        assertTrue(valneRen.data.Role.getCoin() >= coin + 500); // the taxes' coin
        assertTrue(TipDialog.isVisible()); // the result, over the city menu, which draws and closes it
        assertEquals(RoleManager.resultMessage, TipDialog.getTipText());
        tapOk();
        framesUntil(() -> !TipDialog.isVisible()); // the OK's press shows a moment before it closes the tip
        assertEquals(10, SceneManager.getScene());
    }
}
