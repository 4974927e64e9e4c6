package valneRen.game;

/**
 * Rebuilds an open form when the data under it changes shape. Form 2 is the activity list of the
 * main map (BattleLauncher), whose rows are the ScriptData entries; ScriptData.loadPage2 asks
 * for its rebuild when the number of entries changed.
 */
public class FormController {
    public static final int FORM_ACTIVITY = 2;

    public static void refreshForm(int formId) {
        if (formId == FORM_ACTIVITY && BattleLauncher.activityOpen) {
            BattleLauncher.layoutActivity();
        }
    }

    /** The key of the form's list while the form is open, else null. */
    public static String getForm(int formId) {
        return formId == FORM_ACTIVITY && BattleLauncher.activityOpen ? BattleLauncher.ACTIVITY_KEY : null;
    }
}
