package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;

import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.ScriptData;
import valneRen.data.UnitStats;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

/** The role page, military, expedition, challenge, dungeons and battle, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GeneralsJobsTest {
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

    /** The game runs frame by frame (its replies come in) until the condition holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) { // a minute: a loaded machine's replies take their time
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static int count(int item) {
        short[] ids = RoleTable.getRoleIds();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == item) {
                return RoleTable.getRoleValues()[i];
            }
        }
        return -1;
    }

    @Test
    public void rolePageUsesAndDropsAnItemAndRenamesTheRoleForItsNextLogins() throws InterruptedException {
        WorldMapScene.handleSceneTask(4);
        assertEquals(42, SceneManager.getScene());
        TabBar.setSelectedIndex(RoleManager.TAB_KEY, 1); // the items
        ScreensTest.frames(2);
        short[] list = ListManager.getStats(RoleManager.LIST_KEY);
        short[] r = RoleManager.rect;
        int third = (r[2] - 16) / 3;
        int buttons = RoleManager.buttonsY() + RoleManager.ROW_H / 2;
        ScreensTest.tap(list[0] + 20, list[1] + RoleManager.ROW_H / 2); // Item1, 5 of them
        ScreensTest.tap(r[0] + 8 + third / 2, buttons); // use
        runUntil(() -> count(1) == 4);
        TipDialog.setTipVisible(false);
        ScreensTest.tap(r[0] + 8 + third * 3 / 2, buttons); // drop
        runUntil(() -> count(1) == 3);
        TabBar.setSelectedIndex(RoleManager.TAB_KEY, 2); // the statuses: the use's
        runUntil(() -> RoleManager.statusIds.length == 1 && RoleManager.statusIds[0] == 1);

        TabBar.setSelectedIndex(RoleManager.TAB_KEY, 4); // the rename: the name typed into its field, then its button
        ScreensTest.frames(1);
        ScreensTest.tap(r[0] + r[2] / 2, r[1] + RoleManager.lineHeight + 24 + RoleManager.ROW_H / 2);
        type("Zhao Yun");
        ScreensTest.tap(r[0] + r[2] / 2, r[1] + RoleManager.lineHeight * 4 + 30 + RoleManager.ROW_H / 2);
        runUntil(() -> "Zhao Yun".equals(Role.getName()));
        logIn(); // the next login's load gives the role's new name
        runUntil(() -> "Zhao Yun".equals(Role.getName()));
    }

    @Test
    public void rolePageBagLeavesOutAnItemUsedUp() throws InterruptedException {
        WorldMapScene.handleSceneTask(4);
        TabBar.setSelectedIndex(RoleManager.TAB_KEY, 1); // the items
        ScreensTest.frames(2);
        int rows = ListManager.getItemCount(RoleManager.LIST_KEY);
        int row = java.util.Arrays.binarySearch(RoleTable.getRoleIds(), (short) 2); // Item2, 1 of it
        short[] list = ListManager.getStats(RoleManager.LIST_KEY);
        ScreensTest.tap(list[0] + 20, list[1] + ListManager.itemOffset(RoleManager.LIST_KEY, row) + RoleManager.ROW_H / 2);
        ScreensTest.tap(RoleManager.rect[0] + 8 + (RoleManager.rect[2] - 16) / 6, RoleManager.buttonsY() + RoleManager.ROW_H / 2); // use
        runUntil(() -> count(2) == -1 && ListManager.getItemCount(RoleManager.LIST_KEY) == rows - 1);
    }

    @Test
    public void rolePageShowsTheDepotsSizeFromItsFirstOpening() throws InterruptedException {
        WorldMapScene.handleSceneTask(4);
        TabBar.setSelectedIndex(RoleManager.TAB_KEY, 0); // its info tab
        ScreensTest.frames(2);
        assertEquals(20, RoleManager.depotSpace); // the account's, as the login's bag gave it
        short[] r = RoleManager.rect;
        ScreensTest.tap(r[0] + r[2] / 2, r[1] + RoleManager.lineHeight * 6 + 40 + RoleManager.ROW_H / 2); // 扩充仓库
        runUntil(() -> RoleManager.depotSpace == 30 && RoleTable.getCountA() == 30);
        SceneManager.goBackScene();
        WorldMapScene.handleSceneTask(4); // opened again
        assertEquals(30, RoleManager.depotSpace);
    }

    @Test
    public void militaryPageListsTheMarchesAndCallsOneBack() throws InterruptedException {
        WorldMapScene.selectedIndex = 2; // a general, and three soldiers of a camp, for him to lead
        WorldMapScene.handleSceneTask(7);
        runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ScreensTest.frames(2);
        long general = ProfileSync.idList[1];
        FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 1);
        runUntil(() -> SceneManager.getScene() == 12);
        FiefJobsTest.key(KeyEvent.KEYCODE_MENU);
        runUntil(() -> GeneralCache.indexOfEntry(0, general) >= 0);
        SceneManager.setScene(9);
        FiefJobsTest.build(5, 4);
        FiefJobsTest.waitFor(() -> PageDataStore.getRepeatCountAt(FiefJobsTest.fief(), FiefJobsTest.slot(5)) == 1, 15000);
        FiefJobsTest.openPlace(5);
        FiefJobsTest.pickDetailRow(FiefJobsTest.detailRow(4614, 1));
        type("3");
        FiefJobsTest.waitFor(() -> PageDataStore.findEffectValue(FiefJobsTest.fief(), 1) == 3, 8000);
        ExpeditionJobsTest.giveTroops(general, 3); // its soldier tab: the three are its army
        ExpeditionPage.sendExpedition(3, new long[] { general }, 9003, (byte) 0, (byte) 0, (byte) 0, 0); // on the farthest bandits, 14 s away
        runUntil(() -> ScriptData.getKeys() != null && ScriptData.getKeys().length == 1);

        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 9; // the military building
        WorldMapScene.handleSceneTask(7);
        assertEquals(32, SceneManager.getScene());
        runUntil(() -> MilitaryScreen.catalogPhases.length == 1 && MilitaryScreen.catalogPhases[0] == 5); // destroying
        short[] s = ListManager.getStats(MilitaryScreen.LIST_KEY);
        ScreensTest.tap(s[0] + 20, s[1] + ListManager.itemOffset(MilitaryScreen.LIST_KEY, 0) - s[4] + MilitaryScreen.lineHeight / 2); // a tap on its row
        long tapped = System.currentTimeMillis();
        runUntil(() -> MilitaryScreen.catalogPhases.length == 1 && MilitaryScreen.catalogPhases[0] == 6 // called back
                && MilitaryScreen.screenState == MilitaryScreen.STATE_CATALOG && System.currentTimeMillis() - tapped > 100); // past the tap's press delay
        ScreensTest.frames(1); // a frame after it: one tap, one order
        runUntil(() -> MilitaryScreen.screenState == MilitaryScreen.STATE_CATALOG);
        assertFalse(TipDialog.tipText, TipDialog.isVisible()); // no refusal
        assertEquals(6, MilitaryScreen.catalogPhases[0]);
    }

    @Test
    public void recruitListComesBackFromAHireInItsLayoutWithoutTheGeneralHired() throws InterruptedException {
        WorldMapScene.selectedIndex = 2; // the recruit building
        WorldMapScene.handleSceneTask(7);
        runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ScreensTest.frames(2);
        int listHeight = ProfileSync.panelHeight2;
        int rows = ProfileSync.idList.length;
        long hired = ProfileSync.idList[0];
        FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 0); // the general's page
        runUntil(() -> ProfileSync.pendingAction == 17);
        FiefJobsTest.key(KeyEvent.KEYCODE_MENU); // its hire
        runUntil(() -> GeneralCache.indexOfEntry(0, hired) >= 0);
        FiefJobsTest.key(KeyEvent.KEYCODE_BACK); // the list again
        assertEquals(listHeight, ProfileSync.panelHeight2);
        runUntil(() -> ProfileSync.idList.length == rows - 1 && ListManager.getItemCount(ProfileSync.itemlistRecruitKey) == rows - 1);
    }

    /** Types into the open text input and confirms it. */
    static void type(String text) throws InterruptedException {
        ScreensTest.frames(1);
        SocialJobsTest.runUntil(true, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); // the input dialog is posted to the UI thread
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!(views.peek() instanceof EditText)) {
            View v = views.pop();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        ((EditText) views.peek()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreensTest.frames(2);
    }

    @Test
    public void generalWearsEquipmentFromTheMallAndItsSoulPageOpens() throws InterruptedException {
        ChatPanel.showItemShortage(); // the tip after which the game opens the mall
        TipDialog.clearPressDelay(); // the last test's press, which the mall would take as its switch button's
        SceneManager.setScene(28);
        MallPanel.open();
        MallPanel.selectTab(2); // its third page: equipment
        runUntil(() -> MallPanel.goodsIds != null && MallPanel.goodsIds[3] != null);
        ScreensTest.tap(100, 200); // its first row, the top slot's
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> UnitStats.getPlayerIds() != null && UnitStats.getPlayerIds().length == 1); // a unit of the bag
        TipDialog.setTipVisible(false);

        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 2; // a general from the recruit building
        WorldMapScene.handleSceneTask(7);
        runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ScreensTest.frames(2);
        long general = ProfileSync.idList[0];
        FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 0);
        runUntil(() -> SceneManager.getScene() == 12);
        FiefJobsTest.key(KeyEvent.KEYCODE_MENU);
        runUntil(() -> GeneralCache.indexOfEntry(0, general) >= 0);
        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 3; // the generals tab, its row's detail
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        FiefJobsTest.pickRow(ProfileSync.tabKey, GeneralCache.indexOfEntry(0, general));
        FiefJobsTest.command("popup_addsoldier");
        equipTab();
        tapTopSlot(); // empty: its popup's equip, the store's unit
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> ProfileSync.detailState == 1);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> UnitStats.getPlayerIds().length == 0); // worn
        TipDialog.setTipVisible(false);
        // the tab, its slot's popup opening: they show the piece at once, without a tab switch
        runUntil(() -> ProfileSync.cityTimes != null && ProfileSync.cityTimes[1] != -1);
        tapTopSlot(); // worn: its popup's 炼魂
        ItemGroups.selectItem("equippop", "equippop_lianhun");
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(9, ProfileSync.detailState);
        runUntil(() -> UnitStats.getLevelTableArray() != null); // its material table (25215)
    }

    /** The general detail's equipment tab, opened again: it asks for the general's slots (4688). */
    static void equipTab() throws InterruptedException {
        TabBar.setSelectedIndex("general_labelname", 0);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("general_labelname", 3);
        runUntil(() -> ProfileSync.cityTimes != null);
    }

    static void tapTopSlot() throws InterruptedException {
        TipDialog.clearPressDelay();
        ScreensTest.tap(ProfileSync.tabRectFirst[0] + 5, ProfileSync.tabRectFirst[1] + 5);
        runUntil(() -> ProfileSync.pendingAction == 18);
    }
}
