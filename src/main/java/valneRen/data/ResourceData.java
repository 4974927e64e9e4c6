package valneRen.data;

import scriptAPI.api.DataStore;

/**
 * The resource block of a reply (CountryScene's population reply): the player's coin, then food,
 * as Role.reqFlushRoleResourceResult reads them.
 */
public class ResourceData {
    public static void read(String data) {
        Role.setCoin(DataStore.readLong(data));
        Role.setFood(DataStore.readLong(data));
    }
}
