/*
 * Runs a scripted walkthrough for new players as a state machine kept entirely in static fields.
 * guideMode picks the map track or the battle track, and step, together with a few small phase
 * counters, picks the handler that runs. On each frame, tick calls the update handler for the
 * current step, and render calls the matching draw routine. An update handler usually waits for a
 * tap inside targetRect or anywhere on screen, then calls the next startStepN. A draw routine dims
 * the screen, leaves targetRect uncovered and places the pointer sprites. Dialog steps share one
 * typewriter engine: setDialogText splits a line into pages, typeNextChar reveals the characters
 * over time, and showTextBox draws the visible part. The map track hands over to the battle track
 * in enterBattleScene, and the end of the battle hands back at startStep21, until markGuideDone
 * sets guideState to 1.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

// 新手引导的整体流程：管理各步骤的切换、对话框/提示框的显示，逐步推进直到引导完成
public class GuideTutorial {
    public static final int pageSize = 4;
    // 引导手指精灵的名字，用来指向需要点击的位置
    public static final String fingerName1 = "guideFingerName1";
    public static final String fingerName2 = "guideFingerName2";
    // 对话框上点击提示精灵的名字
    public static final String mouseName = "guideMouseName";
    // 闪烁矩形精灵，用来高亮屏幕上某个区域
    public static final String flashRectName = "guideFlashRectName";
    // 上一次逐字推进的时间
    public static long lastTypeTime;
    public static final int typeIntervalTicks = 30;
    // 引导状态：-1 未开始，0 进行中，1 已完成
    public static byte guideState = -1;
    // 当前模式：0 主地图引导，1 战斗内引导
    public static byte guideMode = 0;
    // 当前教学步骤序号，决定走到哪一步对应的逻辑
    public static byte step = 0;
    public static byte[] guideData = new byte[0];
    // 当前步骤要高亮点击区域的矩形（x,y,w,h）
    public static short[] targetRect = null;
    // 标记下一次更新时要刷新地图场景
    public static boolean needsRefresh = false;
    // 对话框左侧角色头像的图片 ID
    public static short headImageId = -1;
    // 步骤 4 的子进度：0 显示对话，1 高亮任务栏
    public static byte step4Phase = 0;
    // 步骤 12 的子进度：0 显示对话，1 高亮任务栏
    public static byte step12Phase = 0;
    // 步骤 18 的子进度：0 选择武将，1 点击出征
    static byte step18Phase = 0;
    // 战斗里的一次性提示标记
    public static boolean battleHint2Shown = false;
    /**
     * Set by startBattleStep2 and startBattleStep3 and cleared nowhere in this class, so each of
     * those two battle hints can open at most once after the class loads.
     */
    public static boolean battleHint3Shown = false;
    /**
     * Set inside updateBattleMode while step 4 is active, not in startBattleStep4, so the low-HP
     * trigger stays armed until the first tick after that hint opens.
     */
    public static boolean battleHint4Shown = false;
    // 战斗提示 5 的计时起点，-1 表示不计时
    public static long battleHint5Time = -1L;
    public static boolean battleHint5Shown = false;
    // 所有教学文本都从文本表描述（di_对话N）里取，每个下标对应一段引导台词
    public static final String[] dialogTexts = {
            TextLoader.getText(2242, "di_\u5bf9\u8bdd0", (String[][]) null),
            TextLoader.getText(2243, "di_\u5bf9\u8bdd1", (String[][]) null),
            TextLoader.getText(2244, "di_\u5bf9\u8bdd2", (String[][]) null),
            TextLoader.getText(2245, "di_\u5bf9\u8bdd3", (String[][]) null),
            TextLoader.getText(2246, "di_\u5bf9\u8bdd4", (String[][]) null),
            TextLoader.getText(2247, "di_\u5bf9\u8bdd5", (String[][]) null),
            TextLoader.getText(2248, "di_\u5bf9\u8bdd6", (String[][]) null),
            TextLoader.getText(2249, "di_\u5bf9\u8bdd7", (String[][]) null),
            TextLoader.getText(2250, "di_\u5bf9\u8bdd8", (String[][]) null),
            TextLoader.getText(2251, "di_\u5bf9\u8bdd9", (String[][]) null),
            TextLoader.getText(2252, "di_\u5bf9\u8bdd10", (String[][]) null),
            TextLoader.getText(2253, "di_\u5bf9\u8bdd11", (String[][]) null),
            TextLoader.getText(2254, "di_\u5bf9\u8bdd12", (String[][]) null) };
    /**
     * Measured once while the class initialises, so it depends on dialogTexts being declared above
     * it and on whatever font is current at that moment. setDialogText and showTextBox both use it
     * as the upper limit for the width of the text column.
     */
    public static final int maxTextWidth = ScriptGraphics.getTextWidth(dialogTexts[2]);
    // 是否正在逐字显示对话
    public static boolean typing = false;
    /**
     * Counts 30 ms intervals since the last character was revealed and wraps to 0 at 3, so text
     * appears at about one character per 90 ms. lastTypeTime is set to -1 by setDialogText and to
     * 0 after a page turn, so the first 30 ms check on a fresh page passes at once whenever the
     * clock is well past zero.
     */
    public static int typeTickCount = 0;
    /**
     * Number of characters of the current page that are on screen. showTextBox takes substring(0,
     * typedChars), so this must not exceed the page length; typeNextChar stops counting once it
     * reaches that length.
     */
    public static int typedChars = 0;
    /**
     * The whole line last passed to setDialogText. Page splitting searches this string, while
     * drawing reads only textPages.
     */
    public static String fullText = null;
    // 文本分页列表：一页放不下时拆成两页逐页显示
    public static String[] textPages = null;
    // 当前页索引；小于等于 -100 表示该页已显示完，等待点击翻页
    public static byte pageIndex = -1;

    /**
     * Draw routine for step 9, paired with updateStep9. It paints the tip opened by startStep9
     * over a layer covering the whole screen. closeOverlayB, closeOverlayC and closeOverlayD do
     * the same for steps 13, 22 and 5.
     */
    public static void closeOverlay() {
        // 用半透明矩形覆盖整个屏幕，然后把对话框画在上面
        ScriptGraphics.setColorAlphaClip(0, 50, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
        TipDialog.paint();
    }

    /**
     * Steps 10 and 11 are plain dialog steps: updateGuideMode0 types the line, then moves on after
     * a tap anywhere on screen once typing has finished. Side 1 draws the fixed right-hand head
     * image, and side 0 draws headImageId on the left.
     */
    public static void startStep10() {
        guideMode = 0;
        step = 10;
        setDialogText(dialogTexts[5], 1);
    }

    public static void startStep11() {
        guideMode = 0;
        step = 11;
        setDialogText(dialogTexts[6], 0);
    }

    /**
     * Opens the step-12 dialog and computes in advance the task-bar rectangle that phase 1
     * highlights. targetRect is written in place here, so it must already be an array of at least
     * four elements.
     */
    public static void startStep12() {
        guideMode = 0;
        step = 12;
        setDialogText(dialogTexts[7], 1);
        // 任务栏位置，平台 3 使用另一套布局
        int width = CityMapPanel.pageSpriteIdC + 3;
        int height = ScriptResourceApi.getImageHeight(1919, 0) + 100;
        int x = CityMapPanel.pageSpriteIdA - 3;
        short y = CityMapPanel.pageSpriteIdB;
        // Platform 3 layout: the frame sits against the right screen edge, one pixel past it,
        // below image 7774. The tap rect is moved 6 px in from the left and made 10 px narrower.
        // For example, a 480 px screen and a 120 px frame give x 361, so the rect starts at 367
        // and is 110 wide.
        if (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3) {
            width = ScriptResourceApi.getImageWidth(7756, 0);
            height = ScriptResourceApi.getImageHeight(7756, 0) + 100 - 1;
            x = BattleScreen.screenWidth - width + 1;
            y = (short) (1 + ScriptResourceApi.getImageHeight(7774, 0));
            targetRect[0] = (short) (x + 6);
            targetRect[1] = y;
            targetRect[2] = (short) (width - 10);
            targetRect[3] = (short) height;
        } else {
            targetRect[0] = (short) x;
            targetRect[1] = y;
            targetRect[2] = (short) width;
            targetRect[3] = (short) height;
        }
        // Reset here so the step starts in its dialog phase even if an earlier run left the
        // counter at 1.
        step12Phase = 0;
    }

    public static void updateStep12() {
        if (step12Phase == 0) {// 先逐字显示对白
            typeNextChar();
            // 文字打完后点击屏幕，进入高亮任务栏的子状态
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                step12Phase = 1;
                ScriptSystem.resetCounters();
            }
        } else if (step12Phase == 1 && ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            // 点击高亮区域后进入下一步
            startStep13();
            ScriptSystem.resetCounters();
        }
    }

    /**
     * Draw routine for step 12, following updateStep12's phases. Phase 0 shows the dialog box.
     * Phase 1 leaves the task bar uncovered in the dim layer, adds a side pointer and writes the
     * task caption in a panel under the frame image.
     */
    public static void showHintBox() {
        if (step12Phase == 0) {
            showTextBox(1, TextLoader.getText(2021, "di_\u540d\u5b57\u5c0f\u5a75", (String[][]) null), true);
            return;
        }
        if (step12Phase == 1) {
            String taskName = TextLoader.getText(2236, "di_\u8ba8\u4f10\u9ec4\u5dfe\u8d3c",
                    (String[][]) null);
            String caption;
            int frameImage;
            if (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3) {
                // On platform 3 the uncovered area starts 3 px lower and is 3 px shorter than
                // targetRect, so the dim layer covers the top 3 px of the tap area.
                drawHighlightRect(targetRect[0], targetRect[1] + 3, targetRect[2], targetRect[3] - 3, 3);
                caption = TextLoader.getText(2234, "di_\u65b0\u624b\u4efb\u52a1", (String[][]) null)
                        + taskName;
                frameImage = 7756;
            } else {
                caption = "[" + TextLoader.getText(1809, "di_\u6807\u9898\u4efb\u52a1", (String[][]) null)
                        + "]" + taskName;
                drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 3);
                frameImage = 1919;
            }
            // The caption panel starts one pixel above the bottom of the frame image and is 100 px
            // tall. That matches the 100 added to targetRect's height in startStep12, so the panel
            // ends exactly at the bottom of the highlighted area.
            TipDialog.drawPanel(22, targetRect[0], targetRect[1] + ScriptResourceApi.getImageHeight(frameImage, 0) - 1, targetRect[2],
                    100);
            ScriptGraphics.setFontSize(-1, 12);
            // The caption sits 3 px in from the rect's left edge and 7 px below the frame image,
            // which is 8 px into the panel.
            TipDialog.drawTextAt(caption, targetRect[0] + 3, ScriptResourceApi.getImageHeight(frameImage, 0)
                            + targetRect[1] + 7, 0, 5361956);
            ScriptGraphics.useDefaultFont();
            // The flash sprite is reset on every frame. It is passed to alignSprite only while
            // getLoadState reports 0.
            ScriptResourceApi.resetSprite(flashRectName);
            if (ScriptResourceApi.getLoadState(flashRectName) == 0) {
                ScriptResourceApi.alignSprite(flashRectName, 0);
            }
        }
    }

    /**
     * Step 13 opens a tip panel with one-entry button, image and label arrays. updateStep13 waits
     * on it, and closeOverlayB paints it.
     */
    public static void startStep13() {
        guideMode = 0;
        step = 13;
        TipDialog.showTipPanelB(TextLoader.getText(2237, "di_\u65b0\u624b\u8ba8\u4f10\u9ec4\u5dfe\u8d3c",
                (String[][]) null), new String[] { "task_guide" }, new short[] { 7903 },
                new String[] { TextLoader.getText(1914, "di_\u6807\u9898\u4efb\u52a1\u6307\u5f15",
                        (String[][]) null) }, 0);
    }

    public static void updateStep13() {
        // Any non-negative result from processTip ends the step. The tip is hidden only after
        // startStep14 has already changed the step.
        if (TipDialog.processTip() >= 0) {
            startStep14();
            TipDialog.setTipVisible(false);
        }
    }

    public static void closeOverlayB() {
        ScriptGraphics.setColorAlphaClip(0, 50, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
        TipDialog.paint();
    }

    /**
     * Step 14 targets the first bottom-bar button on platform 3, and otherwise the first icon cell
     * of the city grid (the grid origin plus one icon size). targetRect is replaced by a new array
     * here rather than written in place.
     */
    public static void startStep14() {
        guideMode = 0;
        step = 14;
        if (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3) {
            targetRect = new short[]{CityMapPanel.bottomButtonRects[0][0], CityMapPanel.bottomButtonRects[0][1], CityMapPanel.bottomButtonRects[0][2], CityMapPanel.bottomButtonRects[0][3]};
            return;
        }
        targetRect = new short[]{(short) CityMapPanel.gridOriginX, (short) CityMapPanel.gridOriginY, (short) CityMapPanel.iconWidth, (short) CityMapPanel.iconHeight};
    }

    public static void updateStep14() {
        // Only a tap inside the target counts. resetCounters follows each step change, as in every
        // tap-driven handler below.
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep15();
            ScriptSystem.resetCounters();
        }
    }

    /**
     * Unlike drawHighlightRect, this dims the whole screen and then redraws the target's icon
     * image at targetRect's corner. The button therefore looks lit without any area being left
     * uncovered, and the finger sits at the middle of its top edge.
     */
    public static void highlightStep14Target() {
        ScriptGraphics.setColorAlphaClip(0, 50, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
        ScriptResourceApi.setSpriteSize(fingerName1, targetRect[0] + (targetRect[2] / 2), targetRect[1]);
        ScriptResourceApi.resetSprite(fingerName1);
        ScriptResourceApi.alignSprite(fingerName1, 0);
        if (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3) {
            ScriptResourceApi.drawImage(CityMapPanel.pageSpriteListB[0], targetRect[0], targetRect[1], 0);
        } else {
            ScriptResourceApi.drawImage(CityMapPanel.iconIds2[0], targetRect[0], targetRect[1], 0);
        }
    }

    /**
     * Step 15 calls WorldMapScene.handleSceneTask(1) and sets scene 74 before copying
     * ExpeditionPage.rowLevels[0]. The copied row rectangle therefore reflects whatever layout
     * those calls produce.
     */
    public static void startStep15() {
        guideMode = 0;
        step = 15;
        WorldMapScene.handleSceneTask(1);
        SceneManager.setScene(74);
        targetRect[0] = ExpeditionPage.rowLevels[0][0];
        targetRect[1] = ExpeditionPage.rowLevels[0][1];
        targetRect[2] = ExpeditionPage.rowLevels[0][2];
        targetRect[3] = ExpeditionPage.rowLevels[0][3];
    }

    public static void updateStep15() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep16();
            ScriptSystem.resetCounters();
        }
    }

    /**
     * Clears the expedition page's selection on every frame, then leaves the row uncovered with
     * the finger pointer. Steps 16 to 20 repeat this same pattern.
     */
    public static void highlightStep15Target() {
        ExpeditionPage.clearSelection();
        drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 1);
    }

    /**
     * Fills ExpeditionPage with one scripted target instead of live data: a single entry whose
     * sub-list holds two units. It then aims at the page's hurdle area and marks the map for a
     * refresh on the next tick.
     */
    public static void startStep16() {
        guideMode = 0;
        step = 16;
        // The first CityTable record serves as the home city. Its parent and owner IDs fill the
        // entry's level and flag fields, the same pair that startStep19 stores as mainX and mainY.
        long curCityId = CityTable.getRecordIds()[0];
        ExpeditionPage.entryIds64 = new long[]{0L};
        ExpeditionPage.entryNames = new String[]{TextLoader.getText(2238, "di_2\u7ea7\u9ec4\u5dfe",
                (String[][]) null)};
        ExpeditionPage.entryIcons = new short[]{822};
        ExpeditionPage.entryKinds = new byte[]{0};
        ExpeditionPage.entryLevels = new short[]{(short) CityTable.getParentId(curCityId)};
        ExpeditionPage.entryFlags = new short[]{(short) CityTable.getOwnerId(curCityId)};
        ExpeditionPage.entryXs = new int[]{0};
        ExpeditionPage.entryYs = new int[]{0};
        // Each per-entry table is an outer array of size one, matching entryCount = 1 set below.
        // The loop runs once and fills index 0.
        ExpeditionPage.subKinds = new byte[1][];
        ExpeditionPage.subIds = new short[1][];
        ExpeditionPage.subFlags = new byte[1][];
        ExpeditionPage.subNames = new String[1][];
        ExpeditionPage.subCodes = new short[1][];
        ExpeditionPage.subLevels = new byte[1][];
        ExpeditionPage.subStates = new byte[1][];
        ExpeditionPage.subExtras = new byte[1][];
        ExpeditionPage.subCounts = new int[1][];
        ExpeditionPage.entryLabels = new String[]{TextLoader.getText(2043, "di_\u6807\u9898\u65e0",
                (String[][]) null)};
        for (int i = 0; i < 1; i++) {
            ExpeditionPage.subKinds[i] = new byte[0];
            ExpeditionPage.subIds[i] = new short[0];
            ExpeditionPage.subFlags[i] = new byte[0];
            // Names, codes, levels, states, extras and counts are parallel two-element arrays,
            // while subKinds, subIds and subFlags stay empty. For example, index 0 has code 822
            // with count 200, and index 1 has code 823 with count 100.
            ExpeditionPage.subNames[i] = new String[]{
                    TextLoader.getText(2239, "di_\u9ec4\u5dfe\u6d41\u5bc7", (String[][]) null),
                    TextLoader.getText(2240, "di_\u9ec4\u5dfe\u5c04\u624b", (String[][]) null)};
            ExpeditionPage.subCodes[i] = new short[]{822, 823};
            ExpeditionPage.subLevels[i] = new byte[]{1, 1};
            ExpeditionPage.subStates[i] = new byte[]{0, 1};
            ExpeditionPage.subExtras[i] = new byte[]{0, 2};
            ExpeditionPage.subCounts[i] = new int[]{200, 100};
        }
        // slotIndex and flag come from the parent record of ExpeditionPage.selectedIndex4, not
        // from curCityId.
        ExpeditionPage.slotIndex = CityTable.getParentId(PageDataStore.getParentId(ExpeditionPage.selectedIndex4));
        ExpeditionPage.flag = CityTable.getOwnerId(PageDataStore.getParentId(ExpeditionPage.selectedIndex4));
        ExpeditionPage.screenMode = 0;
        ExpeditionPage.inputMode = 1;
        ExpeditionPage.phase = 0;
        ExpeditionPage.entryCount = 1;
        ExpeditionPage.resetPoint();
        ExpeditionPage.loaded = false;
        ExpeditionPage.focusState = 0;
        // The target is the hurdle rect moved 3 px down, made 5 px narrower and given a fixed
        // height of 60.
        targetRect[0] = ExpeditionPage.hurdleRect[0];
        targetRect[1] = (short) (ExpeditionPage.hurdleRect[1] + 3);
        targetRect[2] = (short) (ExpeditionPage.hurdleRect[2] - 5);
        targetRect[3] = 60;
        needsRefresh = true;
    }

    public static void updateStep16() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep17();
            ScriptSystem.resetCounters();
        }
    }

    public static void highlightStep16Target() {
        ExpeditionPage.clearSelection();
        drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 1);
    }

    /**
     * Step 17 moves the expedition page to phase 2 and initialises its detail view. It sets
     * BattleScreen.flushPending and targets buttonRectA, each value cast to short.
     */
    public static void startStep17() {
        guideMode = 0;
        step = 17;
        ExpeditionPage.phase = 2;
        ExpeditionPage.initDetail();
        BattleScreen.flushPending = true;
        targetRect[0] = (short) ExpeditionPage.buttonRectA[0];
        targetRect[1] = (short) ExpeditionPage.buttonRectA[1];
        targetRect[2] = (short) ExpeditionPage.buttonRectA[2];
        targetRect[3] = (short) ExpeditionPage.buttonRectA[3];
        needsRefresh = true;
    }

    public static void updateStep17() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep18();
            ScriptSystem.resetCounters();
        }
    }

    public static void highlightStep17Target() {
        ExpeditionPage.clearSelection();
        drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 1);
    }

    /**
     * Step 18 has two phases on the "expedGene" list: phase 0 targets the list's first row, and
     * phase 1 targets the "expedGene_exped" button.
     */
    public static void startStep18() {
        guideMode = 0;
        step = 18;
        step18Phase = 0;
        // resumeCapture receives the scripted entry built in startStep16, so entryIds64 and
        // entryNames must still hold that data at this point.
        ExpeditionPage.resumeCapture(null, 3, ExpeditionPage.entryIds64[0], ExpeditionPage.entryNames[0]);
        ExpeditionPage.phase = 4;
        // x, y and width come from the list's stats, and the height from the size of item 0, which
        // together give the first row's rectangle.
        short[] stats = ListManager.getStats("expedGene");
        targetRect[0] = stats[0];
        targetRect[1] = stats[1];
        targetRect[2] = stats[2];
        targetRect[3] = (short) ListManager.getItemSize("expedGene", 0);
    }

    public static void updateStep18() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            // The first hit puts the first candidate unit into slot 0, counts it and retargets to
            // the "expedGene_exped" button. The second hit goes on to step 19.
            if (step18Phase == 0) {
                step18Phase = 1;
                ExpeditionPage.slotIds[0] = ExpeditionPage.candidateUnits[0];
                ExpeditionPage.selectedCount++;
                targetRect[0] = (short) ItemGroups.getItemX("expedGene", "expedGene_exped");
                targetRect[1] = (short) ItemGroups.getItemY("expedGene", "expedGene_exped");
                // As with every button rect in this class, CommandBuffer.getValue supplies the
                // third field and getWidth the fourth.
                targetRect[2] = (short) CommandBuffer.getValue("expedGene_exped");
                targetRect[3] = (short) CommandBuffer.getWidth("expedGene_exped");
            } else if (step18Phase == 1) {
                startStep19();
            }
        }
    }

    public static void highlightStep18Target() {
        ExpeditionPage.clearSelection();
        drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 1);
    }

    /**
     * Step 19 turns the chosen slots into the expedition order, fills in fixed march values, opens
     * the info panel and targets its "exped_sure" button.
     */
    public static void startStep19() {
        guideMode = 0;
        step = 19;
        // Copies the non-negative entries of slotIds into a new array sized by the old
        // selectedCount, recounting as it goes. For example, slotIds {5, -1, -1} with
        // selectedCount 1 gives selectedIds {5} and selectedCount 1. The array fits only if
        // selectedCount already equals the number of non-negative slots.
        ExpeditionPage.selectedIds = new long[ExpeditionPage.selectedCount];
        ExpeditionPage.selectedCount = 0;
        for (int i = 0; i < ExpeditionPage.slotIds.length; i++) {
            if (ExpeditionPage.slotIds[i] >= 0) {
                ExpeditionPage.selectedIds[ExpeditionPage.selectedCount] = ExpeditionPage.slotIds[i];
                ExpeditionPage.selectedCount++;
            }
        }
        // Zero cost, an arrival time stamped now and status 99 describe the scripted march. The
        // main coordinates come from the first city record, as in startStep16.
        ExpeditionPage.armyCost = 0;
        ExpeditionPage.arriveTime = SceneManager.getTimeMillis();
        ExpeditionPage.baseMillis = 0;
        ExpeditionPage.mainStatus = 99;
        long mainCityId = CityTable.getRecordIds()[0];
        ExpeditionPage.mainX = (short) CityTable.getParentId(mainCityId);
        ExpeditionPage.mainY = (short) CityTable.getOwnerId(mainCityId);
        ExpeditionPage.expedStep = 0;
        ExpeditionPage.openExpedPanel();
        ExpeditionPage.buildExpedInfo();
        // The confirm button's position is read after openExpedPanel and buildExpedInfo, so it
        // reflects the layout those two calls build.
        targetRect[0] = (short) ItemGroups.getItemX("expedinfo", "exped_sure");
        targetRect[1] = (short) ItemGroups.getItemY("expedinfo", "exped_sure");
        targetRect[2] = (short) CommandBuffer.getValue("exped_sure");
        targetRect[3] = (short) CommandBuffer.getWidth("exped_sure");
    }

    public static void updateStep19() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep20();
            ScriptSystem.resetCounters();
        }
    }

    /**
     * Starts the map track. configureGuideFrames must run before startIntro, because setDialogText
     * measures the image of headImageId, which configureGuideFrames picks. targetRect also gets
     * its first array here, before any step writes into it.
     */
    public static void setStepOneAndInit() {
        targetRect = new short[4];
        configureGuideFrames();
        startIntro();
        SceneManager.setScene(74);
        guideState = (byte) 0;
    }

    /**
     * Dims everything except the rectangle by painting four strips: full width above it, beside it
     * on the left and right, and full width below. For example, on a 480×320 screen the rect (100,
     * 50, 80, 40) gives a top strip 50 tall, a left strip 100 wide, a right strip from x 180 that
     * is 300 wide, and a bottom strip from y 90 that is 230 tall.
     */
    public static void drawHighlightRect(int x, int y, int width, int height, int pointerType) {
        ScriptGraphics.setColorAlphaClip(0, 50, 0, 0, BattleScreen.screenWidth, y);
        ScriptGraphics.setColorAlphaClip(0, 50, 0, y, x, height);
        ScriptGraphics.setColorAlphaClip(0, 50, x + width, y, BattleScreen.screenWidth - (x + width), height);
        ScriptGraphics.setColorAlphaClip(0, 50, 0, y + height, BattleScreen.screenWidth, BattleScreen.screenHeight - (y + height));
        // pointerType 1 places fingerName1 at the middle of the top edge. pointerType 3 places
        // fingerName2 at the left edge, centred vertically using its sprite height. Any other
        // value draws no pointer.
        if (pointerType == 1) {
            ScriptResourceApi.setSpriteSize(fingerName1, x + (width / 2), y);
            ScriptResourceApi.resetSprite(fingerName1);
            ScriptResourceApi.alignSprite(fingerName1, 0);
        } else if (pointerType == 3) {
            ScriptResourceApi.setSpriteSize(fingerName2, x, y + ((height - ScriptResourceApi.getSpriteHeight(fingerName2)) / 2));
            ScriptResourceApi.resetSprite(fingerName2);
            ScriptResourceApi.alignSprite(fingerName2, 0);
        }
    }

    /**
     * Draws the dialog strip along the bottom of the screen: a tiled middle band between two edge
     * images, the typed part of the current page, the head and icon of the speaker on the chosen
     * side, and the tap prompt sprite. side must be 0 or 1, since it indexes two-element arrays.
     * In battle, dimScreen is false so the field stays visible.
     */
    public static void showTextBox(int side, String speakerName, boolean dimScreen) {
        if (dimScreen) {
            ScriptGraphics.setColorAlphaClip(0, 50, 0, 0, BattleScreen.screenWidth,
                    BattleScreen.screenHeight);
        }
        boolean isPlatform3 = (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3);
        int leftIconImage = isPlatform3 ? 7891 : 7930;
        int edgeImage = isPlatform3 ? 7887 : 7926;
        int middleImage = isPlatform3 ? 7888 : 7927;
        int iconFrameImage = isPlatform3 ? 7889 : 7928;
        int rightIconImage = isPlatform3 ? 7890 : 7929;
        int rightHeadImage = isPlatform3 ? 7886 : 7945;
        short[] headImages = {headImageId, (short) rightHeadImage};
        short[] iconImages = {(short) leftIconImage, (short) rightIconImage};
        int boxHeight = ScriptResourceApi.getImageHeight(edgeImage, 0);
        int edgeWidth = ScriptResourceApi.getImageWidth(edgeImage, 0);
        int edgeHeight = ScriptResourceApi.getImageHeight(edgeImage, 0);
        int middleWidth = BattleScreen.screenWidth - (edgeWidth * 2);
        // The middle band is clipped to the space between the two edges, and the saved clip is
        // restored afterwards so later drawing is not cut off.
        int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(ScriptResourceApi.getImageWidth(edgeImage, 0),
                BattleScreen.screenHeight - edgeHeight, middleWidth, edgeHeight);
        int tileWidth = ScriptResourceApi.getImageWidth(middleImage, 0);
        // Rounds up so the last partial tile covers the remainder, and the clip trims its
        // overflow. For example, middleWidth 300 and tileWidth 64 give 4 full tiles plus 44 px, so
        // 5 tiles are drawn.
        int tileCount = middleWidth / tileWidth;
        if (middleWidth % tileWidth > 0) {
            tileCount++;
        }
        for (int i = 0; i < tileCount; i++) {
            ScriptResourceApi.drawImage(middleImage, (tileWidth * i) + edgeWidth,
                    BattleScreen.screenHeight - edgeHeight, 0);
        }
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        ScriptResourceApi.drawImage(edgeImage, 0, BattleScreen.screenHeight - edgeHeight, 0);
        // The same edge image is drawn on the right with transform argument 2 instead of 0.
        ScriptResourceApi.drawImage(edgeImage, BattleScreen.screenWidth - edgeWidth,
                BattleScreen.screenHeight - edgeHeight, 2);
        // Reads pageIndex: a page still typing is stored as its own index, and a finished page p
        // is stored as -p-100, so -101 reads page 1. Only the first typedChars characters are
        // shown.
        String visibleText = textPages[pageIndex >= 0 ? (int) pageIndex : -pageIndex - 100]
                .substring(0, typedChars);
        ScriptGraphics.setFontSize(-1, 14);
        // The text column is the screen width minus both head images, one edge width and 20 px.
        // Wider than maxTextWidth, it is capped and centred. Narrower than 220, it is widened to
        // 220 and placed beside the speaking head. Otherwise it is centred as computed.
        int textWidth = BattleScreen.screenWidth - ScriptResourceApi.getImageWidth(headImages[0], 0)
                - ScriptResourceApi.getImageWidth(headImages[1], 0) - edgeWidth - 20;
        int textX = (BattleScreen.screenWidth - textWidth) / 2;
        if (textWidth > maxTextWidth) {
            textWidth = maxTextWidth;
            textX = (BattleScreen.screenWidth - textWidth) / 2;
        } else if (textWidth < 220) {
            textWidth = 220;
            // For example, side 0 with edgeWidth 40 and head width 90 gives textX = 20 + 90 + 10 =
            // 120. Side 1 on a 480 px screen gives 480 - 90 - 20 - 10 - 220 = 140.
            textX = side == 0 ? ((edgeWidth / 2) + ScriptResourceApi.getImageWidth(headImages[0], 0)) + 10
                    : ((BattleScreen.screenWidth - ScriptResourceApi.getImageWidth(headImages[1], 0)) - (edgeWidth / 2)) - 10
                    - 220;
        } else {
            textX = (BattleScreen.screenWidth - textWidth) / 2;
        }
        // The box allows three lines, each line height plus 3, centred vertically within the edge
        // image's height. setDialogText splits pages against four such lines in whatever font is
        // current when it runs.
        int lineHeight = ScriptGraphics.getLineHeight() + 3;
        int textHeight = lineHeight * 3;
        int textY = (BattleScreen.screenHeight - boxHeight)
                + ((boxHeight - textHeight) / 2);
        TipDialog.drawShadowText(visibleText, textX, textY, textX, textY, textWidth, textHeight, 16776960, 0);
        ScriptGraphics.useDefaultFont();
        // The speaker's head stands on the bottom of the screen, half an edge width in from its
        // own side.
        int headWidth = ScriptResourceApi.getImageWidth(headImages[side], 0);
        int headHeight = ScriptResourceApi.getImageHeight(headImages[side], 0);
        int headX;
        if (side == 0) {
            headX = (edgeWidth / 2);
            ScriptResourceApi.drawImage(headImages[side], headX,
                    BattleScreen.screenHeight - headHeight, 0);
        } else {
            headX = BattleScreen.screenWidth - ((edgeWidth / 2) + headWidth);
            ScriptResourceApi.drawImage(headImages[side], headX,
                    BattleScreen.screenHeight - headHeight, 0);
        }
        // The icon frame is aligned to the head image's right edge and centred vertically on it.
        // The icon is centred inside the frame.
        int frameX = headX + (ScriptResourceApi.getImageWidth(headImages[side], 0) - ScriptResourceApi.getImageWidth(iconFrameImage, 0));
        int frameY = (BattleScreen.screenHeight - headHeight) + ((headHeight - ScriptResourceApi.getImageHeight(iconFrameImage, 0)) / 2);
        ScriptResourceApi.drawImage(iconFrameImage, frameX, frameY, 0);
        ScriptResourceApi.drawImage(iconImages[side], frameX + ((ScriptResourceApi.getImageWidth(iconFrameImage, 0) - ScriptResourceApi.getImageWidth(
                iconImages[side], 0)) / 2), frameY + ((ScriptResourceApi.getImageHeight(iconFrameImage, 0) - ScriptResourceApi.getImageHeight(
                iconImages[side], 0)) / 2), 0);
        // The tap prompt sits at the right end of a centred text column. For a right-side speaker,
        // if that x falls inside the head, the prompt moves to just left of the head and is then
        // shifted 10 px back toward it.
        int mouseX = (BattleScreen.screenWidth + textWidth) / 2;
        if (mouseX > BattleScreen.screenWidth - ((edgeWidth / 2) + headWidth)
                && side == 1) {
            mouseX = ((BattleScreen.screenWidth - (headWidth + (edgeWidth / 2)))
                    - ScriptResourceApi.getSpriteWidth(mouseName)) + 10;
        }
        // On platform 3 the prompt is raised by its own sprite height. Elsewhere it sits 5 px
        // above the bottom edge.
        ScriptResourceApi.setSpriteSize(mouseName, mouseX, BattleScreen.screenHeight -
                (isPlatform3 ? ScriptResourceApi.getSpriteHeight(mouseName) : 5));
        ScriptResourceApi.resetSprite(mouseName);
        ScriptResourceApi.alignSprite(mouseName, 0);
    }

    // 设置要逐字显示的台词，过长时按标点拆成两页
    public static void setDialogText(String text, int side) {
        // The width limits here mirror showTextBox, but the minimum is 150 instead of 220. If the
        // whole line needs more than four lines at that width, it is cut after a separator into
        // two pages. Otherwise it stays as one page.
        fullText = text;
        boolean isPlatform3 = (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3);
        int rightHeadImage = isPlatform3 ? 7886 : 7945;
        int edgeImage = isPlatform3 ? 7887 : 7926;
        short[] headImages = {headImageId, (short) rightHeadImage};
        int edgeWidth = ScriptResourceApi.getImageWidth(edgeImage, 0);
        int maxHeight = (ScriptGraphics.getLineHeight() + 3) * 4;
        int textWidth = BattleScreen.screenWidth - ScriptResourceApi.getImageWidth(headImages[0], 0)
                - ScriptResourceApi.getImageWidth(headImages[1], 0) - edgeWidth - 20;
        if (textWidth > maxTextWidth) {
            textWidth = maxTextWidth;
        } else if (textWidth < 150) {
            textWidth = 150;
        }
        // The cut may only fall just after one of these four separator characters.
        String[] separators = {"\uff0c", "\u3002", "\uff1f", "\uff01"};
        if (TipDialog.getTextHeight(fullText, textWidth) > maxHeight) {
            // First pass: for each separator, the inner loop walks to its last occurrence, leaving
            // from one past it. splitAt takes the largest result, which puts the cut just after
            // the last separator anywhere in the line.
            int splitAt = -1;
            for (int i = 0; i < separators.length; i++) {
                int from = 0;
                while (true) {
                    int found = fullText.indexOf(separators[i], from);
                    if (found < 0) {
                        break;
                    }
                    from = found + 1;
                }
                if (from > splitAt) {
                    splitAt = from;
                }
            }
            String firstPage = fullText.substring(0, splitAt);
            // While the first page is still too tall, the cut moves back to the last separator
            // before splitAt - 1, skipping the separator that ends the current first page. For
            // example, with separators at indices 3 and 7 of an 11-character line, the first cut
            // at 8 gives characters 0 to 7; if that is still too tall, the cut moves to 4.
            while (TipDialog.getTextHeight(firstPage, textWidth) > maxHeight) {
                int nextSplit = -1;
                for (int i = 0; i < separators.length; i++) {
                    int from = 0;
                    while (true) {
                        int found = fullText.indexOf(separators[i], from);
                        if (found < 0 || found >= splitAt - 1) {
                            break;
                        }
                        from = found + 1;
                    }
                    if (from > nextSplit) {
                        nextSplit = from;
                    }
                }
                if (nextSplit < 0) {
                    break;
                }
                firstPage = fullText.substring(0, nextSplit);
                splitAt = nextSplit;
            }
            // Only the first page gets "..." appended. The appended text is part of textPages, so
            // it is typed out like the rest of the page.
            textPages = new String[]{fullText.substring(0, splitAt) + "...",
                    fullText.substring(splitAt)};
        } else {
            textPages = new String[]{fullText};
        }
        // Restarts the typewriter on page 0. The -1 timestamp lets the first tick count
        // immediately.
        pageIndex = 0;
        typing = true;
        lastTypeTime = -1L;
        typeTickCount = 0;
        typedChars = 0;
    }

    public static void highlightStep19Target() {
        ExpeditionPage.clearSelection();
        drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 1);
    }

    /**
     * Step 20 moves the expedition flow to its step 11 and opens the menu. targetRect is not set
     * here: updateStep20 copies boxRect into it on each tick without a hit.
     */
    public static void startStep20() {
        guideMode = 0;
        step = 20;
        ExpeditionPage.expedStep = 11;
        ExpeditionPage.initMenu();
        ExpeditionPage.actionState = 1;
        ExpeditionPage.expedId = -1L;
        needsRefresh = true;
    }

    public static void updateStep20() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            enterBattleScene();
            ScriptSystem.resetCounters();
        } else {
            // Because it is refreshed on every tick without a hit, the hit area follows boxRect as
            // initMenu lays it out. The first check after startStep20 still sees the rect that
            // step 19 left.
            targetRect[0] = ExpeditionPage.boxRect[0];
            targetRect[1] = ExpeditionPage.boxRect[1];
            targetRect[2] = ExpeditionPage.boxRect[2];
            targetRect[3] = ExpeditionPage.boxRect[3];
        }
    }

    public static void highlightStep20Target() {
        ExpeditionPage.clearSelection();
        drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 1);
    }

    /**
     * Step 21 is the first map step after the battle. It targets the same task-bar rectangle as
     * steps 4, 8 and 12, and needsRefresh makes tick refresh the world scene once.
     */
    public static void startStep21() {
        guideMode = 0;
        step = 21;
        int width = CityMapPanel.pageSpriteIdC + 3;
        int height = ScriptResourceApi.getImageHeight(1919, 0) + 100;
        int x = CityMapPanel.pageSpriteIdA - 3;
        short y = CityMapPanel.pageSpriteIdB;
        if (Platform2.getPlatform() != 3 && Platform2.getPlatform() != 3) {
            targetRect[0] = (short) x;
            targetRect[1] = y;
            targetRect[2] = (short) width;
            targetRect[3] = (short) height;
        } else {
            int imageWidth = ScriptResourceApi.getImageWidth(7756, 0);
            int imageHeight = ScriptResourceApi.getImageHeight(7756, 0) + 100 - 1;
            int left = (BattleScreen.screenWidth - imageWidth) + 1;
            int top = 1 + ScriptResourceApi.getImageHeight(7774, 0);
            targetRect[0] = (short) (left + 6);
            targetRect[1] = (short) top;
            targetRect[2] = (short) (imageWidth - 10);
            targetRect[3] = (short) imageHeight;
        }
        needsRefresh = true;
    }

    public static void updateStep21() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep22();
            ScriptSystem.resetCounters();
        }
    }

    /**
     * Draw routine for step 21: the same panel layout as showHintBox phase 1, with the completion
     * suffix added to the caption. On platform 3 the caption also gets the new-task prefix.
     */
    public static void showCompletionHint() {
        String taskName = TextLoader.getText(2236, "di_\u8ba8\u4f10\u9ec4\u5dfe\u8d3c", (String[][]) null);
        int frameImage = 1919;
        String caption;
        if (Platform2.getPlatform() != 3 && Platform2.getPlatform() != 3) {
            caption = taskName + TextLoader.getText(2020, "di_\u9644\u52a0\u5b8c\u6210", (String[][]) null);
            drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 3);
        } else {
            drawHighlightRect(targetRect[0], targetRect[1] + 3, targetRect[2], targetRect[3] - 3, 3);
            caption = TextLoader.getText(2234, "di_\u65b0\u624b\u4efb\u52a1", (String[][]) null) + taskName
                    + TextLoader.getText(2020, "di_\u9644\u52a0\u5b8c\u6210", (String[][]) null);
            frameImage = 7756;
        }
        TipDialog.drawPanel(22, targetRect[0], targetRect[1] + ScriptResourceApi.getImageHeight(frameImage, 0) - 1, targetRect[2], 100);
        ScriptGraphics.setFontSize(-1, 12);
        TipDialog.drawTextAt(caption, targetRect[0] + 3, ScriptResourceApi.getImageHeight(frameImage, 0) + targetRect[1] + 7, 0, 5361956);
        ScriptGraphics.useDefaultFont();
        ScriptResourceApi.resetSprite(flashRectName);
        if (ScriptResourceApi.getLoadState(flashRectName) == 0) {
            ScriptResourceApi.alignSprite(flashRectName, 0);
        }
    }

    /**
     * Step 22 shows a plain tip. updateStep22 moves to step 23 once processTip reports a choice.
     */
    public static void startStep22() {
        guideMode = 0;
        step = 22;
        TipDialog.showTip(TextLoader.getText(2241, "di_\u5b8c\u6210\u8ba8\u4f10\u9ec4\u5dfe\u8d3c",
                (String[][]) null));
    }

    public static void updateStep22() {
        if (TipDialog.processTip() >= 0) {
            startStep23();
            TipDialog.setTipVisible(false);
        }
    }

    public static void closeOverlayC() {
        ScriptGraphics.setColorAlphaClip(0, 50, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
        TipDialog.paint();
    }

    /**
     * Final dialog step. After it has typed out, a tap anywhere on screen reaches markGuideDone in
     * updateGuideMode0.
     */
    public static void startStep23() {
        guideMode = 0;
        step = 23;
        setDialogText(dialogTexts[8], 1);
    }

    // 主地图引导模式下每次 tick 根据当前步骤推进逻辑
    public static void updateGuideMode0() {
        // Steps 0 to 3, 10, 11 and 23 share one inline pattern: type the line, wait for a tap
        // anywhere on screen once typing is finished, then start the next step. The remaining
        // steps pass control to updateStepN. A step value outside 0 to 23 does nothing here.
        if (step == 0) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                startStep1();
                ScriptSystem.resetCounters();
            }
        } else if (step == 1) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                startStep2();
                ScriptSystem.resetCounters();
            }
        } else if (step == 2) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                startStep3();
                ScriptSystem.resetCounters();
            }
        } else if (step == 3) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                startStep4();
                ScriptSystem.resetCounters();
            }
        } else if (step == 4) {
            updateStep4();
        } else if (step == 5) {
            updateStep5();
        } else if (step == 6) {
            updateStep6();
        } else if (step == 7) {
            updateStep7();
        } else if (step == 8) {
            updateStep8();
        } else if (step == 9) {
            updateStep9();
        } else if (step == 10) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                startStep11();
                ScriptSystem.resetCounters();
            }
        } else if (step == 11) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                startStep12();
                ScriptSystem.resetCounters();
            }
        } else if (step == 12) {
            updateStep12();
        } else if (step == 13) {
            updateStep13();
        } else if (step == 14) {
            updateStep14();
        } else if (step == 15) {
            updateStep15();
        } else if (step == 16) {
            updateStep16();
        } else if (step == 17) {
            updateStep17();
        } else if (step == 18) {
            updateStep18();
        } else if (step == 19) {
            updateStep19();
        } else if (step == 20) {
            updateStep20();
        } else if (step == 21) {
            updateStep21();
        } else if (step == 22) {
            updateStep22();
        } else if (step == 23) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                markGuideDone();
                ScriptSystem.resetCounters();
            }
        }
    }

    // 根据当前步骤在屏幕上画出对应的提示框、文字、箭头和高亮框，引导玩家点下一步
    public static void showStepHint() {
        // Mirrors updateGuideMode0 step by step. Dialog steps 0, 2, 10 and 23 draw the right-hand
        // speaker and steps 1, 3 and 11 the left-hand one, matching the sides given to
        // setDialogText. Tip steps 5, 9, 13 and 22 dim the screen and paint the tip, and the other
        // steps draw their highlight.
        if (step == 0) {
            showTextBox(1, TextLoader.getText(2021, "di_\u540d\u5b57\u5c0f\u5a75", (String[][]) null), true);
            return;
        }
        if (step == 1) {
            showTextBox(0, null, true);
            return;
        }
        if (step == 2) {
            showTextBox(1, TextLoader.getText(2021, "di_\u540d\u5b57\u5c0f\u5a75", (String[][]) null), true);
            return;
        }
        if (step == 3) {
            showTextBox(0, null, true);
            return;
        }
        if (step == 4) {
            showStep4Hint();
            return;
        }
        if (step == 5) {
            closeOverlayD();
            return;
        }
        if (step == 6) {
            showStep6Hint();
            return;
        }
        if (step == 7) {
            highlightStep7Target();
            return;
        }
        if (step == 8) {
            showStep8Hint();
            return;
        }
        if (step == 9) {
            closeOverlay();
            return;
        }
        if (step == 10) {
            showTextBox(1, TextLoader.getText(2021, "di_\u540d\u5b57\u5c0f\u5a75", (String[][]) null), true);
            return;
        }
        if (step == 11) {
            showTextBox(0, null, true);
            return;
        }
        if (step == 12) {
            showHintBox();
            return;
        }
        if (step == 13) {
            closeOverlayB();
            return;
        }
        if (step == 14) {
            highlightStep14Target();
            return;
        }
        if (step == 15) {
            highlightStep15Target();
            return;
        }
        if (step == 16) {
            highlightStep16Target();
            return;
        }
        if (step == 17) {
            highlightStep17Target();
            return;
        }
        if (step == 18) {
            highlightStep18Target();
            return;
        }
        if (step == 19) {
            highlightStep19Target();
            return;
        }
        if (step == 20) {
            highlightStep20Target();
            return;
        }
        if (step == 21) {
            showCompletionHint();
            return;
        }
        if (step == 22) {
            closeOverlayC();
            return;
        }
        if (step == 23) {
            showTextBox(1, TextLoader.getText(2021, "di_\u540d\u5b57\u5c0f\u5a75", (String[][]) null), true);
            // On platform 3, once the last line has fully typed, fingerName1 points at the bottom
            // centre of the second bottom-bar button. The tap that ends the guide is still
            // accepted anywhere on screen.
            if (!typing && (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3)) {
                ScriptResourceApi.setSpriteSize(fingerName1,
                        CityMapPanel.bottomButtonRects[1][0] + (CityMapPanel.bottomButtonRects[1][2] / 2),
                        CityMapPanel.bottomButtonRects[1][1] + CityMapPanel.bottomButtonRects[1][3]);
                ScriptResourceApi.resetSprite(fingerName1);
                ScriptResourceApi.alignSprite(fingerName1, 0);
            }
        }
    }

    /**
     * Leaves the map track for battle. On platform 3 with a battle scene script, it hands over to
     * LoadScene.enterScene(4) and returns without changing guideMode, so the guide's own battle
     * track does not run.
     */
    public static void enterBattleScene() {
        // 平台 3 且存在战斗场景脚本时直接切换场景，否则加载引导用的战斗
        boolean hasBattleScene = (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3)
                && Platform2.readScript("sc/battleScene.sc") != null;
        if (hasBattleScene) {
            LoadScene.enterScene(4);
            return;
        }
        guideMode = 1;
        step = 1;
        // The stream name "loadBattle" ties these three calls together: the stream is opened, read
        // by loadBattleInit, then closed.
        DataStore.openAssetStream("/script/battle.rp", "loadBattle");
        BattleField.loadBattleInit("loadBattle");
        DataStore.closeInput("loadBattle");
        SceneManager.setScene(74);
        // This unit ID is what the hint-2 check and the camera in updateBattleMode follow.
        BattleField.lastSelectedId = 102780476L;
        // Sprites are reloaded for battle, and step 1 becomes the idle battle state, in which
        // updateBattleMode shows no dialog.
        configureGuideFrames();
        setStepOne();
        guideState = (byte) 0;
        if (Platform2.getPlatform() == 3) {
            BattleField.handleDialogTouch();
        }
    }

    public static void setStepOne() {
        guideMode = 1;
        step = 1;
    }

    public static void startBattleStep2() {
        guideMode = 1;
        step = 2;
        setDialogText(dialogTexts[9], 1);
        battleHint2Shown = true;
    }

    public static void startBattleStep3() {
        guideMode = 1;
        step = 3;
        setDialogText(dialogTexts[10], 1);
        battleHint3Shown = true;
    }

    public static void startBattleStep4() {
        guideMode = 1;
        step = 4;
        setDialogText(dialogTexts[11], 1);
        // Starts the 8-second countdown that updateBattleMode uses to open hint 5.
        battleHint5Time = SceneManager.getTimeMillis();
    }

    public static void startBattleStep5() {
        guideMode = 1;
        step = 5;
        setDialogText(dialogTexts[12], 1);
    }

    /**
     * Entered when the battle-end flag is taken. updateBattleMode then waits for processTip before
     * going back to the map.
     */
    public static void startBattleStep6() {
        guideMode = 1;
        step = 6;
        TipDialog.setTipVisible(false);
        ItemGroups.getItem(TipDialog.listName, 0);
    }

    // 战斗内引导：推进提示对话，按战况触发提示，战斗结束后回到地图
    public static void updateBattleMode() {
        // Steps 2 to 5 behave the same way: type, then on a tap anywhere on screen after typing,
        // return to idle step 1. Steps 4 and 5 also mark their hints as shown.
        if (step == 2) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                setStepOne();
                ScriptSystem.resetCounters();
            }
        } else if (step == 3) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                setStepOne();
                ScriptSystem.resetCounters();
            }
        } else if (step == 4) {
            battleHint4Shown = true;
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                setStepOne();
                ScriptSystem.resetCounters();
            }
        } else if (step == 5) {
            battleHint5Shown = true;
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                setStepOne();
                ScriptSystem.resetCounters();
            }
        } else if (step == 6) {
            // On a choice, battle maps, images, sprites and buffers are cleared and the current
            // world map is entered again, centred on building 14. Guide sprites are reloaded
            // because clearSprites just removed them, and then step 21 starts. The return skips
            // the battle camera and display code below.
            if (TipDialog.processTip() >= 0) {
                BattleField.resetBattleMaps();
                ScriptResourceApi.clearAllImages();
                ScriptResourceApi.clearSprites(true);
                ScriptResourceApi.clearAllBuffers();
                WorldMapScene.enterMap(WorldMapScene.currentMapId);
                SceneManager.setScene(74);
                WorldMapScene.centerCamera(WorldMapScene.buildingRects[14][0], WorldMapScene.buildingRects[14][1]);
                configureGuideFrames();
                startStep21();
                ScriptSystem.resetCounters();
                return;
            }
        }
        // 根据战况触发提示，并让镜头跟随选中的单位
        if (!battleHint2Shown && BattleField.getUnitX(BattleField.lastSelectedId) > 0 && BattleField.getUnitX(BattleField.lastSelectedId) >= BattleField.sideOffsetTable[0] + ((BattleField.centerLine - BattleField.sideOffsetTable[0]) / 2)) {
            startBattleStep2();
        }
        // Hint 3 fires when the x of unitIds[1] is positive and within four cell widths plus three
        // row spacings of centerLine. For example, centerLine 500, cellWidth 40 and rowSpacing 10
        // give x ≤ 690. These triggers run after the step branch on every tick, so a new hint can
        // replace a line still on screen.
        if (!battleHint3Shown && BattleField.getUnitX(BattleField.unitIds[1]) > 0 && BattleField.getUnitX(BattleField.unitIds[1]) <= BattleField.centerLine + (BattleField.cellWidth * 4 + BattleField.rowSpacing * 3)) {
            startBattleStep3();
        }
        // Hint 4 fires when the current HP in unit slot 1 is 50 or less.
        if (!battleHint4Shown && BattleField.unitHpCur[1] <= 50) {
            startBattleStep4();
        }
        // Hint 5 fires 8000 ms after hint 4 opened. Setting the timer back to -1 makes it fire
        // once.
        if (battleHint5Time >= 0L && SceneManager.getTimeMillis() - battleHint5Time >= 8000L) {
            battleHint5Time = -1L;
            startBattleStep5();
        }
        BattleField.needsRefresh = true;
        // The camera centres horizontally on the selected unit while that unit is still found,
        // then is clamped inside the map.
        if (BattleField.lastSelectedId != -1L && BattleField.findUnitIndex(BattleField.lastSelectedId) >= 0) {
            BattleField.cameraX = BattleField.getUnitX(BattleField.lastSelectedId) - (BattleField.screenWidth / 2);
        }
        if (BattleField.sideOffsetTable == null) {
            BattleField.sideOffsetTable = new int[2];
        }
        // The horizontal range is from sideOffsetTable[0] to mapPixelWidth - sideOffsetTable[1] -
        // screenWidth. For example, a 1600 px map with offsets 100 and 100 and a 480 px screen
        // gives cameraX between 100 and 1020.
        if (BattleField.cameraX < BattleField.sideOffsetTable[0]) {
            BattleField.cameraX = BattleField.sideOffsetTable[0];
        }
        if (BattleField.cameraX + BattleField.screenWidth > (BattleField.mapPixelWidth - BattleField.sideOffsetTable[1])) {
            BattleField.cameraX = (BattleField.mapPixelWidth - BattleField.sideOffsetTable[1]) - BattleField.screenWidth;
        }
        // The bottom clamp runs after the top clamp, so if the screen is taller than the band
        // between mapTopLimit and mapBottomLimit, the bottom limit wins.
        if (BattleField.cameraY < BattleField.mapTopLimit) {
            BattleField.cameraY = BattleField.mapTopLimit;
        }
        if (BattleField.cameraY + BattleField.screenHeight > BattleField.mapBottomLimit) {
            BattleField.cameraY = BattleField.mapBottomLimit - BattleField.screenHeight;
        }
        ScriptResourceApi.setMapOffsetX("battleMap", BattleField.cameraX);
        ScriptResourceApi.setMapOffsetY("battleMap", BattleField.cameraY);
        BattleField.updateBattleDisplay();
        // The end flag is checked after the display update and opens battle step 6.
        if (BattleField.takeBattleEndFlag()) {
            startBattleStep6();
        }
    }

    /**
     * The battlefield is drawn first, then the overlay. Steps 2 to 5 show the dialog without
     * dimming, step 6 dims the screen and paints the tip, and step 1 draws only the battle.
     */
    public static void showBattleHint() {
        BattleField.runBattleRender();
        if (step == 2 || step == 3 || step == 4 || step == 5) {
            showTextBox(1, TextLoader.getText(2021, "di_\u540d\u5b57\u5c0f\u5a75", (String[][]) null), false);
        } else if (step == 6) {
            ScriptGraphics.setColorAlphaClip(0, 50, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
            TipDialog.paint();
        }
    }

    // 对话逐字出现的逻辑，控制每一页文本逐字输出，轻点一下就跳过当前打字直接显示整页
    public static void typeNextChar() {
        // Does nothing unless typing is true. A tap anywhere on screen takes priority over timed
        // reveal and has one of three effects depending on the page state. resetCounters is then
        // called, the same call each step handler makes after acting on a hit.
        if (typing) {
            if (ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                // When page p is waiting (pageIndex = -p-100), the tap opens page p+1 with zero
                // characters shown. For example, -100 becomes 1.
                if (pageIndex <= -100) {
                    pageIndex = (byte) ((-pageIndex) - 100 + 1);
                    typeTickCount = 0;
                    typedChars = 0;
                    lastTypeTime = 0L;
                } else if (pageIndex == textPages.length - 1) {
                    typing = false;
                    typedChars = textPages[pageIndex].length();
                } else {
                    typedChars = textPages[pageIndex].length();
                    pageIndex = (byte) (-pageIndex - 100);
                    typeTickCount = 0;
                    lastTypeTime = 0L;
                }
                ScriptSystem.resetCounters();
                return;
            }
            // Timed reveal runs only while a page is typing (pageIndex ≥ 0), so a waiting page
            // stays still until tapped.
            if (SceneManager.getTimeMillis() - lastTypeTime >= 30L && pageIndex >= 0) {
                lastTypeTime = SceneManager.getTimeMillis();
                typeTickCount++;
                if (typeTickCount == 3) {
                    typeTickCount = 0;
                    typedChars++;
                    // When a page completes, the last page ends typing and any earlier page goes
                    // into the waiting state.
                    if (textPages[pageIndex].length() == typedChars) {
                        if (pageIndex == textPages.length - 1) {
                            typing = false;
                        } else {
                            pageIndex = (byte) (-pageIndex - 100);
                        }
                    }
                }
            }
        }
    }

    // 装载引导用的精灵，计算任务栏区域，并按角色头像选出对话框头像
    public static void configureGuideFrames() {
        // Each sprite is removed before it is loaded, so repeated calls from setStepOneAndInit,
        // enterBattleScene and the battle exit do not stack copies.
        ScriptResourceApi.removeSprite(fingerName1, false);
        ScriptResourceApi.loadSprite(fingerName1, 7900, 0, 0);
        ScriptResourceApi.setSpritePosition(fingerName1, 0,
                -1);
        ScriptResourceApi.removeSprite(fingerName2, false);
        ScriptResourceApi.loadSprite(fingerName2, 7898, 0, 0);
        ScriptResourceApi.setSpritePosition(fingerName2, 0,
                -1);
        int mouseImage = (Platform2.getPlatform() == 3
                || Platform2.getPlatform() == 3) ? 7893 : 7953;
        ScriptResourceApi.removeSprite(mouseName, false);
        ScriptResourceApi.loadSprite(mouseName, mouseImage, 0, 0);
        ScriptResourceApi
                .setSpritePosition(mouseName, 0, -1);
        ScriptResourceApi
                .removeSprite(flashRectName, false);
        // By default the task bar is 100 px wide at the right screen edge, and pageSpriteIdB is
        // the frame image height plus two title heights plus 9. The flash sprite goes at the
        // horizontal middle of the frame: on a 480 px screen that is 380 + 68 = 448.
        int frameWidth = 136;
        int flashX = BattleScreen.screenWidth - 100;
        int flashY = ScriptResourceApi.getImageHeight(2099, 0) * 2 + 9 + ScriptResourceApi.getImageHeight(1919, 0) * 2 + 15;
        CityMapPanel.pageSpriteIdC = 100;
        CityMapPanel.pageSpriteIdD = 100;
        CityMapPanel.pageSpriteIdA = (short) flashX;
        int titleHeight = ScriptResourceApi.getImageHeight(2099, 0) * 2 + 9;
        CityMapPanel.pageSpriteIdB = (short) (ScriptResourceApi.getImageHeight(1919, 0) + titleHeight);
        // Platform 3 measures the frame from image 7756 placed against the right edge, and puts
        // the flash sprite below images 7774 and 7756 plus 14 px.
        if (Platform2.getPlatform() == 3
                || Platform2.getPlatform() == 3) {
            frameWidth =
                    ScriptResourceApi.getImageWidth(7756, 0);
            flashX = (BattleScreen.screenWidth - frameWidth) + 1;
            flashY =
                    (14 + ScriptResourceApi.getImageHeight(7774, 0))
                            + ScriptResourceApi.getImageHeight(7756, 0);
        }
        ScriptResourceApi.loadSprite(flashRectName, 7910, flashX + (frameWidth / 2),
                flashY);
        ScriptResourceApi.setSpritePosition(flashRectName, 0,
                -1);
        // headIndexes and headImages are parallel arrays. The first entry matching Role.getHeadIdx
        // decides headImageId, and 7842 is kept when nothing matches. For example, head index 130
        // selects the third image.
        short[] headImages = {7938, 7931, 7932, 7933, 7934, 7935, 7936, 7937};
        if (Platform2.getPlatform() == 3
                || Platform2.getPlatform() == 3) {
            headImages = new short[]{7892, 7911, 7912, 7913, 7914, 7915, 7916, 7917};
        }
        short[] headIndexes = {128, 129, 130, 131, 132, 717, 718, 719};
        headImageId = 7842;
        for (int i = 0; i < headIndexes.length; i++) {
            if (Role.getHeadIdx() == headIndexes[i]) {
                headImageId = headImages[i];
                return;
            }
        }
    }

    /**
     * Ends the guide: guideState becomes 1 and scene 9 is set.
     */
    public static void markGuideDone() {
        guideState = 1;
        SceneManager.setScene(9);
    }

    // 每帧更新：按当前模式推进引导步骤，需要时刷新地图场景
    public static void tick() {
        // On the map track, counters are cleared after every update. needsRefresh is handled after
        // the update, so a start function that sets it gets its scene refresh in the same tick.
        // Steps 16, 17 and 20 additionally call ExpeditionPage.getMode.
        if (guideMode == 0) {
            updateGuideMode0();
            ScriptSystem.resetCounters();
            if (needsRefresh) {
                needsRefresh = false;
                WorldMapScene.updateScene();
                if (step == 16 || step == 17 || step == 20) {
                    ExpeditionPage.getMode();
                    return;
                }
                return;
            }
            return;
        }
        // The battle track refreshes through BattleField.needsRefresh inside updateBattleMode
        // instead.
        if (guideMode == 1) {
            updateBattleMode();
        }
    }

    // 在地图或战斗上面画出当前教学步骤的提示框、文字、箭头和高亮框
    public static void render() {
        // The world scene is drawn before the step hint, so the dim strips and pointers lie on top
        // of it.
        if (guideMode == 0) {
            WorldMapScene.drawScene();
            showStepHint();
        } else if (guideMode == 1) {
            showBattleHint();
        }
    }

    /**
     * Step 0 of the map track. needsRefresh makes the first tick refresh the world scene.
     */
    public static void startIntro() {
        guideMode = 0;
        step = 0;
        needsRefresh = true;
        setDialogText(dialogTexts[0], 1);
    }

    public static void startStep1() {
        guideMode = 0;
        step = 1;
        setDialogText(dialogTexts[1], 0);
    }

    public static void startStep2() {
        guideMode = 0;
        step = 2;
        setDialogText(dialogTexts[2], 1);
    }

    public static void startStep3() {
        guideMode = 0;
        step = 3;
        setDialogText(dialogTexts[3], 0);
    }

    /**
     * Step 4 allocates a new targetRect and recomputes the CityMapPanel task-bar values with the
     * same formulas as configureGuideFrames. The later steps that write into targetRect in place
     * rely on this array.
     */
    public static void startStep4() {
        guideMode = 0;
        step = 4;
        targetRect = new short[4];
        CityMapPanel.pageSpriteIdC = 100;
        CityMapPanel.pageSpriteIdD = 100;
        CityMapPanel.pageSpriteIdA = (short) (BattleScreen.screenWidth - 100);
        CityMapPanel.pageSpriteIdB = (short) (ScriptResourceApi.getImageHeight(2099, 0) * 2 + 9 + ScriptResourceApi.getImageHeight(1919, 0));
        // Builds the same task-bar rect as startStep12: by default x moves 3 px left and the width
        // grows by 3; on platform 3 the frame is against the right edge with the rect moved 6 px
        // in and made 10 px narrower.
        int width = CityMapPanel.pageSpriteIdC + 3;
        int height = 100 + ScriptResourceApi.getImageHeight(1919, 0);
        int x = CityMapPanel.pageSpriteIdA - 3;
        short y = CityMapPanel.pageSpriteIdB;
        if (Platform2.getPlatform() == 3
                || Platform2.getPlatform() == 3) {
            width = ScriptResourceApi.getImageWidth(7756, 0);
            height = (100 + ScriptResourceApi.getImageHeight(7756, 0)) - 1;
            x = (BattleScreen.screenWidth - width) + 1;
            y = (short) (1 + ScriptResourceApi.getImageHeight(7774, 0));
            targetRect[0] = (short) (x + 6);
            targetRect[1] = y;
            targetRect[2] = (short) (width - 10);
            targetRect[3] = (short) height;
        } else {
            targetRect[0] = (short) x;
            targetRect[1] = y;
            targetRect[2] = (short) width;
            targetRect[3] = (short) height;
        }
        // The dialog is set after the rect so the rect is ready when phase 1 begins, and the phase
        // is reset to 0 for the dialog.
        setDialogText(dialogTexts[4], 1);
        step4Phase = 0;
    }

    /**
     * Same two-phase flow as updateStep12: a tap anywhere on screen after typing opens phase 1,
     * and a tap on the task bar moves to step 5.
     */
    public static void updateStep4() {
        if (step4Phase == 0) {
            typeNextChar();
            if (!typing && ScriptSystem.applyFlags(1, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                step4Phase = 1;
                ScriptSystem.resetCounters();
            }
        } else if (step4Phase == 1 && ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep5();
            ScriptSystem.resetCounters();
        }
    }

    /**
     * Same layout as showHintBox, but with the farm task caption. By default the caption is a
     * bracketed prefix followed by the task name.
     */
    public static void showStep4Hint() {
        if (step4Phase == 0) {
            showTextBox(1, TextLoader.getText(2021, "di_\u540d\u5b57\u5c0f\u5a75", (String[][]) null), true);
            return;
        }
        if (step4Phase == 1) {
            String taskName = TextLoader.getText(2233, "di_\u5174\u5efa\u519c\u573a", (String[][]) null);
            String caption;
            int frameImage;
            if (Platform2.getPlatform() == 3
                    || Platform2.getPlatform() == 3) {
                drawHighlightRect(targetRect[0], targetRect[1] + 3, targetRect[2], targetRect[3] - 3, 3);
                caption = TextLoader.getText(2234, "di_\u65b0\u624b\u4efb\u52a1", (String[][]) null)
                        + taskName;
                frameImage = 7756;
            } else {
                caption = "[" + TextLoader.getText(1648, "di_\u65b0\u624b", (String[][]) null) + "]" + taskName;
                drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 3);
                frameImage = 1919;
            }
            TipDialog.drawPanel(22, targetRect[0], targetRect[1] + ScriptResourceApi.getImageHeight(frameImage, 0) - 1, targetRect[2], 100);
            ScriptGraphics.setFontSize(-1, 12);
            TipDialog.drawTextAt(caption, targetRect[0] + 3, ScriptResourceApi.getImageHeight(frameImage, 0) + targetRect[1] + 7, 0, 5361956);
            ScriptGraphics.useDefaultFont();
            ScriptResourceApi.resetSprite(flashRectName);
            if (ScriptResourceApi.getLoadState(flashRectName) == 0) {
                ScriptResourceApi.alignSprite(flashRectName, 0);
            }
        }
    }

    /**
     * Step 5 shows a tip panel with one-entry arrays, which closeOverlayD paints and updateStep5
     * waits on.
     */
    public static void startStep5() {
        guideMode = 0;
        step = 5;
        TipDialog.showTipPanelB(TextLoader.getText(2235, "di_\u65b0\u624b\u5174\u5efa\u519c\u573a", (String[][]) null), new String[]{"task_guide"}, new short[]{7903}, new String[]{TextLoader.getText(1914, "di_\u6807\u9898\u4efb\u52a1\u6307\u5f15", (String[][]) null)}, 0);
    }

    public static void updateStep5() {
        if (TipDialog.processTip() >= 0) {
            startStep6();
            TipDialog.setTipVisible(false);
        }
    }

    public static void closeOverlayD() {
        ScriptGraphics.setColorAlphaClip(0, 50, 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
        TipDialog.paint();
    }

    /**
     * Step 6 selects building 14, centres the camera on it and targets image 7902 centred on the
     * building's screen position, raised by 3 px.
     */
    public static void startStep6() {
        guideMode = 0;
        step = 6;
        WorldMapScene.selectedIndex = 14;
        WorldMapScene.centerCamera(WorldMapScene.buildingRects[14][0], WorldMapScene.buildingRects[14][1]);
        short[] screenPos = WorldMapScene.toScreenPos(WorldMapScene.buildingRects[14]);
        int imageWidth = ScriptResourceApi.getImageWidth(7902, 0);
        int imageHeight = ScriptResourceApi.getImageHeight(7902, 0);
        targetRect[0] = (short) (screenPos[0] - (imageWidth / 2));
        // For example, screen position (240, 160) with a 40×30 image gives the rect (220, 142, 40,
        // 30).
        targetRect[1] = (short) ((screenPos[1] - (imageHeight / 2)) - 3);
        targetRect[2] = (short) imageWidth;
        targetRect[3] = (short) imageHeight;
        needsRefresh = true;
    }

    public static void updateStep6() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep7();
            ScriptSystem.resetCounters();
        }
    }

    public static void showStep6Hint() {
        // The image is drawn before the highlight. The dim strips do not cover the uncovered
        // rectangle, so the image stays fully visible under the finger.
        ScriptResourceApi.drawImage(7902, targetRect[0], targetRect[1], 0);
        drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 1);
    }

    /**
     * Step 7 runs scene task 7, selects tab 1 of "choosehouse" and refreshes BattleView before
     * reading the create button's position, so the rect reflects that refreshed layout.
     */
    public static void startStep7() {
        guideMode = 0;
        step = 7;
        WorldMapScene.handleSceneTask(7);
        TabBar.setSelectedIndex("choosehouse", 1);
        BattleView.refresh();
        targetRect = new short[]{(short) ItemGroups.getItemX("buildHouse", "buildHouse_create"), (short) ItemGroups.getItemY("buildHouse", "buildHouse_create"), (short) CommandBuffer.getValue("buildHouse_create"), (short) CommandBuffer.getWidth("buildHouse_create")};
    }

    public static void updateStep7() {
        if (ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            // sceneState is set to 0 here and again in startStep8.
            WorldMapScene.sceneState = (byte) 0;
            startStep8();
            ScriptSystem.resetCounters();
        }
    }

    public static void highlightStep7Target() {
        drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 1);
    }

    /**
     * Step 8 shows a building tip, opens the BattleView panel and targets the same task-bar rect
     * as steps 4 and 12.
     */
    public static void startStep8() {
        guideMode = 0;
        step = 8;
        WorldMapScene.sceneState = (byte) 0;
        TipDialog.showTipAndActivate(TextLoader.getText(737, "di_\u5efa\u9020", (String[][]) null) + "...");
        BattleView.showPanel(0, BattleView.panelId, PageDataStore.getSlotType(BattleView.panelKind, BattleView.stateId), BattleView.stateTable[BattleView.stateIndex]);
        int width = CityMapPanel.pageSpriteIdC + 3;
        int height = ScriptResourceApi.getImageHeight(1919, 0) + 100;
        int x = CityMapPanel.pageSpriteIdA - 3;
        short y = CityMapPanel.pageSpriteIdB;
        if (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3) {
            width = ScriptResourceApi.getImageWidth(7756, 0);
            height = ScriptResourceApi.getImageHeight(7756, 0) + 100 - 1;
            x = BattleScreen.screenWidth - width + 1;
            y = (short) (1 + ScriptResourceApi.getImageHeight(7774, 0));
            targetRect[0] = (short) (x + 6);
            targetRect[1] = y;
            targetRect[2] = (short) (width - 10);
            targetRect[3] = (short) height;
        } else {
            targetRect[0] = (short) x;
            targetRect[1] = y;
            targetRect[2] = (short) width;
            targetRect[3] = (short) height;
        }
    }

    /**
     * Shows the "newfiefmap" map and updates buildings on every tick. The step moves on only when
     * the map's kind-4 slot reports state kind 1 and the tap lands on the task bar; before that,
     * taps change nothing.
     */
    public static void updateStep8() {
        ScriptResourceApi.showMap("newfiefmap");
        WorldMapScene.updateBuildings();
        int mapIndex = PageDataStore.indexOfId(WorldMapScene.currentMapId);
        if (PageDataStore.getStateKind(mapIndex, PageDataStore.findSlotIndex(mapIndex, 4)) == 1 && ScriptSystem.applyFlags(1, targetRect[0], targetRect[1], targetRect[2], targetRect[3])) {
            startStep9();
        }
    }

    /**
     * Draws only under the same kind-4 slot condition as updateStep8. Until then step 8 shows just
     * the world scene that render draws.
     */
    public static void showStep8Hint() {
        int mapIndex = PageDataStore.indexOfId(WorldMapScene.currentMapId);
        if (PageDataStore.getStateKind(mapIndex, PageDataStore.findSlotIndex(mapIndex, 4)) == 1) {
            String taskName = TextLoader.getText(2233, "di_\u5174\u5efa\u519c\u573a", (String[][]) null);
            int frameImage = 1919;
            String caption;
            if (Platform2.getPlatform() != 3 && Platform2.getPlatform() != 3) {
                caption = taskName + TextLoader.getText(2020, "di_\u9644\u52a0\u5b8c\u6210", (String[][]) null);
                drawHighlightRect(targetRect[0], targetRect[1], targetRect[2], targetRect[3], 3);
            } else {
                drawHighlightRect(targetRect[0], targetRect[1] + 3, targetRect[2], targetRect[3] - 3, 3);
                // On platform 3 the new-task prefix is wrapped in a pair of delimiter characters,
                // and the completion suffix follows the task name.
                caption = "\u3010" + TextLoader.getText(2234, "di_\u65b0\u624b\u4efb\u52a1", (String[][]) null) + "\u3011"
                        + taskName + TextLoader.getText(2020, "di_\u9644\u52a0\u5b8c\u6210", (String[][]) null);
                frameImage = 7756;
            }
            TipDialog.drawPanel(22, targetRect[0], targetRect[1] + ScriptResourceApi.getImageHeight(frameImage, 0) - 1, targetRect[2], 100);
            ScriptGraphics.setFontSize(-1, 12);
            TipDialog.drawTextAt(caption, targetRect[0] + 3, ScriptResourceApi.getImageHeight(frameImage, 0) + targetRect[1] + 7, 0, 5361956);
            ScriptGraphics.useDefaultFont();
            ScriptResourceApi.resetSprite(flashRectName);
            if (ScriptResourceApi.getLoadState(flashRectName) == 0) {
                ScriptResourceApi.alignSprite(flashRectName, 0);
            }
        }
    }

    /**
     * Step 9 shows the farm tip, which closeOverlay paints and updateStep9 waits on.
     */
    public static void startStep9() {
        guideMode = 0;
        step = 9;
        TipDialog.showTip(TextLoader.getText(2235, "di_\u65b0\u624b\u5174\u5efa\u519c\u573a", (String[][]) null));
    }

    public static void updateStep9() {
        // Any non-negative processTip result moves to step 10, and the tip is hidden afterwards.
        if (TipDialog.processTip() >= 0) {
            startStep10();
            TipDialog.setTipVisible(false);
        }
    }
}
