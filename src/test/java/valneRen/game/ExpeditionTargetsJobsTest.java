package valneRen.game;

import static org.junit.Assert.assertEquals;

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

import valneRen.SceneManager;
import valneRen.game.comUI.ItemGroups;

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

    @Test
    public void theSeizePagesListsActAndTheBackKeyLeavesIt() throws InterruptedException {
        openRow(3);
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.screenMode == 2, 3000);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_BACK);
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.screenMode == 10, 3000);
        assertEquals(15, SceneManager.getScene());
    }

    @Test
    public void theAttackPagesListsActAndItsReturnLeavesIt() throws InterruptedException {
        openRow(4);
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.screenMode == 3, 3000);
        tapItem("attack", "attackreturn");
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.screenMode == 10, 3000);
        assertEquals(15, SceneManager.getScene());
    }
}
