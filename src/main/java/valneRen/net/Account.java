/*
 * Runs a two-slot request queue over DataStore memory files. enqueue parks a code and payload in a
 * free slot; dispatchResults, polled repeatedly, submits parked payloads with a prefix chosen by
 * code, checks each slot's memory file for a reply, frees the slot and passes the reply text to
 * the handler for that code, and abandons or retries slots that time out. Login-stage timeouts
 * walk GameConfig.serverUrls through pendingKeys and currentIndex, so both slots share one
 * failover state and one lastSendTime.
 */
package valneRen.net;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.PhoneBindPanel;
import valneRen.game.Recharge;
import valneRen.game.ScriptManager;
import valneRen.game.channel.MyCardChannel;

/**
 * 基于 DataStore 内存缓冲区文件的两槽位请求队列。
 *
 * <p>{@link #enqueue(int, String)} 把 (code, payload) 放入空闲 slot；{@link #dispatchResults()}
 * 提交待发负载，轮询响应文件是否就绪，就绪后按 code 交给对应的处理方法。</p>
 */
public class Account {

	// 请求类型码
	public static final byte CODE_51  = 51;
	public static final byte CODE_52  = 52;
	public static final byte CODE_53  = 53;
	public static final byte CODE_54  = 54;
	public static final byte CODE_55  = 55;
	public static final byte CODE_56  = 56;
	public static final byte CODE_57  = 57;
	public static final byte CODE_58  = 58;
	public static final byte CODE_59  = 59;
	public static final byte CODE_91  = 91;
	public static final byte CODE_92  = 92;
	public static final byte CODE_101 = 101;
	public static final byte CODE_102 = 102;
	public static final byte CODE_103 = 103;
	public static final byte CODE_110 = 110;
	public static final byte CODE_111 = 111;
	public static final byte CODE_112 = 112;
	public static final byte CODE_113 = 113;
	public static final byte CODE_114 = 114;
	public static final byte CODE_115 = 115;
	public static final byte CODE_116 = 116;
	public static final byte CODE_0 = 0x00;

	/** 最近一次提交请求的时间（ms），用于超时判断。 */
	static long lastSendTime;

	/**
	 * Null when no failover is in progress; otherwise a copy of GameConfig.serverUrls in which
	 * each server that timed out has been set to null.
	 */
	static String[] pendingKeys;
	/** 当前尝试的服务器在 {@link GameConfig#serverUrls} 里的索引。失败时自动切换下一个。 */
	static int currentIndex;
	public static final byte CODE_1  = 0x01;
	public static final byte CODE_2  = 0x02;
	public static final byte CODE_3  = 0x03;
	public static final byte CODE_4  = 0x04;
	public static final byte CODE_5  = 0x05;
	public static final byte CODE_6  = 0x06;
	public static final byte CODE_7  = 0x07;
	public static final byte CODE_8  = 0x08;
	public static final byte CODE_9  = 0x09;
	public static final byte CODE_10 = 0x0a;
	public static final byte CODE_11 = 0x0b;
	public static final byte CODE_12 = 0x0c;
	public static final byte CODE_13 = 0x0d;
	public static final byte CODE_14 = 0x0e;
	public static final byte CODE_15 = 0x0f;
	public static final byte CODE_16 = 0x10;
	public static final byte CODE_20 = 0x14;
	public static final byte CODE_25 = 0x19;
	public static final byte CODE_18 = 0x12;
	public static final byte CODE_19 = 0x13;
	public static final byte CODE_17 = 0x11;
	public static final byte CODE_30 = 0x1E;
	public static final byte CODE_31 = 0x1F;
	public static final byte CODE_32 = 0x20;
	public static final byte CODE_50 = 0x32;

	/**
	 * Plain string holders with paired getters and setters, each starting empty.
	 */
	static String firstData = "";
	static String secondData = "";
	static String thirdData = "";
	private static String fourthData = "";

	// ===== 串行队列状态 =====
	/** 两个发送槽位对应的 DataStore key。每个槽独立，互不影响。 */
	static final String[] slotKeys = new String[] { "passport1", "passport2" };
	/**
	 * Code per slot, -1 until the first enqueue; it stays after a reply, so a retried payload
	 * keeps its code.
	 */
	static byte[] slotCodes = new byte[] { -1, -1 };
	static String[] slotPayloads = new String[2];
	/**
	 * A slot is busy from submission until its reply arrives or it times out; enqueue treats a
	 * slot as free only when it is not busy and holds no payload.
	 */
	public static boolean[] slotBusy = new boolean[] { false, false };

	/** 超时阈值（ms）。 */
	static long timeoutMs = 30000L;

	public static void init() {
	}

	/** 供其它代码直接切换 serverUrls 索引。 */
	public static void setCurrentIndex(int index) {
		// Only the index changes here; within this class the base URL is switched only by the
		// failover in dispatchResults.
		currentIndex = index;
	}

	public static void setFirstData(String s) { firstData = s; }


	/**
	 * 把一个请求放入空闲 slot。
	 *
	 * @return true 表示成功入队；false 说明没有空闲 slot。
	 */
	public static boolean enqueue(int code, String payload) {
		// Takes the lowest free slot; returns false and stores nothing when both are taken. The
		// int code is narrowed to byte, so 200 would be stored as -56.
		boolean placed = false;
		for (int i = 0; i < slotBusy.length; i++) {
			if (!slotBusy[i] && slotPayloads[i] == null) {
				slotCodes[i] = (byte) code;
				slotPayloads[i] = payload;
				placed = true;
				break;
			}
		}
		return placed;
	}

	/** 丢弃两个 slot 的待发送负载并重置忙碌状态。 */
	public static void clearSlots() {
		// New arrays drop every parked payload, but slotCodes and any memory files remain;
		// releaseSlots removes the files.
		slotPayloads = new String[2];
		slotBusy = new boolean[] { false, false };
	}

	public static void setSecondData(String s) { secondData = s; }

	/**
	 * 把空闲 slot 的待发负载提交给 DataStore；轮询响应文件是否就绪并按 code 分发；
	 * 处理超时的请求。
	 */
	public static void dispatchResults() {
		// now stamps lastSendTime for submissions in this pass; the timeout check below reads the
		// clock again.
		long now = ScriptUtil.getCurrentTime();
		for (int slot = 0; slot < slotKeys.length; slot++) {
			if (!slotBusy[slot] && slotPayloads[slot] != null) {
				// 有待发负载且 slot 空闲：提交到 DataStore 内存缓冲区。
				// 按 code 选择拼接在负载前面的前缀。
				String prefix = GameConfig.getBaseUrl();
				// Prefix by code: 110 and above takes the IMEI, 101 to 109 the channel, 91 to 100
				// the token for 92 and the user name otherwise, and everything else, negative
				// codes included, the base URL; code 51 therefore sends baseUrl + payload.
				if (slotCodes[slot] >= 110) {
					prefix = GameConfig.imei;
				} else if (slotCodes[slot] > 100) {
					prefix = GameConfig.getChannel();
				} else if (slotCodes[slot] > 90) {
					prefix = slotCodes[slot] == 92 ? GameConfig.getToken() : GameConfig.getUserName();
				}
				DataStore.saveFile(slotKeys[slot], prefix + slotPayloads[slot], null, GameConfig.getPasswordUrl());
				// lastSendTime is shared, so a submission in either slot restarts the timeout
				// window for both.
				lastSendTime = now;
				slotBusy[slot] = true;
			}

			// When the reply is ready the slot is freed and its payload dropped before the handler
			// runs, so a handler can enqueue a follow-up into this same slot and the next pass
			// submits it.
			if (DataStore.isMemoryFileReady(slotKeys[slot])) {
				// 响应已就绪 —— 拿出完整内容并调用对应 handler
				slotBusy[slot] = false;
				slotPayloads[slot] = null;
				String response = ScriptUtil.bytesToString(DataStore.getMemoryFileBytes(slotKeys[slot]));
				DataStore.removeMemoryFile(slotKeys[slot]);
				byte code = slotCodes[slot];
				if (code == CODE_0) {
					LoginScreen.handleDefaultReply(response);
				} else if (code == CODE_1) {
					LoginScreen.handleServerReply(response);
				} else if (code == CODE_2) {
					LoginScreen.onPasswordChanged(response);
				} else if (code == CODE_4) {
					LoginScreen.onConfirmClick(response);
				} else if (code == CODE_25) {
					LoginScreen.handleActivityMessage(response);
				} else if (code == CODE_3) {
					LoginScreen.onLoginFlagCheck(response);
				} else if (code == CODE_5) {
					LoginScreen.onSessionReceived(response);
				} else if (code == CODE_6) {
					LoginScreen.onAddressReceived(response);
				} else if (code == CODE_7) {
					LoginScreen.parseServerList(response);
				} else if (code == CODE_8) {
					LoginScreen.updateField(response);
				} else if (code == CODE_10) {
					LoginScreen.checkNameAvailable(response);
				} else if (code == CODE_9) {
					LoginScreen.applyResourceList(response);
				} else if (code == CODE_18) {
					LoginScreen.parseAndApply(response);
				} else if (code == CODE_19) {
					LoginScreen.setBaseUrl(response);
				} else if (code == CODE_30) {
					LoginScreen.setPendingName(response);
				} else if (code == CODE_31) {
					PhoneBindPanel.setVerifyResponse(response);
				} else if (code == CODE_32) {
					PhoneBindPanel.setUseResponse(response);
				} else if (code == CODE_50) {
					LoginScreen2.loadServerList(response);
				} else if (code == CODE_51) {
					LoginScreen2.handleLoginResult(response);
				} else if (code == CODE_52) {
					LoginScreen2.handlePasswordReset(response);
				} else if (code == CODE_54) {
					LoginScreen2.onStatus(response);
				} else if (code == CODE_53) {
					LoginScreen2.onAlert(response);
				} else if (code == CODE_55) {
					LoginScreen2.handleLoginReply(response);
				} else if (code == CODE_56) {
					LoginScreen2.handleSessionReply(response);
				} else if (code == CODE_57) {
					LoginScreen2.parseEntryList(response);
				} else if (code == CODE_58) {
					LoginScreen2.updateEntry(response);
				} else if (code == CODE_59) {
					LoginScreen2.handleServerReply(response);
				} else if (code == CODE_11) {
					Recharge.reqRechargeListResult(response);
				} else if (code == CODE_12) {
					Recharge.reqChargeResult(response);
				} else if (code == CODE_13) {
					Recharge.reqRechargeOrderResult(response);
				} else if (code == CODE_16) {
					Recharge.reqChargeResult(response);
				} else if (code == CODE_20) {
					MyCardChannel.processResponse(response);
				} else if (code != CODE_14) {
					if (code == CODE_15) {
						SceneManager.applyAuthFlag(response);
					} else if (code == CODE_15) {
						SceneManager.applyAuthFlag(response);
					} else if (code == CODE_17) {
						Recharge.reqRubyUrlResult(response);
					} else if (code == CODE_91) {
						ScriptManager.splitDownloadList(response);
					} else if (code == CODE_92) {
						LoginScreen.connectServer(response);
					} else if (code == CODE_101) {
						// statusCode 为 1 时交给 LoginScreen2，否则交给 LoginScreen
						if (ScriptManager.getStatusCode() == 1) {
							LoginScreen2.parseRoleList(response);
						} else {
							LoginScreen.parseItemList(response);
						}
					} else if (code == CODE_102) {
						LoginScreen.showServerMessage(response);
					} else if (code == CODE_103) {
						LoginScreen.openPendingUrl(response);
					} else if (code == CODE_110) {
						LoginScreen.onAccountChanged(response);
					} else if (code == CODE_111) {
						LoginScreen.clearRole(response);
					} else if (code == CODE_112) {
						LoginScreen.onBackKey(response);
					} else if (code == CODE_113) {
						LoginScreen.onPageEvent(response);
					} else if (code == CODE_114) {
						LoginScreen.onFindInput(response);
					} else if (code == CODE_115) {
						LoginScreen.onFindResult(response);
					} else if (code == CODE_116) {
						LoginScreen.onBindInput(response);
					}
				}
				// After any reply a pending failover ends: savePassportUrl runs and pendingKeys is
				// cleared, so a later timeout starts again from the full server list.
				if (pendingKeys != null) ScriptManager.savePassportUrl();
				pendingKeys = null;
			}

			// Only busy slots can time out, measured against the shared lastSendTime.
			if (slotBusy[slot] && ScriptUtil.getCurrentTime() - lastSendTime >= timeoutMs) {
				// 超时：移除内存文件；登录阶段的请求切换到下一个服务器重试。
				DataStore.removeMemoryFile(slotKeys[slot]);

				// Codes 0, 1, 50 and 51 count as login stage; all four take the base URL prefix,
				// so a retry picks up the new server.
				boolean loginStage = slotCodes[slot] == CODE_0 || slotCodes[slot] == CODE_50
						|| slotCodes[slot] == CODE_1   || slotCodes[slot] == CODE_51;
				if (loginStage) {
					if (pendingKeys == null) {
						pendingKeys = new String[GameConfig.serverUrls.length];
						for (int i = 0; i < pendingKeys.length; i++) {
							pendingKeys[i] = GameConfig.serverUrls[i];
						}
					}
					// Marks the current server as failed and switches to the first one still
					// listed. With three URLs and index 0 timing out, the list becomes [null, u1,
					// u2] and index 1 is used; two more timeouts exhaust it.
					pendingKeys[currentIndex] = null;
					boolean exhausted = true;
					for (int j = 0; j < pendingKeys.length; j++) {
						if (pendingKeys[j] != null) {
							currentIndex = j;
							GameConfig.setBaseUrl(pendingKeys[j]);
							exhausted = false;
							break;
						}
					}
					// When no server remains, the payload is dropped and the failover state
					// cleared; otherwise only busy is cleared, keeping the payload so the next
					// pass resubmits it with the new base URL.
					if (exhausted) {
						pendingKeys = null;
						slotBusy[slot] = false;
						slotPayloads[slot] = null;
					} else {
						slotBusy[slot] = false;
					}
				} else {
					// 非登录阶段的超时直接放弃当前 slot，释放给下一条请求。
					slotBusy[slot] = false;
					slotPayloads[slot] = null;
				}
			}
		}
	}

	public static void setThirdData(String s) { thirdData = s; }

	public static String getFirstData() { return firstData; }

	public static void setFourthData(String s) { fourthData = s; }

	public static String getSecondData() { return secondData; }

	public static String getThirdData() { return thirdData; }

	public static String getFourthData() { return fourthData; }

	public static int getCurrentIndex() { return currentIndex; }

	/** 释放两个槽位的 DataStore 内存缓冲区 */
	public static void releaseSlots() {
		// Removes both slots' memory files without changing slotBusy, slotPayloads or slotCodes.
		for (int i = 0; i < slotKeys.length; i++) {
			DataStore.removeMemoryFile(slotKeys[i]);
		}
	}

}
