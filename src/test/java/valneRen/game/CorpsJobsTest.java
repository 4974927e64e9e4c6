package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.lang.reflect.Field;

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
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptData;
import valneRen.data.ScriptState;
import valneRen.data.UserSession;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.Account;
import valneRen.net.PacketBuffer;

/** The corps' pages (its shop, the escort, the manage tab), through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class CorpsJobsTest {
    GameServerStub server;

    /** Logs in and founds the corps Tigers on the country page's army tab, which then shows the corps' tabs. */
    @Before
    public void foundCorps() throws IOException, InterruptedException {
        server = GameServerStub.start(0);
        ScreensTest.logIn(server.port());
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        long[] shown = ArmyPanel.armyGroups == null ? null : ArmyPanel.armyGroups[0]; // an earlier test's corps list
        TabBar.setSelectedIndex("country", 3);
        SocialJobsTest.runUntil(true, () -> ArmyPanel.armyGroups != null && ArmyPanel.armyGroups[0] != shown); // this tab's
        tap(ArmyPanel.cityInfoRect);
        SocialJobsTest.runUntil(true, () -> ArmyPanel.pendingAction3 == 0 && CountryScreen.menuIndex == 4);
        tap(CountryScreen.adjustRect);
        SocialJobsTest.runUntil(true, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("Tigers");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SocialJobsTest.runUntil(true, () -> "Tigers".equals(ArmyPanel.adjustTitle));
        ScreensTest.tap(ItemGroups.getItemX("army", "sure") + 5, ItemGroups.getItemY("army", "sure") + 5);
        SocialJobsTest.runUntil(true, () -> ScriptState.getTaskId() != -1 && CountryScreen.menuIndex == 0);
    }

    @After
    public void stopServer() {
        TipDialog.setTipVisible(false);
        server.stop();
        ScriptState.setTaskId(-1L); // the corps founded stays the client's for the next job's fresh account
        ExpeditionPage.setExpedId(-1L); // and so does the fief that a march set out from (another account's, after a logInAs)
    }

    /** A tap, and the game run until its press delay (TipDialog's 100 ms) is over. */
    static void tap(int x, int y) throws InterruptedException {
        ScreensTest.tap(x, y);
        long end = System.currentTimeMillis() + 150;
        SocialJobsTest.runUntil(true, () -> System.currentTimeMillis() >= end);
    }

    static void tap(short[] r) throws InterruptedException {
        tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    static void key(int code) {
        ScreensTest.keyGap();
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ScreensTest.frames(1); // held one frame: a key held over two repeats once a frame takes 150 ms
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ScreensTest.frames(8);
    }

    /** A button below the corps' info: tapped, and confirmed by the centre key while a tap only picks it. */
    static void press(short[] button, int action) throws InterruptedException {
        tap(button);
        if (ArmyPanel.pendingAction3 != action) {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        SocialJobsTest.runUntil(true, () -> ArmyPanel.pendingAction3 == action);
    }

    /** The corps' shop button: its goods as this open's reply lists them (an earlier open's rows and balance stay till then). */
    static void openShop() throws InterruptedException {
        long before = shopReplyTime();
        press(ArmyPanel.extraButtonRect, 17);
        SocialJobsTest.runUntil(true, () -> shopReplyTime() > before && ListManager.getItemCount("armyGoodsList") == 3);
    }

    /** When the shop last laid out a goods reply. */
    static long shopReplyTime() {
        try {
            return (long) field(CorpsSmallShop.class, "lastInfoTime");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void corpsShopSellsWhatItsCoinPaysForAndTheEscortAndManageTabLoad() throws InterruptedException {
        tap(ArmyPanel.countryRectC); // the manage tab: its join list (none asked), its duties (the founder leads), its vagrants (none)
        SocialJobsTest.runUntil(true, () -> CountryScene.pageInfo != null && ListManager.getItemCount("recruit") == 0);
        TabBar.setSelectedIndex("manage", 1);
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("point") == 3);
        assertEquals("bob", CountryScreen.dutyMembers[0][0]);
        TabBar.setSelectedIndex("manage", 2);
        SocialJobsTest.runUntil(true, () -> CountryScreen.walkerNames != null);
        assertEquals(0, CountryScreen.walkerNames.length);
        tap(ArmyPanel.countryRectA);
        ScreensTest.frames(2);

        openShop(); // the shop: its goods, the founder's 100 corps coin
        int buyX = TipDialog.panelX + 15; // the goods panel's buy and return buttons
        int buttonY = TipDialog.closeButtonY + TipDialog.bottomY - 38 + 5;
        short[] rows = ListManager.getStats("armyGoodsList");
        tap(rows[0] + 20, rows[1] + 20); // Item1 at 30
        tap(buyX, buttonY);
        SocialJobsTest.runUntil(true, () -> "bought 1".equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        tap(TipDialog.panelX + TipDialog.panelWidth - 20, buttonY);
        tap(rows[0] + 20, rows[1] + rows[5] / 3 + 20); // Item2 at 80, with 70 left
        tap(buyX, buttonY);
        SocialJobsTest.runUntil(true, () -> "not enough corps coin".equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        tap(TipDialog.panelX + TipDialog.panelWidth - 20, buttonY);
        tap(TipDialog.panelX + TipDialog.panelWidth - 20, buttonY); // the shop closed

        TabBar.setSelectedIndex("country", 3);
        ScreensTest.frames(2);
        press(ArmyPanel.orderButtonRect, 16); // the escort: its page laid out, no caravans on the road
        SocialJobsTest.runUntil(true, () -> TabBar.getSelectedIndex("escort") == 0);
        assertEquals(0, ListManager.getItemCount("escort"));
    }

    @Test
    public void manageTabsMemberPopupOpensWithItsButtons() throws InterruptedException {
        tap(ArmyPanel.countryRectC); // the manage tab
        SocialJobsTest.runUntil(true, () -> CountryScene.pageInfo != null && ListManager.getItemCount("recruit") == 0);
        ActionDispatcher.openMenuPopup(1); // a vice's popup, as the members panel (GamePanels) opens it: check, recharge, remove, return
        assertEquals(4, ItemGroups.getItemCount("armymana_pop"));
    }

    @Test
    public void corpsRecordAfterANewLoginShowsTheLevelOpensItsGoodsAndTheLeadersOwnRow() throws InterruptedException {
        ScriptState.setTaskId(-1L); // a new client: no corps record, no member rows
        ScriptState.setExtraA(0);
        ArmyPanel.listIds = null;
        logInAs("bob");
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the login's load: the corps' id
        SocialJobsTest.runUntil(true, () -> ScriptState.getTaskId() != -1);
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 3); // the info tab asks for the corps' record
        SocialJobsTest.runUntil(true, () -> ArmyPanel.listIds != null && "bob".equals(ScriptState.getNoteC()));
        assertEquals("1 1", ScriptState.getExtraA() + " " + ScriptState.getMemberCount());
        openShop(); // the shop: Item1 needs level 1
        short[] rows = ListManager.getStats("armyGoodsList");
        tap(rows[0] + 20, rows[1] + 20);
        int buttonY = TipDialog.closeButtonY + TipDialog.bottomY - 38 + 5;
        tap(TipDialog.panelX + 15, buttonY);
        SocialJobsTest.runUntil(true, () -> "bought 1".equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        tap(TipDialog.panelX + TipDialog.panelWidth - 20, buttonY);
        tap(TipDialog.panelX + TipDialog.panelWidth - 20, buttonY); // the shop closed
        short[] m = ListManager.getStats("tabarmy");
        tap(m[0] + 20, m[1] + ListManager.itemOffset("tabarmy", 1) + 8); // the leader's row: her role page
        SocialJobsTest.runUntil(true, () -> SceneManager.getScene() == 42);
    }

    @Test
    public void escortInfoAndCaravansOpenRefreshAndClose() throws InterruptedException {
        press(ArmyPanel.orderButtonRect, 16);
        SocialJobsTest.runUntil(true, () -> TabBar.getSelectedIndex("escort") == 0);
        tap(60, 440); // the info button: its text
        SocialJobsTest.runUntil(true, () -> BattleScreen.illuText != null && BattleScreen.illuText.startsWith("Silk 200 coin\nTea 400 coin\n3/3 tokens"));
        key(KeyEvent.KEYCODE_BACK);
        SocialJobsTest.runUntil(true, () -> BattleScreen.illuText == null);
        tap(258, 35); // the top-right button: the caravans to send
        SocialJobsTest.runUntil(true, () -> myEscorts() == 2);
        // its refresh: free first, then the confirm of one for gold
        String paid = "re_\u5237\u65b0\u9556\u8f66\u5217\u8868\u786e\u8ba4";
        SocialJobsTest.runUntil(true, () -> {
            if (!paid.equals(TipDialog.getTipText())) {
                ScreensTest.tap(255, 100);
            }
            return paid.equals(TipDialog.getTipText());
        });
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> UserSession.getLastLoginTime() == 0); // its 10 gold taken
        tap(255, 412); // closed: the info button answers again
        tap(60, 440);
        SocialJobsTest.runUntil(true, () -> BattleScreen.illuText != null);
    }

    /** Generals hired at the recruit building, an infantry camp built and troops trained, that many given to each: their ids, on the fief map. */
    static long[] generalsWithTroops(int n, int troops) throws InterruptedException {
        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 2; // the recruit building: its first candidate's page and its hire, then back to the list, n times
        WorldMapScene.handleSceneTask(7);
        ExpeditionJobsTest.waitFor(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1, 5000);
        for (int i = 0; i < n; i++) {
            ScreensTest.frames(2);
            long hired = ProfileSync.idList[0];
            int left = ProfileSync.idList.length - 1;
            FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 0);
            SocialJobsTest.runUntil(true, () -> ProfileSync.pendingAction == 17);
            key(KeyEvent.KEYCODE_MENU);
            SocialJobsTest.runUntil(true, () -> GeneralCache.indexOfEntry(0, hired) >= 0);
            key(KeyEvent.KEYCODE_BACK);
            SocialJobsTest.runUntil(true, () -> ListManager.getItemCount(ProfileSync.itemlistRecruitKey) == left);
        }
        SceneManager.setScene(9);
        long[] generals = GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0);
        ExpeditionJobsTest.pickPlaceRow(7, 4608, 4);
        ExpeditionJobsTest.waitFor(() -> PageDataStore.getStateKind(ExpeditionJobsTest.fief(), PageDataStore.findSlotIndex(ExpeditionJobsTest.fief(), 7)) == 1
                && PageDataStore.getRepeatCountAt(ExpeditionJobsTest.fief(), PageDataStore.findSlotIndex(ExpeditionJobsTest.fief(), 7)) == 1, 15000); // the timer's end, which refreshes an open menu
        ExpeditionJobsTest.pickPlaceRow(7, 4614, 1);
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ExpeditionJobsTest.findEdit(count.getWindow().getDecorView()).setText("" + n * troops);
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ExpeditionJobsTest.waitFor(() -> PageDataStore.findEffectValue(ExpeditionJobsTest.fief(), 1) == n * troops, 10000);
        for (long g : generals) {
            ExpeditionJobsTest.giveTroops(g, troops);
        }
        return generals;
    }

    /** The country page's corps tab, its escort button: the escort on its first tab. */
    static void openEscort() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 3);
        SocialJobsTest.runUntil(true, () -> ArmyPanel.listIds != null);
        press(ArmyPanel.orderButtonRect, 16);
        // this open's info reply, with its tokens: the open clears what an earlier escort left (cachedTime, guardCount)
        SocialJobsTest.runUntil(true, () -> TabBar.getSelectedIndex("escort") == 0 && escortReplyTime() != 0);
    }

    static long escortReplyTime() {
        try {
            return (long) field(EscortPanel.class, "cachedTime");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From the escort, my escorts' first caravan sent with the general (the picker's cursor moved to its row): its tip, closed, and the road tab that the escort then opens with it (and those still on the road). */
    static void sendCaravan(long general, String tip, int onRoad) throws InterruptedException {
        tap(258, 35); // my escorts
        SocialJobsTest.runUntil(true, () -> myEscorts() > 0);
        short[] rows = ListManager.getStats("myEscortList");
        tap(rows[0] + 20, rows[1] + 10); // its first caravan: the general picker
        SocialJobsTest.runUntil(true, () -> ExpeditionPage.expedStep == 8);
        while (ExpeditionPage.candidateUnits[ListManager.getCursor("expedGene")] != general) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the general picked
        SocialJobsTest.runUntil(true, () -> java.util.Arrays.stream(ExpeditionPage.slotIds).anyMatch(id -> id == general));
        tap(57, 418); // its Sure
        SocialJobsTest.runUntil(true, () -> tip.equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> TabBar.getSelectedIndex("escort") == 1 && ListManager.getItemCount("escort") >= onRoad);
    }

    /** My escorts' rows once this escort has their reply (the list keeps an earlier escort's rows till then), else -1. */
    static int myEscorts() {
        try {
            return (long) field(EscortPanel.class, "myEscortDeadline") == 0 ? -1 : ListManager.getItemCount("myEscortList");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The march sped up with all the gold, as its page's speed-up sends it (5412: 2 gold halve its time left), each time till this reply's gold is in. */
    static void speedUp(long march) throws InterruptedException {
        for (long gold = UserSession.getLastLoginTime() - 2; gold >= 0; gold -= 2) {
            long left = gold;
            ExpeditionPage.sendExpeditionSpeedUp(march, 0);
            SocialJobsTest.runUntil(true, () -> UserSession.getLastLoginTime() == left);
        }
    }

    /** The mail building's tab of all mails until it lists a mail of that title (this login's list: the client keeps an earlier account's till then). */
    static void mailListed(String title) throws InterruptedException {
        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 8;
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("menu", 1);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("menu", 0);
        SocialJobsTest.runUntil(true, () -> MailPanel.mailBodies != null && MailPanel.mailBodies[0] != null && java.util.Arrays.asList(MailPanel.mailBodies[0]).contains(title));
    }

    static Object field(Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void aCaravanSentWithAGeneralSpendsATokenTravelsOnTheRoadAndPaysItsRewardOnArrival() throws Exception {
        long general = generalsWithTroops(1, 12)[0];
        openEscort();
        long coin = Role.getCoin();
        sendCaravan(general, "Silk sent", 1);
        assertEquals("Silk", ((String[][]) field(EscortPanel.class, "escortNames"))[1][0]); // on the road tab
        assertEquals(2, field(EscortPanel.class, "guardCount")); // a token spent
        int march = ScriptData.findIndexByKey(ScriptData.getKeys()[0]); // the generals' march, out with their troops
        assertEquals("Silk", ScriptData.getName(march));
        assertEquals(12, ScriptData.getNum(march));
        // sped up to its arrival (its road is two minutes), its reward is the account's: 200 coin, 20 corps coin; the road tab, reloaded, no longer lists it
        speedUp(ScriptData.getKeys()[0]);
        SocialJobsTest.runUntil(true, () -> Role.getCoin() >= coin + 200);
        tap((short[]) field(EscortPanel.class, "escortButtonC"));
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("escort") == 0);
        tap((short[]) field(EscortPanel.class, "escortButtonD")); // the escort closed, the corps shop: 120 corps coin
        openShop();
        assertEquals(120L, field(CorpsSmallShop.class, "infoCoinBalance"));
    }

    @Test
    public void anotherAccountsCaravanStaysOnTheRoadForAnotherRunToRobAndItsReportReachesBothMails() throws Exception {
        tap(ArmyPanel.countryRectC); // Tigers' join mode: anyone joins at once
        SocialJobsTest.runUntil(true, () -> CountryScene.pageInfo != null);
        tap(ItemGroups.getItemX("recruit", "recruitset") + 5, ItemGroups.getItemY("recruit", "recruitset") + 5);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> CountryPage.flowState == 2 && ItemGroups.getSelectedIndex("recruitSet") == 0);
        short[] set = ItemGroups.getGroupRect("recruitSet");
        tap(set[0] + set[2] / 2, set[1] + set[3] / 8);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> !TipDialog.isVisible() && CountryPage.selectedIndex == 0);
        long robber = generalsWithTroops(1, 12)[0];
        // ann joins, and sends a caravan with a general of 10
        annAsksToJoinTigers();
        SocialJobsTest.runUntil(true, () -> "joined Tigers".equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        long guard = generalsWithTroops(1, 10)[0];
        openEscort();
        sendCaravan(guard, "Silk sent", 1);
        // bob's escort: the road's first tab lists ann's caravan (another country's: to rob); its row, the general of 12 picked, marches
        logInAs("bob");
        ExpeditionPage.setExpedId(-1L); // ann's fief and march, as the client keeps them: the picker takes bob's fief's generals
        long coin = Role.getCoin();
        openEscort();
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("escort") == 1);
        assertEquals("ann", ((String[][]) field(EscortPanel.class, "escortOwnerNames"))[0][0]);
        // still on its road for more than the minute that another run takes to reach its escort
        assertTrue(((long[][]) field(EscortPanel.class, "escortArriveTimes"))[0][0] - SceneManager.getTimeMillis() > 60000);
        short[] rows = ListManager.getStats("escort");
        tap(rows[0] + 20, rows[1] + 10);
        SocialJobsTest.runUntil(true, () -> ExpeditionPage.expedStep == 8 && ExpeditionPage.expedType == 17);
        while (ExpeditionPage.candidateUnits[ListManager.getCursor("expedGene")] != robber) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> ExpeditionPage.slotIds[0] == robber);
        tap(57, 418); // its cost (5408), then the march (5410)
        SocialJobsTest.runUntil(true, () -> ExpeditionPage.expedStep == 0);
        tap(57, 418);
        // sped up, it meets the caravan halfway, beats its 10 and takes half its 200 coin (the fief's own coin growing meanwhile); the report in both mails
        SocialJobsTest.runUntil(true, () -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0); // this march's reply: its id
        speedUp(ExpeditionPage.expedId);
        SocialJobsTest.runUntil(true, () -> Role.getCoin() >= coin + 100);
        mailListed("Silk: won");
        logInAs("ann");
        mailListed("bob: lost");
    }

    @Test
    public void withNoTokensLeftTheRefillOffersSureRefillsThemForItsGold() throws Exception {
        long[] generals = generalsWithTroops(3, 10);
        openEscort();
        sendCaravan(generals[0], "Silk sent", 1);
        sendCaravan(generals[1], "Tea sent", 2);
        tap(258, 35); // my escorts, none left: their free refresh
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("myEscortList") == 0);
        tap(255, 100);
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("myEscortList") == 2);
        tap(255, 412); // closed
        sendCaravan(generals[2], "Silk sent", 3);
        assertEquals(0, field(EscortPanel.class, "guardCount"));
        tap(258, 35); // my escorts with no token: the refill's offer, for 5 gold of the 10, and its Sure
        SocialJobsTest.runUntil(true, () -> "re_\u9ec4\u91d1\u8865\u6ee1\u9556\u4ee4\u63d0\u793a".equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> "3 tokens for 5 gold".equals(TipDialog.getTipText()));
        assertEquals(3, field(EscortPanel.class, "guardCount"));
        SocialJobsTest.runUntil(true, () -> UserSession.getLastLoginTime() == 5); // the heartbeat's gold
    }

    @Test
    public void joinListShowsItsPage() throws InterruptedException {
        tap(ArmyPanel.countryRectC); // the manage tab opens on the join list, page 1 of 1
        SocialJobsTest.runUntil(true, () -> CountryScene.pageInfo != null);
        assertEquals("1/1", CountryScene.pageInfo[0] + "/" + CountryScene.pageInfo[1]);
        for (String page : new String[] {"up", "down"}) { // its page buttons on its only page: nothing asked, no wait tip
            tap(ItemGroups.getItemX("recruit", page) + 5, ItemGroups.getItemY("recruit", page) + 5);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertFalse(page, TipDialog.isVisible());
        }
    }

    /** Logs the client in again, as another account of the run (the client keeps what it holds, as between the tests). */
    static void logInAs(String name) throws InterruptedException {
        logInAs(name, "pw");
    }

    static void logInAs(String name, String password) throws InterruptedException {
        SceneManager.setScene(4);
        LoginScreen.init();
        LoginScreen.setAccount(name);
        LoginScreen.setPassword(password);
        SocialJobsTest.runUntil(true, () -> !(Account.slotBusy[0] && Account.slotBusy[1]));
        LoginScreen.startLogin();
        SocialJobsTest.runUntil(true, () -> SceneManager.getScene() == 9 && LoginScreen.pageState != LoginScreen.PAGE_WAIT);
    }

    /** ann, logged in, asks to join bob's Tigers from the army tab. */
    static void annAsksToJoinTigers() throws InterruptedException {
        ScriptState.setTaskId(-1L); // ann's client: in no corps
        logInAs("ann");
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 3); // the army tab lists bob's Tigers to join
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("tabarmy") == 1);
        assertEquals("Tigers", CountryPage.armyTypeNames[0][0]);
        short[] l = ListManager.getStats("tabarmy");
        tap(l[0] + 20, l[1] + 10); // its row: the join popup
        SocialJobsTest.runUntil(true, () -> ArmyPanel.pendingAction3 == 1);
        short[] pop = ItemGroups.getGroupRect("addPop"); // its first button: join
        tap(pop[0] + pop[2] / 2, pop[1] + pop[3] / 4);
    }

    /** ann asks to join bob's Tigers; bob, logged in again, opens the manage tab, whose join list has ann's row. */
    static void annAsksAndBobOpensTheJoinList() throws InterruptedException {
        annAsksToJoinTigers();
        SocialJobsTest.runUntil(true, () -> "asked to join Tigers".equals(TipDialog.getTipText()));
        TipDialog.setTipVisible(false);

        logInAs("bob");
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the first heartbeat brings the login's load: the corps bob founded
        SocialJobsTest.runUntil(true, () -> ScriptState.getTaskId() != -1);
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 3);
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("tabarmy") == 7);
        tap(ArmyPanel.countryRectC); // the manage tab's join list: ann's row drawn
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("recruit") == 1);
        ScreensTest.frames(2);
        assertEquals("ann", CountryScreen.recruitNames[0]);
    }

    @Test
    public void aRoleAsksToJoinTheListedCorpsAndItsLeaderApprovesIt() throws InterruptedException {
        annAsksAndBobOpensTheJoinList();
        tap(ItemGroups.getItemX("recruit", "allagree") + 5, ItemGroups.getItemY("recruit", "allagree") + 5); // approve all: ann
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> CountryScreen.recruitNames != null && CountryScreen.recruitNames.length == 0);
        openMembers(2); // the members' management lists ann
        assertEquals("ann", CountryPanel.memberNames2[0][1]);
    }

    /** The corps' first tab's members row: the members page, once it lists its rows. */
    static void openMembers(int rows) throws InterruptedException {
        tap(ArmyPanel.countryRectA);
        ScreensTest.frames(2);
        short[] m = ListManager.getStats("tabarmy");
        tap(m[0] + 20, m[1] + ListManager.itemOffset("tabarmy", 3) + 8);
        SocialJobsTest.runUntil(true, () -> ArmyPanel.pendingAction3 == 2 && ListManager.getItemCount("armymember") == rows);
    }

    /** A row of the members page tapped: its member popup, whose command at the index given is tapped. */
    static void memberPopup(int row, int command) throws InterruptedException {
        short[] l = ListManager.getStats("armymember");
        tap(l[0] + 20, l[1] + ListManager.itemOffset("armymember", row) + 10);
        SocialJobsTest.runUntil(true, () -> ArmyPanel.pendingAction3 == 3);
        short[] p = ItemGroups.getGroupRect("memberPop");
        tap(p[0] + p[2] / 2, p[1] + p[3] * (2 * command + 1) / ItemGroups.getItemCount("memberPop") / 2);
    }

    @Test
    public void memberPopupOnTheOwnRowReturnsAndChecksTheRolePage() throws InterruptedException {
        openMembers(1);
        memberPopup(0, 1); // check, return
        SocialJobsTest.runUntil(true, () -> ArmyPanel.pendingAction3 == 2);
        memberPopup(0, 0);
        SocialJobsTest.runUntil(true, () -> SceneManager.getScene() == 42);
    }

    @Test
    public void leaderPointsAViceAndKicksAMemberFromTheMemberPopup() throws InterruptedException {
        aRoleAsksToJoinTheListedCorpsAndItsLeaderApprovesIt();
        memberPopup(1, 1); // check, point a vice, kick, return
        SocialJobsTest.runUntil(true, () -> "ann made a deputy".equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the page reloads: ann is a vice
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("armymember") == 2 && CountryPanel.armyCities[0][1] == 1);
        memberPopup(1, 2); // check, remove the vice, kick, return
        SocialJobsTest.runUntil(true, () -> "ann kicked from Tigers".equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("armymember") == 1);
    }

    @Test
    public void aMemberKickingIsRefused() throws InterruptedException {
        aRoleAsksToJoinTheListedCorpsAndItsLeaderApprovesIt();
        logInAs("ann");
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the first heartbeat brings the login's load: bob's corps
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 3);
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("tabarmy") == 7);
        openMembers(2);
        memberPopup(1, 2); // ann's own row: kick
        SocialJobsTest.runUntil(true, () -> "only the corps' leader does that".equals(TipDialog.getTipText()));
    }

    @Test
    public void joinListRowAndJoinModeOpenTheirPopupsOnTheManageTab() throws InterruptedException {
        annAsksAndBobOpensTheJoinList();
        short[] l = ListManager.getStats("recruit");
        tap(l[0] + 20, l[1] + 10); // ann's row, picked and confirmed: its popup (approve, refuse, return)
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> CountryPage.flowState == 2);
        short[] pop = ItemGroups.getGroupRect("pop");
        tap(pop[0] + pop[2] / 2, pop[1] + pop[3] / 2); // its second button, picked and confirmed: refuse ann
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> CountryScreen.recruitNames.length == 0 && CountryPage.flowState == 0);
        tap(ItemGroups.getItemX("recruit", "recruitset") + 5, ItemGroups.getItemY("recruit", "recruitset") + 5); // the join mode
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> CountryPage.flowState == 2 && ItemGroups.getSelectedIndex("recruitSet") == 0);
        assertEquals(1, CountryPage.selectedIndex); // the leader approves who joins
        short[] set = ItemGroups.getGroupRect("recruitSet"); // its last button: return
        tap(set[0] + set[2] / 2, set[1] + set[3] * 7 / 8);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> CountryPage.flowState == 0);
    }

    @Test
    public void joinModeSetThroughItsPopupLetsARoleJoinAtOnce() throws InterruptedException {
        tap(ArmyPanel.countryRectC); // the manage tab's join mode: its popup, on the leader's mode
        SocialJobsTest.runUntil(true, () -> CountryScene.pageInfo != null);
        tap(ItemGroups.getItemX("recruit", "recruitset") + 5, ItemGroups.getItemY("recruit", "recruitset") + 5);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> CountryPage.flowState == 2 && ItemGroups.getSelectedIndex("recruitSet") == 0);
        short[] set = ItemGroups.getGroupRect("recruitSet"); // its first button: anyone joins at once
        tap(set[0] + set[2] / 2, set[1] + set[3] / 8);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> !TipDialog.isVisible() && CountryPage.selectedIndex == 0); // the wait tip closed, the mode shown
        annAsksToJoinTigers();
        SocialJobsTest.runUntil(true, () -> "joined Tigers".equals(TipDialog.getTipText()) && ScriptState.getTaskId() != -1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        openMembers(2); // a member's members page lists the leader and ann
    }

    @Test
    public void leaderEditsTheNoticeThatItsPageShows() throws InterruptedException {
        press(ArmyPanel.firstActionRect, 10); // the notice's page: its edit, typed, and its Sure (5182)
        tap(ItemGroups.getItemX("announce", "announce_repair") + 5, ItemGroups.getItemY("announce", "announce_repair") + 5);
        GeneralsJobsTest.type("Hello all");
        tap(ItemGroups.getItemX("announce", "announce_sure") + 5, ItemGroups.getItemY("announce", "announce_sure") + 5);
        SocialJobsTest.runUntil(true, () -> "Hello all".equals(ScriptState.getNoteA()) && !TipDialog.isVisible()); // the corps' notice, which the page shows
    }

    @Test
    public void leaderLeavingDisbandsTheCorps() throws InterruptedException {
        press(ArmyPanel.leaderButtonRect, 12); // the leader's button: leave, confirmed
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> "Tigers disbanded".equals(TipDialog.getTipText()));
        assertEquals(-1, ScriptState.getTaskId());
    }

    @Test
    public void corpsShopCountSliderSetsTheCountThatBuyBuys() throws InterruptedException {
        openShop();
        short[] rows = ListManager.getStats("armyGoodsList");
        tap(rows[0] + 20, rows[1] + 20); // Item1 at 30, 5 left: its purchase panel
        tap(165, 367); // the count slider, two fifths along
        tap(TipDialog.panelX + 15, TipDialog.closeButtonY + TipDialog.bottomY - 38 + 5);
        SocialJobsTest.runUntil(true, () -> "bought 2".equals(TipDialog.getTipText()));
    }

    @Test
    public void aMembersCaravanCorpsCoinBuysInTheCorpsShop() throws Exception {
        aRoleAsksToJoinTheListedCorpsAndItsLeaderApprovesIt();
        ScriptState.setTaskId(-1L);
        logInAs("ann");
        PacketBuffer.addPacket((short) 4368, new byte[0]); // the login's load: bob's corps
        SocialJobsTest.runUntil(true, () -> ScriptState.getTaskId() != -1);
        long general = generalsWithTroops(1, 12)[0];
        openEscort();
        long coin = Role.getCoin();
        tap(258, 35); // my escorts' second caravan, Tea (40 corps coin), with the general
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("myEscortList") == 2);
        short[] rows = ListManager.getStats("myEscortList");
        tap(rows[0] + 20, rows[1] + ListManager.itemOffset("myEscortList", 1) + 10);
        SocialJobsTest.runUntil(true, () -> ExpeditionPage.expedStep == 8);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> java.util.Arrays.stream(ExpeditionPage.slotIds).anyMatch(id -> id == general));
        tap(57, 418);
        SocialJobsTest.runUntil(true, () -> "Tea sent".equals(TipDialog.getTipText()));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> TabBar.getSelectedIndex("escort") == 1 && ListManager.getItemCount("escort") == 1);
        speedUp(ScriptData.getKeys()[0]);
        SocialJobsTest.runUntil(true, () -> Role.getCoin() >= coin + 400); // arrived
        tap((short[]) field(EscortPanel.class, "escortButtonD"));
        openShop(); // the member's corps shop: its 40 corps coin buy Item1 at 30
        assertEquals(40L, field(CorpsSmallShop.class, "infoCoinBalance"));
        short[] goods = ListManager.getStats("armyGoodsList");
        tap(goods[0] + 20, goods[1] + 20);
        tap(TipDialog.panelX + 15, TipDialog.closeButtonY + TipDialog.bottomY - 38 + 5);
        SocialJobsTest.runUntil(true, () -> "bought 1".equals(TipDialog.getTipText()));
    }
}
