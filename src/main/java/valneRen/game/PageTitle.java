package valneRen.game;

import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;

/** The title image of a login-side page, drawn centred at the top of the screen. */
public class PageTitle {
    static final int TOP = 4;

    public static void draw(short imageId) {
        int width = ScriptResourceApi.getImageWidth(imageId, 0);
        ScriptResourceApi.drawImage(imageId, (ScriptUtil.getScreenWidth() - width) / 2, TOP, 0);
    }
}
