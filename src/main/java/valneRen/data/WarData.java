package valneRen.data;

/**
 * The cities whose battle the player has joined; CityPanel refuses to join a battle at a city that
 * is neither the player's own nor one of these.
 */
public class WarData {
    static long[] cityIds = new long[0];

    public static boolean isParticipant(long cityId) {
        for (int i = 0; i < cityIds.length; i++) {
            if (cityIds[i] == cityId) {
                return true;
            }
        }
        return false;
    }
}
