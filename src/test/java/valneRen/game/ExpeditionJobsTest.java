package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import main.MainMIDlet;
import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.ScriptData;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

/**
 * The expedition through the client and the stand-in together: a new account hires a general, trains troops for its
 * army, and from the fief map's expedition page marches it on a bandit camp, tapped and keyed as a player does; the
 * march's fight and its return come back in the heartbeat's load, the fight's report in the mail.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the camp's mail report read before the mine's fight leaves its own in the client
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ExpeditionJobsTest {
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

    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(ms, 60000); // ms as on a quiet machine, a minute at least on a loaded one
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void key(int code) {
        ScreensTest.keyGap();
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ScreensTest.frames(1); // held one frame: a key held over two repeats once a frame takes 150 ms
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ScreensTest.frames(8);
    }

    static void tap(int x, int y) {
        long t = SystemClock.uptimeMillis();
        MainMIDlet.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ScreensTest.frames(2);
        MainMIDlet.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ScreensTest.frames(10);
    }

    static int fief() {
        return PageDataStore.indexOfId(WorldMapScene.currentMapId);
    }

    /** Opens a place of the fief map and confirms the detail's row that sends that request with that kind or soldier. */
    static void pickPlaceRow(int place, int code, int arg) {
        WorldMapScene.selectedIndex = (byte) (10 + place);
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        int row = 0;
        while (BattleView.detailCodes[row] != code || BattleView.detailArgs[row] != arg) {
            row++;
        }
        while (ListManager.getCursor(BattleView.PICK_KEY) < row) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** The general's soldier tab: its first idle soldier's row, that many typed in its adjust dialog, and Sure (4646). */
    static void giveTroops(long general, int troops) throws InterruptedException {
        GeneralPageJobsTest.command(general, "popup_addsoldier");
        GeneralsJobsTest.runUntil(() -> ProfileSync.autoAssignFlag == 2);
        FiefJobsTest.pickRow("itemlist_addso", 0);
        GeneralsJobsTest.runUntil(() -> ProfileSync.pendingAction == 13);
        ItemGroups.selectItem("adjust", "inputadjust"); // the keys, as a tap's confirm waits on the wall clock's press delay
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.type("" + troops);
        ItemGroups.selectItem("adjust", "sureadjust");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        long army = GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, general));
        waitFor(() -> SlotTable.getExtra(army) == troops && !TipDialog.visible, 10000);
        SceneManager.setScene(9);
    }

    static EditText findEdit(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    /** A general hired at the recruit building, back on the fief map: its id. */
    /** An infantry camp built in place 7 and that many soldiers trained in it: the fief's idle troops. */
    static void train(int soldiers) throws InterruptedException {
        pickPlaceRow(7, 4608, 4);
        waitFor(() -> PageDataStore.getStateKind(fief(), PageDataStore.findSlotIndex(fief(), 7)) == 1 && PageDataStore.getRepeatCountAt(fief(), PageDataStore.findSlotIndex(fief(), 7)) == 1, 15000); // the timer's end, which refreshes an open menu
        pickPlaceRow(7, 4614, 1);
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(count.getWindow().getDecorView()).setText(String.valueOf(soldiers));
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> PageDataStore.findEffectValue(fief(), 1) == soldiers, 20000);
    }

    /** a general with 4 troops marching on the camp afar, at (4, 5): a way of 14 s */
    static long marchOnTheCampAfar() throws InterruptedException {
        long general = hire();
        train(4);
        giveTroops(general, 4);
        WorldMapScene.handleSceneTask(1);
        ScreensTest.frames(5);
        tap(160, 95);
        waitFor(() -> ExpeditionPage.entryCount == 3, 5000);
        coordinates("10", "10");
        waitFor(() -> ExpeditionPage.entryCount == 1, 5000);
        march(general, 4);
        return general;
    }

    /** The first row's march button, the general picked, the march's cost asked for (5408), then the march (5410). */
    static void march(long general, int troops) throws InterruptedException {
        tap(150, 97);
        waitFor(() -> ExpeditionPage.phase == 2, 2000);
        key(KeyEvent.KEYCODE_MENU);
        waitFor(() -> ExpeditionPage.phase == 4 && ExpeditionPage.expedStep == 8, 2000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> ExpeditionPage.slotIds[0] == general, 2000);
        tap(57, 418);
        waitFor(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == troops, 5000);
        tap(57, 418);
        waitFor(() -> ExpeditionPage.expedStep == 11 && ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0, 5000);
    }

    /** The march sent has fought: on its way back (6), or back already, as the heartbeat's load 10 s on can find it. */
    static boolean fought() {
        int march = ScriptData.findIndexByKey(ExpeditionPage.expedId);
        return march < 0 || ScriptData.getTier(march) == 6;
    }

    static long hire() throws InterruptedException {
        WorldMapScene.selectedIndex = 2;
        WorldMapScene.handleSceneTask(7);
        waitFor(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1, 5000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> SceneManager.getScene() == 12, 3000);
        key(KeyEvent.KEYCODE_MENU);
        waitFor(() -> GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0).length == 1, 5000);
        SceneManager.setScene(9);
        return GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0)[0];
    }

    @Test
    public void aGeneralMarchesOnABanditCampAndItsFightComesBack() throws InterruptedException {
        long general = hire();
        // an infantry camp in place 7, and four soldiers trained in it: the fief's idle troops; the general leads none
        train(4);
        long army = GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, general));
        assertTrue(SlotTable.getExtra(army) <= 0);
        // its soldier tab gives it the four: its army, which leaves the idle troops
        giveTroops(general, 4);
        assertEquals(0, PageDataStore.findEffectValue(fief(), 1));

        // the map's expedition button, the page's first row (the bandit camps), the first camp, its march button
        WorldMapScene.handleSceneTask(1);
        ScreensTest.frames(5);
        assertEquals(15, SceneManager.getScene());
        tap(160, 95);
        waitFor(() -> ExpeditionPage.entryCount == 3, 5000);
        march(general, 4);
        int march = ScriptData.findIndexByKey(ExpeditionPage.expedId);
        assertEquals("Bandits Lv1", ScriptData.getName(march));
        assertEquals(5, ScriptData.getTier(march)); // destroy

        // it arrives, fights the camp's 50 (four against them lose two) and turns back; once back the page leaves,
        // and the general leads the two
        waitFor(ExpeditionJobsTest::fought, 15000);
        assertEquals(2, SlotTable.getExtra(army));
        waitFor(() -> SceneManager.getScene() == 9 && ScriptData.getKeys().length == 0, 15000);
        assertEquals(2, SlotTable.getExtra(army));
        assertEquals(0, PageDataStore.findEffectValue(fief(), 1));

        // the fight's report in the mail: the mail building's tab of all mails, picked, lists it, a battle report from the camp
        TipDialog.setTipVisible(false); // the march's empty tip, as the tests leave it
        WorldMapScene.selectedIndex = 8;
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        valneRen.game.comUI.TabBar.setSelectedIndex("menu", 1);
        ScreensTest.frames(2);
        valneRen.game.comUI.TabBar.setSelectedIndex("menu", 0);
        waitFor(() -> ListManager.getItemCount("all") == 1, 5000);
        long report = MailPanel.visibleMailIds[0];
        int mail = MailPanel.findIndex(0, report);
        assertEquals(16, MailPanel.flagTable[0][mail]);
        assertEquals("Bandits Lv1: lost", MailPanel.mailBodies[0][mail]);
        // picked, it opens in the report view with its record (4372): its first button asks for its result (4383), which
        // its result page shows, its second (picked at first) for its lines (4381), which its course page shows
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> MailPanel.activeChatChannel == 16 && MailPanel.mailFrom[mail] != null && !TipDialog.visible, 5000);
        assertEquals("Bandits Lv1", MailPanel.mailFrom[mail]);
        assertTrue(MailPanel.extraA[mail][0].startsWith("Attackers: "));
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> MailPanel.detailTexts[mail] != null, 5000);
        assertTrue(MailPanel.detailTexts[mail].startsWith("Attackers: ") && MailPanel.detailTexts[mail].endsWith("\nLost"));
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the result page's back button
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> MailPanel.pageTitle != null && MailPanel.pageTitle.startsWith("Attackers: "), 5000);
    }

    @Test
    public void aMineAroundTheFiefIsMarchedOnAndWonAndTheGarrisonPagesSecondTabListsIt() throws InterruptedException {
        long general = hire();
        // an infantry camp in place 7, twelve soldiers trained in it and given to the general: its army
        train(12);
        giveTroops(general, 12);

        // the expedition page's second row: the world's mines within reach of the fief (5442), the map's bounds for the
        // coordinate box; the first, at (3, 1), held by none, with its ten guards
        WorldMapScene.handleSceneTask(1);
        ScreensTest.frames(5);
        tap(160, 146);
        waitFor(() -> ExpeditionPage.countryNames != null && ExpeditionPage.entryCount == 3, 5000); // the camps' list left 3 too
        assertEquals(100, ExpeditionPage.expedStatusA);
        assertEquals("Mine1", ExpeditionPage.countryNames[0]);
        assertEquals(3, ExpeditionPage.extraX[0]);
        assertEquals(null, ExpeditionPage.extraTitles[0]);
        assertEquals(10, ExpeditionPage.extraSizes[0][0]);
        long mine = ExpeditionPage.extraIds[0];

        // its march button, the general picked, the march's cost (5408), then the march (5410): a capture
        march(general, 12);
        assertEquals(4, ScriptData.getTier(ScriptData.findIndexByKey(ExpeditionPage.expedId)));

        // it arrives, beats the guards (twelve against ten lose five) and turns back; once back the page leaves
        long army = GeneralCache.getKeyR(0, GeneralCache.indexOfEntry(0, general));
        waitFor(() -> SceneManager.getScene() == 9 && ScriptData.getKeys().length == 0, 15000);
        assertEquals(7, SlotTable.getExtra(army));

        // the garrison page's second tab (5492) lists the mine won
        TipDialog.setTipVisible(false); // the march's empty tip, as the tests leave it
        ExpeditionGarrisonJobsTest.openGarrison();
        tap(130, 46);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.listType == 2 && ExpeditionPage.totalCount == 1);
        ScreensTest.frames(5);
        assertEquals(mine, ExpeditionPage.pageIds[0]);
        // its row opens its page (a roster, fiefKind 2), whose 驻防 marches kind 7 on it: 驻守 there until called back
        tap(150, 125);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 2);
        assertEquals(2, ExpeditionPage.fiefKind);
        assertEquals(mine, ExpeditionPage.fiefId);
        tap(68, 417);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.pendingAction3 == 6 && ExpeditionPage.expedStep == 8);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.slotIds[0] == general);
        tap(57, 418);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == 7);
        tap(57, 418);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 11 && ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        int post = ScriptData.findIndexByKey(ExpeditionPage.expedId);
        assertEquals(2, ScriptData.getTier(post));
        assertEquals("Mine1", ScriptData.getName(post));
        MailPanel.clearDetailCaches(); // the fight's report, which the client keeps for the next test's login
    }

    /** A city's neighbours tab's row, its info page's Attack (its figures, 4892), then its attack page's Attack: the fief, the general, the cost (5408), the march (5410). */
    static void attackNeighbour(long city, int row, long general, int troops) throws InterruptedException {
        BattleLauncher.launch();
        CityPanel.cityNames = null;
        WorldJobsTest.openTab(city, 3);
        WorldJobsTest.pumpUntil(() -> CityPanel.cityNames != null);
        WorldJobsTest.openNeighbour(row);
        ExpeditionPage.rewardAmounts = null;
        WorldJobsTest.tapInfo("attackenemy");
        // the page open and past its first frame, whose tab change takes no input (infoPage, -1 at its open)
        waitFor(() -> CityPanel.enterTimer == 19 && ExpeditionPage.rewardAmounts != null && ExpeditionPage.infoPage >= 0, 5000);
        tap(ItemGroups.getItemX("attackinfo", "attackinfoattack") + 5, ItemGroups.getItemY("attackinfo", "attackinfoattack") + 5);
        waitFor(() -> ExpeditionPage.expedStep == 9 || ExpeditionPage.expedStep == 8, 3000);
        if (ExpeditionPage.expedStep == 9) { // the fief to march from (the account's one), unless a march picked it before
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            waitFor(() -> ExpeditionPage.expedStep == 8, 3000);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> ExpeditionPage.slotIds[0] == general, 2000);
        tap(57, 418);
        waitFor(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == troops, 5000);
        tap(57, 418);
        waitFor(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0, 5000);
    }

    @Test
    public void anotherCountrysCityIsAttackedFromItsInfoPageListedAsUnderAttackTakenByTheMarchsFightAndLevied() throws InterruptedException {
        long general = hire();
        train(4);
        giveTroops(general, 4);
        // 新野's neighbours tab, its first row: 宛城, lordless; taking it gives 100 coin a level (a town's 2)
        attackNeighbour(3, 0, general, 4);
        assertEquals(200, ExpeditionPage.rewardAmounts[0]);
        assertEquals("宛城", ScriptData.getName(ScriptData.findIndexByKey(ExpeditionPage.expedId)));
        // while it is on its way (8 s), the challenge page's third row lists the city (6414), and its row its battle page (6416)
        long march = ExpeditionPage.expedId;
        SceneManager.setScene(9);
        BattleInfoPanel.cityNames = null;
        BattleInfoPanel.detailName = null;
        WorldMapScene.handleSceneTask(5);
        waitFor(() -> BattleInfoPanel.cityStatusCode != -1, 5000);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> BattleInfoPanel.cityNames != null, 5000);
        assertEquals("宛城(县城)", BattleInfoPanel.cityNames[0]);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> BattleInfoPanel.detailName != null, 5000);
        assertEquals(march, BattleInfoPanel.detailId);
        assertEquals(4, BattleInfoPanel.detailValue);
        // the list again: it reloads itself when the march arrives, the city fought (2); its notices (6420) give the march's line; opened once more (their
        // Return leaves the key focus on the page's buttons), its row's page asks the battle's info (6418) once the march is home
        for (int open = 0; open < 2; open++) {
            SceneManager.setScene(9);
            BattleInfoPanel.cityNames = null;
            WorldMapScene.handleSceneTask(5);
            waitFor(() -> BattleInfoPanel.cityStatusCode != -1, 5000);
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            waitFor(() -> BattleInfoPanel.cityNames != null && BattleInfoPanel.cityStates[0] == 2, 15000);
            assertTrue(BattleInfoPanel.listRect[3] > 0); // its rows drawn in the list's rect
            if (open == 0) {
                tap(BattleInfoPanel.noticeButtonRect[0] + 5, BattleInfoPanel.noticeButtonRect[1] + 5);
                waitFor(() -> BattleInfoPanel.listState == BattleInfoPanel.reportState && !TipDialog.visible, 5000);
                assertEquals("1. 宛城: taken by bob\n", BattleInfoPanel.infoContent);
                tap(BattleInfoPanel.infoBackButtonRect[0] + 5, BattleInfoPanel.infoBackButtonRect[1] + 5);
                waitFor(() -> BattleInfoPanel.listState == BattleInfoPanel.stateList, 5000);
            }
        }
        BattleInfoPanel.challengeEntryNames = null;
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> BattleInfoPanel.challengeEntryNames != null && BattleInfoPanel.challengeEntryNames[0] != null, 12000);
        assertEquals(3, BattleInfoPanel.listState); // its pages: the general that fought it, with its troops left
        assertEquals(1, ListManager.getItemCount(BattleInfoPanel.keyListData));
        assertEquals(4, BattleInfoPanel.entryIds[0][0]);
        BattleInfoPanel.challengeEntryNames = null; // asked once: its reply ends the wait, and the time run out asks no more
        ScreensTest.frames(40);
        assertFalse(TipDialog.visible);
        assertNull(BattleInfoPanel.challengeEntryNames);
        // it beat the empty garrison: its report in the mail, and the city is the account's
        waitFor(ExpeditionJobsTest::fought, 20000);
        waitFor(() -> MailPanel.mailBodies != null && java.util.Arrays.asList(MailPanel.mailBodies[0]).contains("宛城: won"), 15000);
        MailPanel.clearDetailCaches();
        // its lord now the account (新野's neighbours tab gives it), and of its country: its info page's Levy (4891 by the role's
        // name, then 4914) shows what the city holds, and the levy panel's Collect levies it (4916)
        SceneManager.setScene(6);
        CityPanel.cityNames = null;
        WorldJobsTest.openTab(3, 3);
        WorldJobsTest.pumpUntil(() -> CityPanel.cityNames != null);
        assertEquals("bob", CityPanel.cityLeaders[0]);
        WorldJobsTest.openNeighbour(0);
        CityPanel.copperNeed = 0;
        WorldJobsTest.tapInfo("country_levy");
        waitFor(() -> CityPanel.enterTimer == 10 && CityPanel.copperNeed == 200, 5000);
        assertEquals(0, CityPanel.collectState);
        long coin = valneRen.data.Role.getCoin();
        CityPanel.emptyText = "";
        tap(CityPanel.buttonsAlt[0] + 5, CityPanel.buttonsAlt[1] + 5);
        waitFor(() -> CityPanel.emptyText.startsWith("levied 200 coin"), 5000);
        assertTrue(CityPanel.lastSuccess && valneRen.data.Role.getCoin() >= coin + 200);
    }

    /** The list's coordinate box, opened by the bottom bar's first button: X and Y typed, and Sure. */
    static void coordinates(String x, String y) throws InterruptedException {
        tap(30, 460);
        waitFor(() -> ExpeditionPage.phase == 8, 2000);
        for (String[] field : new String[][] { { "zuobiao_inputX", x }, { "zuobiao_inputY", y } }) {
            tap(ItemGroups.getItemX("inputzuobiaocom", field[0]) + 5, ItemGroups.getItemY("inputzuobiaocom", field[0]) + 5);
            GeneralsJobsTest.type(field[1]);
        }
        tap(ItemGroups.getItemX("inputzuobiaocom", "zuobiao_sure") + 5, ItemGroups.getItemY("inputzuobiaocom", "zuobiao_sure") + 5);
    }

    @Test
    public void aMarchIsSpedUpForGoldFromItsPageAndCalledBack() throws InterruptedException {
        long general = marchOnTheCampAfar();
        long way = ScriptData.getRemaining(ScriptData.findIndexByKey(ExpeditionPage.expedId));
        // its page's speed-up: the item panel, whose use (confirmed) buys it, 2 of the 10 gold: the way left halved
        tap(ExpeditionPage.boxRect[0] + 20, ExpeditionPage.boxRect[1] + 10);
        waitFor(() -> ExpeditionPage.expedStep == 3, 2000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> valneRen.data.UserSession.getLastLoginTime() == 8, 5000);
        assertTrue(ScriptData.getRemaining(ScriptData.findIndexByKey(ExpeditionPage.expedId)) < way / 2 + 500);
        // its adjust tab's call back (its first button, and the hint's Sure): it turns back (6) where it stands
        valneRen.game.comUI.TabBar.setSelectedIndex("expedmenu", 1);
        ScreensTest.frames(2);
        // its second button, the march's strategy popup, and Strongest (5416's mode 1 for all its generals): its reply's row shows it
        tap(ItemGroups.getItemX("adjust", "alladjust") + 5, ItemGroups.getItemY("adjust", "alladjust") + 5);
        waitFor(() -> ExpeditionPage.expedStep == 12 && ExpeditionPage.armyMode == 3, 2000);
        ItemGroups.selectItem("armypop", "strongattack");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> ScriptData.getValueByKey(ScriptData.findIndexByKey(ExpeditionPage.expedId), general) == 1, 5000);
        tap(TipDialog.panelX + 25, TipDialog.closeButtonY + TipDialog.panelHeight - 5 - ExpeditionPage.bottomBarHeight / 2);
        waitFor(() -> ExpeditionPage.expedStep == 5, 2000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0 && ScriptData.getTier(ScriptData.findIndexByKey(ExpeditionPage.expedId)) == 6, 5000);
    }

    @Test
    public void aMarchsGeneralRowOnItsAdjustTabOpensItsPopupWhoseRecallCallsItBackAndItsPageIsLeftWhenItIsHome() throws InterruptedException {
        long general = marchOnTheCampAfar();
        // the adjust tab's general row: its popup (Recall, ..., Return), where the popup's pictures were none and it ended the game
        valneRen.game.comUI.TabBar.setSelectedIndex("expedmenu", 1);
        ScreensTest.frames(2);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> ExpeditionPage.expedStep == 12, 2000);
        // its Recall, the general's tip and its Sure: 5414's reply names that general, and the march turns back (6) where it stands
        ItemGroups.selectItem("armypop", "solecallback");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> ExpeditionPage.expedStep == 7, 2000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> ExpeditionPage.lastValue == general && !TipDialog.visible, 5000);
        assertEquals(6, ScriptData.getTier(ScriptData.findIndexByKey(ExpeditionPage.expedId)));
        // the row again, on its way back: a tip, left up while it comes home; the heartbeat's load drops it and the page
        // is left as without the tip, where the tip held input while the menu's draw read the gone march and ended the game
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(TipDialog.visible && ExpeditionPage.expedStep == 11);
        waitFor(() -> SceneManager.getScene() == 9 && ScriptData.getKeys().length == 0, 15000);
    }

    @Test
    public void theCoordinateBoxListsTheCampsNearThePlaceTyped() throws InterruptedException {
        hire(); // the expedition page lists its camps once the fief has a general
        WorldMapScene.handleSceneTask(1);
        ScreensTest.frames(5);
        tap(160, 95);
        waitFor(() -> ExpeditionPage.entryCount == 3, 5000);
        // an X beyond the map's 100 is refused with its tip, and the box is closed
        coordinates("150", "10");
        waitFor(() -> TipDialog.visible && ExpeditionPage.phase == 0, 3000);
        assertEquals(TextLoader.getText(608, "di_提示坐标超出", null), TipDialog.getTipText());
        TipDialog.setTipVisible(false);
        // (10, 10): of the camps at (2, 3), (3, 4) and (4, 5), only the last is within a page (6 tiles)
        coordinates("10", "10");
        waitFor(() -> ExpeditionPage.entryCount == 1, 5000);
        assertEquals("Bandits Lv3", ExpeditionPage.entryNames[0]);
        // the box's Return goes back to that list
        tap(30, 460);
        waitFor(() -> ExpeditionPage.phase == 8, 2000);
        tap(ItemGroups.getItemX("inputzuobiaocom", "zuobiao_close") + 5, ItemGroups.getItemY("inputzuobiaocom", "zuobiao_close") + 5);
        waitFor(() -> ExpeditionPage.phase == 0, 3000);
        assertEquals(1, ExpeditionPage.entryCount);
    }
}
