package valneRen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartelix.king.KingActivity;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valneRen.game.FreshmanGuide;
import valneRen.game.GuideManager;
import valneRen.game.MenuController;
import valneRen.game.ScriptManager;

/** The static tables and the texts are read from assets/script as the splash reads them. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTablesTest {

    @Before
    public void createActivity() {
        // the activity's own setup (assets, record stores), without running the game loop
        Robolectric.buildActivity(KingActivity.class).create();
        valneRen.game.GameConfig.load();
    }

    @Test
    public void everyScriptFileReachesItsTable() throws Exception {
        Method load = ScriptManager.class.getDeclaredMethod("loadScriptsIntoGame");
        load.setAccessible(true);
        load.invoke(null);

        assertEquals("Item1", PageData2.getName(1));
        assertTrue(TextTable.indexOfId(1) >= 0);
        assertEquals("Equip1", ItemTable.getName(1));
        assertEquals("Type1", ScriptTable.getName(1));
        assertTrue(TemplateTable.indexOf(1) >= 0);
        assertTrue(PageTemplates.indexOf(1) >= 0);
        assertTrue(ConfigTable.indexOfId(1) >= 0);
        assertTrue(ConfigTable.indexOfCode(1) >= 0);
        assertEquals("Soldier1", BuildingTable.getName(1));
        assertEquals("Skill1", RecordTable.getName(1));
        assertTrue(MessageTable.indexOfId(1) >= 0);
        assertEquals("Prof1", KeyTable.getName(1));
        assertEquals("Mine1", PageData3.getName(1));
        assertTrue(GuideManager.activateById((short) 1));
        assertTrue(MenuController.pageTexts.length > 0);
        assertTrue(FreshmanGuide.indexOf((short) 1) >= 0);
        assertEquals("FB1", PageData.getText((short) 1));
        assertEquals("Event1", PageNames.getName((short) 1));
        assertEquals("Banyou1", PropertyTable.getName((short) 1));
        assertEquals("Zhao", GroupTable.getName((short) 1));
    }

    @Test
    public void textsComeFromSentenceFileByIdAndKey() {
        TextLoader.reset();
        // not loaded yet: getText reads sentence.txt itself
        assertEquals("di_\u65e0\u540d", TextLoader.getText(1189, "di_\u65e0\u540d", null));
        assertEquals("a key that is not the id's gives no text", "", TextLoader.getText(1189, "di_x", null));
    }
}
