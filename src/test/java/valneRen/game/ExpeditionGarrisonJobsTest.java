package valneRen.game;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.KeyEvent;

import java.io.IOException;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptData;
import valneRen.data.UserSession;
import valneRen.game.comUI.TabBar;

/** The expedition page's garrison row, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ExpeditionGarrisonJobsTest {
    GameServerStub server;

    @Before
    public void logIn() throws IOException, InterruptedException {
        server = GameServerStub.start(0);
        ScreensTest.logIn(server.port());
    }

    @After
    public void stopServer() {
        TipDialog.setTipVisible(false);
        server.stop();
    }

    /** A general hired at the recruit building, so that the map's expedition button opens the page's rows. */
    static void hire() throws InterruptedException {
        WorldMapScene.selectedIndex = 2;
        WorldMapScene.handleSceneTask(7);
        GeneralsJobsTest.runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 12);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_MENU);
        GeneralsJobsTest.runUntil(() -> GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0).length == 1);
        SceneManager.setScene(9);
    }

    /** The map's expedition button opens the page's seven rows; the last one, the garrison, is tapped: it opens on its third tab. */
    static void openGarrison() throws InterruptedException {
        WorldMapScene.handleSceneTask(1);
        ScreensTest.frames(5);
        assertEquals(10, ExpeditionPage.screenMode);
        ExpeditionJobsTest.tap(190, 412);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.screenMode == 5); // the row's press delay
        assertEquals(0, ExpeditionPage.pendingAction3);
        assertEquals(15, SceneManager.getScene());
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 3);
        assertEquals(2, TabBar.getSelectedIndex("garrison"));
        // the world's cities that 5490 brings
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.totalCount == 4);
    }

    @Test
    public void theGarrisonRowOpensItsPageWithTheFief() throws InterruptedException {
        // the fief's city's menu first: its record (the talent's bonus in CityTable's grade); then the fief map again
        BattleLauncher.launch();
        WorldJobsTest.openTab(0);
        GeneralsJobsTest.runUntil(() -> CityTable.getGrade(0) == 5);
        SceneManager.setScene(9);
        hire();
        openGarrison();

        // its first tab, tapped, lists the fief (its level, its city and the city's country, its generals), drawn frame
        // after frame
        ExpeditionJobsTest.tap(50, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 0);
        assertEquals(0, TabBar.getSelectedIndex("garrison"));
        assertEquals(1, ExpeditionPage.totalCount);
        ScreensTest.frames(5);
        assertEquals(5, ExpeditionPage.screenMode);

        // the fief's row, tapped, opens its page: the fief's record, drawn frame after frame
        ExpeditionJobsTest.tap(150, 125);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        ScreensTest.frames(5);
        assertEquals(0, ExpeditionPage.fiefKind);
        assertEquals(WorldMapScene.currentMapId, ExpeditionPage.ownerId);
        assertEquals(PageDataStore.getName(PageDataStore.indexOfId(WorldMapScene.currentMapId)), ExpeditionPage.ownerName);
    }

    @Test
    public void theFirstTabsButtonListsTheFiefsOfTheCityAndOneIsPicked() throws InterruptedException {
        hire();
        openGarrison();
        ExpeditionJobsTest.tap(50, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 0);
        // its button: the fiefs in the fief's city (4864, kind 1), the account's own there, drawn frame after frame
        ExpeditionJobsTest.tap(160, 425);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 1 && ExpeditionPage.totalCount == 1);
        ScreensTest.frames(5);
        assertEquals("洛阳", ExpeditionPage.pendingTarget);

        // the fief's row, tapped, opens its page, with its lord
        ExpeditionJobsTest.tap(150, 125);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        ScreensTest.frames(5);
        assertEquals(WorldMapScene.currentMapId, ExpeditionPage.ownerId);
        assertEquals(Role.getName(), ExpeditionPage.ownerRole);
    }

    @Test
    public void aGeneralStationedThroughTheFiefPagesGarrisonButtonStandsInTheGarrison() throws InterruptedException {
        hire();
        long general = armed();
        openGarrison();
        ExpeditionJobsTest.tap(50, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 0);
        ExpeditionJobsTest.tap(150, 125);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        garrison(general);
        // the reply: at the fief, 驻守 and waiting there, its general stationed (防守)
        int post = ScriptData.findIndexByKey(ExpeditionPage.expedId);
        assertEquals(2, ScriptData.getTier(post));
        assertEquals(3, ScriptData.getState(post));
        assertEquals(2, GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, general)));
    }

    /** The hired general, given a soldier trained in an infantry camp built for it, by its soldier tab: its army. */
    static long armed() throws InterruptedException {
        long general = GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0)[0];
        ExpeditionJobsTest.pickPlaceRow(7, 4608, 4);
        ExpeditionJobsTest.waitFor(() -> PageDataStore.getStateKind(ExpeditionJobsTest.fief(), PageDataStore.findSlotIndex(ExpeditionJobsTest.fief(), 7)) == 1
                && PageDataStore.getRepeatCountAt(ExpeditionJobsTest.fief(), PageDataStore.findSlotIndex(ExpeditionJobsTest.fief(), 7)) == 1, 15000); // the timer's end, which refreshes an open menu
        ExpeditionJobsTest.pickPlaceRow(7, 4614, 1);
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ExpeditionJobsTest.findEdit(count.getWindow().getDecorView()).setText("1");
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ExpeditionJobsTest.waitFor(() -> PageDataStore.findEffectValue(ExpeditionJobsTest.fief(), 1) == 1, 10000);
        ExpeditionJobsTest.giveTroops(general, 1);
        return general;
    }

    /** The fief page's Garrison (驻防): the general picker offers the general; picked, its cost (5408), then the garrison (5410). */
    static void garrison(long general) throws InterruptedException {
        ExpeditionJobsTest.tap(68, 417);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 6 && ExpeditionPage.expedStep == 8);
        assertEquals(general, ExpeditionPage.candidateUnits[0]);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.slotIds[0] == general);
        ExpeditionJobsTest.tap(57, 418);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == 1);
        ExpeditionJobsTest.tap(57, 418);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 11 && ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        ScreensTest.frames(5);
    }

    @Test
    public void theFirstTabsSecondFiefIsGarrisonedByAMarchThatStandsThere() throws InterruptedException {
        long second = leaseSecondFief();
        hire();
        long general = armed();
        openGarrison();
        ExpeditionJobsTest.tap(50, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 0 && ExpeditionPage.totalCount == 2);
        ExpeditionJobsTest.tap(150, 190);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        assertEquals(second, ExpeditionPage.ownerId);
        garrison(general);
        // the reply: 驻守 at 许昌's fief, on its way (行军中), its general away with it until called back; once there, waiting (等待中)
        int post = ScriptData.findIndexByKey(ExpeditionPage.expedId);
        assertEquals(2, ScriptData.getTier(post));
        assertEquals("许昌", ScriptData.getName(post));
        assertEquals(0, ScriptData.getState(post));
        assertEquals(1, GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, general)));
        GeneralsJobsTest.runUntil(() -> ScriptData.getState(ScriptData.findIndexByKey(ExpeditionPage.expedId)) == 3);
        // another general, idle: the map's expedition button opens the page's rows; the garrison page's fourth tab (5488) lists the fief where it stands
        GeneralPageJobsTest.hire();
        SceneManager.setScene(9);
        openGarrison();
        ExpeditionJobsTest.tap(290, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 5 && ExpeditionPage.totalCount == 1);
        ScreensTest.frames(5);
        assertEquals(second, ExpeditionPage.longValsA[0]);
        assertEquals("许昌", ExpeditionPage.sideNamesB[0]);
    }

    @Test
    public void theFourthTabListsTheCityWhereAGeneralStandsInGarrisonAndOpensItsPage() throws InterruptedException {
        hire();
        TipDialog.setTipVisible(false); // the hire's tip, read
        WorldMapScene.sceneState = WorldMapScene.modeIdle; // the recruit page left
        CityLordJobsTest.openLordRow(4); // the lord's garrison page: 驻防 stations the idle general in the city
        GeneralsJobsTest.runUntil(() -> RoleManager.cityDetailOpen && RoleManager.cityLines.length == 1);
        ScreensTest.tap(RoleManager.rect[0] + 20, RoleManager.buttonsY() + RoleManager.ROW_H / 2);
        GeneralsJobsTest.runUntil(() -> RoleManager.cityLines.length == 2);
        GeneralPageJobsTest.hire(); // another, idle: the map's expedition button opens the page's rows
        SceneManager.setScene(9);
        openGarrison();
        // the fourth tab (5488): the city where the general stands, drawn frame after frame; its row opens the city's page
        ExpeditionJobsTest.tap(290, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 5 && ExpeditionPage.totalCount == 1);
        ScreensTest.frames(5);
        assertEquals("洛阳", ExpeditionPage.fieldNames[0]);
        ExpeditionJobsTest.tap(150, 125);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        ScreensTest.frames(5);
        assertEquals("洛阳", ExpeditionPage.cityKey);
    }

    @Test
    public void aStationedGeneralIsCalledBackFromItsMenu() throws InterruptedException {
        hire();
        long general = GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0)[0];
        TipDialog.setTipVisible(false); // the hire's tip, read
        WorldMapScene.sceneState = WorldMapScene.modeIdle; // the recruit page left
        CityLordJobsTest.openLordRow(4); // the lord's garrison page: 驻防 stations the idle general in the city
        GeneralsJobsTest.runUntil(() -> RoleManager.cityDetailOpen && RoleManager.cityLines.length == 1);
        ScreensTest.tap(RoleManager.rect[0] + 20, RoleManager.buttonsY() + RoleManager.ROW_H / 2);
        GeneralsJobsTest.runUntil(() -> GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, general)) == 2);
        // its menu's call back (5414): the wait tip, closed by the reply, which has it home
        GeneralPageJobsTest.command(general, "popup_callback");
        GeneralsJobsTest.runUntil(() -> GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, general)) == 0 && !TipDialog.visible);
    }

    @Test
    public void theFifthTabListsTheFavouritesAndOneOpensItsPage() throws InterruptedException, IOException {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + "/common/area/list.action?username=alice&password=a").openStream()) {
            in.readAllBytes(); // another player signs in: her fief lies in the city
        }
        BattleLauncher.launch();
        WorldJobsTest.openTab(0);
        CityPanel.menuState = 5; // the city's fiefs: hers, picked, its menu's collect (5394)
        CityPanel.handleCityState();
        WorldJobsTest.pumpUntil(() -> CityPanel.memberNames != null);
        short[] row = valneRen.game.comUI.ListManager.getStats(BattleView.PICK_KEY);
        ScreensTest.tap(row[0] + 40, row[1] + 8);
        WorldJobsTest.framesUntil(() -> CityPanel.nextState == CityPanel.TAB_MANAGE);
        ScreensTest.tap(valneRen.game.comUI.ItemGroups.getItemX("comfief", "comfief_collect") + 5, valneRen.game.comUI.ItemGroups.getItemY("comfief", "comfief_collect") + 5);
        WorldJobsTest.framesUntil(() -> "di_收藏成功".equals(TipDialog.getTipText()));
        TipDialog.setTipVisible(false);
        SceneManager.setScene(9);
        hire();
        openGarrison();
        // the fifth tab: the favourites (5392), her fief, drawn frame after frame; its row opens its page
        ExpeditionJobsTest.tap(290, 46);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 6 && ExpeditionPage.totalCount == 1);
        ScreensTest.frames(5);
        assertEquals("alice", ExpeditionPage.alliedNames[0]);
        ExpeditionJobsTest.tap(150, 125);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        assertEquals("alice", ExpeditionPage.ownerName);
    }

    @Test
    public void theThirdTabListsTheCitiesAndOneOpensItsPage() throws InterruptedException {
        hire();
        openGarrison();
        ScreensTest.frames(5);
        assertEquals("许昌", ExpeditionPage.cityNamesList[1]);
        assertEquals("曹仁", ExpeditionPage.lordNames[1]);
        assertEquals(100, ExpeditionPage.shortsJ[1]);
        assertEquals(0, ExpeditionPage.shortsJ[2]); // 宛城 has no lord, nor troops

        // the second city's row, tapped, opens its page
        ExpeditionJobsTest.tap(150, 190);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        ScreensTest.frames(5);
        assertEquals(1, ExpeditionPage.fiefKind);
        assertEquals("许昌", ExpeditionPage.cityKey);
    }

    @Test
    public void theCitiesThatComeAfterATabSwitchStayOnTheirTab() throws InterruptedException {
        hire();
        synchronized (server) { // the stand-in answers nothing meanwhile: the third tab's cities (5490) come late, as on a slow line
            WorldMapScene.handleSceneTask(1);
            ScreensTest.frames(5);
            ExpeditionJobsTest.tap(190, 412);
            GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 3);
            ExpeditionJobsTest.tap(50, 46);
            GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 0);
        }
        // they come while the first tab lists the fief, which keeps its one row, drawn frame after frame
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.dataIds != null);
        ScreensTest.frames(5);
        assertEquals(1, ExpeditionPage.totalCount);
    }

    @Test
    public void theThirdTabsButtonListsTheCityTableAndTheSecondTabTheMinesWhoseButtonClosesThePage() throws InterruptedException {
        hire();
        openGarrison();
        // the third tab's button: the cities of the city table, drawn frame after frame
        ExpeditionJobsTest.tap(160, 425);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 4);
        assertEquals(4, ExpeditionPage.totalCount);
        ScreensTest.frames(5);
        // 许昌's row, picked, asks for its record (its lord is not yet known); picked again, it opens its page
        ExpeditionJobsTest.tap(150, 190);
        GeneralsJobsTest.runUntil(() -> CityTable.getOwner(ExpeditionPage.cacheIds[1]) != null);
        ExpeditionJobsTest.tap(150, 190);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        ScreensTest.frames(5);
        assertEquals("许昌", ExpeditionPage.cityKey);

        // key back picks the city page's Return: the list again; its second tab lists the account's mines (5492: none), not the cities
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_BACK);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 0);
        ExpeditionJobsTest.tap(130, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 2 && ExpeditionPage.totalCount == 0);
        ScreensTest.frames(5);
        // key down from the list: its only button, the close, is picked; the key that confirms it closes the page
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, ExpeditionPage.selectedCount);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.screenMode == 10);
    }

    /** A second fief leased in 许昌 (the city menu's lease dialog), its coin made up at the market; its id. */
    static long leaseSecondFief() throws InterruptedException {
        BattleLauncher.launch();
        WorldJobsTest.openCity(1);
        CityPanel.updateCityPool();
        ScreensTest.tap(CityPanel.announceBounds[0] + 5, CityPanel.announceBounds[1] + 5);
        WorldJobsTest.framesUntil(() -> ("" + TipDialog.getTipText()).startsWith("re_开辟封地"));
        WorldJobsTest.tapOk();
        WorldJobsTest.framesUntil(() -> CityPanel.repairFlag == 1);
        TipDialog.setTipVisible(false);
        MarketScene.sendExchange(2, 5); // five gold for 500 coin, as the market trades them
        ExpeditionJobsTest.waitFor(() -> UserSession.getLastLoginTime() == 5, 5000);
        TipDialog.setTipVisible(false);
        SceneManager.setScene(9);
        return PageDataStore.getValidIds()[1];
    }

    @Test
    public void theSixthRowDispatchesAGeneralWithoutTroopsToTheSecondFief() throws InterruptedException {
        long second = leaseSecondFief();
        hire();
        long general = GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0)[0];
        WorldMapScene.handleSceneTask(1);
        ScreensTest.frames(5);
        short[] row = ExpeditionPage.rowLevels[5];
        ExpeditionJobsTest.tap(row[0] + row[2] / 2, row[1] + row[3] / 2);
        // the fiefs' picker: the second, picked; the general picker offers the general, who leads no troops
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.screenMode == 4 && BattleView.pickerRect != null);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_DOWN);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 8);
        assertEquals(second, ExpeditionPage.expedKey);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.slotIds[0] == general);
        // its time (5408), then the march (5410): 派遣 on the way, and once there the general is the second fief's, troops or none
        ExpeditionJobsTest.tap(57, 418);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.arriveTime > 0);
        ExpeditionJobsTest.tap(57, 418); // its Sure asks first: 派遣出征 to the fief
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 16);
        WorldJobsTest.tapOk();
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 11 && ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        assertEquals(0, ScriptData.getTier(ScriptData.findIndexByKey(ExpeditionPage.expedId)));
        ExpeditionJobsTest.waitFor(() -> GeneralCache.findIdsByKey(second, 0).length == 1, 15000);
        assertEquals(general, GeneralCache.findIdsByKey(second, 0)[0]);
    }
}
