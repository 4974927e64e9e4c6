package valneRen.game;

import valneRen.SceneManager;
import valneRen.data.PageDataStore;

/**
 * The fief page of client mode 0 (ScriptManager.getStatusCode() == 0): scene 13. It is the
 * fief map that WorldMapScene shows as scene 9 in mode 1, and runs on WorldMapScene's code
 * (SceneManager updates and draws scene 13 with it); this class holds what the page adds: the
 * fief it shows, its map key and its panel state. WorldMapScene runs the panel from its HUD:
 * update() and draw() each frame, getPendingState() as the route 11 that blocks the map.
 * Panel state: -1 none, 7 the task panel (AchieveTask opened from the map, sourceType 2).
 */
public class PageConsts {
    /** The key of the page's tile map, removed with the scene's resources. */
    public static String fiefMapName = "newfiefmap";
    public static int state = -1;
    static long currentId = -1L;

    /** Enters the page on its fief, or comes back to it (the task panel closes). */
    public static void open() {
        state = -1;
        WorldMapScene.enterMap(currentId);
        SceneManager.setLastScene(13);
        SceneManager.setScene(13);
    }

    /** The page's fief, kept in step with the map's. */
    public static void setMapId(long id) {
        currentId = id;
    }

    /** Enters the page on the fief id (LoadScene, mode 0). */
    public static void setCurrentId(long id) {
        currentId = id;
        open();
    }

    /** The index of the page's fief in PageDataStore, -1 when there is none. */
    public static int getSelectedIndex() {
        return PageDataStore.indexOfId(currentId);
    }

    /** Clears the panel state (mode 1 takes the map over). */
    public static void reset() {
        state = -1;
    }

    /** Runs the open panel and gives its state: -1 when none is open. */
    public static int getPendingState() {
        if (state == 7) {
            AchieveTask.runTaskScreen();
        }
        return state;
    }

    /** The HUD's per-frame step: a panel runs through getPendingState() (route 11), so nothing here. */
    public static void update() {
    }

    public static void draw() {
        if (state == 7) {
            AchieveTask.drawTaskScreen();
        }
    }
}
