package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.io.IOException;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import main.MainMIDlet;
import scriptAPI.api.ScriptResourceApi;
import valneRen.SceneManager;
import valneRen.net.PacketDispatcher;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

/** Screens merged from pieces: the state that one part sets is the one the other reads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class MergedScreensTest {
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
    }

    static void key(int code) {
        ScreensTest.keyGap();
        long t = SystemClock.uptimeMillis();
        MainMIDlet.gameView.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        MainMIDlet.gameView.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
    }

    @Test
    public void expeditionPageWithoutGeneralsIsLeftByItsBackKey() throws InterruptedException {
        WorldMapScene.handleSceneTask(1);
        assertEquals(15, SceneManager.getScene());
        assertEquals(12, ExpeditionPage.screenMode);
        ScreensTest.frames(2);
        key(KeyEvent.KEYCODE_BACK);
        int result = -1;
        for (int i = 0; i < 40 && result != 0; i++) {
            result = ExpeditionPage.getMode();
            Thread.sleep(25);
        }
        assertEquals(0, result);
    }

    @Test
    public void challengePageDrawsItsListOverTheMap() {
        Bitmap map = ScreensTest.frames(1);
        WorldMapScene.handleSceneTask(5);
        assertEquals(60, SceneManager.getScene());
        Bitmap page = ScreensTest.frames(2);
        short[] list = ListManager.getStats(BattleInfoPanel.mainListKey);
        int x = list[0] + list[2] / 2;
        int y = list[1] + list[3] / 8;
        assertNotEquals(map.getPixel(x, y), page.getPixel(x, y));
    }

    @Test
    public void challengePageStaysWhenTheTeamCopyStateReplies() throws IOException {
        WorldMapScene.handleSceneTask(5);
        ScreensTest.frames(1);
        // the reply to the team copy state request (6456) that open() sends
        PacketDispatcher.dispatch((short) -30408, ScreensTest.bytes((byte) 0), "packetExe");
        ScreensTest.frames(1);
        assertEquals(60, SceneManager.getScene());
    }

    @Test
    public void achievementDetailReplyOpensItsPageWithItsButtons() throws IOException {
        AchievementScreen.selectedGroup = 0;
        AchievementScreen.selectedItem = 0;
        // the account's own achievements of the first rank (4480's reply): one, done
        PacketDispatcher.dispatch((short) -32384, ScreensTest.bytes((byte) 1, (byte) 0, (short) 1, (short) 1, (byte) 1, (short) 1,
                5L, (byte) 2, "First", 1L, 1L), "packetExe");
        // its detail (4484's reply): done (2), with a title to wear and a reward to take
        PacketDispatcher.dispatch((short) -32380, ScreensTest.bytes((byte) 0, 5L, (byte) 1, (byte) 2, 1L, 1L, "First", "Win once",
                0L, "Victor", "10 gold"), "packetExe");
        assertEquals(AchievementScreen.STATE_2, AchievementScreen.screenState);
        assertEquals(2, ItemGroups.getItemCount(AchievementScreen.receiveCom)); // the title's and the reward's buttons
        assertEquals(1, ItemGroups.getItemCount(AchievementScreen.receiveReturn)); // its Return
    }

    @Test
    public void closedUnlockTipShowsThePendingRanksPopupWithItsButtons() throws IOException, InterruptedException {
        // the ranks reached (4482's reply): one of the first level, one of a level past the four tabs
        PacketDispatcher.dispatch((short) -32382, ScreensTest.bytes((byte) 2, 7L, (byte) 1, "First", 8L, (byte) 5, "Fifth"),
                "packetExe");
        AchievementScreen.showTip();
        SocialJobsTest.runUntil(true, () -> ScriptResourceApi.getLoadState(AchievementScreen.TIP_NAME) == 1);
        AchievementScreen.closeTip();
        ScreensTest.frames(2); // the popup draws its two rows
        assertEquals(AchievementScreen.STATE_10, AchievementScreen.screenState);
        assertEquals(2, ItemGroups.getItemCount(AchievementScreen.popupCom)); // its check and Return buttons
    }

    @Test
    public void mailPageOpensFromTheFiefMapAndDrawsItsFrame() {
        Bitmap map = ScreensTest.frames(1);
        WorldMapScene.selectedIndex = 8;
        WorldMapScene.handleSceneTask(7);
        assertEquals(24, SceneManager.getScene());
        Bitmap page = ScreensTest.frames(2);
        short[] frame = MailPanel.frameRect;
        int x = frame[0] + frame[2] / 2;
        int y = frame[1] + 2;
        assertNotEquals(map.getPixel(x, y), page.getPixel(x, y));
        assertEquals(24, SceneManager.getScene());
    }

    @Test
    public void alliesTabListsTheAlliesOfItsReply() throws IOException, InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(1);
        TabBar.setSelectedIndex("country", 4);
        // the stand-in's reply to the alliance request (5156) first: it has no allies
        SocialJobsTest.runUntil(true, () -> AllyPanel.allyNames != null && AllyPanel.allyNames[0] != null);
        // then a reply with a row: paging, then id, name, tag, king, flag, cities
        PacketDispatcher.dispatch((short) -31708, ScreensTest.bytes((short) 1, (short) 1, (byte) 1,
                (byte) 0, 9L, "Shu", "S", "Liu", (byte) 0, (short) 4), "packetExe");
        ScreensTest.frames(2);
        assertEquals(1, ListManager.getItemCount("ally"));
        assertEquals("Shu", AllyPanel.allyNames[0][0]);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void rankingsOpenFromTheCountryPageAndTheBackKeyReturnsToIt() throws IOException, InterruptedException {
        WorldMapScene.handleSceneTask(3);
        Bitmap home = ScreensTest.frames(2);
        // the situation list's rankings row (3), confirmed
        CountryScreen.level = 0;
        CountryScreen.cellHeight = 3;
        CountryScreen.applyLevelState();
        PacketDispatcher.dispatch((short) -32396, ScreensTest.bytes((short) 1, 5L, "Wei", "", 900L), "packetExe");
        Bitmap ranks = ScreensTest.frames(2);
        short[] r = TopListPage.rect;
        int x = r[0] + r[2] / 2;
        int y = TopListPage.closeY() + 2;
        assertNotEquals(home.getPixel(x, y), ranks.getPixel(x, y));
        key(KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 20 && CountryScreen.menuIndex != 0; i++) {
            ScreensTest.frames(1);
            Thread.sleep(25);
        }
        assertEquals(0, CountryScreen.menuIndex);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void expeditionAdjustDialogListsTheFiefsAndOpensTheOnePicked() throws InterruptedException {
        WorldMapScene.handleSceneTask(1);
        ScreensTest.frames(1);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the dialog's first button: pick a fief
        for (int i = 0; i < 40 && ExpeditionPage.screenMode != 15; i++) {
            ScreensTest.frames(1);
            Thread.sleep(25);
        }
        assertEquals(15, ExpeditionPage.screenMode);
        ScreensTest.frames(2);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the fief without generals opens on its generals tab
        for (int i = 0; i < 40 && SceneManager.getScene() == 15; i++) {
            ScreensTest.frames(1);
            Thread.sleep(25);
        }
        assertEquals(12, SceneManager.getScene());
    }

    @Test
    public void expeditionMainLayoutDrawsAndItsBackKeyLeaves() throws IOException, InterruptedException {
        WorldMapScene.handleSceneTask(1);
        // the reply to a recall (5414): done, with no records; the page lays out its main view
        PacketDispatcher.dispatch((short) -31450, ScreensTest.bytes((byte) 0, 0L, (short) 0, (byte) 0), "packetExe");
        assertEquals(10, ExpeditionPage.screenMode);
        Bitmap page = ScreensTest.frames(2);
        // the first row has the focus that initLayout gives, the second not
        short[] first = ExpeditionPage.rowLevels[0];
        short[] second = ExpeditionPage.rowLevels[1];
        assertNotEquals(page.getPixel(first[0] + 10, first[1] + first[3] / 2),
                page.getPixel(second[0] + 10, second[1] + second[3] / 2));
        key(KeyEvent.KEYCODE_BACK);
        int result = -1;
        for (int i = 0; i < 40 && result != 0; i++) {
            result = ExpeditionPage.getMode();
            Thread.sleep(25);
        }
        assertEquals(0, result);
    }

    @Test
    public void expeditionAttackRowOpensItsTabsAndList() throws IOException, InterruptedException {
        WorldMapScene.handleSceneTask(1);
        PacketDispatcher.dispatch((short) -31450, ScreensTest.bytes((byte) 0, 0L, (short) 0, (byte) 0), "packetExe");
        Bitmap main = ScreensTest.frames(1);
        short[] first = ExpeditionPage.rowLevels[0];
        short[] row = ExpeditionPage.rowLevels[4];
        ScreensTest.tap(row[0] + row[2] / 2, row[1] + row[3] / 2);
        for (int i = 0; i < 40 && ExpeditionPage.screenMode != 3; i++) {
            ScreensTest.frames(1);
            Thread.sleep(25);
        }
        assertEquals(3, ExpeditionPage.screenMode);
        Bitmap page = ScreensTest.frames(2);
        // the attack list lies where the main view's first row was
        assertNotEquals(main.getPixel(first[0] + 10, first[1] + first[3] / 2),
                page.getPixel(first[0] + 10, first[1] + first[3] / 2));
    }

    @Test
    public void mailPageWriteAndSystemTabsOpen() {
        WorldMapScene.selectedIndex = 8;
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        for (int tab = 2; tab <= 3; tab++) {
            TabBar.setSelectedIndex("menu", tab);
            ScreensTest.frames(3);
            assertEquals(tab, MailPanel.currentTab);
        }
        assertEquals(24, SceneManager.getScene());
    }

    @Test
    public void corpsReplyFillsTheMemberListThatTheArmyPagesRead() throws IOException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(1);
        TabBar.setSelectedIndex("country", 3);
        ScreensTest.frames(2);
        // the corps info reply: done, own corps, its task block, then two members (one a placeholder)
        PacketDispatcher.dispatch((short) -31692, ScreensTest.bytes((byte) 0, (byte) 1,
                7L, "Tigers", (short) 0, 0, 0, (short) 1, (short) 0, 0L, (short) 2, (short) 0, (short) 0, "", "", "",
                (byte) 2, (byte) 2, "Ann", 11L, (byte) 1, (byte) 3, 5L, 6L, ""), "packetExe");
        assertEquals("Ann", ArmyPanel.listNames[0]);
        assertEquals(-1L, ArmyPanel.listIds[1]);
        ScreensTest.frames(2);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void recruitListsTopRowOpensTheGeneralItShows() throws InterruptedException {
        WorldMapScene.selectedIndex = 2; // the recruit building
        WorldMapScene.handleSceneTask(7);
        FiefJobsTest.waitFor(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1, 5000);
        ScreensTest.frames(2);
        int top = 0; // the first row drawn whole at the list's top
        while (ListManager.itemOffset(ProfileSync.itemlistRecruitKey, top) < ListManager.getStats(ProfileSync.itemlistRecruitKey)[4]) {
            top++;
        }
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        FiefJobsTest.waitFor(() -> ProfileSync.pendingAction == 17, 3000); // the picked general's page
        assertEquals(ProfileSync.buttonLabels[top], ProfileSync.commandName);
    }

    @Test
    public void privateChatShowsItsNameFieldAndButtonsAndItsLineReachesTheNamedAccount() throws Exception {
        new java.net.URL("http://127.0.0.1:" + server.port() + "/common/area/list.action?username=ann&password=a").openStream().close();
        ChatPanel.openDialog(21); // the chat's private row
        assertEquals(3, ItemGroups.getItemCount(ChatPanel.privateInputKey)); // the name field, its OK and back
        ChatPanel.privateNames[0] = "ann";
        String ok = "2" + ChatPanel.privateCmdKey;
        ScreensTest.tap(ItemGroups.getItemX(ChatPanel.privateInputKey, ok) + 5, ItemGroups.getItemY(ChatPanel.privateInputKey, ok) + 5);
        FiefJobsTest.waitFor(() -> ChatPanel.privateTarget.equals("ann"), 5000); // ann looked up: the private channel to her
        assertTrue(ChatPanel.trySend(ChatPanel.sendChannel, -1L, "hi ann", ChatPanel.privateTarget));
        // the stand-in echoes a private line only when its receiver is an account
        FiefJobsTest.waitFor(() -> ChatPanel.msgLines != null && ChatPanel.msgLines[0] != null
                && String.join("", ChatPanel.msgLines[0][0]).endsWith("hi ann"), 5000);
    }

    @Test
    public void leaseButtonInACityHoldingTheAccountsFiefOffersThatFief() throws InterruptedException {
        BattleLauncher.launch();
        ScreensTest.frames(1);
        WorldJobsTest.openCity(0); // the city of the account's fief
        CityPanel.updateCityPool();
        ScreensTest.tap(CityPanel.announceBounds[0] + 5, CityPanel.announceBounds[1] + 5); // the lease button
        FiefJobsTest.waitFor(() -> CityPanel.nextState == CityPanel.STATE_JOIN_FINAL, 3000); // its picker of the fiefs there
        assertArrayEquals(new String[] { "bob" }, BattleView.pickerNames);
        short[] rect = BattleView.pickerRect;
        ScreensTest.tap(rect[0] + 10, rect[1] + rect[3] - BattleView.ROW_H); // its OK: the fief opens
        assertEquals(12, SceneManager.getScene());
    }

    @Test
    public void cityPickerOfAnotherCitysMenuOpensTheCityPickedAndClosesItsWaitTip() throws InterruptedException {
        valneRen.data.CityTable.reset(); // no city's record read yet
        ScreensTest.logIn(server.port());
        BattleLauncher.launch();
        ScreensTest.frames(1);
        WorldJobsTest.openCity(1); // another lord's city
        CityPanel.updateCityPool();
        ScreensTest.tap(CityPanel.leftButtonBounds[0] + 5, CityPanel.leftButtonBounds[1] + 5); // the picker of the country's cities
        FiefJobsTest.waitFor(() -> CityPanel.menuPhase == CityPanel.PAGE_SIX, 3000);
        assertArrayEquals(new String[] { "洛阳" }, BattleView.pickerNames);
        short[] row = ListManager.getStats(BattleView.PICK_KEY);
        ScreensTest.tap(row[0] + 40, row[1] + 8); // its record is asked for, under a wait tip
        FiefJobsTest.waitFor(() -> CityPanel.lastTick == 0, 5000); // the record's reply opens its menu
        assertEquals(10, SceneManager.getScene());
        assertTrue(!TipDialog.visible);
    }

    @Test
    public void lordsTalentRowListsTheCitysTalents() throws InterruptedException {
        BattleLauncher.launch();
        ScreensTest.frames(1);
        WorldJobsTest.openCity(0); // the account's city, of which it is the lord
        CityPanel.updateCityPool();
        CityPanel.lastAction = 2; // the manage tab's talent row
        CityPanel.applyAction();
        assertTrue(RoleManager.cityDetailOpen);
        assertEquals(3, ListManager.getItemCount(RoleManager.LIST_KEY));
    }
}
