package valneRen.data;

/**
 * The other player whose pages are open: AchievementScreen asks for that player's achievement and
 * nickname lists by this id and name.
 */
public class PlayerInfo {
    public static long viewedId;
    public static String viewedName;
}
