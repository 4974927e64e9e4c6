package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.PageData2;
import valneRen.data.RecordTable;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

public class ProfileSync {
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int lineHeight = ScriptGraphics.getFontHeight();
    static int panelWidth2 = 0;
    static int panelHeight2 = 0;
    static int buttonHeight = TipDialog.getFrameWidth(8);
    static int buttonWidth = ProfileSync.unitSize * 2 + 40;
    static long coinCost;
    static String tabKey = "generalTabName";
    public static String commandName;
    public static byte checkFlagA;
    public static byte checkFlagB;
    public static boolean configEnabled;
    public static short[] configValues;
    public static short configShort;


    public static long[] generalIds;
    public static short[] skillLevels;


    public static boolean pageRefresh;

    static boolean busy;

    static short cachedX;
    static short cachedY;
    static short barValueA;
    static short barValueB;
    static long barTimeA;
    static long barTimeB;

    static void onIdle() {
    }

    /**
     * Field order and widths form the request layout for id 4639. type and count are narrowed to a
     * byte and buildId to a short.
     */
    static void sendBuildQueueAdd(long id, int type, int buildId, int count) {
        DataStore.openOutput("buildQueueAdd");
        DataStore.writeLong2("buildQueueAdd", id);
        DataStore.writeByte2("buildQueueAdd", (byte) type);
        DataStore.writeShort2("buildQueueAdd", (short) buildId);
        DataStore.writeByte2("buildQueueAdd", (byte) count);
        byte[] data = DataStore.getOutputBytes("buildQueueAdd");
        DataStore.closeOutput("buildQueueAdd");
        PacketBuffer.addPacket((short) 4639, data);
    }

    /**
     * Request 4650 carries the general id, the item id narrowed to a short, and the count.
     */
    static void sendGeneralUseItem(long id, int itemId, short count) {
        DataStore.openOutput("reqGeneralUseItem");
        DataStore.writeLong2("reqGeneralUseItem", id);
        DataStore.writeShort2("reqGeneralUseItem", (short) itemId);
        DataStore.writeShort2("reqGeneralUseItem", count);
        byte[] data = DataStore.getOutputBytes("reqGeneralUseItem");
        DataStore.closeOutput("reqGeneralUseItem");
        PacketBuffer.addPacket((short) 4650, data);
    }

    // Grows the bar towards its cap step by step; returns true once it has reached the cap.
    public static boolean advanceBar(int x, int y, int capA, int capB, int initA, int initB, int interval) {
        boolean flag = false;
        if (cachedX != x || cachedY != y) {
            cachedX = (short) x;
            cachedY = (short) y;
            barTimeA = SceneManager.currentTime();
            barValueA = (short) initA;
            barValueB = (short) initB;
            barTimeB = SceneManager.currentTime();
        }

        // Values are stored as shorts, so caps and steps must fit in a short.
        if (SceneManager.currentTime() - barTimeB >= ((long) 1000)) {
            if (barValueA < capA || barValueB < capB) {
                if (SceneManager.currentTime() - barTimeA >= (long) interval) {
                    barTimeA = SceneManager.currentTime();
                    barValueA += initA;
                    barValueB += initB;
                    if (barValueA > capA) {
                        barValueA = (short) capA;
                    } else if (barValueB > capB)
                        barValueB = (short) capB;
                }
                TipDialog.drawPanel(8, x, y, barValueA, barValueB);
            } else {
                if (barValueA > capA)
                    barValueA = (short) capA;
                else if (barValueB > capB)
                    barValueB = (short) capB;
                TipDialog.drawPanel(8, x, y, barValueA, barValueB);
                flag = true;
            }
        }
        return flag;
    }

    public static void drawGeneralInfo() {
        TipDialog.drawPanel(5, infoData[0], infoData[1], panelWidth2, panelHeight2);

        int drawx = infoData[0] + 5;
        int drawy = infoData[1] + 5;

        short attrReferIndex = TipDialog.getArrowIcon(UnitStats.getIconId(equipUid), 0);
        int attrReferNameWidth = ScriptResourceApi.getImageWidth(ScriptResourceApi.getImageHeight(attrReferIndex, 0), 0);
        ScriptResourceApi.drawImage(attrReferIndex, drawx, drawy, 0);

        String name = UnitStats.getName(equipUid);
        int level = UnitStats.getStrengthenLevel(equipUid);
        int cost = UnitStats.getLevel(equipUid);
        String salary = UnitStats.getDescription(equipUid);
        drawy += attrReferNameWidth;

        String jobname = UnitStats.getQualityName(equipUid);
        int jobColor = UnitStats.getQuality(equipUid);
        String star = "★";
        // The star string holds one more star than the quality, so quality 2 shows three stars.
        if (jobColor > 0) {
            for (int i = 0; i < jobColor; i++) {
                star += "★";
            }
        }
        int colorIndex = UnitStats.getQuality(equipUid);
        // The quality is clamped to the rank table's range, then wrapped onto the four text
        // colours.
        if (colorIndex < 0) colorIndex = 0;
        if (colorIndex >= UnitStats.rankNames.length) colorIndex = UnitStats.rankNames.length - 1;
        int[] colorArray = new int[]{0xd5d3d3, 0x23bee5, 0x24f009, 0xffff00};

        TipDialog.drawTextAt(name + "+" + level + "(" + TextLoader.getText(2267, "re_等级", new String[][]{
                {"等级", cost + ""}
        }) + ")", drawx, drawy, 0, colorArray[colorIndex % colorArray.length]);
        TipDialog.drawTextAt(salary, drawx, drawy + lineHeight, 0, colorArray[colorIndex %
                colorArray.length]);
        TipDialog.drawTextAt(TextLoader.getText(1813, "di_标题品质", null) + ":" + star + "(" + jobname + ")", drawx, drawy + lineHeight * 2, 0,
                colorArray[colorIndex % colorArray.length]);
    }


    /**
     * When uid is not -1, the given slot is replaced by the unit's own slot.
     */
    public static void setTarget(long uid, int slot, long itemId, int mode) {
        equipUid = uid;
        channelTime = itemId;
        equipSlot = slot;
        if (equipUid != -1) {
            equipSlot = UnitStats.getSlot(equipUid);
        }
        setMode(mode);
    }

    /**
     * Request 4724 starts with a fixed byte 1, then the name and the count narrowed to a byte.
     */
    static void sendBuyFamous(String name, int count) {
        DataStore.openOutput("reqFamousBuy");
        DataStore.writeByte2("reqFamousBuy", (byte) 1);
        DataStore.writeUTF2("reqFamousBuy", name);
        DataStore.writeByte2("reqFamousBuy", (byte) count);
        byte data[] = DataStore.getOutputBytes("reqFamousBuy");
        DataStore.closeOutput("reqFamousBuy");
        PacketBuffer.addPacket((short) 4724, data);
    }

    /**
     * Request 4648 sends the general id followed by the second id.
     */
    static void sendGeneralWithSoldier(long generalId, long _id) {
        DataStore.openOutput("generalWithSoldier");
        DataStore.writeLong2("generalWithSoldier", generalId);
        DataStore.writeLong2("generalWithSoldier", _id);
        byte data[] = DataStore.getOutputBytes("generalWithSoldier");
        DataStore.closeOutput("generalWithSoldier");
        PacketBuffer.addPacket((short) 4648, data);
    }

    /**
     * Request 4628 sends the general id followed by the new name.
     */
    static void renameGeneral(long id, String s) {
        DataStore.openOutput("generalRename");
        DataStore.writeLong2("generalRename", id);
        DataStore.writeUTF2("generalRename", s);
        byte[] data = DataStore.getOutputBytes("generalRename");
        DataStore.closeOutput("generalRename");
        PacketBuffer.addPacket((short) 4628, data);
    }

    static byte[] growUpPacket(long id, short days) {
        DataStore.openOutput("growup");
        DataStore.writeLong2("growup", id);
        DataStore.writeShort2("growup", (short) days);
        byte[] rt = DataStore.getOutputBytes("growup");
        DataStore.closeInput("growup");
        return rt;
    }

    /**
     * Only stores the values; the array is kept as given.
     */
    public static void setConfig(String commandName, byte checkFlagA, byte checkFlagB, boolean configEnabled, short[] configValues,
                                 short configShort
    ) {
        ProfileSync.commandName = commandName;
        ProfileSync.checkFlagA = checkFlagA;
        ProfileSync.checkFlagB = checkFlagB;
        ProfileSync.configEnabled = configEnabled;
        ProfileSync.configValues = configValues;
        ProfileSync.configShort = configShort;
    }

    /**
     * The material button is centred on screen, 30 px narrower than the tip panel, one text line
     * below the info panel top plus 15.
     */
    public static void computeButtonLayout() {
        int extend = TipDialog.panelWidth - 30;
        buttonRects = new short[]{
                (short) ((screenWidth - extend) / 2), (short) (infoData[1] + 15 + lineHeight), (short) extend,
                (short) TipDialog.getFrameWidth(12)
        };
    }

    /**
     * Returns 0 when the material button is hit; this resets clickPhase and the timer. Returns 1
     * on the first state-2 press while clickPhase is 0, and it does not repeat until clickPhase is
     * cleared. Returns -1 otherwise, and state 65536 opens the detail menu.
     */
    public static int handleInput() {
        int ret = 0;
        if (ScriptSystem.applyFlagsInverted(1, buttonRects[0], buttonRects[1], buttonRects[2], buttonRects[3])) {
            TipDialog.resetTimer();
            clickPhase = 0;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(2) && clickPhase == 0) {
            ScriptSystem.resetCounters();
            clickPhase = 1;
            ret = 1;
        } else {
            if (ScriptSystem.hasState(65536)) {
                clickPhase = 0;
                openDetail();
                ScriptSystem.resetCounters();
            }
            ret = -1;
        }
        return ret;
    }

    /**
     * The first entry of the strengthen material is used as the item whose menu opens.
     */
    public static void openDetail() {
        final short[] tkstr = getTableRow(UnitStats.getStrengthenMaterial(equipUid)[0]);
        BattleView.openMenu(tkstr, 4420);
        detailState = 3;
        BattleView.menuCursor2 = 100;
        BattleView.layoutPropPanel();
    }

    public static void drawStrengthen() {
        TipDialog.drawPanel(5, infoData[0], infoData[1], panelWidth2, panelHeight2);
        int drawx = infoData[0] + 5;
        int drawy = infoData[1] + 5;

        short[] strengthenInfo = UnitStats.getStrengthenMaterial(equipUid);

        String itemName = PageData2.getItemName(strengthenInfo[0]);
        long itemCount = RoleTable.getItemCount((long) strengthenInfo[0]);

        // The count shows in one colour when the owned amount covers the required amount,
        // otherwise in another.
        int numberColor = itemCount >= strengthenInfo[1] ? 0x32c859 : 0xe7ff6a;
        TipDialog.drawTextAt(TextLoader.getText(1306, "di_强化材料", null), drawx, drawy + 5, 0, 0x5fd6d6);
        TipDialog.drawCenteredText(buttonRects[0], buttonRects[1], 12, buttonRects[2], "", clickPhase == 0);
        TipDialog.drawTextAt(itemName + " " + itemCount + "/" + strengthenInfo[1], buttonRects[0] + 5,
                buttonRects[1] + (buttonRects[3] - lineHeight) / 2, 0, clickPhase != 0 ?
                        0x7ef8c3
                        :
                        numberColor
        );

        drawy += lineHeight + TipDialog.getFrameWidth(12) + 20;
        // The success rate is in hundredths of a percent. For example, 1250 shows as 12.50% and
        // 1200 shows as 12%.
        int ratio = UnitStats.getSuccessRate(equipUid);
        int bfpoint = ratio / 100;
        int afpoint = ratio % 100;
        String ratioStr = bfpoint + "." + afpoint + "%";
        if (afpoint <= 0) {
            ratioStr = bfpoint + "%";
        }
        TipDialog.drawTextAt(TextLoader.getText(1307, "di_强化效果", null) + UnitStats.getStrengthenValue(equipUid) + "↑"
                + UnitStats.getNextStrengthenValue(equipUid), drawx, drawy,
                0, 0xcccccc);
        drawy += lineHeight;
        String txt = TextLoader.getText(1308, "di_强化成功率", null) + ratioStr;
        int xxx = ScriptGraphics.stringWidth(txt);
        TipDialog.drawTextAt(txt, drawx, drawy
                , 0, 0xcccccc);
        int minRatio = UnitStats.getGuaranteeCount(equipUid);
        int curRatio = UnitStats.getGuaranteeLimit(equipUid);
        TipDialog.drawTextAt("(" + TextLoader.getText(2611, "di_强化保底次数", null) + minRatio + "/" + curRatio + ")", drawx + xxx, drawy, 0,
                0xcccccc);
        drawy += lineHeight;
        // Fail text appears only from level 10 with a positive fail rate. From level 20 the
        // destroy wording replaces the level-drop wording.
        if (UnitStats.getFailRate(equipUid, false) > 0 && UnitStats.getStrengthenLevel(equipUid) >= 10) {
            String txtPos = TextLoader.getText(1309, "di_失败掉级率", null);
            if (UnitStats.getStrengthenLevel(equipUid) >= 20)
                txtPos = TextLoader.getText(1310, "di_失败损毁率", null);
            TipDialog.drawTextAt(txtPos + UnitStats.getFailRate(equipUid, false) + "%", drawx, drawy, 0, 0xcccccc);
        }
        drawy += lineHeight + 5;
    }


    /**
     * equipMode keeps the mode of the last equip request.
     */
    public static void setGeneralEquip(long id, long of, int mode) {
        equipMode = mode;
        DataStore.openOutput("reqGeneralEquipCtrl");
        DataStore.writeLong2("reqGeneralEquipCtrl", id);
        DataStore.writeLong2("reqGeneralEquipCtrl", of);
        DataStore.writeByte2("reqGeneralEquipCtrl", (byte) mode);
        byte[] data = DataStore.getOutputBytes("reqGeneralEquipCtrl");
        DataStore.closeOutput("reqGeneralEquipCtrl");
        PacketBuffer.addPacket((short) 4690, data);
    }

    static final short strengthenTextIdA = 2013;
    static final short confirmTextId = 2012;
    static final short cancelTextId = 2014;
    static final short strengthenTextIdD = 2010;

    static short[] activeRect;
    static short[] savedRect;
    static long equipUid;
    static long channelTime;
    static int equipSlot;
    static final short hintTextId = 2007;
    static byte detailState;
    static short[] infoData;
    static byte clickPhase;
    static short[] buttonRects;
    static int selectedIndex;
    final static String itemlistRecruitKey = "itemlist_recruit";


    static int[][] hitRects;
    static int cursorSprite;
    static int growCursor;
    /**
     * Skills come from GeneralCache. On a miss, one request is sent and pageRefresh blocks
     * repeats. Meanwhile five -1 entries stand in, and drawSkillList shows each of them as a
     * locked slot.
     */
    static void refreshSkillList() {
        skillLevels = GeneralCache.getSkills(generalIds[selectedIndex2]);
        if (skillLevels == null && !pageRefresh) {
            pageRefresh = true;
            sendSkillInfo(generalIds[selectedIndex2]);
            skillLevels = new short[]{-1, -1, -1, -1, -1};
        }
        ListManager.prepare("skilltab");
        if (ListManager.create("skilltab", new short[]{
                panelRect[0], panelRect[1], (short) (panelRect[2] - 5), panelRect[3]
        }) == 0) {
            // Five rows, one per skill slot, are added only when create returns 0.
            for (int k = 0; k < 5; k++) {
                ListManager.addItem("skilltab", 60);
            }
        }
    }

    static int handleSkillInput() {
        int j = -1;
        if (cursor == 1) {
            if (ScriptSystem.hasState(2)) {
                j = 2;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(1)) {
                j = 0;
                ScriptSystem.resetCounters();
            }
        }
        return j;
    }

    static void drawSkillList() {
        short x = ListManager.getBounds("skilltab")[0];
        short y = ListManager.getBounds("skilltab")[1];
        short w = ListManager.getBounds("skilltab")[2];
        short h = ListManager.getBounds("skilltab")[3];

        if (ListManager.getItemCount("skilltab") <= 0) {
            TipDialog.drawPanel(5, x, y, w, h);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", null), x + 5,
                    y + 10, 0x7ef8c3, 0, 0);
        } else {
            ListManager.drawScrollBar("skilltab", x + w, y, h);

            // Each row gets an equal share of the list's content height, less 3 px spacing. For
            // example, 300 px over 5 rows gives 57 px rows.
            int EachSkillItemHeight = ListManager.getBounds("skilltab")[5] / ListManager.getItemCount("skilltab") -
                    3;
            short rollPositonY = ListManager.getBounds("skilltab")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y - 3, w, h);

            for (int k = 0; k < ListManager.getItemCount("skilltab"); k++) {
                int itemRelatedYOffset = ListManager.getItemOffset("skilltab", k);
                // Rows entirely above or below the scrolled window are skipped. The clip saved
                // above is restored after the loop.
                if (itemRelatedYOffset + EachSkillItemHeight - rollPositonY <= 0) continue;
                if (itemRelatedYOffset - rollPositonY > h) continue;

                boolean bgSelected = false;
                if (ListManager.getSelected("skilltab") == k && cursor == 1) {
                    bgSelected = true;
                }

                TipDialog.drawPanel(5, x, y + itemRelatedYOffset - rollPositonY, w, EachSkillItemHeight);
                int _y = y - rollPositonY + itemRelatedYOffset;

                int picw = ScriptResourceApi.getImageWidth(2120, 0);
                int pich = ScriptResourceApi.getImageHeight(2120, 0);

                // A negative entry marks a locked slot.
                if (skillLevels[k] < 0) {
                    ScriptResourceApi.drawImage(2120, x + 5, _y + (EachSkillItemHeight - pich) / 2, 0);
                    int spacePartition = (EachSkillItemHeight - lineHeight * 2) / 3;
                    TipDialog.drawTextAt(TextLoader.getText(2177, "di_未解锁", null), x + picw + 10,
                            _y + spacePartition, 0,
                            0xff0000
                    );
                    TipDialog.drawTextAt(TextLoader.getText(1311, "di_学技解锁", null), x + picw + 10,
                            _y + spacePartition * 2 + lineHeight, 0,
                    BattleScreen.paletteColors[2]);
                } else {
                    short sid = skillLevels[k];
                    String desc2 = "";
                    // Indexed by skill grade: grades 0 and 1 both show the primary label, and
                    // grade 4 shows nothing.
                    String[] vv = new String[]{
                            TextLoader.getText(1312, "di_初级", null), TextLoader.getText(1312, "di_初级", null),
                            TextLoader.getText(1313, "di_中级", null), TextLoader.getText(1314, "di_高级", null), ""
                    };
                    desc2 = RecordTable.getSkillName(sid) + "(" + vv[RecordTable.getSkillGrade(sid)] + ")";
                    ScriptResourceApi.drawImage(2126, x + 5, _y + (EachSkillItemHeight - pich) / 2, 0);
                    int spacePartition = (EachSkillItemHeight - lineHeight * 2) / 3;
                    TipDialog.drawTextAt(desc2, x + picw + 10, _y + spacePartition, 0, 0x7ef8c3);
                    String occu = RecordTable.getSkillDesc(sid);
                    int xx = x + 10 + picw;
                    int yy = _y + spacePartition * 2 + lineHeight;
                    int ww = w - 15 - picw;
                    TipDialog.drawWrappedText(occu, xx, yy, ww,
                            0x32c859
                    );
                }
                if (bgSelected) {
                    TipDialog.drawPanel(3, x - 2, itemRelatedYOffset + y - 3 - rollPositonY, w + 4, EachSkillItemHeight + 6);
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    static short[] outerBounds = new short[4];

    static short[] panelRect = new short[4];
    static byte flagbyte = 0;
    static byte flagByteDf = 0;

    static int cursor = 2;

    /**
     * Builds hit rectangles for the grow panel. The spare height is split into six equal gaps
     * around four text lines and image 10099. Focus starts on the grow button (growCursor 3) with
     * a count of 1.
     */
    static void layoutSkillList() {
        int nimbusHeight = (panelRect[3] - ScriptGraphics.getFontHeight() * 4 - ScriptResourceApi.getImageHeight(10099, 0)) / (1 + 4 + 1);
        int jiqiw = ScriptResourceApi.getImageWidth(2089, 0);
        int jiqih = ScriptResourceApi.getImageHeight(2089, 0);
        int addy = panelRect[1] + nimbusHeight * 4 + ScriptResourceApi.getImageHeight(10099, 0);
        int addy2 = addy + ScriptGraphics.getFontHeight() * 2;
        int textwidth = ScriptGraphics.stringWidth(TextLoader.getText(2436, "di_保底次数", null));
        // The count field width is taken from a sample string plus 10 px padding.
        int txtwidth2 = ScriptGraphics.stringWidth("四个字大加一") + 10;
        int extend = TipDialog.getFrameWidth(11);
        hitRects = new int[][]{{
                panelRect[0] + 15 + textwidth + jiqiw, addy2, txtwidth2, extend
        }, {panelRect[0] + 10 + textwidth, addy2 + ScriptGraphics.getFontHeight() + nimbusHeight, jiqiw, jiqih
        }, {panelRect[0] + 15 + textwidth + jiqiw, addy2 + ScriptGraphics.getFontHeight() + nimbusHeight + (extend - jiqih) / 2, txtwidth2, extend
        }, {
                textwidth + (panelRect[0] + 5 + 15) + jiqiw + txtwidth2, addy2 + ScriptGraphics.getFontHeight() + nimbusHeight, jiqiw, jiqih
        }, {outerBounds[0] + 5, outerBounds[1] + outerBounds[3] - buttonHeight - 5, buttonWidth, buttonHeight
        }, {outerBounds[0] + (outerBounds[2] - buttonWidth) / 2, outerBounds[1] + outerBounds[3] - buttonHeight - 5, buttonWidth, buttonHeight
        }

        };
        cursor = 1;
        if (flagByteDf == 1) {
        }
        cursorSprite = 1;
        growCursor = 3;
    }

    /**
     * Reads a typed count and moves focus. growCursor 0..4 maps to minus, input, plus, grow and
     * explanation, matching hitRects[1]..[5]. It always returns -1.
     */
    static int handleGrowInput() {
        String tc = ScriptSystem.getLabel("GrowUpInput_Count");
        // Ignores empty, non-numeric and unchanged text. Anything of 4 or more characters is also
        // ignored, so at most 999 reaches the clamping below.
        if (!tc.equals("") && ScriptUtil.isNumeric(tc) && !tc.equals(cursorSprite + "") && tc.length() < 4) {
            int tcc = ScriptUtil.parseInt(tc);
            // The count is clamped to 1..owned item 286, but never below 1 and never above 99. For
            // example, owning 150 gives at most 99, and owning 0 still gives 1.
            if (tcc < 1) {
                cursorSprite = 1;
            } else if (tcc > RoleTable.getItemCount((long) 286))
            {
                cursorSprite = ScriptMath.max(1, RoleTable.getItemCount((long) 286));
            } else {
                cursorSprite = tcc;
            }
            cursorSprite = ScriptMath.min(cursorSprite, 99);
            // The label is removed once read, so the same entry is not applied on the next frame.
            ScriptSystem.removeLabel("GrowUpInput_Count");
        }
        if (ScriptSystem.hasState(2)) {
            // Moving past the last button parks growCursor at 4 and hands focus to cursor 5.
            // Moving before the first parks it at 0 and hands focus to cursor 0.
            growCursor = (growCursor + 1);
            if (growCursor > 4) {
                growCursor = 4;
                cursor = 5;
            }
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(1)) {
            growCursor = (growCursor - 1);
            if (growCursor < 0) {
                growCursor = 0;
                cursor = 0;
            }
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[1][0], hitRects[1][1], hitRects[1][2], hitRects[1][3])) {
            growCursor = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[2][0], hitRects[2][1], hitRects[2][2], hitRects[2][3])) {
            growCursor = 1;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[3][0], hitRects[3][1], hitRects[3][2], hitRects[3][3])) {
            growCursor = 2;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[4][0], hitRects[4][1], hitRects[4][2], hitRects[4][3])) {
            growCursor = 3;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlags(1, hitRects[5][0], hitRects[5][1], hitRects[5][2], hitRects[5][3])) {
            growCursor = 4;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        }
        return -1;
    }

    /**
     * Runs the button under growCursor. The plus button uses the same 1..item 286..99 bounds as
     * typed input.
     */
    static void handleGrowInputAction() {
        if (growCursor == 0) {
            cursorSprite = (cursorSprite - 1);
            if (cursorSprite < 1)
                cursorSprite = 1;
        } else if (growCursor == 1) {
            ScriptSystem.createLabel("GrowUpInput_Count", TextLoader.getText(2429, "di_输入培养次数", null), "" + cursorSprite, 1, 1, 3, 0, false
            );
        } else if (growCursor == 2) {
            cursorSprite = (cursorSprite + 1);
            if (cursorSprite > RoleTable.getItemCount((long) 286))
                cursorSprite = ScriptMath.max(RoleTable.getItemCount((long) 286), 1);
            cursorSprite = ScriptMath.min(99, cursorSprite);
        } else if (growCursor == 3) {
            // A general with no growth left gets a tip and no request is sent.
            int i = GeneralCache.indexOf(cityKind, generalIds[selectedIndex2]);
            if (GeneralCache.getGrowthLeft(cityKind, i) == 0) {
                TipDialog.showTip(TextLoader.getText(2426, "di_将领成长值已满",
                        null));
                return;
            }
            // growUpPacket only builds the payload; it is queued here with id 4725 and the chosen
            // count as the days field.
            PacketBuffer.addPacket((short) 4725,
                    growUpPacket(GeneralCache.getGeneralId(cityKind, i),
                            (short) cursorSprite)

            );
            TipDialog.showWaiting(TextLoader.getText(2428, "di_请求将领培养中", null));
        } else if (growCursor == 4) {
            // busy is set while the explanation panel is shown.
            busy = true;
            BattleScreen.showIlluPanel(TextLoader.getText(2427, "di_将神魂说明",
                    null), (short) 1628, null, 0);
        }
    }


    static byte flagByteL;
    static byte cityKind;
    static int selectedIndex2;
    static int equipMode;
}
