/*
 * Tracks up to 10 named scrollable panels, each an 8-entry short array holding its rectangle, a
 * scroll offset in entry 5 and a content end in entry 7. The scrollable distance is content end
 * minus visible height (entry 3), and that range drives everything: updateCooldown steps the
 * offset on a timer, handlePanelInput moves it from keys or from drags on the scrollbar handle or
 * the panel body, and showPanel draws the bar. Arrays are created on the first addPanel, and
 * panels are found by name through indexOfPanel.
 */
package valneRen.game.comUI;

import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;

import valneRen.SceneManager;
import valneRen.game.BattleScreen;
import valneRen.game.TipDialog;

public class PanelManager {
   static final int MAX_SLOTS = 10;
   static final int MAX_PANELS_PER_PAGE = 20;
   /**
    * Previous pointer reading per panel for body drags, where -1 means no drag in progress.
    */
   static short[] pressTimes;
   /**
    * Previous pointer reading per panel for handle drags, where -1 means no drag in progress.
    */
   static short[] dragStartTimes;
   /**
    * Shared by all panels. While set, a handle drag continues anywhere on screen and body drags
    * are ignored.
    */
   static boolean dragging;
   private static final int MAX_PANELS = 10;
   private static String[] panelNames;
   // per panel: [0..3] x, y, width, height; [5] scroll offset; [6..7] content range
   private static short[][] panelRects;

   public static int addPanelAt(String name, int x, int y, int width, int height) {
      return addPanel(name, new short[]{(short)x, (short)y, (short)width, (short)height});
   }

   /**
    * Returns -1 for an unknown panel, 0 before the interval has elapsed, 2 when there is nothing
    * to scroll, and 3 after stepping the offset.
    */
   public static int updateCooldown(String name, long interval, long startTime) {
      byte result = 0;
      // A startTime of 0 measures from the current time, so the elapsed time is near zero.
      long since = startTime == 0L ? SceneManager.getTimeMillis() : startTime;
      boolean elapsed = SceneManager.getTimeMillis() - since >= interval;
      int index = indexOfPanel(name);
      if (index < 0) {
         result = -1;
      } else {
         int range = panelRects[index][7] - panelRects[index][3];
         if (elapsed) {
            if (range > 0) {
               // The offset steps by one and wraps. With height 50 and content end 53 the range is
               // 3, and the offset runs 0,1,2,3,0.
               if (panelRects[index][5] == range) {
                  panelRects[index][5] = 0;
                  result = 3;
               } else {
                  panelRects[index][5]++;
                  if (panelRects[index][5] > range) {
                     panelRects[index][5] = 0;
                  }

                  result = 3;
               }
            } else {
               result = 2;
            }
         }
      }

      return result;
   }

   /**
    * Copies rect into a fresh 8-entry array, so rect may hold at most 8 values. Returns 0 when
    * added and 2 when the name exists.
    */
   public static int addPanel(String name, short[] rect) {
      byte result = 0;
      if (panelNames == null) {
         init();
      }

      if (indexOfPanel(name) < 0) {
         for(int slot = 0; slot < panelNames.length; ++slot) {
            if (panelNames[slot] == null) {
               panelNames[slot] = name;
               panelRects[slot] = new short[8];

               for(int field = 0; field < rect.length; ++field) {
                  panelRects[slot][field] = rect[field];
               }

               return result;
            }
         }

         // When all 10 slots are taken, every panel and its drag state is discarded before this
         // one is added to the emptied table.
         ScriptUtil.print("添加信息面板缓冲区溢出！");
         panelNames = null;
         panelRects = (short[][])null;
         init();

         for(int slot = 0; slot < panelNames.length; ++slot) {
            if (panelNames[slot] == null) {
               panelNames[slot] = name;
               panelRects[slot] = new short[8];

               for(int field = 0; field < rect.length; ++field) {
                  panelRects[slot][field] = rect[field];
               }

               ScriptUtil.print("删除缓存并添加信息面板缓冲区成功！");
               return result;
            }
         }

         result = 1;
      } else {
         result = 2;
      }

      return result;
   }

   public static void clearPanels() {
      panelNames = null;
      panelRects = (short[][])null;
   }

   public static void removePanel(String name) {
      int index = indexOfPanel(name);
      if (index >= 0) {
         panelNames[index] = null;
         panelRects[index] = null;
      }

   }

   /**
    * Stored without clamping against the scroll range.
    */
   public static void setProgress(String name, int offset) {
      int index = indexOfPanel(name);
      if (index >= 0) {
         panelRects[index][5] = (short)offset;
      }

   }

   public static void setRange(String name, int start, int end) {
      int index = indexOfPanel(name);
      if (index >= 0) {
         panelRects[index][6] = (short)start;
         panelRects[index][7] = (short)end;
      }

   }

   /**
    * Returns false, and draws nothing, when the panel is unknown or its content fits within its
    * height.
    */
   public static boolean showPanel(String name, int x, int y, int height) {
      boolean shown = true;
      int index = indexOfPanel(name);
      if (index >= 0 && panelRects[index][3] < panelRects[index][7]) {
         TipDialog.drawButtonFrame(x, y, height, panelRects[index][7] - panelRects[index][3], panelRects[index][5], 0, 1);
      } else {
         shown = false;
      }

      return shown;
   }

   /**
    * Returns -1 for an unknown panel. Returns 1 when up is pressed at offset 0, 2 when down is
    * pressed at the bottom or with nothing to scroll, and 0 otherwise. Keys move the offset 10 at
    * a time, clamped to 0..range.
    */
   public static int handlePanelInput(String name, int inputMask) {
      byte result = -1;
      int handleHeight = ScriptResourceApi.getImageHeight(4460, 0);
      int handleWidth = ScriptResourceApi.getImageWidth(4460, 0);
      int index = indexOfPanel(name);
      if (index >= 0) {
         if ((inputMask & 1) == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
            if (panelRects[index][5] == 0) {
               return 1;
            }

            panelRects[index][5] -= 10;
            if (panelRects[index][5] < 0) {
               panelRects[index][5] = 0;
            }
         } else {
            if ((inputMask & 1) == 1 && (ScriptSystem.hasState(2) || ScriptSystem.hasFlag(2))) {
               int maxOffset = panelRects[index][7] - panelRects[index][3];
               if (maxOffset <= 0) {
                  return 2;
               }

               if (panelRects[index][5] == maxOffset) {
                  return 2;
               }

               panelRects[index][5] += 10;
               if (panelRects[index][5] > maxOffset) {
                  panelRects[index][5] = (short)maxOffset;
               }
            } else if ((inputMask & 2) == 2) {
               // The handle's y position scales the offset into the track. With y 0, height 100
               // and a handle of height 20, the track is 80; with content end 300, the range is
               // 200, so offset 100 puts the handle at 40.
               short offset = panelRects[index][5];
               int track = panelRects[index][3] - handleHeight;
               int handleY = panelRects[index][1];
               int scrollRange = panelRects[index][7] - panelRects[index][3];
               if (scrollRange > 0) {
                  handleY += offset * track / scrollRange;
               }

               if (track > 0) {
                  int handleX = panelRects[index][0] + panelRects[index][2] - handleWidth - 5;
                  int handleTop = handleY - 5;
                  handleWidth += 10;
                  handleHeight += 10;
                  // The handle's hit box is widened by 5 on every side. Once dragging, any pointer
                  // position keeps the drag going.
                  if (ScriptSystem.applyFlagsInverted(8, handleX, handleTop, handleWidth, handleHeight) || dragging && ScriptSystem.applyFlagsInverted(8, 5, 5, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                     int pointer = ScriptSystem.getCount();
                     dragging = true;
                     if (dragStartTimes[index] == -1) {
                        dragStartTimes[index] = (short)pointer;
                        return 0;
                     }

                     // Pointer movement is scaled from track to range. Moving 8 with range 200 and
                     // track 80 changes the offset by 20.
                     int delta = (pointer - dragStartTimes[index]) * scrollRange / track;
                     short[] rect = panelRects[index];
                     rect[5] += delta;
                     if (panelRects[index][5] > scrollRange) {
                        panelRects[index][5] = (short)scrollRange;
                        dragging = false;
                        dragStartTimes[index] = -1;
                     }

                     if (panelRects[index][5] < 0) {
                        panelRects[index][5] = 0;
                        dragging = false;
                        dragStartTimes[index] = -1;
                     }

                     dragStartTimes[index] = (short)pointer;
                     return 0;
                  }
               }

               // Dragging the body moves content with the pointer, so the offset changes by the
               // previous reading minus the current one, clamped to 0..range. Releasing or leaving
               // the panel resets all drag state.
               if (!dragging && ScriptSystem.applyFlagsInverted(8, panelRects[index][0], panelRects[index][1], panelRects[index][2], panelRects[index][3])) {
                  int pointer = ScriptSystem.getCount();
                  if (pressTimes[index] == -1) {
                     pressTimes[index] = (short)pointer;
                  } else {
                     panelRects[index][5] += pressTimes[index] - pointer;
                     int maxOffset = panelRects[index][7] - panelRects[index][3];
                     if (panelRects[index][5] > maxOffset) {
                        panelRects[index][5] = (short)maxOffset;
                     }

                     if (panelRects[index][5] < 0) {
                        panelRects[index][5] = 0;
                     }

                     pressTimes[index] = (short)pointer;
                  }
               } else {
                  pressTimes[index] = -1;
                  dragging = false;
                  dragStartTimes[index] = -1;
               }
            }
         }

         result = 0;
      }

      return result;
   }

   /**
    * Drag trackers start at -1 so the first reading is recorded rather than applied.
    */
   private static void init() {
      panelNames = new String[10];
      panelRects = new short[10][];
      pressTimes = new short[10];
      dragStartTimes = new short[10];

      for(int slot = 0; slot < 10; ++slot) {
         pressTimes[slot] = -1;
         dragStartTimes[slot] = -1;
      }

   }

   /**
    * An unknown name yields a zero-filled 8-entry array instead of null, so callers can index it
    * directly.
    */
   public static short[] getPanelRect(String name) {
      int index = indexOfPanel(name);
      return index >= 0 ? panelRects[index] : new short[]{0, 0, 0, 0, 0, 0, 0, 0};
   }

   private static int indexOfPanel(String name) {
      if (panelNames != null) {
         for(int slot = 0; slot < panelNames.length; ++slot) {
            if (panelNames[slot] != null && name.equals(panelNames[slot])) {
               return slot;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }
}
