package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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
import valneRen.data.Role;
import valneRen.data.RoleTable;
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
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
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
    public void rolePageUsesAndDropsAnItemAndRenamesTheRole() throws InterruptedException {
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
    }

    /** Types into the open text input and confirms it. */
    static void type(String text) {
        ScreensTest.frames(1);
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
}
