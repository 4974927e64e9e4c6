package valneRen.game;

import java.util.Hashtable;

import valneRen.data.PageDataStore;

/**
 * The fiefs held under one owner (a city id), as GeneralCache.findIdsByOwner walks them. The
 * ids come from the fief table and are kept until reset, which the logout reset calls.
 */
public class OwnerMap {
    static Hashtable<Long, long[]> keysByOwner = new Hashtable<Long, long[]>();

    public static long[] getKeys(long owner) {
        long[] keys = keysByOwner.get(owner);
        if (keys == null) {
            keys = PageDataStore.getIdsByParent(owner);
            if (keys == null) {
                keys = new long[0];
            }
            keysByOwner.put(owner, keys);
        }
        return keys;
    }

    public static void reset() {
        keysByOwner.clear();
    }
}
