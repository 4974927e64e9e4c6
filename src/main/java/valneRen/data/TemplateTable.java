/*
 * Stores text templates keyed by a short id, each a list of strings tagged with a mode byte, and
 * fills numbers in by replacing the character at a "#". load must read the whole table first.
 * getText then fills a single value into the mode-1 strings, while buildText joins several modes,
 * each with its own list of values.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;

class TemplateTable
{
    /**
     * texts[i][j] and modes[i][j] describe row j of the template whose id is ids[i].
     */
    static short[] ids;
    static String[][] texts;
    static byte[][] modes;
    
    static int indexOf(final int id) {
        for (int i = 0; i < TemplateTable.ids.length; ++i) {
            if (TemplateTable.ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Each mode-1 row is filled in turn, but each result overwrites ans, so only the last mode-1
     * row's text is returned. With no mode-1 row, or with an unknown id, the result is "". For
     * example, "Lv.#" with value 12 gives "Lv.12".
     */
    static String getText(final int id, final int value) {
        final int idx = indexOf(id);
        String ans;
        if (idx >= 0) {
            ans = "";
            for (int i = 0; i < TemplateTable.texts[idx].length; ++i) {
                if (TemplateTable.modes[idx][i] == 1) {
                    final String text = TemplateTable.texts[idx][i];
                    final int pos = text.indexOf("#");
                    ans = ScriptUtil.replaceCharAt(text, pos, "" + value);
                }
            }
        }
        else {
            ans = "";
        }
        return ans;
    }
    
    /**
     * For each requested mode, the first template text with that mode is taken and the character
     * at the first "#" is replaced by each value in turn, while any "#" remains; the
     * pieces are appended in the order of modes.
     */
    static String buildText(final int id, final short[][] values, final byte[] modes) {
        // values[i] pairs with modes[i], so values needs at least as many rows as modes. For
        // example, modes {1} with values {{3,7}} turns "#-#" into "3-7"; a third value would be
        // ignored because no "#" remains.
        String ans = "";
        final int idx = indexOf(id);
        if (idx >= 0) {
            // A requested mode that matches no row of the template adds nothing.
            for (int i = 0; i < modes.length; ++i) {
                for (int j = 0; j < TemplateTable.modes[idx].length; ++j) {
                    if (modes[i] == TemplateTable.modes[idx][j]) {
                        String text = TemplateTable.texts[idx][j];
                        for (int k = 0; k < values[i].length; ++k) {
                            if (text.indexOf("#") >= 0) {
                                text = ScriptUtil.replaceCharAt(text, text.indexOf("#"), "" + values[i][k]);
                            }
                        }
                        ans += text;
                        break;
                    }
                }
            }
        }
        return ans;
    }
    
    static void load(final String file) {
        final short count = DataStore.readShort(file);
        TemplateTable.ids = new short[count];
        TemplateTable.texts = new String[count][];
        TemplateTable.modes = new byte[count][];
        for (int i = 0; i < count; ++i) {
            TemplateTable.ids[i] = DataStore.readShort(file);
            // The row count of this template, read as a signed byte.
            final byte gridSize = DataStore.readByte(file);
            TemplateTable.texts[i] = new String[gridSize];
            TemplateTable.modes[i] = new byte[gridSize];
            for (int j = 0; j < gridSize; ++j) {
                TemplateTable.modes[i][j] = DataStore.readByte(file);
                // Modes 0, 1 and 2 each carry a string. Any other mode reads nothing more and
                // leaves that row's text null.
                if (TemplateTable.modes[i][j] == 0) {
                    TemplateTable.texts[i][j] = DataStore.readUTF(file);
                }
                else if (TemplateTable.modes[i][j] == 1) {
                    TemplateTable.texts[i][j] = DataStore.readUTF(file);
                }
                else if (TemplateTable.modes[i][j] == 2) {
                    TemplateTable.texts[i][j] = DataStore.readUTF(file);
                }
            }
        }
    }
}
