/*
 * Runs four modal dialogs that each take a phone number and an SMS code: the verify, unbind, bind
 * and password dialogs. Each has an init-layout method that must run first, a per-frame tick
 * method, and a draw method; the tick returns -1 while the dialog stays open, 0 when it closes
 * without a request, and 1 on success. Ticks read typed text from ScriptSystem labels and hit-test
 * button rectangles. A finished press builds a query string that is queued through
 * Account.enqueue, as message 31 to request a code or 32 to use one. Replies come in through
 * setVerifyResponse and setUseResponse and are consumed by pollRequest and pollResult, whose
 * requestState and resultState are shared by all four dialogs. Separately, loadItems fills an
 * id-to-flag table that hasItem queries.
 */
package valneRen.game;

import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.api.DataStore;
import scriptAPI.extAPI.TextWrapper;
import valneRen.GameConfig;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.net.Account;
import valneRen.net.PacketBuffer;

/**
 * All state is static, so there is one copy of each dialog's fields, and every dialog shares one
 * pending code request and one pending use request.
 */
public class PhoneBindPanel {
	
	/**
	 * The verify dialog's phone label key has the same text as BIND_PHONE_KEY, so the verify and
	 * bind dialogs read and remove one shared label.
	 */
	private static final String PHONE_INPUT_KEY = "input_phoneNum";
	
	/**
	 * Holds the same text as BIND_CODE_KEY, so the code label is shared with the bind dialog in
	 * the same way.
	 */
	private static final String CODE_INPUT_KEY = "input_code";
	
	/**
	 * Progress of the unbind dialog. STEP_INIT takes input, STEP_SEND waits on pollRequest,
	 * STEP_VERIFY waits on pollResult and STEP_DONE waits for the reset reply; bindStep reuses the
	 * same constants.
	 */
	private static int unbindStep = 0;
	
	private static final int STEP_INIT = 0;
	
	private static final int STEP_SEND = 1;
	
	private static final int STEP_VERIFY = 2;
	
	private static final int STEP_DONE = 3;
	
	/**
	 * Index of the unbind button last touched, one of the ITEM_ values, or -1. It is set when the
	 * touch lands, acted on once the press delay finishes, and then cleared.
	 */
	private static int unbindChoice = 0;
	
	/**
	 * ITEM_ values name hit-test slots by the bounds they are tested against. In tickUnbind,
	 * ITEM_SUBMIT is the button at unbindConfirmBounds and ITEM_CANCEL is the one at
	 * unbindCancelBounds.
	 */
	private static final int ITEM_PHONE = 0;
	
	private static final int ITEM_CODE = 1;
	
	private static final int ITEM_SEND = 2;
	
	private static final int ITEM_SUBMIT = 3;
	
	private static final int ITEM_CANCEL = 4;
	
	/**
	 * Every bounds array starts with x, y, width and height. Button arrays add a fifth entry, 7,
	 * which is passed to TipDialog.drawCenteredFrame and drawCenteredText.
	 */
	private static int[] unbindDialogBounds;
	
	private static int[] unbindTitleBounds;
	
	private static int[] unbindPhoneBounds;
	
	private static int[] unbindCodeBounds;
	
	private static int[] unbindSendBounds;
	
	private static int[] unbindConfirmBounds;
	
	private static int[] unbindCancelBounds;
	
	/**
	 * Holds the last non-empty text read from the unbind phone label. initUnbindLayout sets it to
	 * an empty string, and drawUnbind shows placeholder text while it stays empty.
	 */
	private static String unbindPhone;
	
	private static String unbindCode;
	
	/**
	 * Resend stays locked until this time has passed. Init sets it to 0, so sending is allowed at
	 * once; it becomes now plus RESEND_DELAY_MS only when a reply's first field is 1.
	 */
	private static long unbindResendDeadline = 0L;
	
	private static final String UNBIND_PHONE_KEY = "unbinding_input_phoneNum";

	private static final String UNBIND_CODE_KEY = "unbinding_input_code";

	/**
	 * Progress of the bind dialog. It uses STEP_INIT, STEP_SEND and STEP_VERIFY, but never
	 * STEP_DONE, because tickBind returns 1 straight from a successful reply.
	 */
	private static int bindStep = 0;
	
	public static final short REQUEST_KIND_BIND = 1;
	
	private static int[] pwDialogBounds;
	
	private static int[] pwTitleBounds;
	
	private static int[] pwAccountBounds;
	
	private static int[] pwPhoneBounds;
	
	private static int[] pwCodeBounds;
	
	private static int[] pwSendBounds;
	
	private static int[] pwConfirmBounds;
	
	private static int[] pwCancelBounds;
	
	private static String pwAccountInput;
	
	private static String pwPhoneInput;
	
	private static String pwCodeInput;
	
	private static long pwResendDeadline = 0L;
	
	private static final String CHANGE_ACCOUNT_KEY = "changePassword_input_account";
	
	private static final String CHANGE_PHONE_KEY = "changePassword_input_phoneNum";
	
	private static final String CHANGE_CODE_KEY = "changePassword_input_code";
	
	/**
	 * Length of the lock after a code is sent, in milliseconds. The draw methods show remaining /
	 * 1000 as whole seconds, so 12,345 ms left shows 12.
	 */
	private static final int RESEND_DELAY_MS = 30000;
	
	/**
	 * Records the kind of the latest use-code request; sendUseCode writes it.
	 */
	private static int pendingRequestCode = 0;
	
	/**
	 * postVerifyRequest stamps this time. setVerifyResponse stamps responseTime and stores
	 * responseBody when the reply arrives.
	 */
	private static long verifyRequestTime = 0L;
	
	private static long responseTime = 0L;
	
	/**
	 * Stays null from postVerifyRequest until setVerifyResponse stores the reply; pollRequest
	 * waits for it to become non-null.
	 */
	private static String responseBody;
	
	/**
	 * Values for bindIsUnbind. MODE_NONE checks the first bind option; MODE_SHOW checks the second
	 * and switches drawBind's title.
	 */
	private static final int MODE_NONE = 0;
	
	private static final int MODE_SHOW = 1;
	
	private static final int MODE_HIDE = 2;
	
	/**
	 * Bind button index. It holds ITEM_ values 0 to 4, 5 for the option at bindNextBounds, 6 for
	 * the option at bindUnbindBounds, or -1.
	 */
	private static int bindChoice = 0;
	
	private static int[] bindDialogBounds;
	
	private static int[] bindTitleBounds;
	
	private static int[] bindPhoneBounds;
	
	private static int[] bindCodeBounds;
	
	private static int[] bindSendBounds;
	
	/**
	 * Option arrays hold x, y, width and height, followed by two image ids. drawBind always draws
	 * the fifth entry and draws the sixth on top only for the selected option.
	 */
	private static int[] bindNextBounds;
	
	private static int[] bindUnbindBounds;
	
	private static int[] bindCancelBounds;
	
	private static int[] bindConfirmBounds;
	
	private static String bindPhone;
	
	private static String bindCode;
	
	private static long bindResendDeadline = 0L;
	
	/**
	 * Only 0 or 1 is ever stored here: init and option 5 set MODE_NONE, option 6 sets MODE_SHOW.
	 */
	private static int bindIsUnbind = 0;
	
	private static final String BIND_PHONE_KEY = "input_phoneNum";
	
	private static final String BIND_CODE_KEY = "input_code";
	
	/**
	 * Progress of the password dialog: input, STEP_WAIT for the code request, then STEP_FINISHED
	 * for the use request. initPasswordLayout starts it with STEP_INIT, which has the same value,
	 * 0, as STEP_INPUT.
	 */
	private static int changePasswordStep = 0;
	
	private static final int STEP_INPUT = 0;
	
	private static final int STEP_WAIT = 1;
	
	private static final int STEP_FINISHED = 2;
	
	private static int changePasswordChoice = 0;
	
	/**
	 * Password hit-test slots. ACTION_CANCEL is the button at pwConfirmBounds and ACTION_SUBMIT is
	 * the one at pwCancelBounds; tickPassword and drawPassword both use this pairing.
	 */
	private static int ACTION_ACCOUNT = 0;
	
	private static int ACTION_PHONE = 1;
	
	private static int ACTION_CODE = 2;
	
	private static int ACTION_SEND = 3;
	
	private static int ACTION_CANCEL = 4;
	
	private static int ACTION_SUBMIT = 5;
	
	public static final short REQUEST_KIND_UNBIND = 2;
	
	/**
	 * postUseRequest stamps this time and clears useResponseBody. setUseResponse later stores the
	 * reply, which pollResult waits for.
	 */
	private static long useRequestTime = 0L;
	
	private static long useResponseTime = 0L;
	
	private static String useResponseBody;
	
	private static long resetRequestTime = 0L;
	
	/**
	 * sendResetPacket zeroes this and setResult stamps it. A positive value ends the DONE wait in
	 * tickVerify and tickUnbind.
	 */
	private static long resultTime = 0L;
	
	private static int resultCode = 0;
	
	private static String resultMessage;
	
	/**
	 * Code kinds are sent as the code parameter. The verify and bind dialogs send 1 (KIND_PHONE
	 * equals FIELD_PHONE), the password dialog sends 2 and the unbind dialog sends 3; only kinds 1
	 * and 3 add Session and extParam to a code request.
	 */
	public static final int KIND_PHONE = 1;
	
	public static final int KIND_CODE = 2;
	
	public static final int KIND_ACCOUNT = 3;
	
	public static final int FIELD_PHONE = 1;
	
	public static final int FIELD_CODE = 2;
	
	public static final int KIND_THIRD = 3;
	
	/**
	 * Parallel arrays filled by loadItems, where itemFlags[i] is the flag for itemIds[i]. Both
	 * stay null until loadItems runs.
	 */
	private static short[] itemIds;
	
	private static boolean[] itemFlags;
	
	/**
	 * Progress of the verify dialog. PHASE_NONE takes input, PHASE_INPUT waits on the code
	 * request, PHASE_WAIT waits on the use request and PHASE_DONE waits on the reset reply.
	 */
	private static int phase = 0;
	
	private static final int PHASE_NONE = 0;
	
	private static final int PHASE_INPUT = 1;
	
	private static final int PHASE_WAIT = 2;
	
	private static final int PHASE_DONE = 3;
	
	/**
	 * Verify button index in hit-test order: 0 phone, 1 code, 2 resend, 3 the button at
	 * verifyConfirmBounds, 4 the button at verifyCancelBounds; -1 means none.
	 */
	private static int selectedField;
	
	private static int[] verifyDialogBounds;
	
	private static int[] verifyTitleBounds;
	
	private static int[] verifyPhoneBounds;
	
	private static int[] verifyCodeBounds;
	
	private static int[] verifyResendBounds;
	
	private static int[] verifyConfirmBounds;
	
	private static int[] verifyCancelBounds;
	
	private static String phoneInput;
	
	private static String codeInput;
	
	/**
	 * Resend lock for the verify dialog. It follows the same rules as unbindResendDeadline.
	 */
	private static long resendDeadline = 0L;
	
	/**
	 * Poll state for code requests, shared by all dialogs. -1 means no request has been sent yet,
	 * 0 means waiting for a reply, and 1 means a failure tip is showing until it is dismissed.
	 */
	private static int requestState = -1;
	
	/**
	 * Poll state for use-code requests, shared the same way. Here state 1 is entered for any reply
	 * that has a second field, whether it succeeded or failed.
	 */
	private static int resultState = -1;
	
	/**
	 * Resets the verify dialog's state and builds its bounds centred on the screen. It must run
	 * before tickVerify or drawVerify, because both index these arrays. The value returned by
	 * TipDialog.getFrameWidth(7) serves as the height of every row and button.
	 */
	public static void initVerifyLayout() {
		phase = PHASE_NONE;
		selectedField = -1;
		phoneInput = "";
		codeInput = "";
		resendDeadline = 0L;
		int screenWidth = ScriptUtil.getScreenWidth();
		int screenHeight = ScriptUtil.getScreenHeight();
		int dialogWidth = 360;
		int dialogHeight = 200;
		// On an 800 by 480 screen, the dialog sits at (220, 140). The inner panel starts at (235,
		// 176) and is 330 by 110, which leaves 36 px above it for the title and 54 px below it for
		// the buttons.
		int dialogX = (screenWidth - dialogWidth) / 2;
		int dialogY = (screenHeight - dialogHeight) / 2;
		int borderFrame = 15;
		int titleX = dialogX + borderFrame;
		int titleY = dialogY + 36;
		int titleW = dialogWidth - borderFrame * 2;
		int titleH = dialogHeight - 18 - 72;
		verifyDialogBounds = new int[]{dialogX, dialogY, dialogWidth, dialogHeight
		                       };
		verifyTitleBounds = new int[]{titleX, titleY, titleW, titleH
		                       };
		int frameHeight = TipDialog.getFrameWidth(7);

		// Fields start 120 px into the inner panel. That leaves room on their left for the icon
		// and, on the code row, for the resend button.
		int fieldX = titleX + 120;
		int phoneY = titleY + 25; 
		verifyPhoneBounds = new int[]{fieldX, phoneY, 200, frameHeight
		                    };
		int codeY = phoneY + frameHeight + 10;
		verifyCodeBounds = new int[]{fieldX, codeY, 200, frameHeight
		                    };
		int resendWidth = 100;
		int resendHeight = frameHeight;
		// The resend button ends 2 px left of the code field, so fieldX 355 gives x 253. resendY
		// equals codeY because both heights are frameHeight.
		int resendX = fieldX - 2 - resendWidth;
		int resendY = codeY + (frameHeight - resendHeight) / 2;
		verifyResendBounds = new int[]{resendX, resendY, resendWidth, resendHeight,
		                                       7
		                              };
		int confirmX = titleX + 15;
		int confirmY = titleY + titleH + 12;
		verifyConfirmBounds = new int[]{confirmX, confirmY, 100, frameHeight,
		                                       7
		                               };
		// Cancel is right-aligned 15 px inside the inner panel: 235 + 330 - 115 = 450 in the
		// example above. Confirm sits 15 px in from the left, and both sit 12 px below the panel.
		int cancelX = titleX + titleW - 100 - 15;
		int cancelY = titleY + titleH + 12;
		verifyCancelBounds = new int[]{cancelX, cancelY, 100, frameHeight,
		                                       7
		                              };
	}

	/**
	 * Asks the server to send a code to phone. It shows a waiting tip, builds the
	 * phoneverificationcode query from the arguments as given, queues it as message 31, and sets
	 * requestState to 0 so pollRequest starts looking for a reply. Kinds 1 and 3 also carry
	 * Session and extParam; kind 2 carries neither.
	 */
	private static void sendVerifyCode(int kind, String session, String email, 
			String extParam, String channelId, String gameKey,
			String cVersion, String cType, String phone) {
		// The tip is activated and then its prompt and visibility are switched off. flushWait
		// keeps painting it while the request is pending.
		TipDialog.showTipAndActivate(TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null)); 
		TipDialog.setPromptShown(false);
		TipDialog.setTipVisible(false);
		String packet = "system/user/phoneverificationcode.action?code=" + kind;
		packet = packet + "&Email=" + email;
		packet = packet + "&Mobile=" + phone;
		packet = packet + "&channelId=" + channelId;
		packet = packet + "&gameKey=" + gameKey;
		packet = packet + "&cVersion=" + cVersion;
		packet = packet + "&cType=" + cType;
		if (kind == FIELD_PHONE || kind == KIND_THIRD) { 
			packet = packet + "&Session=" + session;
			packet = packet + "&extParam=" + extParam;
		}
		packet = packet + "&Target=91";
		postVerifyRequest(packet);
		// This runs after postVerifyRequest has already cleared responseBody, so the next
		// pollRequest waits for the reply to this request.
		requestState = 0; 
	}
	/**
	 * Submits the typed code. It handles the tip the same way as sendVerifyCode, but always sends
	 * Session, extParam and mobile, queues message 32, and sets resultState to 0 so pollResult
	 * starts waiting.
	 */
	private static void sendUseCode(int kind, String session, String code, 
			String email, String extParam, String channelId, String gameKey,
			String cVersion, String cType, String phone) {
		TipDialog.showTipAndActivate(TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null)); 
		TipDialog.setPromptShown(false);
		TipDialog.setTipVisible(false);
		PhoneBindPanel.pendingRequestCode = kind;
		String packet = "system/user/phoneusevercode.action?code=" + kind;
		packet = packet + "&Vcode=" + code;
		packet = packet + "&Session=" + session;
		packet = packet + "&Email=" + email;
		packet = packet + "&extParam=" + extParam;
		packet = packet + "&mobile=" + phone;
		packet = packet + "&channelId=" + channelId;
		packet = packet + "&gameKey=" + gameKey;
		packet = packet + "&cVersion=" + cVersion;
		packet = packet + "&cType=" + cType;
		packet = packet + "&Target=91";
		postUseRequest(packet);
		resultState = 0;
	}
	/**
	 * Receives the code-request reply. Storing a non-null body is what lets pollRequest leave its
	 * waiting state.
	 */
	public static void setVerifyResponse(String text) {
		responseTime = ScriptUtil.getCurrentTime();
		responseBody = text;
	}

	/**
	 * Finds key in itemIds and returns the matching flag. It returns false when loadItems has not
	 * run, or when ScriptMath.indexOfShort gives a negative index.
	 */
	public static boolean hasItem(int key) {
		if (itemIds != null) {
			int idx = ScriptMath.indexOfShort(key, itemIds);
			if (idx >= 0)
				return itemFlags[idx];
		}
		return false;
	}

	/**
	 * Per-frame step of the verify dialog. It returns 0 when the button at verifyConfirmBounds
	 * closes it, 1 once a successful submit's reset wait ends, and -1 otherwise. Each phase checks
	 * only its own poller, so touches are ignored while a request is pending.
	 */
	public static int tickVerify() {
		if (phase == PHASE_NONE) {
			// A non-empty label replaces the stored text and an empty one leaves it unchanged, so
			// text typed earlier persists across frames.
			String phone = ScriptSystem.getLabel(PHONE_INPUT_KEY); 
			if (!phone.equals("")) 
				phoneInput = phone; 
			String code = ScriptSystem.getLabel(CODE_INPUT_KEY); 
			if (!code.equals("")) 
				codeInput = code; 
			// State 0 means no press is under way, so this frame hit-tests. State 2 means the
			// press delay has finished, so the chosen button acts. Any other state does nothing
			// this frame.
			int state = TipDialog.getPressDelayState(); 
			if (state == 0) { 
				// Rectangles are tested in a fixed order and the first match wins. startPressDelay
				// begins the delay that later yields state 2, and resetCounters clears the touch.
				if (ScriptSystem.applyFlagsInverted(1, verifyPhoneBounds[0], verifyPhoneBounds[1],
						verifyPhoneBounds[2], verifyPhoneBounds[3])) {
					selectedField = 0; 
					TipDialog.startPressDelay(); 
					ScriptSystem.resetCounters(); 
				} else if (ScriptSystem.applyFlagsInverted(1, verifyCodeBounds[0], verifyCodeBounds[1],
						verifyCodeBounds[2], verifyCodeBounds[3])) {
					selectedField = 1; 
					TipDialog.startPressDelay(); 
					ScriptSystem.resetCounters(); 
				} else if (ScriptSystem.applyFlagsInverted(1, verifyResendBounds[0], verifyResendBounds[1],
						verifyResendBounds[2], verifyResendBounds[3])) {
					selectedField = 2; 
					TipDialog.startPressDelay(); 
					ScriptSystem.resetCounters(); 
				} else if (ScriptSystem.applyFlagsInverted(1, verifyConfirmBounds[0], verifyConfirmBounds[1],
						verifyConfirmBounds[2], verifyConfirmBounds[3])) {
					selectedField = 3; 
					TipDialog.startPressDelay(); 
					ScriptSystem.resetCounters(); 
				} else if (ScriptSystem.applyFlagsInverted(1, verifyCancelBounds[0], verifyCancelBounds[1],
						verifyCancelBounds[2], verifyCancelBounds[3])) {
					selectedField = 4; 
					TipDialog.startPressDelay(); 
					ScriptSystem.resetCounters(); 
				} else {
					// A touch outside every rectangle clears the selection, which also clears the
					// highlight in drawVerify.
					selectedField = -1; 
				}
			} else if (state == 2) { 
				if (selectedField == 0) { 
					// Opens text input for the phone label, prefilled with the current text. The
					// entered value comes back through getLabel on later frames.
					ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0,
							PHONE_INPUT_KEY, TextLoader.getText(1536, "di_\u6807\u9898\u624b\u673a\u53f7\u7801", (String[][]) null), 
							phoneInput, 0, 3, 16,  1, false); 
				} else if (selectedField == 1) { 
					ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0, CODE_INPUT_KEY, "\u9a8c\u8bc1\u7801", 
							codeInput, 0, 3, 16,  1, false); 
				} else if (selectedField == 2) { 
					long now = ScriptUtil.getCurrentTime();
					// A send is allowed only after the deadline has passed. drawVerify shows the
					// button under the same test (remaining below 0) and shows a countdown
					// otherwise.
					if (resendDeadline < now) { 
						String err = null;
						if (phoneInput.equals("")) { 
							err = TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null); 
						}
						if (err != null) { 
							TipDialog.showTipDefault(err); 
						} else {
							// The code label and text are cleared before a new code is requested,
							// so a code typed earlier is not submitted with the new request.
							ScriptSystem.removeLabel(CODE_INPUT_KEY);
							codeInput = ""; 
							String email = Account.getSecondData(); 
							sendVerifyCode(FIELD_PHONE, Account.getFirstData(), email, 
									Account.getThirdData(), GameConfig.getAccountKey(), GameConfig.getAppName(),
									"" + GameConfig.getClientStatus(), GameConfig.getDeviceId(), phoneInput); 
							// The lock is not set here. PHASE_INPUT sets it only when the reply's
							// first field is 1.
							phase = PHASE_INPUT; 
						}
					}
				} else if (selectedField == 3) { 
					// The button at verifyConfirmBounds removes both labels and closes with 0,
					// without sending anything.
					ScriptSystem.removeLabel(CODE_INPUT_KEY);
					ScriptSystem.removeLabel(PHONE_INPUT_KEY);
					ScriptSystem.resetCounters();
					return 0; 
				} else if (selectedField == 4) { 
					// The button at verifyCancelBounds submits. Phone is checked before code, so
					// only one message shows; for example, with both empty the phone message is
					// shown.
					String err = null;
					if (phoneInput.equals("")) { 
						err = TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null); 
					} else if (codeInput.equals("")) {	 
						err = TextLoader.getText(2674, "di_\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", (String[][]) null); 
					}
					if (err != null) { 
						TipDialog.showTipDefault(err); 
					} else {
						String session = Account.getFirstData(); 
						String email = Account.getSecondData(); 
						String extParam = Account.getThirdData();
			        	String accountKey = GameConfig.getAccountKey();
			        	String appName = GameConfig.getAppName();
						String clientStatus = "" + GameConfig.getClientStatus();
						String deviceId = GameConfig.getDeviceId();
						sendUseCode(FIELD_PHONE, session, codeInput, email,
								extParam, accountKey, appName, clientStatus, deviceId, phoneInput);
						phase = PHASE_WAIT; 
					}
				}
				// Cleared after every action so a press acts only once and its highlight drops.
				selectedField = -1;
				ScriptSystem.resetCounters(); 
			}
		} else if (phase == PHASE_INPUT) {	
			// pollRequest returns null while waiting, an empty string when the tip ends the wait,
			// or the reply on success. Any non-null result returns the dialog to input.
			String resp = pollRequest();
			if (resp != null) {
				String[] parts = TextWrapper.splitText(resp, "`");
				if (parts != null && parts.length >= 1 && parts[0].equals("1")) { 
					// Only a reply whose first backtick field is 1 starts the 30 s lock. After a
					// failure the user can resend at once.
					resendDeadline = ScriptUtil.getCurrentTime() + RESEND_DELAY_MS;
				}
				phase = PHASE_NONE; 
			}
		} else if (phase == PHASE_WAIT) {	
			// An empty result means the wait ended without a reply to act on, so input resumes
			// with the typed text kept. Otherwise the reply's first field decides success.
			String resp = pollResult();
			if (resp != null) {
				if (resp.equals("")) { 
					phase = PHASE_NONE; 
				} else {
					String[] parts = TextWrapper.splitText(resp, "`"); 
					if (parts.length > 0 && parts[0].equals("1")) { 
						// On success the phone number is stored as the token and both labels are
						// removed. sendResetPacket zeroes resultTime before sending, so only a
						// setResult that comes after it can end PHASE_DONE.
						UserSession.setToken(phoneInput); 
						ScriptSystem.removeLabel(CODE_INPUT_KEY);
						ScriptSystem.removeLabel(PHONE_INPUT_KEY);
						sendResetPacket();
						TipDialog.showTipAndActivate(TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null)); 
						TipDialog.setPromptShown(false);
						TipDialog.setTipVisible(false);
						phase = PHASE_DONE; 
					} else {
						phase = PHASE_NONE; 
					}
				}
			}
		} else if (phase == PHASE_DONE) {
			// PHASE_DONE ends on whichever comes first: the tip returning a non-negative value, or
			// setResult stamping resultTime.
			if (TipDialog.processTip() >= 0) { 
				return 1; 
			}
			if (resultTime > 0L)	 
				return 1; 
		}
		return -1;
	}

	/**
	 * Receives the use-code reply. A non-null body lets pollResult leave its waiting state.
	 */
	public static void setUseResponse(String body) {
		useResponseTime = ScriptUtil.getCurrentTime();
		useResponseBody = body;
	}

	/**
	 * Draws the verify dialog from initVerifyLayout's bounds and the current text. It then paints
	 * the tip overlay that matches the phase tickVerify left.
	 */
	public static void drawVerify() {
		// The full-screen call comes first so that every panel and text drawn after it lies on
		// top.
		ScriptGraphics.setColorAlphaClip(0, 70, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		int dialogX = verifyDialogBounds[0];
		int dialogY = verifyDialogBounds[1];
		int dialogW = verifyDialogBounds[2];
		int dialogH = verifyDialogBounds[3];
		TipDialog.drawPanel(4,
				dialogX, dialogY, dialogW, dialogH);
		TipDialog.drawPanel(24,
				verifyTitleBounds[0], verifyTitleBounds[1],
				verifyTitleBounds[2], verifyTitleBounds[3]);
		
		int textHeight = ScriptGraphics.getLineHeight();
		String title = TextLoader.getText(2671, "di_\u9a8c\u8bc1\u624b\u673a\u53f7\u7ed1\u5b9a\u63d0\u793a", (String[][]) null); 
		ScriptGraphics.setColor(0xdeb887);
		// The title is centred horizontally at dialogX + (dialogW - textWidth) / 2. It sits in the
		// 36 px strip above the panel, so a line height of 16 puts it at dialogY + 12.
		ScriptGraphics.drawText(title, dialogX + (dialogW - ScriptGraphics.getTextWidth(title)) / 2, 
				dialogY + 30 - textHeight - 2,
				0);
		int rowX = verifyPhoneBounds[0];
		int rowY = verifyPhoneBounds[1];
		int rowW = verifyPhoneBounds[2];
		int rowH = verifyPhoneBounds[3];
		TipDialog.drawPanel(2, rowX, rowY, rowW, rowH);
		String display = phoneInput;
		int textColor = BattleScreen.paletteColors[0];
		// An empty field shows placeholder text in 0x303030 instead of palette colour 0.
		if (phoneInput.equals("")) {
			display = TextLoader.getText(2673, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, rowX + 10,
				rowY + (rowH - textHeight) / 2, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(1746, 0);
		int iconHeight = ScriptResourceApi.getImageHeight(1746, 0);
		// The icon ends 7 px left of the phone field and is centred on the row; for example, row
		// height 30 and icon height 20 give rowY + 5.
		int iconX = rowX - iconWidth - 7;
		int iconY = rowY + (rowH - iconHeight) / 2;
		ScriptResourceApi.drawImage(1746, iconX, iconY, 0); 
		int codeX = verifyCodeBounds[0];
		int codeY = verifyCodeBounds[1];
		int codeW = verifyCodeBounds[2];
		int codeH = verifyCodeBounds[3];
		TipDialog.drawPanel(2,
				codeX, codeY, codeW, codeH);
		display = codeInput;
		textColor = BattleScreen.paletteColors[0];
		if (codeInput.equals("")) {
			display = TextLoader.getText(2674, "di_\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, codeX + 10,
				codeY + (codeH - textHeight) / 2, 0);
		long now = ScriptUtil.getCurrentTime();
		long remaining = resendDeadline - now;
		if (remaining < 0) { 
			// The button is highlighted while selectedField is 2 (FIELD_CODE has that value),
			// which is the resend slot's index.
			TipDialog.drawCenteredFrame(verifyResendBounds[0],
					verifyResendBounds[1], verifyResendBounds[4],
					verifyResendBounds[2],
					12075,
					selectedField == FIELD_CODE);
		} else {
			rowX = verifyResendBounds[0];
			rowY = verifyResendBounds[1];
			rowW = verifyResendBounds[2];
			rowH = verifyResendBounds[3];
			TipDialog.drawCenteredText(rowX, rowY,
					verifyResendBounds[4], rowW, "", false);
			// Shows whole seconds left, truncated, so 29,999 ms shows 29. At exactly 0 ms it still
			// shows 0 with the button locked, matching tickVerify's strict less-than test.
			String text = (remaining / 1000)
					+ TextLoader.getText(2675, "di_\u91cd\u53d1", (String[][]) null);
			ScriptGraphics.setColor(0xdeb887); 
			ScriptGraphics.drawText(text,
					rowX + (rowW - ScriptGraphics.getTextWidth(text)) / 2,
					rowY + (rowH - textHeight) / 2, 0);
		}
		TipDialog.drawCenteredFrame(verifyConfirmBounds[0],
				verifyConfirmBounds[1], verifyConfirmBounds[4],
				verifyConfirmBounds[2],
				2569,
				selectedField == 3);
		TipDialog.drawCenteredFrame(verifyCancelBounds[0],
				verifyCancelBounds[1], verifyCancelBounds[4],
				verifyCancelBounds[2],
				2572,
				selectedField == 4);
		// The overlay follows the phase: the request tip, the result tip, or the reset tip in
		// PHASE_DONE. PHASE_NONE draws no overlay.
		if (phase == PHASE_INPUT) {
			flushWait(); 
		} else if (phase == PHASE_WAIT) {
			flushResult(); 
		} else if (phase == PHASE_DONE) {
			TipDialog.paint(); 
		}
	}
	
	/**
	 * Reads a short count from DataStore, then count pairs of a short id and a boolean flag. Both
	 * arrays are replaced, so a count of 0 leaves them empty.
	 */
	public static void loadItems(String file) {
		int count = DataStore.readShort(file);
		itemIds = new short[count];
		itemFlags = new boolean[count];
		for (int i = 0; i < count; i++) {
			itemIds[i] = DataStore.readShort(file);
			itemFlags[i] = DataStore.readBoolean(file);
		}
	}

	/**
	 * Resets the unbind dialog and lays it out with the same geometry as initVerifyLayout, except
	 * that the fields are 180 px wide. It must run before tickUnbind or drawUnbind index the
	 * arrays.
	 */
	public static void initUnbindLayout() {
		unbindStep = STEP_INIT;
		unbindChoice = -1;
		unbindPhone = "";	 
		unbindCode = "";	 
		unbindResendDeadline = 0L;
		int screenWidth = ScriptUtil.getScreenWidth();
		int screenHeight = ScriptUtil.getScreenHeight();
		int dialogWidth = 360;
		int dialogHeight = 200;
		int dialogX = (screenWidth - dialogWidth) / 2;
		int dialogY = (screenHeight - dialogHeight) / 2;
		int borderFrame = 15;
		int titleX = dialogX + borderFrame;
		int titleY = dialogY + 36;
		int titleW = dialogWidth - borderFrame * 2;
		int titleH = dialogHeight - 18 - 72;
		unbindDialogBounds = new int[]{dialogX, dialogY, dialogWidth, dialogHeight};
		unbindTitleBounds = new int[]{titleX, titleY, titleW, titleH};
		int frameHeight = TipDialog.getFrameWidth(7);

		int fieldX = titleX + 120;
		int phoneY = titleY + 25; 
		unbindPhoneBounds = new int[]{fieldX, phoneY, 180, frameHeight};
		int codeY = phoneY + frameHeight + 10;
		unbindCodeBounds = new int[]{fieldX, codeY, 180, frameHeight};
		int resendWidth = 100;
		int resendHeight = frameHeight;
		int resendX = fieldX - 2 - resendWidth;
		int resendY = codeY + (frameHeight - resendHeight) / 2;
		unbindSendBounds = new int[]{resendX, resendY, resendWidth, resendHeight, 7};
		int confirmX = titleX + 15;
		int confirmY = titleY + titleH + 12;
		unbindConfirmBounds = new int[]{confirmX, confirmY, 100, frameHeight, 7};
		int cancelX = titleX + titleW - 100 - 15;
		int cancelY = titleY + titleH + 12;
		unbindCancelBounds = new int[]{cancelX, cancelY, 100, frameHeight, 7};
	}

	/**
	 * Handles the reply to sendResetPacket. It stamps resultTime first, which ends the DONE wait
	 * of the verify and unbind dialogs, then reads a byte code and a UTF message from DataStore
	 * using message as the source argument.
	 */
	public static void setResult(String message) {
		resultTime = ScriptUtil.getCurrentTime();
		resultCode = DataStore.readByte(message);
		resultMessage = DataStore.readUTF(message);
	}

	/**
	 * Per-frame step of the unbind dialog, with the same return values as tickVerify. It returns 0
	 * from the button at unbindConfirmBounds and 1 after a successful submit and reset wait, and
	 * both its requests use kind 3.
	 */
	public static int tickUnbind() {
		if (unbindStep == STEP_INIT) {
			String input = ScriptSystem.getLabel(UNBIND_CODE_KEY);
			if (!input.equals(""))
				unbindCode = input;
			input = ScriptSystem.getLabel(UNBIND_PHONE_KEY);
			if (!input.equals("")) 
				unbindPhone = input; 
			int state = TipDialog.getPressDelayState();
			if (state == 0) {
				if (ScriptSystem.applyFlagsInverted(1, unbindPhoneBounds[0], unbindPhoneBounds[1],
						unbindPhoneBounds[2], unbindPhoneBounds[3])) {
					unbindChoice = ITEM_PHONE;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, unbindCodeBounds[0], unbindCodeBounds[1],
						unbindCodeBounds[2], unbindCodeBounds[3])) {
					unbindChoice = ITEM_CODE;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, unbindSendBounds[0], unbindSendBounds[1],
						unbindSendBounds[2], unbindSendBounds[3])) {
					unbindChoice = ITEM_SEND;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, unbindConfirmBounds[0], unbindConfirmBounds[1],
						unbindConfirmBounds[2], unbindConfirmBounds[3])) {
					unbindChoice = ITEM_SUBMIT;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, unbindCancelBounds[0], unbindCancelBounds[1],
						unbindCancelBounds[2], unbindCancelBounds[3])) {
					unbindChoice = ITEM_CANCEL;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else {
					unbindChoice = -1;
				}
			} else if (state == 2) {
				if (unbindChoice == ITEM_PHONE) {
					ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0,
							UNBIND_PHONE_KEY, TextLoader.getText(1536, "di_\u6807\u9898\u624b\u673a\u53f7\u7801", (String[][]) null),
							unbindPhone, 0, 3, 16, 1, false);
				} else if (unbindChoice == ITEM_CODE) {
					ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0,
							UNBIND_CODE_KEY, TextLoader.getText(2676, "di_\u6807\u9898\u9a8c\u8bc1\u7801", (String[][]) null),
							unbindCode, 0, 3, 16, 1, false);
				} else if (unbindChoice == ITEM_SEND) {
					long now = ScriptUtil.getCurrentTime();
					// Same rule as the verify dialog: a send needs the deadline to have passed and
					// a phone number to be entered.
					if (unbindResendDeadline < now) { 
						String err = null;
						if (unbindPhone.equals("")) { 
							err = TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null);
						}
						if (err != null) {
							TipDialog.showTipDefault(err); 
							} else {
							ScriptSystem.removeLabel(UNBIND_CODE_KEY);
							unbindCode = ""; 
							String email = Account.getSecondData(); 
							sendVerifyCode(KIND_THIRD, Account.getFirstData(), email,
									Account.getThirdData(), GameConfig.getAccountKey(), GameConfig.getAppName(),
									"" + GameConfig.getClientStatus(), GameConfig.getDeviceId(), unbindPhone); 
							unbindStep = STEP_SEND; 
							} }
				} else if (unbindChoice == ITEM_SUBMIT) {
					// Only the code label is removed here; the phone label is kept.
					ScriptSystem.removeLabel(UNBIND_CODE_KEY);
					return 0;
				} else if (unbindChoice == ITEM_CANCEL) {
					// ITEM_CANCEL, the button at unbindCancelBounds, submits. It checks phone
					// first and then code, and reports only the first one that is empty.
					String err = null;
					if (unbindPhone.equals("")) { 
						err = TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null);
					} else if (unbindCode.equals("")) { 
						err = TextLoader.getText(2674, "di_\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", (String[][]) null);
					}
					if (err != null) { 
						TipDialog.showTipDefault(err); 
						} else {
						String session = Account.getFirstData(); 
						String email = Account.getSecondData(); 
						String extParam = Account.getThirdData();
			        	String accountKey = GameConfig.getAccountKey();
			        	String appName = GameConfig.getAppName();
						String clientStatus = "" + GameConfig.getClientStatus();
						String deviceId = GameConfig.getDeviceId();
						sendUseCode(KIND_THIRD, session, unbindCode, email,
								extParam, accountKey, appName, clientStatus, deviceId, unbindPhone);
						unbindStep = STEP_VERIFY; 
						}
				}
				unbindChoice = -1;
				ScriptSystem.resetCounters(); 
			}
		} else if (unbindStep == STEP_SEND) { 
			String resp = pollRequest();
			if (resp != null) {
				String[] parts = TextWrapper.splitText(resp, "`");
				if (parts != null && parts.length >= 1 && parts[0].equals("1")) 
					unbindResendDeadline = ScriptUtil.getCurrentTime() + RESEND_DELAY_MS;
				unbindStep = STEP_INIT; 
			}
		} else if (unbindStep == STEP_VERIFY) { 
			String resp = pollResult();
			if (resp != null) {
				if (resp.equals("")) 
						unbindStep = STEP_INIT; 
					else {
					String[] parts = TextWrapper.splitText(resp, "`"); 
					if (parts.length > 0 && parts[0].equals("1")) { 
						// A successful unbind clears the token, whereas the verify dialog stores
						// the phone number. It then waits on the reset reply the same way
						// tickVerify does.
						UserSession.setToken(null); 
						ScriptSystem.removeLabel(UNBIND_CODE_KEY);
						sendResetPacket();
						TipDialog.showTipAndActivate(TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null)); 
						TipDialog.setPromptShown(false);
						TipDialog.setTipVisible(false);
						unbindStep = STEP_DONE; 
						} else {
						unbindStep = STEP_INIT; 
						} }
			}
		} else if (unbindStep == STEP_DONE) {
			if (TipDialog.processTip() >= 0) { 
				return 1; 
			}
			if (resultTime > 0L)	
				return 1; 
		}
		return -1;
	}

	/**
	 * Clears the previous reply before queuing, so a body left over from an earlier request cannot
	 * end the new wait. The request is queued with message id 31.
	 */
	private static void postVerifyRequest(String path) {
		verifyRequestTime = ScriptUtil.getCurrentTime();
		responseTime = 0L;
		responseBody = null;
		Account.enqueue(31, path); 
	}

	/**
	 * Draws the unbind dialog; in STEP_DONE the reset wait tip is drawn on top, as in drawVerify.
	 */
	public static void drawUnbind() {
		// Title placement differs from drawVerify: y is dialogY + 36 - textHeight - 5, so a line
		// height of 16 gives dialogY + 15.
		ScriptGraphics.setColorAlphaClip(0, 70, 0, 0, ScriptUtil.getScreenWidth(),
				ScriptUtil.getScreenHeight());
		int dialogX = unbindDialogBounds[0];
		int dialogY = unbindDialogBounds[1];
		int dialogW = unbindDialogBounds[2];
		int dialogH = unbindDialogBounds[3];
		TipDialog.drawPanel(4,
				dialogX, dialogY, dialogW, dialogH);
		TipDialog.drawPanel(24,
				unbindTitleBounds[0], unbindTitleBounds[1], unbindTitleBounds[2], unbindTitleBounds[3]);
		int textHeight = ScriptGraphics.getLineHeight();
		String title = TextLoader.getText(2677, "di_\u8f93\u5165\u9a8c\u8bc1\u7801\u63d0\u793a", (String[][]) null); 
		ScriptGraphics.setColor(0xdeb887);
		ScriptGraphics.drawText(title, dialogX + (dialogW - ScriptGraphics.getTextWidth(title)) / 2, 
				dialogY + 36 - textHeight - 5,
				0);
		int rowX = unbindPhoneBounds[0];
		int rowY = unbindPhoneBounds[1];
		int rowW = unbindPhoneBounds[2];
		int rowH = unbindPhoneBounds[3];
		TipDialog.drawPanel(2, rowX, rowY, rowW, rowH);
		String display = unbindPhone;
		int textColor = BattleScreen.paletteColors[0];
		if (unbindPhone.equals("")) {
			display = TextLoader.getText(2673, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, rowX + 10,
				rowY + (rowH - textHeight) / 2, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(1746, 0);
		int iconHeight = ScriptResourceApi.getImageHeight(1746, 0);
		int iconX = rowX - iconWidth - 7;
		int iconY = rowY + (rowH - iconHeight) / 2;
		ScriptResourceApi.drawImage(1746, iconX, iconY, 0); 
		int codeX = unbindCodeBounds[0];
		int codeY = unbindCodeBounds[1];
		int codeW = unbindCodeBounds[2];
		int codeH = unbindCodeBounds[3];
		TipDialog.drawPanel(2,
				codeX, codeY, codeW, codeH);
		display = unbindCode;
		textColor = BattleScreen.paletteColors[0];
		if (unbindCode.equals("")) {
			display = TextLoader.getText(2674, "di_\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, codeX + 10,
				codeY + (codeH - textHeight) / 2, 0);
		long now = ScriptUtil.getCurrentTime();
		long remaining = unbindResendDeadline - now;
		if (remaining < 0) { 
			TipDialog.drawCenteredFrame(unbindSendBounds[0],
					unbindSendBounds[1], unbindSendBounds[4],
					unbindSendBounds[2],
					12075,
					unbindChoice == ITEM_SEND);
		} else {
			rowX = unbindSendBounds[0];
			rowY = unbindSendBounds[1];
			rowW = unbindSendBounds[2];
			rowH = unbindSendBounds[3];
			TipDialog.drawCenteredText(rowX, rowY,
					unbindSendBounds[4], rowW, "", false);
			String text = (remaining / 1000)
					+ TextLoader.getText(2675, "di_\u91cd\u53d1", (String[][]) null);
			ScriptGraphics.setColor(0xdeb887);
			ScriptGraphics.drawText(text,
					rowX + (rowW - ScriptGraphics.getTextWidth(text)) / 2,
					rowY + (rowH - textHeight) / 2, 0);
		}
		TipDialog.drawCenteredFrame(unbindConfirmBounds[0],
				unbindConfirmBounds[1], unbindConfirmBounds[4],
				unbindConfirmBounds[2],
				2569,
				unbindChoice == ITEM_SUBMIT);
		TipDialog.drawCenteredFrame(unbindCancelBounds[0],
				unbindCancelBounds[1], unbindCancelBounds[4],
				unbindCancelBounds[2],
				2572,
				unbindChoice == ITEM_CANCEL);
		// Overlays match the step: the request tip in STEP_SEND, the result tip in STEP_VERIFY,
		// and the reset tip in STEP_DONE.
		if (unbindStep == STEP_SEND) {
			flushWait(); 
		} else if (unbindStep == STEP_VERIFY) {
			flushResult(); 
		} else if (unbindStep == STEP_DONE) {
			TipDialog.paint(); 
		}
	}

	/**
	 * Clears the previous use reply before queuing message 32, for the same reason as
	 * postVerifyRequest.
	 */
	private static void postUseRequest(String path) {
		useRequestTime = ScriptUtil.getCurrentTime();
		useResponseTime = 0L;
		useResponseBody = null;
		Account.enqueue(32, path); 
	}
	

	/**
	 * Lays out the larger 400 by 220 bind dialog. It adds two option images below the code row and
	 * puts cancel on the left and confirm on the right.
	 */
	public static void initBindLayout() {
		bindStep = STEP_INIT;
		bindChoice = -1;
		bindPhone = "";	 
		bindCode = "";	 
		bindResendDeadline = 0L;
		bindIsUnbind = 0;
		int screenWidth = ScriptUtil.getScreenWidth();
		int screenHeight = ScriptUtil.getScreenHeight();
		
		int dialogWidth = 400;
		int dialogHeight = 220;
		// On an 800 by 480 screen the dialog sits at (200, 130), and the inner panel is at (215,
		// 166), 370 by 130.
		int dialogX = (screenWidth - dialogWidth) / 2;
		int dialogY = (screenHeight - dialogHeight) / 2;
		int borderFrame = 15;
		int titleX = dialogX + borderFrame;
		int titleY = dialogY + 36;
		int titleW = dialogWidth - borderFrame * 2;
		int titleH = dialogHeight - 18 - 72;
		bindDialogBounds = new int[]{dialogX, dialogY, dialogWidth, dialogHeight};
		bindTitleBounds = new int[]{titleX, titleY, titleW, titleH};
		int unit = screenWidth * 5
				/ 240;
		int unitV = screenHeight * 5
				/ 320;
		int horizontalPadding = unit * 2 + 40;
		int frameHeight = TipDialog.getFrameWidth(7);
		
		int fieldX = titleX + 120;
		int phoneY = titleY + 20; 
		bindPhoneBounds = new int[]{fieldX, phoneY, 180, frameHeight};
		int codeY = phoneY + frameHeight + 10;
		bindCodeBounds = new int[]{fieldX, codeY, 180, frameHeight};
		// The send button starts 15 px into the panel and is 100 px wide, so it ends 5 px before
		// the code field at 120 px.
		int sendX = titleX + 15;
		int sendY = codeY + (frameHeight - frameHeight) / 2;
		bindSendBounds = new int[]{sendX, sendY, 100, frameHeight, 7};
		int checkWidth = ScriptResourceApi.getImageWidth(1656, 0);
		int checkHeight = ScriptResourceApi.getImageHeight(1656, 0);

		// The options sit one row below the code field. The first is 50 px into the panel and the
		// second 140 px in from the panel's right edge, and each takes the size of image 1656.
		int checkY = codeY + frameHeight + 10;
		int nextX = titleX + 50;
		bindNextBounds = new int[]{nextX, checkY, checkWidth, checkHeight, 1656, 1657};

		int unbindX = titleX + titleW - 140;
		bindUnbindBounds = new int[]{unbindX, checkY, checkWidth, checkHeight, 1656, 1657};
		int cancelX = titleX + 15;
		int cancelY = titleY + titleH + 12;
		bindCancelBounds = new int[]{cancelX, cancelY, 100, frameHeight, 7};
		int confirmX = titleX + titleW - 100 - 15;
		int confirmY = titleY + titleH + 12;
		bindConfirmBounds = new int[]{confirmX, confirmY, 100, frameHeight, 7};
	}
	/**
	 * Per-frame step of the bind dialog. It returns 0 from the cancel button and 1 as soon as a
	 * use reply succeeds, with no reset packet and no DONE step; both its requests use kind 1.
	 */
	public static int tickBind() {
		if (bindStep == STEP_INIT) {
			String input = ScriptSystem.getLabel(BIND_PHONE_KEY); 
			if (!input.equals("")) 
				bindPhone = input; 
			String code = ScriptSystem.getLabel(BIND_CODE_KEY); 
			if (!code.equals("")) 
				bindCode = code; 
			int state = TipDialog.getPressDelayState(); 
			if (state == 0) { 
				if (ScriptSystem.applyFlagsInverted(1, bindPhoneBounds[0], bindPhoneBounds[1],
						bindPhoneBounds[2], bindPhoneBounds[3])) {
					bindChoice = ITEM_PHONE;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, bindCodeBounds[0], bindCodeBounds[1],
						bindCodeBounds[2], bindCodeBounds[3])) {
					bindChoice = ITEM_CODE;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, bindSendBounds[0], bindSendBounds[1],
						bindSendBounds[2], bindSendBounds[3])) {
					bindChoice = ITEM_SEND;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, bindCancelBounds[0], bindCancelBounds[1],
						bindCancelBounds[2], bindCancelBounds[3])) {
					bindChoice = ITEM_CANCEL;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, bindConfirmBounds[0], bindConfirmBounds[1],
						bindConfirmBounds[2], bindConfirmBounds[3])) {
					bindChoice = ITEM_SUBMIT;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, bindNextBounds[0], bindNextBounds[1],
						bindNextBounds[2], bindNextBounds[3])) {
					// Slots 5 and 6 are the two options; no ITEM_ constant names them.
					bindChoice = 5;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, bindUnbindBounds[0], bindUnbindBounds[1],
						bindUnbindBounds[2], bindUnbindBounds[3])) { 
					bindChoice = 6;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else {
					bindChoice = -1;
				}
			} else if (state == 2) { 
				if (bindChoice == ITEM_PHONE) {
					
							ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0,
									BIND_PHONE_KEY,
									TextLoader.getText(1536, "di_\u6807\u9898\u624b\u673a\u53f7\u7801", (String[][]) null),
									bindPhone, 0, 3, 16,  1, false);
						} else if (bindChoice == ITEM_CODE) {
							ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0, BIND_CODE_KEY,
									TextLoader.getText(2676, "di_\u6807\u9898\u9a8c\u8bc1\u7801", (String[][]) null),
									bindCode, 0, 3, 16,  1, false);
				} else if (bindChoice == ITEM_SEND) {
					long now = ScriptUtil.getCurrentTime();
					if (bindResendDeadline < now) { 
						String err = null;
						if (bindPhone.equals("")) { 
							err = TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null);
						}
						if (err != null) {
							TipDialog.showTipDefault(err); 
							} else {
							ScriptSystem.removeLabel(BIND_CODE_KEY);
							bindCode = ""; 
							// Here the lock starts when the request is sent, whatever the reply
							// turns out to be.
							bindResendDeadline = ScriptUtil.getCurrentTime()
									+ RESEND_DELAY_MS;
							String email = Account.getSecondData(); 
							sendVerifyCode(KIND_PHONE, Account.getFirstData(), email,
									Account.getThirdData(), GameConfig.getAccountKey(), GameConfig.getAppName(),
									"" + GameConfig.getClientStatus(), GameConfig.getDeviceId(), bindPhone); 
							bindStep = STEP_SEND; 
							} }
				} else if (bindChoice == ITEM_CANCEL) {
					ScriptSystem.removeLabel(BIND_CODE_KEY);
					ScriptSystem.removeLabel(BIND_PHONE_KEY);
					ScriptSystem.resetCounters();
					return 0; 
				} else if (bindChoice == ITEM_SUBMIT) {
					String err = null;
					if (bindPhone.equals("")) { 
						err = TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null);
					} else if (bindCode.equals("")) { 
						err = TextLoader.getText(2674, "di_\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", (String[][]) null);
					}
					if (err != null) { 
						TipDialog.showTipDefault(err); 
						} else {
						String session = Account.getFirstData(); 
						String email = Account.getSecondData(); 
						String extParam = Account.getThirdData();
			        	String accountKey = GameConfig.getAccountKey(); 
			        	String appName = GameConfig.getAppName(); 
						String clientStatus = "" + GameConfig.getClientStatus();
						String deviceId = GameConfig.getDeviceId(); 
						sendUseCode(KIND_PHONE, session, bindCode, email,
								extParam, accountKey, appName, clientStatus, deviceId, bindPhone);
						bindStep = STEP_VERIFY; 
						}
				} else if (bindChoice == 5) {
					// The options only set bindIsUnbind, which drawBind uses for the title and the
					// check mark; tickBind sends kind 1 in both modes.
					bindIsUnbind = MODE_NONE;
				} else if (bindChoice == 6) {
					bindIsUnbind = MODE_SHOW;
				}
				bindChoice = -1;
				ScriptSystem.resetCounters(); 
			}
		} else if (bindStep == STEP_SEND) { 
			// Any end of the wait returns to input. The reply is not examined because the lock was
			// already set when the request was sent.
			if (pollRequest() != null) {
				bindStep = STEP_INIT; 
			}
		} else if (bindStep == STEP_VERIFY) { 
			String resp = pollResult();
			if (resp != null) {
				if (resp.equals("")) 
						bindStep = STEP_INIT; 
					else {
					String[] parts = TextWrapper.splitText(resp, "`"); 
					if (parts.length > 0 && parts[0].equals("1")) { 
						// Stores the phone number as the token, removes both labels and closes
						// with 1 straight away.
						UserSession.setToken(bindPhone); 
						ScriptSystem.removeLabel(BIND_CODE_KEY);
						ScriptSystem.removeLabel(BIND_PHONE_KEY);
						return 1; 
						} else {
						bindStep = STEP_INIT; 
						} }
			}
		}
		return -1;
	}

	/**
	 * Draws the bind dialog the same way as drawVerify, adds the two options, and picks the title
	 * from bindIsUnbind. It has no DONE overlay because tickBind has no DONE step.
	 */
	public static void drawBind() {
		ScriptGraphics.setColorAlphaClip(0, 70, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		int dialogX = bindDialogBounds[0];
		int dialogY = bindDialogBounds[1];
		int dialogW = bindDialogBounds[2];
		int dialogH = bindDialogBounds[3];
		TipDialog.drawPanel(4,
				dialogX, dialogY, dialogW, dialogH);
		TipDialog.drawPanel(24,
				bindTitleBounds[0], bindTitleBounds[1], bindTitleBounds[2], bindTitleBounds[3]);
		
		int textHeight = ScriptGraphics.getLineHeight();
		String title = TextLoader.getText(2671, "di_\u9a8c\u8bc1\u624b\u673a\u53f7\u7ed1\u5b9a\u63d0\u793a", (String[][]) null); 
		if (bindIsUnbind == MODE_SHOW) {
			title = TextLoader.getText(2672, "di_\u9a8c\u8bc1\u624b\u673a\u53f7\u89e3\u7ed1\u63d0\u793a", (String[][]) null);
		}
		ScriptGraphics.setColor(0xdeb887);
		ScriptGraphics.drawText(title,
				dialogX + (dialogW - ScriptGraphics.getTextWidth(title)) / 2,
				dialogY + 36 - textHeight - 5, 0);
		int rowX = bindPhoneBounds[0];
		int rowY = bindPhoneBounds[1];
		int rowW = bindPhoneBounds[2];
		int rowH = bindPhoneBounds[3];
		TipDialog.drawPanel(2, rowX, rowY, rowW, rowH);
		String display = bindPhone;
		int textColor = BattleScreen.paletteColors[0];
		if (bindPhone.equals("")) {
			display = TextLoader.getText(2673, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, rowX + 10,
				rowY + (rowH - textHeight) / 2, 0);
		// 绘制输入框左侧图标
		int iconWidth = ScriptResourceApi.getImageWidth(1746, 0);
		int iconHeight = ScriptResourceApi.getImageHeight(1746, 0);
		int iconX = rowX - iconWidth - 7;
		int iconY = rowY + (rowH - iconHeight) / 2;
		ScriptResourceApi.drawImage(1746, iconX, iconY, 0); 
		int codeX = bindCodeBounds[0];
		int codeY = bindCodeBounds[1];
		int codeW = bindCodeBounds[2];
		int codeH = bindCodeBounds[3];
		TipDialog.drawPanel(2,
				codeX, codeY, codeW, codeH);
		display = bindCode;
		textColor = BattleScreen.paletteColors[0];
		if (bindCode.equals("")) {
			display = TextLoader.getText(2674, "di_\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, codeX + 10,
				codeY + (codeH - textHeight) / 2, 0);
		long now = ScriptUtil.getCurrentTime();
		long remaining = bindResendDeadline - now;
		if (remaining < 0) { 
			TipDialog.drawCenteredFrame(bindSendBounds[0],
					bindSendBounds[1], bindSendBounds[4],
					bindSendBounds[2],
					12075,
					bindChoice == ITEM_SEND);
		} else {
			rowX = bindSendBounds[0];
			rowY = bindSendBounds[1];
			rowW = bindSendBounds[2];
			rowH = bindSendBounds[3];
			TipDialog.drawCenteredText(rowX, rowY,
					bindSendBounds[4], rowW, "", false);
			String text = (remaining / 1000)
					+ TextLoader.getText(2675, "di_\u91cd\u53d1", (String[][]) null);
			ScriptGraphics.setColor(0xdeb887);
			ScriptGraphics.drawText(text,
					rowX + (rowW - ScriptGraphics.getTextWidth(text)) / 2,
					rowY + (rowH - textHeight) / 2, 0);
			}
		rowX = bindNextBounds[0];
		rowY = bindNextBounds[1];
		rowW = bindNextBounds[2];
		rowH = bindNextBounds[3];
		ScriptResourceApi.drawImage(bindNextBounds[4], rowX, rowY, 0); // 1656
		// The check image is drawn on the first option only in MODE_NONE and on the second only in
		// MODE_SHOW. Since bindIsUnbind holds only these two values, exactly one option is
		// checked.
		if (bindIsUnbind == MODE_NONE) {
					ScriptResourceApi.drawImage(bindNextBounds[5], rowX + 1,
							rowY + (rowH - ScriptResourceApi.getImageHeight(bindNextBounds[5], 0)) / 2, 0);
				}
		// Each option's label starts 3 px to the right of its box and is centred on the row.
		TipDialog.drawTextOutlined(
				TextLoader.getText(2678, "di_\u624b\u673a\u7ed1\u5b9a", (String[][]) null), rowX + rowW + 3,
				rowY + (rowH - textHeight) / 2, 0x339999, 0x000000, 0);
		rowX = bindUnbindBounds[0];
		rowY = bindUnbindBounds[1];
					rowW = bindUnbindBounds[2];
					rowH = bindUnbindBounds[3];
		ScriptResourceApi.drawImage(bindUnbindBounds[4], rowX, rowY, 0); // 1656
		if (bindIsUnbind == MODE_SHOW) {
					ScriptResourceApi.drawImage(bindUnbindBounds[5], rowX + 1,
							rowY + (rowH - ScriptResourceApi.getImageHeight(bindUnbindBounds[5], 0)) / 2, 0);
				}
		TipDialog.drawTextOutlined(
				TextLoader.getText(2679, "di_\u624b\u673a\u89e3\u7ed1", (String[][]) null), rowX + rowW + 3,
				rowY + (rowH - textHeight) / 2, 0x339999, 0x000000, 0);
		TipDialog.drawCenteredFrame(bindCancelBounds[0],
				bindCancelBounds[1], bindCancelBounds[4],
				bindCancelBounds[2],
				2569,
				bindChoice == ITEM_CANCEL);
		TipDialog.drawCenteredFrame(bindConfirmBounds[0],
				bindConfirmBounds[1], bindConfirmBounds[4],
				bindConfirmBounds[2],
				2572,
				bindChoice == ITEM_SUBMIT);
		if (bindStep == STEP_SEND) {
			flushWait(); 
		} else if (bindStep == STEP_VERIFY) {
			flushResult(); 
		}
	}

	/**
	 * Lays out the password dialog with three rows (account, phone, code) starting 15 px below the
	 * panel top and 10 px apart. The send button sits left of the code row, as in initBindLayout.
	 */
	public static void initPasswordLayout() {
		changePasswordStep = STEP_INIT;
		changePasswordChoice = -1;
		pwAccountInput = "";	 
		pwPhoneInput = "";	 
		pwCodeInput = "";	 
		pwResendDeadline = 0L;
		int screenWidth = ScriptUtil.getScreenWidth();
		int screenHeight = ScriptUtil.getScreenHeight();
		
		int dialogWidth = 360;
		int dialogHeight = 220;
		int dialogX = (screenWidth - dialogWidth) / 2;
		int dialogY = (screenHeight - dialogHeight) / 2;
		int borderFrame = 15;
		int titleX = dialogX + borderFrame;
		int titleY = dialogY + 36;
		int titleW = dialogWidth - borderFrame * 2;
		int titleH = dialogHeight - 18 - 72;
		pwDialogBounds = new int[]{dialogX, dialogY, dialogWidth, dialogHeight};
		pwTitleBounds = new int[]{titleX, titleY, titleW, titleH};
		int frameHeight = TipDialog.getFrameWidth(7);

		int fieldX = titleX + 120;
		// If frameHeight were 30, the phone row would be at titleY + 55 and the code row at titleY
		// + 95.
		int accountY = titleY + 15; 
		pwAccountBounds = new int[]{fieldX, accountY, 180, frameHeight};
		int phoneY = accountY + frameHeight + 10;
		pwPhoneBounds = new int[]{fieldX, phoneY, 180, frameHeight};
		int codeY = phoneY + frameHeight + 10;
		pwCodeBounds = new int[]{fieldX, codeY, 180, frameHeight};
		int sendX = titleX + 15;
		int sendY = codeY + (frameHeight - frameHeight) / 2;
		pwSendBounds = new int[]{sendX, sendY, 100, frameHeight, 7};
		int confirmX = titleX + 15;
		int confirmY = titleY + titleH + 12;
		pwConfirmBounds = new int[]{confirmX, confirmY, 100, frameHeight, 7};
		int cancelX = titleX + titleW - 100 - 15;
		int cancelY = titleY + titleH + 12;
		pwCancelBounds = new int[]{cancelX, cancelY, 100, frameHeight, 7};
	}

	/**
	 * Per-frame step of the password dialog. It returns 0 from ACTION_CANCEL and 1 when the use
	 * reply succeeds; its requests use kind 2 and build an email value from the account text.
	 */
	public static int tickPassword() {
		if (changePasswordStep == STEP_INIT) {
			String input = ScriptSystem.getLabel(CHANGE_ACCOUNT_KEY);
			ScriptSystem.getLabel(CHANGE_ACCOUNT_KEY);
			if (!input.equals("")) 
				pwAccountInput = input; 
			input = ScriptSystem.getLabel(CHANGE_PHONE_KEY);
			if (!input.equals("")) 
				pwPhoneInput = input; 
			input = ScriptSystem.getLabel(CHANGE_CODE_KEY);
			if (!input.equals("")) 
				pwCodeInput = input; 
			int state = TipDialog.getPressDelayState(); 
			if (state == 0) { 
				if (ScriptSystem.applyFlagsInverted(1, pwAccountBounds[0], pwAccountBounds[1],
						pwAccountBounds[2], pwAccountBounds[3])) {
					changePasswordChoice = ACTION_ACCOUNT;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, pwPhoneBounds[0], pwPhoneBounds[1],
						pwPhoneBounds[2], pwPhoneBounds[3])) {
					changePasswordChoice = ACTION_PHONE;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, pwCodeBounds[0], pwCodeBounds[1],
						pwCodeBounds[2], pwCodeBounds[3])) {
					changePasswordChoice = ACTION_CODE;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, pwSendBounds[0], pwSendBounds[1],
						pwSendBounds[2], pwSendBounds[3])) {
					changePasswordChoice = ACTION_SEND;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, pwConfirmBounds[0], pwConfirmBounds[1],
						pwConfirmBounds[2], pwConfirmBounds[3])) {
					// The left button at pwConfirmBounds maps to ACTION_CANCEL and the right one
					// at pwCancelBounds maps to ACTION_SUBMIT.
					changePasswordChoice = ACTION_CANCEL;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.applyFlagsInverted(1, pwCancelBounds[0], pwCancelBounds[1],
						pwCancelBounds[2], pwCancelBounds[3])) {
					changePasswordChoice = ACTION_SUBMIT;
					TipDialog.startPressDelay();
					ScriptSystem.resetCounters();
				} else {
					changePasswordChoice = -1;
				}
			} else if (state == 2) {	
				if (changePasswordChoice == ACTION_ACCOUNT) {
					ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0,
							CHANGE_ACCOUNT_KEY,
							TextLoader.getText(1366, "di_\u8d26\u53f7", (String[][]) null),
							pwAccountInput, 0, 
							3, 16,  3, false);
					} else if (changePasswordChoice == ACTION_PHONE) {
					ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0,
							CHANGE_PHONE_KEY,
							TextLoader.getText(1536, "di_\u6807\u9898\u624b\u673a\u53f7\u7801", (String[][]) null),
							pwPhoneInput, 0, 
							3, 16,  3, false);
				} else if (changePasswordChoice == ACTION_CODE) {
					ScriptSystem.createLabelIf(Platform2.getPlatform() == 3 ? 1 : 0, CHANGE_CODE_KEY,
							TextLoader.getText(2676, "di_\u6807\u9898\u9a8c\u8bc1\u7801", (String[][]) null),
							pwCodeInput, 0, 3, 16,  1, false);
				} else if (changePasswordChoice == ACTION_SEND) {
					long now = ScriptUtil.getCurrentTime();
					// A send needs both account and phone text, and an empty account is reported
					// first.
					if (pwResendDeadline < now) { 
						String err = null;
						if (pwAccountInput.equals("")) { 
							err = TextLoader.getText(1537, "di_\u6807\u9898\u8f93\u5165\u8d26\u53f7", (String[][]) null);
							} else if (pwPhoneInput.equals("")) { 
							err = TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null);
						}
						if (err != null) {
							TipDialog.showTipDefault(err); 
							} else {
							ScriptSystem.removeLabel(CHANGE_CODE_KEY);
							pwCodeInput = ""; 
							// The email parameter is the account text with @gamebox appended, so
							// abc becomes abc@gamebox. Session and extParam are passed empty, and
							// kind 2 leaves them out of the query anyway.
							String email = pwAccountInput + "@gamebox"; 
							sendVerifyCode(KIND_CODE, "", email, "", GameConfig.getAccountKey(),
									GameConfig.getAppName(), "" + GameConfig.getClientStatus(),
									GameConfig.getDeviceId(), pwPhoneInput); 
							changePasswordStep = STEP_WAIT;	}
					}
				} else if (changePasswordChoice == ACTION_CANCEL) {
					// Closing removes the account and code labels but keeps the phone label.
					ScriptSystem.removeLabel(CHANGE_ACCOUNT_KEY);
					ScriptSystem.removeLabel(CHANGE_CODE_KEY);
					return 0; 
				} else if (changePasswordChoice == ACTION_SUBMIT) {
					// Checks account, then phone, then code, and reports only the first one that
					// is empty.
					String err = null;
					if (pwAccountInput.equals("")) { 
						err = TextLoader.getText(1537, "di_\u6807\u9898\u8f93\u5165\u8d26\u53f7", (String[][]) null);
					} else if (pwPhoneInput.equals("")) { 
						err = TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null);
					} else if (pwCodeInput.equals("")) { 
						err = TextLoader.getText(2674, "di_\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", (String[][]) null);
					}
					if (err != null) {
						TipDialog.showTipDefault(err); 
						} else {
						// The submit sends the current Account session with the built email and an
						// empty extParam.
						String session = Account.getFirstData(); 
						String email = pwAccountInput + "@gamebox"; 
						String extParam = "";
			        	String accountKey = GameConfig.getAccountKey(); 
			        	String appName = GameConfig.getAppName(); 
						String clientStatus = "" + GameConfig.getClientStatus();
						String deviceId = GameConfig.getDeviceId(); 
						sendUseCode(KIND_CODE, session, pwCodeInput, email,
								extParam, accountKey, appName, clientStatus, deviceId, pwPhoneInput);
						changePasswordStep = STEP_FINISHED; 
						}
				}
				changePasswordChoice = -1;
				ScriptSystem.resetCounters(); 
			}
		} else if (changePasswordStep == STEP_WAIT) {	
			String resp = pollRequest();
			if (resp != null) {
				String[] parts = TextWrapper.splitText(resp, "`");
				if (parts != null && parts.length >= 1 && parts[0].equals("1")) 
					pwResendDeadline = ScriptUtil.getCurrentTime() + RESEND_DELAY_MS;
				changePasswordStep = STEP_INIT; 
			}
		} else if (changePasswordStep == STEP_FINISHED) {	
			String resp = pollResult();
			if (resp != null) {
				if (resp.equals("")) 
						changePasswordStep = STEP_INIT; 
					else {
					String[] parts = TextWrapper.splitText(resp, "`"); 
					// Success clears the token and closes with 1 at once, without sending a reset
					// packet.
					if (parts.length > 0 && parts[0].equals("1")) { 
						UserSession.setToken(null); 
						ScriptSystem.removeLabel(CHANGE_ACCOUNT_KEY);
						ScriptSystem.removeLabel(CHANGE_CODE_KEY);
						return 1; 
						} else {
						changePasswordStep = STEP_INIT; 
						} }
			}
		}
		return -1;
	}

	/**
	 * Draws the password dialog the same way as drawVerify, with an extra account row on top. The
	 * tip overlay shows only while a request is pending.
	 */
	public static void drawPassword() {
		ScriptGraphics.setColorAlphaClip(0, 70, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		int dialogX = pwDialogBounds[0];
		int dialogY = pwDialogBounds[1];
		int dialogW = pwDialogBounds[2];
		int dialogH = pwDialogBounds[3];
		TipDialog.drawPanel(4,
				dialogX, dialogY, dialogW, dialogH);
		TipDialog.drawPanel(24,
				pwTitleBounds[0], pwTitleBounds[1], pwTitleBounds[2], pwTitleBounds[3]);
		
		int textHeight = ScriptGraphics.getLineHeight();
		String title = TextLoader.getText(2680, "di_\u70b9\u51fb\u83b7\u53d6\u9a8c\u8bc1\u7801\u63d0\u793a", (String[][]) null); 
		ScriptGraphics.setColor(0xdeb887);
		// The title is centred vertically in the strip above the inner panel: a 36 px strip and a
		// line height of 16 put it at dialogY + 10.
		ScriptGraphics.drawText(title,
				dialogX + (dialogW - ScriptGraphics.getTextWidth(title)) / 2,
				dialogY + (pwTitleBounds[1] - dialogY - textHeight) / 2,
				0);
		int rowX = pwAccountBounds[0];
		int rowY = pwAccountBounds[1];
		int rowW = pwAccountBounds[2];
		int rowH = pwAccountBounds[3];
		TipDialog.drawPanel(2, rowX, rowY, rowW, rowH);
		String display = pwAccountInput;
		int textColor = BattleScreen.paletteColors[0];
		if (pwAccountInput.equals("")) {
			display = TextLoader.getText(1537, "di_\u6807\u9898\u8f93\u5165\u8d26\u53f7", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, rowX + 10,
				rowY + (rowH - textHeight) / 2, 0);
		// The account row uses icon 1751, while the phone row uses 1746 like the other dialogs.
		int iconWidth = ScriptResourceApi.getImageWidth(1751, 0);
		int iconHeight = ScriptResourceApi.getImageHeight(1751, 0);
		int iconX = rowX - iconWidth - 7;
		int iconY = rowY + (rowH - iconHeight) / 2;
		ScriptResourceApi.drawImage(1751, iconX, iconY, 0); 
		rowX = pwPhoneBounds[0];
		rowY = pwPhoneBounds[1];
		rowW = pwPhoneBounds[2];
		rowH = pwPhoneBounds[3];
		TipDialog.drawPanel(2, rowX, rowY, rowW, rowH);
		display = pwPhoneInput;
		textColor = BattleScreen.paletteColors[0];
		if (pwPhoneInput.equals("")) {
			display = TextLoader.getText(2673, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, rowX + 10,
				rowY + (rowH - textHeight) / 2, 0);
		iconWidth = ScriptResourceApi.getImageWidth(1746, 0);
		iconHeight = ScriptResourceApi.getImageHeight(1746, 0);
		iconX = rowX - iconWidth - 7;
		iconY = rowY + (rowH - iconHeight) / 2;
		ScriptResourceApi.drawImage(1746, iconX, iconY, 0); 
		rowX = pwCodeBounds[0];
		rowY = pwCodeBounds[1];
		rowW = pwCodeBounds[2];
		rowH = pwCodeBounds[3];
		TipDialog.drawPanel(2, rowX, rowY, rowW, rowH);
		display = pwCodeInput;
		textColor = BattleScreen.paletteColors[0];
		if (pwCodeInput.equals("")) {
			display = TextLoader.getText(2674, "di_\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", (String[][]) null);
			textColor = 0x303030; 
		}
		ScriptGraphics.setColor(textColor);
		ScriptGraphics.drawText(display, rowX + 10,
				rowY + (rowH - textHeight) / 2, 0);
		long now = ScriptUtil.getCurrentTime();
		long remaining = pwResendDeadline - now;
		if (remaining < 0) { 
			TipDialog.drawCenteredFrame(pwSendBounds[0],
					pwSendBounds[1], pwSendBounds[4],
					pwSendBounds[2],
					12075,
					changePasswordChoice == ACTION_SEND);
		} else {
			rowX = pwSendBounds[0];
			rowY = pwSendBounds[1];
			rowW = pwSendBounds[2];
			rowH = pwSendBounds[3];
			TipDialog.drawCenteredText(rowX, rowY,
					pwSendBounds[4], rowW, "", true);
			String text = (remaining / 1000)
					+ TextLoader.getText(2675, "di_\u91cd\u53d1", (String[][]) null);
			ScriptGraphics.setColor(0xdeb887); 
			ScriptGraphics.drawText(text,
					rowX + (rowW - ScriptGraphics.getTextWidth(text)) / 2,
					rowY + (rowH - textHeight) / 2, 0);
			}
		// Highlights use the same pairing as tickPassword, so the left button lights up for
		// ACTION_CANCEL.
		TipDialog.drawCenteredFrame(pwConfirmBounds[0],
				pwConfirmBounds[1], pwConfirmBounds[4],
				pwConfirmBounds[2],
				2569,
				changePasswordChoice == ACTION_CANCEL);
		TipDialog.drawCenteredFrame(pwCancelBounds[0],
				pwCancelBounds[1], pwCancelBounds[4],
				pwCancelBounds[2],
				2572,
				changePasswordChoice == ACTION_SUBMIT);
		if (changePasswordStep == STEP_WAIT) {
			flushWait(); 
		} else if (changePasswordStep == STEP_FINISHED) {
			flushResult(); 
		}
	}

	/**
	 * Checks for the code-request reply once per frame. It returns null while still waiting, an
	 * empty string when the wait ends without a usable reply, or the reply body on success.
	 */
	private static String pollRequest() {
		String result = null;
		// In state 0, a non-negative processTip result ends the wait with an empty string before
		// any reply is examined.
		if (requestState == 0) {
			if (TipDialog.processTip() >= 0) { 
				result = "";	 
		} else if (responseBody != null) { 
				String[] parts = TextWrapper.splitText(responseBody, "`");
				// A reply whose first field is 1 shows the success tip and is returned at once.
				// requestState stays 0 until the next sendVerifyCode sets it again.
				if (parts[0].equals("1")) { 
					TipDialog.showTipDefault(
							TextLoader.getText(317, "di_\u63d0\u793a\u8bf7\u6c42\u6210\u529f", (String[][]) null));
					result = responseBody; 
				} else {
					// On failure, the server text from the second field is shown if present, so
					// 0`busy shows busy; otherwise the default text is shown. The body is not
					// returned: state 1 waits for the tip to close and then returns an empty
					// string.
					String line = TextLoader.getText(703, "di_\u63d0\u793a\u8bf7\u6c42\u5931\u8d25", (String[][]) null);
					TipDialog.showTipWithType(parts.length > 1 ? parts[1] : line,
							1);
					TipDialog.setTipVisible(false); 
					requestState = 1;
				}
			}
		} else if (requestState == 1) { 
			if (TipDialog.processTip() >= 0) { 
				result = "";	 
		}
		}
		return result;
	}

	/**
	 * Paints the tip in both waiting states. While requestState is still -1, nothing is painted.
	 */
	private static void flushWait() { 
		if (requestState == 0) {	 
			TipDialog.paint(); 
		} else if (requestState == 1) { 
			TipDialog.paint(); 
		}
	}

	/**
	 * Checks for the use-code reply once per frame. It returns null while waiting, an empty string
	 * when the tip ends the wait first, or the full reply body.
	 */
	private static String pollResult() {
		String result = null;
		if (resultState == 0) { 
			if (TipDialog.processTip() >= 0) { 
				result = "";	 
		} else if (useResponseBody != null) { 
				String[] parts = TextWrapper.splitText(useResponseBody, "`"); 
				int len = parts.length;
				// A reply with a second field shows that field and is returned only after the tip
				// closes. A one-field reply returns at once with a default success or failure tip.
				// For example, 1`done returns 1`done after dismissal, and 0 returns 0 at once.
				if (len > 0 && parts[0].equals("1")) { 
					if (len > 1) { 
						TipDialog.showTipWithType(parts[1],
								1);
						TipDialog.setTipVisible(false); 
						resultState = 1;
					} else {
						TipDialog.showTipDefault(
								TextLoader.getText(574, "di_\u63d0\u793a\u64cd\u4f5c\u6210\u529f", (String[][]) null));
						result = useResponseBody; 
						}
				} else {
					if (len > 1) { 
						TipDialog.showTipWithType(parts[1],
								1);
						TipDialog.setTipVisible(false); 
						resultState = 1;
					} else {
						TipDialog.showTipDefault(
								TextLoader.getText(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", (String[][]) null));
						result = useResponseBody; 
						}
				}
			}
		} else if (resultState == 1) { 
			// State 1 returns the whole body, so the caller can still test whether its first field
			// is 1.
			if (TipDialog.processTip() >= 0) { 
				result = useResponseBody; 
			}
		}
		return result;
	}

	private static void flushResult() { 
		if (resultState == 0) {	 
			TipDialog.paint(); 
		} else if (resultState == 1) { 
			TipDialog.paint(); 
		}
	}

	/**
	 * Zeroes resultTime before sending packet 25220 with a single zero byte. This way the DONE
	 * wait can only be ended by a setResult that arrives after this send.
	 */
	private static void sendResetPacket() {
		resetRequestTime = ScriptUtil.getCurrentTime();
		resultTime = 0L;
		byte[] payload = new byte[]{0};
		PacketBuffer.addPacket((short) 25220, payload);
	}
}
