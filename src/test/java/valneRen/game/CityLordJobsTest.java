package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.IOException;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

/**
 * The city lord's pages (the city menu's manage tab), through the client and the game-server stand-in together.
 * The account (bob) is city 0's lord until the last test (by name) hands the city on.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class CityLordJobsTest {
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
    public void logIn() throws InterruptedException {
        ScreensTest.logIn(server.port());
    }

    @After
    public void closeTips() {
        TipDialog.setTipVisible(false);
        TipDialog.clearPressDelay();
    }

    /** The world map, then city 0's menu (of which the account, bob, is the lord) on its manage tab, and a row of its lord's. */
    static void openLordRow(int row) throws InterruptedException {
        BattleLauncher.launch();
        WorldJobsTest.openTab(4);
        CityPanel.lastAction = row;
        CityPanel.applyAction();
    }

    /** A tap on a row of the lord's open page. */
    static void tapPageRow(int row) {
        short[] s = ListManager.getStats(RoleManager.LIST_KEY);
        ScreensTest.tap(s[0] + 20, s[1] + ListManager.itemOffset(RoleManager.LIST_KEY, row) - s[4] + RoleManager.ROW_H / 2);
    }

    /** Another player signs in to the stand-in (its area-list request, as the login screen sends it): its fief lies in city 0. */
    static void signIn(String name) throws IOException {
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + server.port() + "/common/area/list.action?username=" + name + "&password=a");
        try (java.io.InputStream in = url.openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void fiefsPageExpelsAFiefAndItsListNoLongerHoldsIt() throws InterruptedException, IOException {
        signIn("carol");
        CityPanel.memberNames = null;
        openLordRow(1);
        GeneralsJobsTest.runUntil(() -> RoleManager.cityDetailOpen && CityPanel.memberNames != null);
        java.util.List<String> fiefs = java.util.Arrays.asList(RoleManager.cityLines);
        assertTrue(fiefs.contains("carol"));
        tapPageRow(fiefs.indexOf("carol")); // carol's fief
        GeneralsJobsTest.runUntil(() -> RoleManager.cityLines.length == fiefs.size() - 1);
        assertTrue(RoleManager.cityDetailOpen);
        assertTrue(java.util.Arrays.asList(RoleManager.cityLines).contains("bob"));
        assertTrue(!java.util.Arrays.asList(CityPanel.memberNames).contains("carol"));
    }

    @Test
    public void talentPageRaisesTheCitysTalentAndShowsItsLevel() throws InterruptedException {
        openLordRow(2);
        GeneralsJobsTest.runUntil(() -> RoleManager.cityLines.length > 0 && RoleManager.cityLines[0].contains("Lv1"));
        for (int level = 2; level <= 4; level++) { // three raises, 100 coin a level
            int raised = level;
            tapPageRow(0); // the city's own talent, of the first kind
            GeneralsJobsTest.runUntil(() -> CityTable.getCategory(0) == raised);
            assertTrue(TipDialog.isVisible()); // its result, over the page
            WorldJobsTest.tapOk();
            GeneralsJobsTest.runUntil(() -> RoleManager.cityLines.length > 0 && RoleManager.cityLines[0].contains("Lv" + raised));
        }
        // the city again, its record read: the info tab draws the talent's kind and bonus
        BattleLauncher.launch();
        WorldJobsTest.openTab(0);
        ScreensTest.frames(5);
        assertEquals(1, CityTable.getWeight(0));
        assertEquals(20, CityTable.getGrade(0));
        String[] before = BattleView.garrisonNames; // the garrison tab's reply, with the city's country, leaves the bonus
        TabBar.setSelectedIndex("citymenu", 1);
        CityPanel.updateCityPool();
        WorldJobsTest.pumpUntil(() -> BattleView.garrisonNames != before);
        assertEquals(20, CityTable.getGrade(0));
    }

    @Test
    public void totemPageClosesOnTheBackKey() throws Exception {
        openLordRow(0);
        assertEquals(101, CityPanel.screenMode);
        java.lang.reflect.Field loading = CityPanel.class.getDeclaredField("totemLoading");
        loading.setAccessible(true);
        WorldJobsTest.pumpUntil(() -> { // the city's totem
            try {
                return !loading.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        SocialJobsTest.key(KeyEvent.KEYCODE_BACK);
        GeneralsJobsTest.runUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_NONE);
    }

    @Test
    public void pickerOpensTheLeaseOfALoadedCityOverItsMenuAndALeaseWhereAFiefIsHeldIsRefused() throws InterruptedException {
        BattleLauncher.launch();
        ScreensTest.frames(1);
        WorldJobsTest.openCity(0); // the account's own city, its record read
        CityPanel.updateCityPool();
        CityPanel.enterCityId = 99; // what an earlier lease left
        ScreensTest.tap(CityPanel.leftButtonBounds[0] + 5, CityPanel.leftButtonBounds[1] + 5); // the picker of the country's cities
        GeneralsJobsTest.runUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_SIX);
        short[] row = ListManager.getStats(BattleView.PICK_KEY);
        ScreensTest.tap(row[0] + 40, row[1] + 8); // 洛阳
        GeneralsJobsTest.runUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_ONE); // the menu runs the lease's dialog
        assertEquals(0, CityPanel.enterCityId);
        assertTrue(("" + TipDialog.getTipText()).startsWith("re_开辟封地"));
        valneRen.data.Role.setCoin(Math.max(valneRen.data.Role.getCoin(), CityPanel.fiefCost)); // past the dialog's own check of the coin that the garrison test's hire spent
        WorldJobsTest.tapOk(); // its lease in 洛阳, where the account's fief lies
        GeneralsJobsTest.runUntil(() -> TradeJobsTest.tip("di_提示申请失败"));
        assertEquals(1, valneRen.data.PageDataStore.getValidIds().length);
    }

    @Test
    public void totemPageListsTheTotemsAndOneActivatedIsShownActive() throws InterruptedException {
        openLordRow(0);
        String list = "ITEMLIST_CITY_TOTEM";
        assertEquals(4, ListManager.getItemCount(list)); // the totem table, sent with the base info
        assertEquals("青龙", CityTable.getNameById(CityTable.getIdAt(0)));
        WorldJobsTest.pumpUntil(() -> !(Boolean) TradeJobsTest.field(CityPanel.class, "totemLoading")); // the city's totem: none
        short[] s = ListManager.getStats(list);
        ScreensTest.press(s[0] + s[2] - 15 - CityPanel.buttonWidth / 2, s[1] + ListManager.itemOffset(list, 0) - s[4] + 30); // its first row's button
        GeneralsJobsTest.runUntil(() -> (Integer) TradeJobsTest.field(CityPanel.class, "totemState") == 1); // the activation's confirm
        ScreensTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> CityTable.getTypeId(0) == 1);
        assertEquals((short) 1, TradeJobsTest.field(CityPanel.class, "activeTotemId")); // the page's active totem
        assertTrue(CityTable.getValue(0) > System.currentTimeMillis()); // and when it ends
        short second = CityTable.getIdAt(1);
        ScreensTest.press(s[0] + s[2] - 15 - CityPanel.buttonWidth / 2, s[1] + ListManager.itemOffset(list, 1) - s[4] + 30); // its second row's button, where the replace's Return comes
        GeneralsJobsTest.runUntil(() -> (Integer) TradeJobsTest.field(CityPanel.class, "totemState") == 3); // the replace's confirm
        long opened = System.currentTimeMillis();
        GeneralsJobsTest.runUntil(() -> System.currentTimeMillis() - opened > 500); // past its press delay
        assertEquals(3, TradeJobsTest.field(CityPanel.class, "totemState")); // still up: the row's tap is not its Return's
        ScreensTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> CityTable.getTypeId(0) == second);
        assertEquals(second, TradeJobsTest.field(CityPanel.class, "activeTotemId"));
        SceneManager.setScene(6);
        WorldJobsTest.openCity(0); // the record again: the info tab's totem row
        assertEquals("白虎", CityTable.getTypeName(0));

        // renewed for the bag's three item 389, an hour each, which the bag then shows spent, and refused for no periods once none is left
        long ends = CityTable.getValue(0);
        short[] renew = (short[]) TradeJobsTest.field(CityPanel.class, "renewButtonRect");
        int[][] renewals = { { 3, 2, 1 }, { 1, 1, -1 } }; // the items held, the periods renewed, the bag's item 389 after (-1: no row)
        for (int[] r : renewals) {
            openLordRow(0);
            WorldJobsTest.pumpUntil(() -> !(Boolean) TradeJobsTest.field(CityPanel.class, "totemLoading"));
            ScreensTest.press(renew[0] + 5, renew[1] + 5);
            GeneralsJobsTest.runUntil(() -> CountryScreen.adjustMax == r[0]); // the count dialog, at the items held
            if (r[1] < r[0]) {
                SocialJobsTest.key(KeyEvent.KEYCODE_DPAD_LEFT);
            }
            ScreensTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
            GeneralsJobsTest.runUntil(() -> GeneralsJobsTest.count(389) == r[2]);
        }
        assertEquals(ends + 3 * 3600000L, CityTable.getValue(0));
        openLordRow(0);
        WorldJobsTest.pumpUntil(() -> !(Boolean) TradeJobsTest.field(CityPanel.class, "totemLoading"));
        ScreensTest.press(renew[0] + 5, renew[1] + 5);
        GeneralsJobsTest.runUntil(() -> CountryScreen.adjustMax == 0);
        ScreensTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> TradeJobsTest.tip("no periods to renew"));
        assertEquals(-1, GeneralsJobsTest.count(389));
    }

    @Test
    public void bagRowTapPicksTheRowThatTheDropButtonDrops() throws InterruptedException {
        WorldMapScene.handleSceneTask(4);
        TabBar.setSelectedIndex(RoleManager.TAB_KEY, 1); // the items
        ScreensTest.frames(2);
        tapPageRow(1); // Item2, 1 of it
        long tapped = System.currentTimeMillis();
        GeneralsJobsTest.runUntil(() -> System.currentTimeMillis() - tapped > 500); // past the tap's press delay
        assertEquals(1, GeneralsJobsTest.count(2)); // not used
        assertEquals(1, ListManager.getCursor(RoleManager.LIST_KEY));
        short[] r = RoleManager.rect;
        int third = (r[2] - 16) / 3;
        ScreensTest.tap(r[0] + 8 + third * 3 / 2, RoleManager.buttonsY() + RoleManager.ROW_H / 2); // 丢弃
        GeneralsJobsTest.runUntil(() -> GeneralsJobsTest.count(2) == -1); // dropped, its row gone from the bag
        assertEquals(1, ListManager.getCursor(RoleManager.LIST_KEY)); // the row after it picked (the bag's items 286 and 389 follow)
    }

    @Test
    public void taxRatePageSetsTheRateThatTheInfoTabReads() throws InterruptedException {
        openLordRow(3);
        assertEquals(10, CityTable.getSpeed(0));
        ScreensTest.frames(2);
        SocialJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the adjust dialog's OK: its value, 30
        GeneralsJobsTest.runUntil(() -> CityTable.getSpeed(0) == 30);
        WorldJobsTest.tapOk(); // the result's tip
        GeneralsJobsTest.runUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_NONE); // the page closed on its reply
        SceneManager.setScene(6);
        WorldJobsTest.openCity(0); // the record again, for the info tab
        assertEquals(30, CityTable.getSpeed(0));
    }

    @Test
    public void garrisonPageStationsRecallsAndSendsOffTroops() throws InterruptedException {
        WorldMapScene.selectedIndex = 2; // a general from the recruit building
        WorldMapScene.handleSceneTask(7);
        GeneralsJobsTest.runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ScreensTest.frames(2);
        long general = ProfileSync.idList[0];
        FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 0);
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 17);
        FiefJobsTest.key(KeyEvent.KEYCODE_MENU); // hired
        GeneralsJobsTest.runUntil(() -> GeneralCache.indexOfEntry(0, general) >= 0);
        TipDialog.setTipVisible(false); // the hire's tip, read
        SceneManager.setScene(9);
        WorldMapScene.sceneState = WorldMapScene.modeIdle; // the recruit page left

        openLordRow(4);
        GeneralsJobsTest.runUntil(() -> RoleManager.cityDetailOpen && RoleManager.cityLines.length == 1); // its lord's troops
        short[] r = RoleManager.rect;
        ScreensTest.tap(r[0] + 20, RoleManager.buttonsY() + RoleManager.ROW_H / 2); // 驻防: the idle general
        GeneralsJobsTest.runUntil(() -> RoleManager.cityLines.length == 2);
        assertEquals(2, GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, general))); // defending
        tapPageRow(1); // the general: recalled
        GeneralsJobsTest.runUntil(() -> RoleManager.cityLines.length == 1);
        assertEquals(0, GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, general)));
        tapPageRow(0); // the lord's troops: sent off
        GeneralsJobsTest.runUntil(() -> RoleManager.cityLines.length == 0);
    }

    @Test
    public void announcementPageSendsTheNoticeTypedThatTheInfoTabShows() throws InterruptedException {
        openLordRow(5);
        GeneralsJobsTest.type("muster at dawn");
        GeneralsJobsTest.runUntil(() -> "muster at dawn".equals(CityPanel.announceText));
        assertEquals("muster at dawn", RoleManager.cityLines[0]);
        int flag = RoleManager.roleCityFilter;
        tapPageRow(1); // its flag
        GeneralsJobsTest.runUntil(() -> CityTable.getPriority(0) == (flag == 0 ? 1 : 0));
        SocialJobsTest.key(KeyEvent.KEYCODE_BACK);
        GeneralsJobsTest.runUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_NONE);
        CityTable.setDescription(0, "");
        SceneManager.setScene(6);
        WorldJobsTest.openCity(0); // the record again, for the info tab
        assertEquals("muster at dawn", CityTable.getDescription(0));
    }

    @Test
    public void yieldPageHandsTheCityToAnotherAccountAndRefusesANameNoAccountHolds() throws InterruptedException, IOException {
        signIn("dave");
        openLordRow(6);
        GeneralsJobsTest.type("nobody");
        assertEquals("nobody", RoleManager.cityLines[0]); // the name typed
        tapPageRow(0);
        GeneralsJobsTest.runUntil(() -> CityPanel.screenMode == 75); // the confirm tip
        SocialJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> "di_没有指定君主".equals(TipDialog.getTipText()));
        int[] tip = ChatAndTipsJobsTest.topBand(ScreensTest.frames(3));
        assertEquals("bob", CityTable.getOwner(0));
        TipDialog.setTipVisible(false);
        assertArrayEquals(ChatAndTipsJobsTest.topBand(ScreensTest.frames(3)), tip); // the refusal lay over the city menu's title and tabs, not over the world map

        CityPanel.lastAction = 6;
        CityPanel.applyAction();
        GeneralsJobsTest.type("dave");
        tapPageRow(0);
        GeneralsJobsTest.runUntil(() -> CityPanel.screenMode == 75);
        SocialJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> CityPanel.menuPhase == CityPanel.PAGE_SEVEN);
        assertEquals("di_提示让贤成功dave", TipDialog.getTipText());
        SceneManager.setScene(6);
        WorldJobsTest.openCity(0); // the record again: its lord
        assertEquals("dave", CityTable.getOwner(0));
    }
}
