/*
 * Caches the role's city list in static parallel arrays and answers lookups by record id. A header
 * load fills a catalogue of short ids with names, subtitles and sort orders, a slot table holding
 * two values per slot, and three totals. A list load then rebuilds the per-record arrays and keeps
 * the details of records that are still present, and a detail load fills the remaining fields of
 * one record. Every record array is indexed by the position findIndexById returns, so they are
 * always reallocated together. A small flag cycle lets callers ask for a fresh list, keeps only
 * one request in flight, and lets them poll once for newly arrived data.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import valneRen.SceneManager;
import valneRen.game.ClanManaFlow;

public class CityTable {
   /**
    * Header catalogue arrays ids, names, subtitles and sortOrders are parallel by position.
    * loadHeader fills them, indexOfId searches them linearly, and getTypeName matches record
    * typeIds against them.
    */
   private static short[] ids;
   private static String[] names;
   private static String[] subtitles;
   private static int[] sortOrders;
   /**
    * These three header totals are read at the end of loadHeader, and getTotalValue adds the last
    * two.
    */
   private static long baseValue;
   private static long primaryValue;
   private static long secondaryValue;
   /**
    * The level constants are positions in levelNames and iconIds, so valid levels run from 0 to 4.
    */
   public static final short LEVEL_0 = 0;
   public static final short LEVEL_1 = 1;
   public static final short LEVEL_2 = 2;
   public static final short LEVEL_3 = 3;
   public static final short LEVEL_4 = 4;
   /**
    * The texts are resolved once, when the class is initialised, from whatever TextLoader returns
    * at that moment.
    */
   static final String[] levelNames = new String[]{TextLoader.getText(251, "di_都城", (String[][])null), TextLoader.getText(897, "di_州城", (String[][])null), TextLoader.getText(898, "di_郡城", (String[][])null), TextLoader.getText(900, "di_县城", (String[][])null), TextLoader.getText(899, "di_小城", (String[][])null)};
   /**
    * Parallel to levelNames. getIconId passes each entry through ResIdMapping rather than
    * returning it directly.
    */
   static final short[] iconIds = new short[]{(short)60, (short)56, (short)63, (short)67, (short)68};
   /**
    * getCategoryName reads this array from index 1 upward, so valid category indexes are 1 to 3.
    */
   static final String[] categoryNames = new String[]{TextLoader.getText(1783, "di_标题产粮", (String[][])null), TextLoader.getText(1782, "di_标题产钱", (String[][])null), TextLoader.getText(2205, "di_征兵", (String[][])null)};
   /**
    * Record ids by slot, with every other record array sharing the same index. allocateRecords
    * starts each slot at -1, which the listing methods treat as inactive.
    */
   private static long[] recordIds;
   /**
    * Per-record stage and ownership kind, unpacked by loadRecords from a single flags byte. An
    * ownership of 1 marks one of the current role's own cities.
    */
   private static byte[] stage;
   static byte[] ownership;
   private static String[] key;
   private static short[] parentId;
   private static short[] ownerId;
   private static byte[] speed;
   private static byte[] weight;
   private static short[] grade;
   /** the country holding the city, as its garrison reply gives it */
   private static short[] country;
   private static byte[] category;
   private static int[] income;
   private static int[] expense;
   private static int[] reserve;
   private static long[] expireTime;
   private static int[] strength;
   private static int[] maxValue;
   public static short[] rank;
   private static short[] posX;
   private static short[] posY;
   private static String[] owner;
   private static byte[] state;
   private static String[] description;
   private static int[][] bounds;
   private static int[][] centerPoint;
   private static int[][] anchorPoint;
   private static byte[] priority;
   private static short[] typeId;
   private static long[] value;
   public static short[] slotIds;
   public static long[] slotFirst;
   public static long[] slotSecond;
   /**
    * Number of records from the last list load. loadRecords sizes its snapshot from it, so it must
    * match the length of the current record arrays.
    */
   private static int count;
   /**
    * loadRecords sets dataReady and changed. consumeLoaded and consumeChanged read and clear them,
    * so each load is reported once.
    */
   static boolean dataReady;
   static boolean changed;
   /**
    * refreshPending asks refreshIfPending to send a list request. While refreshing is set, stamped
    * by refreshStart, no new request is queued until loadRecords clears it or a minute passes.
    */
   static boolean refreshPending;
   static boolean refreshing;
   static long refreshStart;

   public static int getMaxValue(long id) {
      int index = findIndexById(id);
      // Stage 0 reports 999999 instead of the stored maximum, and an unknown id gives -1.
      return index >= 0 ? (stage[index] == 0 ? 999999 : maxValue[index]) : -1;
   }

   public static int getPosX(long id) {
      int index = findIndexById(id);
      return index >= 0 ? posX[index] : -1;
   }

   public static int getPosY(long id) {
      int index = findIndexById(id);
      return index >= 0 ? posY[index] : -1;
   }

   public static int getPriority(long id) {
      int index = findIndexById(id);
      return index >= 0 ? priority[index] : -1;
   }

   public static int getOwnerState(long id) {
      int index = findIndexById(id);
      // Returns 0 when an owner name is present and 1 when the record exists without one, which
      // happens until loadRecord or a carried-over value fills it. Returns 2 when no record has
      // this id.
      if (index >= 0) {
         return owner[index] != null ? 0 : 1;
      } else {
         return 2;
      }
   }

   /**
    * Scans the header catalogue linearly and returns the first matching position. Returns -1 when
    * the id is absent or no header is loaded.
    */
   public static int indexOfId(short id) {
      int result = 0;
      int length = ids == null ? 0 : ids.length;
      int index = 0;

      while (index < length) {
         if (ids[index] != id) {
            ++index;
            continue;
         }

         result = index;
         return result;
      }

      result = -1;
      return result;
   }

   public static short getIdAt(int index) {
      int length = ids == null ? 0 : ids.length;
      // Any index outside the catalogue, including when no catalogue is loaded, yields -1 instead
      // of throwing.
      return (short)(index < 0 || index >= length ? -1 : ids[index]);
   }

   /**
    * Like the other per-record setters, this one does nothing for ids missing from the current
    * list.
    */
   public static void setWeight(long id, byte newWeight) {
      int index = findIndexById(id);
      if (index >= 0) {
         weight[index] = newWeight;
      }
   }

   public static void setSpeed(long id, int newSpeed) {
      int index = findIndexById(id);
      if (index >= 0) {
         // The int is narrowed to a byte, keeping only its low eight bits, so 300 is stored as 44.
         speed[index] = (byte)newSpeed;
      }
   }

   public static void setValue(long id, long newValue) {
      int index = findIndexById(id);
      if (index >= 0) {
         value[index] = newValue;
      }
   }

   public static void setDescription(long id, String newDescription) {
      int index = findIndexById(id);
      if (index >= 0) {
         description[index] = newDescription;
      }
   }

   public static void setTypeId(long id, short newTypeId) {
      int index = findIndexById(id);
      if (index >= 0) {
         typeId[index] = newTypeId;
      }
   }

   public static void setBounds(long id, int[] newBounds) {
      int index = findIndexById(id);
      if (index >= 0) {
         bounds[index] = newBounds;
      }
   }

   /**
    * Reads the reply in a fixed order: catalogue count and entries, then slot count and entries,
    * then three longs. Each allocate call replaces the earlier arrays, so a second load discards
    * the first instead of merging with it.
    */
   public static void loadHeader(String data) {
      int size = DataStore.readInt(data);
      allocateHeader(size);

      for(int i = 0; i < size; ++i) {
         short entryId = DataStore.readShort(data);
         short sortOrder = DataStore.readShort(data);
         String name = DataStore.readUTF(data);
         String subtitle = DataStore.readUTF(data);
         ids[i] = entryId;
         names[i] = name;
         subtitles[i] = subtitle;
         sortOrders[i] = sortOrder;
      }

      size = DataStore.readInt(data);
      allocateSlots(size);

      for(int i = 0; i < size; ++i) {
         short slotId = DataStore.readShort(data);
         int first = DataStore.readInt(data);
         int second = DataStore.readInt(data);
         slotIds[i] = slotId;
         // Slot values arrive as ints and are widened to long.
         slotFirst[i] = (long)first;
         slotSecond[i] = (long)second;
      }

      baseValue = DataStore.readLong(data);
      primaryValue = DataStore.readLong(data);
      secondaryValue = DataStore.readLong(data);
   }

   /**
    * Passing false does nothing. Passing true queues a request unless one is in flight. For
    * example, a request sent at 10000 ms and still unanswered at 70000 ms is treated as finished,
    * so the new one is queued.
    */
   public static void requestRefresh(boolean pending) {
      if (pending) {
         // a refresh still marked as running after a minute is considered stale
         if (refreshing && SceneManager.getTimeMillis() - refreshStart >= 60000L) {
            refreshing = false;
         }

         if (!refreshing) {
            refreshPending = pending;
         }
      }
   }

   /**
    * Kind 2 matches every ownership kind. The first pass counts matches so the result has exactly
    * that length, and the second pass copies them in slot order. For example, ownership {1,0,1},
    * stage {0,3,2}, maxStage 2 and kind 1 return the ids in slots 0 and 2.
    */
   public static long[] getIdsByKindAndLevel(int maxStage, int kind) {
      int matchCount = 0;

      int index;
      for(index = 0; index < recordIds.length; ++index) {
         if (recordIds[index] >= 0L && (ownership[index] == kind || kind == 2) && stage[index] <= maxStage) {
            ++matchCount;
         }
      }

      long[] result = new long[matchCount];
      index = 0;

      for(int outIndex = 0; index < recordIds.length; ++index) {
         if (recordIds[index] >= 0L && (ownership[index] == kind || kind == 2) && stage[index] <= maxStage) {
            result[outIndex] = recordIds[index];
            ++outIndex;
         }
      }

      return result;
   }

   /**
    * Returns the live catalogue array, so any change the caller makes affects later lookups.
    */
   public static short[] getIds() {
      return ids;
   }

   /**
    * Scans from the last slot down, so among duplicate ids the highest position wins. recordIds
    * must already be allocated by a list load, which loadCity checks before calling.
    */
   public static int findIndexById(long id) {
      int result = -1;
      int index = getRecordIds().length - 1;

      while(index >= 0) {
         if (getRecordIds()[index] != id) {
            --index;
            continue;
         }

         result = index;
         break;
      }

      return result;
   }

   public static long getBaseValue() {
      return baseValue;
   }

   /**
    * Looks the slot up by id and returns 0 when it is absent or no slot table is loaded.
    */
   public static long getSlotFirst(int slotId) {
      int index = findSlotIndex(slotId);
      int length = slotFirst == null ? 0 : slotFirst.length;
      return index >= 0 && index < length ? slotFirst[index] : 0L;
   }

   public static String getNameById(short id) {
      int index = indexOfId(id);
      // An id missing from the catalogue gets the same fallback text that getTypeName uses.
      return index >= 0 ? names[index] : TextLoader.getText(2274, "di_无", (String[][])null);
   }

   public static void setGrade(long id, int newGrade) {
      int index = findIndexById(id);
      if (index >= 0) {
         grade[index] = (short)newGrade;
      }
   }

   public static void setCountry(long id, short newCountry) {
      int index = findIndexById(id);
      if (index >= 0) {
         country[index] = newCountry;
      }
   }

   public static void setCenterPoint(long id, int[] point) {
      int index = findIndexById(id);
      if (index >= 0) {
         centerPoint[index] = point;
      }
   }

   public static void setPosX(long id, short x) {
      int index = findIndexById(id);
      if (index >= 0) {
         posX[index] = x;
      }
   }

   /**
    * Snapshots the current record fields before allocateRecords replaces the arrays, then matches
    * each new id against the snapshot to carry its details over. country and rank are not
    * snapshotted, so they return to 0 on every list load. Stage, ownership, key, parentId and
    * ownerId always come from the new list.
    */
   public static void loadRecords(String data) {
      // The snapshot is sized by count, which still describes the arrays about to be replaced.
      long[] oldIds = new long[count];
      byte[] oldCategory = new byte[count];
      int[] oldIncome = new int[count];
      int[] oldExpense = new int[count];
      int[] oldReserve = new int[count];
      long[] oldExpireTime = new long[count];
      byte[] oldPriority = new byte[count];
      byte[] oldSpeed = new byte[count];
      byte[] oldWeight = new byte[count];
      short[] oldGrade = new short[count];
      int[] oldStrength = new int[count];
      int[] oldMaxValue = new int[count];
      short[] oldPosX = new short[count];
      short[] oldPosY = new short[count];
      String[] oldOwner = new String[count];
      byte[] oldState = new byte[count];
      String[] oldDescription = new String[count];
      int[][] oldBounds = new int[count][];
      int[][] oldCenterPoint = new int[count][];
      int[][] oldAnchorPoint = new int[count][];
      short[] oldTypeId = new short[count];
      long[] oldValue = new long[count];

      for(int i = 0; i < count; ++i) {
         oldIds[i] = recordIds[i];
         oldCategory[i] = category[i];
         oldIncome[i] = income[i];
         oldExpense[i] = expense[i];
         oldReserve[i] = reserve[i];
         oldExpireTime[i] = expireTime[i];
         oldPriority[i] = priority[i];
         oldSpeed[i] = speed[i];
         oldWeight[i] = weight[i];
         oldGrade[i] = grade[i];
         oldStrength[i] = strength[i];
         oldMaxValue[i] = maxValue[i];
         oldPosX[i] = posX[i];
         oldPosY[i] = posY[i];
         oldOwner[i] = owner[i];
         oldState[i] = state[i];
         oldDescription[i] = description[i];
         oldBounds[i] = bounds[i];
         oldCenterPoint[i] = centerPoint[i];
         oldAnchorPoint[i] = anchorPoint[i];
         oldTypeId[i] = typeId[i];
         oldValue[i] = value[i];
      }

      count = DataStore.readShort(data);
      allocateRecords(count);

      for(int i = 0; i < count; ++i) {
         recordIds[i] = DataStore.readLong(data);
         // low nibble holds the stage, high nibble the ownership kind
         byte flags = DataStore.readByte(data);
         // For example, flags 0x23 give stage 3 and ownership 2. Masking after the shift drops the
         // sign-extended bits, so a negative byte still yields a kind from 0 to 15.
         stage[i] = (byte)(flags & 15);
         ownership[i] = (byte)(flags >> 4 & 15);
         key[i] = DataStore.readUTF(data);
         parentId[i] = DataStore.readShort(data);
         ownerId[i] = DataStore.readShort(data);

         // carry over details already known for this record
         for(int j = 0; j < oldIds.length; ++j) {
            // Each new record is checked against every old id, and the first match copies its
            // fields and stops the search.
            if (oldIds[j] == recordIds[i]) {
               category[i] = oldCategory[j];
               income[i] = oldIncome[j];
               expense[i] = oldExpense[j];
               reserve[i] = oldReserve[j];
               expireTime[i] = oldExpireTime[j];
               priority[i] = oldPriority[j];
               speed[i] = oldSpeed[j];
               weight[i] = oldWeight[j];
               grade[i] = oldGrade[j];
               strength[i] = oldStrength[j];
               maxValue[i] = oldMaxValue[j];
               posX[i] = oldPosX[j];
               posY[i] = oldPosY[j];
               owner[i] = oldOwner[j];
               state[i] = oldState[j];
               description[i] = oldDescription[j];
               bounds[i] = oldBounds[j];
               centerPoint[i] = oldCenterPoint[j];
               anchorPoint[i] = oldAnchorPoint[j];
               typeId[i] = oldTypeId[j];
               value[i] = oldValue[j];
               break;
            }
         }
      }

      // The flags are set only after every array is complete. Clearing refreshing lets
      // requestRefresh queue another request.
      dataReady = true;
      changed = true;
      refreshing = false;
   }

   public static long getPrimaryValue() {
      return primaryValue;
   }

   public static long getSlotSecond(int slotId) {
      int index = findSlotIndex(slotId);
      int length = slotSecond == null ? 0 : slotSecond.length;
      return index >= 0 && index < length ? slotSecond[index] : 0L;
   }

   /**
    * Reads one record's detail reply in the order it was sent and returns the record id. When the
    * id is not in the current list, it returns -1 and leaves the rest of the reply unread.
    */
   public static long loadRecord(String data) {
      long id = DataStore.readLong(data);
      long result = id;
      int index = findIndexById(id);
      if (index >= 0) {
         // Here stage is the whole byte, whereas the list load shares that byte with ownership.
         stage[index] = DataStore.readByte(data);
         key[index] = DataStore.readUTF(data);
         parentId[index] = DataStore.readShort(data);
         ownerId[index] = DataStore.readShort(data);
         speed[index] = DataStore.readByte(data);
         weight[index] = DataStore.readByte(data);
         grade[index] = DataStore.readShort(data);
         strength[index] = DataStore.readInt(data);
         maxValue[index] = DataStore.readInt(data);
         posX[index] = DataStore.readShort(data);
         posY[index] = DataStore.readShort(data);
         owner[index] = DataStore.readUTF(data);
         // A matching owner name marks the record as the role's own. Any other name leaves the
         // previous ownership kind unchanged.
         if (owner[index].equals(Role.getName())) {
            ownership[index] = 1;
         }

         state[index] = DataStore.readByte(data);
         description[index] = DataStore.readUTF(data);
         // Each pair becomes a fresh two-element array built from two ints in read order.
         bounds[index] = new int[]{DataStore.readInt(data), DataStore.readInt(data)};
         centerPoint[index] = new int[]{DataStore.readInt(data), DataStore.readInt(data)};
         anchorPoint[index] = new int[]{DataStore.readInt(data), DataStore.readInt(data)};
         typeId[index] = DataStore.readShort(data);
         value[index] = DataStore.readLong(data);
      } else {
         result = -1L;
      }

      return result;
   }

   public static int getStage(long id) {
      int index = findIndexById(id);
      return index >= 0 ? stage[index] : -1;
   }

   public static String getSubtitle(short id) {
      int index = indexOfId(id);
      return index >= 0 ? subtitles[index] : "";
   }

   public static void setCategory(long id, int newCategory) {
      int index = findIndexById(id);
      if (index >= 0) {
         category[index] = (byte)newCategory;
      }
   }

   public static void setAnchorPoint(long id, int[] point) {
      int index = findIndexById(id);
      if (index >= 0) {
         anchorPoint[index] = point;
      }
   }

   /**
    * Scans backwards like findIndexById and skips null keys, so the last slot holding the key
    * wins. It needs a loaded list.
    */
   public static int findIndexByKey(String searchKey) {
      int result = -1;
      int index = recordIds.length - 1;

      while(index >= 0) {
         if (key[index] == null || !key[index].equals(searchKey)) {
            --index;
            continue;
         }

         result = index;
         break;
      }

      return result;
   }

   public static int getSortOrder(short id) {
      int index = indexOfId(id);
      return index >= 0 ? sortOrders[index] : -1;
   }

   public static long getTotalValue() {
      // For example, a primary value of 1200 and a secondary value of 300 give 1500. baseValue is
      // not part of this sum.
      return primaryValue + secondaryValue;
   }

   public static String getLevelName(int level) {
      // The level must be one of the LEVEL constants, 0 to 4; any other value throws
      // ArrayIndexOutOfBoundsException.
      return levelNames[level];
   }

   public static String getKey(long id) {
      int index = findIndexById(id);
      return index >= 0 ? key[index] : "";
   }

   public static void setIncome(long id, int newIncome) {
      int index = findIndexById(id);
      if (index >= 0) {
         income[index] = newIncome;
      }
   }

   public static int getIconId(int level) {
      // Uses the same 0 to 4 level range as getLevelName.
      return ResIdMapping.getMappingId(iconIds[level]);
   }

   public static int getParentId(long id) {
      int index = findIndexById(id);
      return index >= 0 ? parentId[index] : -1;
   }

   /**
    * Clears only the record data. Header arrays stay until clearHeader, and the refresh and load
    * flags are left as they are. After this call, findIndexById cannot run until the next list
    * load.
    */
   public static void reset() {
      count = 0;
      recordIds = null;
      stage = null;
      ownership = null;
      key = null;
      parentId = null;
      ownerId = null;
      speed = null;
      weight = null;
      grade = null;
      country = null;
      category = null;
      income = null;
      expense = null;
      reserve = null;
      expireTime = null;
      strength = null;
      maxValue = null;
      posX = null;
      posY = null;
      owner = null;
      state = null;
      description = null;
      bounds = (int[][])null;
      centerPoint = (int[][])null;
      rank = null;
      anchorPoint = (int[][])null;
      category = null;
      income = null;
      expense = null;
      reserve = null;
      expireTime = null;
      priority = null;
      typeId = null;
      value = null;
   }

   public static void setExpense(long id, int newExpense) {
      int index = findIndexById(id);
      if (index >= 0) {
         expense[index] = newExpense;
      }
   }

   public static int getOwnerId(long id) {
      int index = findIndexById(id);
      return index >= 0 ? ownerId[index] : -1;
   }

   public static String getCategoryName(int categoryIndex) {
      // Category 1 reads the first entry, and a category of 0 or below throws.
      return categoryNames[categoryIndex - 1];
   }

   public static void clearHeader() {
      ids = null;
      names = null;
      subtitles = null;
      sortOrders = null;
      slotIds = null;
      slotFirst = null;
      slotSecond = null;
      baseValue = 0L;
      primaryValue = 0L;
      secondaryValue = 0L;
   }

   public static void setReserve(long id, int newReserve) {
      int index = findIndexById(id);
      if (index >= 0) {
         reserve[index] = newReserve;
      }
   }

   public static int getSpeed(long id) {
      int index = findIndexById(id);
      return index >= 0 ? speed[index] : -1;
   }

   /**
    * Sends at most one request per pending flag. It marks the request as running and stamps the
    * time so requestRefresh holds off further requests for up to a minute.
    */
   public static void refreshIfPending() {
      if (refreshPending) {
         refreshPending = false;
         refreshing = true;
         refreshStart = SceneManager.getTimeMillis();
         sendRefreshNotice();
      }

   }

   private static void allocateHeader(int size) {
      ids = new short[size];
      names = new String[size];
      subtitles = new String[size];
      sortOrders = new int[size];
   }

   /**
    * The duration is in milliseconds from now on the SceneManager clock, and getRemainingTime
    * counts down to this moment.
    */
   public static void setExpireTime(long id, int duration) {
      int index = findIndexById(id);
      if (index >= 0) {
         expireTime[index] = SceneManager.getTimeMillis() + (long)duration;
      }
   }

   public static void sendRefreshNotice() {
      ClanManaFlow.sendRoleCityList(-1L, Role.getName(), 0);
   }

   private static void allocateSlots(int size) {
      slotIds = new short[size];
      slotFirst = new long[size];
      slotSecond = new long[size];
   }

   public static void setRank(long id, int newRank) {
      int index = findIndexById(id);
      if (index >= 0) {
         rank[index] = (short)newRank;
      }
   }

   public static int getWeight(long id) {
      int index = findIndexById(id);
      return index >= 0 ? weight[index] : -1;
   }

   /**
    * Linear search of the slot ids that returns the first match, or -1 when there is none or no
    * slot table is loaded.
    */
   private static int findSlotIndex(int slotId) {
      int result = 0;
      int length = slotIds == null ? 0 : slotIds.length;
      int index = 0;

      while(index < length) {
         if (slotIds[index] != slotId) {
            ++index;
            continue;
         }

         result = index;
         return result;
      }

      result = -1;
      return result;
   }

   public static int getGrade(long id) {
      int index = findIndexById(id);
      return index >= 0 ? grade[index] : -1;
   }

   public static void setStrength(long id, int newStrength) {
      int index = findIndexById(id);
      if (index >= 0) {
         strength[index] = newStrength;
      }
   }

   /**
    * Read-and-clear: the first call after loadRecords returns true, and later calls return false
    * until the next load.
    */
   public static boolean consumeLoaded() {
      boolean loaded = dataReady;
      dataReady = false;
      return loaded;
   }

   public static int getCategory(long id) {
      int index = findIndexById(id);
      return index >= 0 ? category[index] : -1;
   }

   public static boolean consumeChanged() {
      boolean wasChanged = changed;
      changed = false;
      return wasChanged;
   }

   /**
    * Replaces every record array at once so positions stay aligned. recordIds, priority and typeId
    * start at -1, so an unfilled slot is inactive and getTypeName falls back to its default text.
    * All other fields keep Java's zero or null defaults.
    */
   private static void allocateRecords(int size) {
      recordIds = new long[size];
      stage = new byte[size];
      ownership = new byte[size];
      key = new String[size];
      parentId = new short[size];
      ownerId = new short[size];
      speed = new byte[size];
      weight = new byte[size];
      grade = new short[size];
      country = new short[size];
      category = new byte[size];
      income = new int[size];
      expense = new int[size];
      reserve = new int[size];
      expireTime = new long[size];
      strength = new int[size];
      maxValue = new int[size];
      posX = new short[size];
      posY = new short[size];
      owner = new String[size];
      state = new byte[size];
      description = new String[size];
      bounds = new int[size][];
      centerPoint = new int[size][];
      anchorPoint = new int[size][];
      rank = new short[size];
      priority = new byte[size];
      typeId = new short[size];
      value = new long[size];

      for(int i = 0; i < size; ++i) {
         recordIds[i] = -1L;
         priority[i] = -1;
         typeId[i] = -1;
         value[i] = 0L;
      }

   }

   public static void setPriority(long id, int newPriority) {
      int index = findIndexById(id);
      if (index >= 0) {
         priority[index] = (byte)newPriority;
      }
   }

   public static int getCount() {
      return count;
   }

   public static int getIncome(long id) {
      int index = findIndexById(id);
      return index >= 0 ? income[index] : -1;
   }

   public static int getExpense(long id) {
      int index = findIndexById(id);
      return index >= 0 ? expense[index] : -1;
   }

   public static long[] getRecordIds() {
      return recordIds;
   }

   public static int getReserve(long id) {
      int index = findIndexById(id);
      return index >= 0 ? reserve[index] : -1;
   }

   /**
    * Counts the slots holding an id of zero or more, then copies them, giving an array exactly as
    * long as the active records.
    */
   public static long[] getActiveIds() {
      int outIndex = 0;
      int activeCount = 0;

      for(int index = 0; index < recordIds.length; ++index) {
         if (recordIds[index] >= 0L) {
            ++activeCount;
         }
      }

      long[] result = new long[activeCount];

      // The second pass scans every entry with the same test, so unused slots before live ones
      // are skipped.
      for(int index = 0; index < recordIds.length; ++index) {
         if (recordIds[index] >= 0L) {
            result[outIndex] = recordIds[index];
            ++outIndex;
         }
      }

      return result;
   }

   public static int getRemainingTime(long id) {
      int result = -1;
      int index = findIndexById(id);
      if (index >= 0) {
         long remaining = expireTime[index] - SceneManager.getTimeMillis();
         // A negative remainder is clamped to 0 and then narrowed to int. For example, an expiry
         // 5000 ms ahead gives 5000, a past expiry gives 0, and an unknown id gives -1.
         result = (int)(remaining >= 0L ? remaining : 0L);
      }

      return result;
   }

   /**
    * Uses the same two passes as getActiveIds, but keeps only slots with ownership 1.
    */
   public static long[] getOwnedIds() {
      int outIndex = 0;
      int ownedCount = 0;
      Role.getName();

      for(int index = 0; index < recordIds.length; ++index) {
         if (recordIds[index] >= 0L && ownership[index] == 1) {
            ++ownedCount;
         }
      }

      long[] result = new long[ownedCount];

      for(int index = 0; index < recordIds.length; ++index) {
         if (recordIds[index] >= 0L && ownership[index] == 1) {
            result[outIndex] = recordIds[index];
            ++outIndex;
         }
      }

      return result;
   }

   /**
    * An unknown id gives an empty string, while a known record whose owner is still unset returns
    * null, which getOwnerState reports as 1.
    */
   public static String getOwner(long id) {
      String result = "";
      int index = findIndexById(id);
      if (index >= 0) {
         result = owner[index];
      }

      return result;
   }

   /**
    * An unknown id gives 0 here, unlike most getters, which give -1.
    */
   public static int getState(long id) {
      byte result = 0;
      int index = findIndexById(id);
      if (index >= 0) {
         result = state[index];
      }

      return result;
   }

   /**
    * Returns false both for unknown ids and for records not marked as the role's own.
    */
   public static boolean isOwned(long id) {
      boolean owned = true;
      int index;
      if ((index = findIndexById(id)) >= 0) {
         if (ownership[index] != 1) {
            owned = false;
         }
      } else {
         owned = false;
      }

      return owned;
   }

   public static short getTypeId(long id) {
      short result = -1;
      int index = findIndexById(id);
      if (index >= 0) {
         result = typeId[index];
      }

      return result;
   }

   /**
    * Joins the record to the header catalogue through its typeId and returns the first matching
    * name. Falls back to the default text when the id is unknown or the typeId, including the
    * initial -1, is not in the catalogue.
    */
   public static String getTypeName(long id) {
      int index = findIndexById(id);
      if (index >= 0) {
         short type = typeId[index];
         int length = ids == null ? 0 : ids.length;

         for(int i = 0; i < length; ++i) {
            if (ids[i] == type) {
               return names[i];
            }
         }
      }

      return TextLoader.getText(2274, "di_无", (String[][])null);
   }

   public static long getValue(long id) {
      long result = -1L;
      int index = findIndexById(id);
      if (index >= 0) {
         result = value[index];
      }

      return result;
   }

   public static String getDescription(long id) {
      String result = "";
      int index = findIndexById(id);
      if (index >= 0) {
         result = description[index];
      }

      return result;
   }

   /**
    * An unknown id gets a fresh {0,0}. A known id returns the stored array itself, so edits by the
    * caller change the cache, and it stays null until a detail load or a setter fills it.
    */
   public static int[] getBounds(long id) {
      int[] result = new int[]{0, 0};
      int index = findIndexById(id);
      if (index >= 0) {
         result = bounds[index];
      }

      return result;
   }

   public static int[] getCenterPoint(long id) {
      int[] result = new int[]{0, 0};
      int index = findIndexById(id);
      if (index >= 0) {
         result = centerPoint[index];
      }

      return result;
   }

   public static int[] getAnchorPoint(long id) {
      int[] result = new int[]{0, 0};
      int index = findIndexById(id);
      if (index >= 0) {
         result = anchorPoint[index];
      }

      return result;
   }

   /**
    * An unknown id gives 0 rather than -1.
    */
   public static int getRank(long id) {
      int result = 0;
      int index = findIndexById(id);
      if (index >= 0) {
         result = rank[index];
      }

      return result;
   }

   public static int getStrength(long id) {
      int result = -1;
      int index = findIndexById(id);
      if (index >= 0) {
         result = strength[index];
      }

      return result;
   }

   /**
    * Asks for the role's city list again when this city's record is not loaded yet; the frame
    * sends it through refreshIfPending.
    */
   public static void loadCity(long id) {
      // The null check comes first because findIndexById needs the record arrays to exist.
      if (recordIds == null || findIndexById(id) < 0) {
         requestRefresh(true);
      }
   }

   public static void setState(long id, int newState) {
      int index = findIndexById(id);
      if (index >= 0) {
         // Narrowed to a byte, so only the low eight bits of newState are kept.
         state[index] = (byte)newState;
      }
   }
}
