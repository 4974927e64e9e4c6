package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.EditText;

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
import valneRen.data.Role;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/** The chat's private dialog over the fief map, and the tips of the market and the mail over their pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ChatAndTipsJobsTest {
    GameServerStub server;

    @Before
    public void logIn() throws IOException, InterruptedException {
        server = GameServerStub.start(0); // a fresh account each job
        ScreensTest.logIn(server.port());
    }

    @After
    public void stop() {
        TipDialog.setTipVisible(false);
        server.stop();
    }

    /** The chat panel's channel menu, its private row, the name typed and its Sure. */
    static void askPrivate(String name) throws InterruptedException {
        ScreensTest.press(ChatPanel.inputRect[0] + 5, ChatPanel.inputRect[1] + ChatPanel.inputRect[3] / 2);
        SocialJobsTest.runUntil(true, () -> ChatPanel.state == 1 && ChatPanel.dialogType == 0);
        short[] menu = ItemGroups.getGroupRect(ChatPanel.menuKey);
        int rowH = TipDialog.getFrameWidth(5);
        ScreensTest.press(menu[0] + menu[2] / 2, menu[1] + 4 + rowH * 3 + rowH / 2); // 私聊
        SocialJobsTest.runUntil(true, () -> ChatPanel.dialogType == 21);
        String field = "0" + ChatPanel.privateCmdKey;
        ScreensTest.press(ItemGroups.getItemX(ChatPanel.privateInputKey, field) + 5, ItemGroups.getItemY(ChatPanel.privateInputKey, field) + 5);
        SocialJobsTest.runUntil(true, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText(name);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SocialJobsTest.runUntil(true, () -> name.equals(ChatPanel.privateNames[0]));
        String sure = "2" + ChatPanel.privateCmdKey;
        ScreensTest.press(ItemGroups.getItemX(ChatPanel.privateInputKey, sure) + 5, ItemGroups.getItemY(ChatPanel.privateInputKey, sure) + 5);
    }

    /** A name the server doesn't find, then the player's own: each tip is over the panel, its dialog closed, and key 23 leaves the channel menu to a tap. */
    @Test
    public void privateChatsRefusedNameClosesItsDialogOverTheFiefMap() throws InterruptedException {
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the heartbeat brings the chat lines: the ticker shows
        SocialJobsTest.runUntil(true, () -> ChatPanel.tickerVisible);
        ScreensTest.press(ChatPanel.listX + 4, ChatPanel.listY + 4);
        assertEquals(1, ChatPanel.layoutMode); // the full panel, over the fief map
        askPrivate("nobody9");
        SocialJobsTest.runUntil(true, () -> TipDialog.visible && !TradeJobsTest.tip("联网查找君主")); // the not-found reply (4384)
        assertEquals(9, SceneManager.getScene());
        assertEquals(0, ChatPanel.state);
        ScreensTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(TipDialog.visible);
        askPrivate(Role.getName());
        SocialJobsTest.runUntil(true, () -> TradeJobsTest.tip("提示不能私聊"));
        assertEquals(0, ChatPanel.state);
        ScreensTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(TipDialog.visible);
        ScreensTest.press(ChatPanel.inputRect[0] + 5, ChatPanel.inputRect[1] + ChatPanel.inputRect[3] / 2);
        SocialJobsTest.runUntil(true, () -> ChatPanel.state == 1 && ChatPanel.dialogType == 0); // the channel menu again
    }

    /** A world line refused for want of item 9: Sure on its dialog opens the mall over the chat on the tab that lists item 9, whose Return gives the chat again, its line drawn and a new one taken. */
    @Test
    public void worldLinesShortageOpensTheMallOverTheChatAndItsReturnTheChat() throws InterruptedException {
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the heartbeat brings the chat lines: the ticker shows
        SocialJobsTest.runUntil(true, () -> ChatPanel.tickerVisible);
        ScreensTest.press(ChatPanel.listX + 4, ChatPanel.listY + 4); // the full panel
        long city = CityTable.getOwnedIds()[0];
        assertTrue(ChatPanel.trySend(ChatPanel.channelIndexOf(4), city, "hello city", ""));
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount(ChatPanel.listKey) == 1);
        long next = System.currentTimeMillis() + 5000; // the chat's interval between lines
        FiefJobsTest.waitFor(() -> System.currentTimeMillis() >= next, 15000);
        assertFalse(ChatPanel.trySend(ChatPanel.channelIndexOf(2), 0, "hello all", "")); // the world channel
        assertEquals(25, ChatPanel.dialogType); // its shortage dialog
        ScreensTest.press(100, 270); // its Sure
        SocialJobsTest.runUntil(true, () -> ChatPanel.dialogType == 26 && MallPanel.panelState == 1);
        SocialJobsTest.runUntil(true, () -> MallPanel.goodsTypes != null && MallPanel.goodsTypes[MallPanel.category] != null
                && ListManager.getItemCount(MallPanel.listName) == MallPanel.goodsTypes[MallPanel.category].length); // the open tab's goods listed
        assertEquals(1, TabBar.getSelectedIndex(MallPanel.panelName)); // the tab that the first commit's Shop.open(1) named
        boolean nine = false;
        for (short type : MallPanel.goodsTypes[MallPanel.category]) {
            nine |= type == 9;
        }
        assertTrue(nine); // item 9 among its goods
        ScreensTest.press(MallPanel.closeRect[0] + 5, MallPanel.closeRect[1] + 5); // the mall's Return
        SocialJobsTest.runUntil(true, () -> ChatPanel.state == 0);
        assertEquals(1, ListManager.getItemCount(ChatPanel.listKey));
        assertTrue(ChatPanel.trySend(ChatPanel.channelIndexOf(4), city, "back in city", ""));
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount(ChatPanel.listKey) == 2);
    }

    /** The full panel open over the fief map, and a city line sent there: its first line's pieces once listed. */
    static String[] sendCityLine(String text, String face) throws InterruptedException {
        PacketBuffer.addPacket((short) 4368, new byte[0]);
        SocialJobsTest.runUntil(true, () -> ChatPanel.tickerVisible);
        ScreensTest.press(ChatPanel.listX + 4, ChatPanel.listY + 4);
        FiefJobsTest.waitFor(() -> SceneManager.currentTime() - ChatPanel.lastSendTime >= 5000L, 6000); // the chat's interval, from a job before
        assertTrue(ChatPanel.trySend(ChatPanel.channelIndexOf(4), CityTable.getOwnedIds()[0], text, ""));
        SocialJobsTest.runUntil(true, () -> lineWith(face) != null);
        return lineWith(face);
    }

    static String[] lineWith(String face) {
        for (String[][] lines : ChatPanel.msgLines) {
            if (lines != null && java.util.Arrays.asList(lines[0]).contains(face)) {
                return lines[0];
            }
        }
        return null;
    }

    /** Text after a face: the line's last piece is that text alone, not the whole line again. */
    @Test
    public void chatLinesTextAfterAFaceIsShownOnce() throws InterruptedException {
        String[] pieces = sendCityLine("hi f//001 all", "f//001");
        assertEquals(" all", pieces[pieces.length - 1]);
        assertEquals("f//001", pieces[pieces.length - 2]);
        ChatPanel.closeFullPanel(); // as its exit closes it, and its lines dropped as a logout drops them, for the next job
        ChatPanel.clear();
    }

    /** A line that ends in a face: the panel draws it. */
    @Test
    public void chatLineEndingInAFaceIsDrawn() throws InterruptedException {
        String[] pieces = sendCityLine("bye f//002", "f//002");
        ScreensTest.frames(3);
        assertEquals("f//002", pieces[pieces.length - 2]);
        ChatPanel.closeFullPanel(); // as its exit closes it, and its lines dropped as a logout drops them, for the next job
        ChatPanel.clear();
    }

    /** The frame's top band: the page's title and tabs, clear of a tip. */
    static int[] topBand(Bitmap frame) {
        int[] pixels = new int[320 * 60];
        frame.getPixels(pixels, 0, 320, 0, 0, 320, 60);
        return pixels;
    }

    /** The market's refusal and the mail's, each tip over its own page, not over the fief map as it was when the page opened. */
    @Test
    public void marketsAndMailsTipsLieOverTheirPages() throws InterruptedException {
        WorldMapScene.selectedIndex = 1; // the market building
        WorldMapScene.handleSceneTask(7);
        TradeJobsTest.until(() -> MarketScene.coinRate != 0);
        TradeJobsTest.key(KeyEvent.KEYCODE_DPAD_DOWN); // the buy tab's gold-for-coin row
        int[] page = topBand(ScreensTest.frames(3));
        TradeJobsTest.trade(1500); // 15 gold, more than the account's 10
        TradeJobsTest.until(() -> TradeJobsTest.tip("黄金不足"));
        assertArrayEquals(page, topBand(ScreensTest.frames(3)));
        TradeJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // closes the tip
        SocialJobsTest.tap(MarketScene.actionBounds); // Return
        TradeJobsTest.until(() -> SceneManager.getScene() == 9);

        WorldMapScene.selectedIndex = 8; // the mail building
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("menu", 2); // the mail tab, its write page
        SocialJobsTest.runUntil(true, () -> MailPanel.currentTab == 2 && MailPanel.menuBounds2 != null);
        SocialJobsTest.tap(MailPanel.menuBounds2);
        page = topBand(ScreensTest.frames(3));
        SocialJobsTest.tap(MailPanel.boundsD); // sent with no receiver
        SocialJobsTest.runUntil(true, () -> TradeJobsTest.tip("提示收件人空"));
        assertArrayEquals(page, topBand(ScreensTest.frames(3)));
    }
}
