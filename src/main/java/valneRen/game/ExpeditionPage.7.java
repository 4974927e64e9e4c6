package valneRen.game;

public class ExpeditionPage {
   static short[] panelRect;
   static short[] hurdleRect;
   static int armyResult;
   static final int TAB_THREE = 6;
   static int leaderIndex;
   static int expedStep;
   static final int STEP_IDLE = 0;
   static final int STATE_IDLE = 1;
   static final int LIST_TAB_ONE = 3;
   static final int LIST_TAB_TWO = 5;
   static final int EXPED_TYPE_CITY = 7;
   static final int EXPED_TYPE_FIEF = 8;
   static long[] selectedIds;
   static int expedType;
   static long expedKey;
   static String targetName;
   static String guardTag;
   static long[] entryIds64;
   static byte actionType;
   static boolean loaded;
   static String cityName;
   static String armyText;
   static int flowState;
   static int pendingCount2;
   static long[] slotIds;
   static byte selectedCount;
   public static byte pendingType;
   static String captureKey;
   static int captureState;
   static int captureStep2;
   static int cursor;
   static int selectedCity;
   static byte actionType2;
   static int actionParam;
   static short savedFief;
   static int savedItem1;
   static int savedItem2;
   static int savedItem3;
   public static int expedStatusA;
   public static int expedStatusB;
   static String[] entryNames;
   static short[] entryIcons;
   static byte[] entryKinds;
   static short[] entryLevels;
   static short[] entryFlags;
   static int[] entryXs;
   static int[] entryYs;
   static String[] entryLabels;
   static byte[][] subKinds;
   static short[][] subIds;
   static byte[][] subFlags;
   static String[][] subNames;
   static short[][] subCodes;
   static byte[][] subLevels;
   static byte[][] subStates;
   static byte[][] subExtras;
   static int[][] subCounts;
   static long[] alliedIds;
   static String[] alliedNames;
   static byte[] alliedLevels;
   static String[] alliedTitles;
   static byte[] alliedTitleLevels;
   static String[] baseOwnersB;
   static byte[] baseFlagsB;
   static String[] alliedWalls;
   static short[] baseXB;
   static int countA;
   static int countB;
   static String[] cityNames;
   static String[] fiefNames;
   static byte[] fiefKinds;
   static String pendingMsg;
   static String fiefKey;
   static String pendingTarget;
   static short rankA;
   static short rankB;
   static String ownerName2;
   static long[] armyCounts;
   static String[] cityNames2;
   static String[] nobleLeaders;
   static byte[] ownerKinds;
   static byte[] levels;
   static String[] missionIcons;
   static short[] levelF;
   static short[] idF;
   static String[] missionNotes;
   static byte[] levelA;
   static byte[] levelAB;
   static String[] actionNames;
   static byte[] eventLevels;
   static String[] countryCodes;
   static byte[] countryStatus;
   static long[] armyA;
   static String taskNote;
   static String[] guardNames;
   static byte[] guardLevels;
   static String[] nameH;
   static short[] levelH;
   static short[] levelI;
   static byte[] kindH;
   static long[] armyB;
   static String[] missionNames;
   static byte[] missionKinds;
   static String[] missionDescs;
   static byte[] flagC;
   static byte[] flagD;
   static byte[] missionStates;
   private static short[] bufferShorts;
   private static int[] bufferInts;
   static int lastArg;
   static int navSlotX;
   static int buttonWidth = 40 + barUnit * 2;
   static long NO_TIME = -1L;
   static int selectedIndex4 = -1;
   static int entryCount = -1;
   static int minIndex = 0;
   static int maxIndex = 0;
   static byte pendingAction = -1;
   static int batchCount = 1;
   static short[][] buttonRects = new short[][]{{2304, 2297}, {2305, 2298}, {2306, 2299}, {2307, 2300}, {2308, 2301}, {2309, 2302}, {2343, 2342}};

   public static void loadCountryList(String key) {
      // Reads the country list record from the stream named by key. Fields must be read in exactly
      // this order: two shorts, a count byte, then per entry a long id, name, icon, kind, level,
      // flags, label, x, y, and two nested sub-lists. Any change to the order desynchronises every
      // following read.
      expedStatusA = scriptAPI.api.DataStore.readShort2(key);
      expedStatusB = scriptAPI.api.DataStore.readShort2(key);
      // The count is a signed byte, so a value above 127 arrives negative and the array
      // allocations below throw. Zero gives empty arrays and no loop pass.
      byte count = scriptAPI.api.DataStore.readByte2(key);
      entryIds64 = new long[count];
      entryNames = new String[count];
      entryIcons = new short[count];
      entryKinds = new byte[count];
      entryLevels = new short[count];
      entryFlags = new short[count];
      entryXs = new int[count];
      entryYs = new int[count];
      subKinds = new byte[count][];
      subIds = new short[count][];
      subFlags = new byte[count][];
      subNames = new String[count][];
      subCodes = new short[count][];
      subLevels = new byte[count][];
      subStates = new byte[count][];
      subExtras = new byte[count][];
      subCounts = new int[count][];
      entryLabels = new String[count];

      for(int i = 0; i < count; ++i) {
         entryIds64[i] = scriptAPI.api.DataStore.readLong2(key);
         entryNames[i] = scriptAPI.api.DataStore.readUTF2(key);
         entryIcons[i] = scriptAPI.api.DataStore.readShort2(key);
         entryKinds[i] = scriptAPI.api.DataStore.readByte2(key);
         entryLevels[i] = scriptAPI.api.DataStore.readShort2(key);
         entryFlags[i] = scriptAPI.api.DataStore.readShort2(key);
         entryLabels[i] = scriptAPI.api.DataStore.readUTF2(key);
         entryXs[i] = scriptAPI.api.DataStore.readInt2(key);
         entryYs[i] = scriptAPI.api.DataStore.readInt2(key);
         // The first sub-list stores three parallel fields per item (kind, id, flag). All three
         // arrays are sized by this count so they stay index-aligned.
         byte kindCount = scriptAPI.api.DataStore.readByte2(key);
         subKinds[i] = new byte[kindCount];
         subIds[i] = new short[kindCount];
         subFlags[i] = new byte[kindCount];

         for(int k = 0; k < kindCount; ++k) {
            subKinds[i][k] = scriptAPI.api.DataStore.readByte2(key);
            subIds[i][k] = scriptAPI.api.DataStore.readShort2(key);
            subFlags[i][k] = scriptAPI.api.DataStore.readByte2(key);
         }

         // The second sub-list has its own count and six parallel fields per item, read in the
         // same fixed order as they were written.
         byte nameCount = scriptAPI.api.DataStore.readByte2(key);
         subNames[i] = new String[nameCount];
         subCodes[i] = new short[nameCount];
         subLevels[i] = new byte[nameCount];
         subStates[i] = new byte[nameCount];
         subExtras[i] = new byte[nameCount];
         subCounts[i] = new int[nameCount];

         for(int k = 0; k < nameCount; ++k) {
            subNames[i][k] = scriptAPI.api.DataStore.readUTF2(key);
            subCodes[i][k] = scriptAPI.api.DataStore.readShort2(key);
            subLevels[i][k] = scriptAPI.api.DataStore.readByte2(key);
            subStates[i][k] = scriptAPI.api.DataStore.readByte2(key);
            subExtras[i][k] = scriptAPI.api.DataStore.readByte2(key);
            subCounts[i][k] = scriptAPI.api.DataStore.readInt2(key);
         }
      }

      // entryCount is set only after every entry is read, so a read that throws part way leaves
      // the earlier count in place.
      entryCount = count;
      resetPoint();
      actionType = 0;
      loaded = false;
   }

   public static void writeCaptureState(String key, byte mode) {
      // Capture state is written as the current id, batch count, selected count, the selected slot
      // ids, and then the mode byte.
      scriptAPI.api.DataStore.writeLong2(key, NO_TIME);
      scriptAPI.api.DataStore.writeByte2(key, (byte)batchCount);
      scriptAPI.api.DataStore.writeByte2(key, selectedCount);

      // Only slots holding an id of zero or more are written, so a negative id marks an empty
      // slot. selectedCount has to match the number of non-negative slots, or the reader will take
      // the wrong number of longs.
      for(int i = 0; i < slotIds.length; ++i) {
         if (slotIds[i] >= 0L) {
            scriptAPI.api.DataStore.writeLong2(key, slotIds[i]);
         }
      }

      scriptAPI.api.DataStore.writeByte2(key, mode);
   }

   public static void requestEnemyCountryCityList(String key, int arg) {
      scriptAPI.api.DataStore.openOutput("reqEnemyCountryCityList");
      // Packet 5458 carries a leading byte 1, the key string, and arg narrowed to a byte. Values
      // of arg outside -128..127 wrap.
      scriptAPI.api.DataStore.writeByte2("reqEnemyCountryCityList", (byte)1);
      scriptAPI.api.DataStore.writeUTF2("reqEnemyCountryCityList", key);
      scriptAPI.api.DataStore.writeByte2("reqEnemyCountryCityList", (byte)arg);
      byte[] content = scriptAPI.api.DataStore.getOutputBytes("reqEnemyCountryCityList");
      scriptAPI.api.DataStore.closeOutput("reqEnemyCountryCityList");
      valneRen.net.PacketBuffer.addPacket((short)5458, content);
   }

   public static void sendBathAddArmy(long[] armyIds) {
      scriptAPI.api.DataStore.openOutput("reqBathAddArmy");
      // The army count is sent as one byte, so more than 127 ids would wrap negative even though
      // every id is still written after it.
      scriptAPI.api.DataStore.writeByte2("reqBathAddArmy", (byte)armyIds.length);

      for(int i = 0; i < armyIds.length; ++i) {
         scriptAPI.api.DataStore.writeLong2("reqBathAddArmy", armyIds[i]);
      }

      byte[] content = scriptAPI.api.DataStore.getOutputBytes("reqBathAddArmy");
      scriptAPI.api.DataStore.closeOutput("reqBathAddArmy");
      valneRen.net.PacketBuffer.addPacket((short)4649, content);
   }

   public static void startCapture(long[] ids, int type, int min, int max, long id, byte batch) {
      expedType = type;
      cityName = "";
      armyText = "";
      selectedIds = ids;
      expedKey = 0L;
      targetName = "";
      guardTag = null;
      lastArg = 0;
      minIndex = min;
      maxIndex = max;
      // An id of zero or less means "use the current one": take the panel's current id first, then
      // fall back to the first stored page id when the panel reports -1.
      if (id <= 0L) {
         NO_TIME = StatePanel.getCurrentId();
         if (NO_TIME == -1L) {
            NO_TIME = valneRen.data.PageDataStore.getId(0);
         }
      } else {
         NO_TIME = id;
      }

      // A batch of zero or less is stored as 1, so batchCount is always at least 1.
      batchCount = batch <= 0 ? 1 : (int)batch;
      pendingAction = 0;
      setExpedId(NO_TIME);
      long[] cachedIds = valneRen.data.GeneralCache.findIdsByKey(NO_TIME, 0);
      // If the cache already holds ids for this expedition, go straight to step 8 and the sweep
      // panel. Otherwise show the adjust buttons and wait at step 10.
      if (cachedIds != null && cachedIds.length > 0) {
         expedStep = 8;
         openSweepPanel();
      } else {
         drawAdjustButtons();
         expedStep = 10;
      }

      // Capture buffers are cleared on every start, so buffers from an earlier capture are never
      // reused.
      setCaptureBuffers((short[])null, (int[])null);
   }

   static void resumeCapture(long[] ids, int type, long key, String target) {
      expedType = type;
      cityName = "";
      armyText = "";
      selectedIds = ids;
      expedKey = key;
      targetName = target;
      guardTag = null;
      // Type 8 (EXPED_TYPE_FIEF) selects argument 1 for the checksum and adjust panel, and every
      // other type selects 0.
      if (type == 8) {
         lastArg = 1;
      } else {
         lastArg = 0;
      }

      // Continue only when a slot is selected and its stored id is valid. Otherwise reset the
      // pending count and build the adjust panel at step 9.
      if (selectedIndex4 >= 0 && valneRen.data.PageDataStore.getId(selectedIndex4) >= 0L) {
         // With explicit ids, the pre-tip request is sent and a notice is shown. Without ids, a
         // positive checksum starts the expedition directly.
         if (selectedIds != null) {
            sendPreTipInfo(expedType, selectedIds, expedKey);
            Painter.showNotice(valneRen.data.TextLoader.getText(615, "di_\u8054\u7f51\u51fa\u5f81\u4fe1\u606f", (String[][])null));
         } else if (computeChecksum(NO_TIME, lastArg) > 0) {
            expedStep = 8;
            startExpedition();
         } else {
            drawAdjustButtons();
            expedStep = 10;
         }
      } else {
         pendingCount2 = 0;
         expedStep = 9;
         buildAdjustPanel(lastArg);
      }

      setCaptureBuffers((short[])null, (int[])null);
   }

   /**
    * Same flow as resumeCapture, but this version also keeps a guard tag.
    */
   static void resumeCaptureWithTarget(long[] ids, int type, long key, String target, String tag) {
      expedType = type;
      cityName = "";
      armyText = "";
      selectedIds = ids;
      expedKey = key;
      targetName = target;
      guardTag = tag;
      if (type == 8) {
         lastArg = 1;
      } else {
         lastArg = 0;
      }

      if (selectedIndex4 >= 0 && valneRen.data.PageDataStore.getId(selectedIndex4) >= 0L) {
         if (selectedIds != null) {
            sendPreTipInfo(expedType, selectedIds, expedKey);
            Painter.showNotice(valneRen.data.TextLoader.getText(615, "di_\u8054\u7f51\u51fa\u5f81\u4fe1\u606f", (String[][])null));
         } else if (computeChecksum(NO_TIME, lastArg) > 0) {
            expedStep = 8;
            startExpedition();
         } else {
            drawAdjustButtons();
            expedStep = 10;
         }
      } else {
         pendingCount2 = 0;
         expedStep = 9;
         buildAdjustPanel(lastArg);
      }

      setCaptureBuffers((short[])null, (int[])null);
   }

   public static void setCaptureBuffers(short[] shorts, int[] ints) {
      bufferShorts = shorts;
      bufferInts = ints;
   }

   static int getCursor() {
      return cursor;
   }

   static void resetCaptureView() {
      // The rectangle is copied so that TabBar gets its own four values and not the shared
      // panelRect.
      short[] rect = new short[]{panelRect[0], panelRect[1], panelRect[2], panelRect[3]};
      valneRen.game.comUI.TabBar.removeTab("capture");
      // The four tab items are added only if the tab was created, and the screen is still drawn
      // either way.
      if (valneRen.game.comUI.TabBar.addTab("capture", rect)) {
         valneRen.game.comUI.TabBar.addItem("capture", buttonRects[0], (short[])null);
         valneRen.game.comUI.TabBar.addItem("capture", buttonRects[1], (short[])null);
         valneRen.game.comUI.TabBar.addItem("capture", buttonRects[2], (short[])null);
         valneRen.game.comUI.TabBar.addItem("capture", buttonRects[3], (short[])null);
      }

      drawCapture(0);
      captureStep2 = -1;
      actionParam = 0;
      captureState = 0;
   }

   /**
    * Returns -1 while the capture screen stays open and 0 once it is closed. Tab changes reset the
    * list to the first action of each tab: 0, 3, 5 or 6.
    */
   static int updateCapture() {
      boolean confirmed = false;
      int state = Painter.getState();
      if (state == 0) {
         int prevTab = captureStep2;
         valneRen.game.comUI.TabBar.handleInput("capture", 3);
         captureStep2 = valneRen.game.comUI.TabBar.getSelectedIndex("capture");
         if (scriptAPI.api.ScriptSystem.hasState(262144)) {
            captureState = 1;
            Painter.clearPanel();
            valneRen.game.comUI.ItemGroups.setSelectedIndex("capturefief", valneRen.game.comUI.ItemGroups.getFreeItemSlot("capturefief") - 1);
            scriptAPI.api.ScriptSystem.resetCounters();
         }

         byte fiefIndex = valneRen.game.comUI.ItemGroups.getSelectedIndex("capturefief");
         drawCapture(fiefIndex);
         if (fiefIndex == 0 && captureState == 1 && (scriptAPI.api.ScriptSystem.hasState(1) || scriptAPI.api.ScriptSystem.hasFlag(1))) {
            captureState = 0;
            scriptAPI.api.ScriptSystem.resetCounters();
            return -1;
         }

         // A selection ending in "2" is a confirm and one ending in "1" is a move. The suffix is
         // removed to get the item key compared below.
         String selection = valneRen.game.comUI.ItemGroups.moveSelection("capturefief", captureState == 1 ? 3 : 2);
         if (selection.endsWith("2")) {
            confirmed = true;
            captureState = 1;
            captureKey = selection.substring(0, selection.length() - 1);
         } else if (selection.endsWith("1")) {
            // With more than one page and an empty list, the move is ignored and not handed to the
            // fief group.
            if (countB > 1 && actionParam <= 0) {
               scriptAPI.api.ScriptSystem.resetCounters();
            } else {
               captureState = 1;
               captureKey = selection.substring(0, selection.length() - 1);
            }

            return -1;
         }

         // The list state is checked only when the tab did not change this frame, so a new tab's
         // list is not read before it is rebuilt.
         if (prevTab == captureStep2) {
            int fiefState = checkFiefState();
            if (fiefState == 1) {
               captureState = 1;
            } else if (fiefState == 0) {
               captureState = 0;
            }
         } else if (captureStep2 == 0) {
            setCurrentIndex(0);
            dispatchAction(0, 1);
            updateCountryList();
         } else if (captureStep2 == 1) {
            setCurrentIndex(0);
            dispatchAction(3, 1);
            updateCountryList();
         } else if (captureStep2 == 2) {
            setCurrentIndex(0);
            dispatchAction(5, 1);
            updateCountryList();
         } else if (captureStep2 == 3) {
            setCurrentIndex(0);
            dispatchAction(6, 1);
            updateCountryList();
         }
      }

      if (confirmed || state == 2) {
         if (captureState == 0) {
            commitCaptureChoice();
         } else if (captureState == 1) {
            // Up and down step between pages 1..countA. The bounds checks stop countB from moving
            // below 1 or above countA.
            if (captureKey.equals("capturefief_up") && countB > 1) {
               if (captureStep2 == 0) {
                  setCurrentIndex(1);
                  dispatchAction(actionType2, countB - 1);
               }
            } else if (captureKey.equals("capturefief_down") && countB < countA) {
               if (captureStep2 == 0) {
                  setCurrentIndex(1);
                  dispatchAction(actionType2, countB + 1);
               }
            } else if (captureKey.equals("capturefief_return")) {
               if (captureStep2 == 0) {
                  // Return from the first level closes the screen. Deeper levels step actionType2
                  // back by one and reload the saved page.
                  if (actionType2 == 0) {
                     scriptAPI.api.ScriptSystem.updateCounters();
                     valneRen.game.comUI.TabBar.removeTab("capture");
                     return 0;
                  }

                  if (actionParam != -1) {
                     --actionType2;
                     setCurrentIndex(0);
                     dispatchAction(actionType2, savedFief);
                  }
               } else if (captureStep2 == 1) {
                  // In the second tab, action 3 is the top level, so return closes the screen from
                  // there.
                  if (actionType2 == 3) {
                     valneRen.game.comUI.TabBar.removeTab("capture");
                     return 0;
                  }

                  --actionType2;
                  if (actionType2 == 3) {
                     setCurrentIndex(0);
                     dispatchAction(3, 1);
                  }
               } else if (captureStep2 == 2) {
                  valneRen.game.comUI.TabBar.removeTab("capture");
                  return 0;
               } else if (captureStep2 == 3) {
                  valneRen.game.comUI.TabBar.removeTab("capture");
                  return 0;
               }
            }
         }
      }

      return -1;
   }

   static void drawCapture() {
      drawFiefInfo();
      valneRen.game.comUI.TabBar.render("capture");
      valneRen.game.comUI.ItemGroups.drawGroup("capturefief", captureState == 1, false);
      if (captureStep2 == 0) {
         int upY = valneRen.game.comUI.ItemGroups.getItemY("capturefief", "capturefief_up");
         int returnX = valneRen.game.comUI.ItemGroups.getItemX("capturefief", "capturefief_return");
         int downX = valneRen.game.comUI.ItemGroups.getItemX("capturefief", "capturefief_down");
         // Centres the "countB / countA" counter in the space between the down and return buttons,
         // leaving 30 pixels for the divider icon. For example, with down at 100, return at 300
         // and a width of 40: (300-100-40-30)/2+100 = 165, and drawing starts at 205.
         int offset = (returnX - downX - buttonWidth - 30) / 2 + downX;
         int x = buttonWidth + offset;
         int counterWidth = Painter.drawCounter(1, countB, -1, x, upY + 3, true);
         int iconWidth = Painter.drawIconAt(11, 1, x + counterWidth, upY + 3);
         Painter.drawCounter(1, countA, -1, x + counterWidth + iconWidth, upY + 3, true);
      }

      drawCityList();
   }

   static void updateCountryList() {
      short[] rect = new short[]{hurdleRect[0], hurdleRect[1], hurdleRect[2], hurdleRect[3]};
      int rowHeight = 55;
      // Action 2 rows are 60 pixels tall and all others are 55.
      if (actionType2 == 2) {
         rowHeight = 60;
      }

      valneRen.game.comUI.ListManager.removeList("capturecountry");
      if (valneRen.game.comUI.ListManager.addList("capturecountry", rect) == 0) {
         // One list row is added per entry, with actionParam as the row count, so a count of zero
         // or less adds none.
         for(int i = 0; i < actionParam; ++i) {
            valneRen.game.comUI.ListManager.appendItem("capturecountry", rowHeight);
         }
      }

      valneRen.game.comUI.ListManager.setCursor("capturecountry", 0);
      // When the cursor is at 0 after rebuilding, focus goes back to the list.
      if (getCursor() == 0) {
         captureState = 0;
      }

   }

   static int checkFiefState() {
      // -1 marks a failed load, so the display is reset before the state is evaluated.
      if (actionParam == -1) {
         Painter.resetDisplay();
      }

      // Returns 1 when focus should move to the button group, 0 when it should move to the list,
      // and 2 when nothing changes.
      if (actionParam <= 0) {
         if (captureState == 0) {
            captureState = 1;
            return 1;
         }
      } else {
         selectedCity = valneRen.game.comUI.ListManager.updateInput("capturecountry", 3);
         // a confirmed row comes back offset by 10000
         if (selectedCity >= 10000) {
            selectedCity -= 10000;
            commitCaptureChoice();
            scriptAPI.api.ScriptSystem.resetCounters();
         } else {
            // rows at or below -100 encode the row as -(row + 100)
            if (selectedCity <= -100) {
               selectedCity = -selectedCity - 100;
               captureState = 0;
               scriptAPI.api.ScriptSystem.resetCounters();
               return 0;
            }

            // The cursor reaching one past the last row hands focus to the buttons.
            if (selectedCity == actionParam && actionParam > 0 || captureState == 0 && actionParam <= 0) {
               return 1;
            }

            // -1 means no row was chosen, and it is clamped to the first row so array lookups stay
            // in range.
            if (selectedCity == -1) {
               selectedCity = 0;
            }
         }
      }

      return 2;
   }

   static void commitCaptureChoice() {
      // The current page is kept so that returning from the next level can reload it.
      savedFief = (short)countB;
      if (actionType2 == 0) {
         pendingMsg = cityNames[selectedCity];
         savedItem1 = selectedCity;
         setCurrentIndex(0);
         dispatchAction(1, 1);
      } else if (actionType2 == 1) {
         pendingTarget = fiefNames[selectedCity];
         savedItem2 = selectedCity;
         setCurrentIndex(0);
         dispatchAction(2, 1);
      } else if (actionType2 == 2) {
         // Status 1 and status 2 block the attack with a notice, and any other value opens the
         // city details.
         if (levelA[selectedCity] == 1) {
            Painter.showMessage(valneRen.data.TextLoader.getText(640, "di_\u63d0\u793a\u5bf9\u65b9\u514d\u6218", (String[][])null));
         } else if (levelA[selectedCity] == 2) {
            Painter.showMessage(valneRen.data.TextLoader.getText(641, "di_\u63d0\u793a\u5bf9\u65b9\u65b0\u624b", (String[][])null));
         } else {
            flowState = 2;
            GameState.showCityDetails(pendingTarget, fiefKinds[savedItem2], rankA, rankB, ownerName2, fiefKey, cityNames2[selectedCity], nobleLeaders[selectedCity], ownerKinds[selectedCity], levelAB[selectedCity], armyCounts[selectedCity], levels[selectedCity], levelA[selectedCity]);
         }
      } else if (actionType2 == 3) {
         savedItem3 = selectedCity;
         setCurrentIndex(0);
         dispatchAction(4, 1);
      } else if (actionType2 == 4) {
         // This level checks status on the country picked earlier (savedItem3), not on the current
         // row.
         if (countryStatus[savedItem3] == 1) {
            Painter.showMessage(valneRen.data.TextLoader.getText(640, "di_\u63d0\u793a\u5bf9\u65b9\u514d\u6218", (String[][])null));
         } else if (countryStatus[savedItem3] == 2) {
            Painter.showMessage(valneRen.data.TextLoader.getText(641, "di_\u63d0\u793a\u5bf9\u65b9\u65b0\u624b", (String[][])null));
         } else {
            flowState = 2;
            GameState.showCityDetails(nameH[selectedCity], kindH[selectedCity], levelH[selectedCity], levelI[selectedCity], taskNote, countryCodes[savedItem3], guardNames[selectedCity], actionNames[savedItem3], eventLevels[savedItem3], 0, armyA[selectedCity], guardLevels[selectedCity], countryStatus[savedItem3]);
         }
      } else if (actionType2 == 5) {
         if (missionStates[selectedCity] == 1) {
            Painter.showMessage(valneRen.data.TextLoader.getText(640, "di_\u63d0\u793a\u5bf9\u65b9\u514d\u6218", (String[][])null));
         } else if (missionStates[selectedCity] == 2) {
            Painter.showMessage(valneRen.data.TextLoader.getText(641, "di_\u63d0\u793a\u5bf9\u65b9\u65b0\u624b", (String[][])null));
         } else {
            flowState = 2;
            GameState.showCityDetails(missionIcons[selectedCity], (byte)0, levelF[selectedCity], idF[selectedCity], missionNotes[selectedCity], valneRen.data.TextLoader.getText(185, "di_\u672a\u77e5", (String[][])null), missionNames[selectedCity], missionDescs[selectedCity], flagC[selectedCity], flagD[selectedCity], armyB[selectedCity], missionKinds[selectedCity], missionStates[selectedCity]);
         }
      } else if (actionType2 == 6) {
         if (baseFlagsB[selectedCity] == 1) {
            Painter.showMessage(valneRen.data.TextLoader.getText(640, "di_\u63d0\u793a\u5bf9\u65b9\u514d\u6218", (String[][])null));
         } else if (baseFlagsB[selectedCity] == 2) {
            Painter.showMessage(valneRen.data.TextLoader.getText(641, "di_\u63d0\u793a\u5bf9\u65b9\u65b0\u624b", (String[][])null));
         } else {
            flowState = 2;
            GameState.showCityDetails(alliedWalls[selectedCity], (byte)0, baseXB[selectedCity], baseXB[selectedCity], baseOwnersB[selectedCity], "\u672a\u77e5", alliedNames[selectedCity], alliedTitles[selectedCity], alliedTitleLevels[selectedCity], baseFlagsB[selectedCity], alliedIds[selectedCity], alliedLevels[selectedCity], baseFlagsB[selectedCity]);
         }
      }

   }
}
