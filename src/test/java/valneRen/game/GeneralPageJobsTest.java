package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.IOException;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import main.MainMIDlet;
import scriptAPI.api.ScriptSystemTest;
import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.PageData2;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.UserSession;
import valneRen.data.SlotTable;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

/** The recruit building's list and a general's page, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GeneralPageJobsTest {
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

    /** The recruit building's list, opened from the fief map. */
    static void openRecruitList() throws InterruptedException {
        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 2;
        WorldMapScene.handleSceneTask(7);
        GeneralsJobsTest.runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ScreensTest.frames(2);
    }

    @Test
    public void recruitRowIsPickedByATapAndARefusedHiresTipClosesOnItsSureAndOnSelect() throws InterruptedException {
        for (int place = 1; place <= 8; place++) { // 100 coin each: 200 of the 1000 are left
            FiefJobsTest.build(place, 2);
        }
        openRecruitList();
        String list = ProfileSync.itemlistRecruitKey;
        short[] r = ListManager.getStats(list);
        ScreensTest.press(r[0] + 20, r[1] + ListManager.itemOffset(list, 2) - r[4] + 20); // the third general's row: 300 coin
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 17 && SceneManager.getScene() == 12);
        assertEquals(2, ProfileSync.recruitIndex);

        FiefJobsTest.key(KeyEvent.KEYCODE_MENU); // its hire, refused
        GeneralsJobsTest.runUntil(() -> TipDialog.isVisible() && TipDialog.lastResult == 0);
        String ok = TipDialog.confirmLabel;
        ScreensTest.press(ItemGroups.getItemX(TipDialog.listName, ok) + 3,
                ItemGroups.getItemY(TipDialog.listName, ok) + CommandBuffer.getWidth(ok) / 2);
        GeneralsJobsTest.runUntil(() -> !TipDialog.isVisible());
        FiefJobsTest.key(KeyEvent.KEYCODE_MENU);
        GeneralsJobsTest.runUntil(() -> TipDialog.isVisible() && TipDialog.lastResult == 0);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> !TipDialog.isVisible());
        assertEquals(17, ProfileSync.pendingAction); // the general's page, which takes input again
    }

    /** A general hired from the recruit list, then its page from the generals tab, by its command (popup_check, ...). */
    static long openGeneralPage(String command) throws InterruptedException {
        long general = hire();
        command(general, command);
        return general;
    }

    static long hire() throws InterruptedException {
        openRecruitList();
        long general = ProfileSync.idList[0];
        FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 0);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 12);
        FiefJobsTest.key(KeyEvent.KEYCODE_MENU);
        GeneralsJobsTest.runUntil(() -> GeneralCache.indexOfEntry(0, general) >= 0);
        return general;
    }

    /** The general's command on the generals tab. */
    static void command(long general, String command) throws InterruptedException {
        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 3; // the generals tab: the general's commands
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        FiefJobsTest.pickRow(ProfileSync.tabKey, GeneralCache.indexOfEntry(0, general));
        FiefJobsTest.command(command);
    }

    @Test
    public void generalsPageTabBarTakesTheKeysAndADragAndShows() throws InterruptedException {
        openGeneralPage("popup_check");
        String tabs = ProfileSync.labelNameKey;
        short[] strip = ProfileSync.frameRect;
        int y = strip[1] + 10;
        Bitmap frame = ScreensTest.frames(2);
        assertNotEquals("the strip's first tab, over the page's panel", frame.getPixel(150, strip[1] - 20), frame.getPixel(150, y));

        drag(200, y, 115, y); // the strip scrolls by the drag, and its release picks the tab then under it
        assertEquals(1, TabBar.getSelectedIndex(tabs));
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, TabBar.getSelectedIndex(tabs)); // the equipment's
        assertEquals(3, ProfileSync.autoAssignFlag);
        assertEquals(2, ProfileSync.pendingAction);
        assertEquals(BattleView.TAB_GENERALS, TabBar.getSelectedIndex(BattleView.TAB_KEY));
    }

    /** A drag as the start command gives it: down, moved over eight frames, up. */
    static void drag(int x1, int y1, int x2, int y2) {
        ScriptSystemTest.touch(MainMIDlet.gameView, MotionEvent.ACTION_DOWN, x1, y1);
        ScreensTest.frames(1);
        for (int i = 1; i <= 8; i++) {
            ScriptSystemTest.touch(MainMIDlet.gameView, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
            ScreensTest.frames(1);
        }
        ScriptSystemTest.touch(MainMIDlet.gameView, MotionEvent.ACTION_UP, x2, y2);
        ScreensTest.frames(4);
    }

    @Test
    public void generalsTabArrowMovesTheTabAndOpensNothingElse() throws InterruptedException {
        openGeneralPage("popup_check");
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        short[] strip = ProfileSync.frameRect;
        ScreensTest.press(strip[0] + 42, strip[1] + 12); // the strip's left end, over tab 0 (the replay's 70,97)
        ScreensTest.frames(10);
        assertEquals(0, TabBar.getSelectedIndex(ProfileSync.labelNameKey));
        assertEquals(2, ProfileSync.pendingAction); // the general's page, not the item panel (12) of its tab 0's row under the tap
    }

    @Test
    public void generalsFirstThreeTabsShowTheirPanelBelowTheirRows() throws InterruptedException {
        openGeneralPage("popup_check");
        short[] p = ProfileSync.panelRect;
        int x = p[0] + p[2] - 12;
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(tab, TabBar.getSelectedIndex(ProfileSync.labelNameKey));
            Bitmap frame = ScreensTest.frames(2);
            // the panel's ground at its foot as at its top: no picture of the button row laid over it
            assertEquals(frame.getPixel(x, p[1] + 10), frame.getPixel(x, p[1] + p[3] - 20));
            FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
    }

    @Test
    public void generalsFifthTabsGrowthTakesAnItem286ATimeAndIsRefusedWithout() throws InterruptedException {
        long general = openGeneralPage("popup_check");
        for (int tab = 0; tab < 4; tab++) {
            FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        ScreensTest.frames(2); // its growth page drawn
        assertEquals(4, ProfileSync.autoAssignFlag);
        int index = GeneralCache.indexOfEntry(0, general);
        int growth = GeneralCache.getSlotU(0, index);
        assertEquals(3, GeneralsJobsTest.count(286)); // the starting bag's
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its focused grow button: once
        GeneralsJobsTest.runUntil(() -> !TipDialog.isVisible() && GeneralCache.getSlotU(0, index) == growth + 1 && GeneralsJobsTest.count(286) == 2);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_UP); // its plus: twice, the two left
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_DOWN);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> !TipDialog.isVisible() && GeneralCache.getSlotU(0, index) == growth + 3 && GeneralsJobsTest.count(286) == -1);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // twice again, with none left: refused
        GeneralsJobsTest.runUntil(() -> TipDialog.isVisible() && TipDialog.lastResult == 0);
        assertEquals(growth + 3, GeneralCache.getSlotU(0, index));
    }

    /** A camp built and three of its soldiers trained, idle in the fief; a general hired. */
    static long hireBesideThreeIdleSoldiers() throws InterruptedException {
        FiefJobsTest.build(5, 4); // a camp, and three soldiers of it
        FiefJobsTest.waitFor(() -> PageDataStore.getRepeatCountAt(FiefJobsTest.fief(), FiefJobsTest.slot(5)) == 1, 15000);
        FiefJobsTest.openPlace(5);
        FiefJobsTest.pickDetailRow(FiefJobsTest.detailRow(4614, 1));
        GeneralsJobsTest.type("3");
        FiefJobsTest.waitFor(() -> PageDataStore.findEffectValue(FiefJobsTest.fief(), 1) == 3, 8000);
        return hire();
    }

    @Test
    public void generalsFillUpTakesTheFiefsIdleTroopsAndItsTipCloses() throws InterruptedException {
        long general = hireBesideThreeIdleSoldiers();
        ExpeditionJobsTest.giveTroops(general, 1); // its soldier tab: one of them, its soldier
        command(general, "popup_fillup"); // 补满兵力: the idle troops left are the general's
        GeneralsJobsTest.runUntil(() -> !TipDialog.isVisible() && PageDataStore.findEffectValue(FiefJobsTest.fief(), 1) == 0);
        assertEquals(3, SlotTable.getExtra(GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, general))));
    }

    /** The Sure of the tip that the general's page just asked (drawn over it, not TipDialog.isVisible's), taken as the page goes on. */
    static void sure() throws InterruptedException {
        int before = ProfileSync.pendingAction;
        ScreensTest.frames(4);
        String ok = TipDialog.confirmLabel;
        ScreensTest.press(ItemGroups.getItemX(TipDialog.listName, ok) + 3,
                ItemGroups.getItemY(TipDialog.listName, ok) + CommandBuffer.getWidth(ok) / 2);
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction != before);
    }

    /** A press in the middle of a control's x, y, width and height. */
    static void pressIn(short[] r) {
        ScreensTest.press(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    @Test
    public void generalsPageRenamesAddsItsPointsDismissesAndReinstates() throws InterruptedException {
        long general = openGeneralPage("popup_check");
        int index = GeneralCache.indexOfEntry(0, general);
        pressIn(ProfileSync.buttonBoundsA); // 改名: the name typed into its field, then its Sure
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 7);
        ScreensTest.press(ProfileSync._rectColors[0][0][0] + 5, ProfileSync._rectColors[0][0][1] + 5);
        GeneralsJobsTest.type("Guan");
        ScreensTest.press(ProfileSync._rectColors[1][0][0] + 5, ProfileSync._rectColors[1][0][1] + 5);
        GeneralsJobsTest.runUntil(() -> "Guan".equals(GeneralCache.getNameQ(0, index)) && !TipDialog.isVisible());
        assertEquals("Guan", ProfileSync.generalNames3[ProfileSync.selectedIndex2]); // the page's name

        int force = GeneralCache.getSlotY2(0, index);
        short[] plus = ProfileSync.frameSetsA[3][0]; // force's +1, twice: the points go from 3 to 1
        for (int i = 1; i <= 2; i++) {
            int added = i;
            ScreensTest.press(plus[0] + 5, plus[1] + 5 - ListManager.getStats(ProfileSync.attributeListKey)[4]);
            GeneralsJobsTest.runUntil(() -> !TipDialog.isVisible() && GeneralCache.getSlotY2(0, index) == force + added);
        }
        assertEquals(1, GeneralCache.getSlotN(0, index));

        for (int i = 0; i < 2; i++) { // 解雇, then 复职 (its button while the general waits to leave)
            pressIn(ProfileSync.buttonBoundsB);
            GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction != 2);
            if (i == 0) {
                sure();
            }
            sure();
            int state = i == 0 ? 9 : 0;
            GeneralsJobsTest.runUntil(() -> GeneralCache.getSlotAh(0, index) == state && ProfileSync.busyState == state);
            if (i == 0) {
                FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the dismissal's tip closed
            }
        }
        pressIn(ProfileSync.buttonBoundsB); // dismissed again: once its time is over, it leaves the generals
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction != 2);
        sure();
        sure();
        GeneralsJobsTest.runUntil(() -> GeneralCache.getSlotAh(0, index) == 9);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> GeneralCache.indexOfEntry(0, general) < 0);
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 1); // the generals tab's list, without it
    }


    @Test
    public void recruitPagesFirstButtonAsksForItsTablesThenRefreshesWithItsItemThenBuysIt() throws InterruptedException {
        openRecruitList();
        long first = ProfileSync.idList[0];
        assertEquals(1, GeneralsJobsTest.count(20)); // the starting bag's
        pressIn(ProfileSync.listRowPos); // its first button: the tables first (4422), as none are loaded, and the item panel over the page
        GeneralsJobsTest.runUntil(() -> PageData2.getTable(2) != null && ProfileSync.pendingAction == 12);
        short[] r = BattleView.propRect;
        int buttonY = r[1] + r[3] - BattleView.ROW_H / 2 - 4;
        ScreensTest.press(r[0] + r[2] - 20, buttonY); // its 返回: the list again
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 1);
        pressIn(ProfileSync.listRowPos); // then the refresh with the item held (4635): other generals, the item used
        GeneralsJobsTest.runUntil(() -> ProfileSync.idList[0] != first && GeneralsJobsTest.count(20) == -1);
        long second = ProfileSync.idList[0];
        pressIn(ProfileSync.listRowPos); // none left: the panel, whose 使用 buys one and uses it (2 of the 10 gold), then the list
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 12);
        ScreensTest.press(r[0] + 20, buttonY);
        GeneralsJobsTest.runUntil(() -> ProfileSync.idList[0] != second && UserSession.getLastLoginTime() == 8 && ProfileSync.pendingAction == 1);
    }

    @Test
    public void generalsPageBuysAPointForGoldAndIsRefusedShortOfIt() throws InterruptedException {
        long general = openGeneralPage("popup_check");
        int index = GeneralCache.indexOfEntry(0, general);
        short[] buy = ProfileSync.frameSetsA[2][0]; // the points' row's button: the panel that buys one and uses it (4637)
        for (int i = 1; i <= 3; i++) { // 5 gold each, of 10: the third refused
            ScreensTest.press(buy[0] + 5, buy[1] + ProfileSync.frameSetsB[2][0][1] - 4); // its foot, below the tab strip
            GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 12);
            short[] r = BattleView.propRect;
            ScreensTest.press(r[0] + 20, r[1] + r[3] - BattleView.ROW_H / 2 - 4); // 使用
            int points = Math.min(3 + i, 5);
            boolean refused = i == 3;
            GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 2 && GeneralCache.getSlotN(0, index) == points
                    && UserSession.getLastLoginTime() == 10 - 5 * (points - 3) && (!refused || TipDialog.visible && "not enough gold".equals(TipDialog.tipText)));
        }
    }

    @Test
    public void generalsPageSkillBookTeachesItsSkillThenIsRefusedTheSame() throws InterruptedException {
        long general = openGeneralPage("popup_check");
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_UP); // from the tab strip into the page
        for (int i = 0; i < 12; i++) { // down to the page's last control, the skill book's
            FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 9 && ProfileSync.menuState == 2); // the books held: two of item 600
        for (int i = 0; i < 2; i++) {
            String message = i == 0 ? "Skill learnt." : "the general knows that skill";
            FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the book's row: its skill's page
            GeneralsJobsTest.runUntil(() -> ProfileSync.menuState == 4);
            FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its learn button, then the tip's Sure (4706)
            GeneralsJobsTest.runUntil(() -> ProfileSync.checkRunning);
            FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
            GeneralsJobsTest.runUntil(() -> message.equals(TipDialog.tipText) && TipDialog.visible && ProfileSync.menuState == 2); // shown
            // then its skills (4704), drawn under the tip: the book's skill 1 in its first slot; the second book is refused, and stays
            GeneralsJobsTest.runUntil(() -> GeneralCache.getSubShorts(general) != null && GeneralCache.getSubShorts(general)[0] == 1 && ProfileSync.skillLevels[0] == 1);
            assertEquals(1, GeneralsJobsTest.count(600));
            FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the tip's Sure: the books again
            GeneralsJobsTest.runUntil(() -> !TipDialog.visible);
        }
    }

    @Test
    public void famousGeneralIsSearchedForSeenAndHiredForItsItems() throws InterruptedException {
        openRecruitList();
        pressIn(ProfileSync.leftActionRect); // the famous button: page 24, on the generals tab
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 12 && ProfileSync.pendingAction == 24);
        ScreensTest.frames(2);
        ScreensTest.press(ItemGroups.getItemX(ProfileSync.listPanelId, ProfileSync.inputIds[0]) + 40, ProfileSync.cmd1Rect[1] + 10); // the name's input
        ScreensTest.press(ItemGroups.getItemX(ProfileSync.listPanelId, ProfileSync.inputIds[0]) + 40, ProfileSync.cmd1Rect[1] + 10);
        EntryJobsTest.type("Yun");
        ScreensTest.press(ProfileSync.cmd1Rect[0] + 20, ProfileSync.cmd1Rect[1] + 10); // its search (4722): the general's page
        GeneralsJobsTest.runUntil(() -> ProfileSync.currentPage == 28 && "Yun".equals(ProfileSync.drawTitle) && ProfileSync.costTotal == 3);
        ScreensTest.press(ProfileSync.attackBtnRect[0] + 20, ProfileSync.attackBtnRect[1] + 10); // its hire for 3 of item 1, confirmed (4724)
        GeneralsJobsTest.runUntil(() -> ProfileSync.currentPage == 47);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> GeneralCache.indexOfEntry(0, 101) >= 0 && GeneralsJobsTest.count(1) == 2 && TipDialog.visible);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its Sure closes the tip: its page again
        GeneralsJobsTest.runUntil(() -> !TipDialog.visible && ProfileSync.currentPage == 28);
        ScreensTest.press(ProfileSync.defendBtnRect[0] + 20, ProfileSync.defendBtnRect[1] + 10); // its hire for gold, confirmed (4724)
        GeneralsJobsTest.runUntil(() -> ProfileSync.currentPage == 45);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> TipDialog.visible && TipDialog.listName != null); // the refusal (held), its Sure after the wait
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> !TipDialog.visible && ProfileSync.currentPage == 28);
        FiefJobsTest.key(KeyEvent.KEYCODE_BACK); // page 24, whose recruit list (4728) lists Zhao, Yun and Lan
        GeneralsJobsTest.runUntil(() -> ProfileSync.currentPage == 24);
        ScreensTest.press(ProfileSync.cmd3Rect[0] + 20, ProfileSync.cmd3Rect[1] + 10);
        GeneralsJobsTest.runUntil(() -> ProfileSync.currentPage == 42);
        FiefJobsTest.pickRow(ProfileSync.drawListKey, 1); // Yun's detail (4726): its holder's fief, in city 0, and its lord
        GeneralsJobsTest.runUntil(() -> ProfileSync.currentPage == 43 && "洛阳".equals(ProfileSync.firstEntryText) && Role.getName().equals(ProfileSync.extraText));
    }
}
