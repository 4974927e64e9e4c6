/*
 * Holds a page whose click handler, once ScriptSystem.applyFlagsInverted accepts the full-screen
 * area, switches to scene 4, runs the empty onExit, initialises LoginScreen and resets counters.
 * showDemo draws one loaded text at (100, 100).
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.TextLoader;

public class AnimationPage {
   public static void onInit() {
   }

   public static void onClick() {
      if(ScriptSystem.applyFlagsInverted(1, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight())) {
         SceneManager.setScene(4);
         onExit();
         LoginScreen.init();
         ScriptSystem.resetCounters();
      }

   }

   public static void showDemo() {
      ScriptGraphics.setColor(0);
      ScriptGraphics.drawText(TextLoader.getText(594, "di_动画演示", (String[][])null), 100, 100, 0);
   }

   public static void onExit() {
   }
}
