package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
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
import valneRen.data.ScriptState;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

/** The change of country's record page (a country's row of the list) and the country page's cities page, through the client and the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class CountryRecordJobsTest {
    GameServerStub server;

    @Before
    public void logIn() throws IOException, InterruptedException {
        server = GameServerStub.start(0);
        ScreensTest.logIn(server.port());
    }

    @After
    public void stopServer() {
        TipDialog.setTipVisible(false); // a job's last tip, such as the king row's refusal, would take the next job's taps
        server.stop();
    }

    /** The country page's change of country, its list, and the record of the row tapped. */
    static void openRecord(int row) throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        SocialJobsTest.tap(CountryScreen.buttonBounds);
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("changecountry") == 3);
        short[] l = ListManager.getStats("changecountry");
        ScreensTest.tap(l[0] + 40, l[1] + ListManager.itemOffset("changecountry", row) + 20);
        SocialJobsTest.runUntil(true, () -> CountryPage.countryStage == 4 && !TipDialog.isVisible());
    }

    @Test
    public void recordsXOverTheListsFirstRowClosesItAndOpensNoOther() throws InterruptedException {
        openRecord(0);
        int[] x = LoginScreen.backRect; // its X's lower half, over the list's first row
        PlayFromStartTest.tap(x[0] + x[2] / 2, x[1] + x[3] * 3 / 4);
        assertEquals(0, CountryPage.countryStage);
        assertFalse(TipDialog.isVisible());
    }

    @Test
    public void recordShowsTheCountryReadItsSecondBoxIsAnsweredAndTheKingRowOpensTheOwnRoleOrRefusesALordNoAccount() throws InterruptedException {
        WorldMapScene.handleSceneTask(3); // the info tab's king row on bob's own country: bob, whose tap opens the role page
        ScreensTest.frames(2);
        assertEquals("bob", ScriptState.getRewardText());
        PlayFromStartTest.tap(242, 103);
        SocialJobsTest.runUntil(true, () -> SceneManager.getScene() == 42);
        openRecord(2);
        assertEquals("曹仁", CountryUI.countryLeaderName);
        Bitmap f = ScreensTest.frames(1);
        int step = (LoginScreen.passwordRect[1] - LoginScreen.originY) / 7;
        for (int line = 0; line < 7; line++) { // each of the record's lines has its text (light) above the boxes
            int text = 0;
            for (int x = LoginScreen.originX + 2; x < LoginScreen.backRect[0]; x++) {
                for (int y = LoginScreen.originY + 2 + step * line; y < LoginScreen.originY + 2 + step * (line + 1); y++) {
                    int p = f.getPixel(x, y);
                    text += (p >> 16 & 0xff) > 0xc0 && (p >> 8 & 0xff) > 0xc0 && (p & 0xff) > 0xc0 ? 1 : 0;
                }
            }
            assertTrue("line " + line, text > 0);
        }
        int[] two = LoginScreen.passwordRect; // its "2": the change of country (4104), under a wait
        ScreensTest.tap(two[0] + two[2] / 2, two[1] + two[3] / 2);
        SocialJobsTest.runUntil(false, () -> CountryPage.pendingFlag == 0 && "曹仁".equals(ScriptState.getPlayerName()));
        assertEquals(4, CountryPage.countryStage);
        TipDialog.setTipVisible(false);
        WorldMapScene.handleSceneTask(3); // the country page again: its info tab's king row, 曹仁, who is no account, refused with its tip
        ScreensTest.frames(2);
        assertEquals("曹仁", ScriptState.getRewardText());
        PlayFromStartTest.tap(242, 103);
        SocialJobsTest.runUntil(true, () -> ActionDispatcher.pageState == 2 && TipDialog.isVisible() && TipDialog.lastResult == 0);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void kingRowOnAnotherAccountsCountryOpensItsPlayerPageWhoseBackKeyGoesBack() throws InterruptedException {
        annJoinsBobsCountry(); // whose king bob is another account
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        ClanManaFlow.currentName = null;
        PlayFromStartTest.tap(242, 103); // the king row: bob's record (4384), whose reply opens the player page
        SocialJobsTest.runUntil(true, () -> "bob".equals(ClanManaFlow.currentName) && ClanManaFlow.getStateFlag() == 1);
        PlayFromStartTest.tap(ItemGroups.getItemX("kinginfo", "") + 5, ItemGroups.getItemY("kinginfo", "") + 5); // its first button: bob's achievements list, whose first rank it asks for (4480)
        SocialJobsTest.runUntil(true, () -> ClanManaFlow.dataMode == 17 && AchievementScreen.otherIds != null && AchievementScreen.otherIds[0] != null);
        ScreensTest.frames(2);
        assertFalse(TipDialog.isVisible()); // its wait closed with the reply: none of that rank
        assertEquals(0, ListManager.getItemCount(AchievementScreen.listComName));
        SocialJobsTest.key(KeyEvent.KEYCODE_BACK); // the list's Return: back to the player page
        SocialJobsTest.runUntil(true, () -> ClanManaFlow.dataMode == 0);
        SocialJobsTest.key(KeyEvent.KEYCODE_BACK); // its last button, Return: back to the country page
        SocialJobsTest.runUntil(true, () -> CountryScreen.menuIndex == 0);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void changeListsBackKeyGoesBack() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        SocialJobsTest.tap(CountryScreen.buttonBounds);
        SocialJobsTest.runUntil(true, () -> CountryScreen.menuIndex == 6 && ListManager.getItemCount("changecountry") == 3);
        SocialJobsTest.key(KeyEvent.KEYCODE_BACK); // its last button, back, and not its first, the Found check
        SocialJobsTest.runUntil(true, () -> CountryScreen.menuIndex == 0);
        assertFalse(TipDialog.isVisible());
    }

    @Test
    public void changeListsNextShowsTheNextPageOfLeadersItsLabelCountsThePagesAndPrevGoesBack() throws InterruptedException {
        for (int n = 1; n <= 9; n++) { // nine more leaders: twelve with bob and the world's two lords, two pages of ten
            CorpsJobsTest.logInAs("pg" + n);
        }
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        ListManager.clearItems("changecountry"); // an earlier job's list, to wait for this one's
        SocialJobsTest.tap(CountryScreen.buttonBounds);
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("changecountry") == 10);
        assertEquals("1/2", CountryPanel.cellWidth + "/" + CountryPanel.cellHeight2); // its label: the page of the pages
        CorpsJobsTest.tap(ItemGroups.getItemX("changecountry", "changecountry_down") + 5, ItemGroups.getItemY("changecountry", "changecountry_down") + 5); // Next
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("changecountry") == 2);
        assertArrayEquals(new String[] { "刘封", "曹仁" }, AllyPanel.allyNames[1]);
        assertEquals("2/2", CountryPanel.cellWidth + "/" + CountryPanel.cellHeight2);
        CorpsJobsTest.tap(ItemGroups.getItemX("changecountry", "changecountry_up") + 5, ItemGroups.getItemY("changecountry", "changecountry_up") + 5); // Prev: the first page again
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("changecountry") == 10);
        assertEquals("bob", AllyPanel.allyNames[1][0]);
        assertEquals("1/2", CountryPanel.cellWidth + "/" + CountryPanel.cellHeight2);
    }

    @Test
    public void citiesPageListsEachTabsCitiesItsPageButtonAsksForAPageAndARowOpensItsCity() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        PlayFromStartTest.tap(292, 220); // the country page's cities button
        String[][] tabs = { { "洛阳", "许昌", "宛城", "新野" }, {}, { "洛阳" }, { "许昌" }, { "宛城" }, { "新野" } }; // all, then each level's
        for (int t = 0; t < tabs.length; t++) {
            if (t > 0) {
                SocialJobsTest.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            int tab = t;
            SocialJobsTest.runUntil(true, () -> TabBar.getSelectedIndex("city") == tab && CountryPage.activeCityIndex == -1);
            assertEquals(tabs[t].length, ListManager.getItemCount("city"));
            assertArrayEquals(tabs[t], CountryScreen.cityNames[t]);
        }
        PlayFromStartTest.tap(125, 417); // the page-number button: its input, at the page shown
        GeneralsJobsTest.type("1");
        assertEquals(1, ListManager.getItemCount("city"));
        assertEquals(6, ActionDispatcher.pageState);
        PlayFromStartTest.tap(120, 130); // its row: the city's record (4888) opens its menu
        SocialJobsTest.runUntil(true, () -> SceneManager.getScene() == 10);
        assertEquals("新野", CityPanel.announcement);
    }

    @Test
    public void leaderHasTheKingsDutyAndAddsATechPoint() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        PlayFromStartTest.tap(268, 300); // the info tab's tech row: the country's 3 free points
        SocialJobsTest.runUntil(true, () -> ActionDispatcher.pageState == 10 && ScriptState.getAttackBonus() == 3);
        PlayFromStartTest.tap(255, 160); // the attack tech's button: its confirm, as the king may add
        SocialJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> ScriptState.getAttackBonus() == 2 && ScriptState.getDefenseBonus() == 1);
    }

    @Test
    public void rankingsListTheCountrysLordsAndTheInfoPageOpensWithItsText() throws InterruptedException {
        CountryScreen.clearRegionTables(); // the lords and their pages, as the country page clears them
        BattleScreen.illuText = null;
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        PlayFromStartTest.tap(268, 263); // the rankings, on their coin tab
        SocialJobsTest.runUntil(true, () -> CountryScreen.memberNames != null && CountryScreen.memberNames[1] != null);
        assertArrayEquals(new String[] { "bob" }, CountryScreen.memberNames[1]);
        ScreensTest.frames(2);
        SocialJobsTest.key(KeyEvent.KEYCODE_BACK);
        PlayFromStartTest.tap(268, 338); // the info page: its wait tip closed, the page open with the country's text
        SocialJobsTest.runUntil(true, () -> BattleScreen.illuText != null && !TipDialog.isVisible());
        assertTrue(BattleScreen.illuText.startsWith("bob's country: king bob"));
    }

    @Test
    public void allianceApplicationsOpenWithTheirListAnswered() throws InterruptedException {
        CountryPage.allyTitles = null;
        TipDialog.setTipText(""); // as the start's channel sign-in leaves it (ClientLogin), which logIn skips: the panel paints the tip while it waits
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 4); // the alliance tab: its applications button (5162)
        ScreensTest.frames(2);
        CorpsJobsTest.tap(CountryScreen.allyTabRect);
        if (CountryScreen.allyStep != 2) {
            CorpsJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        SocialJobsTest.runUntil(true, () -> CountryScreen.allyStep == 2 && CountryPage.allyTitles != null && CountryPage.allyTitles[0] != null);
        assertEquals(0, ListManager.getItemCount("allyapply")); // none, as the stand-in keeps no alliances
    }

    @Test
    public void allianceTabsFirstButtonListsTheCountriesAndItsReturnGoesBack() throws InterruptedException {
        ListManager.clearItems("allyadd"); // an earlier job's list, to wait for this one's
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 4); // the alliance tab: its first button asks for the countries (5158)
        ScreensTest.frames(2);
        CorpsJobsTest.tap(CountryPage.allyRect);
        if (!TipDialog.isVisible() && CountryScreen.menuIndex != 5) { // the tap only focused it: neither its wait nor its list
            CorpsJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        SocialJobsTest.runUntil(true, () -> CountryScreen.menuIndex == 5 && ListManager.getItemCount("allyadd") == 3 && !TipDialog.isVisible());
        assertArrayEquals(new String[] { "bob", "刘封", "曹仁" }, AllyPanel.allyNames[1]); // bob and the world's two lords
        CorpsJobsTest.tap(ItemGroups.getItemX("allyadd", "return") + 5, ItemGroups.getItemY("allyadd", "return") + 5);
        SocialJobsTest.runUntil(true, () -> CountryScreen.menuIndex == 0);
        assertEquals(8, SceneManager.getScene());
    }

    @Test
    public void kingsTreasuryAllotmentShowsALordsTip() throws Exception {
        CountryScreen.clearRegionTables(); // the lords and their pages, as the country page clears them
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        CorpsJobsTest.tap(CountryPage.allyRect); // the treasury, then its allotment button: the lords by coin
        if (ActionDispatcher.pageState != 14) {
            CorpsJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        SocialJobsTest.runUntil(true, () -> ActionDispatcher.pageState == 14);
        CorpsJobsTest.tap(ItemGroups.getItemX("storeinfo", "distri") + 5, ItemGroups.getItemY("storeinfo", "distri") + 5);
        SocialJobsTest.runUntil(true, () -> CountryScreen.memberNames != null && CountryScreen.memberNames[1] != null);
        ScreensTest.frames(1);
        java.lang.reflect.Method at = CommandBuffer.class.getDeclaredMethod("indexOf", String.class);
        at.setAccessible(true);
        assertEquals("1/1", ((String[]) CorpsJobsTest.field(CommandBuffer.class, "texts"))[(int) at.invoke(null, "page")]); // its page label: the page of the pages that the reply gave
        short[] m = ListManager.getStats("memberrank");
        CorpsJobsTest.tap(m[0] + 20, m[1] + ListManager.itemOffset("memberrank", 0) + 10); // bob's row: the allotment's tip (5149)
        SocialJobsTest.runUntil(true, () -> TipDialog.isVisible() && String.valueOf(TipDialog.getTipText()).startsWith("bob: "));
    }

    /** The second tab's pay button, picked and confirmed: the king's sub-flow at the state given. */
    static void pay(int state) throws InterruptedException {
        CorpsJobsTest.tap(CountryPage.allyRect);
        if (GamePanels.armyState != state) {
            CorpsJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        SocialJobsTest.runUntil(true, () -> GamePanels.armyState == state && CountryPage.actionCode2 == 13);
    }

    static void annJoinsBobsCountry() throws InterruptedException {
        CorpsJobsTest.logInAs("ann"); // ann in bob's country, by its record's "2"
        joinsBobsCountry();
    }

    /** The account logged in joins bob's country, by its record's "2" (the country list: bob and three others). */
    static void joinsBobsCountry() throws InterruptedException {
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        ListManager.clearItems("changecountry"); // an earlier job's list, to wait for this one's
        SocialJobsTest.tap(CountryScreen.buttonBounds);
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount("changecountry") == 4);
        short[] l = ListManager.getStats("changecountry");
        ScreensTest.tap(l[0] + 40, l[1] + ListManager.itemOffset("changecountry", 1) + 20);
        SocialJobsTest.runUntil(true, () -> CountryPage.countryStage == 4 && !TipDialog.isVisible());
        int[] two = LoginScreen.passwordRect;
        ScreensTest.tap(two[0] + two[2] / 2, two[1] + two[3] / 2);
        SocialJobsTest.runUntil(true, () -> CountryPage.pendingFlag == 0 && "bob".equals(ScriptState.getPlayerName()));
        TipDialog.setTipVisible(false);
    }

    @Test
    public void kingAbdicatesToALordOfItsCountryAndIsOfferedTheLeave() throws InterruptedException {
        annJoinsBobsCountry();

        CorpsJobsTest.logInAs("bob"); // the king: the second tab's pay button offers the abdication, then its lords ranked
        CountryScreen.clearRegionTables(); // the lords and their pages, as the country page clears them
        WorldMapScene.handleSceneTask(3);
        ScreensTest.frames(2);
        TabBar.setSelectedIndex("country", 1);
        ScreensTest.frames(2);
        pay(7);
        CorpsJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> GamePanels.armyState == 9 && CountryScreen.memberNames != null && CountryScreen.memberNames[1] != null
                && CountryScreen.memberNames[1].length == 2);
        int row = java.util.List.of(CountryScreen.memberNames[1]).indexOf("ann");
        short[] m = ListManager.getStats("memberrank");
        PlayFromStartTest.tap(m[0] + 20, m[1] + ListManager.itemOffset("memberrank", row) + 10); // ann's row: its confirm, and the abdication (5167)
        if (GamePanels.armyState == 9) {
            CorpsJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        SocialJobsTest.runUntil(true, () -> GamePanels.armyState == 11);
        CorpsJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        SocialJobsTest.runUntil(true, () -> ScriptState.getGoldCost() > 0); // the handover's time
        TipDialog.setTipVisible(false);
        pay(17); // the pay button again, with the handover under way: the leave's confirm (5165; its Sure goes back to the login and clears the client's tables)
        ScriptState.setGoldCost(0L); // no handover under way in the client for the next job's fresh account
    }
}
