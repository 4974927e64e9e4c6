package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;

public class MailPanel {
    static byte batchAction;
    static byte batchScope;
    // 0: content has focus, 1: close button has focus
    static byte focus;
    static byte currentTab;
    static short itemHeight;
    // 0: list, 1: mark-read button, 2: delete-all button
    static byte listFocus;
    static final String DOC_KEY = "doc";
    static short[] docTabRect0;
    static short[] docTabRect1;
    static short[] docTabRect2;
    static short[] docTabRect3;
    static byte docTabIndex;
    static final String MAIL_KEY = "mail";
    static short[] mailTabRect0;
    static short[] mailTabRect1;
    static short[] mailTabRect2;
    static byte mailBoxType;
    static long[] noticeIds;
    static byte[] noticeTypes;
    static byte[] noticeReadFlags;
    static byte optionSubMode;
    public static String[] contactNames;
    public static byte[] contactTypes;
    public static byte[] contactStates;
    public static String[] contactNotes;
    static long[] contactIds;
    static short[] contactLevels;
    public static boolean contactsDirty;
    static int optionMode;
    static int optionFocus;
    static long[] visibleMailIds;
    static boolean tabsLocked;
    static String statusText;
    static boolean editorOpen;
    static int requestCount;
    static boolean pickerOpen;
    static long[][] mailIds;
    static byte[][] mailCategories;
    static long[][] mailSenderIds;
    static String[][] mailSenders;
    static String[][] mailTitles;
    static String[][] mailBodies;
    static long[][] mailTimes;
    static byte[][] mailReadFlags;
    static byte enemyLoseSelection;
    public static int enemyEneLoseSelection;
    static byte contactListMode;
    static int linesPerPage;
    static int reportPage;
    static int totalLines;
    static int pageCount;
    static String[] reportLines;
    static int lastLinesPerPage;
    static byte[] detailKinds;
    static String[] detailTexts;
    static String[] detailSubTexts;
    static String[][] detailItemNames;
    static String[][] detailItemValues;
    static int[] detailItemCounts;
    static short[][][] detailItemRects;
    static int[] detailRewardCounts;
    static short[][][] detailRewardIcons;
    static short[][][] detailRewardRects;
    static String[] detailLinks;
    static String[][] detailLinkArgs;
    static String[] mailContents;
    static int confirmType;
    static short[] frameRect;
    static short[] contentRect;
    static short[] listRect;
    static short[] closeButtonRect;
    static short[] markReadButtonRect;
    static short[] deleteAllButtonRect;
    static final int lineHeight = ScriptGraphics.getLineHeight();
    static final int padding = TipDialog.getFrameWidth(8);
    static int itemGap = screenWidth * 5 / 240;
    static int panelWidth = 0;
    static int tabButtonWidth = itemGap * 2 + 40;
    static int wideButtonWidth = itemGap * 2 + 60;
    static int STATE_NONE = 0;
    static int STATE_MARK = 1;
    static int STATE_DELETE_ALL = 2;
    static int STATE_READ = 3;
    static int STATE_TAB_FIVE = 5;
    static int STATE_TAB_SEVEN = 7;
    static long battleReportId = -1L;

    /**
     * Parses a mail-list response. Box types 0 and 7 go into slot 1; every other box type goes
     * into slot 0. The first byte is a result code, and 1 shows the failure tip after the lists
     * are rebuilt.
     */
    public static void onMailListResponse(String data) {
        byte result = DataStore.readByte(data);
        byte boxType = DataStore.readByte(data);
        int slot;
        if (boxType != 0 && boxType != 7) {
            slot = 0;
        } else {
            slot = 1;
        }
        // A flag byte of 1 means the payload is only a list of ids to mark as read. Ids not found
        // in the slot are skipped, and the count is a signed byte, so it is at most 127.
        if (DataStore.readByte(data) == 1) {
            byte count = DataStore.readByte(data);
            for (int n = 0; n < count; n++) {
                int index = indexOfMail(slot, DataStore.readLong(data));
                if (index >= 0) {
                    mailReadFlags[slot][index] = 1;
                }
            }
        } else {
            parseMailList(data, slot, true);
        }
        TipDialog.setWaiting(false);
        // The list selection is saved before rebuildLists and restored after it, so the cursor
        // stays put when the mail arrays change underneath it.
        int selection = getListSelection();
        rebuildLists();
        setListSelection(selection);
        if (result == 1) {
            TipDialog.showTip(TextLoader.getText(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", (String[][]) null));
        }
    }

    /**
     * Runs once per frame while the menu panel is up. It returns -1 only when the panel was
     * removed through the close button, and 0 otherwise. Input is read only while no tip is shown
     * (tip state 0). Tip state 2, or a confirm key on the close button, runs the close or confirm
     * action below.
     */
    static int updateMenu() {
        int result = 0;
        int tipState = TipDialog.getTipState();
        int confirmed;
        // A pointer press on the close button takes focus only when tabs are not locked. On tab 4
        // it also needs option mode 1, or option mode 0 with submode 0, so option sub-screens keep
        // the pointer.
        if (tipState == 0) {
            if (!tabsLocked && (currentTab != 4 || currentTab == 4 && optionMode == 0 && optionSubMode == 0
                    || currentTab == 4 && optionMode == 1)
                    && ScriptSystem.isPointerIn(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2],
                            closeButtonRect[3])) {
                focus = 1;
                TipDialog.clearTip();
                ScriptSystem.clearInput();
                confirmed = 0;
            } else if (!ScriptSystem.isKeyPressed(262144) && Engine.getOverlayState() != 1) {
                if (focus != 0) {
                    if (ScriptSystem.isKeyPressed(1)) {
                        focus = 0;
                        ScriptSystem.clearInput();
                        confirmed = 0;
                    } else if (ScriptSystem.isKeyPressed(2)) {
                        focus = 1;
                        ScriptSystem.clearInput();
                        confirmed = 0;
                    } else if (ScriptSystem.isKeyPressed(65536)) {
                        ScriptSystem.clearInput();
                        confirmed = 1;
                    } else {
                        confirmed = 0;
                    }
                } else {
                    confirmed = 0;
                }
                if (!tabsLocked) {
                    TabBar.update("menu", 2);
                }
                byte tabIndex = (byte) TabBar.getSelectedIndex("menu");
                // A reload request (ignored on tab 4), a changed tab index or changed data
                // re-initialises the tab instead of updating it. This stops a tab from running its
                // update on state left over from another tab in the same frame.
                if (isTabReloadRequested() && currentTab != 4 || tabIndex != currentTab || isDataChanged()) {
                    currentTab = tabIndex;
                    if (currentTab == 0) {
                        initAllTab();
                    } else if (currentTab == 1) {
                        initDocTab();
                    } else if (currentTab == 2) {
                        initMailTab();
                    } else if (currentTab == 3) {
                        initSystemTab();
                    } else if (currentTab == 4) {
                        initOptionTab();
                    }
                } else {
                    int tabResult = -1;
                    if (currentTab == 0) {
                        tabResult = updateAllTab();
                    } else if (currentTab == 1) {
                        tabResult = updateDocTab();
                    } else if (currentTab == 2) {
                        tabResult = updateMailTab();
                    } else if (currentTab == 3) {
                        tabResult = updateSystemTab();
                    } else if (currentTab == 4) {
                        tabResult = updateOptionTab();
                    }
                    // A tab update returns 0 to give focus back to the content, 1 to move it to
                    // the close button, and -1 to leave focus alone.
                    if (tabResult == 0) {
                        focus = 0;
                    } else if (tabResult == 1) {
                        focus = 1;
                    }
                }
            } else {
                focus = 1;
                TipDialog.clearTip();
                ScriptSystem.clearInput();
                confirmed = 0;
            }
        } else {
            confirmed = 0;
        }
        // Focus 1 tears the menu down: the panel and the rolling text fields are removed. Focus 0
        // runs the current tab's confirm action.
        if (tipState == 2 || confirmed != 0) {
            if (focus == 1) {
                ScriptSystem.clearInput();
                PanelManager.removePanel("menu");
                RollField.destroy();
                result = -1;
            } else if (focus == 0) {
                if (currentTab == 0) {
                    confirmAllTab();
                } else if (currentTab == 1) {
                    confirmDocTab();
                } else if (currentTab == 2) {
                    confirmMailTab();
                } else if (currentTab == 3) {
                    confirmSystemTab();
                } else if (currentTab == 4) {
                    confirmOptionTab();
                }
            }
        }
        return result;
    }

    /**
     * Only indices 0 and 1 are accepted; anything else leaves the selection unchanged. The
     * selection is reset to -1 before the tab is switched.
     */
    public static void selectEnemyLoseTab(int index) {
        if (index >= 0 && index <= 1) {
            enemyLoseSelection = -1;
            TabBar.setSelectedIndex("enemylose", index);
        }
    }

    /**
     * Sent-mail responses always go into slot 1. The list is parsed only when the result is 0, but
     * the server message is shown either way.
     */
    public static void onSentMailResponse(String data) {
        byte result = DataStore.readByte(data);
        String message = DataStore.readString(data);
        if (result == 0) {
            parseMailList(data, 1, false);
        }
        TipDialog.showTip(message);
    }

    /**
     * Three framed panels are drawn as one frame group before the tab bar and tab content, which
     * are then drawn on top.
     */
    static void drawMenu() {
        Engine.beginFrame();
        TipDialog.drawPanel(1, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
        TipDialog.drawPanel(6, contentRect[0], frameRect[1] + 6, contentRect[2], listRect[1] - frameRect[1] - 7);
        TipDialog.drawPanel(6, contentRect[0], contentRect[1] + contentRect[3] - 3, contentRect[2], padding + 9);
        Engine.endFrame();
        TabBar.draw("menu");
        String countText;
        if (currentTab == 0) {
            // The All tab header shows the unread count summed over categories 19, 51 and 34, then
            // "/" and the total number of listed mails.
            countText = getMailIdsByCategory(19, 0).length + getMailIdsByCategory(51, 0).length
                    + getMailIdsByCategory(34, 0).length + "/" + getMailIds(0).length;
            drawAllTab();
        } else if (currentTab == 1) {
            countText = getMailIdsByCategory(19, 0).length + "/" + getMailIdsByCategory(19, 2).length;
            drawDocTab();
        } else if (currentTab == 2) {
            countText = getMailIdsByCategory(34, 0).length + "/" + getMailIdsByCategory(34, 2).length;
            drawMailTab();
        } else if (currentTab == 3) {
            countText = getMailIdsByCategory(51, 0).length + "/" + getMailIdsByCategory(51, 2).length;
            drawSystemTab();
        } else if (currentTab == 4) {
            countText = "";
            drawOptionTab();
        } else {
            countText = "";
        }
        if (currentTab != 4) {
            TipDialog.drawString(TextLoader.getText(1658, "di_\u6d88\u606f\u5217\u8868", (String[][]) null) + countText,
                    contentRect[0] + 5, frameRect[1] + (contentRect[1] - frameRect[1] - lineHeight) / 2, 8321219, 0, 0);
        }
        // The close button is hidden while the editor or picker is open, and on tab 4 while tabs
        // are locked. On tab 4 it is drawn highlighted when option focus is 0.
        if ((currentTab != 4 || !tabsLocked) && !editorOpen && !pickerOpen) {
            TipDialog.drawCenteredFrame(closeButtonRect[0], closeButtonRect[1], 8, closeButtonRect[2], 2547,
                    focus == 1 || currentTab == 4 && optionMode == 0 && optionFocus == 0
                            || currentTab == 4 && optionMode == 1 && optionFocus == 0);
        }
    }

    /**
     * Same rule as selectEnemyLoseTab: the index must be 0 or 1.
     */
    public static void selectEnemyEneLoseTab(int index) {
        if (index >= 0 && index <= 1) {
            enemyEneLoseSelection = -1;
            TabBar.setSelectedIndex("enemyEneLose", index);
        }
    }

    public static void onSentMailList(String data) {
        // A full sent-mail list replaces slot 1. The mail tab is refreshed only if it is showing
        // box type 1.
        resetMailSlot(1);
        parseMailList(data, 1, false);
        if (mailBoxType == 1 && currentTab == 2) {
            refreshMailTab();
        }
    }

    static void initAllTab() {
        // Items are two text lines tall with 2 pixels of spacing each, and never less than 50. For
        // example, a line height of 16 gives (16 + 2) * 2 = 36, which is raised to 50.
        itemHeight = (short) ((lineHeight + 2) * 2);
        if (itemHeight < 50) {
            itemHeight = 50;
        }
        ListManager.clearAll();
        visibleMailIds = getMailIds(0);
        // Rows are added only if create returns 0. On any other return the list stays empty, and
        // drawAllTab shows the empty-list text.
        if (ListManager.create("all", listRect) == 0) {
            for (int n = 0; n < visibleMailIds.length; n++) {
                ListManager.addItem("all", itemHeight);
            }
        }
        listFocus = 0;
        focus = 0;
        RollField.destroy();
    }

    static void setContactListMode(int mode) {
        contactListMode = (byte) mode;
        Engine.needsRedraw = true;
        if (contactListMode == 0) {
            refreshFriendList();
        } else if (contactListMode == 1) {
            refreshEnemyList();
        }
    }

    /**
     * Receives one page of a battle report. The line buffer is reallocated only when the report id
     * or the total line count changes, so pages already received for the same report are kept.
     */
    public static void onBattleReportPage(String data) {
        TipDialog.setWaiting(false);
        if (DataStore.readByte(data) == 0) {
            long reportId = DataStore.readLong(data);
            totalLines = DataStore.readShort(data);
            // A negative total from the server is clamped to 0 so the array allocation below
            // cannot fail.
            if (totalLines < 0) {
                totalLines = 0;
            }
            if (reportId != battleReportId || reportLines == null
                    || reportLines != null && reportLines.length != totalLines) {
                reportLines = new String[totalLines];
            }
            battleReportId = reportId;
            linesPerPage = DataStore.readShort(data);
            reportPage = DataStore.readShort(data);
            // A page size of 0 or less is forced to 1, which keeps the page division below from
            // dividing by zero.
            if (linesPerPage <= 0) {
                linesPerPage = 1;
            }
            short start = DataStore.readShort(data);
            byte count = DataStore.readByte(data);
            // When the lines received do not cover the whole report, the page count is the total
            // divided by the page size, rounded up. For example, 23 lines at 10 per page gives 2
            // full pages plus 1, so 3 pages. Otherwise the line count itself is used.
            if (linesPerPage * count < totalLines) {
                if (linesPerPage == 1 || lastLinesPerPage != linesPerPage) {
                    int fullPages = totalLines / linesPerPage;
                    pageCount = (totalLines % linesPerPage == 0 ? 0 : 1) + fullPages;
                }
            } else {
                pageCount = count;
            }
            for (int n = 0; n < count; n++) {
                String line = DataStore.readString(data);
                // Lines whose index falls outside the buffer are dropped, so a bad start offset
                // cannot throw.
                if (isReportLineIndex(start + n)) {
                    reportLines[start + n] = line;
                }
            }
            int contentHeight;
            if (reportLines != null) {
                contentHeight = 0;
                for (int n = 0; n < count; n++) {
                    if (isReportLineIndex(start + n)) {
                        contentHeight = TipDialog.getTextHeight(reportLines[start + n], panelWidth - 20) + contentHeight;
                    }
                }
            } else {
                contentHeight = 0;
            }
            // The panel's scroll entries at positions 5 and 6 are reset to 0 before the content
            // size is set, so each new page starts at the top.
            PanelManager.getPanelRect("battle")[6] = 0;
            PanelManager.getPanelRect("battle")[5] = 0;
            int width = panelWidth;
            // 20 pixels of margin are added below the measured text.
            contentHeight += 20;
            PanelManager.setContentSize("battle", width, contentHeight);
        } else {
            reportLines = null;
        }
        showBattleReportPage(reportPage);
    }

    private static boolean isReportLineIndex(int index) {
        return reportLines != null && index >= 0 && index < reportLines.length;
    }

    /**
     * Pointer presses on the mark-read and delete-all buttons move list focus to them. Key 8 jumps
     * to tab 1 and returns 1, which gives focus to the close button. Key 2 on the last button
     * (listFocus 2) also returns 1.
     */
    static int updateAllTab() {
        if (ScriptSystem.isPointerIn(1, markReadButtonRect[0], markReadButtonRect[1], markReadButtonRect[2],
                markReadButtonRect[3])) {
            listFocus = 1;
            focus = 0;
            TipDialog.clearTip();
            ScriptSystem.clearInput();
        } else if (ScriptSystem.isPointerIn(1, deleteAllButtonRect[0], deleteAllButtonRect[1],
                deleteAllButtonRect[2], deleteAllButtonRect[3])) {
            listFocus = 2;
            focus = 0;
            TipDialog.clearTip();
            ScriptSystem.clearInput();
        } else {
            if (ScriptSystem.isKeyPressed(8)) {
                TabBar.setSelectedIndex("menu", 1);
                ScriptSystem.clearInput();
                return 1;
            }
            if (listFocus != 0) {
                if (ScriptSystem.isKeyPressed(2)) {
                    if (listFocus >= 2) {
                        return 1;
                    }
                    listFocus++;
                    ScriptSystem.clearKeys();
                } else if (ScriptSystem.isKeyPressed(65536)) {
                    ScriptSystem.clearInput();
                    confirmAllTab();
                } else if (ScriptSystem.isKeyPressed(1)) {
                    listFocus--;
                    ScriptSystem.clearKeys();
                }
            }
            // The list gets mode 2 while focus is off the list and mode 3 while the list has
            // focus. Results of 10000 or more confirm an item, results of -100 or less move focus
            // back to the list, and a result equal to the item count (the cursor moving past the
            // end) moves focus onto the buttons.
            int listResult = ListManager.update("all", focus != 0 || listFocus != 0 ? 2 : 3);
            if (listResult >= 10000) {
                int selectedIndex = listResult - 10000;
                confirmAllTab();
            } else if (listResult <= -100) {
                int leftIndex = -listResult - 100;
                focus = 0;
                listFocus = 0;
            } else if (listResult == ListManager.getItemCount("all") && listFocus == 0) {
                listFocus = 1;
            }
        }
        return -1;
    }

    /**
     * Each slot holds a fixed 50 entries, and an id of -1 marks a free entry. The outer arrays for
     * both slots are created on first use. The per-mail detail arrays belong only to slot 0 and
     * are cleared together with it.
     */
    static void resetMailSlot(int slot) {
        if (mailIds == null) {
            mailIds = new long[2][];
            mailCategories = new byte[2][];
            mailSenderIds = new long[2][];
            mailSenders = new String[2][];
            mailTitles = new String[2][];
            mailBodies = new String[2][];
            mailTimes = new long[2][];
            mailReadFlags = new byte[2][];
        }
        mailIds[slot] = new long[50];
        mailCategories[slot] = new byte[50];
        mailSenderIds[slot] = new long[50];
        mailSenders[slot] = new String[50];
        mailTitles[slot] = new String[50];
        mailBodies[slot] = new String[50];
        mailTimes[slot] = new long[50];
        mailReadFlags[slot] = new byte[50];
        if (slot == 0) {
            detailKinds = new byte[50];
            detailTexts = new String[50];
            detailSubTexts = new String[50];
            detailItemNames = new String[50][];
            detailItemValues = new String[50][];
            detailItemCounts = new int[50];
            detailItemRects = new short[50][][];
            detailRewardCounts = new int[50];
            detailRewardIcons = new short[50][][];
            detailRewardRects = new short[50][][];
            detailLinks = new String[50];
            detailLinkArgs = new String[50][];
            mailContents = new String[50];
        }
        for (int n = 0; n < 50; n++) {
            mailIds[slot][n] = -1L;
            mailCategories[slot][n] = -1;
        }
    }

    /**
     * The mail content is stored only if that id is still in slot 0. onContentLoaded runs on any
     * success, even when no matching mail is found.
     */
    public static void onMailContent(String data) {
        if (DataStore.readByte(data) == 0) {
            int index = indexOfMail(0, DataStore.readLong(data));
            if (index >= 0) {
                mailContents[index] = DataStore.readString(data);
            }
            onContentLoaded();
        }
    }

    static void confirmAllTab() {
        if (listFocus == 0) {
            int selected = ListManager.getSelectedIndex("all");
            // The result of this indexOfMail call is discarded. openMail reads the category at the
            // list position, which matches the mail's own entry only while the visible ids are
            // slot 0's leading run in the same order.
            indexOfMail(0, visibleMailIds[selected]);
            openMail(visibleMailIds[selected], mailCategories[0][selected]);
        } else if (listFocus == 2) {
            // Both batch actions confirm through state 7. Scope 1 covers every mail; action 0
            // deletes and action 1 marks as read.
            confirmType = STATE_TAB_SEVEN;
            batchAction = 0;
            batchScope = 1;
            TipDialog.showConfirm(TextLoader.getText(1705, "di_\u63d0\u793a\u5220\u5168\u6d88\u606f", (String[][]) null), 0);
        } else if (listFocus == 1) {
            confirmType = STATE_TAB_SEVEN;
            batchAction = 1;
            batchScope = 1;
            TipDialog.showConfirm(TextLoader.getText(1706, "di_\u63d0\u793a\u6807\u8bb0\u5df2\u8bfb", (String[][]) null), 0);
        }
    }

    /**
     * The contact count is a signed byte. All six arrays are replaced together, so they always
     * share one length.
     */
    public static void onContactList(String data) {
        byte count = DataStore.readByte(data);
        contactIds = new long[count];
        contactNames = new String[count];
        contactLevels = new short[count];
        contactTypes = new byte[count];
        contactStates = new byte[count];
        contactNotes = new String[count];
        for (int n = 0; n < count; n++) {
            contactIds[n] = DataStore.readLong(data);
            contactNames[n] = DataStore.readString(data);
            contactLevels[n] = DataStore.readShort(data);
            contactTypes[n] = DataStore.readByte(data);
            contactStates[n] = DataStore.readByte(data);
            contactNotes[n] = DataStore.readString(data);
        }
        contactsDirty = false;
        refreshEnemyList();
    }

    // Returns the leading run of valid (non-negative) mail ids in the slot.
    static long[] getMailIds(int slot) {
        int n = 0;
        int count;
        if (mailIds != null && mailIds[slot] != null) {
            count = 0;
            while (true) {
                if (count >= 50) {
                    count = 50;
                    break;
                }
                if (mailIds[slot][count] < 0L) {
                    break;
                }
                count++;
            }
        } else {
            count = 0;
        }
        long[] ids = new long[count];
        for (; n < count; n++) {
            ids[n] = mailIds[slot][n];
        }
        return ids;
    }

    /**
     * Counts slot-0 mails with the given read flag. Notices of type 2 or 4 that are unread are
     * also added, whatever readFlag is asked for.
     */
    static int countMailsWithReadFlag(int readFlag) {
        int n = 0;
        int count;
        if (mailIds != null && mailIds[0] != null) {
            count = 0;
            for (int index = 0; index < mailIds[0].length; index++) {
                if (mailIds[0][index] >= 0L && mailReadFlags[0][index] == readFlag) {
                    count++;
                }
            }
        } else {
            count = 0;
        }
        if (noticeIds != null && noticeIds.length > 0) {
            for (; n < noticeIds.length; n++) {
                if ((noticeTypes[n] == 2 || noticeTypes[n] == 4) && noticeReadFlags[n] == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    static void drawAllTab() {
        short x = listRect[0];
        short y = listRect[1];
        if (ListManager.getItemCount("all") <= 0) {
            TipDialog.drawPanel(5, x, y, listRect[2], listRect[3]);
            TipDialog.drawString(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), x + 5, y + 10,
                    8321219, 0, 0);
        } else {
            ListManager.drawScrollBar("all", listRect[0] + listRect[2], listRect[1], listRect[3]);
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listRect[0], listRect[1] - 3, listRect[2], listRect[3]);
            short scrollY = ListManager.getState("all")[4];
            for (int n = 0; n < ListManager.getItemCount("all"); n++) {
                int itemY = ListManager.getItemY("all", n);
                // Only rows that overlap the visible area are drawn: the row bottom must be below
                // the top of the list and the row top no lower than the list height.
                if (itemHeight + itemY - scrollY > 0 && itemY - scrollY <= listRect[3]) {
                    int selected;
                    if (focus == 0 && listFocus == 0 && ListManager.getSelectedIndex("all") == n) {
                        selected = 1;
                    } else {
                        selected = 0;
                    }
                    TipDialog.drawPanel(5, x, y + itemY - scrollY, listRect[2] - 7, itemHeight);
                    // Fields are looked up by id through indexOfMail rather than by row position,
                    // so each row shows the data for its own mail.
                    int index = indexOfMail(0, visibleMailIds[n]);
                    byte readFlag = mailReadFlags[0][index];
                    byte category = mailCategories[0][index];
                    String title = mailTitles[0][index];
                    long time = mailTimes[0][index];
                    int iconId;
                    if (readFlag == 0) {
                        iconId = 1993;
                    } else {
                        iconId = 1994;
                    }
                    int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
                    ScriptResourceApi.drawImage(iconId, x + 5, (lineHeight - iconHeight) / 2 + (y + itemY - scrollY), 0);
                    TipDialog.drawText(TipDialog.formatTime(time), x + 10 + iconWidth, y + itemY - scrollY, 0,
                            Engine.textColors[2]);
                    RollField.draw("allmail" + n, title, x + 5, y + itemY - scrollY + lineHeight, listRect[2] - 16,
                            selected != 0 && listRect[2] - 16 < ScriptGraphics.stringWidth(title), 6280918);
                    // Category icons for 48 and 32 are drawn right-aligned, 10 pixels from the row
                    // edge, and are skipped in compact mode.
                    if (!GameWorld.isCompactMode()) {
                        if (category == 48) {
                            ScriptResourceApi.drawImage(10722, listRect[2] + x - 10 - ScriptResourceApi.getImageWidth(10722, 0),
                                    y + itemY - scrollY + (itemHeight - ScriptResourceApi.getImageHeight(10722, 0)) / 2, 0);
                        } else if (category == 32) {
                            ScriptResourceApi.drawImage(10723, listRect[2] + x - 10 - ScriptResourceApi.getImageWidth(10723, 0),
                                    y + itemY - scrollY + (itemHeight - ScriptResourceApi.getImageHeight(10723, 0)) / 2, 0);
                        }
                    }
                    if (selected != 0) {
                        TipDialog.drawPanel(3, x - 2, y + itemY - 3 - scrollY, listRect[2], itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipDialog.drawCenteredFrame(markReadButtonRect[0], markReadButtonRect[1], 8, markReadButtonRect[2], 2641,
                focus == 0 && listFocus == 1);
        TipDialog.drawCenteredFrame(deleteAllButtonRect[0], deleteAllButtonRect[1], 8, deleteAllButtonRect[2], 2640,
                focus == 0 && listFocus == 2);
    }

    static String getCategoryName(int category) {
        String name;
        switch (category) {
            case 16:
                name = TextLoader.getText(1671, "di_\u516c\u6587\u6218\u62a5", (String[][]) null);
                break;
            case 17:
                name = TextLoader.getText(1672, "di_\u516c\u6587\u8b66\u62a5", (String[][]) null);
                break;
            case 18:
                name = TextLoader.getText(1673, "di_\u516c\u6587\u5176\u4ed6", (String[][]) null);
                break;
            case 32:
                name = TextLoader.getText(1674, "di_\u6536\u4ef6\u7bb1", (String[][]) null);
                break;
            case 33:
                name = TextLoader.getText(1675, "di_\u53d1\u4ef6\u7bb1", (String[][]) null);
                break;
            case 48:
                name = TextLoader.getText(1676, "di_\u7cfb\u7edf\u5b98\u65b9", (String[][]) null);
                break;
            case 49:
                name = TextLoader.getText(1677, "di_\u7cfb\u7edf\u4e8b\u4ef6", (String[][]) null);
                break;
            case 50:
                name = TextLoader.getText(1678, "di_\u7cfb\u7edf\u6d3b\u52a8", (String[][]) null);
                break;
            case 64:
                name = TextLoader.getText(1679, "di_\u5e08\u95e8\u6218\u62a5", (String[][]) null);
                break;
            case 80:
                name = TextLoader.getText(1680, "di_\u7ed3\u62dc\u6218\u62a5", (String[][]) null);
                break;
            default:
                // Unknown categories fall back to a fixed literal instead of a text-table lookup.
                name = "\u5176\u4ed6";
                break;
        }
        return name;
    }

    static void initDocTab() {
        itemHeight = (short) ((lineHeight + 2) * 2);
        if (itemHeight < 50) {
            itemHeight = 50;
        }
        ListManager.clearAll();
        // The document list starts below the row of sub-tabs: it is shifted down by the tab height
        // plus 10, and its height is reduced by the tab height.
        ListManager.create("doc",
                new short[]{listRect[0], (short) (listRect[1] + TipDialog.getFrameWidth(12) + 10), listRect[2],
                        (short) (listRect[3] - TipDialog.getFrameWidth(12))});
        int tabWidth = itemGap * 2 + 40;
        int spacing = 5;
        // If four tabs plus 15 pixels of gaps are wider than the list, the gap between tabs drops
        // to 0.
        if (tabWidth * 4 + 15 > listRect[2]) {
            spacing = 0;
        }
        if (tabWidth == 82) {
            tabWidth += 8;
        }
        int tabHeight = TipDialog.getFrameWidth(12);
        docTabRect0 = new short[]{(short) (listRect[0] + 5), listRect[1], (short) tabWidth, (short) tabHeight};
        docTabRect1 = new short[]{(short) (listRect[0] + 5 + tabWidth + spacing), listRect[1], (short) tabWidth,
                (short) tabHeight};
        docTabRect2 = new short[]{(short) (listRect[0] + 5 + (tabWidth + spacing) * 2), listRect[1], (short) tabWidth,
                (short) tabHeight};
        docTabRect3 = new short[]{(short) ((spacing + tabWidth) * 3 + (listRect[0] + 5)), listRect[1],
                (short) tabWidth, (short) tabHeight};
        listFocus = 0;
        // docTabIndex is -1 until a document sub-tab is chosen.
        docTabIndex = -1;
    }
}
