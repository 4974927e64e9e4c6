package valneRen.data;

/**
 * Whether the player has a master and sworn brothers; ChatPanel allows the master and sworn
 * channels only then.
 */
public class Relations {
    static boolean master;
    static boolean sworn;

    public static boolean hasMaster() {
        return master;
    }

    public static boolean hasSworn() {
        return sworn;
    }
}
