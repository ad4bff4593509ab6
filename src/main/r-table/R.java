package com.renlera.yinwan;

public final class R {
	public static final class styleable {
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_radius = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;
		public static final int CirclePageIndicator_strokeWidth = 3;

		public static final int[] CirclePageIndicator = {
				16842948, 16842964, 2130771968, 2130771970, 2130771972,
				2130771973, 2130771974, 2130771975, 2130771976
		};
		public static final int GifTextureView_gifSource = 0x00000000;
		public static final int GifTextureView_isOpaque = 0x00000001;

		public static final int[] GifTextureView = {
				2130771977, 2130771978
		};
		public static final int GifView_freezesAnimation = 0x00000000;

		public static final int[] GifView = {
				2130771979
		};

		public static final int JazzyViewPager_fadeEnabled = 0x00000001;
		public static final int JazzyViewPager_outlineColor = 0x00000003;
		public static final int JazzyViewPager_outlineEnabled = 0x00000002;
		public static final int JazzyViewPager_style = 0;

		public static final int[] JazzyViewPager = {
				2130771980, 2130771981, 2130771982, 2130771983
		};
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_roundColor = 0;
		public static final int RoundProgressBar_roundProgressColor = 1;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_style0 = 7;
		public static final int RoundProgressBar_textColor = 3;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_textSize = 4;

		public static final int[] RoundProgressBar = {
				2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
				2130771989, 2130771990, 2130771991
		};
		public static final int TopBar_tbHasLeftButton = 15;
		public static final int TopBar_tbHasRightButton = 16;
		public static final int TopBar_tbHasTitle = 14;
		public static final int TopBar_tbLeftButtonBackground = 4;
		public static final int TopBar_tbLeftButtonText = 5;
		public static final int TopBar_tbLeftButtonTextColor = 6;
		public static final int TopBar_tbLeftButtonTextSize = 8;
		public static final int TopBar_tbLeftButtonTextStyle = 7;
		public static final int TopBar_tbRightButtonBackground = 9;
		public static final int TopBar_tbRightButtonText = 10;
		public static final int TopBar_tbRightButtonTextColor = 11;
		public static final int TopBar_tbRightButtonTextSize = 13;
		public static final int TopBar_tbRightButtonTextStyle = 12;
		public static final int TopBar_tbTitle = 0;
		public static final int TopBar_tbTitleColor = 1;
		public static final int TopBar_tbTitleSize = 3;
		public static final int TopBar_tbTitleStyle = 2;

		public static final int[] TopBar = {
				2130771992, 2130771993, 2130771994, 2130771995, 2130771996,
				2130771997, 2130771998, 2130771999, 2130772000, 2130772001,
				2130772002, 2130772003, 2130772004, 2130772005, 2130772006,
				2130772007, 2130772008
		};
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

		public static final int[] ViewPagerIndicator = {
				2130772009
		};
	}

	public static final class style {
		public static final int AnimBottom = 2131165185;
		public static final int AnimCustom = 2131165186;
		public static final int AnimFade = 2131165187;
		public static final int AnimFade2 = 2131165188;
		public static final int AnimHead = 2131165189;
		public static final int AnimTop = 2131165190;
		public static final int AnimTop2 = 2131165191;
		public static final int Anim_style = 2131165192;
		public static final int Anim_style2 = 2131165193;
		public static final int AnimationActivity = 2131165194;
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165195;
		public static final int AudioFileInfoOverlayText = 2131165196;
		public static final int CustomTheme = 2131165197;
		public static final int Dialog = 2131165198;
		public static final int HeadScale = 2131165199;
		public static final int MMFontTitleInList = 2131165200;
		public static final int MMListCatalog = 2131165201;
		public static final int MMListItem = 2131165202;
		public static final int MyAlertDialog = 2131165203;
		public static final int MyDialogStyle = 2131165204;
		public static final int MyDialogStyleBottom = 2131165205;
		public static final int MyDialogStyleTop = 2131165206;
		public static final int Theme_UMDefault = 2131165207;
		public static final int Theme_UMDialog = 2131165208;
		public static final int articlelist_item_ratingbar_style = 2131165209;
		public static final int bottom_line_edit_text_style = 2131165210;
		public static final int chat_bg_style = 2131165211;
		public static final int chat_content_date_style = 2131165212;
		public static final int chat_text_date_style = 2131165213;
		public static final int chat_text_name_style = 2131165214;
		public static final int common_items_style = 2131165215;
		public static final int common_single_size = 2131165216;
		public static final int common_text_size = 2131165217;
		public static final int devide_line_eee = 2131165218;
		public static final int homefind_icon_style = 2131165219;
		public static final int homefind_single_style = 2131165220;
		public static final int homine_listitem_size = 2131165221;
		public static final int horizontal_slide = 2131165222;
		public static final int image_loading_dialog = 2131165223;
		public static final int line_vertical = 2131165224;
		public static final int loading_dialog = 2131165225;
		public static final int main_tab_bottom = 2131165226;
		public static final int popupAnimation = 2131165227;
		public static final int recommend_shop_items = 2131165228;
		public static final int regist_items_style = 2131165229;
		public static final int umeng_socialize_action_bar_item_im = 2131165230;
		public static final int umeng_socialize_action_bar_item_tv = 2131165231;
		public static final int umeng_socialize_action_bar_itemlayout = 2131165232;
		public static final int umeng_socialize_dialog_anim_fade = 2131165233;
		public static final int umeng_socialize_dialog_animations = 2131165234;
		public static final int umeng_socialize_divider = 2131165235;
		public static final int umeng_socialize_edit_padding = 2131165236;
		public static final int umeng_socialize_list_item = 2131165237;
		public static final int umeng_socialize_popup_dialog = 2131165238;
		public static final int umeng_socialize_popup_dialog_anim = 2131165239;
		public static final int umeng_socialize_shareboard_animation = 2131165240;
		public static final int widget_gender_switch = 2131165241;
		public static final int yellowStarRatingBar = 2131165242;
	}

	public static final class string {
		public static final int Advise = 2131099680;
		public static final int Complain = 2131099681;
		public static final int InputNickName = 2131099682;
		public static final int InputSignature = 2131099683;
		public static final int NetError = 2131099684;
		public static final int NoSignalException = 2131099685;
		public static final int Praise = 2131099686;
		public static final int SaveInfo = 2131099687;
		public static final int SaveUpdate = 2131099688;
		public static final int UMAppUpdate = 2131099689;
		public static final int UMBreak_Network = 2131099690;
		public static final int UMDialog_InstallAPK = 2131099691;
		public static final int UMGprsCondition = 2131099692;
		public static final int UMNewVersion = 2131099693;
		public static final int UMNotNow = 2131099694;
		public static final int UMTargetSize = 2131099695;
		public static final int UMToast_IsUpdating = 2131099696;
		public static final int UMUpdateContent = 2131099697;
		public static final int UMUpdateNow = 2131099698;
		public static final int UMUpdateSize = 2131099699;
		public static final int UMUpdateTitle = 2131099700;
		public static final int action_addpadding = 2131099701;
		public static final int action_fastscroll = 2131099702;
		public static final int action_settings = 2131099703;
		public static final int action_showHeaderAndFooter = 2131099704;
		public static final int action_showShadow = 2131099705;
		public static final int anonymity = 2131099706;
		public static final int app_name = 2131099707;
		public static final int attach_file = 2131099708;
		public static final int attach_location = 2131099709;
		public static final int attach_picture = 2131099710;
		public static final int attach_smile = 2131099711;
		public static final int attach_take_pic = 2131099712;
		public static final int attach_voice_call = 2131099713;
		public static final int back = 2131099714;
		public static final int balance = 2131099715;
		public static final int beijing = 2131099716;
		public static final int brand_home = 2131099717;
		public static final int button_add = 2131099718;
		public static final int button_cancel = 2131099719;
		public static final int button_logout = 2131099720;
		public static final int button_pushtotalk = 2131099721;
		public static final int button_save = 2131099722;
		public static final int button_search = 2131099723;
		public static final int button_send = 2131099724;
		public static final int button_uploadlog = 2131099725;
		public static final int cancel = 2131099648;
		public static final int characteristic_market = 2131099726;
		public static final int clear_all_records = 2131099727;
		public static final int clear_records = 2131099728;
		public static final int confirm_forward_to = 2131099729;
		public static final int confirm_resend = 2131099730;
		public static final int connect_conflict = 2131099731;
		public static final int connect_failuer_toast = 2131099732;
		public static final int copy = 2131099733;
		public static final int copy_message = 2131099734;
		public static final int delete = 2131099735;
		public static final int delete_message = 2131099736;
		public static final int delete_video = 2131099737;
		public static final int delete_voice = 2131099738;
		public static final int dissolution_group_hint = 2131099739;
		public static final int error_key = 2131099740;
		public static final int error_network = 2131099741;
		public static final int error_other = 2131099742;
		public static final int exit_group = 2131099743;
		public static final int exit_group_hint = 2131099744;
		public static final int file = 2131099745;
		public static final int finish = 2131099649;
		public static final int forgetPassword = 2131099746;
		public static final int forward = 2131099747;
		public static final int google_plus_client_inavailable = 2131099650;
		public static final int hello_world = 2131099748;
		public static final int home_service = 2131099749;
		public static final int home_service_introduce = 2131099750;
		public static final int instapager_login_html = 2131099751;
		public static final int laiwang_client_inavailable = 2131099752;
		public static final int laiwangmoments = 2131099753;
		public static final int list_friends = 2131099651;
		public static final int location_message = 2131099754;
		public static final int location_prefix = 2131099755;
		public static final int location_prefix_new = 2131099756;
		public static final int location_recv = 2131099757;
		public static final int logout = 2131099758;
		public static final int logout_hint = 2131099759;
		public static final int menu_settings = 2131099760;
		public static final int mingdao_share_content = 2131099652;
		public static final int more = 2131099761;
		public static final int move_up_to_cancel = 2131099762;
		public static final int multi_share = 2131099653;
		public static final int nearshop = 2131099763;
		public static final int nearshop_introduce = 2131099764;
		public static final int network_isnot_available = 2131099765;
		public static final int network_unavailable = 2131099766;
		public static final int no_result = 2131099767;
		public static final int ok = 2131099768;
		public static final int one_monery = 2131099769;
		public static final int p2refresh_doing_end_refresh = 2131099770;
		public static final int p2refresh_doing_head_refresh = 2131099771;
		public static final int p2refresh_end_click_load_more = 2131099772;
		public static final int p2refresh_end_load_more = 2131099773;
		public static final int p2refresh_end_load_no_more = 2131099774;
		public static final int p2refresh_head_load_more = 2131099775;
		public static final int p2refresh_pull_to_refresh = 2131099776;
		public static final int p2refresh_refresh_lasttime = 2131099777;
		public static final int p2refresh_release_refresh = 2131099778;
		public static final int pay_remind = 2131099779;
		public static final int picture = 2131099780;
		public static final int pinglun_end_load_no_more = 2131099781;
		public static final int prompt = 2131099782;
		public static final int pull_to_refresh = 2131099654;
		public static final int pull_to_refresh_pull_label = 2131099783;
		public static final int pull_to_refresh_refreshing_label = 2131099784;
		public static final int pull_to_refresh_release_label = 2131099785;
		public static final int pull_to_refresh_tap_label = 2131099786;
		public static final int qq = 2131099655;
		public static final int qq_client_inavailable = 2131099656;
		public static final int qzone = 2131099657;
		public static final int realname = 2131099787;
		public static final int recoding_fail = 2131099788;
		public static final int recording_video = 2131099789;
		public static final int refreshing = 2131099658;
		public static final int release_to_cancel = 2131099790;
		public static final int release_to_refresh = 2131099659;
		public static final int resend = 2131099791;
		public static final int save = 2131099792;
		public static final int scan_text = 2131099793;
		public static final int search_header = 2131099794;
		public static final int select_a_friend = 2131099660;
		public static final int select_contacts = 2131099795;
		public static final int select_one_plat_at_least = 2131099661;
		public static final int send_fail = 2131099796;
		public static final int shake2share = 2131099662;
		public static final int share = 2131099663;
		public static final int share_canceled = 2131099664;
		public static final int share_completed = 2131099665;
		public static final int share_failed = 2131099666;
		public static final int share_to = 2131099667;
		public static final int share_to_qq = 2131099668;
		public static final int share_to_qzone = 2131099669;
		public static final int share_to_qzone_default = 2131099670;
		public static final int sharing = 2131099671;
		public static final int shortmessage = 2131099797;
		public static final int sinaweibo = 2131099798;
		public static final int str_VIP_yinwan = 2131099799;
		public static final int str_binding = 2131099800;
		public static final int str_coupon = 2131099801;
		public static final int str_evaluation = 2131099802;
		public static final int str_home_start_cuxiao = 2131099803;
		public static final int str_home_start_dingdan = 2131099804;
		public static final int str_home_start_hot_product = 2131099805;
		public static final int str_home_start_huiyuan = 2131099806;
		public static final int str_home_start_recommend_shop = 2131099807;
		public static final int str_home_start_shequ = 2131099808;
		public static final int str_home_start_soucang = 2131099809;
		public static final int str_home_start_wuye = 2131099810;
		public static final int str_home_start_zhoubian = 2131099811;
		public static final int str_home_start_zuijin = 2131099812;
		public static final int str_info_safe = 2131099813;
		public static final int str_info_set = 2131099814;
		public static final int str_info_update = 2131099815;
		public static final int str_location_address = 2131099816;
		public static final int str_login = 2131099817;
		public static final int str_main_person = 2131099818;
		public static final int str_message_center = 2131099819;
		public static final int str_mine_setting = 2131099820;
		public static final int str_mycollection = 2131099821;
		public static final int str_no_topic = 2131099822;
		public static final int str_password_update = 2131099823;
		public static final int str_product_order_text = 2131099824;
		public static final int str_recently_view = 2131099825;
		public static final int str_regist = 2131099826;
		public static final int str_search_product_content = 2131099827;
		public static final int str_search_product_name = 2131099828;
		public static final int str_shop_message = 2131099829;
		public static final int str_welcome_yinwan = 2131099830;
		public static final int tencentweibo = 2131099831;
		public static final int text_ack_msg = 2131099832;
		public static final int text_delivered_msg = 2131099833;
		public static final int text_neg1 = 2131099834;
		public static final int text_neg2 = 2131099835;
		public static final int title_activity_main2 = 2131099836;
		public static final int title_activity_neighborhood = 2131099837;
		public static final int title_activity_test = 2131099838;
		public static final int umeng_common_action_cancel = 2131099839;
		public static final int umeng_common_action_continue = 2131099840;
		public static final int umeng_common_action_info_exist = 2131099841;
		public static final int umeng_common_action_pause = 2131099842;
		public static final int umeng_common_download_failed = 2131099843;
		public static final int umeng_common_download_notification_prefix = 2131099844;
		public static final int umeng_common_info_interrupt = 2131099845;
		public static final int umeng_common_network_break_alert = 2131099846;
		public static final int umeng_example_home_btn_plus = 2131099847;
		public static final int umeng_socialize_back = 2131099848;
		public static final int umeng_socialize_cancel_btn_str = 2131099849;
		public static final int umeng_socialize_comment = 2131099850;
		public static final int umeng_socialize_comment_detail = 2131099851;
		public static final int umeng_socialize_content_hint = 2131099852;
		public static final int umeng_socialize_friends = 2131099853;
		public static final int umeng_socialize_img_des = 2131099854;
		public static final int umeng_socialize_login = 2131099855;
		public static final int umeng_socialize_login_qq = 2131099856;
		public static final int umeng_socialize_msg_hor = 2131099857;
		public static final int umeng_socialize_msg_min = 2131099858;
		public static final int umeng_socialize_msg_sec = 2131099859;
		public static final int umeng_socialize_near_At = 2131099860;
		public static final int umeng_socialize_network_break_alert = 2131099861;
		public static final int umeng_socialize_send = 2131099862;
		public static final int umeng_socialize_send_btn_str = 2131099863;
		public static final int umeng_socialize_share = 2131099864;
		public static final int umeng_socialize_share_content = 2131099865;
		public static final int umeng_socialize_text_add_custom_platform = 2131099866;
		public static final int umeng_socialize_text_authorize = 2131099867;
		public static final int umeng_socialize_text_choose_account = 2131099868;
		public static final int umeng_socialize_text_comment_hint = 2131099869;
		public static final int umeng_socialize_text_douban_key = 2131099870;
		public static final int umeng_socialize_text_friend_list = 2131099871;
		public static final int umeng_socialize_text_loading_message = 2131099872;
		public static final int umeng_socialize_text_login_fail = 2131099873;
		public static final int umeng_socialize_text_qq_key = 2131099874;
		public static final int umeng_socialize_text_qq_zone_key = 2131099875;
		public static final int umeng_socialize_text_renren_key = 2131099876;
		public static final int umeng_socialize_text_sina_key = 2131099877;
		public static final int umeng_socialize_text_tencent_key = 2131099878;
		public static final int umeng_socialize_text_tencent_no_connection = 2131099879;
		public static final int umeng_socialize_text_tencent_no_install = 2131099880;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131099881;
		public static final int umeng_socialize_text_tencent_version_no_match = 2131099882;
		public static final int umeng_socialize_text_ucenter = 2131099883;
		public static final int umeng_socialize_text_unauthorize = 2131099884;
		public static final int umeng_socialize_text_visitor = 2131099885;
		public static final int umeng_socialize_text_waitting = 2131099886;
		public static final int umeng_socialize_text_waitting_message = 2131099887;
		public static final int umeng_socialize_text_waitting_qq = 2131099888;
		public static final int umeng_socialize_text_waitting_qzone = 2131099889;
		public static final int umeng_socialize_text_waitting_redirect = 2131099890;
		public static final int umeng_socialize_text_waitting_share = 2131099891;
		public static final int umeng_socialize_text_waitting_weixin = 2131099892;
		public static final int umeng_socialize_text_waitting_weixin_circle = 2131099893;
		public static final int umeng_socialize_text_waitting_yixin = 2131099894;
		public static final int umeng_socialize_text_waitting_yixin_circle = 2131099895;
		public static final int umeng_socialize_text_weixin_circle_key = 2131099896;
		public static final int umeng_socialize_text_weixin_key = 2131099897;
		public static final int umeng_socialize_tip_blacklist = 2131099898;
		public static final int umeng_socialize_tip_loginfailed = 2131099899;
		public static final int umeng_socialize_ucenter_login_title_guide = 2131099900;
		public static final int umeng_socialize_ucenter_login_title_platform = 2131099901;
		public static final int unlogin = 2131099902;
		public static final int use_login_button = 2131099672;
		public static final int user_adviser = 2131099903;
		public static final int user_adviser_introduce = 2131099904;
		public static final int user_card = 2131099905;
		public static final int valid = 2131099906;
		public static final int value_assess_hint = 2131099907;
		public static final int video = 2131099908;
		public static final int voice = 2131099909;
		public static final int voice_call = 2131099910;
		public static final int website = 2131099673;
		public static final int wechat = 2131099674;
		public static final int wechat_client_inavailable = 2131099675;
		public static final int wechatfavorite = 2131099676;
		public static final int wechatmoments = 2131099677;
		public static final int weibo_oauth_regiseter = 2131099678;
		public static final int weibo_upload_content = 2131099679;
		public static final int welcome = 2131099911;
		public static final int xlistview_footer_hint_normal = 2131099912;
		public static final int xlistview_footer_hint_ready = 2131099913;
		public static final int xlistview_header_hint_loading = 2131099914;
		public static final int xlistview_header_hint_normal = 2131099915;
		public static final int xlistview_header_hint_ready = 2131099916;
		public static final int xlistview_header_last_time = 2131099917;
	}

	public static final class raw {
		public static final int beep = 2131034112;
		public static final int outgoing = 2131034113;
	}

	public static final class menu {
		public static final int activity_main = 2131623936;
		public static final int context_contact_list = 2131623937;
		public static final int delete_contact = 2131623938;
		public static final int delete_message = 2131623939;
		public static final int remove_from_blacklist = 2131623940;
	}

	public static final class layout {
		public static final int account_security_layout = 2130903040;
		public static final int activity_add_contact = 2130903041;
		public static final int activity_addcost = 2130903042;
		public static final int activity_addedvalue = 2130903043;
		public static final int activity_appointmentsucess = 2130903044;
		public static final int activity_baidumap = 2130903045;
		public static final int activity_capture = 2130903046;
		public static final int activity_chat = 2130903047;
		public static final int activity_choosevideoactivity = 2130903048;
		public static final int activity_comfirmorder = 2130903049;
		public static final int activity_edit = 2130903050;
		public static final int activity_firsthome = 2130903051;
		public static final int activity_firsthome_new = 2130903052;
		public static final int activity_gas_recharge_layout = 2130903053;
		public static final int activity_gaschoose_layout = 2130903054;
		public static final int activity_group_details = 2130903055;
		public static final int activity_group_pick_contacts = 2130903056;
		public static final int activity_group_simle_details = 2130903057;
		public static final int activity_locationoverlay = 2130903058;
		public static final int activity_main = 2130903059;
		public static final int activity_main_phtop = 2130903060;
		public static final int activity_mainhome = 2130903061;
		public static final int activity_messagelogin = 2130903062;
		public static final int activity_morefunction = 2130903063;
		public static final int activity_new_friends_msg = 2130903064;
		public static final int activity_new_group = 2130903065;
		public static final int activity_nosupportcost = 2130903066;
		public static final int activity_order_center = 2130903067;
		public static final int activity_pick_contact_no_checkbox = 2130903068;
		public static final int activity_propertycost = 2130903069;
		public static final int activity_public_groups = 2130903070;
		public static final int activity_redpackage = 2130903071;
		public static final int activity_redpackage_info = 2130903072;
		public static final int activity_secondhome = 2130903073;
		public static final int activity_serce_evaluate = 2130903074;
		public static final int activity_serveorder_info = 2130903075;
		public static final int activity_serveorder_list = 2130903076;
		public static final int activity_show_big_image = 2130903077;
		public static final int activity_show_big_image_view = 2130903078;
		public static final int activity_show_file = 2130903079;
		public static final int activity_simple = 2130903080;
	}
}
