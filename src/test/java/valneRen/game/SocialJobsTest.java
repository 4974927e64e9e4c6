package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;

import main.MainMIDlet;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.ScriptState;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;
import valneRen.net.PacketDispatcher;
import valneRen.net.PacketSync;

/** Mail, chat, the country page and the rankings, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SocialJobsTest {
    GameServerStub server;

    @Before
    public void logIn() throws IOException, InterruptedException {
        server = GameServerStub.start(0); // each job on a stand-in of its own
        ScreensTest.logIn(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        ScriptState.setTaskId(-1L); // a corps founded stays the client's for the next job's fresh account
    }

    /** Runs the game (its frames drawn, or only its logic) until the condition holds. */
    static void runUntil(boolean draw, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) { // a minute: a loaded machine's replies take their time
            if (draw) {
                ScreensTest.frames(1);
            } else {
                PacketSync.pumpPackets();
                ScreensTest.update(1);
            }
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void tap(short[] r) {
        ScreensTest.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    static void key(int code) {
        ScreensTest.keyGap();
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ScreensTest.update(1);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ScreensTest.update(1);
    }

    /** The mail building's mail tab, its write page. */
    static void openMail() throws InterruptedException {
        WorldMapScene.selectedIndex = 8; // the mail building
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("menu", 2);
        runUntil(true, () -> MailPanel.currentTab == 2 && MailPanel.menuBounds2 != null);
    }

    /** The mail page opened and a mail written to the own account (bob) sent from its write page, its tip closed. */
    static void mailHiToBob() throws InterruptedException {
        openMail();
        tap(MailPanel.menuBounds2);
        ScreensTest.frames(2);
        MailPanel.receiverText = "bob"; // what the page's three inputs took
        MailPanel.titleText = "Hi";
        MailPanel.bodyText = "see you at noon";
        tap(MailPanel.boundsD);
        runUntil(true, () -> "mail sent to bob".equals(TipDialog.getTipText()));
        TipDialog.setTipVisible(false);
    }

    @Test
    public void mailToTheOwnAccountReachesItsInboxOpensWithItsTextAndIsDeleted() throws InterruptedException {
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the first heartbeat brings the (empty) inbox
        runUntil(true, () -> MailPanel.idTable != null && MailPanel.idTable[0] != null);
        mailHiToBob();
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the heartbeat brings the inbox
        tap(MailPanel.listRect);
        runUntil(true, () -> MailPanel.mailSubMode == 0 && ListManager.getItemCount("mail") == 1);
        int mail = MailPanel.findIndex(0, MailPanel.itemIds2[0]);
        assertEquals("Hi", MailPanel.mailBodies[0][mail]);
        assertEquals("bob", MailPanel.mailSubject[0][mail]);

        short[] rows = ListManager.getStats("mail");
        ScreensTest.tap(rows[0] + 20, rows[1] + 10);
        runUntil(false, () -> MailPanel.bodyTable[0][mail] != null);
        assertEquals("see you at noon", MailPanel.bodyTable[0][mail]);
        assertEquals(MailPanel.modeAction, MailPanel.dialogType); // its detail is open
        key(KeyEvent.KEYCODE_BACK); // the detail's buttons all answer as its first, a reply
        runUntil(false, () -> MailPanel.dialogType == MailPanel.STATE_NONE);
        TabBar.setSelectedIndex("menu", 0); // the page left on its first tab, as a new session finds it
        runUntil(true, () -> MailPanel.currentTab == 0);

        // the next login (logged out: the client's mail list cleared): its first heartbeat lists the mail, once, read
        long id = MailPanel.idTable[0][mail];
        SceneManager.logoutAndReset();
        CorpsJobsTest.logInAs("bob");
        PacketBuffer.addPacket((short) 4368, new byte[0]);
        runUntil(true, () -> MailPanel.idTable != null && MailPanel.idTable[0] != null && MailPanel.idTable[0][0] == id);
        assertEquals(-1L, MailPanel.idTable[0][1]);
        assertEquals(1, MailPanel.mailFlags[0][0]);
        WorldMapScene.selectedIndex = 8; // the page's first open in the session lists the mail it holds
        WorldMapScene.handleSceneTask(7);
        runUntil(true, () -> ListManager.getItemCount("all") == 1);
        TabBar.setSelectedIndex("menu", 2); // its mail tab
        runUntil(true, () -> MailPanel.currentTab == 2 && MailPanel.menuBounds2 != null);

        tap(MailPanel.listRect);
        ScreensTest.frames(2);
        tap(MailPanel.fieldTwoRect); // delete the inbox's mails
        runUntil(false, () -> MailPanel.dialogType == MailPanel.STATE_TAB_SEVEN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its question's first answer
        runUntil(false, () -> MailPanel.getMailIds(0).length == 0);
        assertEquals(24, SceneManager.getScene());
        tap(MailPanel.closeButtonRect); // the page's close button leaves it for the map
        runUntil(false, () -> SceneManager.getScene() == 9);
    }

    @Test
    public void allTabsDeleteAllAsksAndDeletesTheMails() throws InterruptedException {
        mailHiToBob();
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the heartbeat brings the inbox
        TabBar.setSelectedIndex("menu", 0); // the all tab
        runUntil(true, () -> MailPanel.currentTab == 0 && ListManager.getItemCount("all") == 1);
        tap(MailPanel.fieldTwoRect); // delete all
        runUntil(false, () -> MailPanel.dialogType == MailPanel.STATE_TAB_SEVEN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its question's first answer
        runUntil(true, () -> MailPanel.getMailIds(0).length == 0);
    }

    @Test
    public void mailRemovedFromAFullInboxLeavesItsLastSlotEmpty() {
        MailPanel.initMailArrays(0);
        for (int n = 0; n < 50; n++) {
            MailPanel.idTable[0][n] = n + 1;
        }
        MailPanel.removeMessage(0, 1);
        assertEquals(50, MailPanel.idTable[0][48]);
        assertEquals(-1L, MailPanel.idTable[0][49]); // not mail 50 a second time
        MailPanel.initMailArrays(0); // the inbox empty again, as the next job's login finds it
    }

    @Test
    public void newQuestionIsPutOnTopOfTheQuestionList() throws IOException {
        PacketDispatcher.dispatch((short) -7632, ScreensTest.bytes((short) 0, (byte) 0, (byte) 1, 1L, "Q1", (byte) 0, (byte) 0, 0L), "packetExe");
        PacketDispatcher.dispatch((short) -7632, ScreensTest.bytes((short) 0, (byte) 1, (byte) 1, 2L, "Q2", (byte) 0, (byte) 0, 0L), "packetExe"); // subtype 1: one new
        assertArrayEquals(new long[] {2L, 1L}, MailPanel.itemIds);
        assertEquals("Q1", MailPanel.titles[1]);
    }

    @Test
    public void outboxOpenedBeforeAnyMailListIsEmpty() throws InterruptedException {
        SceneManager.logoutAndReset(); // logged out: the client's mail lists cleared
        CorpsJobsTest.logInAs("bob");
        WorldMapScene.selectedIndex = 8; // the mail page, its mail tab, opened before the first heartbeat's load is in
        WorldMapScene.handleSceneTask(7);
        TabBar.setSelectedIndex("menu", 2);
        ScreensTest.update(1);
        tap(MailPanel.cancelRect); // the outbox
        assertEquals(1, MailPanel.mailSubMode);
        assertEquals(0, ListManager.getItemCount("mail"));
    }

    @Test
    public void chatLineSentOnTheCityChannelShowsInTheChatPanel() throws InterruptedException {
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the first heartbeat brings the (empty) chat lines
        BattleLauncher.launch(); // the world map (6), which draws the chat ticker
        runUntil(true, () -> ChatPanel.tickerVisible);
        ScreensTest.tap(ChatPanel.listX + 4, ChatPanel.listY + 4);
        ScreensTest.frames(1);
        assertEquals(1, ChatPanel.layoutMode); // the full panel
        assertTrue(ChatPanel.trySend(ChatPanel.channelIndexOf(4), CityTable.getOwnedIds()[0], "hello all", ""));
        runUntil(true, () -> ListManager.getItemCount(ChatPanel.listKey) == 1);
        String[] line = ChatPanel.msgLines[0][0];
        assertTrue(String.join("", line).endsWith("bob\uff1ahello all"));
        assertEquals(5, ChatPanel.msgTypes[0]); // the city channel
    }

    @Test
    public void rankingsListTheAccountsAndTheCorpsWhoseRowOpensItsRecord() throws InterruptedException {
        WorldMapScene.handleSceneTask(3); // the country page
        ScreensTest.frames(2);
        CountryPage.sendCorpCreateRequest("Tigers");
        runUntil(true, () -> ScriptState.getTaskId() != -1);
        CountryScreen.level = 0; // its situation list's rankings row, confirmed
        CountryScreen.cellHeight = 3;
        CountryScreen.applyLevelState();
        for (int tab = 0; tab < 4; tab++) {
            TopListPage.setTopListTab(tab);
            int t = tab;
            runUntil(true, () -> TopListPage.names[t] != null);
            assertEquals(tab == 3 ? "Tigers" : "bob", TopListPage.names[tab][0]);
            assertEquals("bob", TopListPage.groups[tab][0]); // its country
        }
        assertTrue(TopListPage.values[0][0] >= 1000); // coin
        assertEquals(1, TopListPage.values[2][0]); // its country's members
        assertEquals(TopListPage.values[0][0] + TopListPage.values[1][0], TopListPage.values[3][0], 2); // its members' coin and food
        short[] l = ListManager.getStats(TopListPage.LIST_KEY);
        ScreensTest.tap(l[0] + 20, l[1] + 8); // the corps' row, confirmed once its press delay ends
        runUntil(true, () -> TopListPage.state == TopListPage.STATE_DETAIL);
        assertEquals("Tigers", TopListPage.detailLines[0]);
        assertEquals("bob", TopListPage.detailLines[1]); // its leader
        assertEquals("Lv1  1/10", TopListPage.detailLines[4]);
        key(KeyEvent.KEYCODE_BACK); // back to the list
        runUntil(true, () -> TopListPage.state == TopListPage.STATE_LIST);
    }

    @Test
    public void anotherAccountsTapOnACorpsRowInTheRankingsOpensThatCorpsRecord() throws InterruptedException {
        WorldMapScene.handleSceneTask(3); // bob founds Tigers
        ScreensTest.frames(2);
        CountryPage.sendCorpCreateRequest("Tigers");
        runUntil(true, () -> ScriptState.getTaskId() != -1);
        ScriptState.setTaskId(-1L); // cara's client: in no corps
        CorpsJobsTest.logInAs("cara");
        WorldMapScene.handleSceneTask(3); // cara's rankings, their corps tab: Tigers
        ScreensTest.frames(2);
        CountryScreen.level = 0;
        CountryScreen.cellHeight = 3;
        CountryScreen.applyLevelState();
        TopListPage.setTopListTab(3);
        runUntil(true, () -> TopListPage.names[3] != null && TopListPage.names[3].length == 1);
        short[] l = ListManager.getStats(TopListPage.LIST_KEY);
        ScreensTest.tap(l[0] + 20, l[1] + 8); // its row: the record of a corps not cara's, in its other shape
        runUntil(true, () -> TopListPage.state == TopListPage.STATE_DETAIL);
        assertEquals("Tigers", TopListPage.detailLines[0]);
        assertEquals("bob", TopListPage.detailLines[1]); // its leader
        assertEquals("Lv1  1/10", TopListPage.detailLines[4]);
    }

    @Test
    public void armyAndAlliesTabsShowTheirEmptyListsInsteadOfWaiting() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 3); // the army tab
        runUntil(true, () -> ArmyPanel.armyCounts != null && !ArmyPanel.armyFetchedA);
        assertEquals(1, ArmyPanel.armyCounts[0][0]); // page 1 of 1, no corps
        assertEquals(0, ListManager.getItemCount("tabarmy"));
        TabBar.setSelectedIndex("country", 4); // the allies tab
        runUntil(true, () -> AllyPanel.allyNames != null && AllyPanel.allyNames[0] != null);
        assertEquals(0, AllyPanel.allyNames[0].length);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void contactPickedOnTheWritePageFillsItsReceiver() throws InterruptedException {
        mailHiToBob(); // a mail to the own account makes it a contact
        assertEquals("", MailPanel.receiverText);
        tap(MailPanel.choiceBoundsA); // the contacts
        runUntil(true, () -> MailPanel.contactNames != null && MailPanel.contactNames.length == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its first row
        runUntil(true, () -> MailPanel.dialogType == MailPanel.STATE_NONE);
        assertEquals("bob", MailPanel.receiverText);
    }

    @Test
    public void corpsFoundedOnTheArmyTabShowsItsRecordAndItsMembers() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 3); // the army tab: the corps to join (none)
        runUntil(true, () -> ArmyPanel.armyCounts != null);
        tap(ArmyPanel.cityInfoRect); // found a corps
        runUntil(true, () -> ArmyPanel.pendingAction3 == 0 && CountryScreen.menuIndex == 4);
        tap(CountryScreen.adjustRect); // its name
        runUntil(true, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("Tigers");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runUntil(true, () -> "Tigers".equals(ArmyPanel.adjustTitle));
        ScreensTest.tap(ItemGroups.getItemX("army", "sure") + 5, ItemGroups.getItemY("army", "sure") + 5);
        runUntil(true, () -> ScriptState.getTaskId() != -1 && CountryScreen.menuIndex == 0);
        assertEquals("Tigers", ScriptState.getTaskName());
        assertEquals("bob", ScriptState.getNoteC()); // its leader
        tap(ArmyPanel.countryRect); // the member tab
        runUntil(true, () -> ArmyPanel.activeCountry == 1 && ListManager.getItemCount("tabarmy") == 1);
        assertEquals("bob", ArmyPanel.listNames[0]);
    }

    /** A corps founded (its create page's request) and the army tab on its info tab. */
    static void foundCorps() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        CountryPage.sendCorpCreateRequest("Tigers");
        runUntil(true, () -> ScriptState.getTaskId() != -1);
        TabBar.setSelectedIndex("country", 3);
        runUntil(true, () -> ListManager.getItemCount("tabarmy") == 7);
    }

    @Test
    public void corpsPageShopButtonOpensTheShopOnATap() throws InterruptedException {
        foundCorps();
        tap(ArmyPanel.extraButtonRect);
        runUntil(true, () -> ArmyPanel.pendingAction3 == 17 && CountryScreen.menuIndex == 4);
    }

    static void tapRow(int row) {
        short[] l = ListManager.getStats("tabarmy");
        ScreensTest.tap(l[0] + 20, l[1] + ListManager.itemOffset("tabarmy", row) + 8);
    }

    @Test
    public void corpsDeputiesAndMembersRowsListTheFounder() throws InterruptedException {
        foundCorps();
        tapRow(2); // the deputies
        runUntil(true, () -> ArmyPanel.pendingAction3 == 14 && CountryScreen.menuIndex == 4);
        assertEquals(1, ListManager.getItemCount(ArmyPanel.deputyHeaderList));
        key(KeyEvent.KEYCODE_BACK);
        runUntil(true, () -> CountryScreen.menuIndex == 0);
        tapRow(3); // the members' management
        runUntil(true, () -> ArmyPanel.pendingAction3 == 2 && ListManager.getItemCount("armymember") == 1);
        assertEquals("bob", CountryPanel.memberNames2[0][0]);
    }

    @Test
    public void changeOfCountryJoinsALordsCountryWhoseEventsTellOfIt() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        tap(CountryScreen.buttonBounds); // change country: its founding record (none), then the list of countries
        runUntil(true, () -> ListManager.getItemCount("changecountry") == 3);
        assertEquals("曹仁", AllyPanel.allyNames[1][2]);
        ListManager.setCursor("changecountry", 2);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its record opens its join page
        runUntil(true, () -> CountryPage.countryStage == 4);
        int[] join = LoginScreen.loginRect;
        ScreensTest.tap(join[0] + join[2] / 2, join[1] + join[3] / 2);
        runUntil(true, () -> CountryPage.pendingFlag == 1); // its two questions, answered yes
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(true, () -> CountryPage.pendingFlag == 3);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(true, () -> "曹仁".equals(ScriptState.getPlayerName()));
        assertEquals(0, CountryScreen.menuIndex);
        TipDialog.setTipVisible(false);

        TabBar.setSelectedIndex("country", 2); // the trends tab, its events
        ScreensTest.frames(2);
        tap(CountryPage.tab1Rect);
        runUntil(true, () -> ListManager.getItemCount("trends") == 1);
        assertEquals("bob joined", CountryScreen.countryContents[0]);
    }
}
