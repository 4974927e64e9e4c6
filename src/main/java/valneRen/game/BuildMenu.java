/*
 * Shows a pop-up info box for a building, chosen by a type (0 or 1) and a level that levelTable
 * maps to a row of menuTable. open checks the touch point and the guide state, then stores the
 * row, params and level in static fields and calls layout. layout sizes menuRect and picks
 * anchorFlags from the parsed status fields. draw fills the box, writes the row through drawLines
 * and, for type 0, a status and cost block through drawCost. hide and close clear the shared state
 * again.
 */
package valneRen.game;

import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.SceneManager;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;

public class BuildMenu {
   public static final int TYPE_TWO = 2;
   public static final int TYPE_ONE = 1;
   public static final int MENU_HEIGHT_MIN = 30;
   /**
    * Width of the top-left excluded area in isTouchOutside; it is copied into areaA on every call,
    * so a change takes effect on the next touch test.
    */
   public static short menuWidth;
   public static final int ROW_FIRST = 0;
   public static final int ROW_SECOND = 1;
   public static final int ROW_THIRD = 2;
   public static final int ROW_FOURTH = 3;
   public static final int COL_SECOND = 2;
   public static final short MAX_ALPHA = 255;
   public static final int PADDING = 10;
   public static final int MARGIN = 10;
   public static final int SPACING = 2;
   public static final int ITEM_PADDING = 10;
   public static final int COLOR_NORMAL = 13394637;
   public static final int COLOR_HIGHLIGHT = 12829635;
   public static final int COLOR_DISABLED = 15125826;
   /**
    * Same delimiter that layout passes to TextWrapper.splitTextFiltered when it splits params.
    */
   public static final String SEPARATOR = "`";
   public static final int ZERO = 0;
   /**
    * Stays -1 until open succeeds, then 0 or 1. It picks the menuTable group, and it decides
    * whether draw adds the cost block (0) or not.
    */
   public static byte menuType = -1;
   /**
    * Position of the level in levelTable[menuType], used as the row index into menuTable.
    */
   public static int selectedIndex = -1;
   /**
    * The raw level value given to open, not its index. layout and drawCost pass it to
    * PageDataStore as the key for capacity and cost lookups.
    */
   public static int selectedLevel = -1;
   /**
    * The current menuTable row itself: element 0 is the title and the rest are text lines. It is
    * the same array as in the table, so writing to it changes the table.
    */
   public static String[] lines = null;
   /**
    * Raw backquote-separated status string from the caller; null or empty means there are no
    * status fields.
    */
   public static String params = null;
   /**
    * Fields of params after splitting: [0] status, [1] level, [2] building id. Each one is checked
    * as numeric before it is parsed.
    */
   public static String[] parsedParams = null;
   /**
    * Two groups indexed by menu type, 9 rows for type 0 and 10 for type 1. Each row is a title
    * followed by two to four lines, and one entry joins two texts with a comma.
    */
   public static String[][][] menuTable = new String[][][]{{{TextLoader.getText(973, "di_大厅", (String[][])null), TextLoader.getText(974, "di_封地内政水平标志", (String[][])null), TextLoader.getText(975, "di_提升大厅提高铜钱", (String[][])null), TextLoader.getText(976, "di_大厅是建筑等级前提", (String[][])null)}, {TextLoader.getText(977, "di_提升房屋", (String[][])null), TextLoader.getText(978, "di_提高军队容量", (String[][])null), TextLoader.getText(979, "di_提升房屋扩大兵力", (String[][])null)}, {TextLoader.getText(980, "di_农场", (String[][])null), TextLoader.getText(981, "di_提高粮食产量", (String[][])null), TextLoader.getText(982, "di_提升农场提高产量", (String[][])null)}, {TextLoader.getText(804, "di_书院", (String[][])null), TextLoader.getText(983, "di_升级科技场所", (String[][])null), TextLoader.getText(984, "di_个人科技影响战力", (String[][])null), TextLoader.getText(985, "di_不要忽视科技重要性", (String[][])null)}, {TextLoader.getText(986, "di_步兵营", (String[][])null), TextLoader.getText(987, "di_招募步兵产所", (String[][])null), TextLoader.getText(988, "di_提升步兵营招募高级兵", (String[][])null)}, {TextLoader.getText(989, "di_弓兵营", (String[][])null), TextLoader.getText(990, "di_招募弓兵场所", (String[][])null), TextLoader.getText(991, "di_提升弓兵营招募高级兵", (String[][])null)}, {TextLoader.getText(992, "di_战车营", (String[][])null), TextLoader.getText(993, "di_战车营1", (String[][])null), TextLoader.getText(994, "di_战车营2", (String[][])null)}, {TextLoader.getText(995, "di_骑兵营", (String[][])null), TextLoader.getText(996, "di_骑兵营1", (String[][])null), TextLoader.getText(997, "di_骑兵营2", (String[][])null)}, {TextLoader.getText(727, "di_基地放弃", (String[][])null), TextLoader.getText(998, "di_骑兵营3", (String[][])null), TextLoader.getText(999, "di_多造农场提升粮食", (String[][])null), TextLoader.getText(1000, "di_农场1", (String[][])null), TextLoader.getText(1001, "di_农场2", (String[][])null)}}, {{TextLoader.getText(1002, "di_铁匠铺", (String[][])null), TextLoader.getText(1003, "di_铁匠铺1", (String[][])null) + "," + TextLoader.getText(1004, "di_铁匠铺2", (String[][])null), TextLoader.getText(1005, "di_铁匠铺3", (String[][])null)}, {TextLoader.getText(1972, "di_标题市场", (String[][])null), TextLoader.getText(1006, "di_市场1", (String[][])null), TextLoader.getText(1007, "di_市场2", (String[][])null)}, {TextLoader.getText(1008, "di_酒馆", (String[][])null), TextLoader.getText(1009, "di_酒馆1", (String[][])null), TextLoader.getText(1010, "di_酒馆3", (String[][])null), TextLoader.getText(1011, "di_酒馆4", (String[][])null)}, {TextLoader.getText(1012, "di_统帅营", (String[][])null), TextLoader.getText(1013, "di_统帅营1", (String[][])null), TextLoader.getText(1014, "di_统帅营2", (String[][])null)}, {TextLoader.getText(1015, "di_告示栏", (String[][])null), TextLoader.getText(1016, "di_告示栏1", (String[][])null), TextLoader.getText(1017, "di_告示栏2", (String[][])null), TextLoader.getText(1018, "di_告示栏3", (String[][])null)}, {TextLoader.getText(1019, "di_俘虏营", (String[][])null), TextLoader.getText(1020, "di_俘虏营1", (String[][])null), TextLoader.getText(1021, "di_俘虏营2", (String[][])null), TextLoader.getText(1022, "di_俘虏营3", (String[][])null)}, {TextLoader.getText(1023, "di_伤兵营", (String[][])null), TextLoader.getText(1024, "di_伤兵营1", (String[][])null), TextLoader.getText(1025, "di_伤兵营2", (String[][])null), TextLoader.getText(1026, "di_伤兵营3", (String[][])null)}, {TextLoader.getText(1027, "di_校场", (String[][])null), TextLoader.getText(1028, "di_校场1", (String[][])null), TextLoader.getText(1029, "di_校场2", (String[][])null)}, {TextLoader.getText(1030, "di_驿站", (String[][])null), TextLoader.getText(1031, "di_驿站1", (String[][])null), TextLoader.getText(1032, "di_驿站2", (String[][])null)}, {TextLoader.getText(1033, "di_烽火台", (String[][])null), TextLoader.getText(1034, "di_烽火台1", (String[][])null), TextLoader.getText(1035, "di_烽火台2", (String[][])null), TextLoader.getText(1036, "di_烽火台3", (String[][])null)}}};
   /**
    * For each type, the level values in row order. open searches this list and uses the matching
    * position as the menuTable row. For type 0, level 8 opens row 7, level -1 opens row 8, and
    * level 7 has no row.
    */
   public static short[][] levelTable = new short[][]{{(short)0, (short)1, (short)2, (short)3, (short)4, (short)5, (short)6, (short)8, (short)-1}, {(short)0, (short)1, (short)2, (short)3, (short)4, (short)5, (short)6, (short)7, (short)8, (short)9}};
   /**
    * Full box height from layout; updateAnim grows menuRect[3] towards it.
    */
   public static short menuHeight = -1;
   /**
    * Holds {x, y, width, height}. x and y are the touch point, used as an anchor corner rather
    * than the top-left (see draw).
    */
   public static short[] menuRect = null;
   /**
    * Set by layout. In draw, bit 1 places the box left of x and bit 2 places it below y.
    */
   public static byte anchorFlags = 0;
   public static boolean animating = false;
   /**
    * Time the animation started, or -1 when none is running.
    */
   public static long animStartTime = -1L;
   private static boolean visible = false;
   /**
    * Lazily built exclusion rectangles {x, y, w, h} for isTouchOutside: areaA at the top left,
    * areaB at the top right, and hitAreas for the city map's bottom buttons.
    */
   public static short[] areaA = null;
   public static short[] areaB = null;
   public static short[][] hitAreas = (short[][])null;

   /**
    * Draws the current row starting at top and returns the y below the last line plus 10 of
    * padding. lines must be non-null, as open ensures. Each row advances the line height plus 2,
    * and the title row adds 10 more for the strip under it.
    */
   public static int drawLines(int left, int top, int width) {
      for(int row = 0; row < lines.length; ++row) {
         int textX;
         int valueX;
         if(row == 0) {
            textX = left + 10;
            TipDialog.drawTextAt(lines[0], textX, top, 0, 13394637);
            // The strip starts at top + fontHeight + 1 (the +10 - 2 - 7 folded together) and
            // leaves 10 pixels on each side.
            TipDialog.drawFramedBox(textX, BattleScreen.fontHeight + top + 10 - 2 - 7, 10, width - 20, false);
            top += 10;
         } else if(row == 1) {
            textX = left + 10;
            TipDialog.drawTextAt(lines[0], textX, top, 0, 12829635);
            valueX = textX + ScriptGraphics.getTextWidth(lines[0]);
            TipDialog.drawTextAt(lines[row], valueX, top, 0, 12829635);
         } else {
            TipDialog.drawTextAt(lines[row], left + 10, top, 0, 12829635);
         }

         top += ScriptGraphics.getLineHeight() + 2;
      }

      return top + 10;
   }

   /**
    * Drops the previous row, params and rectangle and hides the box. open calls it before setting
    * new values.
    */
   public static void hide() {
      lines = null;
      params = null;
      menuRect = null;
      visible = false;
   }

   /**
    * Sizes the box from the row length and the status in params, and anchors it at (x, y).
    * extraRows counts the rows drawCost may add, and gapCount - 1 counts 10-pixel gaps.
    */
   public static void layout(int x, int y) {
      int extraRows;
      int gapCount;
      // params are split on backquotes into numeric status fields
      if(params != null && !params.equals("")) {
         // When params is null or empty, parsedParams is cleared.
         parsedParams = TextWrapper.splitTextFiltered(params, "`", true);
      } else {
         parsedParams = null;
      }

      // Type 1 never draws the cost block, so it reserves no extra rows.
      if(menuType == 1) {
         extraRows = 0;
         gapCount = 2;
      } else if(parsedParams != null && parsedParams.length >= 3 && ScriptUtil.isNumeric(parsedParams[0]) && ScriptUtil.isNumeric(parsedParams[1])) {
         if(!ScriptUtil.isNumeric(parsedParams[2])) {
            extraRows = 2;
            gapCount = 3;
         } else {
            int status = ScriptUtil.parseIntSafe(parsedParams[0]);
            int level = ScriptUtil.parseIntSafe(parsedParams[1]);
            long buildingId = ScriptUtil.parseLong(parsedParams[2]);
            if(status == 0) {
               extraRows = 0;
               gapCount = 2;
            } else if(status != 1 || level >= PageDataStore.getCapacity(buildingId, selectedLevel)) {
               extraRows = 1;
               gapCount = 3;
            } else {
               extraRows = 2;
               gapCount = 3;
            }
         }
      } else {
         // Missing, short or non-numeric params also reserve two extra rows.
         extraRows = 2;
         gapCount = 3;
      }

      // Example: type 0, status 1 below capacity, with a 4-line row gives rowCount 6, textHeight
      // 14*6+20 = 104, gapCount 3-1 = 2, so menuHeight = 104 + 20 = 124. Type 1 with a 3-line row
      // gives 62 + 10 = 72.
      int rowCount = extraRows + lines.length;
      int textHeight = 14 * rowCount + 20;
      --gapCount;
      menuHeight = (short)(textHeight + 10 * gapCount);
      // The width is fixed at 255, whatever the text width.
      menuRect = new short[]{(short)x, (short)y, (short)255, menuHeight};
      anchorFlags = 0;
      // open towards the left near the right edge, downwards near the top edge
      if(x > BattleScreen.screenWidth * 2 / 3) {
         anchorFlags = (byte)(anchorFlags | 1);
      }

      // On a 320-high screen, any y below 106 sets bit 2, so the box hangs below the touch point.
      if(y < BattleScreen.screenHeight / 3) {
         anchorFlags = (byte)(anchorFlags | 2);
      }

      animating = false;
      if(animating) {
         animStartTime = SceneManager.getTimeMillis();
         menuRect[2] = 0;
         menuRect[3] = 0;
      }

   }

   /**
    * Opens the box for a type and level at the touch point and returns true on success. It refuses
    * when the type is not 0 or 1, the touch is not outside the excluded areas, or the guide state
    * is 0. A level absent from levelTable also returns false and leaves the current box unchanged.
    */
   public static boolean open(int type, int level, String newParams, int touchX, int touchY) {
      boolean opened = false;
      if(!(type >= 0 && type < 2) || !isTouchOutside(touchX, touchY) || GuideTutorial.guideState == 0) {
         return opened;
      } else {
         short[] levels = levelTable[type];
         byte found = -1;

         // Linear search; the first matching level wins.
         for(int index = 0; index < levels.length; ++index) {
            if(levels[index] == level) {
               found = (byte)index;
               break;
            }
         }

         if(found >= 0) {
            // hide must run before the new values are set, and layout must come after them because
            // it reads lines, menuType, params and selectedLevel.
            hide();
            menuType = (byte)type;
            selectedIndex = found;
            lines = menuTable[menuType][selectedIndex];
            params = newParams;
            selectedLevel = level;
            layout(touchX, touchY);
            visible = true;
            opened = true;
         }

         return opened;
      }
   }

   /**
    * Draws a status row and, for status 1 below capacity, a cost row, then returns the y below
    * them. With fewer than three numeric fields it draws nothing and returns top unchanged. Status
    * 0 and unknown statuses draw an empty string but still advance one row.
    */
   public static int drawCost(int left, int top, int width) {
      if(params != null && parsedParams != null && parsedParams.length >= 3 && ScriptUtil.isNumeric(parsedParams[0]) && ScriptUtil.isNumeric(parsedParams[1]) && ScriptUtil.isNumeric(parsedParams[2])) {
         int status = ScriptUtil.parseIntSafe(parsedParams[0]);
         int level = ScriptUtil.parseIntSafe(parsedParams[1]);
         long buildingId = ScriptUtil.parseLong(parsedParams[2]);
         String statusText = "";
         if(status != 0) {
            if(status == 1) {
               // Status 1 picks its text from the same level-versus-capacity test that layout
               // uses.
               statusText = level >= PageDataStore.getCapacity(buildingId, selectedLevel)?TextLoader.getText(1037, "di_已达最高", (String[][])null):TextLoader.getText(1038, "di_下级需要", (String[][])null);
            } else if(status == 2) {
               statusText = TextLoader.getText(1039, "di_建筑升级", (String[][])null);
            } else if(status == 3) {
               statusText = TextLoader.getText(1040, "di_建筑拆除", (String[][])null);
            }
         }

         int textX = left + 10;
         TipDialog.drawTextAt(statusText, textX, top, 0, 15125826);
         top += ScriptGraphics.getLineHeight() + 2;
         // The cost row shows two values fetched for the next level. For example, level 3 asks
         // PageDataStore for level 4, and the two values are separated by two spaces.
         if(status == 1 && level < PageDataStore.getCapacity(buildingId, selectedLevel)) {
            String costText = TextLoader.getText(1919, "di_标题铜钱", (String[][])null) + "x";
            costText = costText + PageDataStore.getExtraValueA(selectedLevel, level + 1) + "  " + TextLoader.getText(1918, "di_标题粮食", (String[][])null) + "x";
            costText = costText + PageDataStore.getExtraTimeB(selectedLevel, level + 1);
            TipDialog.drawTextAt(costText, textX, top, 0, 15125826);
            top += ScriptGraphics.getLineHeight() + 2;
         }
      }

      return top;
   }

   /**
    * Clears the same fields as hide.
    */
   public static void close() {
      visible = false;
      lines = null;
      params = null;
      menuRect = null;
   }

   /**
    * Returns true only on platform 3, and only when (x, y) lies outside all four exclusion
    * rectangles and outside the band from x 0 to ChatPanel.panelWidth and y ChatPanel.panelTop to
    * the screen height. Rectangle edges count as inside. On any other platform it always returns
    * false, so open refuses there.
    */
   public static boolean isTouchOutside(int x, int y) {
      boolean outside = false;
      if(Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3) {
         if(areaA == null) {
            // Built once; its width is refreshed from menuWidth further down on every call.
            areaA = new short[]{(short)0, (short)0, menuWidth, (short)ScriptResourceApi.getImageHeight(7776, 0)};
         }

         if(areaB == null) {
            // A top-right strip as wide as that image. Its height starts at 0 and is set on each
            // call.
            areaB = new short[]{(short)(BattleScreen.screenWidth - ScriptResourceApi.getImageWidth(7774, 0)), (short)0, (short)ScriptResourceApi.getImageWidth(7774, 0), (short)0};
         }

         // Built only once CityMapPanel has button rects. While hitAreas is null, the two button
         // tests below pass.
         if(hitAreas == null && CityMapPanel.bottomButtonRects != null) {
            // The first area starts 50 pixels left of the first button. Both areas stretch to the
            // bottom-right corner of the screen.
            hitAreas = new short[][]{{(short)(CityMapPanel.bottomButtonRects[0][0] - 50), CityMapPanel.bottomButtonRects[0][1], (short)(BattleScreen.screenWidth - (CityMapPanel.bottomButtonRects[0][0] - 50)), (short)(BattleScreen.screenHeight - CityMapPanel.bottomButtonRects[0][1])}, {CityMapPanel.bottomButtonRects[1][0], CityMapPanel.bottomButtonRects[1][1], (short)(BattleScreen.screenWidth - CityMapPanel.bottomButtonRects[1][0]), (short)(BattleScreen.screenHeight - CityMapPanel.bottomButtonRects[1][1])}};
         }

         int topBarHeight = ScriptResourceApi.getImageHeight(7774, 0);
         // Example: top-bar height 40 plus a second image 60 high gives a 100-high strip, or 200
         // while CityMapPanel.panelExpanded is set.
         int sideBarHeight = topBarHeight + ScriptResourceApi.getImageHeight(7756, 0) + (CityMapPanel.panelExpanded?100:0);
         areaA[2] = menuWidth;
         areaB[3] = (short)sideBarHeight;
         if((x < areaA[0] || x > areaA[0] + areaA[2] || y < areaA[1] || y > areaA[1] + areaA[3]) && (x < areaB[0] || x > areaB[0] + areaB[2] || y < areaB[1] || y > areaB[1] + areaB[3]) && (hitAreas == null || x < hitAreas[0][0] || x > hitAreas[0][0] + hitAreas[0][2] || y < hitAreas[0][1] || y > hitAreas[0][1] + hitAreas[0][3]) && (hitAreas == null || x < hitAreas[1][0] || x > hitAreas[1][0] + hitAreas[1][2] || y < hitAreas[1][1] || y > hitAreas[1][1] + hitAreas[1][3])) {
            outside = x < 0 || x > ChatPanel.panelWidth || y < ChatPanel.panelTop || y > BattleScreen.screenHeight;
         }
      }

      return outside;
   }

   /**
    * Returns the y of the next text row, top + 2 + line height. left and width are ignored.
    */
   public static int nextRowY(int left, int top, int width) {
      return top + 2 + ScriptGraphics.getLineHeight();
   }

   public static boolean isVisible() {
      return visible;
   }

   /**
    * Runs only while visible and animating. Once 30 ms have passed since animStartTime, each call
    * adds 25 to the width and menuHeight/10 to the height. animStartTime is not reset per step, so
    * every later call grows the box. For menuHeight 124 the height grows by 12 and clamps from 132
    * to 124 after 11 steps, as the width does from 275 to 255.
    */
   public static void updateAnim() {
      if(visible && animating) {
         long now = SceneManager.getTimeMillis();
         if(now - animStartTime >= 30L) {
            menuRect[2] += 25;
            menuRect[3] += menuHeight / 10;
            if(menuRect[2] >= 255 && menuRect[3] >= menuHeight) {
               menuRect[2] = 255;
               menuRect[3] = menuHeight;
               animating = false;
               animStartTime = -1L;
            }
         }
      }

   }

   /**
    * Draws the box and, unless it is animating, its text. By default the box extends right of x
    * and up from y; anchor bit 1 moves it left of x and bit 2 moves it below y.
    */
   public static void draw() {
      if(visible) {
         ScriptGraphics.setFontSize(-1, 12);
         int left = menuRect[0];
         int top = menuRect[1] - menuRect[3];
         short width = menuRect[2];
         short height = menuRect[3];
         if((anchorFlags & 1) == 1) {
            left = menuRect[0] - menuRect[2];
         }

         if((anchorFlags & 2) == 2) {
            top = menuRect[1];
         }

         // A filled background clipped to the box, with the outline drawn over it.
         ScriptGraphics.setColorAlphaClip(207930, 65, left, top, width, height);
         ScriptGraphics.setColor(0);
         ScriptGraphics.drawRect(left, top, width, height);
         if(!animating) {
            int nextY = top + 10;
            // drawLines returns the y where the status and cost block begins.
            nextY = drawLines(left, nextY, width);
            if(menuType == 0) {
               drawCost(left, nextY, width);
            } else {
               nextRowY(left, nextY, width);
            }

            ScriptGraphics.resetFontCaches();
         }

      }
   }
}
