package valneRen.game;

import java.lang.reflect.Array;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.HeroTable;
import valneRen.data.PageData2;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.ScriptData;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.InfoTable;
import valneRen.game.comUI.ItemGroups;

public class ProfileSync {

    // ========= State =========
    static int selIdx = 0;
    static byte phase = 0;
    static final byte STATE_IDLE = 0;
    static final byte STATE_CATEGORY_SELECT = 1;
    static final byte STATE_MENU_OPEN = 2;
    static final byte STATE_CONFIRM = 3;
    static final byte STATE_RESULT = 4;
    static final byte STATE_TEXT_INPUT = 5;
    static final byte STATE_SEARCH = 6;
    static final byte STATE_PAGE = 7;
    static final byte STATE_BACK = 8;
    static final byte STATE_DETAIL = 9;
    static int generalIndex;
    static int menuIndex;
    static String gpage_text;
    static int pendingAmount;
    static short[][][] _rectColors;
    static short[][][] _rectPositions;
    static short[][] _rectBorderColors;
    public static byte gpage_widget;
    static int CurrentValIntSubArray;
    public static boolean bulist_show;
    static byte viewMode;
    static byte generalType;
    public static long[] currentEntries;
    static String[] _gen_array;
    static String[] _gen_array2;

    static final int _gameWidth = ScriptUtil.getScreenWidth();
    static final int _gameHeight = ScriptUtil.getScreenHeight();
    static int _listH = (_gameWidth * 3) / 240;
    static int _itemH = (_gameHeight * 3) / 320;
    static int _titleW = 0;
    static int _titleH = 0;
    static int _titleY = Painter.scaleSize(8);
    static int _detailH = _listH * 2 + 40;
    static int _msgW = _listH * 2 + 60;
    static byte GACHA_POOL = 0;
    static short TEXT_DETAIL = 2126;
    static short TEXT_NOT_ENOUGH = 2742;
    static short CANCEL_ITEM_ICON = 2747;
    static short PRODUCTION = 2760;
    static short SOLDIER = 2758;
    static String[] popupKeys = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
    static String RESPONSING = "responsing";
    static int logRow = 2;
    static short[] CONFIRM_RECT = new short[4];
    static String TITLE_LEVEL_UP = "generalstateinfo";
    static int currentPass = 0;

    static void handleProductionDetailUpdate() {
        String task;
        if (menuIndex == STATE_DETAIL) {
            task = TextLoader.getText(2297, "", (String[][]) null);
            Painter.showText(task);
        } else {
            int index = GeneralCache.indexOfEntry(generalType, currentEntries[generalIndex]);
            String[] tabs = {"", "", "", "", "", ""};
            int hour;
            if (gpage_text.equals(tabs[0])) {
                if (menuIndex == STATE_IDLE) {
                    phase = 12;
                    StatePanel.openPage(4, 4630);
                } else {
                    task = TextLoader.getText(1264, "", (String[][]) null);
                    Painter.showText(task);
                }
            } else if (gpage_text.equals(tabs[1])) {
                hour = GeneralCache.getSlotJ(generalType, index) - GeneralCache.getSlotI(generalType, index);
                pendingAmount = hour;
                if (hour > 0) {
                    phase = 6;
                    task = TextLoader.getText(1265, "",
                            new String[][]{{"", "" + GeneralCache.getSlotE(generalType, index, 1)}})
                            + "\n" + TextLoader.getText(1237, "", (String[][]) null)
                            + GeneralCache.getSlotI(generalType, index) + "/"
                            + (GeneralCache.getSlotJ(generalType, index))
                            + "\n" + TextLoader.getText(836, "", (String[][]) null) +
                            Role.getCoin() + "\n" + TextLoader.getText(837, "", (String[][]) null) +
                            UserSession.getLastLoginTime();
                    ActionDispatcher.showConfirm(1L, hour, task,
                            TextLoader.getText(1266, "", (String[][]) null));
                } else {
                    task = TextLoader.getText(1267, "", (String[][]) null);
                    Painter.showText(task);
                }
            } else if (gpage_text.equals(tabs[2])) {
                if (menuIndex == STATE_IDLE) {
                    if (GeneralCache.getSlotO(generalType, index) < GeneralCache.getSlotOMax(generalType, index)) {
                        phase = 12;
                        StatePanel.openPage(5, 4632);
                    } else {
                        task = TextLoader.getText(1268, "", (String[][]) null);
                        Painter.showText(task);
                    }
                } else {
                    task = TextLoader.getText(1264, "", (String[][]) null);
                    Painter.showText(task);
                }
            } else if (gpage_text.equals(tabs[3])) {
                task = TextLoader.getText(638, "",
                        new String[][]{{"", _gen_array[generalIndex]}});
                Painter.showTextWithType(task, 0);
                phase = 20;
            } else if (gpage_text.equals(tabs[4]) || gpage_text.equals(tabs[5])) {
                if (menuIndex == STATE_IDLE) {
                    phase = 12;
                    int marchLimit = GeneralCache.getCountU(generalIndex);
                    if (marchLimit >= 0) {
                        StatePanel.openMenu(new short[]{(short) marchLimit}, 4650);
                    } else {
                        StatePanel.openPage(GeneralCache.getFirstS(), 4650);
                    }
                } else {
                    task = TextLoader.getText(1264, "", (String[][]) null);
                    Painter.showText(task);
                }
            }
        }
    }

    static void renderDefaultView() {
        int texty = CONFIRM_RECT[1] + 5;
        int textx = CONFIRM_RECT[0] + 5;
        int infocena;
        short maxpoint;
        if (GACHA_POOL == 2) {
            maxpoint = InfoTable.getPanelRect("Infopanel_State")[5];
            InfoTable.showPanel("Infopanel_State", CONFIRM_RECT[0] + CONFIRM_RECT[2] - 7, CONFIRM_RECT[1] + 3, CONFIRM_RECT[3] - 6);
            infocena = texty - maxpoint;
        } else {
            maxpoint = InfoTable.getPanelRect(TITLE_LEVEL_UP)[5];
            InfoTable.showPanel(TITLE_LEVEL_UP, CONFIRM_RECT[0] + CONFIRM_RECT[2] - 7, CONFIRM_RECT[1] + 3, CONFIRM_RECT[3] - 6);
            infocena = texty - maxpoint;
        }
        int[] clip = ScriptGraphics.getClip();
        int FLOAT = 5;
        if (Palette.screenHeight <= 240) {
            FLOAT = 0;
        }
        ScriptGraphics.setClip(CONFIRM_RECT[0], CONFIRM_RECT[1] + FLOAT, CONFIRM_RECT[2], CONFIRM_RECT[3] - FLOAT - FLOAT);
        try {
            int indexActor = GeneralCache.indexOfEntry(generalType, currentEntries[generalIndex]);
            int counter = ScriptData.getKindByKey(currentEntries[generalIndex]);
            int index = ScriptData.findIndexOfKeyRow(currentEntries[generalIndex]);
            String falg = TextLoader.getText(2088, "", (String[][]) null);
            if (index >= 0) {
                falg = ScriptData.getPhaseLabel(ScriptData.getTierOf(index));
            }
            String title = ScriptData.getNameByKey(currentEntries[generalIndex]);
            if (counter == 3) {
                title = TextLoader.getText(1275, "", new String[][]{{"", title}});
            } else if (counter == 4) {
                title = TextLoader.getText(1276, "", new String[][]{{"", title}});
            } else {
                title = TextLoader.getText(1277, "", new String[][]{{"", falg}, {"", title}});
            }
            String[] infoPrompt = {
                    TextLoader.getText(1278, "", new String[][]{{"", PageDataStore.getName(selIdx)}})
                    , title
                    , TextLoader.getText(1281, "", new String[][]{{"", ScriptData.getTitleByKey(currentEntries[generalIndex])}})
                    , TextLoader.getText(1270, "", (String[][]) null)
                    , TextLoader.getText(1279, "", (String[][]) null)
                    , TextLoader.getText(1280, "", (String[][]) null)
                    , TextLoader.getText(1273, "", (String[][]) null)
                    , TextLoader.getText(1274, "", (String[][]) null)
                    , TextLoader.getText(167, "", (String[][]) null)
                    , ""};
            String canvas = infoPrompt[menuIndex];
            Painter.drawTextAt(canvas, textx, infocena, 0, 6280918);

            infocena = infocena + Palette.lineSpacing;
            String panelDac = TextLoader.getText(31, "", (String[][]) null);
            Painter.drawTextAt(panelDac, textx, infocena, 0, 3381657);
            if (SlotTable.findTagByValue(currentEntries[generalIndex]) < 0) {
                String event = TextLoader.getText(2043, "", (String[][]) null);
                Painter.drawTextAt(event, ScriptGraphics.getTextWidth(panelDac) + textx, infocena, 0, 8321219);
            } else {
                String event = RoleTable.getName(SlotTable.findTagByValue(currentEntries[generalIndex]))
                        + SlotTable.findExtraByValue(currentEntries[generalIndex]) + "/"
                        + GeneralCache.getSlotS(generalType, indexActor);
                Painter.drawTextAt(event, ScriptGraphics.getTextWidth(panelDac) + textx, infocena, 0, 8321219);
            }
            infocena = infocena + Palette.lineSpacing;

            String panelW = TextLoader.getText(1236, "", (String[][]) null);
            String status = TextLoader.getText(1237, "", (String[][]) null);
            String event = TextLoader.getText(2172, "", (String[][]) null);
            String troop = TextLoader.getText(1282, "", (String[][]) null);
            TextLoader.getText(1283, "", (String[][]) null);
            String title3 = TextLoader.getText(708, "", (String[][]) null) + "";
            String animation = TextLoader.getText(1244, "", (String[][]) null);
            String cityName = TextLoader.getText(1240, "", (String[][]) null);
            TextLoader.getText(1243, "", (String[][]) null);
            String[] dolist;
            String[] dodata;
            if (GACHA_POOL == 2) {
                dolist = new String[]{panelW, status, event, troop, troop, title3, animation, cityName, cityName};
                dodata = new String[]{GeneralCache.getSlotW(generalType, indexActor) + "/" + GeneralCache.getSlotX2(generalType, indexActor)
                        , GeneralCache.getSlotI(generalType, indexActor) + "/" + GeneralCache.getSlotJ(generalType, indexActor)
                        , GeneralCache.getSlotO(generalType, indexActor) + "/" + GeneralCache.getSlotOMax(generalType, indexActor)
                        , PageDataStore.getName(selIdx)
                        , Role.getName()
                        , CityTable.getLevelName(PageDataStore.getParentId(selIdx))
                        , GeneralCache.getSlotAb(1, indexActor) + ""
                        , GeneralCache.getSlotAc(1, indexActor) + ""
                        , Painter.formatDuration((long) (GeneralCache.getRemainingAo(indexActor) / 1000))};
            } else {
                String projectName = TextLoader.getText(1284, "", (String[][]) null);
                int index_blip = GeneralCache.getCountU(generalIndex);
                if (index_blip >= 0) {
                    int[][] blip = PageData2.getIntTable(index_blip);
                    if (blip != null && blip.length > 0 && blip[0].length > 0) {
                        projectName = TextLoader.getText(1285, "", (String[][]) null) + "+" + blip[0][0] + "%";
                    }
                }
                long storeCount;
                long total = GeneralCache.getFlagByKey(GeneralCache.indexOfEntry(generalType, currentEntries[generalIndex]));
                storeCount = total / 1000;
                String questTitle = "";
                if (storeCount > 0) {
                    questTitle = TextLoader.getText(1805, "", (String[][]) null) + "" + Painter.formatDuration(storeCount);
                }
                dolist = new String[]{panelW, status, event, projectName, ""};
                dodata = new String[]{GeneralCache.getSlotW(generalType, indexActor) + "/" + GeneralCache.getSlotX2(generalType, indexActor)
                        , GeneralCache.getSlotI(generalType, indexActor) + "/" + GeneralCache.getSlotJ(generalType, indexActor)
                        , GeneralCache.getSlotO(generalType, indexActor) + "/" + GeneralCache.getSlotOMax(generalType, indexActor)
                        , ""
                        , questTitle};
            }

            for (int i = 0; i < dolist.length; i++) {
                String key = dolist[i];
                int bonuxX = CONFIRM_RECT[0] + 5;
                Painter.drawTextAt(key, bonuxX, infocena + Palette.lineSpacing * i, 0, 3381657);
                String setValue = dodata[i];
                int x = ScriptGraphics.getTextWidth(key) + textx;
                Painter.drawTextAt(setValue, x, infocena + Palette.lineSpacing * i, 0, 8321219);
            }
        } catch (Exception e) {
        }
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        showInfoPanel((int) maxpoint, (int) ItemGroups.getSelectedIndex("Infopanel_State"));

        if (GACHA_POOL != 2) {
            ItemGroups.drawGroup("Infopanel_State", logRow == 1, false);
        }
    }

    static void renderGeneralDetail() {
        Palette.applyPalette((short) 2742);
        Painter.drawFilledRect(5, Painter.confirmY + 5, Painter.promptY + 5, _titleW, _titleH);
        ItemGroups.drawSelectedGroup(popupKeys[2], true);
        int pointX = Painter.confirmY + 10;
        int pointY = Painter.promptY + 10;
        int fouce = GeneralCache.indexOfEntry(generalType, currentEntries[generalIndex]);

        ScriptResourceApi.drawImage(TEXT_DETAIL, pointX, pointY, 0);
        Painter.drawTextAt(_gen_array[generalIndex], _listH + pointX + ScriptResourceApi.getImageWidth(TEXT_DETAIL, 0), pointY, 0, 8321219);
        Painter.drawTextAt("(" + _gen_array2[generalIndex] + GeneralCache.getSlotG(generalType, fouce)
                + TextLoader.getText(1586, "", (String[][]) null) + ")", _listH + pointX + ScriptResourceApi.getImageWidth(TEXT_DETAIL, 0)
                + ScriptGraphics.getTextWidth(_gen_array[generalIndex]), pointY, 0, 16383799);
        String s = TextLoader.getText(1237, "", (String[][]) null);
        Painter.drawTextAt(s, _listH + pointX + ScriptResourceApi.getImageWidth(TEXT_DETAIL, 0),
                ScriptGraphics.getLineHeight() + pointY, 0, 8321219);
        String value = "" + GeneralCache.getSlotI(generalType, fouce);
        int valueX = _listH + pointX + ScriptResourceApi.getImageWidth(TEXT_DETAIL, 0);
        Painter.drawTextAt(value, ScriptGraphics.getTextWidth(s) + valueX,
                ScriptGraphics.getLineHeight() + pointY, 0, 16383799);
        pointY = pointY + (ScriptResourceApi.getImageHeight(TEXT_DETAIL, 0) + _itemH);
        ScriptGraphics.setColor(3381657);
        String content = TextLoader.getText(1286, "", (String[][]) null);
        ScriptGraphics.getWrappedTextHeight(content, pointX, pointY, pointX, pointY, _titleW - 10, ScriptGraphics.getLineHeight() * 3);

        // coin line at the bottom of the panel
        pointY = Painter.promptY + 5 + _titleH - ScriptGraphics.getLineHeight() - 5;
        ScriptResourceApi.drawImage(2002, pointX, pointY + 5, 0);
        Painter.drawTextAt("" + Role.getCoin(), pointX + ScriptResourceApi.getImageHeight(2002, 0), pointY, 0, 8321219);
    }

    static void addCommandWithText() {
        _titleW = Painter.contentW - 10;
        _titleH = Painter.contentH - 15 - (_itemH + Painter.scaleSize(8)) * 2;
        int count = 3;
        String content;
        _rectColors = (short[][][]) Array.newInstance(short.class, new int[]{count, 1, 2});
        _rectPositions = (short[][][]) Array.newInstance(short.class, new int[]{count, 1, 2});
        _rectBorderColors = (short[][]) Array.newInstance(short.class, new int[]{count, 1});
        content = TextLoader.getText(1797, "", (String[][]) null);
        _rectColors[0][0][0] = (short) (Painter.confirmY + 5 + _listH * 2 + ScriptGraphics.getTextWidth(content));
        _rectColors[0][0][1] = (short) ((_gameHeight - ScriptGraphics.getLineHeight() * 4) / 2 + ScriptGraphics.getLineHeight());

        _rectPositions[0][0][0] = (short) ((_titleW - ScriptGraphics.getTextWidth(content)) * 3 / 4);
        _rectPositions[0][0][1] = (short) Painter.scaleSize(8);

        _rectColors[1][0][0] = (short) (Painter.confirmY + 5);
        _rectColors[1][0][1] = (short) (Painter.promptY + Painter.contentH - 5 - _titleY);
        _rectBorderColors[1][0] = gpagecjvalue[16][0];

        _rectPositions[1][0][0] = (short) _detailH;
        _rectPositions[1][0][1] = (short) _titleY;

        _rectColors[2][0][0] = (short) (Painter.confirmY + Painter.contentW - 5 - _detailH);
        _rectColors[2][0][1] = (short) (Painter.promptY + Painter.contentH - 5 - _titleY);
        _rectBorderColors[2][0] = gpagecjvalue[13][0];

        _rectPositions[2][0][0] = (short) _detailH;
        _rectPositions[2][0][1] = (short) _titleY;
        currentPass = 0;
    }

    public static void showProUsePopup() {
        gpage_widget = -1;
        String[] label = {
                "", "",
                ""};
        int h = (Painter.scaleSize(7) + 10) * 3;
        ItemGroups.removeGroup("prousetype", true);
        CommandBuffer.addCommandWithText(label[0], 7, 3217, 3217, "", _msgW);
        CommandBuffer.addCommandWithText(label[1], 7, 3218, 3218, "", _msgW);
        CommandBuffer.addCommandWithText(label[2], 7, 2547, 2547, "", _msgW);
        if (ItemGroups.addMenuGroup("prousetype", (_gameWidth - _msgW) / 2, (_gameHeight - h) / 2, _msgW, h) == 0) {
            ItemGroups.addMenuItem("prousetype", label[0]);
            ItemGroups.addMenuItem("prousetype", label[1]);
            ItemGroups.addMenuItem("prousetype", label[2]);
        }
    }

    public static int getProUseChoice() {
        String key = ItemGroups.moveSelection("prousetype", 3);
        if (key.endsWith("2")) {
            byte v = ItemGroups.getSelectedIndex("prousetype");
            ItemGroups.removeGroup("prousetype", true);
            if (v == 0) {
                return 2;
            } else if (v == 1) {
                return 1;
            } else if (v == 2) {
                return 0;
            }
        }
        return -1;
    }

    public static void drawProUseBox() {
        Painter.drawFilledRect(4, ItemGroups.getGroupRect("prousetype")[0] - 5,
                ItemGroups.getGroupRect("prousetype")[1] - 5,
                ItemGroups.getGroupRect("prousetype")[2] + 10,
                ItemGroups.getGroupRect("prousetype")[3] + 10);
        ItemGroups.drawGroup("prousetype", true, true);
    }

    static void showSurePopup() {
        ItemGroups.removeGroup(popupKeys[1], false);
        int w = CommandBuffer.getValue(labelKeys[11]);
        int h = (Painter.scaleSize(8) + _itemH) * 2;
        if (ItemGroups.addMenuGroup(popupKeys[1],
                (_gameWidth - w) / 2,
                Painter.lineOrigin + Painter.submitY - _itemH - 5 - h, w, h) == 0) {
            ItemGroups.addMenuItem(popupKeys[1], labelKeys[11]);
            ItemGroups.addMenuItem(popupKeys[1], labelKeys[12]);
        }
        _titleW = Painter.contentW - 10;
        _titleH = Painter.contentH - 10 - _itemH * 2 - h;
        CurrentValIntSubArray = HeroTable.indexOfKey((long) PageData2.getTable(3)[0]);
    }

    static void handleSurePopup() {
        String type = parseTabName(popupKeys[1]);
        if (type.equals(labelKeys[11])) {
            phase = 12;
            StatePanel.openPage(3, 4637);
        } else if (type.equals(labelKeys[12])) {
            phase = 2;
        } else if (type.equals(RESPONSING)) {
        }
    }

    static void idleUpdate() {

    }

    static void showIllustration() {
        StatePanel.openIllustration(0, null, (short) 2762);
    }

    static void checkIllustrationClosed() {
        if (StatePanel.getChoice() == 0) {
            phase = 2;
        }
    }

    static void closeIllustration() {
        StatePanel.resetChoice();
    }

    public static void initTraining() {
        _titleW = Painter.contentW - 10;
        _titleH = Painter.contentH - 10 - _titleY;
        String[] label = {
                "", ""};
        int h = Painter.lineOrigin + Painter.submitY - 5 - _titleY;
        ItemGroups.removeGroup("trainning", true);
        CommandBuffer.addCommandWithText(label[0], 8, 2657, 2657, "", _msgW);
        CommandBuffer.addCommandWithText(label[1], 8, 2547, 2547, "", _msgW);
        ItemGroups.addGroup("trainning");

        ItemGroups.addPositionedItem("trainning", label[0], Painter.confirmY + 5, h);
        ItemGroups.addPositionedItem("trainning", label[1], Painter.confirmY + Painter.contentW - 5 - _msgW, h);
        bulist_show = false;
    }

    public static int updateTraining() {
        if (bulist_show) {
            int input = Painter.pollResult();
            if (input == 0) {
                requestPracticeCancel(currentEntries[generalIndex]);
                Painter.showMessage(TextLoader.getText(1290, "", (String[][]) null));
                return 0;
            } else if (input == 1) {
                bulist_show = false;
            }
        } else {
            if (ScriptSystem.hasState(0x40000)) {
                Painter.resetTimer();
                ItemGroups.setSelectedIndex("trainning", 1);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(0x20000)) {
                Painter.resetTimer();
                ItemGroups.setSelectedIndex("trainning", 0);
                ScriptSystem.resetCounters();
            }
            String key = ItemGroups.moveSelection("trainning", 3);
            if (key.endsWith("2")) {
                byte v = ItemGroups.getSelectedIndex("trainning");
                if (v == 0) {
                    bulist_show = true;
                    Painter.showTextWithType(TextLoader.getText(1291, "", (String[][]) null), 0);
                } else if (v == 1) {
                    return 0;
                }
            }
        }
        return -1;
    }
}
