package valneRen.data;

/**
 * The player's remaining time in milliseconds; BattleInfoPanel counts it down and keeps it at 0 or
 * above.
 */
public class PlayerData {
    static long remainingTime;

    public static long getRemainingTime() {
        return remainingTime;
    }

    public static void setRemainingTime(long value) {
        remainingTime = value;
    }
}
