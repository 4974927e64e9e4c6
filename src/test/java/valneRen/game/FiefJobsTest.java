package valneRen.game;

import static org.junit.Assert.assertEquals;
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
import valneRen.data.UserSession;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

/**
 * The fief's jobs through the client and the stand-in together: a new account (its hall in place 1) logs in, the
 * fief map opens a slot as its own code does (WorldMapScene.handleSceneTask), and the detail's rows, the fief
 * view's tabs and the recruit page are tapped as a player taps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class FiefJobsTest {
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

    static int fief() {
        return PageDataStore.indexOfId(WorldMapScene.currentMapId);
    }

    /** The slot index of a place of the map (0 the hall's). */
    static int slot(int place) {
        return PageDataStore.findSlotIndex(fief(), place);
    }

    static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = findEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(ms, 60000); // ms as on a quiet machine, a minute at least on a loaded one
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** An Android key down and up (19-22 directions, 23 select, 82 menu, 4 back), then the frames of the press delay. */
    static void key(int code) {
        ScreensTest.keyGap();
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ScreensTest.frames(1); // held one frame: a key held over two repeats once a frame takes 150 ms
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ScreensTest.frames(8);
    }

    /** Moves a list's cursor down to a row and confirms it, as the keys do. */
    static void pickRow(String list, int row) {
        for (int i = 0; i < 40 && ListManager.getCursor(list) < row; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(row, ListManager.getCursor(list));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    static void pickDetailRow(int row) {
        pickRow(BattleView.PICK_KEY, row);
    }

    /** Opens a place's slot on the fief map as the map's task 7 does. */
    static void openPlace(int place) {
        WorldMapScene.selectedIndex = (byte) (10 + place);
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
    }

    /** A row of the detail that sends that request with that kind or soldier. */
    static int detailRow(int code, int arg) {
        for (int i = 0; i < BattleView.detailCodes.length; i++) {
            if (BattleView.detailCodes[i] == code && BattleView.detailArgs[i] == arg) {
                return i;
            }
        }
        return -1;
    }

    /** Builds a kind in an empty place and waits for its slot. */
    static void build(int place, int kind) throws InterruptedException {
        openPlace(place);
        pickDetailRow(detailRow(4608, kind));
        waitFor(() -> PageDataStore.getStateFlagAt(fief(), slot(place)) == kind, 5000);
    }

    @Test
    public void buildsInAnEmptyPlaceAndTheTopBarShowsItsCost() throws InterruptedException {
        long coin = Role.getCoin();
        build(3, 2);
        assertEquals(2, PageDataStore.getStateKind(fief(), slot(3))); // being built: level 0 up to 1
        assertEquals(0, PageDataStore.getRepeatCountAt(fief(), slot(3)));
        assertEquals(0, WorldMapScene.sceneState);
        // the heartbeat's load brings the coin left, 100 for level 1 (and what an hour's rate added since)
        waitFor(() -> Role.getCoin() < coin - 90, 15000);
    }

    @Test
    public void upgradesTheHall() throws InterruptedException {
        openPlace(0);
        pickDetailRow(detailRow(4610, 0));
        waitFor(() -> PageDataStore.getStateKind(fief(), slot(0)) == 2, 5000);
        assertEquals(1, PageDataStore.getRepeatCountAt(fief(), slot(0)));
        assertTrue(PageDataStore.getDurationAt(fief(), slot(0)) > 15000); // level 2 takes 20 s
    }

    @Test
    public void demolishesALevelOfTheHall() throws InterruptedException {
        openPlace(0);
        pickDetailRow(detailRow(4612, 0));
        waitFor(() -> PageDataStore.getStateKind(fief(), slot(0)) == 3, 5000);
        assertTrue(PageDataStore.getDurationAt(fief(), slot(0)) <= 5000); // half of level 1's 10 s
    }

    @Test
    public void aBuildingsMenuStaysOnItsPlaceWhileTheSlotsBeforeItGo() throws InterruptedException {
        build(5, 4);
        waitFor(() -> PageDataStore.getStateKind(fief(), slot(5)) == 1 && PageDataStore.getRepeatCountAt(fief(), slot(5)) == 1, 15000); // the camp's level 1, in the slot after the hall's (its timer's end refreshes an open menu, its cursor back on the first row)
        openPlace(0); // the hall's one level demolished: it goes in 5 s
        pickDetailRow(detailRow(4612, 0));
        waitFor(() -> PageDataStore.getStateKind(fief(), slot(0)) == 3, 5000);
        openPlace(5); // the camp's menu, open while the hall goes and the camp's slot moves up
        waitFor(() -> PageDataStore.getStateFlagAt(fief(), slot(0)) == -1, 15000);
        pickDetailRow(detailRow(4612, 4)); // the camp's own demolish
        waitFor(() -> PageDataStore.getStateKind(fief(), slot(5)) == 3, 5000);
    }

    @Test
    public void refusesASecondHallWithItsReason() throws InterruptedException {
        openPlace(4);
        pickDetailRow(detailRow(4608, 0));
        waitFor(() -> TipDialog.isVisible() && !TipDialog.active, 5000);
        assertEquals(-1, PageDataStore.getStateFlagAt(fief(), slot(4)));
    }

    @Test
    public void recruitsTroopsInACampAgainstPopulation() throws InterruptedException {
        build(5, 4);
        // the camp's level 1 ends in 10 s, then its slot is asked for again and it can train
        waitFor(() -> PageDataStore.getStateKind(fief(), slot(5)) == 1 && PageDataStore.getRepeatCountAt(fief(), slot(5)) == 1, 15000);
        long population = Role.getPopulation();
        openPlace(5);
        pickDetailRow(detailRow(4614, 1));
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(count.getWindow().getDecorView()).setText("3");
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> PageDataStore.getRecordFlags(fief(), slot(5)) != null, 5000);
        // a soldier a second, each adding to the fief's idle troops and taking a head of population
        waitFor(() -> PageDataStore.findEffectValue(fief(), 1) == 3, 8000);
        assertEquals(population + 3, Role.getPopulation());
    }

    @Test
    public void buildsInASecondFiefLeasedInACity() throws InterruptedException {
        BattleLauncher.launch(); // the world map
        WorldJobsTest.openCity(1);
        CityPanel.updateCityPool();
        ScreensTest.tap(CityPanel.announceBounds[0] + 5, CityPanel.announceBounds[1] + 5); // the lease dialog
        WorldJobsTest.framesUntil(() -> ("" + TipDialog.getTipText()).startsWith("re_开辟封地"));
        WorldJobsTest.tapOk();
        WorldJobsTest.framesUntil(() -> CityPanel.repairFlag == 1);
        long second = PageDataStore.getValidIds()[1];
        TipDialog.setTipVisible(false);
        MarketScene.sendExchange(2, 2); // the lease took the coin: two gold for 200 coin, as the market trades them
        waitFor(() -> UserSession.getLastLoginTime() == 8, 5000);
        TipDialog.setTipVisible(false);
        WorldMapScene.enterMap(second);
        build(3, 2);
        assertEquals(second, WorldMapScene.currentMapId);
        assertEquals(-1, PageDataStore.getStateFlagAt(0, PageDataStore.findSlotIndex(0, 3))); // the first fief's place stays empty
    }

    @Test
    public void buildingsTabRowOpensItsSlot() throws InterruptedException {
        WorldMapScene.selectedIndex = 3;
        WorldMapScene.handleSceneTask(7);
        assertEquals(12, SceneManager.getScene());
        BattleView.setTab(BattleView.TAB_BUILDINGS);
        ScreensTest.frames(2);
        pickRow(BattleView.SLOTS_KEY, slot(0));
        assertTrue(BattleView.detailOpen);
        assertEquals(0, BattleView.detailSlot);
        assertEquals(4610, BattleView.detailCodes[0]);
    }

    @Test
    public void hiresAGeneralAtTheRecruitBuildingIntoTheGeneralsTab() throws InterruptedException {
        long candidate = hire();
        assertEquals(candidate, ProfileSync.generalIds[0]);
    }

    @Test
    public void generalsTabRowOpensItsCommandsAndTheGeneralsDetail() throws InterruptedException {
        long hired = hire();
        // the map's building for the fief view's generals tab
        WorldMapScene.selectedIndex = 3;
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        assertEquals(hired, ProfileSync.generalIds[0]);
        pickRow(ProfileSync.tabKey, 0);
        assertEquals(0, ProfileSync.pendingAction); // the row's commands
        command("popup_return");
        assertEquals(1, ProfileSync.pendingAction); // the list again
        pickRow(ProfileSync.tabKey, 0);
        command("popup_addsoldier"); // the general's detail on its soldiers, drawn with its head picture and buttons
        ScreensTest.frames(2);
        assertEquals(2, ProfileSync.pendingAction);
    }

    /** Moves the cursor of a general's commands to one and confirms it. */
    static void command(String name) {
        ItemGroups.selectItem(ProfileSync.popupGroups[0], name);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void generalsListsRecruitButtonHiresFromTheRecruitBuildingsList() throws InterruptedException {
        WorldMapScene.selectedIndex = 3;
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // no generals yet: the list's focus is on its recruit button
        waitFor(() -> ProfileSync.pendingAction == 17 || BattleView.pendingAction2 == 4 && ProfileSync.idList != null, 5000);
        if (ProfileSync.pendingAction != 17) {
            key(KeyEvent.KEYCODE_DPAD_CENTER); // the recruit building's list: its first general (unless still held)
        }
        waitFor(() -> ProfileSync.pendingAction == 17, 3000); // that general's page, on the generals page
        long candidate = ProfileSync.idList[ProfileSync.recruitIndex];
        key(KeyEvent.KEYCODE_MENU);
        waitFor(() -> GeneralCache.indexOfEntry(0, candidate) >= 0, 5000);
        assertEquals(candidate, ProfileSync.generalIds[0]);
    }

    /** Hires the recruit building's second general from its list and page (the page's recruit button). */
    long hire() throws InterruptedException {
        WorldMapScene.selectedIndex = 2;
        WorldMapScene.handleSceneTask(7);
        waitFor(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1, 5000);
        ScreensTest.frames(2);
        long candidate = ProfileSync.idList[1];
        pickRow(ProfileSync.itemlistRecruitKey, 1);
        waitFor(() -> SceneManager.getScene() == 12, 3000);
        assertEquals(17, ProfileSync.pendingAction);
        key(KeyEvent.KEYCODE_MENU); // the left soft key: the page's recruit button
        waitFor(() -> GeneralCache.indexOfEntry(0, candidate) >= 0, 5000);
        return candidate;
    }

    @Test
    public void mallShowsTheAccountsGoldAndSilverAndAPurchaseLowersThem() throws InterruptedException {
        ChatPanel.showItemShortage(); // the tip after which the game opens the mall
        SceneManager.setScene(28);
        MallPanel.open();
        waitFor(() -> MallPanel.goodsIds != null && MallPanel.goodsIds[1] != null, 5000);
        ScreensTest.tap(100, 200); // the first row: Item1 for 5 gold
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> UserSession.getLastLoginTime() == 5, 5000); // the purchase's reply brings the bag
        long heartbeat = System.currentTimeMillis() + 11000;
        while (System.currentTimeMillis() < heartbeat) { // and a heartbeat's load keeps the header's gold and silver
            ScreensTest.frames(1);
        }
        assertEquals(5, UserSession.getLastLoginTime());
        assertEquals(100, UserSession.getLastSyncTime());
    }
}
