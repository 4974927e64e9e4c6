package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

// 出征页：将领列表绘制与输入处理
public class ExpeditionPage {

    // ==================== 常量 ====================

    static final int FLAG_TWO = 2;
    static final int FLAG_FOUR = 4;

    // ==================== 运行时状态 ====================

    /** 出征类型 */
    static int expedType;
    /** 目标描述，空或"无"表示没有目标 */
    static String guardTag;
    /** 界面状态：0=列表 1=按钮区 3=按钮锁定 */
    static byte expedState;
    /** 已选将领槽位，-1 表示空 */
    static long[] slotIds;
    /** 候选将领 ID */
    static long[] candidateUnits;
    /** 当前按钮标识 */
    static String pendingText;
    /** 已选编制数 */
    static byte selectedCount;
    /** 目标城池规模，决定最低带兵数 */
    static byte cityScale;
    /** 兵种与所需兵数的对应表 */
    private static short[] bufferShorts;
    private static int[] bufferInts;
    static int screenMode;

    // ==================== UI 组件 ====================
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int barUnit = valneRen.game.ExpeditionPage.screenWidth * 5 / 240;
    static int bottomBarHeight = TipDialog.scaledHeight(8);
    static int selectedIndex4 = -1;
    static String panelId = "";
    static String inputValue = "";

    /** 扫荡输入值 */
    static int batchCount = 1;

    /**
     * 绘制出征选将页面
     */
    public static void drawExpedition() {
        BattleScreen.drawPageBackground((short) 2806);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.panelY + 5;
        TipDialog.drawText(PageDataStore.getPageTitle(selectedIndex4), x, y, 0x32C859, 0, 0);
        int x2 = 0;
        if (BattleScreen.screenWidth <= 240) {
            x2 = x + ScriptGraphics.stringWidth(PageDataStore.getPageTitle(selectedIndex4)) + 5;
        } else {
            x2 = (screenWidth - 30) / 2;
        }
        x = x2 + TipDialog.drawNumber(1, selectedCount, -1, x2, y + 3, true);
        TipDialog.drawNumber(1, 5, -1, x + TipDialog.drawSymbol(11, 1, x, y + 3), y + 3, true);

        y = TipDialog.contentY + TipDialog.contentHeight - bottomBarHeight - 5;
        // 绘制列表
        int listX = ListManager.getBounds("expedGene")[0];
        int listY = ListManager.getBounds("expedGene")[1];
        int listW = ListManager.getBounds("expedGene")[2];
        int listH = ListManager.getBounds("expedGene")[3];
        if (ListManager.getCount("expedGene") <= 0) {
            TipDialog.drawBox(5, listX, listY
                    , listW, listH);
            TipDialog.drawText(TextLoader.getText(5,
                    "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10, 0x7EF8C3, 0, 0);

        } else {
            BattleScreen.prepareListArea();
            ListManager.drawScrollBar("", listX + listW, listY, listH);
            // Row height is the list's total content height split evenly over the rows, minus a
            // 3-pixel gap. The count is known to be above zero in this branch, so the division is
            // safe. For example, 300 / 5 - 3 gives 57.
            int h = ListManager.getBounds("expedGene")[5] / ListManager.getCount("expedGene") - 3;
            short downV = ListManager.getBounds("expedGene")[4];
            int cs[] = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int i = 0; i < ListManager.getCount("expedGene"); i++) {
                int posY = ListManager.getItemY("expedGene", i);
                // Rows lying wholly above or below the visible window, after the scroll offset
                // downV is applied, are skipped. This keeps the per-frame cost tied to the visible
                // rows only.
                if (posY + h - downV <= 0 || posY - downV > listH) continue;
                boolean selected = ListManager.getSelectedIndex("expedGene") == i && expedState == 0;
                // 行背景
                TipDialog.drawBox(5, listX, listY + posY - downV
                        , listW, h);
                long candId = candidateUnits[i];
                int genIdx = GeneralCache.indexOf(0, candId);
                // The row background has already been drawn at this point. A candidate missing
                // from GeneralCache therefore shows as an empty box and is never dimmed or
                // highlighted.
                if (genIdx == -1) continue;

                String genName = GeneralCache.getName(0, genIdx);
                int troopType = GeneralCache.getBusyState(0, genIdx);

                // 武将头像
                short avatarResId = TipDialog.getIconId(GeneralCache.getIconTag(0, genIdx), 0);
                int avatarH = ScriptResourceApi.getHeight(avatarResId, 0);
                int avatarW = ScriptResourceApi.getWidth(avatarResId, 0);
                ScriptResourceApi.drawImage(avatarResId, listX + 5, (h - avatarH) / 2 + listY + posY - downV, 0x0, false);
                // 已选标记
                if (slotIds[i] >= 0 && GeneralCache.hasEnoughStamina(candidateUnits[i])) {
                    ScriptResourceApi.drawIcon(1640, listX + 5,
                            listY + 5 + posY - downV, 0x0);
                }
                // 武将名与等级
                int textStartX = listX + avatarW + 10;
                ScriptGraphics.setColor(selected ? 0x4FFEDB : BattleScreen.textColors[2]);
                ScriptGraphics.drawString(genName, textStartX, listY + posY - downV, 0x0);
                ScriptGraphics.setColor(selected ? 0x4FFEDB : BattleScreen.textColors[2]);
                if (troopType == 0) {
                    ScriptGraphics.drawString("(" + TextLoader.getText(
                            32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{
                                    {"\u7b49\u7ea7", "" + GeneralCache.getLevel(0, genIdx)}
                            }) + GeneralCache.getLevelSuffix(0, genIdx) + ")",
                            textStartX + ScriptGraphics.stringWidth(genName) + barUnit,
                            listY + posY - downV, 0x0);

                } else {
                    ScriptGraphics.drawString("(" + SkillTable.busyStateNames[troopType] + ")",
                            textStartX + ScriptGraphics.stringWidth(genName) + barUnit,
                            listY + posY - downV, 0x0);
                }
                // 兵数
                ScriptGraphics.setColor(selected ? 0x32C859 : BattleScreen.textColors[2]);
                ScriptResourceApi.drawIcon(2004, textStartX,
                        listY + posY - downV + 20 + 4, 0x0);
                int countTextX = textStartX + ScriptResourceApi.getWidth(2013, 0);

                long soldierCount2 = SlotTable.getTroopCount(GeneralCache.getArmyId(0, genIdx));
                int bCtn = SlotTable.getTroopType(candidateUnits[i]);
                String text = "";
                // The count text is built only when both the troop count and the troop type are
                // non-negative. A negative value in either one shows the no-troops text instead.
                if (soldierCount2 >= 0 && bCtn >= 0) {
                    text = SlotTable.getTroopCount(GeneralCache.getArmyId(0, genIdx)) + "/"
                            + GeneralCache.getMaxTroops(0, genIdx) + "("
                            + BuildingTable.getTypeName(bCtn) + ")";
                } else {
                    text = TextLoader.getText(30,
                            "di_\u672a\u914d\u5175", null);
                }
                ScriptGraphics.drawString(text, countTextX +
                                barUnit,
                        listY + 20 + posY - downV, 0x0);
                // 兵种图标（右下角）
                if (bCtn >= 0) {
                    short bResId = TipDialog.getIconId(BuildingTable.getIconTag(bCtn), 1);
                    ScriptResourceApi.drawIcon(bResId,
                            listX + listW - 5 - ScriptResourceApi.getWidth(bResId, 0),
                            listY + posY - downV + h
                                    - 5 - ScriptResourceApi.getHeight(bResId, 0), 0x0);
                } else {
                    ScriptResourceApi.drawIcon(2125,
                            listX + listW - 5 - ScriptResourceApi.getWidth(2125, 0),
                            listY + posY - downV + h
                                    - 5 - ScriptResourceApi.getHeight(2125, 0), 0x0);
                }
                // 体力
                ScriptResourceApi.drawIcon(2007, textStartX + 2, listY + 5 + posY - downV + 20 + 16, 0x0);


                ScriptGraphics.drawString(GeneralCache.getStamina(0, genIdx)
                                + "/" + GeneralCache.getMaxStamina(0, genIdx), countTextX + barUnit,
                        listY + posY - downV + 16 + 20, 0x0);
                // When the requirement table is present, a row stays undimmed only if some entry
                // has the same troop type and a requirement no larger than this general's troops.
                // bufferInts must be at least as long as bufferShorts, because it is read by the
                // same index.
                if (bufferShorts != null) {
                    boolean foundFlag = false;
                    for (int m = 0; m < bufferShorts.length; m++) {
                        int requiredAmount = bufferInts[m];
                        // 匹配到兵种相同且兵数足够的记录
                        if (bCtn != bufferShorts[m]
                                || soldierCount2 < requiredAmount) continue;
                        foundFlag = true;
                        break;
                    }
                    if (!foundFlag) {
                        TipDialog.drawBox(8, listX,
                                listY + posY - downV, listW, h);
                    }
                }
                String di游民 = TextLoader.getText(434,
                        "di_\u6e38\u6c11", null);

                boolean foundCountryFlag = di游民
                .equals(ScriptState.getDutyName(Role.getCountryDuty()));
                boolean detectType = guardTag != null
                        && !guardTag.equals(TextLoader.getText(2274,
                        "di_\u65e0", null)) && !guardTag
                        .equals("");
                // These dimming rules mirror the rejections in handleInput, so a dimmed row is one
                // that confirming would refuse. If either side changes, keep the two in step.
                boolean dispatchExist = expedType == 5 || (expedType == 0 && detectType);
                if (dispatchExist
                        || (expedType == 0 && foundCountryFlag)) {
                    // Carried troops are unit size times unit count, and the required minimum
                    // depends on cityScale: 2000 for scale 0, 1000 for 1–2, 500 for 3–4, with 500
                    // as a floor everywhere. For example, size 5 × count 300 = 1500 fails scale 0
                    // but passes scales 1 to 4. genIdx is valid here because rows with index -1
                    // were skipped above.
                    if (GeneralCache.getLevel(0, GeneralCache.indexOf(0, candidateUnits[i])) < 15 // 将领等级需达到 15
                            || BuildingTable.getUnitSize(bCtn) * SlotTable.getUnitCount(candidateUnits[i]) < 500 ||
                            (cityScale == 0 && BuildingTable.getUnitSize(bCtn) * SlotTable.getUnitCount(candidateUnits[i]) < 2000)
                            || ((cityScale == 1 || cityScale == 2) && BuildingTable.getUnitSize(bCtn) * SlotTable.getUnitCount(candidateUnits[i]) < 1000)
                            || ((cityScale == 3 || cityScale == 4) && BuildingTable.getUnitSize(bCtn) * SlotTable.getUnitCount(candidateUnits[i]) < 500)
                            || ((foundCountryFlag &&
                            expedType == 5))
                            || (foundCountryFlag && (bCtn == 0 || bCtn == 1 ||
                            bCtn == 2
                            || bCtn == 3 || bCtn == 4 || bCtn == 6 || bCtn == 10 || bCtn == 13))
                            || (!foundCountryFlag && (bCtn == 0 || bCtn == 1 || bCtn == 2
                            || bCtn == 3 || bCtn == 6 || bCtn == 5 && expedType == 5))
                            || !GeneralCache.hasEnoughStamina(candidateUnits[i])
                            || (SlotTable.getTroopCount(GeneralCache.getArmyId(0, GeneralCache.indexOf(0, candidateUnits[i]))) <= 0 &&
                            expedType != 8)
                            || GeneralCache.getBusyState(0, GeneralCache.indexOf(0, candidateUnits[i])) != 0) {
                        TipDialog.drawBox(8, listX,
                                listY + posY - downV, listW, h);
                    }
                } else if (bCtn == 5 &&
                        (expedType == 5 || expedType == 4 || expedType == 2 ||
                                expedType == 1 || expedType == 6 || expedType == 7)) {
                    TipDialog.drawBox(8, listX,
                            listY + posY - downV, listW, h);
                } else if ((SlotTable.getTroopCount(GeneralCache.getArmyId(0, GeneralCache.indexOf(0, candidateUnits[i])))) <= 0 && expedType != 8) {
                    TipDialog.drawBox(8, listX,
                            listY + posY - downV, listW, h);
                } else if (!GeneralCache.hasEnoughStamina(candidateUnits[i])) {
                    TipDialog.drawBox(8, listX,
                            listY + posY - downV, listW, h);
                } else if (GeneralCache.getBusyState(0, GeneralCache.indexOf(0, candidateUnits[i])) != 0) {
                    TipDialog.drawBox(8, listX,
                            listY + posY - downV, listW, h);
                }

                // 选中边框
                if (selected) {
                    TipDialog.drawBox(3, listX - 2,
                            listY + posY - 3 - downV, listW + 4, h + 6);
                }
            }

            // The clip saved before the loop is restored here, so the buttons and the rest of the
            // page are not cut to the list area.
            ScriptGraphics.setClip(cs[0], cs[1], cs[2], cs[3]);
        }
        // The buttons are highlighted only while focus is in the button area, state 1.
        ItemGroups.drawButtons("expedGene", expedState == 1, false);
    }

    /**
     * 出征页输入处理：将领选择、按钮导航
     * 返回操作码，-1 表示无动作
     */
    public static int handleInput() {
        // -1 means no action. The values 2 to 5 are the operation codes returned below.
        int result = -1;
        String unitId = panelId;
        int buttonIndex = TipDialog.pollAction();
        if (buttonIndex == 0) {
            byte buttonNum = ItemGroups.getFocus(unitId);
            // States 1 and 3 both belong to the button row. In state 3 the buttons are locked, and
            // the two key presses below unlock them, moving focus to the first or the last button.
            if (expedState == 1 || expedState == 3) {

                if (VipPanel.buttonLocked) {
                    if (ScriptSystem.isKeyPressed(2)) {
                        expedState = 1;
                        VipPanel.buttonLocked = false;
                        ItemGroups.setFocus(unitId, 0);
                        ScriptSystem.clearKeys();
                    } else if (ScriptSystem.isKeyPressed(1)) {
                        expedState = 1;
                        VipPanel.buttonLocked = false;
                        ItemGroups.setFocus(unitId, FLAG_FOUR);
                        ScriptSystem.clearKeys();
                    }
                } else {
                    // Moving past either end of the button row, at focus 0 or FLAG_FOUR, locks it
                    // instead of wrapping.
                    if (buttonNum == 0 && ScriptSystem.isKeyPressed(1)) {
                        VipPanel.buttonLocked = true;
                        expedState = 3;
                        ScriptSystem.clearKeys();
                    } else if (buttonNum == FLAG_FOUR
                            && ScriptSystem.isKeyPressed(2)) {
                        VipPanel.buttonLocked = true;
                        expedState = 3;
                        ScriptSystem.clearKeys();
                    }
                }

                // From buttons 1 and 2, the matching direction key sends focus back to the list.
                if (buttonNum == 1 && ScriptSystem.isKeyPressed(2)) {
                    expedState = 0;
                    ScriptSystem.clearKeys();
                } else if (buttonNum == 2 && ScriptSystem.isKeyPressed(1)) {
                    expedState = 0;
                    ScriptSystem.clearKeys();
                }
            }

            if (ScriptSystem.isKeyPressed(131072)) {
                TipDialog.handleSoftKey();
                ItemGroups.setFocus(unitId, 1);
                ScriptSystem.clearKeys();
            } else if (ScriptSystem.isKeyPressed(262144)) {
                TipDialog.handleSoftKey();
                ItemGroups.setFocus(unitId, ItemGroups
                        .getCount(unitId) - 1);
                ScriptSystem.clearKeys();
            }

            // A numeric value from the batch input box is applied only when it differs from
            // batchCount. The frame is then consumed, with the box closed and -1 returned. An
            // input of 0 or a negative number becomes 1.
            String value = ScriptSystem.getInputText("autoaddpower_inputtext");
            // 输入了数字
            if (!value.equals("") && ScriptUtil.isNumeric(value)) {
                int inputNumber = ScriptUtil
                        .parseInt(value);
                // 与原始值不相等
                if (batchCount != inputNumber) {
                    // For type 100 the value is clamped to 1..10: 15 becomes 10 and 0 becomes 1.
                    if (expedType == 100) {
                        if (inputNumber < 1) {
                            batchCount = 1;
                        } else if (inputNumber > 10) {
                            batchCount = 10;
                        } else {
                            batchCount = inputNumber;
                        }
                    } else if (expedType == 101) {
                        batchCount = inputNumber;
                        if (inputNumber < 1) {
                            batchCount = 1;
                        } else if (inputNumber >= VipPanel.maxInputValue) {
                            batchCount = VipPanel.maxInputValue;
                        }
                    }
                    ScriptSystem.closeInput("autoaddpower_inputtext");
                    ScriptSystem.clearKeys();
                    return -1;
                }
            }
            String p = ItemGroups.processInput(unitId, expedState == 1 ?
                    3 : 2);
            // The button result carries its kind as a trailing digit, and the button id is the
            // rest. A trailing "2" means confirm, so this falls through to the confirm branch with
            // the id. A trailing "1" only moves focus.
            if (p.endsWith("2")) {
                expedState = 1;
                pendingText = p.substring(0, p.length() - 1);
                buttonIndex = 2;
            } else if (p.endsWith("1")) {
                expedState = 1;
                pendingText = p.substring(0, p.length() - 1);
                return -1;
            }

            int buttonIndex1 = ListManager.processInput(unitId, expedState == 0 ? 3 : 2);
            if (ListManager.getCount(unitId) != 0) {
                // A list result of 10000 or more means a row was confirmed. A result equal to the
                // count, or -1, means the cursor ran off the bottom or the top into the button
                // row.
                if (buttonIndex1 >= 10000) {
                    expedState = 0;
                    buttonIndex = 2;
                } else if (buttonIndex1 == ListManager.getCount(unitId)) {
                    expedState = 1;
                    ItemGroups.setFocus(unitId, 2);
                    ScriptSystem.clearKeys();
                } else if (buttonIndex1 == -1) {
                    expedState = 1;
                    ItemGroups.setFocus(unitId, 1);
                    ScriptSystem.clearKeys();
                } else if (buttonIndex1 <= -100) {
                    expedState = 0;
                }
            } else if (buttonIndex1 == 0 && expedState == 0) {
                expedState = 1;
            }


        }

        // 确认操作
        if (buttonIndex == 2) {
            // 选将列表
            if (expedState == 0) {

                // The selection cannot be changed while the auto mode at autoIndex is running.
                if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                    TipDialog.showTip(TextLoader.getText(2415,
                            "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
                    return -1;
                }
                // The selected index is used for candidateUnits and slotIds alike, so the two
                // arrays must share length and order.
                int num = ListManager.getSelectedIndex(unitId);
                // The same target test as in drawExpedition decides whether the stricter level,
                // troop and troop-type rules apply.
                if (expedType == 5 ||
                        (expedType == 0 && (guardTag != null && (!guardTag
                                .equals(TextLoader.getText(2274,
                                        "di_\u65e0",
                                        null)) && (!guardTag
                                .equals(""))))))
                {

                    int vType = SlotTable.getTroopType(candidateUnits[num]);
                    String stai = "";
                    if (expedType == 5) {
                        stai = TextLoader.getText(622,
                                "di_\u9a7b\u9632\u57ce\u6c60", null);
                    } else {
                        stai = TextLoader.getText(623,
                                "di_\u653b\u5360\u57ce\u6c60", null);
                    }
                    // 将领等级
                    if (GeneralCache.getLevel(0, GeneralCache
                            .indexOf(0, candidateUnits[num])) < 15) {
                        TipDialog.showTip(stai + TextLoader.getText(624,
                                "di_\u9700\u898115\u7ea7", null));
                        return -1;
                    }

                    // The scale-specific thresholds are checked before the generic 500 floor, so
                    // the tip quotes the right number. For scales 3–4 the floor adds nothing new,
                    // but it still catches any other scale.
                    if (cityScale == 0 && BuildingTable.getUnitSize(vType) * SlotTable.getUnitCount(candidateUnits[num])
                            < 2000) {
                        TipDialog
                                .showTip(stai
                                        + TextLoader
                                        .getText(2475,
                                                "re_\u5e26\u5175\u4e0d\u8db3",
                                                new String[][]{
                                                        {"\u6570\u91cf",
                                                                "2000"}}));
                        return -1;
                    } else if ((cityScale == 1 || cityScale == 2) && BuildingTable.getUnitSize(vType) * SlotTable.getUnitCount(candidateUnits[num])
                            < 1000) {
                        TipDialog
                                .showTip(stai
                                        + TextLoader
                                        .getText(2475,
                                                "re_\u5e26\u5175\u4e0d\u8db3",
                                                new String[][]{
                                                        {"\u6570\u91cf",
                                                                "1000"}}));
                        return -1;
                    } else if ((cityScale == 3 || cityScale == 4) && BuildingTable.getUnitSize(vType) * SlotTable.getUnitCount(candidateUnits[num])
                            < 500) {
                        TipDialog
                                .showTip(stai
                                        + TextLoader
                                        .getText(2475,
                                                "re_\u5e26\u5175\u4e0d\u8db3",
                                                new String[][]{
                                                        {"\u6570\u91cf",
                                                                "500"}}));
                        return -1;
                    } else if (BuildingTable.getUnitSize(vType) * SlotTable.getUnitCount(candidateUnits[num])
                            < 500) {
                        TipDialog.showTip(stai + TextLoader.getText(625,
                                "di_\u9700\u8981\u5e26\u5175", null));
                        return -1;
                    } else if (vType == 0 || vType == 1 || vType == 2
                            || vType == 3
                            || (vType == 5 && expedType == 5)
                            || vType == 6) {
                        TipDialog.showTip(TextLoader
                                .getText(2182,
                                        "re_\u643a\u5e26\u5175\u884c\u4e3a",
                                        new String[][]{
                                                {
                                                        "\u5175\u79cd",
                                                        "\u3001"
                                                                + (expedType != 5 ?
                                                                "" : TextLoader.getText(
                                                                2265,
                                                                "di_\u51b2\u57ce\u8f66",
                                                                null))},
                                                {"\u884c\u4e3a",
                                                        stai}}));
                        return -1;
                    }
                }

                if (SlotTable.getTroopType(candidateUnits[num]) == 5
                        && (expedType == 5 || expedType == 4 || expedType == 2
                        || expedType == 1 || expedType == 6 || expedType == 7)) {

                    TipDialog
                            .showTip(TextLoader
                                    .getText(2262,
                                            "di_\u51b2\u57ce\u8f66\u65e0\u6cd5\u51fa\u5f81",
                                            null));
                    return -1;
                }

                if (SlotTable.getTroopCount(GeneralCache.getArmyId(0, GeneralCache.indexOf(0, candidateUnits[num]))) <= 0
                        && expedType != 8) {
                    TipDialog.showTip(TextLoader.getText(627,
                            "di_\u63d0\u793a\u6ca1\u6709\u914d\u5175", null));
                    return -1;
                }
                if (!GeneralCache.hasEnoughStamina(candidateUnits[num])) {
                    TipDialog.showTip(TextLoader.getText(628,
                            "di_\u63d0\u793a\u4f53\u529b\u4e0d\u8db3\u51fa\u5f81", null));
                    return -1;
                }

                if (GeneralCache.getBusyState(0, GeneralCache.indexOf(0, candidateUnits[num])) != 0) {
                    TipDialog.showTip(TextLoader.getText(629,
                            "di_\u63d0\u793a\u5c06\u9886\u5fd9", null));
                    return -1;
                }
                // 槽位为空则加入，否则取消该项
                if (slotIds[num] < 0) {
                    selectedCount = 0;
                    for (int i = 0; i < slotIds.length; i++) {
                        if (slotIds[i] >= 0) {
                            selectedCount += 1;
                        }
                    }
                    // 已选择数未上限，可以继续添加将领
                    if (selectedCount < 5) {
                        slotIds[num] = candidateUnits[num];
                        selectedCount += 1;
                    } else {
                        TipDialog.showTip(TextLoader.getText(630,
                                "di_\u63d0\u793a\u540c\u65f65\u4e2a", null));
                    }
                } else {
                    // Choosing a filled slot clears it, and the count is recomputed the same way.
                    slotIds[num] = -1L;
                    selectedCount = 0;
                    for (int i = 0; i < slotIds.length; i++) {
                        if (slotIds[i] >= 0) {
                            selectedCount += 1;
                        }
                    }
                }
            } else if (expedState == 1) {
                if (pendingText.equals("saohuang_input")) {

                    // Every batch setting, except viewing records and toggling the mode itself, is
                    // blocked while auto mode runs.
                    if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                        TipDialog.showTip(TextLoader.getText(2415,
                                "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
                        return -1;
                    }

                    ScriptSystem.openInput("autoaddpower_inputtext",
                            inputValue,
                            batchCount + "", 0,
                            1, 2, 1, false);
                    ScriptSystem.clearKeys();
                    return -1;
                } else if (pendingText.equals("saohuang_switch")) {

                    if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                        TipDialog.showTip(TextLoader.getText(2415,
                                "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
                        return -1;
                    }

                    return 2;
                } else if (pendingText.equals("saohuang_open")) {

                    // The general and batch checks apply only when starting. Stopping always goes
                    // through.
                    if (VipPanel.autoStates[VipPanel.autoIndex] == 0) {
                        if (selectedCount == 0) {
                            TipDialog.showTip(TextLoader.getText(616,
                                    "di_\u63d0\u793a\u9009\u62e9\u5c06\u9886", null));
                            return -1;
                        } else if (batchCount <= 0) {
                            TipDialog.showTip(TextLoader.getText(2418,
                                    "di_\u9009\u62e9\u626b\u8361\u7684\u9ec4\u5dfe\u7b49\u7ea7", null));
                            return -1;
                        }
                    }

                    // Each press toggles the mode: it sends 0 to stop when running and 1 to start
                    // when idle. Types 100 and 101 use channels 8 and 10. For other types nothing
                    // is sent, but 4 is still returned.
                    if (expedType == 100) {
                        if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                            VipPanel.sendAutoSwitch((short) 8, 0);
                        } else if (VipPanel.autoStates[VipPanel.autoIndex] == 0) {
                            VipPanel.sendAutoSwitch((short) 8, 1);
                        }
                    } else if (expedType == 101) {
                        if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                            VipPanel.sendAutoSwitch((short) 10, 0);
                        } else if (VipPanel.autoStates[VipPanel.autoIndex] == 0) {
                            VipPanel.sendAutoSwitch((short) 10, 1);
                        }
                    }
                    result = 4;
                } else if (pendingText.equals("saohuang_piliang")) {
                    if (VipPanel.autoStates[VipPanel.autoIndex] == 1) {
                        TipDialog.showTip(TextLoader.getText(2415,
                                "di_\u8bf7\u5148\u4e2d\u6b62\u518d\u4fee\u6539", null));
                        return -1;
                    }
                    result = 3;
                } else if (pendingText.equals("saohuang_record")) {
                    if (expedType == 100) {
                        VipPanel.requestAutoRecord((short) 8);
                    } else if (expedType == 101) {
                        VipPanel.requestAutoRecord((short) 10);
                    }
                    // The waiting tip stays until the record reply arrives. 5 tells the caller a
                    // request is pending.
                    TipDialog.showWaiting(TextLoader.getText(2404,
                            "di_\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u4e2d", null));
                    return 5;
                }
            }
        }
        // This is 3 or 4 from the batch buttons, otherwise -1.
        return result;
    }

}
