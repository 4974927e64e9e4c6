package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.GeneralCache;
import valneRen.data.PageData2;
import valneRen.data.RecordTable;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class ProfileSync {
    final static int lineHeight = ScriptGraphics.getLineHeight();
    public static String commandName;
    public static byte checkFlagA;
    public static byte checkFlagB;
    public static boolean configEnabled;
    static byte recruitKind = 0;
    public static int checkSkill;
    static int panelWidth2 = 0;
    static int panelHeight2 = 0;
    public static short[] skillIds;
    public static String skillLabel;
    public static int checkSkillType;
    public static long checkSkillCost;
    static int buttonHeight = Painter.getFrameWidth(8);
    static int buttonWidth = unitSize * 2 + 40;
    static int popupWidth = unitSize * 2 + 60;
    static short[] panelRect = new short[4];
    public static byte menuState;
    static int[][] hitRects;
    static boolean flushPending;
    public static byte skillbookState;
    static int selectedIndex2;
    public static long[] generalIds;
    static byte generalTab;
    public static boolean showHint;
    static int cursor = 2;
    static byte cityKind;
    static short[] listRowPos;
    static int growCursor;
    static short[] firstButtonRect;
    static int cursorSprite;
    static short[] skillTextBuf;
    public static boolean checkRunning;
    static short[] leftActionRect;
    static short[] rightActionRect;
    static short[] centerActionRect;

    static void drawDetails2() {
        int i = panelRect[3] - ScriptGraphics.getLineHeight() * 4 - ScriptResourceApi.getImageHeight(10099, 0);
        int j = i / 6;
        int k = panelRect[1] + j;
        int l = ScriptResourceApi.getImageWidth(10099, 0);
        ScriptResourceApi.drawImage(10099, panelRect[0] + (panelRect[2] - l) / 2, ScriptGraphics.getLineHeight() + k + j, 0);
        ScriptGraphics.setColor(8321219);
        ScriptGraphics.getWrappedTextHeight(TextLoader.getText(2425, "", null), panelRect[0] + 5, k, panelRect[0] + 5, k, panelRect[2], ScriptGraphics.getLineHeight() * 2);
        k += ScriptGraphics.getLineHeight() + j;
        ScriptGraphics.setColor(16777215);
        int i1 = RoleTable.sumRoleValues(286L);
        if (i1 > 999)
            ScriptGraphics.drawText("999+", panelRect[0] + (panelRect[2] + l) / 2 - ScriptGraphics.getTextWidth("999+"), ScriptResourceApi.getImageHeight(10099, 0) + k - ScriptGraphics.getLineHeight(), 0);
        else
            ScriptGraphics.drawText("" + i1, panelRect[0] + (panelRect[2] + l) / 2 - ScriptGraphics.getTextWidth("" + i1), ScriptResourceApi.getImageHeight(10099, 0) + k - ScriptGraphics.getLineHeight(), 0);

        ScriptGraphics.setColor(8321219);
        ScriptGraphics.drawText(TextLoader.getText(2438, "", null), panelRect[0] + (panelRect[2] - ScriptGraphics.getTextWidth(TextLoader.getText(2438, "", null))) / 2, k + ScriptResourceApi.getImageHeight(10099, 0), 0);
        k += ScriptResourceApi.getImageHeight(10099, 0) + j;
        int j1 = GeneralCache.indexOfEntry(cityKind, generalIds[selectedIndex2]);
        Painter.drawTextOutlined(TextLoader.getText(1238, "", null) + GeneralCache.getSlotU(cityKind, j1), panelRect[0] + 5, k, 8321219, 0, 0);
        k += ScriptGraphics.getLineHeight() + j;
        Painter.drawTextOutlined(TextLoader.getText(2436, "", null), panelRect[0] + 5, k, 8321219, 0, 0);
        k += ScriptGraphics.getLineHeight() + j;
        Painter.drawTextOutlined(TextLoader.getText(2437, "", null), panelRect[0] + 5, k, 8321219, 0, 0);
        Painter.drawFramedBox(hitRects[0][0], hitRects[0][1], 11, hitRects[0][2], false);
        Painter.drawFramedBox(hitRects[2][0], hitRects[2][1], 11, hitRects[2][2], false);
        int k1 = ScriptResourceApi.getImageWidth(2089, 0);
        int l1 = ScriptResourceApi.getImageHeight(2089, 0);
        int i2 = ScriptResourceApi.getImageWidth(2094, 0);
        int j2 = ScriptResourceApi.getImageHeight(2094, 0);
        ScriptResourceApi.drawImage(2089, hitRects[1][0], hitRects[1][1], 0);
        ScriptResourceApi.drawImage(2094, hitRects[1][0] + (k1 - i2) / 2, hitRects[1][1] + (l1 - j2) / 2, 2);
        ScriptResourceApi.drawImage(2089, hitRects[3][0], hitRects[3][1], 0);
        ScriptResourceApi.drawImage(2094, hitRects[3][0] + (k1 - i2) / 2, hitRects[3][1] + (l1 - j2) / 2, 0);
        ScriptResourceApi.getImageHeight(Painter.iconSizes[5], 0);
        short[] labelValues = {};
        if (labelValues[1] == 0) {
            i1 = Painter.drawLabelWidth(5, 1, -1, hitRects[0][0], hitRects[0][1], false);
            Painter.drawIcon(11, 5, hitRects[0][0] + (hitRects[0][2] - i1) / 2, hitRects[0][1]);
            Painter.drawIcon(13, 5, hitRects[0][0] + (hitRects[0][2] - i1 * 3) / 2, hitRects[0][1]);
            Painter.drawIcon(13, 5, hitRects[0][0] + (i1 + hitRects[0][2]) / 2, hitRects[0][1]);
        } else {
            i1 = Painter.drawLabelWidth(5, 1, -1, hitRects[0][0], hitRects[0][1], false);
            int l2 = Painter.drawLabelWidth(5, labelValues[0], -1, hitRects[0][0], hitRects[0][1], false);
            Painter.drawIcon(11, 5, hitRects[0][0] + (hitRects[0][2] - i1) / 2, hitRects[0][1]);
            Painter.drawLabelWidth(5, labelValues[0], -1, hitRects[0][0] + (hitRects[0][2] - i1) / 2 - l2, hitRects[0][1], true);
            Painter.drawLabelWidth(5, labelValues[1], -1, hitRects[0][0] + (hitRects[0][2] + i1) / 2, hitRects[0][1], true);
        }

        i1 = Painter.drawLabelWidth(5, cursorSprite, -1, hitRects[2][0], hitRects[2][1], false);
        Painter.drawLabelWidth(5, cursorSprite, -1, hitRects[2][0] + (hitRects[2][2] - i1) / 2, hitRects[2][1], true);
        Painter.drawCenteredFrame(hitRects[4][0], hitRects[4][1], 8, hitRects[4][2], 8116, cursor == 1 && growCursor == 3);
        Painter.drawCenteredFrame(hitRects[5][0], hitRects[5][1], 8, hitRects[5][2], 2659, cursor == 1 && growCursor == 4);
        if (cursor == 1) {
            switch (growCursor) {
            case 0:

            case 1:
                break;

            case 2:
                break;

            }
            Painter.drawPanel(3, hitRects[growCursor + 1][0] - 5, hitRects[growCursor + 1][1] - 5, hitRects[growCursor + 1][2] + 10, hitRects[growCursor + 1][3] + 10);
        }
    }

    public static void loadSkillBook() {
        skillIds = RoleTable.getRoleIdsByKind(6);
        if (skillIds.length <= 0)
            menuState = 0;
        else
            menuState = 2;
        if (menuState == 0)
            Painter.showTip(TextLoader.getText(1337, "", null), 0);
        else if (menuState == 2) {
            int i = getSelectedSkill();
            setupSkillBook();
            consumeSkillBook(i);
        }
    }

    public static int updateSkillBook() {
        int i = 0;
        if (menuState == 0) {
            int j = Painter.pollResult();
            switch (j) {
            case 0:
                return i;

            case 1:
                return i;
            }
        } else {
            if (menuState == 2)
                return handleSkillBookInput();
            if (menuState == 4 && updateSkillCheck() >= 0)
                loadSkillBook();
            return -1;
        }
        return -1;
    }

    public static void tickSkillBook() {
        if (menuState == 0)
            Painter.clearPanel();
        else if (menuState == 2)
            drawSkillBook();
        else if (menuState == 4)
            drawSkillCheckTick();
    }

    public static void setupSkillBook() {
        skillLabel = TextLoader.getText(1360, "", null);
        String buttonNames[] = {
            "", ""
        };
        panelWidth2 = Painter.panelWidth - 10;
        panelHeight2 = Painter.measureWrappedHeight(skillLabel, panelWidth2 - 10) + 10;
        ItemGroups.removeGroup("skillbook", true);
        CommandBuffer.addCommandWithText(buttonNames[0], 8, 2658, 2658, "", buttonWidth);
        CommandBuffer.addCommandWithText(buttonNames[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("skillbook") == 0) {
            int i = Painter.panelY + Painter.panelHeight - 5 - buttonHeight;
            ItemGroups.addPositionedItem("skillbook", buttonNames[0], Painter.panelX + 5, i);
            ItemGroups.addPositionedItem("skillbook", buttonNames[1], Painter.panelX + Painter.panelWidth - 5 - buttonWidth, i);
        }
        ListManager.removeList("skillbook");
        if (ListManager.addList("skillbook", new short[] {}) == 0 && skillIds != null)
            for (int j = 0; j < skillIds.length; j++)
                ListManager.appendItem("skillbook", lineHeight + 6);

        skillbookState = 0;
    }

    public static int getSelectedSkill() {
        return ListManager.getCursor("skillbook");
    }

    public static int handleSkillBookInput() {
        int i = 3;
        int j = 0;
        int k = Painter.getTipState();
        int l = 0;
        // keys and list input are only handled while no tip is shown
        if (k == 0) {
            if (ScriptSystem.hasState(131072)) {
                skillbookState = 1;
                Painter.resetTimer();
                ItemGroups.setSelectedIndex("skillbook", 0);
                ScriptSystem.resetCounters();
                return -1;
            }
            if (ScriptSystem.hasState(262144)) {
                skillbookState = 1;
                Painter.resetTimer();
                ItemGroups.setSelectedIndex("skillbook", ItemGroups.getFreeItemSlot("skillbook") - 1);
                ScriptSystem.resetCounters();
                return -1;
            }
            if (ItemGroups.getSelectedIndex("skillbook") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && skillbookState == 1) {
                skillbookState = 0;
                ScriptSystem.resetCounters();
                return -1;
            }
            String s = ItemGroups.moveSelection("skillbook", 3);
            if (s.endsWith("2")) {
                l = 1;
                ScriptSystem.resetCounters();
            } else if (s.endsWith("1")) {
                skillbookState = 1;
                ScriptSystem.resetCounters();
                return -1;
            }
            i = skillbookState != 0 ? 2 : i;
            int i1 = ListManager.updateInput("skillbook", i);
            if (ListManager.getItemCount("skillbook") > 0 || skillbookState != 0)
                if (i1 == ListManager.getItemCount("skillbook") && skillbookState == 0) {
                    skillbookState = 1;
                    ScriptSystem.resetCounters();
                } else if (i1 <= -100)
                    skillbookState = 0;
                else if (i1 >= 10000) {
                    skillbookState = 0;
                    l = 1;
                }
        }
        if (k == 2 || l != 0)
            if (skillbookState == 0) {
                menuState = 4;
                selectGeneral(skillIds[ListManager.getCursor("skillbook")], generalIds[selectedIndex2]);
            } else if (skillbookState == 1) {
                byte selected = ItemGroups.getSelectedIndex("skillbook");
                if (selected == 0)
                    Painter.showTip(TextLoader.getText(68, "", null));
                else if (selected == 1) {
                    skillLabel = null;
                    ItemGroups.removeGroup("skillbook", true);
                    return j;
                }
            }
        return -1;
    }

    public static void drawSkillBook() {
        Palette.setTitle(TextLoader.getText(1355, "", null));
        ItemGroups.drawGroup("skillbook", skillbookState == 1, true);
        short left = (ListManager.getStats("skillbook"))[0];
        short top = (ListManager.getStats("skillbook"))[1];
        short width = (ListManager.getStats("skillbook"))[2];
        short height = (ListManager.getStats("skillbook"))[3];
        if (ListManager.getItemCount("skillbook") <= 0) {
            Painter.drawPanel(5, left, top - 5, panelWidth2, height + 10);
            Painter.drawTextOutlined(showHint ? TextLoader.getText(1315, "", null) : TextLoader.getText(1316, "", null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            Painter.drawPanel(5, left, top - 5, panelWidth2, height + 10);
            ListManager.drawList("skillbook", left + width, top, height);
            int i = ListManager.getStats("skillbook")[5] / ListManager.getItemCount("skillbook") - 3;
            short scrollY = (ListManager.getStats("skillbook"))[4];
            int clip[] = ScriptGraphics.getClip();
            ScriptGraphics.setClip(left, top - 3, width, height);
            for (int j = 0; j < ListManager.getItemCount("skillbook"); j++) {
                int k = ListManager.itemOffset("skillbook", j);
                if (k + i - scrollY <= 0 || k - scrollY > height)
                    continue;
                boolean flag = ListManager.getCursor("skillbook") == j && skillbookState == 0;
                int l = (top - scrollY) + k;
                Painter.drawCenteredText(left + 5, l + i, 10, width - 10, "", false);
                int i1 = ScriptResourceApi.getImageWidth(2127, 0);
                ScriptResourceApi.drawImage(2127, left + 5, (i - ScriptResourceApi.getImageHeight(2127, 0)) / 2 + l, 0);
                Painter.drawTextAt(PageData2.getName(skillIds[j]) + "" + RoleTable.sumRoleValues((long) skillIds[j]), (left + 10) + i1, l + 3, 0, 8321219);
                if (flag)
                    Painter.drawPanel(3, left - 2, (top + k - 3) - scrollY, width + 4, i + 6);
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        int j1 = top + (height + 10);
        Painter.drawPanel(5, left, j1, panelWidth2, panelHeight2);
        ScriptGraphics.getWrappedTextHeight(skillLabel, left + 5, j1 + 5, left + 5, j1, panelWidth2 - 10, panelHeight2);
    }

    public static int updateSkillCheck() {
        if (!checkRunning)
            return handleSkillCheckInput();
        int i = Painter.pollResult();
        switch (i) {
        case 0:
            sendSkillCtrl(0, checkSkillCost, checkSkill);
            Painter.showTipDefault(TextLoader.getText(1355, "", null));
            return 1;

        case 1:
            checkRunning = false;
            return -1;
        }
        return -1;
    }

    public static void drawSkillCheckTick() {
        if (!checkRunning)
            drawSkillCheck();
        else
            Painter.clearPanel();
    }

    public static int handleSkillCheckInput() {
        int i = -1;
        if (ScriptSystem.hasState(131072)) {
            Painter.resetTimer();
            ItemGroups.setSelectedIndex("skillcheck", 0);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            Painter.resetTimer();
            ItemGroups.setSelectedIndex("skillcheck", ItemGroups.getFreeItemSlot("skillcheck") - 1);
            ScriptSystem.resetCounters();
        } else if (ItemGroups.moveSelection("skillcheck", 3).endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("skillcheck");
            if (selected == 0) {
                checkRunning = true;
                Painter.showTip(TextLoader.getText(1338, "", new String[][] {
                    {
                        "", PageData2.getName(checkSkill)
                    }
                }), 0);
            } else if (selected == 1) {
                ItemGroups.removeGroup("skillcheck", true);
                i = 0;
            }
        }
        return i;
    }

    public static void drawSkillCheck() {
        Palette.setTitleId((short) 2545);
        ItemGroups.drawGroup("skillcheck", true, true);
        int i = Painter.panelX + 5;
        int j = Painter.closeButtonY + 5;
        Painter.drawPanel(5, i, j, panelWidth2, panelHeight2);
        int k = ScriptResourceApi.getImageHeight(2126, 0);
        int l = ScriptResourceApi.getImageWidth(2126, 0);
        ScriptResourceApi.drawImage(2126, i + 5, j + 5, 0);
        Painter.drawTextAt(PageData2.getName(checkSkill), (i + 10) + l, j + 5, 0, 8321219);
        ScriptGraphics.setColor(6280918);
        int i1 = ScriptGraphics.getWrappedTextHeight(PageData2.getAltName(checkSkill), (i + 10) + l, (j + 5) + lineHeight, (i + 10) + l, (j + 5) + lineHeight, (panelWidth2 - l) - 15, panelHeight2);
        int j1 = j + 5 + k >= i1 ? j + 10 + k : i1;
        Painter.drawCenteredText(i, j1, 10, panelWidth2 - 10, "", false);
        j1 += 3;
        Painter.drawTextAt(TextLoader.getText(1317, "", null), i, j1, 0, 3328089);
        j1 += lineHeight;
        ScriptGraphics.setColor(6280918);
        ScriptGraphics.getWrappedTextHeight(RecordTable.getFormattedText(checkSkillType), i + 5, j1, i + 5, j1, panelWidth2 - 10, panelHeight2 - (i1 - (Painter.closeButtonY + 5)));
    }

    static void reset() {

    }
}
