package valneRen.game;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.SceneManager;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

/**
 * The expedition menu's Seize and Attack rows through the client and the stand-in together: each page's lists,
 * a row that acts, and the way back to the menu by the back key and by the page's Return.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ExpeditionTargetsJobsTest {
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

    /** The expedition menu (the map's expedition button, once the fief has a general) and a tap on its row. */
    static void openRow(int row) throws InterruptedException {
        ExpeditionJobsTest.hire();
        WorldMapScene.handleSceneTask(1);
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.screenMode == 10 && ExpeditionPage.rowLevels != null, 3000);
        assertEquals(15, SceneManager.getScene());
        short[] r = ExpeditionPage.rowLevels[row];
        ExpeditionJobsTest.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** A tap on a button of the page's bottom group. */
    static void tapItem(String group, String item) {
        ExpeditionJobsTest.tap(ItemGroups.getItemX(group, item) + 5, ItemGroups.getItemY(group, item) + 5);
    }

    /** The page's list: the cursor moved down to that row with the keys, and the row confirmed. */
    static void pickRow(int row) {
        while (ListManager.getCursor("capturecountry") < row) {
            ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        ExpeditionJobsTest.waitFor(done, 5000);
    }

    @Test
    public void theSeizePagesListsActAndTheBackKeyLeavesIt() throws InterruptedException {
        CorpsJobsTest.logInAs("ann"); // bob, signed in before, leads a country of his own, ann's enemy
        openRow(3);
        // its first tab's list (5456) in: that reply's rebuild puts the focus back on the list, so a back key
        // pressed before it, which the press delay holds, would confirm a row instead of leaving
        waitFor(() -> ExpeditionPage.screenMode == 2 && ExpeditionPage.cityNames != null && ExpeditionPage.actionParam == 3);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> ExpeditionPage.screenMode == 10);
        assertEquals(15, SceneManager.getScene());

        // its first tab (5456): the countries other than ann's, each with the cities it holds in her world
        ExpeditionJobsTest.tap(ExpeditionPage.rowLevels[3][0] + 10, ExpeditionPage.rowLevels[3][1] + 10);
        waitFor(() -> ExpeditionPage.cityNames != null && ExpeditionPage.actionParam == 3);
        assertEquals("bob 刘封 曹仁", String.join(" ", ExpeditionPage.cityNames));
        assertEquals(1, ExpeditionPage.cityCounts[1]);
        // 刘封's row: his cities (5458), 新野; its row the fiefs there (4864): none
        pickRow(1);
        waitFor(() -> ExpeditionPage.actionType2 == 1 && ExpeditionPage.actionParam == 1);
        assertEquals("新野", ExpeditionPage.fiefNames[0]);
        pickRow(0);
        waitFor(() -> ExpeditionPage.actionType2 == 2 && ExpeditionPage.actionParam == 0);

        // the third tab (5474): the fiefs of the enemy countries' roles, bob's in 洛阳
        TabBar.setSelectedIndex("capture", 2);
        waitFor(() -> ExpeditionPage.actionType2 == 5 && ExpeditionPage.actionParam == 1);
        assertEquals("bob", ExpeditionPage.missionNames[0]);
        assertEquals("洛阳", ExpeditionPage.missionIcons[0]);
        // the second (5472): their roles; bob's row asks for his fiefs (4880), and his fief's row opens its menu
        TabBar.setSelectedIndex("capture", 1);
        waitFor(() -> ExpeditionPage.actionType2 == 3 && ExpeditionPage.actionParam == 1);
        assertEquals("bob", ExpeditionPage.actionNames[0]);
        assertEquals("bob", ExpeditionPage.countryNames2[0]);
        pickRow(0);
        waitFor(() -> ExpeditionPage.actionType2 == 4 && ExpeditionPage.actionParam == 1);
        assertEquals("bob", ExpeditionPage.guardNames[0]);
        assertEquals("洛阳", ExpeditionPage.nameH[0]);
        pickRow(0);
        waitFor(() -> ExpeditionPage.fiefQueryState == 2);
        assertEquals(ExpeditionPage.armyA[0], CityPanel.targetCityId);
        assertEquals("bob", CityPanel.targetCityName);
    }

    @Test
    public void theAttackPagesListsActAndItsReturnLeavesIt() throws InterruptedException {
        // its first tab (5376): the cities within reach of bob's fief held by others, nearest first, each with its lord
        openRow(4);
        waitFor(() -> ExpeditionPage.screenMode == 3 && ExpeditionPage.cityCount == 3);
        assertEquals("许昌 宛城 新野", String.join(" ", ExpeditionPage.firstCityNames));
        assertEquals("曹仁", ExpeditionPage.firstLordNames[0]);
        // a row opens the city's attack info, which the back key closes
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_DOWN);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> ExpeditionPage.dialogAction == 2 && ExpeditionPage.infoPage >= 0); // past its first frame, whose tab change takes no key
        assertEquals("宛城", ExpeditionPage.cityKey);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_BACK);
        waitFor(() -> ExpeditionPage.dialogAction == 0);
        // its second tab (5378): the cities that the other countries hold
        TabBar.setSelectedIndex("attack", 1);
        waitFor(() -> ExpeditionPage.attackSlot == 1 && ExpeditionPage.cityCount == 2);
        assertEquals("许昌 新野", String.join(" ", ExpeditionPage.secondCityNames));
        tapItem("attack", "attackreturn");
        waitFor(() -> ExpeditionPage.screenMode == 10);
        assertEquals(15, SceneManager.getScene());
    }
}
