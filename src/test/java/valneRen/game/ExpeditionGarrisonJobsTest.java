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
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.ScriptState;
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

    @Test
    public void theGarrisonRowOpensItsPageWithTheFief() throws InterruptedException {
        // a general hired at the recruit building
        WorldMapScene.selectedIndex = 2;
        WorldMapScene.handleSceneTask(7);
        GeneralsJobsTest.runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 12);
        ExpeditionJobsTest.key(KeyEvent.KEYCODE_MENU);
        GeneralsJobsTest.runUntil(() -> GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0).length == 1);
        SceneManager.setScene(9);
        // the first heartbeat brings the login's load: its table names the country of the fief's city (grade 0)
        ExpeditionJobsTest.waitFor(() -> ScriptState.lookupText(CityTable.getGrade(PageDataStore.getParentId(
                PageDataStore.indexOfId(WorldMapScene.currentMapId)))).length() > 0, 15000);

        // the map's expedition button opens the page's seven rows; the last one, the garrison, is tapped
        WorldMapScene.handleSceneTask(1);
        ScreensTest.frames(5);
        assertEquals(10, ExpeditionPage.screenMode);
        ExpeditionJobsTest.tap(190, 412);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.screenMode == 5); // the row's press delay
        assertEquals(0, ExpeditionPage.pendingAction3);
        assertEquals(15, SceneManager.getScene());

        // it opens on its third tab; its first, tapped, lists the fief (its level, its city and the city's country, its
        // generals), drawn frame after frame
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 3);
        assertEquals(2, TabBar.getSelectedIndex("garrison"));
        ExpeditionJobsTest.tap(50, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 0);
        assertEquals(0, TabBar.getSelectedIndex("garrison"));
        assertEquals(1, ExpeditionPage.totalCount);
        ScreensTest.frames(5);
        assertEquals(5, ExpeditionPage.screenMode);
    }
}
