/*
 * Draws and drives a modal tip box and supplies shared drawing helpers for tiled frames, bars,
 * digit strips, text and date or time strings. A caller opens a tip through showTip, showDialog or
 * a related entry point. That call registers command buttons in CommandBuffer, sizes and centres
 * the box, and hands the geometry to showTipPanel, which places the buttons in an ItemGroups list
 * named tipCmdlist. Each frame, paint or paintCompact draws the box from the shared static fields,
 * while processTip or processDialog polls updateInput for a timeout or a picked command and hides
 * the box. All state is static and shared, so opening a new tip replaces the old one, and the
 * panel sizes are whatever the static block or the latest updateLayout call computed from the
 * screen size. A short press delay, started by startPressDelay and read by getPressDelayState,
 * spaces out repeated selections in menus.
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;

public class TipDialog {
   static String tipText = ""; // the wait box that a page paints while it loads (paint) has no text before a tip has set one
   /**
    * Index into labelTexts of the label the ticker in drawLabelRow shows; it is rewritten by
    * resetLabelScroll and after each full scroll.
    */
   public static byte labelIndex;
   /**
    * Mode last passed to showTipPanelB and returned by getLastResult; showTipPanelC leaves it
    * unchanged.
    */
   public static int lastResult;
   /**
    * Position and size of the open tip box, stored as shorts by showTipPanel and read by paint,
    * paintCompact and drawFittedText.
    */
   public static short boxX;
   public static short boxY;
   public static short boxWidth;
   public static short boxHeight;
   /**
    * Compared directly with SceneManager.currentTime() minus openedAt in updateInput, with no unit
    * conversion; zero or less turns the timeout off. showTipPanelB and showTipPanelC pass 30000
    * for mode 1 and 0 for every other mode.
    */
   static int timeoutSeconds;
   /**
    * Start of the timeout: set when showTipPanel opens the box and again by resetTimer.
    */
   static long openedAt;
   /**
    * Picks the extra widget paint draws above the command rows: 1 a sliding marker bar, 2 a
    * progress bar fed by scrollOffsetX, other values none. Any value of 1 or more also shows the
    * label ticker.
    */
   static int actionMode;
   /**
    * ItemGroups list of the box's commands: "tipCmdlist" while commands exist, null when the box
    * has none. On null, updateInput reads no input and paint reserves no room for buttons.
    */
   public static String listName;
   /**
    * Height of all command rows together; paint takes it off the inner panel and the text area.
    */
   public static int listHeight;
   /**
    * Used as the progress percentage by paint and paintCompact when actionMode is 2.
    */
   public static int scrollOffsetX;
   /**
    * SCREEN_W_PAD, SCREEN_H_PAD and LAYOUT_GAP hold the same numbers as the image ids drawTipIcon
    * and drawCheckBox use as literals.
    */
   public static final int SCREEN_W_PAD = 1656;
   /**
    * Named image ids; the drawing methods read the frame tables and literals below rather than
    * these names.
    */
   private static final int IMAGE_1653 = 1653;
   private static final int IMAGE_1654 = 1654;
   private static final int IMAGE_1655 = 1655;
   private static final int IMAGE_1650 = 1650;
   private static final int IMAGE_1651 = 1651;
   private static final int IMAGE_1866 = 1866;
   private static final int IMAGE_1865 = 1865;
   private static final int IMAGE_1868 = 1868;
   private static final int IMAGE_1867 = 1867;
   private static final int IMAGE_1857 = 1857;
   private static final int IMAGE_1858 = 1858;
   private static final int IMAGE_1861 = 1861;
   private static final int IMAGE_1862 = 1862;
   private static final int IMAGE_1859 = 1859;
   private static final int IMAGE_1860 = 1860;
   private static final int IMAGE_1863 = 1863;
   private static final int IMAGE_1864 = 1864;
   private static final int IMAGE_1996 = 1996;
   private static final int IMAGE_1995 = 1995;
   private static final int IMAGE_1997 = 1997;
   private static final int IMAGE_2044 = 2044;
   private static final int IMAGE_2045 = 2045;
   private static final int IMAGE_1885 = 1885;
   private static final int IMAGE_1884 = 1884;
   private static final int IMAGE_4191 = 4191;
   private static final int IMAGE_4267 = 4267;
   /**
    * Scroll bar set last drawn by drawButtonFrame, returned by getScrollBarStyle.
    */
   static int selectedIndex;
   /**
    * Top-left of the thumb from the latest drawButtonFrame call, read back through getCursorX and
    * getCursorY.
    */
   static int cursorX;
   static int cursorY;
   public static final int ALIGN_LEFT = 0;
   public static final int ALIGN_CENTER = 1;
   public static final int ALIGN_RIGHT = 2;
   public static final int ALIGN_TOP = 3;
   public static final int ALIGN_BOTTOM = 4;
   public static final int MODE_ONE = 5;
   public static final int MODE_TWO = 6;
   public static final int MODE_THREE = 7;
   public static final int MODE_FOUR = 8;
   public static final int MODE_FIVE = 9;
   /**
    * While true, each drawGlass call loads, plays, positions, resets and aligns the glass sprite
    * again; enableGlass and disableGlass set it.
    */
   static boolean glassActive;
   /**
    * Fallbacks getArrowIcon returns when the requested resource is missing: A for position 0, B
    * for any other position.
    */
   public static final short DEFAULT_ICON_A = 2126;
   public static final short DEFAULT_ICON_B = 2127;
   /**
    * Parts built by parseLines and read by the first drawWrappedText overload; after clearLines
    * sets it to null, that overload fails until parseLines runs again.
    */
   public static String[] lines;
   private static final int IMAGE_1645 = 1645;
   private static final int IMAGE_1646 = 1646;
   private static final int IMAGE_1647 = 1647;
   private static final int IMAGE_1648 = 1648;
   private static final int IMAGE_1649 = 1649;
   private static final int IMAGE_1652 = 1652;
   public static final int SCREEN_H_PAD = 1749;
   private static final int IMAGE_1788 = 1788;
   private static final int IMAGE_1624 = 1624;
   private static final int IMAGE_1625 = 1625;
   private static final int IMAGE_1626 = 1626;
   private static final int IMAGE_1623 = 1623;
   private static final int IMAGE_1679 = 1679;
   private static final int IMAGE_1680 = 1680;
   private static final int IMAGE_1681 = 1681;
   private static final int IMAGE_1682 = 1682;
   private static final int IMAGE_1639 = 1639;
   private static final int IMAGE_1638 = 1638;
   private static final int IMAGE_1637 = 1637;
   private static final int IMAGE_4268 = 4268;
   private static final int IMAGE_4269 = 4269;
   private static final int IMAGE_4270 = 4270;
   private static final int IMAGE_4271 = 4271;
   private static final int IMAGE_1968 = 1968;
   private static final int IMAGE_1969 = 1969;
   private static final int IMAGE_1970 = 1970;
   private static final int IMAGE_1971 = 1971;
   private static final int IMAGE_7196 = 7196;
   private static final int IMAGE_7197 = 7197;
   private static final int IMAGE_7198 = 7198;
   private static final int IMAGE_7199 = 7199;
   private static final int IMAGE_1973 = 1973;
   private static final int IMAGE_1974 = 1974;
   private static final int IMAGE_1873 = 1873;
   private static final int IMAGE_1875 = 1875;
   private static final int IMAGE_1869 = 1869;
   private static final int IMAGE_1870 = 1870;
   private static final int IMAGE_1871 = 1871;
   private static final int IMAGE_1872 = 1872;
   private static final int IMAGE_2067 = 2067;
   private static final int IMAGE_2068 = 2068;
   private static final int IMAGE_1897 = 1897;
   private static final int IMAGE_1898 = 1898;
   private static final int IMAGE_1789 = 1789;
   private static final int IMAGE_1790 = 1790;
   private static final int IMAGE_1791 = 1791;
   private static final int IMAGE_1792 = 1792;
   private static final int IMAGE_1964 = 1964;
   private static final int IMAGE_2087 = 2087;
   private static final int IMAGE_2086 = 2086;
   private static final int IMAGE_1961 = 1961;
   private static final int IMAGE_1962 = 1962;
   private static final int IMAGE_3078 = 3078;
   private static final int IMAGE_3079 = 3079;
   private static final int IMAGE_1657 = 1657;
   private static final int IMAGE_1785 = 1785;
   private static final int IMAGE_1786 = 1786;
   private static final int IMAGE_1787 = 1787;
   public static final int LAYOUT_GAP = 1750;
   private static final int IMAGE_7175 = 7175;
   private static final int IMAGE_7176 = 7176;
   private static final int IMAGE_7177 = 7177;
   private static final int IMAGE_7178 = 7178;
   private static final int IMAGE_7179 = 7179;
   private static final int IMAGE_7180 = 7180;
   private static final int IMAGE_7181 = 7181;
   private static final int IMAGE_7182 = 7182;
   private static final int IMAGE_7183 = 7183;
   private static final int IMAGE_7184 = 7184;
   private static final int IMAGE_7185 = 7185;
   private static final int IMAGE_7186 = 7186;
   private static final int IMAGE_7187 = 7187;
   private static final int IMAGE_7188 = 7188;
   private static final int IMAGE_7189 = 7189;
   private static final int IMAGE_1843 = 1843;
   private static final int IMAGE_3027 = 3027;
   private static final int IMAGE_3028 = 3028;
   private static final int IMAGE_3029 = 3029;
   /**
    * Start of the press delay; 0 means no delay is running. getPressDelayState resets it to 0 once
    * 100 time units have passed.
    */
   private static long pauseStart;
   private static final int BLINK_PERIOD = 100;
   /**
    * Counts drawInputField calls to time the caret blink.
    */
   private static int blinkCounter;
   private static final int SCROLL_DELAY = 60;
   /**
    * Clock reading and x offset of the marker that drawScrollBar slides along its bar.
    */
   private static long lastScrollTime;
   private static int scrollStep;
   private static final int IMAGE_1975 = 1975;
   private static final int IMAGE_1972 = 1972;
   private static final int IMAGE_5777 = 5777;
   private static final int IMAGE_6189 = 6189;
   private static final int IMAGE_7172 = 7172;
   private static final int IMAGE_7173 = 7173;
   private static final int IMAGE_2018 = 2018;
   private static final int IMAGE_2019 = 2019;
   private static final int IMAGE_2020 = 2020;
   private static final int IMAGE_2017 = 2017;
   private static final int IMAGE_7190 = 7190;
   private static final int IMAGE_7191 = 7191;
   private static final int IMAGE_7192 = 7192;
   private static final int IMAGE_7193 = 7193;
   private static final int IMAGE_2082 = 2082;
   private static final int IMAGE_2083 = 2083;
   private static final int IMAGE_2084 = 2084;
   private static final int IMAGE_2081 = 2081;
   private static final int IMAGE_2095 = 2095;
   private static final int IMAGE_2096 = 2096;
   private static final int IMAGE_2097 = 2097;
   private static final int IMAGE_2098 = 2098;
   private static final int IMAGE_2086_B = 2086;
   private static final int IMAGE_581 = 581;
   private static final int IMAGE_580 = 580;
   private static final int IMAGE_7174 = 7174;
   /**
    * FRAME_LEFT, FRAME_TOP and FRAME_BOTTOM carry the same ids that drawScrollBar uses as literals
    * for the marker and its spacing.
    */
   public static final int FRAME_LEFT = 1854;
   public static final int FRAME_TOP = 1853;
   public static final int FRAME_RIGHT = 1855;
   public static final int FRAME_BOTTOM = 1856;
   public static final int ICON_OK = 1890;
   public static final int ICON_CANCEL = 1886;
   public static final int ICON_PREV = 1888;
   public static final int ICON_NEXT = 1887;
   public static final int ICON_CLOSE = 1889;
   /**
    * Tiles per style for drawFramedBox: [0] and [1] are the end cap and repeated fill of the
    * normal look, [2] and [3] the same for the selected look. getFrameWidth and getFrameHeight
    * report the height and width of [0], and setFrameSet replaces row 33.
    */
   private static final short[][] panelFrames = new short[][]{{1653, 1654, 1655, 1650}, {1651, 1866, 1865, 1868}, {1867, 1857, 1858, 1861}, {1862, 1859, 1860, 1863}, {1864, 1996, 1995, 2044}, {2045, 1885, 1884, 4191},
         {4267, 1645, 1646, 1647}, {1648, 1649, 1652, 1788}, {1624, 1625, 1626, 1623}, {1679, 1680, 1681, 1682}, {1639, 1638, 1637, 4268}, {4269, 4270, 4271, 1973},
         {1974, 1873, 1875, 1869}, {1870, 1871, 1872, 2067}, {2068, 1897, 1898, 1789}, {1790, 1791, 1792, 2087}, {2086, 1961, 1962, 3078}, {3079, 1786, 1787, 7175},
         {7176, 7177, 7178, 7179}, {7180, 7181, 7182, 7183}, {7184, 7185, 7186, 7187}, {7188, 7189, 1843, 3027}, {3028, 3029, 1975, 1972}, {5777, 6189, 7172, 7173},
         {2018, 2019, 2020, 2017}, {7190, 7191, 7192, 7193}, {2082, 2083, 2084, 2081}, {2095, 2096, 2097, 2098}, {581, 580, 7174, 13000}, {13001, 13002, 13003, 13004},
         {13005, 13006, 13007, 13008}, {13009, 13010, 13011, 13012}, {13013, 13014, 13015, 13016}, {13017, 13018, 13019, 13020}, {13021, 13022, 13023, 13024}, {13025, 13026, 13027, 13028},
         {13029, 13030, 13031, 13032}, {13033, 13034, 13035, 13036}, {13037, 13038, 13039, 13040}, {13041, 13042, 13043, 13044}, {13045, 13046, 13047, 13048}, {13049, 13050, 13051, 13052}};
   /**
    * Tiles per style for drawPanel: [0] corner, [1] top and bottom edge, [2] left and right edge,
    * [3] inner fill. The same tiles are reused with other drawImage flip values on the remaining
    * sides. setFrameSet replaces rows 4 and 5, which paint uses for the outer and inner tip box.
    */
   private static final short[][] buttonFrames = new short[][]{{13053, 13054, 13055, 13056}, {13057, 13058, 13059, 13060}, {13061, 13062, 13063, 13064}, {13065, 13066, 13067, 13068}, {1968, 1969, 1970, 1971}, {13069, 13070, 13071, 13072},
         {13073, 13074, 13075, 13076}, {13077, 13078, 13079, 13080}, {13081, 13082, 13083, 13084}, {13085, 13086, 13087, 13088}, {13089, 13090, 13091, 13092}, {13093, 13094, 13095, 13096},
         {13097, 13098, 13099, 13100}, {13101, 13102, 13103, 13104}, {13105, 13106, 13107, 13108}, {13109, 13110, 13111, 13112}, {13113, 13114, 13115, 13116}, {13117, 13118, 13119, 13120},
         {13121, 13122, 13123, 13124}, {13125, 13126, 13127, 13128}, {13129, 13130, 13131, 13132}, {13133, 13134, 13135, 13136}, {13137, 13138, 13139, 13140}, {13141, 13142, 13143, 13144},
         {13145, 13146, 13147, 13148}, {13149, 13150, 13151, 13152}, {13153, 13154, 13155, 13156}, {13157, 13158, 13159, 13160}, {13161, 13162, 13163, 13164}, {13165, 13166, 13167, 13168}};
   /**
    * Filled by the static block from ScriptUtil.getScreenHeight(), not from the width;
    * updateLayout compares it with 320 but never rewrites it.
    */
   public static int screenWidth;
   /**
    * Panel size from the static block or updateLayout; showTipPanelB and showTipPanelC start the
    * tip box at four fifths of panelWidth.
    */
   public static int panelWidth;
   public static int panelHeight;
   /**
    * Centred panel origin. closeButtonY is panelY plus the height of panelFrames[9][0], and
    * bottomY is the panel height left below closeButtonY.
    */
   public static int panelX;
   public static int panelY;
   public static int closeButtonY;
   public static int bottomY;
   /**
    * Whether the tip counts as shown; isVisible also requires BattleScreen.isVisible(). processTip
    * and processDialog clear it once a command comes back.
    */
   public static boolean visible;
   /**
    * When true, the next paint during BattleScreen screen state 1 covers the whole screen once
    * through setColorAlphaClip and then clears the flag.
    */
   static boolean active;
   // the usual command button width, as TipDialog's own commands use it
   public static int buttonWidth = ScriptUtil.getScreenWidth() * 5 / 240 + 50;
   /**
    * Icon pairs for the confirm and cancel buttons; the show methods read only element 0 of each.
    */
   static short[] confirmIcons;
   static short[] cancelIcons;
   static short[] emptyShorts;
   /**
    * Command names registered in CommandBuffer for the standard buttons; extraCommand is the
    * single button chosen by flags or type 2.
    */
   public static String confirmLabel;
   public static String cancelLabel;
   public static String extraCommand;
   public static String rechargeCommand;
   /**
    * Texts cycled by the label ticker, loaded once by the static block from TextLoader ids 1860 to
    * 1877.
    */
   public static final String[] labelTexts;
   /**
    * Ticker pixel offset and the time its next step is counted from; drawLabelRow advances both,
    * and resetLabelScroll holds the ticker still for about 1500 units.
    */
   public static int scrollPos;
   public static long nextLabelTime;
   public static String notice;
   /**
    * State of the single on-screen notice: start time, shown flag, text, duration, colour and
    * position 0, 1 or 2. showNotice sets it and drawNotice reads it.
    */
   static long noticeStart;
   static boolean noticeShown;
   static String noticeText;
   static long noticeDuration;
   static int noticeColor;
   static int noticePos;
   /**
    * When processTip or processDialog sees a timeout, they reopen the box with text 1129. If this
    * flag is false, they then hide and deactivate the box and set the flag back to true.
    * setPromptShown sets it.
    */
   static boolean showPrompt;
   // when set, parseLines joins the parts without a marker back onto the previous one
   static boolean lineMergeEnabled = true;
   /**
    * Tiles per set for drawRowFrame and drawProgressBar: [0] end cap, [1] track fill, [2] progress
    * end piece, [3] progress middle.
    */
   private static final short[][] barFrames = new short[][]{{13169, 13170, 13171, 13172}, {13173, 13174, 13175, 13176}, {13177, 13178, 13179, 13180}, {13181, 13182, 13183, 13184}};
   /**
    * Tiles per set for drawButtonFrame, and for drawStretchedRow through frames: [0] end cap, [1]
    * repeated track, [2] thumb. drawButtonFrame also draws [3] as an end marker when a row has
    * four entries.
    */
   public static short[][] scrollBarFrames = new short[][]{{13185, 13186, 13187}, {13188, 13189, 13190}, {13191, 13192, 13193}, {13194, 13195, 13196}};
   /**
    * Image ids of digit strips, indexed by font number; getDigitWidth splits each strip into equal
    * frames.
    */
   static final short[] iconSizes;
   public static short[][] frames;

   public static int getCursorX() {
      return cursorX;
   }

   public static int getCursorY() {
      return cursorY;
   }

   /**
    * Width of value in that digit font with no padding: frame width times its decimal character
    * count, e.g. three frames for 250.
    */
   public static int measureLabel(int labelId, int value) {
      int iconH = getDigitWidth(labelId);
      return iconH * ("" + value).length();
   }

   /**
    * Draws one frame of the font's digit strip, frame number digit counted from the left, and
    * returns the frame width so callers can advance x.
    */
   public static int drawIcon(int digit, int fontId, int x, int y) {
      int digitW = getDigitWidth(fontId);
      // the colon glyph of font 7 sits at frame 10
      int frame = fontId == 7 && digit == 16 ? 10 : digit;
      // The source x is frame times frame width and the source y is 0, copying one frame at the
      // strip's full height.
      ScriptResourceApi.drawPngRegion(iconSizes[fontId], x, y, digitW * frame, 0, digitW, getDigitHeight(fontId), 0, false);
      return digitW;
   }

   /**
    * Lays out the parts left by parseLines inside the clip rectangle. Consecutive text parts flow
    * on one line while room is left. Returns the height used below y.
    */
   public static int drawWrappedText(int x, int y, int clipX, int clipY, int clipW, int clipH) {
      int posX = x;
      int posY = y;

      for (int i = 0; i < lines.length; ++i) {
         // The colour is reset for each part, so a colour set by one part does not carry into the
         // next.
         ScriptGraphics.setColor(8321219);
         if (lines[i].startsWith("")) {
            // For a picture part the clip is narrowed to the text rectangle and restored
            // afterwards, and the picture begins at the left edge of a fresh line.
            int[] clipRect = ScriptGraphics.getClip();
            ScriptGraphics.setClip(clipX, clipY, clipW, clipH);
            if (posX != clipX) {
               posY += ScriptGraphics.getLineHeight() + 3;
               posX = clipX;
            }

            // The part after its first character is a resource id. A key that is not numeric draws
            // text 1880 instead, and a missing resource draws text 1879, each one line tall plus
            // 3.
            String key = lines[i].substring(1);
            if (ScriptUtil.isNumeric(key)) {
               int iconId = ScriptUtil.parseIntSafe(key);
               if (ScriptResourceApi.hasRes(iconId)) {
                  ScriptResourceApi.drawImage(iconId, posX, posY, 0);
                  posY += ScriptResourceApi.getImageHeight(iconId, 0) + 3;
               } else {
                  ScriptGraphics.drawText(TextLoader.getText(1879, "", (String[][])null), posX, posY, 0);
                  posY += ScriptGraphics.getLineHeight() + 3;
               }
            } else {
               ScriptGraphics.drawText(TextLoader.getText(1880, "", (String[][])null), posX, posY, 0);
               posY += ScriptGraphics.getLineHeight() + 3;
            }

            ScriptGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
            posX = clipX;
         } else {
            String renderText = lines[i];
            int endX;
            if (lines[i].startsWith("")) {
               // Characters 1 to 6 are parsed as a hex colour and the text starts at character 7,
               // so such a part needs at least seven characters.
               String colorCode = lines[i].substring(1, 7);
               renderText = lines[i].substring(7);
               ScriptGraphics.setColor(ScriptUtil.parseHex(colorCode));
            } else if (lines[i].startsWith("")) {
               // An indented part moves 20 pixels right on an empty line, or starts a new line
               // indented by 20 otherwise, and adds a 3-pixel gap.
               if (posX == clipX) {
                  posX += 20;
               } else {
                  posY += ScriptGraphics.getLineHeight();
                  posX = clipX + 20;
               }

               posY += 3;
               renderText = lines[i].substring(1);
            }

            // Element 0 of the result is the x where the text ended and element 1 its end y.
            int[] measureResult = ScriptGraphics.drawWrappedText(renderText, posX, posY, clipX, clipY, clipW, clipH, 0);
            endX = measureResult[0];
            // If text 2043 would not fit between the end x and the right edge, the next part
            // starts on a new line. Otherwise it continues on the same line, one line height above
            // the returned y.
            if (ScriptGraphics.getTextWidth(TextLoader.getText(2043, "", (String[][])null)) + endX > x + clipW) {
               posY = measureResult[1];
               posX = clipX;
            } else {
               posX = measureResult[0];
               posY = measureResult[1] - ScriptGraphics.getLineHeight();
            }
         }
      }

      // Height from y down to the bottom of the last line drawn.
      return posY + ScriptGraphics.getLineHeight() - y;
   }

   // Draws text wrapped to the given width from (x, y) and returns the y below its last line.
   public static int drawWrappedText(String text, int x, int y, int width, int color) {
      ScriptGraphics.setColor(color);
      return ScriptGraphics.getWrappedTextHeight(text, x, y, x, y, width, ScriptUtil.getScreenHeight() - y);
   }

   // Asks the screen to be drawn again (or not) on the next frame.
   public static void setDirty(boolean dirty) {
      BattleScreen.flushPending = dirty;
   }

   // Opens the clip to the whole screen before a list is drawn.
   public static void resetClip() {
      ScriptGraphics.setClip(0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
   }

   /**
    * Draws a framed row and centres image imgId in it, across width and over the row height;
    * returns that height.
    */
   public static int drawCenteredFrame(int x, int y, int style, int width, int imgId, boolean selected) {
      int h = drawFramedBox(x, y, style, width, selected);
      int imgW = ScriptResourceApi.getImageWidth(imgId, 0);
      int imgH = ScriptResourceApi.getImageHeight(imgId, 0);
      ScriptResourceApi.drawImage(imgId, (width - imgW) / 2 + x, (h - imgH) / 2 + y, 0);
      return h;
   }

   /**
    * Works as drawCenteredFrame but with text in one of two colours chosen by selected; a null
    * text draws only the frame.
    */
   public static int drawCenteredText(int x, int y, int style, int width, String text, boolean selected) {
      int h = drawFramedBox(x, y, style, width, selected);
      if (text != null) {
         ScriptGraphics.setColor(selected ? 16711680 : 16776960);
         ScriptGraphics.drawText(text, (width - ScriptGraphics.getTextWidth(text)) / 2 + x, (h - ScriptGraphics.getLineHeight()) / 2 + y, 0);
      }

      return h;
   }

   /**
    * Draws a horizontal box one tile high: the start cap at each end and fill tiles between them.
    * Returns the row height, taken from the start tile.
    */
   public static int drawFramedBox(int x, int y, int style, int width, boolean selected) {
      short startTile = panelFrames[style][selected ? 2 : 0];
      short endTile = panelFrames[style][(selected ? 2 : 0) + 1];
      int startW = ScriptResourceApi.getImageWidth(startTile, 0);
      int rowH = ScriptResourceApi.getImageHeight(startTile, 0);
      int endW = ScriptResourceApi.getImageWidth(endTile, 0);
      // A style row with a fifth entry also gets that image centred on each end of the box.
      if (panelFrames[style].length > 4) {
         int capW = ScriptResourceApi.getImageWidth(panelFrames[style][4], 0);
         int sepH = ScriptResourceApi.getImageHeight(panelFrames[style][4], 0);
         ScriptResourceApi.drawImage(panelFrames[style][4], x - capW / 2, (rowH - sepH) / 2 + y, 0);
         ScriptResourceApi.drawImage(panelFrames[style][4], x + width - capW / 2, (rowH - sepH) / 2 + y, 2);
      }

      ScriptResourceApi.drawImage(startTile, x, y, 0);
      // The start tile is drawn again at the right end with flip 2; when width is no larger than
      // the tile, only the left copy is drawn.
      if (width > startW) {
         ScriptResourceApi.drawImage(startTile, width - startW + x, y, 2);
      }

      // Fill tiles are counted rounding up, e.g. width 100, caps 10 and fill 16: 80 / 16 gives 5
      // tiles, while width 101 gives 6, the last clipped to 1 pixel at x + 90.
      int fillW = width - startW * 2;
      int repeatCount = 0;
      if (fillW > 0) {
         repeatCount = fillW / endW + (fillW % endW == 0 ? 0 : 1);
      }

      int[] clipRect = null;

      for (int i = 0; i < repeatCount; ++i) {
         int drawX = x + startW + i * endW;
         // Only the last fill tile is clipped, so it stops where the right cap starts instead of
         // overrunning it.
         if (i == repeatCount - 1) {
            clipRect = ScriptGraphics.getClip();
            drawRectClipped(clipRect[0], clipRect[1], clipRect[2], clipRect[3], drawX, y, x + width - startW - drawX, rowH);
         }

         ScriptResourceApi.drawImage(endTile, drawX, y, 0);
      }

      // The clip is saved only when a last tile was clipped, so only then is it restored; a box
      // with no fill tiles leaves the clip untouched.
      if (clipRect != null) {
         ScriptGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
      }

      return rowH;
   }

   /**
    * Draws image 1656 and, when selected, image 1657 over it aligned to its bottom edge; returns
    * the width of 1657.
    */
   public static int drawTipIcon(int x, int y, boolean selected) {
      ScriptResourceApi.drawImage(1656, x, y, 0);
      if (selected) {
         ScriptResourceApi.drawImage(1657, x, ScriptResourceApi.getImageHeight(1656, 0) - ScriptResourceApi.getImageHeight(1657, 0) + y, 0);
      }

      return ScriptResourceApi.getImageWidth(1657, 0);
   }

   /**
    * Draws value in a digit font, left-padded with zero frames up to totalDigits; with flags false
    * nothing is drawn and only the width is returned. E.g. value 7 with totalDigits 3 draws 0, 0,
    * 7.
    */
   public static int drawNumber(int imageId, long value, int totalDigits, int x, int y, boolean flags) {
      int bufferDigits = 0;
      String strValue = "" + value;
      int numDigits = strValue.length();
      // -1 asks for no padding: exactly the digits of value.
      if (totalDigits == -1) {
         totalDigits = numDigits;
      }

      int digitWidth = getDigitWidth(imageId);

      // x advances even when flags is false, so the loops double as a measure pass.
      for (int zeroDrawn = totalDigits - numDigits; zeroDrawn > 0; x += digitWidth) {
         --zeroDrawn;
         if (flags) {
            drawIcon(0, imageId, x, y);
         }
      }

      while (bufferDigits < numDigits) {
         int digit = ScriptUtil.parseIntSafe(strValue.substring(bufferDigits, bufferDigits + 1));
         if (flags) {
            drawIcon(digit, imageId, x, y);
         }

         x += digitWidth;
         ++bufferDigits;
      }

      // The width reported is totalDigits frames, which is less than what was drawn when value has
      // more digits than totalDigits.
      return totalDigits * digitWidth;
   }

   // Returns the selected index, 100 plus the index once the press delay has run out,
   // or -(index + 100) when an item was touched.
   public static int handleMenuNavigation(int selIdx, short[][][] menuLayout, short[][][] targetPosLayout, int orientation, int navMode, int flags) {
      // While a delay from an earlier confirm or touch is running, input is ignored and selIdx is
      // returned unchanged. The first call after the delay ends returns 100 plus selIdx.
      int state = getPressDelayState();
      int delayDone;
      if (state == 0) {
         int selRow = -1;
         int selCol = -1;
         int counter = 0;

         // Turns the flat index into a row and column by counting items row by row; with rows of 3
         // and 2 items, index 4 is row 1, column 1.
         for (int i = 0; i < menuLayout.length; ++i) {
            int j = 0;
            while (j < menuLayout[i].length) {
               if (counter == selIdx) {
                  selCol = j;
                  selRow = i;
                  break;
               }

               ++j;
               ++counter;
            }

            if (selRow >= 0) {
               break;
            }
         }

         boolean confirmed;
         // Flag bit 1 enables key input and bit 2 touch input; state 65536 confirms in every
         // navigation mode.
         if ((flags & 1) == 1 && ScriptSystem.hasState(65536)) {
            confirmed = true;
         } else if (navMode == 0) {
            confirmed = false;
            if ((flags & 1) == 1 && ScriptSystem.hasState(orientation == 0 ? 1 : 4)) {
               if (selRow > 0) {
                  --selRow;
                  if (selCol >= menuLayout[selRow].length) {
                     selCol = menuLayout[selRow].length - 1;
                  }
               }
            } else if ((flags & 1) == 1 && ScriptSystem.hasState(orientation == 0 ? 2 : 8)) {
               if (selRow < menuLayout.length - 1) {
                  ++selRow;
                  if (selCol >= menuLayout[selRow].length) {
                     selCol = menuLayout[selRow].length - 1;
                  }
               }
            } else if ((flags & 1) == 1 && ScriptSystem.hasState(orientation == 0 ? 4 : 1)) {
               --selCol;
               if (selCol < 0) {
                  selCol = menuLayout[selRow].length - 1;
               }
            } else if ((flags & 1) == 1 && ScriptSystem.hasState(orientation == 0 ? 8 : 2)) {
               ++selCol;
               if (selCol >= menuLayout[selRow].length) {
                  selCol = 0;
               }
            } else if ((flags & 2) == 2) {
               // A touch inside any item's rectangle, built from menuLayout and targetPosLayout,
               // starts the delay and returns -(flat index + 100) at once, e.g. -102 for the third
               // item.
               int touched = 0;

               for (int i = 0; i < menuLayout.length; ++i) {
                  for (int j = 0; j < menuLayout[i].length; ++j) {
                     if (ScriptSystem.applyFlagsInverted(1, menuLayout[i][j][0], menuLayout[i][j][1], targetPosLayout[i][j][0], targetPosLayout[i][j][1])) {
                        startPressDelay();
                        ScriptSystem.resetCounters();
                        return -(touched + 100);
                     }

                     ++touched;
                  }
               }
            }
         } else if (navMode == 1) {
            confirmed = false;
            if ((flags & 1) == 1 && ScriptSystem.hasState(orientation == 0 ? 1 : 4)) {
               if (selCol != 0) {
                  --selCol;
               } else if (selRow > 0) {
                  selCol = menuLayout[selRow - 1].length - 1;
                  --selRow;
               }
            } else if ((flags & 1) == 1 && ScriptSystem.hasState(orientation == 0 ? 2 : 8)) {
               if (selCol < menuLayout[selRow].length - 1) {
                  ++selCol;
               } else if (selRow < menuLayout.length - 1) {
                  selCol = 0;
                  ++selRow;
               }
            } else if ((flags & 2) == 2) {
               int touched = 0;

               for (int i = 0; i < menuLayout.length; ++i) {
                  for (int j = 0; j < menuLayout[i].length; ++j) {
                     if (ScriptSystem.applyFlagsInverted(1, menuLayout[i][j][0], menuLayout[i][j][1], targetPosLayout[i][j][0], targetPosLayout[i][j][1])) {
                        startPressDelay();
                        ScriptSystem.resetCounters();
                        return -(touched + 100);
                     }

                     ++touched;
                  }
               }
            }
         } else {
            confirmed = false;
         }

         // After a move, the row and column become a flat index again. A confirm instead starts
         // the delay and keeps the index: confirming item 4 returns 4 now, 4 during the delay, and
         // 104 on the call that sees the delay end.
         if (!confirmed) {
            counter = 0;

            for (int i = 0; i < menuLayout.length; ++i) {
               boolean found = false;

               for (int j = 0; j < menuLayout[i].length; ++j) {
                  if (selRow == i && selCol == j) {
                     found = true;
                     selIdx = counter;
                     break;
                  }

                  ++counter;
               }

               if (found) {
                  break;
               }
            }
         } else {
            startPressDelay();
         }

         delayDone = 0;
      } else {
         delayDone = state == 2 ? 1 : 0;
      }

      return (delayDone == 0 ? 0 : 100) + selIdx;
   }

   /**
    * Returns 0 once at least needTime has passed since useCurrTime, else -1. A useCurrTime of 0
    * measures from the current time, so then only a needTime of 0 or less gives 0, unless the
    * clock moves between its two reads.
    */
   public static int isTimeElapsed(long needTime, long useCurrTime) {
      long nowTime = useCurrTime == 0L ? SceneManager.currentTime() : useCurrTime;
      return SceneManager.currentTime() - nowTime >= needTime ? 0 : -1;
   }

   /**
    * Draws text four times in shadowColor, offset one pixel left, right, up and down, then once in
    * textColor on top. Returns the result of the downward copy.
    */
   public static int drawShadowText(String text, int x, int y, int clipX, int clipY, int clipW, int clipH, int textColor, int shadowColor) {
      ScriptGraphics.setColor(shadowColor);
      ScriptGraphics.getWrappedTextHeight(text, x - 1, y, clipX - 1, clipY, clipW, clipH);
      ScriptGraphics.getWrappedTextHeight(text, x + 1, y, clipX + 1, clipY, clipW, clipH);
      ScriptGraphics.getWrappedTextHeight(text, x, y - 1, clipX, clipY - 1, clipW, clipH);
      int result = ScriptGraphics.getWrappedTextHeight(text, x, y + 1, clipX, clipY + 1, clipW, clipH);
      ScriptGraphics.setColor(textColor);
      ScriptGraphics.getWrappedTextHeight(text, x, y, clipX, clipY, clipW, clipH);
      return result;
   }

   /**
    * Index of the first largest element; ties keep the earlier index, and an empty array fails at
    * arr[0].
    */
   public static int indexOfMax(int[] arr) {
      int n = arr[0];
      int maxIndex = 0;

      for (int i = 0; i < arr.length; ++i) {
         if (n < arr[i]) {
            n = arr[i];
            maxIndex = i;
         }
      }

      return maxIndex;
   }

   /**
    * Formats seconds as hours:minutes:seconds, each part padded to two digits, e.g. 3725 gives
    * 01:02:05 and 360000 gives 100:00:00; negative input gives an empty string.
    */
   public static String formatDuration(long dur) {
      if (dur < 0L) {
         return "";
      } else {
         int h = (int)(dur / 3600L);
         int r = (int)(dur % 3600L);
         int m = r / 60;
         r %= 60;
         String hs = "" + h;
         if (h <= 9) {
            hs = "0" + h;
         }

         String ms = "" + m;
         if (m <= 9) {
            ms = "0" + m;
         }

         String ss = "" + r;
         if (r <= 9) {
            ss = "0" + r;
         }

         return hs + ":" + ms + ":" + ss;
      }
   }

   public static String formatNumber(long value) {
      return "" + value;
   }

   /**
    * Starts the 100-unit delay checked by getPressDelayState, handleMenuNavigation and updateInput
    * callers.
    */
   public static void startPressDelay() {
      pauseStart = SceneManager.currentTime();
   }

   /**
    * Builds a box through showTipPanelC according to type. Type 0 has one confirm button and
    * activates the box. Type 1 has no buttons and uses mode 1, which gives the sliding bar, the
    * label ticker and a 30000 timeout. Type 2 picks buttons by flags. Other types change nothing.
    */
   public static void showDialog(byte type, String text, byte flags) {
      String[] frames = null;
      if (type == 0) {
         visible = true;
         active = true;
         showTipPanelC(text, new String[]{confirmLabel}, new short[]{confirmIcons[0]}, new String[]{""}, 0);
      }

      if (type == 1) {
         showTipPanelC(text, (String[])null, (short[])null, (String[])null, 1);
         visible = true;
         active = true;
      }

      if (type == 2) {
         String[] commands = null;
         short[] icons = null;
         active = false;
         // flags 2 gives the single extraCommand button with no icon, 0 gives confirm and cancel,
         // and 1 gives confirm only; any other flags opens the box without buttons.
         if (flags == 2) {
            CommandBuffer.addCommandWithText(extraCommand, 8, emptyShorts[0], emptyShorts[0], "", ScriptUtil.getScreenWidth() * 5 / 240 + 50);
            commands = new String[]{extraCommand};
            icons = new short[]{emptyShorts[0]};
            frames = new String[]{""};
         } else if (flags == 0) {
            commands = new String[]{confirmLabel, cancelLabel};
            icons = new short[]{confirmIcons[0], cancelIcons[0]};
            frames = new String[]{"", ""};
         } else if (flags == 1) {
            commands = new String[]{confirmLabel};
            icons = new short[]{confirmIcons[0]};
            frames = new String[]{""};
         }

         showTipPanelC(text, commands, icons, frames, 0);
      }

   }

   /**
    * Swaps the tiles of panel style 33 and of button-frame styles 4 and 5 between two themes.
    * Because paint draws the tip box with styles 4 and 5, the change shows on the next paint. Any
    * other themeId keeps the current tiles.
    */
   public static void setFrameSet(int themeId) {
      if (themeId == 0) {
         panelFrames[33] = new short[]{13017, 13018, 13019, 13020};
         buttonFrames[4] = new short[]{1968, 1969, 1970, 1971};
         buttonFrames[5] = new short[]{13069, 13070, 13071, 13072};
      } else if (themeId == 1) {
         panelFrames[33] = new short[]{13210, 13211, 13212, 13213};
         buttonFrames[4] = new short[]{7196, 7197, 7198, 7199};
         buttonFrames[5] = new short[]{13214, 13215, 13216, 13217};
      }

   }

   /**
    * Draws a one-line ticker: prefix text 1878 followed by the current label, scrolling left.
    */
   public static void drawLabelRow(int x, int y, int width) {
      String prefix = TextLoader.getText(1878, "", (String[][])null);
      int totalWidth = ScriptGraphics.getTextWidth(prefix + labelTexts[labelIndex]);
      // Every 30 time units the text moves 2 pixels left. Once it has moved by its full width, the
      // offset returns to 0, a new label index is taken and the next step waits 1500 more units. A
      // 300-pixel text takes 150 steps, about 4500 units, per pass.
      if (SceneManager.currentTime() - nextLabelTime >= 30L) {
         nextLabelTime = SceneManager.currentTime();
         scrollPos += 2;
         if (scrollPos >= totalWidth) {
            scrollPos = 0;
            labelIndex = (byte)ScriptMath.absolute(labelTexts.length);
            nextLabelTime += 1500L;
         }
      }

      int[] clip = ScriptGraphics.getClip();
      // Clipped to one line plus 4 pixels so text scrolled past the left edge is hidden; the
      // caller's clip is restored afterwards.
      ScriptGraphics.setClip(x, y, width, ScriptGraphics.getLineHeight() + 4);
      drawTextAt(prefix, x - scrollPos, y, 0, 16383799);
      drawTextAt(labelTexts[labelIndex], ScriptGraphics.getTextWidth(prefix) + (x - scrollPos), y, 0, 3328089);
      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Draws a nine-slice panel of any size from buttonFrames[panelIdx]; an index past the table
    * draws nothing.
    */
   public static void drawPanel(int panelIdx, int x, int y, int w, int h) {
      if (panelIdx < buttonFrames.length) {
         short[] frames = buttonFrames[panelIdx];
         int topW = ScriptResourceApi.getImageWidth(frames[0], 0);
         int topH = ScriptResourceApi.getImageHeight(frames[0], 0);
         int midW = ScriptResourceApi.getImageWidth(frames[1], 0);
         int midH = ScriptResourceApi.getImageHeight(frames[2], 0);
         // Rows and cols count the edge tiles needed to cover the inner size, rounding up: w 100
         // with corner width 10 and edge width 16 gives 80 / 16 = 5 columns, and w 101 gives 6.
         int rows = (h - topH * 2) / midH + ((h - topH * 2) % midH == 0 ? 0 : 1);
         int cols = (w - topW * 2) / midW + ((w - topW * 2) % midW == 0 ? 0 : 1);
         if (h <= topH * 2) {
            rows = 0;
         }

         if (w <= topW * 2) {
            cols = 0;
         }

         if (rows < 0) {
            rows = 0;
         }

         if (cols < 0) {
            cols = 0;
         }

         int[] clip = ScriptGraphics.getClip();
         int rowCount = rows + 1;
         int colCount = cols + 1;
         int curY = y;

         // This grid pass lays tiles from the top-left and leaves out the last row and column when
         // they exist. Those are drawn afterwards, flush with the bottom and right edges and
         // clipped, so partial tiles fall inside the panel instead of overrunning it. Styles 3 and
         // 21 draw only border tiles here, leaving the inside empty.
         for (int r = 0; r < rowCount; ++r) {
            curY += r == 0 ? 0 : (r == 1 ? topH : midH);
            int curX = x;

            for (int c = 0; c < colCount; ++c) {
               curX += c == 0 ? 0 : (c == 1 ? topW : midW);
               if ((r != rows || rows == 0) && (c != cols || cols == 0)
                     && (panelIdx != 3 && panelIdx != 21 || r <= 0 || r >= rows + 1 || c <= 0 || c >= cols + 1)) {
                  short imgId;
                  int flip;
                  if (r == 0) {
                     if (c == 0) {
                        imgId = frames[0];
                        flip = 0;
                     } else if (c == cols + 1) {
                        imgId = frames[0];
                        flip = 2;
                     } else {
                        imgId = frames[1];
                        flip = 0;
                     }
                  } else if (r == rows + 1) {
                     if (c == 0) {
                        imgId = frames[0];
                        flip = 1;
                     } else if (c == cols + 1) {
                        imgId = frames[0];
                        flip = 3;
                     } else {
                        imgId = frames[1];
                        flip = 1;
                     }
                  } else if (c == 0) {
                     imgId = frames[2];
                     flip = 0;
                  } else if (c == cols + 1) {
                     imgId = frames[2];
                     flip = 2;
                  } else {
                     imgId = frames[3];
                     flip = 0;
                  }

                  ScriptResourceApi.drawImage(imgId, curX, curY, flip);
               }
            }
         }

         // bottom edge
         int bottomEdgeY = y + h - topH;
         int edgeClipY;
         int edgeClipH;
         // When h is at most twice the corner height there are no middle rows, so the bottom
         // pieces are clipped to the part below the top row's height and meet the top pieces
         // without overlap.
         if (rows > 0) {
            edgeClipY = bottomEdgeY;
            edgeClipH = topH;
         } else {
            edgeClipH = h - topH;
            edgeClipY = y + topH;
         }

         if (clipIntersect(x, edgeClipY, w, edgeClipH, clip)) {
            int curX = x;

            for (int c = 0; c < cols + 1; ++c) {
               if (c != cols || cols == 0) {
                  curX += c == 0 ? 0 : (c == 1 ? topW : midW);
                  ScriptResourceApi.drawImage(c == 0 ? frames[0] : frames[1], curX, bottomEdgeY, 1);
               }
            }
         }

         // right edge
         int rightEdgeX = x + w - topW;
         int edgeClipX;
         int edgeClipW;
         if (cols > 0) {
            edgeClipX = rightEdgeX;
            edgeClipW = topW;
         } else {
            edgeClipW = w - topW;
            edgeClipX = x + topW;
         }

         // Same clipping rule for the right edge when there are no middle columns.
         if (clipIntersect(edgeClipX, y, edgeClipW, h, clip)) {
            curY = y;

            for (int r = 0; r < rows + 1; ++r) {
               curY += r == 0 ? 0 : (r == 1 ? topH : midH);
               if (r != rows || rows == 0) {
                  ScriptResourceApi.drawImage(r == 0 ? frames[0] : frames[2], rightEdgeX, curY, 2);
               }
            }
         }

         // The bottom-right corner is drawn inside the overlap of the bottom and right bands.
         clipIntersect(edgeClipX, edgeClipY, edgeClipW, edgeClipH, clip);
         ScriptResourceApi.drawImage(frames[0], x + w - topW, y + h - topH, 3);
         // The last row of side edges and fill sits just above the bottom edge, clipped to the gap
         // left there. With h 50, a 10-pixel top and 16-pixel rows (rows 2), it sits at y + 26 and
         // is 14 pixels high.
         if (rows > 0) {
            int rectY = y + topH + (rows - 1) * midH;
            if (clipIntersect(x, rectY, w, h - (topH * 2 + (rows - 1) * midH), clip)) {
               int curX = x;

               for (int c = 0; c < cols + 2; ++c) {
                  if (c != cols) {
                     if (c == cols + 1) {
                        curX = x + w - topW;
                     } else {
                        curX += c == 0 ? 0 : (c == 1 ? topW : midW);
                     }

                     if (panelIdx != 3 && panelIdx != 21 || c <= 0 || c >= cols + 1) {
                        short imgId;
                        int flip;
                        if (c == 0) {
                           imgId = frames[2];
                           flip = 0;
                        } else if (c == cols + 1) {
                           imgId = frames[2];
                           flip = 2;
                        } else {
                           imgId = frames[3];
                           flip = 0;
                        }

                        ScriptResourceApi.drawImage(imgId, curX, rectY, flip);
                     }
                  }
               }
            }
         }

         // The last column sits just left of the right edge and is clipped to the remaining width;
         // in the 101-wide example it is 1 pixel wide at x + 90.
         if (cols > 0) {
            int drawX = x + topW + (cols - 1) * midW;
            if (clipIntersect(drawX, y, w - (topW * 2 + (cols - 1) * midW), h, clip)) {
               curY = y;

               for (int r = 0; r < rows + 2; ++r) {
                  if (r != rows) {
                     if (r == rows + 1) {
                        curY = y + h - topH;
                     } else {
                        curY += r == 0 ? 0 : (r == 1 ? topH : midH);
                     }

                     if (panelIdx != 3 && panelIdx != 21 || r <= 0 || r >= rows + 1) {
                        short imgId;
                        int flip;
                        if (r == 0) {
                           imgId = frames[1];
                           flip = 0;
                        } else if (r == rows + 1) {
                           imgId = frames[1];
                           flip = 1;
                        } else {
                           imgId = frames[3];
                           flip = 0;
                        }

                        ScriptResourceApi.drawImage(imgId, drawX, curY, flip);
                     }
                  }
               }
            }
         }

         // Fills the meeting point of the last row and column. When rows or cols is 0, the index
         // drops to frames[1], [2] or [0] to fill that gap with edge or corner art.
         if ((panelIdx == 3 || panelIdx == 21) && (rows == 0 || cols == 0) || panelIdx != 3 && (rows > 0 || cols > 0)) {
            int fillX = x + (cols > 0 ? (cols - 1) * midW + topW : 0);
            int fillY = y + (rows > 0 ? (rows - 1) * midH + topH : 0);
            if (clipIntersect(fillX, fillY, w - (topW * 2 + (cols - 1) * midW), h - (topH * 2 + midH * (rows - 1)), clip)) {
               ScriptResourceApi.drawImage(frames[3 - (rows == 0 ? 2 : 0) - (cols == 0 ? 1 : 0)], fillX, fillY, 0);
            }
         }

         // The caller's clip is restored once, after every band above has narrowed it.
         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Draws a vertical scroll bar of length width (a height here) from set's tiles and places its
    * thumb at value out of maxValue.
    */
   public static void drawButtonFrame(int x, int y, int width, int maxValue, int value, int reserved, int set) {
      selectedIndex = set;
      if (scrollBarFrames[set].length >= 4) {
         int markerH = ScriptResourceApi.getImageHeight(scrollBarFrames[set][3], 0);
         ScriptResourceApi.drawImage(scrollBarFrames[set][3], x, y, 0);
         ScriptResourceApi.drawImage(scrollBarFrames[set][3], x, y + width - markerH, 1);
         y += markerH;
         width -= markerH * 2;
      }

      int h1 = ScriptResourceApi.getImageHeight(scrollBarFrames[set][0], 0);
      int w1 = ScriptResourceApi.getImageWidth(scrollBarFrames[set][0], 0);
      int tileH = ScriptResourceApi.getImageHeight(scrollBarFrames[set][1], 0);
      int totalRows = 0;
      // Track tiles cover the span between the caps, counted rounding up and clipped to that span.
      if (width > h1 * 2) {
         totalRows = (width - h1 * 2) / tileH + ((width - h1 * 2) % tileH == 0 ? 0 : 1);
      }

      int[] oldClip = ScriptGraphics.getClip();
      ScriptGraphics.setClip(x, y + h1, w1, width - h1 * 2);

      for (int row = 0; row < totalRows; ++row) {
         ScriptResourceApi.drawImage(scrollBarFrames[set][1], x, y + h1 + row * tileH, 0);
      }

      ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
      ScriptResourceApi.drawImage(scrollBarFrames[set][0], x, y, 0);
      ScriptResourceApi.drawImage(scrollBarFrames[set][0], x, y + width - h1, 1);
      int scrollH = 0;
      // The thumb travels the bar length minus its own height: length 100, thumb 20 and value 3 of
      // 10 put it at y + 24. A maxValue of 0 or less keeps it at the top.
      if (maxValue > 0) {
         scrollH = (width - ScriptResourceApi.getImageHeight(scrollBarFrames[set][2], 0)) * value / maxValue;
      }

      ScriptResourceApi.drawImage(scrollBarFrames[set][2], (ScriptResourceApi.getImageWidth(scrollBarFrames[set][0], 0) - ScriptResourceApi.getImageWidth(scrollBarFrames[set][2], 0)) / 2 + x, y + scrollH, 0);
      cursorX = (ScriptResourceApi.getImageWidth(scrollBarFrames[set][0], 0) - ScriptResourceApi.getImageWidth(scrollBarFrames[set][2], 0)) / 2 + x;
      cursorY = scrollH + y;
   }

   /**
    * Sets the clip to the target rectangle cut by the fill rectangle. The start is the larger of
    * the two origins, and the width and height end at the fill rectangle's right and bottom edges
    * when the target runs past them.
    */
   public static void drawRectClipped(int fillX, int fillY, int fillW, int fillH, int targetX, int targetY, int targetW, int targetH) {
      int newX = ScriptMath.max(fillX, targetX);
      int newY = ScriptMath.max(fillY, targetY);
      int newW = targetX + targetW > fillX + fillW ? fillX + fillW - targetX : targetW;
      int newH = targetY + targetH > fillY + fillH ? fillY + fillH - targetY : targetH;
      ScriptGraphics.setClip(newX, newY, newW, newH);
   }

   /**
    * Stores the box geometry, the timeout and the action mode, and restarts the timer. With
    * commands, it rebuilds the tipCmdlist group with buttons in rows at the bottom of the box.
    */
   public static void showTipPanel(int panelX, int panelY, int panelW, int panelH, String[] cmds, int pauseTime, int anchor, int groupId) {
      boxX = (short)panelX;
      boxY = (short)panelY;
      boxWidth = (short)panelW;
      boxHeight = (short)panelH;
      timeoutSeconds = pauseTime;
      openedAt = SceneManager.currentTime();
      actionMode = anchor;
      if (cmds != null && cmds.length > 0) {
         listName = "tipCmdlist";
         ItemGroups.removeGroup(listName, false);
         ItemGroups.addGroup(listName);
         // Commands go in rows of three with the remainder n % 3 in the first row: 4 give 1 then
         // 3, 5 give 2 then 3, and 6 give an empty first row then 3 and 3. Each row, empty or not,
         // takes the height of panelFrames[8][0] plus 5.
         int buttonRows = cmds.length / 3 + 1;
         int leftInLastRow = cmds.length % 3;
         listHeight = getFrameWidth(8) * buttonRows + buttonRows * 5;
         // toolW is the y of the first button row, listHeight above the box bottom; it grows by
         // one row per pass.
         int toolW = boxY + boxHeight - listHeight;
         int cmdIndex = 0;

         for (int rowIndex = 0; rowIndex < buttonRows; ++rowIndex) {
            int buttonCount = rowIndex == 0 ? leftInLastRow : 3;
            int totalPadding;
            // A lone button is centred across the box width.
            if (buttonCount == 1) {
               totalPadding = CommandBuffer.getValue(cmds[cmdIndex]);
               ItemGroups.addPositionedItem(listName, cmds[cmdIndex], (boxWidth - totalPadding) / 2 + panelX, toolW);
               ++cmdIndex;
            } else {
               totalPadding = 0;

               int buttonIndex;
               for (buttonIndex = 0; buttonIndex < buttonCount; ++buttonIndex) {
                  totalPadding += CommandBuffer.getValue(cmds[cmdIndex + buttonIndex]);
               }

               // Several buttons are spread over the free width less 10 pixels. With panelW 200
               // and two 60-wide buttons the gap is 70, so they start 5 and 135 pixels in.
               int spacing = (panelW - totalPadding - 10) / (buttonCount - 1);
               totalPadding = 0;

               for (buttonIndex = 0; buttonIndex < buttonCount; ++buttonIndex) {
                  ItemGroups.addPositionedItem(listName, cmds[cmdIndex + buttonIndex], panelX + 5 + buttonIndex * spacing + totalPadding, toolW);
                  totalPadding += CommandBuffer.getValue(cmds[cmdIndex + buttonIndex]);
               }

               cmdIndex += buttonCount;
            }

            toolW += getFrameWidth(8) + 5;
         }
      } else {
         listName = null;
      }

   }

   /**
    * Draws seconds as hours:mm:ss with digit-strip glyphs: hours unpadded and both colons one
    * pixel higher, e.g. 3725 shows 1:02:05.
    */
   public static void drawTimeDisplay(long time, int font, int x, int y) {
      int h = (int)(time / 3600L);
      int m = (int)(time % 3600L) / 60;
      int s = (int)(time % 3600L) % 60;
      int hoursEnd = drawIntNumber(font, h, -1, x, y, true) + x;
      int firstColonEnd = hoursEnd + drawIcon(16, font, hoursEnd, y - 1);
      int minutesEnd = drawIntNumber(font, m, 2, firstColonEnd, y, true) + firstColonEnd;
      int secondColonEnd = minutesEnd + drawIcon(16, font, minutesEnd, y - 1);
      drawIntNumber(font, s, 2, secondColonEnd, y, true);
   }

   /**
    * Opens a box with one confirm button through showTipPanelB and marks it visible and active.
    */
   public static void showTip(String text) {
      visible = true;
      active = true;
      showTipPanelB(text, new String[]{confirmLabel}, new short[]{confirmIcons[0]}, new String[]{""}, 0);
   }

   /**
    * Offers the same button choices as showDialog type 2, chosen by type: 2 the extra button, 0
    * confirm and cancel, 1 confirm, any other none. It goes through showTipPanelB and leaves
    * visible unchanged.
    */
   public static void showTipWithType(String text, int type) {
      String[] values = null;
      String[] commands;
      short[] icons;
      active = false;
      if (type == 2) {
         CommandBuffer.addCommandWithText(extraCommand, 8, emptyShorts[0], emptyShorts[0], "", ScriptUtil.getScreenWidth() * 5 / 240 + 50);
         commands = new String[]{extraCommand};
         icons = new short[]{emptyShorts[0]};
         values = new String[]{""};
      } else if (type == 0) {
         commands = new String[]{confirmLabel, cancelLabel};
         icons = new short[]{confirmIcons[0], cancelIcons[0]};
         values = new String[]{"", ""};
      } else if (type == 1) {
         commands = new String[]{confirmLabel};
         icons = new short[]{confirmIcons[0]};
         values = new String[]{""};
      } else {
         icons = null;
         commands = null;
      }

      showTipPanelB(text, commands, icons, values, 0);
   }

   /**
    * Starts a notice for drawNotice. Null or empty content is ignored, and a displayTime or
    * textColor of 0 falls back to 3000 and the default colour.
    */
   public static void showNotice(String content, int displayTime, int textColor, int position) {
      if (content != null && !"".equals(content)) {
         noticeDuration = displayTime == 0 ? 3000L : displayTime;
         noticeColor = textColor == 0 ? 16777215 : textColor;
         noticePos = position;
         noticeStart = SceneManager.currentTime();
         noticeText = content;
         noticeShown = true;
      }

   }

   public static void drawTextAt(String text, int x, int y, int anchor, int color) {
      ScriptGraphics.setColor(color);
      ScriptGraphics.drawText(text, x, y, anchor);
   }

   /**
    * Draws four one-pixel offset copies in outlineColor, then the text in color on top.
    */
   public static void drawTextOutlined(String text, int x, int y, int color, int outlineColor, int anchor) {
      ScriptGraphics.setColor(outlineColor);
      ScriptGraphics.drawText(text, x - 1, y, anchor);
      ScriptGraphics.drawText(text, x + 1, y, anchor);
      ScriptGraphics.drawText(text, x, y - 1, anchor);
      ScriptGraphics.drawText(text, x, y + 1, anchor);
      ScriptGraphics.setColor(color);
      ScriptGraphics.drawText(text, x, y, anchor);
   }

   /**
    * Draws a drawPanel frame, then the text in an area inset 10 pixels from each side. The area
    * starts at image 1785's height minus 10 below y. Text narrower than the area is centred; wider
    * text wraps from the left.
    */
   public static void drawTextBox(String text, int color, int style, int x, int y, int w, int h) {
      drawPanel(style, x, y, w, h);
      if (text != null && !text.equals("")) {
         int width = ScriptGraphics.getTextWidth(text);
         int th = ScriptResourceApi.getImageHeight(1785, 0);
         int drawX = x + 10;
         int drawY = y + th - 10;
         int rW = w - 20;
         int rH = h - th;
         ScriptGraphics.setColor(color);
         if (width <= rW) {
            ScriptGraphics.getWrappedTextHeight(text, drawX + (rW - width) / 2, drawY, drawX, drawY, rW, rH);
         } else {
            ScriptGraphics.getWrappedTextHeight(text, drawX, drawY, drawX, drawY, rW, rH);
         }

      }
   }

   public static void drawTextBoxLabeled(String text, int color, int style, int x, int y, int width, int height, String groupName) {
      drawTextBox(text, color, style, x, y, width, height);
      if (groupName != null) {
         ItemGroups.drawSelectedGroup(groupName, true);
      }

   }

   /**
    * Draws the text box, then a grid of framed labels in style 2 with item t highlighted.
    */
   public static void drawTextBoxes(String text, int color, int style, int x, int y, int width, int height, String[][] cmd, short[][][] lab1, short[][][] lab2, int t) {
      drawTextBox(text, color, style, x, y, width, height);
      drawGridLabels(cmd, lab1, lab2, t, 2);
   }

   /**
    * Registers each command in CommandBuffer with kind 8, sizes the box to fit text and buttons,
    * centres it on screen and opens it through showTipPanel; it also records mode in lastResult.
    */
   public static void showTipPanelB(String text, String[] cmds, short[] icons, String[] values, int mode) {
      lastResult = mode;
      ItemGroups.removeGroup(listName, true);
      if (cmds != null && cmds.length > 0) {
         for (int i = 0; i < cmds.length; ++i) {
            // Each button is its icon's width plus 10, or its text's width plus 10 when the icon
            // id is negative, and never narrower than buttonWidth.
            int itemW = icons[i] >= 0 ? ScriptResourceApi.getImageWidth(icons[i], 0) + 10 : ScriptGraphics.getTextWidth(values[i]) + 10;
            int minW = itemW < buttonWidth ? buttonWidth : itemW;
            CommandBuffer.addCommandWithText(cmds[i], 8, icons[i], icons[i], values[i], minW);
         }
      }

      // Modes 1 and up show the label ticker, so its scroll and hold are restarted.
      if (mode >= 1) {
         resetLabelScroll();
      }

      // The box starts at four fifths of panelWidth. With three or more commands it widens to the
      // widest button row plus 10, using the same n % 3 first-row split as showTipPanel.
      int maxW = panelWidth * 4 / 5;
      if (cmds != null && cmds.length > 2) {
         int rowCount = cmds.length / 3 + 1;
         int cmdsInFirstRow = cmds.length % 3;
         int itemsWidth = 0;
         int row = 0;
         int currentCmd = 0;

         while (row < rowCount) {
            int cmdEnd = row == 0 ? cmdsInFirstRow : 3;
            int rowWidth = 0;

            for (int k = 0; k < cmdEnd; ++k) {
               rowWidth = CommandBuffer.getValue(cmds[currentCmd + k]) + rowWidth;
            }

            ++row;
            currentCmd += cmdEnd;
            itemsWidth = itemsWidth > rowWidth ? itemsWidth : rowWidth;
         }

         if (maxW < itemsWidth + 10) {
            maxW = itemsWidth + 10;
         }
      }

      int tipHeight;
      if (cmds == null) {
         tipHeight = 0;
      } else {
         // Button rows take (n / 3 + 1) times the height of panelFrames[8][0], plus 5 once; a null
         // command array takes none.
         tipHeight = (cmds.length / 3 + 1) * getFrameWidth(8) + 5;
      }

      int boxH;
      // In mode 0 the height is the text height plus 20 plus the button rows, never under 100; the
      // second comparison always picks minH. For example, text 40 and buttons 35 give 95, raised
      // to 100. Other modes add 50 plus one line height for the bar and ticker.
      if (mode == 0) {
         int textH = getTextHeight(text, maxW - 20);
         int minH = textH + 5 + 15 + tipHeight;
         if (minH < 100) {
            minH = 100;
         }

         boxH = textH + 5 + 5 + tipHeight > minH ? textH + 5 + 5 + tipHeight : minH;
      } else {
         boxH = getTextHeight(text, maxW - 20) + 10 + 5 + 30 + ScriptGraphics.getLineHeight() + 5 + tipHeight;
      }

      setTipText(text);
      // Mode 1 sets a 30000 timeout; other modes set none.
      showTipPanel((ScriptUtil.getScreenWidth() - maxW) / 2, (ScriptUtil.getScreenHeight() - boxH) / 2, maxW, boxH, cmds, mode == 1 ? 30000 : 0, mode, 0);
   }

   /**
    * Opens a box with confirm and cancel buttons using the caller's icons and texts; an icon id
    * below 0 sizes that button by its text.
    */
   public static void showTipWithIcons(String text, short[] icons, String[] commands) {
      active = false;
      showTipPanelB(text, new String[]{confirmLabel, cancelLabel}, new short[]{icons[0], icons[1]}, new String[]{commands[0], commands[1]}, 0);
   }

   public static void setPromptShown(boolean x) {
      showPrompt = x;
   }

   /**
    * Clears every command and item group, then registers one command per label. The first matching
    * name prefix picks the command kind and a width of twice timeout plus a fixed amount, e.g. a
    * label starting with popup and timeout 20 gets 90.
    */
   public static void buildPopupItems(String[] labels, short[][] icons, int timeout) {
      CommandBuffer.clear();
      ItemGroups.clearAll();

      for (int i = 0; i < labels.length; ++i) {
         if (labels[i].startsWith("popup")) {
            CommandBuffer.addCommandWithText(labels[i], 7, icons[i][0], icons[i][1], "", timeout * 2 + 50);
         } else if (labels[i].startsWith("")) {
            CommandBuffer.addCommandWithText(labels[i], 8, icons[i][0], icons[i][1], "", timeout * 2 + 60);
         } else if (labels[i].startsWith("small")) {
            CommandBuffer.addCommandWithText(labels[i], 8, icons[i][0], icons[i][1], "", timeout * 2 + 30 + 10);
         }
      }

   }

   /**
    * Draws a framed, centred label per cell in row order. lab1 gives each cell's x and y and
    * lab2's first value its width; the cell whose running index equals t is drawn selected.
    */
   public static void drawGridLabels(String[][] labelStrings, short[][][] lab1, short[][][] lab2, int t, int id) {
      int index = 0;

      for (int i = 0; i < labelStrings.length; ++i) {
         for (int j = 0; j < labelStrings[i].length; ++j) {
            drawCenteredText(lab1[i][j][0], lab1[i][j][1], id, lab2[i][j][0], labelStrings[i][j], t == index);
            ++index;
         }
      }

   }

   /**
    * Works as drawGridLabels, but each cell takes its frame style from id.
    */
   public static void drawGridLabelsByte(String[][] labelStrings, short[][][] lab1, short[][][] lab2, int t, byte[][] id) {
      int index = 0;

      for (int i = 0; i < labelStrings.length; ++i) {
         for (int j = 0; j < labelStrings[i].length; ++j) {
            drawCenteredText(lab1[i][j][0], lab1[i][j][1], id[i][j], lab2[i][j][0], labelStrings[i][j], t == index);
            ++index;
         }
      }

   }

   /**
    * A negative d entry draws the cell as text; any other value draws that image id centred in the
    * frame.
    */
   public static void drawGridSelectLabels(short[][] d, String[][] labelStrings, short[][][] lab1, short[][][] lab2, int t, int id) {
      int index = 0;

      for (int i = 0; i < labelStrings.length; ++i) {
         for (int j = 0; j < labelStrings[i].length; ++j) {
            if (d[i][j] < 0) {
               drawCenteredText(lab1[i][j][0], lab1[i][j][1], id, lab2[i][j][0], labelStrings[i][j], t == index);
            } else {
               drawCenteredFrame(lab1[i][j][0], lab1[i][j][1], id, lab2[i][j][0], d[i][j], t == index);
            }

            ++index;
         }
      }

   }

   /**
    * Works as drawGridLabels, with an image id centred in each cell instead of text.
    */
   public static void drawGridShorts(short[][] labelShorts, short[][][] lab1, short[][][] lab2, int t, int id) {
      int index = 0;

      for (int i = 0; i < labelShorts.length; ++i) {
         for (int j = 0; j < labelShorts[i].length; ++j) {
            drawCenteredFrame(lab1[i][j][0], lab1[i][j][1], id, lab2[i][j][0], labelShorts[i][j], t == index);
            ++index;
         }
      }

   }

   public static void drawGridShortsByte(short[][] labelShorts, short[][][] lab1, short[][][] lab2, int t, byte[][] id) {
      int index = 0;

      for (int i = 0; i < labelShorts.length; ++i) {
         for (int j = 0; j < labelShorts[i].length; ++j) {
            drawCenteredFrame(lab1[i][j][0], lab1[i][j][1], id[i][j], lab2[i][j][0], labelShorts[i][j], t == index);
            ++index;
         }
      }

   }

   // Sets the clip to the overlap of the rectangle and the saved clip; false if they do not overlap.
   private static boolean clipIntersect(int x1, int y1, int x2, int y2, int[] arr) {
      // Rectangles that only touch at an edge still count and give a zero-size clip. A rect (0, 0,
      // 50, 50) against clip (20, 20, 100, 100) sets (20, 20, 30, 30); with no overlap the clip is
      // left as it was.
      if (x1 <= arr[0] + arr[2] && x1 + x2 >= arr[0] && y1 <= arr[1] + arr[3] && y1 + y2 >= arr[1]) {
         int x3 = arr[0] > x1 ? arr[0] : x1;
         int y3 = arr[1] > y1 ? arr[1] : y1;
         int x4 = arr[0] + arr[2] < x1 + x2 ? arr[0] + arr[2] : x1 + x2;
         int y4 = arr[1] + arr[3] < y1 + y2 ? arr[1] + arr[3] : y1 + y2;
         ScriptGraphics.setClip(x3, y3, x4 - x3, y4 - y3);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Linear scan stopping at the first match.
    */
   public static boolean containsInt(int searchKey, int[] arr) {
      boolean result = false;

      for (int i = 0; i < arr.length; ++i) {
         if (searchKey == arr[i]) {
            result = true;
            break;
         }
      }

      return result;
   }

   /**
    * Calls equals on searchKey, so a null key throws NullPointerException while null entries in
    * arr are fine.
    */
   public static boolean containsString(String searchKey, String[] arr) {
      boolean result = false;

      for (int i = 0; i < arr.length; ++i) {
         if (searchKey.equals(arr[i])) {
            result = true;
            break;
         }
      }

      return result;
   }

   public static boolean containsBool(boolean searchKey, boolean[] arr) {
      boolean result = false;

      for (int i = 0; i < arr.length; ++i) {
         if (searchKey == arr[i]) {
            result = true;
            break;
         }
      }

      return result;
   }

   /**
    * Returns the height, not the width, of panelFrames[idx][0], and 0 for an index past the table;
    * getFrameHeight returns the width.
    */
   public static int getFrameWidth(int idx) {
      return idx < panelFrames.length ? ScriptResourceApi.getImageHeight(panelFrames[idx][0], 0) : 0;
   }

   /**
    * Works as drawNumber for int values, but the digits are those of ScriptMath.abs(value), so no
    * sign character reaches the digit parser.
    */
   public static int drawIntNumber(int imageId, int value, int totalDigits, int x, int y, boolean flags) {
      int bufferDigits = 0;
      String strValue = "" + ScriptMath.abs(value);
      int numDigits = strValue.length();
      if (totalDigits == -1) {
         totalDigits = numDigits;
      }

      int digitWidth = getDigitWidth(imageId);

      for (int zeroDrawn = totalDigits - numDigits; zeroDrawn > 0; x += digitWidth) {
         --zeroDrawn;
         if (flags) {
            drawIcon(0, imageId, x, y);
         }
      }

      while (bufferDigits < numDigits) {
         int digit = ScriptUtil.parseIntSafe(strValue.substring(bufferDigits, bufferDigits + 1));
         if (flags) {
            drawIcon(digit, imageId, x, y);
         }

         x += digitWidth;
         ++bufferDigits;
      }

      return totalDigits * digitWidth;
   }

   /**
    * Vertical counterpart of drawFramedBox using the frames table. [0] is the cap at top and
    * bottom (flip 1 below), [1] the fill repeated between with the last tile clipped, and [2]
    * centred in the middle, flipped with 2 when selected. Returns the cap height.
    */
   public static int drawStretchedRow(int x, int y, int index, int height, boolean selected) {
      short startFrame = frames[index][0];
      short endFrame = frames[index][1];
      int startW = ScriptResourceApi.getImageWidth(startFrame, 0);
      int startH = ScriptResourceApi.getImageHeight(startFrame, 0);
      int endH = ScriptResourceApi.getImageHeight(endFrame, 0);
      ScriptResourceApi.drawImage(startFrame, x, y, 0);
      if (height > startH) {
         ScriptResourceApi.drawImage(startFrame, x, height - startH + y, 1);
      }

      int fillH = height - startH * 2;
      int buttonCount = 0;
      if (fillH > 0) {
         buttonCount = fillH / endH + (fillH % endH == 0 ? 0 : 1);
      }

      int[] clip = null;

      for (int i = 0; i < buttonCount; ++i) {
         int drawY = y + startH + i * endH;
         if (i == buttonCount - 1) {
            clip = ScriptGraphics.getClip();
            drawRectClipped(clip[0], clip[1], clip[2], clip[3], x, drawY, startW, y + height - startH - drawY);
         }

         ScriptResourceApi.drawImage(endFrame, x, drawY, 0);
      }

      if (clip != null) {
         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      ScriptResourceApi.drawImage(frames[index][2], x + (startW - ScriptResourceApi.getImageWidth(frames[index][2], 0)) / 2, y + (height - ScriptResourceApi.getImageHeight(frames[index][2], 0)) / 2, selected ? 2 : 0);
      return startH;
   }

   /**
    * Draws box 1749 and, when checked, mark 1750 centred on it; returns the box width.
    */
   public static int drawCheckBox(int x, int y, boolean checked) {
      ScriptResourceApi.drawImage(1749, x, y, 0);
      int boxW = ScriptResourceApi.getImageWidth(1749, 0);
      int markH = ScriptResourceApi.getImageHeight(1750, 0);
      if (checked) {
         ScriptResourceApi.drawImage(1750, (ScriptResourceApi.getImageWidth(1749, 0) - markH) / 2 + x, (ScriptResourceApi.getImageHeight(1749, 0) - markH) / 2 + y, 0);
      }

      return boxW;
   }

   /**
    * First index of key, or -1 when absent.
    */
   public static int indexOfInt(int key, int[] arr) {
      for (int i = 0; i < arr.length; ++i) {
         if (key == arr[i]) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Estimates wrapped height one character at a time, using height as the line width. A newline
    * or a character that would overflow starts a new line of line height plus 2, and the last line
    * adds one line height. Text that wraps onto three lines gives 2 × (line height + 2) + line
    * height.
    */
   public static int getTextHeight(String text, int height) {
      int size = text.length();
      int h = 0;
      int w = 0;

      for (int i = 0; i < size; ++i) {
         String c = text.substring(i, i + 1);
         if (c.equals("\n")) {
            h += ScriptGraphics.getLineHeight() + 2;
            w = 0;
         } else if (i + 4 < size && c.equals("<") && text.substring(i + 1, i + 2).equals("") && text.substring(i + 2, i + 3).equals("") && text.substring(i + 3, i + 4).equals("/") && text.substring(i + 4, i + 5).equals(">")) {
            h += ScriptGraphics.getLineHeight() + 2;
            i += 4;
            w = 0;
         } else {
            if (ScriptGraphics.getTextWidth(c) + w > height) {
               h += ScriptGraphics.getLineHeight() + 2;
               w = 0;
            }

            w += ScriptGraphics.getTextWidth(c);
         }
      }

      h += ScriptGraphics.getLineHeight();
      return h;
   }

   /**
    * Calls equals on key, so a null key throws; returns -1 when absent.
    */
   public static int indexOfString(String key, String[] arr) {
      for (int i = 0; i < arr.length; ++i) {
         if (key.equals(arr[i])) {
            return i;
         }
      }

      return -1;
   }

   public static int indexOfBool(boolean key, boolean[] arr) {
      for (int i = 0; i < arr.length; ++i) {
         if (key == arr[i]) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Joins date fields 1, 2 and 5 with "-" unpadded, then fields 11, 12 and 13 each padded to two
    * digits and joined with ":".
    */
   public static String formatDateTime(long time) {
      String t = "" + ScriptUtil.getDateField(time, 1) + "-";
      t = t + ScriptUtil.getDateField(time, 2) + "-";
      t = t + ScriptUtil.getDateField(time, 5) + " ";
      int h = ScriptUtil.getDateField(time, 11);
      if (h < 10) {
         t = t + "0" + h + ":";
      } else {
         t = t + h + ":";
      }

      int m = ScriptUtil.getDateField(time, 12);
      if (m < 10) {
         t = t + "0" + m + ":";
      } else {
         t = t + m + ":";
      }

      m = ScriptUtil.getDateField(time, 13);
      if (m < 10) {
         t = t + "0" + m;
      } else {
         t = t + m;
      }

      return t;
   }

   /**
    * Cancels any running press delay, so the next getPressDelayState call returns 0.
    */
   public static void clearPressDelay() {
      pauseStart = 0L;
   }

   /**
    * Acts only while glassActive; each call reloads the sprite from resource 3030 at the given
    * position.
    */
   public static void drawGlass(int x, int y) {
      if (glassActive) {
         ScriptResourceApi.loadSprite("glass", 3030, x, y, false);
         ScriptResourceApi.playSprite("glass", 0, -1);
         ScriptResourceApi.setSpritePosition("glass", x, y);
         ScriptResourceApi.resetSprite("glass");
         ScriptResourceApi.alignSprite("glass", 0);
      }

   }

   /**
    * Draws bar set 0 with marker image 1856 on it; the marker moves 8 pixels every 60 units of
    * ScriptUtil.getCurrentTime(). It jumps back to half of image 1854's width once image 1853's
    * width plus the offset reaches the far end less that half. With 1854 20 wide, 1853 30 wide and
    * width 200, it restarts at 10 after reaching 160.
    */
   public static void drawScrollBar(int x, int y, int width) {
      int moveCap = ScriptResourceApi.getImageWidth(1854, 0);
      int moveW = ScriptResourceApi.getImageWidth(1853, 0);
      drawRowFrame(x, y, width, 0);
      if (ScriptUtil.getCurrentTime() - lastScrollTime >= 60L) {
         lastScrollTime = ScriptUtil.getCurrentTime();
         scrollStep += 8;
         if (moveW + scrollStep >= width - moveCap / 2) {
            scrollStep = moveCap / 2;
         }
      }

      ScriptResourceApi.drawImage(1856, scrollStep + x, y, 0);
   }

   /**
    * Draws a horizontal bar: fill tiles starting one cap width in, counted rounding up, then both
    * caps last so they cover any fill tile that runs past the right cap.
    */
   private static void drawRowFrame(int x, int y, int width, int set) {
      int h = ScriptResourceApi.getImageWidth(barFrames[set][0], 0);
      int fillW = ScriptResourceApi.getImageWidth(barFrames[set][1], 0);
      int numFill = (width - h * 2) / fillW + ((width - h * 2) % fillW == 0 ? 0 : 1);

      for (int i = 0; i < numFill; ++i) {
         ScriptResourceApi.drawImage(barFrames[set][1], x + h + i * fillW, y, 0);
      }

      ScriptResourceApi.drawImage(barFrames[set][0], x, y, 0);
      ScriptResourceApi.drawImage(barFrames[set][0], x + width - h, y, 2);
   }

   /**
    * Draws the bar and a fill value percent of width long, clipped from x + 1. Width 200, value 50
    * and 20-wide pieces give fillW 100 and numFill 5: the end piece at x, middles at x + 20, 40
    * and 60, and the mirrored end at x + 80.
    */
   public static void drawProgressBar(int x, int y, int width, int value, int set) {
      drawRowFrame(x, y, width, set);
      int fillW = width * value / 100;
      int h = ScriptResourceApi.getImageHeight(barFrames[set][0], 0);
      int fillH = ScriptResourceApi.getImageHeight(barFrames[set][3], 0);
      int fillW2 = ScriptResourceApi.getImageWidth(barFrames[set][3], 0);
      int offsetY = (h - fillH) / 2;
      int[] clip = ScriptGraphics.getClip();
      int numFill = fillW / fillW2 + (fillW % fillW2 > 0 ? 1 : 0);
      clipIntersect(x + 1, y, fillW, h, clip);
      ScriptResourceApi.drawImage(barFrames[set][2], x, y + offsetY, 0);

      // Middle pieces cover tiles 1 to numFill - 2; the mirrored end piece is pinned to the fill's
      // right end.
      for (int i = 1; i < numFill - 1; ++i) {
         ScriptResourceApi.drawImage(barFrames[set][i == 0 ? 2 : 3], i * fillW2 + x, y + offsetY, 0);
      }

      if (numFill - 1 > 0) {
         ScriptResourceApi.drawImage(barFrames[set][2], x + fillW - fillW2, y + offsetY, 2);
      }

      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Draws a style 2 panel with the text 5 pixels in and vertically centred, plus a caret after
    * the text while selected.
    */
   public static void drawInputField(int x, int y, int width, int height, String text, boolean selected) {
      drawPanel(2, x, y, width, height);
      x += 5;
      y += (height - ScriptGraphics.getLineHeight()) / 2;
      ScriptGraphics.setColor(BattleScreen.paletteColors[0]);
      ScriptGraphics.drawText(text, x, y, 0);
      // The caret shows on 20 of every 40 calls; the counter resets past 500 only while the caret
      // is showing.
      ++blinkCounter;
      if (selected && blinkCounter % 40 < 20) {
         if (blinkCounter > 500) {
            blinkCounter = 0;
         }

         ScriptGraphics.drawText("|", x + ScriptGraphics.getTextWidth(text), y, 0);
      }

   }

   /**
    * Shows text as a notice for 3000 units at position 2, 80 percent of the way down the screen.
    */
   public static void showTipDefault(String text) {
      showNotice(text, 3000, 16777215, 2);
   }

   /**
    * Draws the open box's text and buttons with drawTextBoxLabeled, then for a nonzero actionMode
    * a bar two thirds of the box wide and centred: the sliding marker for 1, progress for 2.
    */
   public static void drawFittedText(String text, int color, int style, int progress) {
      drawTextBoxLabeled(text, color, style, boxX, boxY, boxWidth, boxHeight, listName);
      if (actionMode != 0) {
         short[] pos = null;
         int w2 = boxWidth * 2 / 3;
         int x2 = boxX + (boxWidth - w2) / 2;
         int y2 = 0;
         if (listName != null) {
            pos = ItemGroups.getGroupRect(listName);
            if (pos != null) {
               y2 = pos[1] - 10;
            }
         }

         // With the button group's rect known, the bar sits 10 pixels above the group's top.
         // Otherwise, or when that gives exactly 0, it sits one buttonFrames[0][1] height above
         // the box bottom.
         if (y2 == 0) {
            y2 = boxY + boxHeight - ScriptResourceApi.getImageHeight(buttonFrames[0][1], 0);
         }

         if (actionMode == 1) {
            drawScrollBar(x2, y2, w2);
         } else if (actionMode == 2) {
            drawProgressBar(x2, y2, w2, progress, 0);
         }
      }

   }

   /**
    * Adds characters until two more of the last one's width would reach width, then appends "...".
    * With 8-pixel characters and width 50, five characters are kept. Text that fits is drawn
    * whole.
    */
   public static void drawTruncatedText(String text, int x, int y, int width, int color) {
      ScriptGraphics.setColor(color);
      String s = "";
      if (ScriptGraphics.getTextWidth(text) > width) {
         int sum = 0;
         int length = text.length();

         for (int i = 0; i < length; ++i) {
            String c = text.substring(i, i + 1);
            int w = ScriptGraphics.getTextWidth(c);
            sum += w;
            s = s + c;
            // The i <= length - 2 test never cuts at the final character, so the last character is
            // kept without "...".
            if (i <= length - 2 && w * 2 + sum >= width) {
               s = s + "...";
               break;
            }
         }
      } else {
         s = text;
      }

      ScriptGraphics.drawText(s, x, y, 0);
   }

   /**
    * Sizes and opens the box like showTipPanelB, but registers commands with kind 28 and leaves
    * lastResult as it is.
    */
   static void showTipPanelC(String text, String[] cmds, short[] icons, String[] values, int mode) {
      ItemGroups.removeGroup(listName, true);
      if (cmds != null && cmds.length > 0) {
         for (int i = 0; i < cmds.length; ++i) {
            int itemW = icons[i] >= 0 ? ScriptResourceApi.getImageWidth(icons[i], 0) + 10 : ScriptGraphics.getTextWidth(values[i]) + 10;
            int minW = itemW < buttonWidth ? buttonWidth : itemW;
            CommandBuffer.addCommandWithText(cmds[i], 28, icons[i], icons[i], values[i], minW);
         }
      }

      if (mode >= 1) {
         resetLabelScroll();
      }

      int maxW = panelWidth * 4 / 5;
      if (cmds != null && cmds.length > 2) {
         int rowCount = cmds.length / 3 + 1;
         int cmdsInFirstRow = cmds.length % 3;
         int itemsWidth = 0;
         int row = 0;
         int currentCmd = 0;

         while (row < rowCount) {
            int cmdEnd = row == 0 ? cmdsInFirstRow : 3;
            int rowWidth = 0;

            for (int k = 0; k < cmdEnd; ++k) {
               rowWidth = CommandBuffer.getValue(cmds[currentCmd + k]) + rowWidth;
            }

            ++row;
            currentCmd += cmdEnd;
            itemsWidth = itemsWidth > rowWidth ? itemsWidth : rowWidth;
         }

         if (maxW < itemsWidth + 10) {
            maxW = itemsWidth + 10;
         }
      }

      int tipHeight;
      if (cmds == null) {
         tipHeight = 0;
      } else {
         tipHeight = (cmds.length / 3 + 1) * getFrameWidth(8) + 5;
      }

      int boxH;
      if (mode == 0) {
         int textH = getTextHeight(text, maxW - 20);
         int minH = textH + 5 + 15 + tipHeight;
         if (minH < 100) {
            minH = 100;
         }

         boxH = textH + 5 + 5 + tipHeight > minH ? textH + 5 + 5 + tipHeight : minH;
      } else {
         boxH = getTextHeight(text, maxW - 20) + 10 + 5 + 30 + ScriptGraphics.getLineHeight() + 5 + tipHeight;
      }

      setTipText(text);
      showTipPanel((ScriptUtil.getScreenWidth() - maxW) / 2, (ScriptUtil.getScreenHeight() - boxH) / 2, maxW, boxH, cmds, mode == 1 ? 30000 : 0, mode, 0);
   }

   public static void setTipVisible(boolean set) {
      visible = set;
   }

   // 0: no delay running, 1: still waiting, 2: delay just ended
   public static int getPressDelayState() {
      int state;
      if (pauseStart == 0L) {
         state = 0;
      } else if (SceneManager.currentTime() - pauseStart >= 100L) {
         pauseStart = 0L;
         state = 2;
      } else {
         state = 1;
      }

      return state;
   }

   public static int getFrameHeight(int n) {
      return n < panelFrames.length ? ScriptResourceApi.getImageWidth(panelFrames[n][0], 0) : 0;
   }

   /**
    * Concatenates date field 1 with fields 2, 5, 11, 12 and 13, each padded to two digits, with no
    * separators.
    */
   public static String formatDateCompact(long time) {
      String s = "" + ScriptUtil.getDateField(time, 1);
      int t = ScriptUtil.getDateField(time, 2);
      if (t < 10) {
         s = s + "0" + t;
      } else {
         s = s + t;
      }

      t = ScriptUtil.getDateField(time, 5);
      if (t < 10) {
         s = s + "0" + t;
      } else {
         s = s + t;
      }

      t = ScriptUtil.getDateField(time, 11);
      if (t < 10) {
         s = s + "0" + t;
      } else {
         s = s + t;
      }

      t = ScriptUtil.getDateField(time, 12);
      if (t < 10) {
         s = s + "0" + t;
      } else {
         s = s + t;
      }

      t = ScriptUtil.getDateField(time, 13);
      if (t < 10) {
         s = s + "0" + t;
      } else {
         s = s + t;
      }

      return s;
   }

   /**
    * Returns iconId when the resource exists, else DEFAULT_ICON_A for position 0 and
    * DEFAULT_ICON_B otherwise.
    */
   public static short getArrowIcon(int iconId, int position) {
      return ScriptResourceApi.hasRes(iconId) ? (short)iconId : (position == 0 ? (short)2126 : (short)2127);
   }

   /**
    * Opens a box with no buttons in mode 1, so it shows the sliding bar and ticker and times out
    * after 30000, then marks it visible and active.
    */
   public static void showTipAndActivate(String text) {
      showTipPanelB(text, (String[])null, (short[])null, (String[])null, 1);
      visible = true;
      active = true;
   }

   public static void setActive(boolean set) {
      active = set;
   }

   /**
    * Recomputes the tip panel from the screen size, copies the screen size into BattleScreen, and
    * writes back the usable panel size there.
    */
   public static void updateLayout() {
      int windWidth = ScriptUtil.getScreenWidth();
      int windHeight = ScriptUtil.getScreenHeight();
      BattleScreen.screenWidth = windWidth;
      BattleScreen.screenHeight = windHeight;
      // Layout modes 1, 2 and 3 replace the width, the height or both with BattleScreen's design
      // size. Mode 0 keeps the screen size and uses ratio 170 instead of 200.
      if (BattleScreen.getLayoutMode() != 0) {
         if (BattleScreen.getLayoutMode() == 2) {
            windHeight = BattleScreen.getDesignHeight();
         } else if (BattleScreen.getLayoutMode() == 1) {
            windWidth = BattleScreen.getDesignWidth();
         } else if (BattleScreen.getLayoutMode() == 3) {
            windWidth = BattleScreen.getDesignWidth();
            windHeight = BattleScreen.getDesignHeight();
         }
      }

      int windtemp = BattleScreen.getLayoutMode() == 0 ? 170 : 200;
      // In mode 0 on a 480 by 800 screen, the width is (480 + 176) × 170 / 320 = 348 and the
      // height (800 + 208) × 195 / 340 = 578, centred at 66, 111.
      windWidth += 176;
      panelWidth = windWidth * windtemp / 320;
      if (screenWidth < 320) {
         panelHeight = screenWidth - 5;
      } else {
         windHeight += 208;
         panelHeight = windHeight * 195 / 340;
      }

      panelX = (ScriptUtil.getScreenWidth() - panelWidth) / 2;
      panelY = (ScriptUtil.getScreenHeight() - panelHeight) / 2;
      // closeButtonY sits the height of panelFrames[9][0] below the panel top, so bottomY works
      // out to the panel height less that amount.
      closeButtonY = (ScriptUtil.getScreenHeight() - panelHeight) / 2 + getFrameWidth(9);
      bottomY = panelY + panelHeight - closeButtonY;
      BattleScreen.panelWidth = (short)(panelWidth - 10);
      BattleScreen.panelHeight = (short)(bottomY - 15 - BattleScreen.lineSpacing);
   }

   /**
    * Calls hasRes on each tile of one panel style and ignores the results; an index past the table
    * does nothing.
    */
   public static void preloadFrames(int index) {
      if (index < panelFrames.length) {
         for (int i = 0; i < panelFrames[index].length; ++i) {
            ScriptResourceApi.hasRes(panelFrames[index][i]);
         }
      }

   }

   public static void setTipText(String text) {
      tipText = text;
   }

   public static void setActiveFlag(boolean set) {
      active = set;
   }

   public static int getPanelWidth() {
      return panelWidth;
   }

   public static void setTimeout(int seconds) {
      timeoutSeconds = seconds;
   }

   // Splits the text at '%'; when enabled, parts without a marker are joined back onto the previous one.
   public static void parseLines(String text) {
      lines = TextWrapper.splitText(text, "%");
      if (lineMergeEnabled) {
         int count = 0;

         for (int i = 0; i < lines.length; ++i) {
            if (i == 0) {
               ++count;
            } else if (lines[i].startsWith("") || lines[i].startsWith("") || lines[i].startsWith("")) {
               ++count;
            }
         }

         String[] merged = new String[count];
         // count starts at -1 so the first part, which always opens an entry, lands at index 0; a
         // joined part gets back the "%" the split removed.
         count = -1;

         for (int i = 0; i < lines.length; ++i) {
            if (i != 0 && !lines[i].startsWith("") && !lines[i].startsWith("") && !lines[i].startsWith("")) {
               merged[count] = merged[count] + "%" + lines[i];
            } else {
               ++count;
               merged[count] = lines[i];
            }
         }

         lines = merged;
      }

   }

   public static int getPanelHeight() {
      return panelHeight;
   }

   /**
    * Name of the command at index in the open box's list.
    */
   public static String getCommandName(int index) {
      return ItemGroups.getItem(listName, index);
   }

   public static int getPanelX() {
      return panelX;
   }

   public static void setScrollOffsetX(int offsetX) {
      scrollOffsetX = offsetX;
   }

   public static int getPanelY() {
      return panelY;
   }

   /**
    * Frame width of a digit strip: the strip width over 11 for font 7, over 12 for font 9, and
    * over 19 for any other; a 190-wide strip in font 2 gives 10.
    */
   public static int getDigitWidth(int index) {
      return index == 7 ? ScriptResourceApi.getImageWidth(iconSizes[index], 0) / 11 : (index == 9 ? ScriptResourceApi.getImageWidth(iconSizes[index], 0) / 12 : ScriptResourceApi.getImageWidth(iconSizes[index], 0) / 19);
   }

   public static int getCloseButtonY() {
      return closeButtonY;
   }

   public static int getDigitHeight(int index) {
      return ScriptResourceApi.getImageHeight(iconSizes[index], 0);
   }

   public static int getBottomY() {
      return bottomY;
   }

   public static void selectCommand(int set) {
      ItemGroups.setSelectedIndex(listName, set);
   }

   public static int getLastResult() {
      return lastResult;
   }

   /**
    * Makes the ticker wait about 1500 units from now before moving, starts it at offset 0 and
    * takes a new label index.
    */
   public static void resetLabelScroll() {
      nextLabelTime = SceneManager.currentTime() + 1500L;
      labelIndex = (byte)ScriptMath.absolute(labelTexts.length);
      scrollPos = 0;
   }

   /**
    * Draws the current notice centred across BattleScreen.screenWidth over a shaded box.
    */
   public static void drawNotice() {
      if (noticeShown) {
         // The flag drops once the duration has passed, but the notice is still drawn on that
         // frame.
         if (SceneManager.currentTime() - noticeStart > noticeDuration) {
            noticeShown = false;
         }

         int x = (BattleScreen.screenWidth - ScriptGraphics.getTextWidth(noticeText)) / 2;
         int y = 0;
         // Positions 0, 1 and 2 sit 20, 50 and 80 percent down BattleScreen.screenHeight; any
         // other position uses y 0.
         if (noticePos == 0) {
            y = BattleScreen.screenHeight * 20 / 100;
         } else if (noticePos == 1) {
            y = BattleScreen.screenHeight * 50 / 100;
         } else if (noticePos == 2) {
            y = BattleScreen.screenHeight * 80 / 100;
         }

         int imgLength = ScriptGraphics.getTextWidth(noticeText);
         ScriptGraphics.setColor(16776960);
         // The shaded box starts 5 pixels left of and 2 above the text, is the text width plus 11
         // wide and 24 high.
         ScriptGraphics.setColorAlphaClip(0, 80, x - 5, y - 2, imgLength + 11, 24);
         ScriptGraphics.setColor(noticeColor);
         ScriptGraphics.drawText(noticeText, x, y, 0);
      }

   }

   /**
    * Restarts the timeout from now without reopening the box.
    */
   public static void resetTimer() {
      openedAt = SceneManager.currentTime();
   }

   // 200 on timeout, the chosen command index (minus 100 for a secondary press) or 100 when nothing happened
   public static int updateInput() {
      int rs = 100;
      // The timeout is checked first, so a box past its time reports 200 even if a command was
      // picked on the same frame.
      if (timeoutSeconds > 0 && SceneManager.currentTime() - openedAt >= (long)timeoutSeconds) {
         rs = 200;
      } else if (listName != null) {
         // States 262144 and 131072 move the selection to the last and first command and start the
         // press delay.
         if (ScriptSystem.hasState(262144)) {
            startPressDelay();
            ItemGroups.setSelectedIndex(listName, ItemGroups.getItemCount(listName) - 1);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(131072)) {
            startPressDelay();
            ItemGroups.setSelectedIndex(listName, 0);
            ScriptSystem.resetCounters();
         }

         // A non-null value from moveSelection counts as a pick: the result is the selected index,
         // lowered by 100 when that value ends in "2".
         String value = ItemGroups.moveSelection(listName, 3);
         if (value != null) {
            rs = ItemGroups.getSelectedIndex(listName);
            if (value.endsWith("2")) {
               rs -= 100;
            }
         }
      }

      return rs;
   }

   /**
    * Polls the open box once. A timeout reopens it with text 1129 through showTip.
    */
   public static int processTip() {
      int result = updateInput();
      if (result == 200) {
         showTip(TextLoader.getText(1129, "", (String[][])null));
         if (!showPrompt) {
            visible = false;
            showPrompt = true;
            active = false;
         }
      }

      // Only a secondary press gives a negative value, the index minus 100; adding 100 returns
      // that index and hides the box. A plain pick, a timeout and an idle frame all give -1.
      if (result < 0) {
         visible = false;
         ScriptSystem.resetCounters();
         result += 100;
      } else {
         result = -1;
      }

      return result;
   }

   /**
    * Draws the open tip: an outer style 4 panel, an inner style 5 panel, the text, the optional
    * bar and ticker, then the command buttons.
    */
   public static void paint() {
      if (active) {
         // The full-screen shading happens once per activation, and only while BattleScreen
         // reports screen state 1.
         if (BattleScreen.getScreenState() == 1) {
            active = false;
            ScriptGraphics.setColorAlphaClip(1714690, 40, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
         }
      }

      drawPanel(4, boxX, boxY, boxWidth, boxHeight);
      int delta = 0;
      if (listName != null) {
         delta = listHeight;
      }

      // The inner panel is inset 5 pixels and shortened by the button rows.
      drawPanel(5, boxX + 5, boxY + 5, boxWidth - 10, boxHeight - 10 - delta);
      ScriptGraphics.setColor(8321219);
      // Text that fits on one line narrower than the inner width is centred; anything else wraps
      // from the left edge.
      if (ScriptGraphics.getTextWidth(tipText) < boxWidth - 14 && getTextHeight(tipText, boxWidth - 14) <= ScriptGraphics.getLineHeight()) {
         ScriptGraphics.getWrappedTextHeight(tipText, boxX + 10 + (boxWidth - 14 - ScriptGraphics.getTextWidth(tipText)) / 2, boxY + 7, boxX + 10, boxY + 7, boxWidth - 20, boxHeight - 10 - delta);
      } else {
         ScriptGraphics.getWrappedTextHeight(tipText, boxX + 10, boxY + 7, boxX + 10, boxY + 7, boxWidth - 20, boxHeight - 10 - delta);
      }

      // The bar sits 30 pixels plus one line above the button rows and the ticker 17 pixels plus
      // one line above them.
      if (actionMode >= 1) {
         if (actionMode == 1) {
            drawScrollBar(boxX + 20, boxY + boxHeight - 30 - ScriptGraphics.getLineHeight() - delta, boxWidth - 40);
         } else if (actionMode == 2) {
            drawProgressBar(boxX + 20, boxY + boxHeight - 30 - ScriptGraphics.getLineHeight() - delta, boxWidth - 40, scrollOffsetX, 0);
         }

         drawLabelRow(boxX + 10, boxY + boxHeight - 17 - ScriptGraphics.getLineHeight() - delta, boxWidth - 20);
      }

      ItemGroups.drawSelectedGroup(listName, true);
   }

   public static boolean isVisible() {
      return visible && BattleScreen.isVisible();
   }

   public static String getTipText() {
      return tipText;
   }

   public static void update() {
   }

   public static void enableGlass() {
      glassActive = true;
   }

   public static void disableGlass() {
      glassActive = false;
   }

   public static void clearLines() {
      lines = null;
   }

   /**
    * Works as processTip, but a timeout reopens the box through showDialog type 0.
    */
   public static int processDialog() {
      int result = updateInput();
      if (result == 200) {
         showDialog((byte)0, TextLoader.getText(1129, "", (String[][])null), (byte)0);
         if (!showPrompt) {
            visible = false;
            showPrompt = true;
            active = false;
         }
      }

      if (result < 0) {
         visible = false;
         ScriptSystem.resetCounters();
         result += 100;
      } else {
         result = -1;
      }

      return result;
   }

   /**
    * Works as paint but with panel style 14 as the only frame and no shading step, and draws the
    * buttons through ItemGroups.drawGroup.
    */
   static void paintCompact() {
      drawPanel(14, boxX, boxY, boxWidth, boxHeight);
      int delta = 0;
      if (listName != null) {
         delta = listHeight;
      }

      ScriptGraphics.setColor(8321219);
      if (ScriptGraphics.getTextWidth(tipText) < boxWidth - 14 && getTextHeight(tipText, boxWidth - 14) <= ScriptGraphics.getLineHeight()) {
         ScriptGraphics.getWrappedTextHeight(tipText, boxX + 10 + (boxWidth - 14 - ScriptGraphics.getTextWidth(tipText)) / 2, boxY + 7, boxX + 10, boxY + 7, boxWidth - 20, boxHeight - 10 - delta);
      } else {
         ScriptGraphics.getWrappedTextHeight(tipText, boxX + 10, boxY + 7, boxX + 10, boxY + 7, boxWidth - 20, boxHeight - 10 - delta);
      }

      if (actionMode >= 1) {
         if (actionMode == 1) {
            drawScrollBar(boxX + 20, boxY + boxHeight - 30 - ScriptGraphics.getLineHeight() - delta, boxWidth - 40);
         } else if (actionMode == 2) {
            drawProgressBar(boxX + 20, boxY + boxHeight - 30 - ScriptGraphics.getLineHeight() - delta, boxWidth - 40, scrollOffsetX, 0);
         }

         drawLabelRow(boxX + 10, boxY + boxHeight - 17 - ScriptGraphics.getLineHeight() - delta, boxWidth - 20);
      }

      ItemGroups.drawGroup(listName, true, false);
   }

   public static int getScrollBarStyle() {
      return selectedIndex;
   }

   static {
      // Same panel sizes that updateLayout gives for layout mode 0, computed once when the class
      // loads; screenWidth here takes the screen height.
      screenWidth = ScriptUtil.getScreenHeight();
      panelWidth = (ScriptUtil.getScreenWidth() + 176) * 170 / 320;
      panelHeight = screenWidth < 320 ? screenWidth - 5 : (ScriptUtil.getScreenHeight() + 208) * 195 / 340;
      panelX = (ScriptUtil.getScreenWidth() - panelWidth) / 2;
      panelY = (ScriptUtil.getScreenHeight() - panelHeight) / 2;
      closeButtonY = (ScriptUtil.getScreenHeight() - panelHeight) / 2 + getFrameWidth(9);
      bottomY = panelY + panelHeight - closeButtonY;
      visible = false;
      active = false;
      // Element 0 of each icon pair is what showTip, showDialog and the other show methods pass as
      // the button icon.
      confirmIcons = new short[]{2570, 2570};
      cancelIcons = new short[]{2547, 2547};
      emptyShorts = new short[]{-1}; // no picture: the button drawn as its word (the array was empty)
      confirmLabel = "";
      cancelLabel = "tipreturn";
      extraCommand = "tipcancel";
      rechargeCommand = "tiprecharge";
      // Eighteen ticker labels, TextLoader ids 1860 to 1877 in order; labelIndex picks among them.
      labelTexts = new String[]{TextLoader.getText(1860, "", (String[][])null), TextLoader.getText(1861, "", (String[][])null), TextLoader.getText(1862, "", (String[][])null), TextLoader.getText(1863, "", (String[][])null), TextLoader.getText(1864, "", (String[][])null), TextLoader.getText(1865, "", (String[][])null), TextLoader.getText(1866, "", (String[][])null), TextLoader.getText(1867, "", (String[][])null), TextLoader.getText(1868, "", (String[][])null), TextLoader.getText(1869, "di_UtilAPI_\u63d0\u793a\u5f00\u8f9f\u5c01\u5730", (String[][])null), TextLoader.getText(1870, "", (String[][])null), TextLoader.getText(1871, "", (String[][])null), TextLoader.getText(1872, "", (String[][])null), TextLoader.getText(1873, "", (String[][])null), TextLoader.getText(1874, "", (String[][])null), TextLoader.getText(1875, "", (String[][])null), TextLoader.getText(1876, "", (String[][])null), TextLoader.getText(1877, "", (String[][])null)};
      scrollPos = 0;
      nextLabelTime = 0L;
      notice = "";
      // The notice starts hidden, with default duration 3000, the default colour and position 2.
      noticeStart = -1L;
      noticeShown = false;
      noticeText = "";
      noticeDuration = 3000L;
      noticeColor = 16777215;
      noticePos = 2;
      showPrompt = true;
      // One digit strip per font index 0 to 12, read by getDigitWidth, getDigitHeight and
      // drawIcon.
      iconSizes = new short[]{13197, 13198, 13199, 13200, 13201, 13202, 13203, 13204, 13205, 13206, 13207, 13208, 13209};
      // the scroll bars' frame sets under another name (ListManager reads a list's thumb, [2])
      frames = scrollBarFrames;
   }
}
