package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageData;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

public class CopyerPanel {

    static final byte PHASE_RESULT = 11;
    static final byte PHASE_REWARD = 13;
    static final byte PHASE_LAST = 19;
    public static int resultCode;
    static int detailGroup;
    static boolean ready;
    static int detailSlot;
    static byte listKind;
    static long itemId2;
    static byte chestMode = 0;
    public static byte currentMode;
    static byte dialogState;
    static String groupBakImageKey = "copyergroupbakimage";
    static int[] colorTable;
    public static int[] memberCounts;
    static int detailIndex;
    public static long[]     stampList  = null;
    public static String[]   copyerNames2 = null;
    public static byte[]     byteArray = null;

    public static String[][] detailRows  = null;
    public static short[][]  memberItems = null;
    public static byte[][]   byteGridC = null;
    public static byte[][]   byteGridD = null;
    public static int[][]    intGridA = null;
    public static int[][]    intGridB = null;
    public static byte[][]   byteGridE;
    public static int[][][]  intCube;
    static boolean    detailVisible = false;

    static int        targetIndex = 0;
    static byte     groupType   = 0;   
    static int      groupIndex  = 0;      
    static int      groupStep  = 0;   

    static int rowHeight2 = 0;

    static String unitListKey = "copyunitelist";

    static boolean active3 = false;

    static String copyerListComId   = "createcopyerlist";
    static String copyerJoinComId   = "createcopyerjoincom";

    static int selectMode = 0;

    static byte mode;
    static int listIndex;
    static boolean busy;
    static int scrollOffset;
    static boolean dialogOpen;
    static long lastActionTime;
    static int headerHeight;
    public static byte boxMode;
    public static String[] copyUnitNames;
    public static short[] copyIds;
    public static int[][] copyData;
    public static byte[][] byteGridB;
    public static String[][] copyNames;
    public static String[][] copySubtitles;
    public static int headerValue;
    public static int currentCopyerId;
    public static String headerText;
    public static int pageCount;
    static int bottomLimit;
    static int tickCounter;
    static byte lastState;
    static int lineHeight = ScriptGraphics.getFontHeight();
    static int contentWidth = TipDialog.panelWidth - 15;
    static int buttonWidth = textPadding * 2 + 40;
    static int cancelButtonY = textPadding * 2 + 60;
    static int bottomMargin = TipDialog.scaleSize(8);
    static int colorIndex = 0;
    static byte subState = 0;
    static byte stepState = 0;
    static boolean active2 = false;
    static boolean pendingRefresh = false;
    static boolean recordsLoading = false;
    static String createGroupList = "creategrouplist";
    static boolean autoRefreshPending = false;
    static String detailListKey = "generaldetaillist";

    static void drawGroupRow(int rowIndex, int x, int y, int w, int h) {
      boolean isCursor = ListManager.getCursor(createGroupList) == rowIndex && selectMode == 0;
      int bgColor3 = isCursor ? 0x00cccccc : BattleScreen.palette[2];
      TipDialog.drawTextAt(copyerNames2[rowIndex] + "(" + TextLoader.getText(2267, "", new String[][] {{"", "" + byteArray[rowIndex]}}) + ")", x + 5, y + (h - lineHeight * 3) / 4, 0, bgColor3);
      if(groupType == 3 || memberCounts[rowIndex] != 0)
      {
         TipDialog.drawTextAt(detailRows[rowIndex].length + "/5", x + w - ScriptGraphics.getTextWidth("5/5") - 5, (h - lineHeight * 3) / 4 + y, 0, colorTable[colorIndex]);
         int[] ints = new int[memberCounts[rowIndex]];
         int[] ints1 = new int[memberCounts[rowIndex]];
         for(int index = 0; index < memberCounts[rowIndex]; index++){
            ints[index] = byteGridE[rowIndex][index];
            ints1[index] = intCube[rowIndex][index][0];
         }
         String ss = "";
         ss = ints1 != null && ints1.length > 0 ? ints1[0] + "" : "";
         String ss1 = "";
         ss1 = ints1 != null && ints1.length > 1 ? ints1[1] + "" : "";
         String ss2 = "";
         ss2 = ints1 != null && ints1.length > 2 ? ints1[2] + "" : "";
         short img = TipDialog.scaleIcon(BuildingTable.getImageId(ints != null && ints.length > 0 ? ints[0] : 0), 1);
         int img1 = ScriptResourceApi.getImageHeight(img, 0);
         int img2 = ScriptResourceApi.getImageWidth(img, 0);
         int intervalX = 0;
         if(memberCounts[rowIndex] > 3)
         {
            intervalX = (w - 10 - img2 * 3 - ScriptGraphics.getTextWidth(ss) - ScriptGraphics.getTextWidth(ss1) - ScriptGraphics.getTextWidth(ss2)) / 2;
         } else
         {
            intervalX = (w - 10 - ScriptGraphics.getTextWidth(ss) * 3 - img2 * 3) / 2;
         }
         int drawX = x;
         for(int index = 1; index <= memberCounts[rowIndex]; index++){
            if(index == 2)
            {
               img = TipDialog.scaleIcon(BuildingTable.getImageId(ints[index - 1]), 1);
               drawX += ScriptGraphics.getTextWidth(ints1[index - 2] + "") + intervalX;
            } else
            if(index == 3)
            {
               img = TipDialog.scaleIcon(BuildingTable.getImageId(ints[index - 1]), 1);
               drawX += ScriptGraphics.getTextWidth(ints1[index - 2] + "") + intervalX;
            } else
            if(index == 4)
            {
               // the fourth member starts a second line
               img = TipDialog.scaleIcon(BuildingTable.getImageId(ints[index - 1]), 1);
               y += (h - img1 * 3) / 4 + img1;
               drawX = x;
            } else
            if(index == 5)
            {
               drawX += ScriptGraphics.getTextWidth(ints1[index - 2] + "") + intervalX;
               img = TipDialog.scaleIcon(BuildingTable.getImageId(ints[index - 1]), 1);
            }
            ScriptResourceApi.drawImage(img, drawX + 8, y + img1 + (h - img1 * 3) * 2 / 4, 0);
            drawX += img2;
            TipDialog.drawTextAt(ints1[index - 1] + "", drawX + 8, y + img1 + (h - img1 * 3) * 2 / 4, 0, isCursor ? 0x0032c859 : BattleScreen.palette[2]);
         }

      } else
      {
         String tip = "(" + TextLoader.getText(1179, "", null) + ")";
         TipDialog.drawTextAt(tip, x + w - ScriptGraphics.getTextWidth(tip) - 5, (h - lineHeight * 3) / 4 + y, 0, colorTable[colorIndex]);
      }
   }

    public static void loadGroupRecords(String key){
      recordsLoading = false;
      byte size = DataStore.readByte2(key);
      if(size > 0){
         short copyerId = (short)(DataStore.readShort2(key) & 0xffff);
         int[] iArray = new int[size];
         byte[] bArray = new byte[size];
         String[] nArray    = new String[size];
         String[] sArray = new String[size];

         for(int i = 0; i < size; i++){
            iArray[i] = DataStore.readInt2(key);
            bArray[i] = DataStore.readByte2(key);
            sArray[i] = DataStore.readUTF2(key);
            nArray[i]    = DataStore.readUTF2(key);
         }

         int temp = -1;
         for(int i = 0; i < copyIds.length; i++){
            if(copyerId == copyIds[i]){
               temp = i;
               break;
            }
         }

         if(temp >= 0){
            if(copyData == null){
               int len = copyIds.length;
               copyData   = new int[len][];
               byteGridB = new byte[len][];
               copyNames       = new String[len][];
               copySubtitles = new String[len][];
            }
            copyData[temp] = iArray;
            byteGridB[temp] = bArray;
            copyNames[temp]    = nArray;
            copySubtitles[temp] = sArray;
         }

         updateCreateList(groupIndex * 2);

         if(ItemGroups.getFreeItemSlot(copyerJoinComId) > 0){
            groupStep = 1;
            ItemGroups.setSelectedIndex(copyerJoinComId, 0);
         }
      }
   }

   public static void requestRecords(short copyerId){
      DataStore.openOutput("reqFBRecords");
      DataStore.writeShort2("reqFBRecords", copyerId);
      byte[] output = DataStore.getOutputBytes("reqFBRecords");
      DataStore.closeOutput("reqFBRecords");
      PacketBuffer.addPacket((short)6460, output);
   }

   static void setPendingRefresh(boolean val){
      pendingRefresh = val;
   }

   public static short findPendingId(short copyerId){
      short[][] pendingData = PageData.getCoords(copyerId);
      if(pendingData != null){
         for(int i = 0; i < pendingData.length; i++){
            if(pendingData[i][1] > RoleTable.sumRoleValues((long) pendingData[i][0])){
               return pendingData[i][0];
            }
         }
         return -1;
      }
      return -1;
   }

   static void setMode(byte listType){
      final byte CREATE_LIST = 0;
      final byte COPY_LIST = 1;
      listKind = listType;
      rowHeight2 = 0;

      String btnLeft = "";
      String btnRight = "";

      contentWidth = TipDialog.panelWidth - 15;
      bottomLimit = TipDialog.bottomY - 15 - bottomMargin;
      ItemGroups.removeGroup(unitListKey, true);
      if(CREATE_LIST == listKind){
         currentMode = -1;
         CommandBuffer.addCommandWithText(btnRight, 8, 3706, 3706, "", cancelButtonY);
         CommandBuffer.addCommandWithText(btnLeft, 8, 2547, 2547, "", buttonWidth);
      }else
      if(COPY_LIST == listKind){
         rowHeight2 = 30;
         CommandBuffer.addCommandWithText(btnRight, 8, 3715, 3715, "", cancelButtonY);
         CommandBuffer.addCommandWithText(btnLeft, 8, 2547, 2547, "", buttonWidth);
      }
      if(0 == ItemGroups.addGroup(unitListKey)){
         ItemGroups.addPositionedItem(unitListKey, btnRight, TipDialog.panelX + 5, (TipDialog.panelY + TipDialog.panelHeight - 5) - bottomMargin);
         ItemGroups.addPositionedItem(unitListKey, btnLeft, ((TipDialog.panelX + TipDialog.panelWidth - 5) - buttonWidth), (TipDialog.panelY + TipDialog.panelHeight - 5) - bottomMargin);
      }
      ListManager.removeList(unitListKey);
      listIndex = 0;
      if(listKind == CREATE_LIST){
         if(copyUnitNames == null){
            busy = true;
            sendRefreshList();
         }else
         {
            layoutList();
         }
      }else
      if(listKind == COPY_LIST)
      {
         layoutList();
      }
   }

   static void updateCreateList(int tableId){
      int listY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight + 10;
      int listWidth = ScriptUtil.getScreenWidth() - 5 - TipDialog.panelX * 2;
      int listHeight = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - listY;

      ListManager.removeList(copyerListComId);

      int itemHeight = lineHeight;
      if (itemHeight < 26) {
         itemHeight = 26;
      }
      short[] iArray = new short[0];
      int tempfalg = ListManager.addList(copyerListComId, iArray);
      if (tempfalg == 0){
         for(int i = 0; i < (copyData != null && copyData[groupIndex] != null ? copyData[groupIndex].length : 0); i++){
            ListManager.appendItem(copyerListComId, itemHeight);
         }
      }

      ItemGroups.removeGroup(copyerJoinComId, true);
      String[] names = new String[copyData != null && copyData[groupIndex] != null ? copyData[groupIndex].length : 0];
      for(int i = 0; i < (copyData != null && copyData[groupIndex] != null ? copyData[groupIndex].length : 0); i++){
         names[i] = "createGroupJoin" + i;
         CommandBuffer.addCommandWithText(names[i], 8, 2545, 2545, "", buttonWidth);
      }
      if(0 == ItemGroups.addGroup(copyerJoinComId)){
         for(int i = 0; i < (copyData != null && copyData[groupIndex] != null ? copyData[groupIndex].length : 0); i++){
           if(i == 0){
           ItemGroups.addPositionedItem(copyerJoinComId, names[i], TipDialog.panelX + 5 + listWidth - buttonWidth - 10, lineHeight + listY + 5 + (itemHeight - bottomMargin) / 2 + (itemHeight + 3) * i + 2);
           }else{
           ItemGroups.addPositionedItem(copyerJoinComId, names[i], TipDialog.panelX + 5 + listWidth - buttonWidth - 10, lineHeight + listY + 5 + (itemHeight - bottomMargin) / 2 + (itemHeight + 3) * i);
           }
         }
      }
   }

    static void drawGroupDetail(int rowIndex, int x, int y, int w, int h) {
      short img = TipDialog.scaleIcon(memberItems[detailGroup][rowIndex], 0);
      int img2 = ScriptResourceApi.getImageHeight(img, 0);
      ScriptResourceApi.drawImage(img, x + 5, y + (h - ScriptResourceApi.getImageHeight(img, 0)) / 2, 0);
      short img3 = TipDialog.scaleIcon(BuildingTable.getImageId(byteGridE[detailGroup][rowIndex]), 1);
      int img5 = (h - lineHeight * 3) / 4;
      boolean isCursor = ListManager.getCursor(detailListKey) == rowIndex && detailSlot == 1;
      int bgColor3 = isCursor ? 0x00cccccc : BattleScreen.palette[2];
      TipDialog.drawTextAt(detailRows[detailGroup][rowIndex] + "(" + byteGridC[detailGroup][rowIndex]
            + TextLoader.getText(2267, "", new String[][] {{"", "" + byteGridC[detailGroup][rowIndex]}})
            + GeneralCache.getTypeText(byteGridD[detailGroup][rowIndex]) + ")", x + 5 + img2 + 5, y + img5, 0, bgColor3);
      ScriptResourceApi.drawImage(2008, x + 5 + img2 + 5, y + lineHeight + img5 * 2, 0);
      TipDialog.drawTextAt(intCube[detailGroup][rowIndex][0] + "/" + intCube[detailGroup][rowIndex][1] + "(" + BuildingTable.getName(byteGridE[detailGroup][rowIndex]) + ")", x + 5 + img2 + 5 + ScriptResourceApi.getImageWidth(2008, 0), y + lineHeight + img5 * 2, 0, isCursor ? 0x0032c859 : BattleScreen.palette[2]);
      ScriptResourceApi.drawImage(2007, x + 5 + img2 + 5, y + lineHeight * 2 + img5 * 3, 0);
      int xjTextWidth = img2 + (x + 5) + 5 + ScriptResourceApi.getImageWidth(2008, 0);
      TipDialog.drawTextAt(intGridA[detailGroup][rowIndex] + "/" + intGridB[detailGroup][rowIndex], xjTextWidth, y + lineHeight * 2 + img5 * 3, 0, isCursor ? 0x0032c859 : BattleScreen.palette[2]);
      ScriptResourceApi.drawImage(img3, x + w - ScriptResourceApi.getImageWidth(img3, 0) - 5, y + h - ScriptResourceApi.getImageHeight(img3, 0) - 3, 0);
   }

   public static void handleResponse(String key){
      byte code = DataStore.readByte2(key);
      String msg = DataStore.readUTF2(key);
      if(code == 0){
         sendStartCopy();
      }else{
         TipDialog.showTip(msg);
      }
   }

   static void setDialogOpen(boolean val){
      dialogOpen = val;
   }

   public static boolean isReady(){
      return ready;
   }

    static void setPendingState(byte val){
      mode = val;
   }

   static void startCopy(int sceneIndex){
      if(BattleScreen.getScreenState()!=1)
      {
          ScriptGraphics.disposeImage(groupBakImageKey);
          ScriptGraphics.createImage(groupBakImageKey, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight(), false);
      }
      targetIndex = sceneIndex;
      layoutCopyPanel((byte)targetIndex);
      dialogState = 1;
      active3 = true;
   }

    public static void loadGroupList(String key){
      TipDialog.setVisible(false);
      boxMode=DataStore.readByte2(key);

      if(DataStore.readByte2(key)==0){
         headerValue = DataStore.readInt2(key);
         currentCopyerId = (short)(DataStore.readShort2(key) & 0xffff);
         headerText = DataStore.readUTF2(key);

         byte tid = DataStore.readByte2(key);
         stampList     = new long[tid];
         copyerNames2 = new String[tid];
         byteArray         = new byte[tid];

         detailRows  = new String[tid][];
         memberItems = new short[tid][];
         byteGridC = new byte[tid][];
         byteGridD = new byte[tid][];
         intGridA = new int[tid][];
         intGridB = new int[tid][];

         byteGridE = new byte[tid][];
         intCube = new int[tid][][];
         memberCounts = new int[tid];

         pageCount = tid;

         for(int i = 0; i < tid; i++){
            stampList[i] = DataStore.readLong2(key);
            copyerNames2[i] = DataStore.readUTF2(key);
            byteArray[i] = DataStore.readByte2(key);

            byte groupSize = DataStore.readByte2(key);

            String[] nArray3      = new String[groupSize];
            short[] shortArray = new short[groupSize];
            byte[] bArray2 = new byte[groupSize];
            byte[] bArray3 = new byte[groupSize];
            int[] iArray3 = new int[groupSize];
            int[] iArray4 = new int[groupSize];
            byte[] bArray4 = new byte[groupSize];
            int[][] iArray5 = new int[groupSize][2];

            detailRows[i]        = nArray3;
            memberItems[i] = shortArray;
            byteGridC[i] = bArray2;
            byteGridD[i] = bArray3;
            intGridA[i] = iArray3;
            intGridB[i] = iArray4;
            byteGridE[i] = bArray4;
            intCube[i] = iArray5;
            memberCounts[i] = groupSize;

            for(int j = 0; j < groupSize; j++){
               nArray3[j] = DataStore.readUTF2(key);
               shortArray[j] = (short)(DataStore.readShort2(key) & 0xffff);
               bArray2[j] = DataStore.readByte2(key);
               bArray3[j] = DataStore.readByte2(key);
               iArray3[j] = DataStore.readInt2(key);
               iArray4[j] = DataStore.readInt2(key);
               bArray4[j]    = DataStore.readByte2(key);
               iArray5[j][0] = DataStore.readInt2(key);
               iArray5[j][1] = DataStore.readInt2(key);
            }
         }

         setPhase((byte)1);

         byte finalStatus;
         if(boxMode==9)
         {
            if(tid!=0)
            {
               boolean tempFlag = false;
               for(int i = 0; i < tid; i++)
               {
                  if(memberCounts[i]> 0)
                  {
                     tempFlag = true;
                     break;
                  }
               }
               boolean tempFlag2 = false;
               for(int i = 0; i < tid; i++)
               {
                  if(memberCounts[i] <= 0)
                  {
                     tempFlag2 = false;
                     break;
                  }
                  else
                  {
                     tempFlag2 = true;
                  }
               }
               if(tid==PageData.getLevelAndFlags((short)currentCopyerId)[1]&&tempFlag2)
               {
                  finalStatus = 2;
               }
               else if(tid==PageData.getLevelAndFlags((short)currentCopyerId)[0]&&tempFlag2)
               {
                  finalStatus=2;
               }
               else if(tid<PageData.getLevelAndFlags((short)currentCopyerId)[0]&&tempFlag)
               {
                  finalStatus=1;
               }
               else
               {
                  finalStatus=0;
               }
            }
            else
            {
               finalStatus = 0;
            }
         }
         else if(boxMode==10)
         {
            finalStatus = 3;
         }
         else if(boxMode==11)
         {
            finalStatus = 4;
         }
         else if(boxMode==0)
         {
            finalStatus = 5;
         }
         else
         {
            finalStatus = 0;
         }
         resultCode = finalStatus;

         if(isTeamReady()){
            SceneManager.changeScene(69);
         }

         if(dialogState == 1 || isTeamReady()){
            if(getPhase() == 3 && dialogState != 1){
               lastActionTime = SceneManager.getTimeMillis() / 1000L;
               autoRefreshPending = true;
            }else{
               lastActionTime   = SceneManager.getTimeMillis() / 1000L;
               autoRefreshPending = true;
               setPhase((byte)1);
               startCopy(finalStatus);
            }
         }else if(dialogState == 4 && !isTeamReady()){
            if(detailGroup >= copyerNames2.length){
               detailGroup = 0;
            }
            initLayout();
         }
      }else if(SceneManager.getScene() == 69 && lastState == 1 && dialogState == 1){
         TipDialog.showTip(TextLoader.getText(1186, "", null));
      }
      setDialogOpen(false);
   }

    static void setDetailVisible(boolean val){
      detailVisible = val;
   }

   public static boolean isActive(){
      return active2;
   }

    public static int tick()
   {
      if(TipDialog.visible)
      {
         int cmd = TipDialog.pollTipAndClose();
         if(cmd >= 0)
         {
            TipDialog.visible = false;
         }
      } else
      if(lastState == 0)
      {
         int cmd = advanceState();
         if(cmd == 0)
         {
            return cmd;
         }
      } else
      if(lastState == 4)
      {
         return updateBoxState();
      } else
      if(lastState == 1)
      {
         return updateTick();
      } else
      if(lastState == 5) {
          if(subState==0)
          {
              CartonScene.updateFrame();
              if(CartonScene.consumeReturnFlag())
              {
                  subState=2;
                  MilitaryScreen.submitOrder(itemId2, 2);
                  setSyncFlag(true);
              }
          }else if(subState==1) {
              int cmd = TipDialog.pollTipAndClose();
              if(cmd==0)
              {
                  subState=2;
                  MilitaryScreen.submitOrder(itemId2, 2);
                  setSyncFlag(true);
              }
              else if(cmd==1)
              {
                  CityMapPanel.reloadScene();
                  SceneManager.changeScene(6);
              }
              TipDialog.active = false;
          }
          else if(subState==2)
          {
              int cmd = TipDialog.pollTipAndClose();
              if(cmd >= 0)
              {
                  if(TipDialog.getTipText().equals(TextLoader.getText(1129, "", null)))
                  {
                      TipDialog.showDialog(TextLoader.getText(1130, "", null), 0);
                      subState = 1;
                  }
                  else
                  {
                      TipDialog.showError(TextLoader.getText(1131, "", null));
                      sendStartCopy();
                  }
              }
              TipDialog.active = false;
          }
          else
          {
              CartonScene.updateFrame();
              if(CartonScene.consumeReturnFlag())
              {
                  subState=2;
                  MilitaryScreen.submitOrder(itemId2, 2);
                  setSyncFlag(true);
              }
              TipDialog.active = false;
          }
          TipDialog.setVisible(false);
      }
      return -1;
   }

    static void advanceStep(byte val){
      if(val == 0){
         chestMode = 1;
         setPendingState((byte)2);
         buildInfoPanel();
      }else if(val == 1){
         initTreasureBoxes();
         chestMode = 2;
      }
   }

    static void setDetailIndex(int val){
      detailIndex = val;
   }

   public static void handleError(String key){
      byte code = DataStore.readByte2(key);
      String msg = DataStore.readUTF2(key);
      if(code == 0){
         sendStartCopy();
         setPhase2((byte)2);
      }else{
         TipDialog.showTip(msg);
      }
   }
}
