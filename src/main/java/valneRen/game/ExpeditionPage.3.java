package valneRen.game;

import scriptAPI.api.ScriptSystem;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

/**
 * Expedition general-picker page state. slotIds and candidateUnits share one index space:
 * slotIds[i] holds the id chosen at list position i, or -1, so both arrays must stay the same
 * length and in the same order.
 */
public class ExpeditionPage {
   static int inputMode;
   static int tabIndex;
   static int flag;
   static final int MODE_ZERO = 0;
   static int expedType;
   static String guardTag;
   static byte expedState;
   // 已选中出征的武将，未选中的位置为 -1
   static long[] slotIds;
   // 候选武将：可出征的排在前面
   static long[] candidateUnits;
   static String pendingText;
   static byte selectedCount;
   static byte cityScale;
   // 兵种限制：兵种及其所需的最低兵力
   private static short[] bufferShorts;
   private static int[] bufferInts;
   static int screenMode;
   static long generalListKey = -1L;

   /**
    * Reorders the general list for generalListKey so every unit passing the expedition checks
    * comes first, in original order, followed by the rest, also in original order. Example: ids
    * A,B,C,D with B and D valid gives B,D,A,C. When no ids are found, candidateUnits is left
    * unchanged.
    */
   public static void splitCandidates() {
      int validCount = 0;
      long[] ids = GeneralCache.findIdsByKey(generalListKey, 0);
      if (ids.length > 0) {
         boolean nomad = TextLoader.getText(434, "di_\u6e38\u6c11", (String[][])null).equals(ScriptState.loadFlags(Role.getCountryDuty()));
         boolean hasGuard =
                 guardTag != null
                         && !guardTag.equals(TextLoader.getText(2274, "di_\u65e0", (String[][])null))
                         && !guardTag.equals("");

         for (int i = 0; i < ids.length; i++) {
            int unitType = SlotTable.findTagByValue(ids[i]);
            // This counting condition must agree exactly with the per-unit checks in the second
            // loop. If the count is higher than the real number of valid units, invalid units are
            // written at validCount+k and leave gaps. If it is lower, valid and invalid writes
            // land on the same slots.
            if ((
                    expedType != 5
                            && (expedType != 0 || !hasGuard)
                            && (expedType != 0 || !nomad)
                            || GeneralCache.getLevel(0, GeneralCache.indexOfEntry(0, ids[i])) >= 15
                            && (cityScale != 0
                            || BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) >= 2000)
                            && (cityScale != 1 && cityScale != 2
                            || BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) >= 1000)
                            && (cityScale != 3 && cityScale != 4
                            || BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) >= 500)
                            && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) >= 500
                            && (!nomad || expedType != 5)
                            && (!nomad || (
                            unitType != 0
                                    && unitType != 1
                                    && unitType != 2
                                    && unitType != 3
                                    && unitType != 4
                                    && unitType != 6
                                    && unitType != 10
                                    && unitType != 13
                    ))
                            && (nomad || (
                            unitType != 0
                                    && unitType != 1
                                    && unitType != 2
                                    && unitType != 3
                                    && unitType != 6
                                    && (unitType != 5 || expedType != 5)
                    ))
            )
                    && (unitType != 5 || expedType != 5 && expedType != 4 && expedType != 2 && expedType != 1 && expedType != 6 && expedType != 7)
                    && (SlotTable.getExtra(GeneralCache.getArmy(0, GeneralCache.indexOfEntry(0, ids[i]))) > 0L || expedType == 8)
                    && GeneralCache.isReady(ids[i])
                    && GeneralCache.getBusyState(0, GeneralCache.indexOfEntry(0, ids[i])) == 0) {
               validCount++;
            }
         }

         // Every id is written exactly once, so the array ends full only when validCount matches
         // the second pass.
         candidateUnits = new long[ids.length];
         int validIndex = 0;
         int invalidIndex = 0;

         for (int i = 0; i < ids.length; i++) {
            boolean valid = true;
            int unitType = SlotTable.findTagByValue(ids[i]);
            // The level, troop and unit-type rules apply only to expedType 5, or to expedType 0
            // when a guard tag is set or the role's country duty matches the nomad text.
            if (expedType == 5 || expedType == 0 && hasGuard || expedType == 0 && nomad) {
               if (GeneralCache.getLevel(0, GeneralCache.indexOfEntry(0, ids[i])) < 15) {
                  valid = false;
               } else if (cityScale == 0 && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) < 2000) {
                  valid = false;
               } else if ((cityScale == 1 || cityScale == 2) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) < 1000) {
                  valid = false;
               } else if ((cityScale == 3 || cityScale == 4) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) < 500) {
                  valid = false;
               } else if (BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(ids[i]) < 500) {
                  valid = false;
               } else if (nomad && expedType == 5) {
                  valid = false;
               } else if (nomad && (
                       unitType == 0
                               || unitType == 1
                               || unitType == 2
                               || unitType == 3
                               || unitType == 4
                               || unitType == 6
                               || unitType == 10
                               || unitType == 13
               )) {
                  valid = false;
               } else if (!nomad && (
                       unitType == 0
                               || unitType == 1
                               || unitType == 2
                               || unitType == 3
                               || unitType == 6
                               || unitType == 5 && expedType == 5
               )) {
                  valid = false;
               }
            }

            // Unit type 5 is barred from expedTypes 1, 2, 4, 5, 6 and 7 whatever the earlier rules
            // decided.
            if (
                    unitType == 5 && (expedType == 5 || expedType == 4 || expedType == 2 || expedType == 1 || expedType == 6 || expedType == 7)
            ) {
               valid = false;
            }

            // A general with no troops is rejected unless expedType is 8. Readiness and busy state
            // are checked only after the troop test passes.
            if (SlotTable.getExtra(GeneralCache.getArmy(0, GeneralCache.indexOfEntry(0, ids[i]))) <= 0L && expedType != 8) {
               valid = false;
            } else if (!GeneralCache.isReady(ids[i])) {
               valid = false;
            } else if (GeneralCache.getBusyState(0, GeneralCache.indexOfEntry(0, ids[i])) != 0) {
               valid = false;
            }

            if (valid) {
               candidateUnits[validIndex] = ids[i];
               validIndex++;
            } else {
               candidateUnits[invalidIndex + validCount] = ids[i];
               invalidIndex++;
            }
         }
      }
   }

   /**
    * Handles one frame of input for the picker. Returns 0, 1, 2 or 3 for the return, exped, switch
    * and piliang buttons, and -1 otherwise. expedState 0 means focus is on the general list, 1
    * means focus is on the button row.
    */
   public static int resolveAction() {
      boolean typeAllowed = true;
      int state = TipDialog.getTipState();
      if (state == 0) {
         byte selected = ItemGroups.getSelectedIndex("expedGene");
         if (expedState == 1) {
            // While on the buttons, pressing direction 2 at the first button, or direction 1 at
            // the second, moves focus back to the list.
            if (selected == 0 && (ScriptSystem.hasState(2) || ScriptSystem.hasFlag(2))) {
               expedState = 0;
               ScriptSystem.resetCounters();
            } else if (selected == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
               expedState = 0;
               ScriptSystem.resetCounters();
            }
         }

         if (ScriptSystem.hasState(131072)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("expedGene", 1);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("expedGene", ItemGroups.getFreeItemSlot("expedGene") - 1);
            ScriptSystem.resetCounters();
         }

         // Only the group that has focus receives the active direction code, 3. The other group
         // gets 2.
         int direction = expedState == 1 ? 3 : 2;
         String option = ItemGroups.moveSelection("expedGene", direction);
         // The option id ends in a digit. "2" means confirm, which is handled below as state 2.
         // "1" only changes focus. The digit is removed to give the bare button name compared
         // later.
         if (option.endsWith("2")) {
            expedState = 1;
            pendingText = option.substring(0, option.length() - 1);
            state = 2;
         } else if (option.endsWith("1")) {
            expedState = 1;
            pendingText = option.substring(0, option.length() - 1);
            return -1;
         }

         direction = expedState == 0 ? 3 : 2;
         int input = ListManager.updateInput("expedGene", direction);
         if (ListManager.getItemCount("expedGene") != 0) {
            // Inputs of 10000 or more confirm the item under the cursor. An input equal to the
            // item count, or -1, moves focus to the second or first button.
            if (input >= 10000) {
               expedState = 0;
               state = 2;
            } else if (input == ListManager.getItemCount("expedGene")) {
               expedState = 1;
               ItemGroups.setSelectedIndex("expedGene", 1);
               ScriptSystem.resetCounters();
            } else if (input == -1) {
               expedState = 1;
               ItemGroups.setSelectedIndex("expedGene", 0);
               ScriptSystem.resetCounters();
            } else if (input <= -100) {
               expedState = 0;
            }
         } else if (
                 input == 0
                         && expedState == 0
         ) {
            expedState = 1;
         }
      }

      if (state == 2) {
         if (expedState == 0) {
            int cursor = ListManager.getCursor("expedGene");
            boolean nomad = TextLoader.getText(434, "di_\u6e38\u6c11", (String[][])null).equals(ScriptState.loadFlags(Role.getCountryDuty()));
            boolean hasGuard =
                    guardTag != null
                            && !guardTag.equals(TextLoader.getText(2274, "di_\u65e0", (String[][])null))
                            && !guardTag.equals("");
            // Runs the same rules as splitCandidates, in the same order, so the tip shown names
            // the first rule the unit fails.
            if (
                    expedType == 5
                            || expedType == 0 && hasGuard
                            || expedType == 0 && nomad
            ) {
               // candidateUnits and slotIds are indexed by the list cursor, so the cursor must be
               // within the current candidate list.
               int unitType = SlotTable.findTagByValue(candidateUnits[cursor]);
               String action;
               if (expedType == 5) {
                  action = TextLoader.getText(622, "di_\u9a7b\u9632\u57ce\u6c60", (String[][])null);
               } else {
                  action = TextLoader.getText(623, "di_\u653b\u5360\u57ce\u6c60", (String[][])null);
               }

               if (GeneralCache.getLevel(0, GeneralCache.indexOfEntry(0, candidateUnits[cursor])) < 15) {
                  TipDialog.showTip(action + TextLoader.getText(624, "di_\u9700\u898115\u7ea7", (String[][])null));
                  return -1;
               }

               if (cityScale == 0 && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(candidateUnits[cursor]) < 2000) {
                  TipDialog.showTip(action + TextLoader.getText(2475, "re_\u5e26\u5175\u4e0d\u8db3", new String[][]{{"\u6570\u91cf", "2000"}}));
                  return -1;
               }

               if ((cityScale == 1 || cityScale == 2) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(candidateUnits[cursor]) < 1000) {
                  TipDialog.showTip(action + TextLoader.getText(2475, "re_\u5e26\u5175\u4e0d\u8db3", new String[][]{{"\u6570\u91cf", "1000"}}));
                  return -1;
               }

               if ((cityScale == 3 || cityScale == 4) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(candidateUnits[cursor]) < 500) {
                  // Scales 3–4 and the general floor use the same 500 threshold, so both show the
                  // tip that has no count filled in.
                  TipDialog.showTip(action + TextLoader.getText(625, "di_\u9700\u8981\u5e26\u5175", (String[][])null));
                  return -1;
               }

               if (BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(candidateUnits[cursor]) < 500) {
                  TipDialog.showTip(action + TextLoader.getText(625, "di_\u9700\u8981\u5e26\u5175", (String[][])null));
                  return -1;
               }

               if (nomad && expedType == 5) {
                  TipDialog.showTip(TextLoader.getText(827, "di_\u63d0\u793a\u6e38\u6c11\u64cd\u4f5c", (String[][])null));
                  return -1;
               }

               if (nomad && (
                       unitType == 0
                               || unitType == 1
                               || unitType == 2
                               || unitType == 3
                               || unitType == 4
                               || unitType == 6
                               || unitType == 10
                               || unitType == 13
               )) {
                  TipDialog.showTip(TextLoader.getText(2182, "re_\u643a\u5e26\u5175\u884c\u4e3a", new String[][]{{"\u5175\u79cd", ""}, {"\u884c\u4e3a", action}}));
                  return -1;
               }

               if (!nomad && (
                       unitType == 0
                               || unitType == 1
                               || unitType == 2
                               || unitType == 3
                               || unitType == 6
                               || unitType == 5 && expedType == 5
               )) {
                  TipDialog.showTip(
                          TextLoader.getText(
                                  626,
                                  "re_\u63d0\u793a\u643a\u5e26\u6c11\u5175",
                                  new String[][]{
                                          {"\u5175\u79cd", "" + (expedType == 5 ? "\u3001" + TextLoader.getText(2265, "di_\u51b2\u57ce\u8f66", (String[][])null) : "")},
                                          {"\u884c\u4e3a", action}
                                  }
                          )
                  );
                  return -1;
               }
            }

            if (
                    SlotTable.findTagByValue(candidateUnits[cursor]) == 5
                            && (expedType == 5 || expedType == 4 || expedType == 2 || expedType == 1 || expedType == 6 || expedType == 7)
            ) {
               TipDialog.showTip(TextLoader.getText(2262, "di_\u51b2\u57ce\u8f66\u65e0\u6cd5\u51fa\u5f81", (String[][])null));
               return -1;
            }

            if (SlotTable.getExtra(GeneralCache.getArmy(0, GeneralCache.indexOfEntry(0, candidateUnits[cursor]))) <= 0L && expedType != 8) {
               TipDialog.showTip(TextLoader.getText(627, "di_\u63d0\u793a\u6ca1\u6709\u914d\u5175", (String[][])null));
               return -1;
            }

            if (!GeneralCache.isReady(candidateUnits[cursor])) {
               TipDialog.showTip(TextLoader.getText(628, "di_\u63d0\u793a\u4f53\u529b\u4e0d\u8db3\u51fa\u5f81", (String[][])null));
               return -1;
            }

            if (GeneralCache.getBusyState(0, GeneralCache.indexOfEntry(0, candidateUnits[cursor])) != 0) {
               TipDialog.showTip(TextLoader.getText(629, "di_\u63d0\u793a\u5c06\u9886\u5fd9", (String[][])null));
               return -1;
            }

            // bufferShorts pairs each allowed unit type with the minimum troops in bufferInts at
            // the same index, so both arrays must be the same length. When bufferShorts is null
            // there is no limit.
            if (bufferShorts != null) {
               long unitId = candidateUnits[cursor];
               int entry = GeneralCache.indexOfEntry(0, unitId);
               if (entry >= 0) {
                  long troops = SlotTable.getExtra(GeneralCache.getArmy(0, entry));
                  int unitType = SlotTable.findTagByValue(unitId);
                  String message = null;
                  boolean typeFound = false;
                  int index = 0;

                  for (; index < bufferShorts.length; index++) {
                     int required = bufferInts[index];
                     if (unitType == bufferShorts[index]) {
                        // A matching type with too few troops stops the loop early, leaving index
                        // below the length, so typeAllowed is not recomputed and the troop message
                        // is kept.
                        if (troops < required) {
                           message = TextLoader.getText(2635, "re_\u51fa\u5f81\u5175\u529b\u4e0d\u8db3\u8bf4\u660e", new String[][]{{"\u5175\u529b", "" + required}});
                           break;
                        }

                        typeFound = true;
                     }
                  }

                  // 兵种不在限制列表中时不允许出征
                  if (index >= bufferShorts.length) {
                     typeAllowed = typeFound;
                  }

                  if (!typeAllowed) {
                     message = TextLoader.getText(2636, "di_\u5175\u79cd\u9650\u5236\u63d0\u793a\u8bf4\u660e", (String[][])null);
                  }

                  if (message != null) {
                     TipDialog.showTip(message);
                     return -1;
                  }
               }
            }

            // Toggles the unit at the cursor in or out of slotIds. The selected count is worked
            // out again from slotIds, not trusted, and at most 5 generals can be selected at once.
            if (slotIds[cursor] < 0L) {
               selectedCount = 0;

               for (int i = 0; i < slotIds.length; i++) {
                  if (slotIds[i] >= 0L) {
                     selectedCount++;
                  }
               }

               // At 5 selected, a tip is shown instead, and -1 is still returned below.
               if (selectedCount < 5) {
                  slotIds[cursor] = candidateUnits[cursor];
                  selectedCount++;
               } else {
                  TipDialog.showTip(TextLoader.getText(630, "di_\u63d0\u793a\u540c\u65f65\u4e2a", (String[][])null));
               }
            } else {
               slotIds[cursor] = -1L;
               selectedCount = 0;

               for (int i = 0; i < slotIds.length; i++) {
                  if (slotIds[i] >= 0L) {
                     selectedCount++;
                  }
               }
            }
         } else if (expedState == 1) {
            if (pendingText.equals("expedGene_switch")) {
               return 2;
            }

            if (pendingText.equals("expedGene_exped")) {
               return 1;
            }

            if (pendingText.equals("expedGene_return")) {
               return 0;
            }

            if (pendingText.equals("expedGene_piliang")) {
               return 3;
            }
         }
      }

      return -1;
   }

   /**
    * Packs the selected ids in list order. selectedCount must equal the number of non-negative
    * entries in slotIds. If it is lower, the write overflows the array; if it is higher, the
    * result ends in zeros.
    */
   public static long[] getSelectedUnits() {
      long[] units = new long[selectedCount];
      int count = 0;

      for (int i = 0; i < slotIds.length; i++) {
         if (slotIds[i] >= 0L) {
            units[count] = slotIds[i];
            count++;
         }
      }

      return units;
   }

   /**
    * Clears selections that no longer meet the expedition rules, keeping selectedCount in step.
    * The nomad branch also bars unit types 4, 10 and 13, and type 5 under expedType 5. Unlike
    * splitCandidates, it keys the guard-tag type ban on expedType 0 and a guard tag rather than on
    * not being nomad.
    */
   public static void removeInvalidUnits() {
      for (int i = 0; i < slotIds.length; i++) {
         if (slotIds[i] >= 0L) {
            boolean invalid = false;
            int unitType = SlotTable.findTagByValue(slotIds[i]);
            if (
                    expedType == 5
                            || expedType == 0 && guardTag != null && !guardTag.equals(TextLoader.getText(2274, "di_\u65e0", (String[][])null)) && !guardTag.equals("")
                            || expedType == 0 && TextLoader.getText(434, "di_\u6e38\u6c11", (String[][])null).equals(ScriptState.loadFlags(Role.getCountryDuty()))
            ) {
               if (GeneralCache.getLevel(0, GeneralCache.indexOfEntry(0, slotIds[i])) < 15) {
                  invalid = true;
               } else if (cityScale == 0 && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(slotIds[i]) < 2000) {
                  invalid = true;
               } else if ((cityScale == 1 || cityScale == 2) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(slotIds[i]) < 1000) {
                  invalid = true;
               } else if ((cityScale == 3 || cityScale == 4) && BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(slotIds[i]) < 500) {
                  invalid = true;
               } else if (BuildingTable.getPopCost(unitType) * SlotTable.findExtraByValue(slotIds[i]) < 500) {
                  invalid = true;
               } else if (
                       (
                               unitType == 0
                                       || unitType == 1
                                       || unitType == 2
                                       || unitType == 3
                                       || unitType == 4
                                       || unitType == 5 && expedType == 5
                                       || unitType == 6
                                       || unitType == 10
                                       || unitType == 13
                       )
                               && TextLoader.getText(434, "di_\u6e38\u6c11", (String[][])null).equals(ScriptState.loadFlags(Role.getCountryDuty()))
               ) {
                  invalid = true;
               } else if (
                       expedType == 0
                               && guardTag != null
                               && !guardTag.equals(TextLoader.getText(2274, "di_\u65e0", (String[][])null))
                               && !guardTag.equals("")
                               && (
                               unitType == 0
                                       || unitType == 1
                                       || unitType == 2
                                       || unitType == 3
                                       || unitType == 6
                       )
               ) {
                  invalid = true;
               }
            }

            if (
                    unitType == 5 && (expedType == 5 || expedType == 4 || expedType == 2 || expedType == 1 || expedType == 6 || expedType == 7)
            ) {
               invalid = true;
            }

            if (SlotTable.getExtra(GeneralCache.getArmy(0, GeneralCache.indexOfEntry(0, slotIds[i]))) <= 0L && expedType != 8) {
               invalid = true;
            } else if (!GeneralCache.isReady(slotIds[i])) {
               invalid = true;
            } else if (GeneralCache.getBusyState(0, GeneralCache.indexOfEntry(0, slotIds[i])) != 0) {
               invalid = true;
            }

            if (invalid) {
               slotIds[i] = -1L;
               selectedCount--;
            }
         }
      }
   }
}
