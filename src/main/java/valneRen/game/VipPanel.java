package valneRen.game;

import scriptAPI.api.DataStore;
import valneRen.net.PacketBuffer;

/**
 * The VIP automatic functions (such as the automatic sweeps of the expedition page, channels 8
 * and 10): their on/off states, the batch limit, and the switch and record requests.
 * Config (reply -7648): int batch limit, byte count, then short channel and byte state each.
 */
public class VipPanel {
    public static short[] autoChannels = new short[0];
    public static byte[] autoStates = new byte[1];
    public static int autoIndex;
    public static boolean buttonLocked;
    public static int maxInputValue = 1;

    static int indexOf(short channel) {
        for (int i = 0; i < autoChannels.length; i++) {
            if (autoChannels[i] == channel) {
                return i;
            }
        }
        return -1;
    }

    static void setState(short channel, byte state) {
        int i = indexOf(channel);
        if (i >= 0) {
            autoStates[i] = state;
            autoIndex = i;
        }
    }

    public static void sendAutoSwitch(short channel, int on) {
        int i = indexOf(channel);
        if (i >= 0) {
            autoIndex = i;
        }
        DataStore.openOutput("reqVipAuto");
        DataStore.writeShort("reqVipAuto", channel);
        DataStore.writeByte("reqVipAuto", (byte) on);
        byte[] data = DataStore.getOutputBytes("reqVipAuto");
        DataStore.closeOutput("reqVipAuto");
        PacketBuffer.addPacket((short) 25122, data);
    }

    public static void requestAutoRecord(short channel) {
        DataStore.openOutput("reqVipRecord");
        DataStore.writeShort("reqVipRecord", channel);
        byte[] data = DataStore.getOutputBytes("reqVipRecord");
        DataStore.closeOutput("reqVipRecord");
        PacketBuffer.addPacket((short) 25123, data);
    }

    public static void loadVipConfig(String handle) {
        maxInputValue = DataStore.readInt(handle);
        int n = DataStore.readByte(handle);
        autoChannels = new short[n];
        autoStates = new byte[Math.max(1, n)];
        for (int i = 0; i < n; i++) {
            autoChannels[i] = DataStore.readShort(handle);
            autoStates[i] = DataStore.readByte(handle);
        }
        autoIndex = 0;
        if (page == 2) { // the expedition page's: its automatic sweep (channel 8), which that page runs and draws
            page = -1;
            ExpeditionPage.startCapture(null, 100, 0, maxInputValue, 0L, (byte) 1);
            ExpeditionPage.phase = 4;
        }
    }

    /** Pushed states: byte count, then short channel and byte state each. */
    public static void applyVipSync(String handle) {
        int n = DataStore.readByte(handle);
        for (int i = 0; i < n; i++) {
            setState(DataStore.readShort(handle), DataStore.readByte(handle));
        }
    }

    /** Answer to a switch: byte result, short channel, byte state; a failure carries its reason. */
    public static void updateVipItemState(String handle) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(handle) != 0) {
            TipDialog.showTip(DataStore.readUTF(handle));
            return;
        }
        setState(DataStore.readShort(handle), DataStore.readByte(handle));
    }

    /** Answer to a record request: short channel, short count, then one UTF line each. */
    public static void receiveVipRecordList(String handle) {
        DataStore.readShort(handle);
        int n = DataStore.readShort(handle);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < n; i++) {
            text.append(DataStore.readUTF(handle)).append('\n');
        }
        TipDialog.setTipVisible(false);
        TipDialog.showTip(text.toString());
    }

    /** The acknowledgement carries no data; it only ends the wait. */
    public static void noOpVipCallback(String handle) {
        TipDialog.setTipVisible(false);
    }

    /** The sweep panel's pending VIP request (0 a switch, 1 a record), -1 when closed. */
    public static int pendingChoice = -1;

    public static void setChoice(int choice) {
        pendingChoice = choice;
    }

    public static void close() {
        pendingChoice = -1;
    }

    /** The VIP page asked for, -1 when none. */
    static int page = -1;

    /** The VIP page: asks for the VIP config (25120, reply -7648 loadVipConfig) of the given page, shown with it. */
    public static void open(int page) {
        VipPanel.page = page;
        DataStore.openOutput("reqVipConfig");
        DataStore.writeByte("reqVipConfig", (byte) page);
        byte[] data = DataStore.getOutputBytes("reqVipConfig");
        DataStore.closeOutput("reqVipConfig");
        PacketBuffer.addPacket((short) 25120, data);
    }
}
