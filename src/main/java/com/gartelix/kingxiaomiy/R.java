package com.gartelix.kingxiaomiy;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int AppBackgroundColor = 0x7f040002;
        public static final int BgColor = 0x7f040008;
        public static final int TextColorBlack = 0x7f040003;
        public static final int TextColorBlue = 0x7f040005;
        public static final int TextColorGray = 0x7f040006;
        public static final int TextColorRed = 0x7f040007;
        public static final int TextColorWhite = 0x7f040004;
        public static final int text_num_gray = 0x7f040001;
        public static final int transparent = 0x7f040000;
    }

    public static final class drawable {
        public static final int bg_btn = 0x7f020000;
        public static final int bg_content = 0x7f020001;
        public static final int bg_delwords = 0x7f020002;
        public static final int bg_delwords_nor = 0x7f020003;
        public static final int bg_delwords_sel = 0x7f020004;
        public static final int bg_title = 0x7f020005;
        public static final int del_pic = 0x7f020006;
        public static final int dota = 0x7f020007;
        public static final int ic_launcher = 0x7f020008;
        public static final int icon = 0x7f020009;
        public static final int icon1 = 0x7f02000a;
        public static final int icon_delwords = 0x7f02000b;
        public static final int image_background = 0x7f02000c;
        public static final int info = 0x7f02000d;
        public static final int infoicon = 0x7f02000e;
        public static final int line = 0x7f02000f;
        public static final int line3 = 0x7f020010;
        public static final int mio_btn_bg = 0x7f020011;
        public static final int mio_btn_bg_click = 0x7f020012;
        public static final int mio_btn_change_account_nor = 0x7f020013;
        public static final int mio_btn_change_account_sel = 0x7f020014;
        public static final int mio_close = 0x7f020015;
        public static final int mio_icon_login_wait = 0x7f020016;
        public static final int mio_img_title = 0x7f020017;
        public static final int mio_list_item_single_bg_60_n = 0x7f020018;
        public static final int mio_list_item_single_bg_60_p = 0x7f020019;
        public static final int mio_login_third_account_mi = 0x7f02001a;
        public static final int mio_login_third_account_mi_pure = 0x7f02001b;
        public static final int mio_login_third_account_qq = 0x7f02001c;
        public static final int mio_login_third_account_qq_pure = 0x7f02001d;
        public static final int mio_login_third_account_wb = 0x7f02001e;
        public static final int mio_login_third_account_wx = 0x7f02001f;
        public static final int mio_mipay_payment_alipay = 0x7f020020;
        public static final int mio_mipay_payment_arrow = 0x7f020021;
        public static final int mio_mipay_payment_wx = 0x7f020022;
        public static final int mio_pad_bg_float_win = 0x7f020023;
        public static final int mio_selector_login_item = 0x7f020024;
        public static final int mio_selector_mipayment_item = 0x7f020025;
        public static final int mio_shape_login_normal = 0x7f020026;
        public static final int mio_shape_login_press = 0x7f020027;
        public static final int title_bg = 0x7f020028;
        public static final int title_logo = 0x7f020029;
    }

    public static final class id {
        public static final int AlipayTitle = 0x7f080010;
        public static final int AlipayTitleIcon = 0x7f080011;
        public static final int AlipayTitleItemName = 0x7f080012;
        public static final int DetailInfoItemCanvas = 0x7f08004e;
        public static final int ProductListView = 0x7f080053;
        public static final int accept_all_button = 0x7f080031;
        public static final int act_item_arrow = 0x7f080041;
        public static final int body = 0x7f080052;
        public static final int botlayout = 0x7f080000;
        public static final int btnClose = 0x7f080055;
        public static final int btnGetTimeline = 0x7f080064;
        public static final int btnLogin = 0x7f080039;
        public static final int btnSend = 0x7f080056;
        public static final int btn_0_01mibi = 0x7f080047;
        public static final int btn_0_05mibi = 0x7f080048;
        public static final int btn_0_1mibi = 0x7f080049;
        public static final int btn_0_5mibi = 0x7f08004c;
        public static final int btn_1mibi = 0x7f08004b;
        public static final int btn_change_debugmode = 0x7f080005;
        public static final int btn_change_screen = 0x7f080002;
        public static final int btn_exit = 0x7f08000f;
        public static final int btn_gam = 0x7f08000d;
        public static final int btn_login = 0x7f080009;
        public static final int btn_loginstaus = 0x7f08000e;
        public static final int btn_moneypayment = 0x7f08000c;
        public static final int btn_repeatpay = 0x7f08000a;
        public static final int btn_unrepeatpay = 0x7f08000b;
        public static final int cancle = 0x7f080063;
        public static final int debugmodelayout = 0x7f080003;
        public static final int dec = 0x7f08005f;
        public static final int etEdit = 0x7f08005e;
        public static final int flPic = 0x7f08005b;
        public static final int friend_item_iv_profile = 0x7f080013;
        public static final int friend_item_tv_message = 0x7f080016;
        public static final int friend_item_tv_messageid = 0x7f080015;
        public static final int friend_item_tv_nickname = 0x7f080014;
        public static final int friend_item_tv_score = 0x7f08002e;
        public static final int friend_item_tv_userid = 0x7f08002f;
        public static final int friend_list_activity_btn_app_friends = 0x7f080019;
        public static final int friend_list_activity_btn_friends = 0x7f08001a;
        public static final int friend_list_activity_btn_leaderboard = 0x7f080030;
        public static final int friend_list_activity_et_search = 0x7f080018;
        public static final int friend_list_activity_tv_friend_type = 0x7f080017;
        public static final int gam_btn_acceptallmessage = 0x7f08002a;
        public static final int gam_btn_acceptallmessage1 = 0x7f08002b;
        public static final int gam_btn_deleteme = 0x7f08001f;
        public static final int gam_btn_loadgamefriends = 0x7f080026;
        public static final int gam_btn_loadgameinfo = 0x7f08001d;
        public static final int gam_btn_loadgameme = 0x7f08001e;
        public static final int gam_btn_loadleaderboard = 0x7f080023;
        public static final int gam_btn_messageblock = 0x7f080024;
        public static final int gam_btn_sendGameMessage = 0x7f080027;
        public static final int gam_btn_sendinvitemessage = 0x7f080029;
        public static final int gam_btn_share_tomiliao = 0x7f080028;
        public static final int gam_btn_updateme = 0x7f080025;
        public static final int gam_btn_updateresult = 0x7f080021;
        public static final int gam_btn_updateresults = 0x7f080022;
        public static final int gam_btn_useheart = 0x7f080020;
        public static final int gam_en_name = 0x7f08001b;
        public static final int gam_gridview = 0x7f080032;
        public static final int gam_zh_name = 0x7f08001c;
        public static final int icon = 0x7f08004f;
        public static final int info_best_score = 0x7f08006d;
        public static final int info_exp = 0x7f080067;
        public static final int info_heart = 0x7f080066;
        public static final int info_last_score = 0x7f08006b;
        public static final int info_last_season_score = 0x7f08006c;
        public static final int info_leaderboard_key = 0x7f080069;
        public static final int info_scores = 0x7f080068;
        public static final int info_season_score = 0x7f08006a;
        public static final int ivDelPic = 0x7f08005d;
        public static final int ivImage = 0x7f08005c;
        public static final int iv_logo = 0x7f08003f;
        public static final int layout_repeatpay = 0x7f080046;
        public static final int layout_unrepeatpay = 0x7f08004a;
        public static final int leader_best_score = 0x7f080037;
        public static final int leader_last_season_score = 0x7f080036;
        public static final int leader_last_time = 0x7f080038;
        public static final int leader_nickname = 0x7f080034;
        public static final int leader_season_score = 0x7f080035;
        public static final int leader_userid = 0x7f080033;
        public static final int linearlayout1 = 0x7f080061;
        public static final int lineview = 0x7f080006;
        public static final int llImage = 0x7f080057;
        public static final int ll_container = 0x7f08003b;
        public static final int ll_text_limit_unit = 0x7f080059;
        public static final int lv_pay = 0x7f08003e;
        public static final int message_button = 0x7f08002d;
        public static final int mio_method_square_item_icon = 0x7f080043;
        public static final int mio_method_square_item_title = 0x7f080044;
        public static final int mipay_method_square = 0x7f080042;
        public static final int price = 0x7f080051;
        public static final int rank_tv = 0x7f08002c;
        public static final int rlTitle = 0x7f080054;
        public static final int rlTotal = 0x7f080058;
        public static final int subject = 0x7f080050;
        public static final int sure = 0x7f080062;
        public static final int text = 0x7f080060;
        public static final int text_debugmode = 0x7f080004;
        public static final int text_screen = 0x7f080001;
        public static final int text_setting = 0x7f080007;
        public static final int toplayout = 0x7f080008;
        public static final int tvTimeline = 0x7f080065;
        public static final int tvToken = 0x7f08003a;
        public static final int tv_name = 0x7f080040;
        public static final int tv_price = 0x7f08003d;
        public static final int tv_purchase_name = 0x7f08003c;
        public static final int tv_text_limit = 0x7f08005a;
        public static final int txt_bottext = 0x7f08004d;
        public static final int txt_title = 0x7f080045;
    }

    public static final class integer {
        public static final int MiLinkGroupAppID = 0x7f050000;
    }

    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int alipay_title_320_480 = 0x7f030001;
        public static final int friend_item = 0x7f030002;
        public static final int friend_list_activity = 0x7f030003;
        public static final int function_item = 0x7f030004;
        public static final int gam_layout = 0x7f030005;
        public static final int game_friend_item = 0x7f030006;
        public static final int game_friend_list_activity = 0x7f030007;
        public static final int game_messages_activity = 0x7f030008;
        public static final int gamlayout = 0x7f030009;
        public static final int leaderboard_list_activity = 0x7f03000a;
        public static final int leaderboard_list_item = 0x7f03000b;
        public static final int main = 0x7f03000c;
        public static final int message_item = 0x7f03000d;
        public static final int mio_activity_paylist = 0x7f03000e;
        public static final int mio_item_pay = 0x7f03000f;
        public static final int mio_login_item_method_square = 0x7f030010;
        public static final int payment = 0x7f030011;
        public static final int product_item = 0x7f030012;
        public static final int remote_service_binding = 0x7f030013;
        public static final int share_mblog_view = 0x7f030014;
        public static final int text = 0x7f030015;
        public static final int timeline = 0x7f030016;
        public static final int user_info_activity = 0x7f030017;
        public static final int user_info_scores_item = 0x7f030018;
    }

    public static final class string {
        public static final int Cancel = 0x7f06001b;
        public static final int Ensure = 0x7f06001a;
        public static final int activity_remote_service_binding = 0x7f06000d;
        public static final int app_name = 0x7f060001;
        public static final int attention = 0x7f060002;
        public static final int bodyHint = 0x7f060013;
        public static final int cancel = 0x7f060005;
        public static final int charsetHint = 0x7f060016;
        public static final int check_sign_failed = 0x7f06001c;
        public static final int close = 0x7f060007;
        public static final int confirm_install = 0x7f060019;
        public static final int confirm_install_hint = 0x7f060018;
        public static final int del_pic = 0x7f06000c;
        public static final int delete_all = 0x7f060003;
        public static final int hello = 0x7f060000;
        public static final int notify_urlHint = 0x7f060015;
        public static final int ok = 0x7f060004;
        public static final int out_trade_noHint = 0x7f060011;
        public static final int partnerHint = 0x7f06000f;
        public static final int please_login = 0x7f060009;
        public static final int remote_call_failed = 0x7f06000e;
        public static final int sellerHint = 0x7f060010;
        public static final int send = 0x7f060006;
        public static final int send_failed = 0x7f06000b;
        public static final int send_sucess = 0x7f06000a;
        public static final int share_dialog_title = 0x7f060008;
        public static final int signTypeHint = 0x7f060017;
        public static final int subjectHint = 0x7f060012;
        public static final int total_feeHint = 0x7f060014;
    }

    public static final class style {
        public static final int ContentOverlay = 0x7f070000;
    }
}
