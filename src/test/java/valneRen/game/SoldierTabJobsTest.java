package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.SlotTable;
import valneRen.game.comUI.ItemGroups;

/** A general's soldier tab, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SoldierTabJobsTest {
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

    @Test
    public void soldierTabsExpeditionButtonOpensTheExpeditionPage() throws InterruptedException {
        GeneralPageJobsTest.openRecruitList();
        long general = ProfileSync.idList[0];
        FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 0);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 12);
        FiefJobsTest.key(android.view.KeyEvent.KEYCODE_MENU); // hired
        GeneralsJobsTest.runUntil(() -> GeneralCache.indexOfEntry(0, general) >= 0);
        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 3; // the generals tab: the general's commands, its soldiers
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        FiefJobsTest.pickRow(ProfileSync.tabKey, GeneralCache.indexOfEntry(0, general));
        FiefJobsTest.command("popup_addsoldier");
        GeneralsJobsTest.runUntil(() -> ProfileSync.autoAssignFlag == 2);

        // the page's expedition button (bottom left): the expedition page, drawn frame after frame, not this page
        // without the soldier list that the expedition's start cleared
        short[] b = ProfileSync.buttonBoundsD;
        ExpeditionJobsTest.tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 15);
        ScreensTest.frames(5);
        assertEquals(12, ExpeditionPage.screenMode); // its two choices; the first, selected, lists the fiefs' generals
        FiefJobsTest.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.screenMode == 15);
        assertEquals(15, SceneManager.getScene());
    }

    @Test
    public void soldierTabsAdjustGivesTheGeneralTheSoldierPickedAndItsTipCloses() throws InterruptedException {
        long general = GeneralPageJobsTest.hireBesideThreeIdleSoldiers();
        GeneralPageJobsTest.command(general, "popup_addsoldier");
        GeneralsJobsTest.runUntil(() -> ProfileSync.autoAssignFlag == 2);

        FiefJobsTest.pickRow("itemlist_addso", 0); // the idle soldier's row: the adjust dialog, at its 3
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 13);
        FiefJobsTest.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER); // its Sure
        GeneralsJobsTest.runUntil(() -> !TipDialog.isVisible() && PageDataStore.findEffectValue(FiefJobsTest.fief(), 1) == 0);
        long slot = GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, general));
        assertEquals(1, SlotTable.getTag(slot));
        assertEquals(3, SlotTable.getExtra(slot));
        ItemGroups.selectItem("adjust", "returnadjust"); // the dialog's Return: the tab shows the general's new troops
        FiefJobsTest.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 2 && ProfileSync.currentSoldierType == 1 && ProfileSync.reinforceMax == 3);
    }

    @Test
    public void soldierTabsAdjustDialogTakesLeftRightAndBack() throws InterruptedException {
        long general = GeneralPageJobsTest.hireBesideThreeIdleSoldiers();
        GeneralPageJobsTest.command(general, "popup_addsoldier");
        GeneralsJobsTest.runUntil(() -> ProfileSync.autoAssignFlag == 2);
        FiefJobsTest.pickRow("itemlist_addso", 0); // the adjust dialog, at the idle soldier's 3
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 13);

        FiefJobsTest.key(android.view.KeyEvent.KEYCODE_DPAD_LEFT); // lowers the count, not the scene's tab strip
        long lowered = CountryScreen.adjustValue;
        assertTrue(lowered < 3);
        FiefJobsTest.key(android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(CountryScreen.adjustValue > lowered);
        assertEquals(13, ProfileSync.pendingAction);
        assertEquals(BattleView.TAB_GENERALS, BattleView.tab);
        FiefJobsTest.key(android.view.KeyEvent.KEYCODE_BACK); // the dialog's Return, not the scene's
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 2);
        assertEquals(12, SceneManager.getScene());
    }
}
