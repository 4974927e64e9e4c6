/*
 * Keeps up to 30 named groups of item strings in parallel static arrays, all indexed by the slot
 * that indexOfGroup finds for a key, and turns key and pointer input into a selected item. A group
 * is either a menu group (flag 0), whose items are stacked vertically and centred horizontally
 * inside a stored rectangle, or a positioned group (flag 1), whose items carry their own x and y.
 * Callers create a group with addGroup or addMenuGroup, fill it with the add method that matches
 * its flag, then call moveSelection and drawGroup each frame. Item sizes and drawing come from
 * CommandBuffer, keyed by the item string.
 */
package valneRen.game.comUI;

import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;

import valneRen.game.TipDialog;

public class ItemGroups {
   static final int MIN_REPEAT_DELAY = 150;
   /**
    * Time of the last accepted up or down step. It is shared by every group, so a step in one
    * group also delays the next step in any other.
    */
   static long lastRepeatTime;
   private static final int MAX_ITEMS = 30;
   // 0: items laid out inside the group rect, 1: items placed at their own positions
   private static byte[] groupFlags;
   private static String[] groupKeys;
   private static String[][] groupItems;
   /**
    * Selected slot per group. A value of -1, set by clearSelection, makes moveSelection return an
    * empty string until a step sets a slot.
    */
   private static byte[] selectedIndex;
   /**
    * Per menu group: x, y, width, height. Positioned groups leave their entry null.
    */
   private static short[][] groupRects;
   /**
    * Per-slot item coordinates, allocated only for positioned groups when their first item is
    * added.
    */
   private static short[][] itemXs;
   private static short[][] itemYs;
   /**
    * Minimum gap, in the units of ScriptUtil.getCurrentTime, between two accepted up or down steps
    * while a key is held.
    */
   static int repeatInterval = 150;

   /**
    * Claims the first free slot as a positioned group. Returns 0 on success, 1 when all 30 slots
    * are taken and 2 when the key is already registered. The first call of either add method
    * allocates the arrays.
    */
   public static int addGroup(String key) {
      byte result = 0;
      if (groupKeys == null) {
         init();
      }

      if (indexOfGroup(key) < 0) {
         for(int slot = 0; slot < groupKeys.length; ++slot) {
            if (groupKeys[slot] == null) {
               groupFlags[slot] = 1;
               groupKeys[slot] = key;
               return result;
            }
         }

         ScriptUtil.print("添加指令组缓冲区溢出！");
         result = 1;
      } else {
         result = 2;
      }

      return result;
   }

   /**
    * Same return codes as addGroup. The rectangle values are narrowed to short when stored.
    */
   public static int addMenuGroup(String key, int x, int y, int width, int height) {
      byte result = 0;
      if (groupKeys == null) {
         init();
      }

      if (indexOfGroup(key) < 0) {
         for(int slot = 0; slot < groupKeys.length; ++slot) {
            if (groupKeys[slot] == null) {
               groupFlags[slot] = 0;
               groupKeys[slot] = key;
               groupRects[slot] = new short[4];
               groupRects[slot][0] = (short)x;
               groupRects[slot][1] = (short)y;
               groupRects[slot][2] = (short)width;
               groupRects[slot][3] = (short)height;
               return result;
            }
         }

         ScriptUtil.print("添加指令菜单缓冲区溢出！");
         result = 1;
      } else {
         result = 2;
      }

      return result;
   }

   /**
    * Returns the selected item with the resulting state digit appended, or "" for an unknown or
    * empty group. Up and down steps wrap around the item count, and a pointer hit on an item
    * selects it and sets state 1.
    */
   public static String moveSelection(String key, int inputMask) {
      long now = ScriptUtil.getCurrentTime();
      int group = indexOfGroup(key);
      String result;
      if (group >= 0 && groupItems[group] != null) {
         int count = getItemCount(key);
         int selected = selectedIndex[group];
         int state = TipDialog.getPressDelayState();
         // Input is read only while TipDialog's press-delay state is 0. In any other state the
         // stored selection is returned unchanged, with that state appended.
         if (state == 0) {
            if ((inputMask & 1) == 1 && ScriptSystem.hasState(65536)) {
               ScriptSystem.resetCounters();
               state = 2;
            } else if ((inputMask & 1) == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
               if (now - lastRepeatTime > repeatInterval) {
                  lastRepeatTime = now;
                  // Wraps to the last item: with selected 0 and count 5, the new selection is 4.
                  selected = selected - 1 < 0 ? count - 1 : selected - 1;
                  if (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) {
                     ScriptSystem.resetCounters();
                  }
               }
            } else if ((inputMask & 1) == 1 && (ScriptSystem.hasState(2) || ScriptSystem.hasFlag(2))) {
               if (now - lastRepeatTime > repeatInterval) {
                  lastRepeatTime = now;
                  // Wraps to the first item: with selected 4 and count 5, the new selection is 0.
                  selected = selected + 1 < count ? selected + 1 : 0;
                  if (ScriptSystem.hasState(2)) {
                     ScriptSystem.resetCounters();
                  }
               }
            } else if ((inputMask & 2) == 2) {
               if (groupFlags[group] == 0) {
                  int totalSize = 0;

                  for(int item = 0; item < count; ++item) {
                     totalSize = totalSize + CommandBuffer.getWidth(groupItems[group][item]);
                  }

                  // Gaps are spread evenly above, between and below the items. With height 100 and
                  // two items of extent 20, total is 40 and spacing is (100-40)/3 = 20, so the
                  // items start at y+20 and y+60. A negative result is clamped to 0.
                  int spacing = (groupRects[group][3] - totalSize) / (count + 1);
                  spacing = spacing < 0 ? 0 : spacing;
                  short left = groupRects[group][0];
                  int itemY = groupRects[group][1] + spacing;
                  short rectWidth = groupRects[group][2];

                  for(int item = 0; item < count; ++item) {
                     int itemSize = CommandBuffer.getWidth(groupItems[group][item]);
                     // CommandBuffer.getValue is used as the horizontal size for centring, and
                     // getWidth as the vertical extent.
                     if (ScriptSystem.applyFlagsInverted(1, (rectWidth - CommandBuffer.getValue(groupItems[group][item])) / 2 + left, itemY, CommandBuffer.getValue(groupItems[group][item]), itemSize)) {
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                        state = 1;
                        selected = item;
                        break;
                     }

                     itemY += itemSize + spacing;
                  }
               } else {
                  for(int item = 0; item < count; ++item) {
                     if (ScriptSystem.applyFlagsInverted(1, itemXs[group][item], itemYs[group][item], CommandBuffer.getValue(groupItems[group][item]), CommandBuffer.getWidth(groupItems[group][item]))) {
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                        state = 1;
                        selected = item;
                        break;
                     }
                  }
               }
            }
         }

         if (state == 2) {
            ScriptSystem.resetCounters();
         }

         selectedIndex[group] = (byte)selected;
         // For an item "Save" picked by a tap, this gives "Save1". An up or down step leaves the
         // state at 0.
         result = selected >= 0 ? groupItems[group][selected] + state : "";
      } else {
         result = "";
      }

      return result;
   }

   public static void clearAll() {
      groupKeys = null;
      groupItems = (String[][])null;
      groupRects = (short[][])null;
      selectedIndex = null;
      itemXs = (short[][])null;
      itemYs = (short[][])null;
   }

   /**
    * field indexes the rectangle as x=0, y=1, width=2, height=3. Positioned groups have no
    * rectangle and are skipped.
    */
   public static void setGroupRectValue(String key, int field, int value) {
      int group = indexOfGroup(key);
      if (group >= 0 && groupFlags[group] == 0) {
         groupRects[group][field] = (short)value;
      }

   }

   /**
    * Appends to the first empty slot of a menu group. When all 30 slots hold items, the call does
    * nothing.
    */
   public static void addItem(String key, String item) {
      int group = indexOfGroup(key);
      if (group >= 0 && groupFlags[group] == 0) {
         if (groupItems[group] == null) {
            groupItems[group] = new String[30];
         }

         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] == null) {
               groupItems[group][slot] = item;
               return;
            }
         }

      }
   }

   /**
    * Allocates the item, x and y arrays together on the first item, so the three stay
    * slot-aligned.
    */
   public static void addPositionedItem(String key, String item, int x, int y) {
      int group = indexOfGroup(key);
      if (group >= 0 && groupFlags[group] == 1) {
         if (groupItems[group] == null) {
            groupItems[group] = new String[30];
            itemXs[group] = new short[30];
            itemYs[group] = new short[30];
         }

         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] == null) {
               groupItems[group][slot] = item;
               itemXs[group][slot] = (short)x;
               itemYs[group][slot] = (short)y;
               return;
            }
         }

      }
   }

   /**
    * Only the first matching slot is replaced. In positioned groups that slot keeps its
    * coordinates.
    */
   public static void replaceItem(String key, String oldItem, String newItem) {
      int group = indexOfGroup(key);
      if (group >= 0 && groupItems[group] != null) {
         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] != null && groupItems[group][slot].equals(oldItem)) {
               groupItems[group][slot] = newItem;
               break;
            }
         }

      }
   }

   /**
    * Draws only the first item equal to the given string, at the position the group layout gives
    * it.
    */
   public static void drawItem(String key, String item, boolean highlight, boolean active) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         int count = getItemCount(key);
         if (groupFlags[group] == 0) {
            int totalSize = 0;

            for(int index = 0; index < count; ++index) {
               totalSize = totalSize + CommandBuffer.getWidth(groupItems[group][index]);
            }

            // This layout keeps 5 units free at the top and 5 at the bottom, and the spacing is
            // not clamped. With height 100 and total 40, spacing is (100-40-10)/3 = 16, and the
            // first item starts at y+21.
            int spacing = (groupRects[group][3] - totalSize - 10) / (count + 1);
            short left = groupRects[group][0];
            int itemY = groupRects[group][1] + spacing + 5;
            short rectWidth = groupRects[group][2];

            for(int index = 0; index < count; ++index) {
               if (groupItems[group][index].equals(item)) {
                  CommandBuffer.draw((rectWidth - CommandBuffer.getValue(groupItems[group][index])) / 2 + left, itemY, groupItems[group][index], highlight, active);
                  break;
               }

               itemY += CommandBuffer.getWidth(groupItems[group][index]) + spacing;
            }
         } else {
            for(int index = 0; index < count; ++index) {
               if (groupItems[group][index].equals(item)) {
                  CommandBuffer.draw(itemXs[group][index], itemYs[group][index], groupItems[group][index], highlight, active);
                  break;
               }
            }
         }
      }

   }

   /**
    * Frees the key's slot. When removeItems is true, it also calls CommandBuffer.remove on each
    * stored item.
    */
   public static void removeGroup(String key, boolean removeItems) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         groupKeys[group] = null;
         if (removeItems && groupItems[group] != null) {
            for(int slot = 0; slot < groupItems[group].length; ++slot) {
               if (groupItems[group][slot] != null) {
                  CommandBuffer.remove(groupItems[group][slot]);
               }
            }
         }

         groupItems[group] = null;
         groupRects[group] = null;
         selectedIndex[group] = 0;
      }

   }

   /**
    * Draws every counted item using the same layout arithmetic as moveSelection, so hit areas and
    * drawn positions match.
    */
   public static void drawGroup(String key, boolean highlight, boolean active) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         int count = getItemCount(key);
         int index;
         if (groupFlags[group] == 0) {
            int totalSize = 0;

            for(index = 0; index < count; ++index) {
               totalSize = totalSize + CommandBuffer.getWidth(groupItems[group][index]);
            }

            int spacing = (groupRects[group][3] - totalSize) / (count + 1);
            spacing = spacing < 0 ? 0 : spacing;
            int left = groupRects[group][0];
            int itemY = groupRects[group][1] + spacing;
            short rectWidth = groupRects[group][2];

            for(index = 0; index < count; ++index) {
               // Only the selected slot is highlighted, and only when highlight is true.
               CommandBuffer.draw(left + (rectWidth - CommandBuffer.getValue(groupItems[group][index])) / 2, itemY, groupItems[group][index], selectedIndex[group] == index && highlight, active);
               itemY += CommandBuffer.getWidth(groupItems[group][index]) + spacing;
            }
         } else {
            for(index = 0; index < count; ++index) {
               CommandBuffer.draw(itemXs[group][index], itemYs[group][index], groupItems[group][index], selectedIndex[group] == index && highlight, active);
            }
         }
      }

   }

   /**
    * Positioned groups only. Returns false when the item is already present or the position is
    * outside 0..29. A position past the current count leaves null slots before the item, and
    * getItemCount stops at the first of them.
    */
   public static boolean insertItem(String key, int position, String item, int x, int y) {
      boolean inserted = false;
      int group = indexOfGroup(key);
      if (group >= 0 && groupFlags[group] == 1 && groupItems[group] != null && position >= 0 && position < groupItems[group].length) {
         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] != null && groupItems[group][slot].equals(item)) {
               position = -1;
               break;
            }
         }

         if (position >= 0) {
            // Shifts slots from position onward one place right, so the item in the last slot (29)
            // is dropped.
            for(int slot = groupItems[group].length - 1; slot > 0; --slot) {
               if (slot > position) {
                  groupItems[group][slot] = groupItems[group][slot - 1];
                  itemXs[group][slot] = itemXs[group][slot - 1];
                  itemYs[group][slot] = itemYs[group][slot - 1];
               }
            }

            groupItems[group][position] = item;
            itemXs[group][position] = (short)x;
            itemYs[group][position] = (short)y;
            inserted = true;
         }
      }

      return inserted;
   }

   /**
    * Puts the item into the last slot that holds anchor, pushing anchor and everything after it
    * one place right. Nothing is inserted when the anchor is absent or the item already exists
    * anywhere in the group.
    */
   public static boolean insertItemBefore(String key, String anchor, String item, int x, int y) {
      boolean inserted = false;
      int group = indexOfGroup(key);
      if (group >= 0 && groupFlags[group] == 1 && groupItems[group] != null) {
         int insertAt = -1;
         int lastMatch = -1;

         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] != null) {
               // Finding the item at any slot cancels the insert, even after an anchor match.
               if (groupItems[group][slot].equals(item)) {
                  lastMatch = -1;
                  break;
               }

               if (groupItems[group][slot].equals(anchor)) {
                  lastMatch = slot;
               }
            }
         }

         insertAt = lastMatch;
         if (insertAt >= 0) {
            for(int slot = groupItems[group].length - 1; slot > 0; --slot) {
               if (slot > insertAt) {
                  groupItems[group][slot] = groupItems[group][slot - 1];
                  itemXs[group][slot] = itemXs[group][slot - 1];
                  itemYs[group][slot] = itemYs[group][slot - 1];
               }
            }

            groupItems[group][insertAt] = item;
            itemXs[group][insertAt] = (short)x;
            itemYs[group][insertAt] = (short)y;
            inserted = true;
         }
      }

      return inserted;
   }

   /**
    * Every table has 30 entries, matching the 30-item limit per group.
    */
   private static void init() {
      groupFlags = new byte[30];
      groupKeys = new String[30];
      groupItems = new String[30][];
      selectedIndex = new byte[30];
      groupRects = new short[30][];
      itemXs = new short[30][];
      itemYs = new short[30][];
   }

   public static void clearSelection(String key) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         selectedIndex[group] = -1;
      }

   }

   public static void setSelectedIndex(String key, int index) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         selectedIndex[group] = (byte)index;
      }

   }

   public static void setGroupRect(String key, int x, int y, int width, int height) {
      int group = indexOfGroup(key);
      if (group >= 0 && groupFlags[group] == 0) {
         groupRects[group][0] = (short)x;
         groupRects[group][1] = (short)y;
         groupRects[group][2] = (short)width;
         groupRects[group][3] = (short)height;
      }
   }

   /**
    * Moves only the first matching item of a positioned group.
    */
   public static void setItemPosition(String key, String item, int x, int y) {
      int group = indexOfGroup(key);
      if (group >= 0 && groupFlags[group] == 1 && groupItems[group] != null) {
         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] != null && item.equals(groupItems[group][slot])) {
               itemXs[group][slot] = (short)x;
               itemYs[group][slot] = (short)y;
               break;
            }
         }

      }
   }

   public static void drawSelectedGroup(String key, boolean highlight) {
      drawGroup(key, highlight, true);
   }

   /**
    * Positioned groups only. Closes the gap by shifting later slots left and clears the last slot.
    * Returns whether a match was found.
    */
   public static boolean removeItem(String key, String item) {
      boolean removed = false;
      int group = indexOfGroup(key);
      int removeAt = -1;
      if (group >= 0 && groupFlags[group] == 1 && groupItems[group] != null) {
         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] != null && groupItems[group][slot].equals(item)) {
               removeAt = slot;
               break;
            }
         }

         if (removeAt >= 0) {
            for(int slot = 0; slot < groupItems[group].length - 1; ++slot) {
               if (slot >= removeAt) {
                  groupItems[group][slot] = groupItems[group][slot + 1];
                  itemXs[group][slot] = itemXs[group][slot + 1];
                  itemYs[group][slot] = itemYs[group][slot + 1];
               }
            }

            groupItems[group][groupItems[group].length - 1] = null;
            removed = true;
         }

         return removed;
      } else {
         return removed;
      }
   }

   /**
    * Returns "" for an unknown group or an index outside 0..29. An empty slot inside that range
    * yields null.
    */
   public static String getItem(String key, int index) {
      String item = "";
      int group = indexOfGroup(key);
      if (group >= 0 && groupItems[group] != null && index >= 0 && index < groupItems[group].length) {
         item = groupItems[group][index];
      }

      return item;
   }

   public static void resetSelection(String key) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         selectedIndex[group] = 0;
      }

   }

   /**
    * Does nothing when the item is absent, so the previous selection stays.
    */
   public static void selectItem(String key, String item) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] != null && groupItems[group][slot].equals(item)) {
               selectedIndex[group] = (byte)slot;
               break;
            }
         }

      }
   }

   /**
    * Counts items from slot 0 up to the first null, so items after a gap are not included.
    */
   public static int getItemCount(String key) {
      byte count = 0;
      int group = indexOfGroup(key);
      if (group >= 0) {
         if (groupItems != null && groupItems[group] != null) {
            count = 0;

            for(int slot = 0; slot < groupItems[group].length && groupItems[group][slot] != null; ++slot) {
               ++count;
            }
         } else {
            count = 0;
         }
      }

      return count;
   }

   public static int getItemX(String key, String item) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] != null && groupItems[group][slot].equals(item)) {
               return itemXs[group][slot];
            }
         }
      }

      return -1;
   }

   public static int getItemY(String key, String item) {
      int group = indexOfGroup(key);
      if (group >= 0) {
         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] != null && groupItems[group][slot].equals(item)) {
               return itemYs[group][slot];
            }
         }
      }

      return -1;
   }

   /**
    * Returns the stored array itself, so writes through it change the layout, or null for an
    * unknown key.
    */
   public static short[] getGroupRect(String key) {
      int group = indexOfGroup(key);
      return group >= 0 ? groupRects[group] : null;
   }

   public static byte getSelectedIndex(String key) {
      byte selected = -1;
      int group = indexOfGroup(key);
      if (group >= 0) {
         selected = selectedIndex[group];
      }

      return selected;
   }

   /**
    * Also returns 0 when the key is unknown or no slot is free, so 0 alone does not tell these
    * cases apart.
    */
   public static int getFreeItemSlot(String key) {
      int freeSlot = 0;
      int group = indexOfGroup(key);
      if (group >= 0) {
         for(int slot = 0; slot < groupItems[group].length; ++slot) {
            if (groupItems[group][slot] == null) {
               freeSlot = slot;
               break;
            }
         }
      }

      return freeSlot;
   }

   /**
    * True only for a group that has items allocated.
    */
   public static boolean hasGroup(String key) {
      int group = indexOfGroup(key);
      return group >= 0 && groupItems[group] != null;
   }

   /**
    * Linear search over the 30 keys. Returns -1 before the first add call and after clearAll.
    */
   private static int indexOfGroup(String key) {
      if (groupKeys != null) {
         for(int slot = 0; slot < groupKeys.length; ++slot) {
            if (groupKeys[slot] != null && groupKeys[slot].equals(key)) {
               return slot;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }
}
