/*
 * Loads the script tables from assets through ScriptManager's loadScriptsIntoGame, reached by
 * reflection, and checks that each table holds its first entry. Two tests write byte records of
 * their own, open them in DataStore under a name, load them into a table and close the input. They
 * then check the text that the table derives from those records. Text lookup by id and key is
 * checked separately.
 */
package valneRen.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartelix.king.KingActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import scriptAPI.api.DataStore;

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
        // The loader is found by name and opened with setAccessible, so its access level does not
        // matter; it is invoked with a null receiver because it is static.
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
        // A text is returned only when the key matches the id's entry; a mismatched key gives the
        // empty string, not the key itself.
        assertEquals("a key that is not the id's gives no text", "", TextLoader.getText(1189, "di_x", null));
    }

    @Test
    public void fieldDescriptionNamesItsMineTypeByKey() throws Exception {
        Method load = ScriptManager.class.getDeclaredMethod("loadScriptsIntoGame");
        load.setAccessible(true);
        load.invoke(null);
        // one field of mine type 1 (scriptMine.sc's only key) at (3,4)
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // DataOutputStream writes each value big-endian at a fixed size (byte 1, long 8, short 2,
        // int 4), so this record is 1+8+1+2+2+1+4+4+2+1+1 = 27 bytes, laid out in write order.
        o.writeByte(1);
        o.writeLong(77L);
        o.writeByte(1);
        o.writeShort(3);
        o.writeShort(4);
        o.writeByte(2);
        o.writeInt(0);
        o.writeInt(0);
        o.writeShort(5);
        o.writeByte(0);
        o.writeByte(0);
        // The bytes are opened under the name "fields", the same name that loadPages reads from,
        // and are closed once the loading is done.
        DataStore.openFromBytes(b.toByteArray(), "fields");
        PageData3.loadPages("fields");
        DataStore.closeInput("fields");
        // The result joins the name of mine type 1 with the written coordinates 3 and 4, giving
        // Mine1(3,4).
        assertEquals("Mine1(3,4)", PageData3.describeEntry(0));
    }

    @Test
    public void equipmentOfAnItemWithoutPointListShowsItsOffset() throws Exception {
        Method load = ScriptManager.class.getDeclaredMethod("loadScriptsIntoGame");
        load.setAccessible(true);
        load.invoke(null);
        // an equipment whose item code 3 the script tables do not list, so it has no point list
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // This equipment record is 1+8+2+1+1+1+2+1+1+2+2+2 = 24 bytes, and writeUTF("") then adds
        // a two-byte zero length, for 26 bytes in all.
        o.writeByte(1);
        o.writeLong(9104L);
        o.writeShort(3);
        o.writeByte(2);
        o.writeByte(1);
        o.writeByte(1);
        o.writeShort(0);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(0);
        o.writeUTF("");
        DataStore.openFromBytes(b.toByteArray(), "equips");
        UnitStats.loadEntries("equips", 1L);
        DataStore.closeInput("equips");
        // An item code with no point list yields a total of 0 and empty stat text, and no
        // exception is thrown.
        assertEquals(0, UnitStats.getTotalStat(9104L));
        assertEquals("", UnitStats.getStatText(9104L));
    }
}
