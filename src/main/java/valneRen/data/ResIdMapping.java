/*
 * Maps resource ids through a two-column table read lazily from a script asset: the first lookup
 * calls init, which opens the asset, lets readScritpt fill ResID_ID, closes the stream and sets
 * isInit.
 */
package valneRen.data;

import java.lang.reflect.Array;

import scriptAPI.api.DataStore;
import valneRen.game.ScriptManager;

public class ResIdMapping {
    public static short[][] ResID_ID;
    public static final String path = "/script/scriptResMapping.sc";
    public static boolean isInit = false;

    /**
     * Returns id unchanged when the script status code is 0, the table is null or no row matches;
     * otherwise a linear scan returns column 1 of the first row whose column 0 equals id.
     */
    public static short getMappingId(short id) {
        if (ScriptManager.getStatusCode() == 0) {
            return id;
        }
        if (!isInit) {
            init();
        }
        if (ResID_ID == null) {
            return id;
        }
        for (int i = 0; i < ResID_ID.length; i++) {
            if (ResID_ID[i][0] == id) {
                return ResID_ID[i][1];
            }
        }
        return id;
    }

    public static void init() {
        DataStore.openAssetStream(path, "residmapping");
        readScritpt("residmapping");
        DataStore.closeInput("residmapping");
        isInit = true;
    }

    public static void readScritpt(String str) {
        short count = DataStore.readShort(str);
        ResID_ID = (short[][]) Array.newInstance(Short.TYPE, count, 2);
        for (int i = 0; i < count; i++) {
            // 每条记录开头的 short 值不使用
            DataStore.readShort(str);
            ResID_ID[i][0] = (short) DataStore.readInt(str);
            ResID_ID[i][1] = (short) DataStore.readInt(str);
        }
    }
}
