package valneRen.game;

import scriptAPI.api.DataStore;
import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.net.PacketBuffer;

// Expedition state fields and the routines that build and send expedition, detection,
// recall and roster packets, along with the record and roster loaders.
public class ExpeditionPage {
    static final int MARGIN = 12;

    static int phase;

    static int inputMode;

    static int slotIndex;

    static int flag;

    static boolean loaded;

    public static final int ROW_HEIGHT = 40;

    static final String ARRIVE_ACTION = "arrive";

    static short[][] garrisonTable;

    /**
     * 城市的规模。
     */
    static byte cityScale;

    /**
     * 城市的等级。
     */
    static byte level;

    /**
     * 阵营类型
     */
    static byte camp;

    /**
     * 最大容量。
     */
    static int maxCapacity;

    /**
     * 当前容量。
     */
    static int currentCapacity;

    /**
     * 城主名。
     */
    static String ownerName;

    static String leaderName;

    static String cityTitle;

    /**
     * 封地级别。
     */
    static short tier;

    static short posX;

    static short posY;

    /**
     * 封地X。
     */
    static int fiefX;

    /**
     * 封地Y。
     */
    static int fiefY;

    /**
     * 封地年龄。
     */
    static int ageHours;

    static int duration;

    /**
     * 联盟/敌对的概率。
     */
    static byte allyChance;

    /**
     * 盟军/敌军的数量范围。
     */
    static short[] allyRange;

    static long[] rewardAmounts;

    static int selectedCity = 0;

    static byte actionType2;

    static int actionParam;

    /**
     * 城市ID。
     */
    static long cityId;

    /**
     * 城市标识键。
     */
    static String cityKey;

    /**
     * 节点Y。
     */
    static short nodeY;

    /**
     * 节点Z。
     */
    static short nodeZ;

    /**
     * 保护模式。
     */
    static byte protectionMode;

    /**
     * 封地ID。
     */
    static long fiefId;

    /**
     * 封地名。
     */
    static String fiefName;

    /**
     * 封地等级。
     */
    static byte fiefLevel;

    /**
     * 封地X。
     */
    static short fiefX2;

    /**
     * 封地Y。
     */
    static short fiefY2;

    /**
     * 来源标题。
     */
    static String sourceTitle;

    /**
     * 产出资源。
     */
    static int outputAmount;

    /**
     * 结算资源。
     */
    static int storageAmount;

    /**
     * 单位名数组。
     */
    static String[] unitNames;

    /**
     * 单位等级数组。
     */
    static byte[] unitLevels;

    /**
     * 单位标志数组。
     */
    static byte[] unitFlags;

    /**
     * 单位数量数组。
     */
    static int[] unitCounts;

    /**
     * 单位阵营数组。
     */
    static byte[] unitRaces;

    /**
     * 单位血量数组。
     */
    static short[] unitHp;

    /**
     * 封地类型。
     */
    static byte fiefKind;

    /**
     * 城主ID。
     */
    static long ownerIdA;

    /**
     * 城主名。
     */
    static String ownerNameA;

    /**
     * 城主等级。
     */
    static byte ownerLevel;

    /**
     * 城市名。
     */
    static String ownerCity;

    /**
     * 城市类型。
     */
    static byte cityKind;

    /**
     * 职位。
     */
    static String ownerRank;

    /**
     * 联盟名。
     */
    static String ownerAlliance;

    static String ownerRole;

    /**
     * 节点X。
     */
    static short nodeX;

    static long NO_TIME = -1L;

    /**
     * 侦查检查详情条件。
     */
    static String detectCondition;

    static int countA;

    static int countB;

    /**
     * 待操作消息。
     */
    static String pendingMsg;

    /**
     * 待操作目标。
     */
    static String pendingTarget;

    static byte loadedFlag;

    /**
     * 操作名数组。
     */
    static String[] actionNames;

    /**
     * 上次参数。
     */
    static int lastArg;

    /**
     * 上次索引。
     */
    static int lastIndex;

    /**
     * 屏幕模式。
     */
    static int screenMode;

    /**
     * Returns -1 until a record is selected; after that it returns whatever id selectRecord last
     * stored.
     */
    public static long getCurrentRecordId() {
        return NO_TIME;
    }

    /**
     * 检查条件。
     */
    public static int computeChecksum(long id, int mode) {
        int result = 0;
        // An id not found in PageDataStore returns -100 without touching GeneralCache; an id found
        // with no cached slots keeps the starting 0, so callers testing "> 0" treat both as
        // failure.
        if (PageDataStore.indexOfId(id) < 0) {
            result = -100;
        } else {
            long[] slots = GeneralCache.findIdsByKey(id, 0);
            if (slots.length != 0) {
                int readyCount = 0;
                int blockedCount = 0;
                int notReady = 0;
                int busy = 0;
                for (int i = 0; i < slots.length; i++) {
                    // Only slots whose first-table value is 0 are checked for readiness; any other
                    // value counts the slot as busy, whatever its readiness.
                    if (GeneralCache.getSlotAh(0, GeneralCache.indexOfEntry(0, slots[i])) == 0) {
                        if (GeneralCache.isReady(slots[i])) {
                            // A ready slot with no positive extra value counts as blocked, except
                            // in mode 1, where every ready slot counts as ready. startExpedition
                            // calls with mode 1.
                            if (SlotTable.findExtraByValue(slots[i]) <= 0 && mode != 1) {
                                blockedCount++;
                            } else {
                                readyCount++;
                            }
                        } else {
                            notReady++;
                        }
                    } else {
                        busy++;
                    }
                }
                // Chooses one result by priority: any ready slot returns the ready count (always
                // positive); otherwise -2 if any slot was busy, -3 if any was blocked, else -1.
                // Example: 0 ready, 1 busy, 2 blocked gives -2, because busy is tested before
                // blocked.
                result = readyCount > 0 ? readyCount : busy > 0 ? -2 : blockedCount > 0 ? -3 : -1;
            }
        }
        return result;
    }

    static int selectedIndex4 = -1;

    static int entryCount = -1;

    static void selectRecord(int index) {
        // NO_TIME holds the selected record id. A negative id clears the selection to -1 but is
        // still stored, so getCurrentRecordId returns it.
        NO_TIME = PageDataStore.getId(index);
        if (NO_TIME >= 0L) {
            selectedIndex4 = index;
        } else {
            selectedIndex4 = -1;
        }
    }

    /**
     * 执行操作。
     */
    static void dispatchAction(int actionType, int value) {
        // actionParam is cleared to -1 on every dispatch, even for an action type outside 0 to 6,
        // which does nothing else.
        actionType2 = (byte) actionType;
        actionParam = -1;
        if (actionType2 == 0) {
            requestEnemyCountries(value);
            setSubMode(0);
        } else if (actionType2 == 1) {
            requestEnemyCountryCityList(pendingMsg, value);
        } else if (actionType2 == 2) {
            // The pending action is reset before the fief-list request is sent, and loadedFlag is
            // set to 1 after it.
            setPendingAction(0);
            sendCityFiefList(pendingTarget, value);
            loadedFlag = 1;
        } else if (actionType2 == 3) {
            // Actions 3 to 6 set both counters to 1 before sending their request.
            countB = 1;
            countA = 1;
            sendSpeedUp();
        } else if (actionType2 == 4) {
            countB = 1;
            countA = 1;
            // This indexes actionNames with selectedCity, so actionNames must be loaded and
            // selectedCity must be in range before action 4 runs.
            sendRoleFiefList(0L, actionNames[selectedCity]);
        } else if (actionType2 == 5) {
            countB = 1;
            countA = 1;
            sendDismiss();
        } else if (actionType2 == 6) {
            countB = 1;
            countA = 1;
            sendCancelExped();
            setTab(0);
        }
    }

    /**
     * 设置槽位。
     */
    static void setSlot(int mode, int first, int second) {
        slotIndex = first;
        flag = second;
        // Mode 1 is the thief-list path (screen 0, input 1); mode 0 is the resource-list path
        // (screen 1, input 0). Any other mode sends nothing but still resets the phase, the entry
        // count and the point, and marks the page loaded.
        if (mode == 1) {
            screenMode = 0;
            inputMode = 1;
            sendReqThiefList(first, second);
        } else if (mode == 0) {
            screenMode = 1;
            inputMode = 0;
            requestResourceList(first, second);
        }
        phase = 0;
        entryCount = -1;
        resetPoint();
        loaded = true;
    }

    public static void sendForceRecall(int kind, long id, int mode) {
        DataStore.openOutput("forceRecall");
        DataStore.writeByte2("forceRecall", (byte) kind);
        DataStore.writeLong2("forceRecall", id);
        DataStore.writeByte2("forceRecall", (byte) mode);
        byte[] bytes = DataStore.getOutputBytes("forceRecall");
        DataStore.closeOutput("forceRecall");
        PacketBuffer.addPacket((short) 5416, bytes);
    }

    static int statusCode;

    static int barUnit = screenWidth * 5 / 240;

    static int buttonWidth = barUnit * 2 + 40;

    static int wideButtonWidth = barUnit * 2 + 60;

    /**
     * 按错误码显示提示；未知错误码时显示传入的文本。
     */
    public static void setTextField(int code, String text) {
        // Known codes from -1 to -37, plus -39 and -42, replace the given text with a localized
        // message. Any other code, including -38, -40, -41 and every non-negative code, shows the
        // caller's text unchanged, which may be null.
        if (code == -1) {
            text = TextLoader.getText(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", (String[][]) null);
        } else if (code == -2) {
            text = TextLoader.getText(662, "di_\u63d0\u793a\u4e0d\u80fd\u5230\u8fbe", (String[][]) null);
        } else if (code == -3) {
            text = TextLoader.getText(663, "di_\u63d0\u793a\u654c\u519b\u5df2\u8fbe", (String[][]) null);
        } else if (code == -4) {
            text = TextLoader.getText(664, "di_\u63d0\u793a\u654c\u519b\u5df2\u64a4", (String[][]) null);
        } else if (code == -5) {
            text = TextLoader.getText(665, "di_\u63d0\u793a\u76ee\u6807\u65e0\u654c", (String[][]) null);
        } else if (code == -6) {
            text = TextLoader.getText(666, "di_\u63d0\u793a\u540c\u76df\u653b\u6253", (String[][]) null);
        } else if (code == -7) {
            text = TextLoader.getText(667, "di_\u63d0\u793a\u540c\u56fd\u9a7b\u9632", (String[][]) null);
        } else if (code == -8) {
            text = TextLoader.getText(2174, "di_\u540c\u5c01\u4e0d\u6253", (String[][]) null);
        } else if (code == -9) {
            text = TextLoader.getText(2175, "di_\u540c\u5c01\u4e0d\u9a7b", (String[][]) null);
        } else if (code == -10) {
            text = TextLoader.getText(668, "di_\u63d0\u793a\u540c\u76df\u8d44\u6e90", (String[][]) null);
        } else if (code == -11) {
            text = TextLoader.getText(669, "di_\u63d0\u793a\u540c\u76df\u8d44\u6e901", (String[][]) null);
        } else if (code == -12) {
            text = TextLoader.getText(670, "di_\u63d0\u793a\u5c01\u5730\u6d3e\u9063", (String[][]) null);
        } else if (code == -13) {
            text = TextLoader.getText(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", (String[][]) null);
        } else if (code == -14) {
            text = TextLoader.getText(671, "di_\u63d0\u793a\u4fdd\u62a4\u72b6\u6001", (String[][]) null);
        } else if (code == -15) {
            text = TextLoader.getText(672, "di_\u63d0\u793a\u81ea\u5df1\u5730\u70b9", (String[][]) null);
        } else if (code == -16) {
            text = TextLoader.getText(673, "di_\u63d0\u793a\u81ea\u6709\u5c01\u5730", (String[][]) null);
        } else if (code == -17) {
            text = TextLoader.getText(674, "di_\u63d0\u793a\u64cd\u4f5c\u8d85\u65f6", (String[][]) null);
        } else if (code == -18) {
            text = TextLoader.getText(675, "di_\u63d0\u793a\u6211\u65b9\u5904\u4e8e", (String[][]) null);
        } else if (code == -19) {
            text = TextLoader.getText(676, "di_\u63d0\u793a\u7ed3\u62dc\u8d44\u6e90", (String[][]) null);
        } else if (code == -20) {
            text = TextLoader.getText(677, "di_\u63d0\u793a\u5f92\u5f1f\u8d44\u6e90", (String[][]) null);
        } else if (code == -21) {
            text = TextLoader.getText(678, "di_\u63d0\u793a\u81ea\u5df1\u65b0\u624b", (String[][]) null);
        } else if (code == -22) {
            text = TextLoader.getText(679, "di_\u63d0\u793a\u88ab\u653b\u51fb\u4eba", (String[][]) null);
        } else if (code == -23) {
            text = TextLoader.getText(680, "di_\u63d0\u793a\u6d3e\u9063\u65e0\u6548", (String[][]) null);
        } else if (code == -24) {
            text = TextLoader.getText(681, "di_\u63d0\u793a\u8def\u5f84\u4e0d\u901a", (String[][]) null);
        } else if (code == -25) {
            text = TextLoader.getText(682, "di_\u63d0\u793a\u975e\u7ade\u9009\u8005", (String[][]) null);
        } else if (code == -26) {
            text = TextLoader.getText(683, "di_\u63d0\u793a\u9053\u8def\u963b\u51fb", (String[][]) null);
        } else if (code == -27) {
            text = TextLoader.getText(684, "di_\u63d0\u793a\u8fc7\u4e8e\u9065\u8fdc", (String[][]) null);
        } else if (code == -28) {
            text = TextLoader.getText(685, "di_\u63d0\u793a\u76ee\u6807\u4e0d\u5b58", (String[][]) null);
        } else if (code == -29) {
            text = TextLoader.getText(686, "di_\u63d0\u793a\u6d3e\u9063\u4e0d\u901a", (String[][]) null);
        } else if (code == -30) {
            text = TextLoader.getText(687, "di_\u63d0\u793a\u526f\u672c\u9053\u5177", (String[][]) null);
        } else if (code == -31) {
            text = TextLoader.getText(688, "di_\u63d0\u793a\u89e3\u9501\u526f\u672c", (String[][]) null);
        } else if (code == -32) {
            // This is the only message with a substitution: its time placeholder is filled with
            // the literal "[param]", not with an actual value.
            text = TextLoader.getText(689, "re_\u63d0\u793a\u526f\u672c\u51b7\u5374",
                    new String[][]{{"\u65f6\u95f4", "[param]"}});
        } else if (code == -33) {
            text = TextLoader.getText(690, "di_\u63d0\u793a\u9009\u5b9a\u5173\u5361", (String[][]) null);
        } else if (code == -34) {
            text = TextLoader.getText(691, "di_\u63d0\u793a\u4e0d\u7b26\u961f\u4f0d", (String[][]) null);
        } else if (code == -35) {
            text = TextLoader.getText(692, "di_\u63d0\u793a\u526f\u672c\u5f02\u5e38", (String[][]) null);
        } else if (code == -36) {
            text = TextLoader.getText(693, "di_\u63d0\u793a\u526f\u672c\u589e\u63f4", (String[][]) null);
        } else if (code == -37) {
            text = TextLoader.getText(694, "di_\u63d0\u793a\u591a\u4eba\u526f\u672c", (String[][]) null);
        } else if (code == -39) {
            text = TextLoader.getText(695, "di_\u63d0\u793a\u91cd\u65b0\u9009\u62e9", (String[][]) null);
        } else if (code == -42) {
            text = TextLoader.getText(696, "di_\u63d0\u793a\u961f\u4f0d\u5df2\u6ee1", (String[][]) null);
        }
        Painter.show(text);
    }

    public static void sendRecallUnits(int kind, long[] ids) {
        // This uses the same output name as sendForceRecall. Each method opens and closes the
        // stream itself, so the two must not be interleaved.
        DataStore.openOutput("forceRecall");
        DataStore.writeByte2("forceRecall", (byte) kind);
        // The id count is cast to a byte, so the array length must stay within byte range or the
        // count will not match the ids that follow. The same holds for sendPreTipInfo and
        // sendExpedition.
        DataStore.writeByte2("forceRecall", (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataStore.writeLong2("forceRecall", ids[i]);
        }
        byte[] bytes = DataStore.getOutputBytes("forceRecall");
        DataStore.closeOutput("forceRecall");
        PacketBuffer.addPacket((short) 5414, bytes);
    }

    public static void sendPreTipInfo(int kind, long[] ids, long id) {
        DataStore.openOutput("expeditionPreTipInfo");
        DataStore.writeByte2("expeditionPreTipInfo", (byte) kind);
        DataStore.writeByte2("expeditionPreTipInfo", (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataStore.writeLong2("expeditionPreTipInfo", ids[i]);
        }
        // The single target id goes after the id list, so the receiver reads the count byte before
        // it knows where this field begins.
        DataStore.writeLong2("expeditionPreTipInfo", id);
        byte[] bytes = DataStore.getOutputBytes("expeditionPreTipInfo");
        DataStore.closeOutput("expeditionPreTipInfo");
        PacketBuffer.addPacket((short) 5408, bytes);
    }

    public static void sendExpedition(int kind, long[] ids, long target, byte modeA, byte modeB, byte modeC, long time) {
        DataStore.openOutput("expedition");
        DataStore.writeByte2("expedition", (byte) kind);
        DataStore.writeByte2("expedition", (byte) ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataStore.writeLong2("expedition", ids[i]);
        }
        // Field order after the ids is target, time, then the three mode bytes, and the receiver
        // reads them in this order, so none of these writes may be reordered.
        DataStore.writeLong2("expedition", target);
        DataStore.writeLong2("expedition", time);
        DataStore.writeByte2("expedition", modeA);
        DataStore.writeByte2("expedition", modeB);
        DataStore.writeByte2("expedition", modeC);
        byte[] bytes = DataStore.getOutputBytes("expedition");
        DataStore.closeOutput("expedition");
        PacketBuffer.addPacket((short) 5410, bytes);
    }

    /**
     * 启动远征。
     */
    public static void startExpedition(long id) {
        // The bar unit is recomputed from the current palette width on every start. Its initial
        // value came from screenWidth, and buttonWidth and wideButtonWidth were fixed from that
        // initial value.
        barUnit = Palette.getWidth() * 5 / 240;
        // Scene 42 keeps its existing state; every other scene is reset before the id is set.
        if (SceneManager.getScene() != 42) {
            reset3();
        }
        setExpedId(id);
        lastArg = 1;
        lastIndex = -1;
        // Mode 1 is passed, so ready slots count even without an extra value. A positive result
        // opens layout screen 10; zero or any error code opens screen 12 with the adjust buttons
        // instead.
        if (computeChecksum(id, lastArg) > 0) {
            screenMode = 10;
            initLayout();
        } else {
            Palette.dirty = true;
            screenMode = 12;
            drawAdjustButtons();
        }
        BattleLauncher.start(3, false);
        ScreenRouter.navigate((byte) 3);
        Palette.setEnabled(false);
    }

    public static void sendDetectRequest(long id, int kind, long target) {
        DataStore.openOutput("reqDetect");
        DataStore.writeLong2("reqDetect", id);
        DataStore.writeByte2("reqDetect", (byte) kind);
        DataStore.writeLong2("reqDetect", target);
        byte[] bytes = DataStore.getOutputBytes("reqDetect");
        DataStore.closeOutput("reqDetect");
        PacketBuffer.addPacket((short) 5419, bytes);
    }

    /**
     * 发送侦查消耗请求。
     */
    public static void sendDetectConsumeRequest(long id, int kind, long value, String condition) {
        // The condition is stored before the packet is built, so it stays in detectCondition even
        // when it is null or when kind 1 leaves it out of the packet.
        detectCondition = condition;
        DataStore.openOutput("reqDetectConsume");
        DataStore.writeLong2("reqDetectConsume", id);
        DataStore.writeByte2("reqDetectConsume", (byte) kind);
        // Kind 1 writes the long value with no marker byte. Other kinds write a marker first: 0
        // followed by the long value when there is no condition, or 1 followed by the condition
        // text, in which case value is not sent.
        if (kind == 1) {
            DataStore.writeLong2("reqDetectConsume", value);
        } else if (condition == null) {
            DataStore.writeByte2("reqDetectConsume", (byte) 0);
            DataStore.writeLong2("reqDetectConsume", value);
        } else {
            DataStore.writeByte2("reqDetectConsume", (byte) 1);
            DataStore.writeUTF2("reqDetectConsume", condition);
        }
        byte[] bytes = DataStore.getOutputBytes("reqDetectConsume");
        DataStore.closeOutput("reqDetectConsume");
        PacketBuffer.addPacket((short) 5421, bytes);
    }

    /**
     * 发送角色封地列表请求。
     */
    public static void sendRoleFiefList(long id, String name) {
        DataStore.openOutput("reqRoleFiefList");
        // The leading byte is always 1. The second byte selects the key: 1 followed by the name
        // when a name is given, otherwise 0 followed by the id. A non-null name therefore wins
        // over the id.
        DataStore.writeByte2("reqRoleFiefList", (byte) 1);
        if (name != null) {
            DataStore.writeByte2("reqRoleFiefList", (byte) 1);
            DataStore.writeUTF2("reqRoleFiefList", name);
        } else {
            DataStore.writeByte2("reqRoleFiefList", (byte) 0);
            DataStore.writeLong2("reqRoleFiefList", id);
        }
        byte[] bytes = DataStore.getOutputBytes("reqRoleFiefList");
        DataStore.closeOutput("reqRoleFiefList");
        PacketBuffer.addPacket((short) 4880, bytes);
    }

    /**
     * 应用远征信息。
     */
    static void applyExpeditionInfo(long id, String key, byte scale, byte lvl, byte campId, short x, short y, int maxCap, int curCap, String owner, String title, byte tierValue, int fxIn, int fyIn, int ageIn, int spanIn, byte chance, short[] range, long[] rewards) {
        cityId = id;
        cityKey = key;
        ownerName = owner;
        cityTitle = title;
        // The byte tier is widened with its sign kept, so byte values above 127 become negative.
        tier = (short) tierValue;
        posX = x;
        posY = y;
        cityScale = scale;
        level = lvl;
        camp = campId;
        maxCapacity = maxCap;
        currentCapacity = curCap;
        fiefX = fxIn;
        fiefY = fyIn;
        ageHours = ageIn;
        duration = spanIn;
        allyChance = chance;
        // The range and reward arrays are stored as given, not copied, so later changes by the
        // caller show up here.
        allyRange = range;
        rewardAmounts = rewards;
    }

    /**
     * 应用远征扩展信息。
     */
    static void applyExpeditionInfoExt(long id, String key, byte scale, byte lvl, byte campId, short x, short y, int maxCap, int curCap, String owner, String leader, String title, short tierIn, int fyIn, int fxIn, int ageIn, int spanIn) {
        // Kind 1 marks the extended city info. Unlike applyExpeditionInfo, this version leaves
        // allyChance, allyRange and rewardAmounts unchanged, so they keep values from any earlier
        // call.
        fiefKind = 1;
        cityId = id;
        cityKey = key;
        ownerName = owner;
        cityTitle = title;
        posX = x;
        posY = y;
        cityScale = scale;
        level = lvl;
        camp = campId;
        maxCapacity = maxCap;
        currentCapacity = curCap;
        fiefX = fxIn;
        fiefY = fyIn;
        duration = spanIn;
        ageHours = ageIn;
        leaderName = leader;
        tier = tierIn;
    }

    /**
     * 应用记录信息。
     */
    static void applyRecordInfo(long ownerId, String nameA, byte levelA, String cityName, byte kind, String rank, String alliance, String role, short x, short y, short z, byte mode) {
        // fiefKind tells which apply method last ran: 0 for record info, 1 for extended expedition
        // info, 2 for roster info. Each apply call overwrites only its own fields, so the other
        // groups keep their old values.
        fiefKind = 0;
        ownerIdA = ownerId;
        ownerNameA = nameA;
        ownerLevel = levelA;
        ownerCity = cityName;
        ownerRank = rank;
        ownerRole = role;
        nodeY = y;
        nodeZ = z;
        cityKind = kind;
        ownerAlliance = alliance;
        nodeX = x;
        protectionMode = mode;
    }

    /**
     * 应用花名册信息。
     */
    static void applyRosterInfo(long id, String name, byte levelIn, short x, short y, String title, int output, int storage, String[] names, byte[] levels, byte[] flags, int[] counts, byte[] races, short[] hp) {
        // The six unit arrays are stored as given and are read as parallel by index, so the caller
        // must pass arrays of equal length.
        fiefKind = 2;
        fiefId = id;
        fiefName = name;
        fiefLevel = levelIn;
        fiefX2 = x;
        fiefY2 = y;
        sourceTitle = title;
        outputAmount = output;
        storageAmount = storage;
        unitNames = names;
        unitLevels = levels;
        unitFlags = flags;
        unitCounts = counts;
        unitRaces = races;
        unitHp = hp;
    }
}
