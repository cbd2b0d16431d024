package com.galbebex.mobile.teacher;

public final class R {

public static final class string {
    public static final int recoding_fail=2131165534;
    public static final int select_contacts=2131165535;
    public static final int set=2131165543;

    public static final int search=2131165561;
    public static final int save_new_nickname=2131165556;
    
    public static final int setting=2131165553;
	public static final int search_header=2131165532;
	public static final int yangshengqi=2131165549;
	public static final int session=2131165551;
	public static final int shake=2131165547;
	public static final int voice=2131165546;
	public static final int set_login_password=2131165470;
	public static final int set_password=2131165471;
	public static final int save=2131165485;
	public static final int user_card=2131165496;
	public static final int read_and_agree=2131165250;
	public static final int resend=2131165507;
	public static final int send_fail=2131165499;
	public static final int release_to_cancel=2131165498;
	public static final int subject=2131165205;
	public static final int subject_chiness=2131165197;
	public static final int subject_math=2131165198;
	public static final int subject_english=2131165199;
	public static final int subject_physics=2131165200;
	public static final int subject_chemistry=2131165201;
	public static final int subject_biology=2131165202;
	public static final int subject_political=2131165203;
	public static final int subject_history=2131165204;
	public static final int subject_more=2131165206;
	
	public static final int video = 2131165525;
    public static final int voice_call = 2131165527;
    public static final int studentNumber=2131165222;
    public static final int teachTimePeriod=2131165224;
    public static final int teacherInfo=2131165231;
    public static final int teachingFeatures=2131165230;
    public static final int teachPlace=2131165227;
    public static final int trial_lesson_switch=2131165228;
    public static final int self_description=2131165236;
    public static final int success_case=2131165233;
    public static final int update_success_case=2131165235;
    
    public static final int receive_the_passthrough=2131165681;
    public static final int send_the_request_is=2131165669;

    public static final int recommend=2131165434;
    public static final int system_setting=2131165310;
    public static final int sort=2131165208;
    public static final int submit=2131165436;
    public static final int your_name=2131165437;
    public static final int upload=2131165425;
    public static final int system_msg=2131165424; 
    public static final int review_audit_schedule=2131165427;
    public static final int recommend_warn=2131165423;
    public static final int recommend_wrong=2131165422;
    public static final int recommend_person = 2131165439;
    
    public static final int sunday=2131165216;
    public static final int tuesday=2131165211;
    public static final int wednesday=2131165212;
    public static final int thursday=2131165213;
    public static final int saturday=2131165215;
    
    public static final int total_income = 2131165372;
    public static final int to_comment = 2131165363;
    public static final int write_words_to_teacher = 2131165362;
    public static final int service_attitude = 2131165355;
    public static final int send_msg = 2131165473;

    public static final int pull_to_refresh_refreshing_label=2131165779;
    public static final int pull_to_refresh_release_label=2131165778;
    public static final int pull_to_refresh_tap_label=2131165780;
    public static final int push_nick=2131165564;
    public static final int rave_reviews=2131165376;
    public static final int real_name=2131165333;
    public static final int recharge=2131165260;
    public static final int recharge_amount=2131165261;
    public static final int record_voice_hint=2131165474;
    public static final int recording_video=2131165522;
    public static final int refreshing_group_list=2131165754;
    public static final int register=2131165587;
    public static final int register_complete=2131165249;
    public static final int registration_failed_without_permission=2131165701;
    public static final int relay_call=2131165728;
    public static final int remaining_words_number=2131165462;
    public static final int remove_group_of=2131165657;
    public static final int robot_chat=2131165759;
    public static final int school_name=2131165341;
    public static final int sd_card_does_not_exist=2131165623;
    public static final int search_new=2131165732;
    public static final int search_pubic_group=2131165749;
    public static final int searching=2131165756;
    public static final int second=2131165480;
    public static final int send_failure_please=2131165631;
    public static final int send_successful=2131165605;
    public static final int service_terms=2131165251;
    public static final int set_package_title=2131165386;
    public static final int setting_nickname=2131165766;
    public static final int sex=2131165325;
    public static final int share_to_net=2131165314;
    public static final int sms_code=2131165241;
    public static final int sms_code_fail_message=2131165453;
    public static final int sms_code_message=2131165452;
    public static final int student_basic_info=2131165327;
    public static final int student_name=2131165340;
    public static final int student_sex=2131165326;
    public static final int subject_label=2131165377;
    public static final int subject_title=2131165384;
    public static final int success_bind_bank_card=2131165276;
    public static final int sure_to_empty_this=2131165660;
    public static final int teachAge_year=2131165431;
    public static final int teach_subject=2131165432;
    public static final int teacher_info=2131165401;
    public static final int teacher_mobile=2131165429;
    public static final int teacher_name=2131165428;
    public static final int teachingAge=2131165404;
    public static final int teaching_setting=2131165399;
    public static final int teaching_time_comment=2131165400;
    public static final int teaching_time_setting=2131165398;
    public static final int temporary_does_not=2131165672;
    public static final int text_ack_msg=2131165482;
    public static final int text_delivered_msg=2131165483;
    public static final int the_current_group=2131165635;
    public static final int the_current_network=2131165684;
    public static final int title_user_profile=2131165760;
    public static final int toCash=2131165262;
    public static final int to_cashing_balance=2131165259;
    public static final int toast_nick_not_isnull=2131165769;
    public static final int toast_no_support=2131165765;
    public static final int toast_updatenick_fail=2131165774;
    public static final int toast_updatenick_success=2131165773;
    public static final int toast_updatephoto_fail=2131165776;
    public static final int toast_updatephoto_success=2131165775;
    public static final int total_yuan=2131165451;
    public static final int tradeDetail=2131165263;
    public static final int turnOut=2131165266;
    public static final int turnOutAmount=2131165267;
    public static final int turnOutOK=2131165268;
    public static final int umeng_example_home_btn_plus=2131165829;
    public static final int umeng_socialize_back=2131165784;
    public static final int umeng_socialize_cancel_btn_str=2131165832;
    public static final int umeng_socialize_comment=2131165782;
    public static final int umeng_socialize_comment_detail=2131165783;
    public static final int umeng_socialize_content_hint=2131165831;
    public static final int umeng_socialize_friends=2131165786;
    public static final int umeng_socialize_img_des=2131165834;
    public static final int umeng_socialize_login=2131165797;
    public static final int umeng_socialize_login_qq=2131165796;
    public static final int umeng_socialize_msg_hor=2131165792;
    public static final int umeng_socialize_msg_min=2131165791;
    public static final int umeng_socialize_msg_sec=2131165790;
    public static final int umeng_socialize_near_At=2131165785;
    public static final int umeng_socialize_network_break_alert=2131165781;
    public static final int umeng_socialize_send=2131165787;
    public static final int umeng_socialize_send_btn_str=2131165833;
    public static final int umeng_socialize_share=2131165835;
    public static final int umeng_socialize_share_content=2131165795;
    public static final int umeng_socialize_text_add_custom_platform=2131165828;
    public static final int umeng_socialize_text_authorize=2131165799;
    public static final int umeng_socialize_text_choose_account=2131165798;
    public static final int umeng_socialize_text_comment_hint=2131165803;
    public static final int umeng_socialize_text_douban_key=2131165825;
    public static final int umeng_socialize_text_friend_list=2131165804;
    public static final int umeng_socialize_text_loading_message=2131165819;
    public static final int umeng_socialize_text_login_fail=2131165802;
    public static final int umeng_socialize_text_qq_key=2131165822;
    public static final int umeng_socialize_text_qq_zone_key=2131165823;
    public static final int umeng_socialize_text_renren_key=2131165824;
    public static final int umeng_socialize_text_sina_key=2131165821;
    public static final int umeng_socialize_text_tencent_key=2131165820;
    public static final int umeng_socialize_text_tencent_no_connection=2131165806;
    public static final int umeng_socialize_text_tencent_no_install=2131165809;
    public static final int umeng_socialize_text_tencent_oauth_login_fail=2131165807;
    public static final int umeng_socialize_text_tencent_version_no_match=2131165808;
    public static final int umeng_socialize_text_ucenter=2131165801;
    public static final int umeng_socialize_text_unauthorize=2131165800;
    public static final int umeng_socialize_text_visitor=2131165805;
    public static final int umeng_socialize_text_waitting=2131165810;
    public static final int umeng_socialize_text_waitting_message=2131165818;
    public static final int umeng_socialize_text_waitting_qq=2131165815;
    public static final int umeng_socialize_text_waitting_qzone=2131165816;
    public static final int umeng_socialize_text_waitting_redirect=2131165817;
    public static final int umeng_socialize_text_waitting_share=2131165830;
    public static final int umeng_socialize_text_waitting_weixin=2131165811;
    public static final int umeng_socialize_text_waitting_weixin_circle=2131165812;
    public static final int umeng_socialize_text_waitting_yixin=2131165813;
    public static final int umeng_socialize_text_waitting_yixin_circle=2131165814;
    public static final int umeng_socialize_text_weixin_circle_key=2131165827;
    public static final int umeng_socialize_text_weixin_key=2131165826;
    public static final int umeng_socialize_tip_blacklist=2131165788;
    public static final int umeng_socialize_tip_loginfailed=2131165789;
    public static final int umeng_socialize_ucenter_login_title_guide=2131165793;
    public static final int umeng_socialize_ucenter_login_title_platform=2131165794;
    public static final int unable_to_connect=2131165594;
    public static final int unable_to_get_loaction=2131165621;
    public static final int update_black_list=2131165738;
    public static final int update_black_list_failed=2131165741;
    public static final int update_contact_list=2131165737;
    public static final int update_contact_list_failed=2131165740;
    public static final int update_groups=2131165739;
    public static final int update_groups_failed=2131165742;
    public static final int use_password=2131165243;
    public static final int use_smscode=2131165244;
    public static final int user_name=2131165585;
    public static final int usually_contact_way=2131165408;
    public static final int version_update=2131165316;
    public static final int wallet_all=2131165254;
    public static final int withdrawals_balance=2131165257;
    public static final int withdrawals_detail=2131165394;
    public static final int year=2131165477;
    public static final int yesterday=2131165475;
    public static final int you_are_group=2131165634;
    public static final int yuan=2131165463;
}
public static final class style {
	public static final int Anim_style = 2131230745;
	public static final int ActionSheetStyleIOS7 = 2131230728;
	public static final int AnimBottom = 2131230741;
	public static final int AnimFade = 2131230738;
	public static final int AnimFade2 = 2131230739;
	public static final int AnimFade3 = 2131230740;
	public static final int AnimHead = 2131230744;
	public static final int AnimTop = 2131230742;
	public static final int AnimTop2 = 2131230743;
	public static final int Anim_style2 = 2131230746;
	public static final int AppBaseTheme = 2131230720;
	public static final int AppTheme = 2131230721;
	public static final int CheckBox = 2131230724;
	public static final int ConfirmDialog = 2131230726;
	public static final int HeadScale = 2131230754;
	public static final int InputDialog = 2131230729;
	public static final int LoadingDialog = 2131230727;
	public static final int MyAlertDialog = 2131230751;
	public static final int MyDialogStyle = 2131230750;
	public static final int MyDialogStyleBottom = 2131230752;
	public static final int MyDialogStyleTop = 2131230753;
	public static final int RadioButton = 2131230725;
	public static final int Theme_UMDefault = 2131230767;
	public static final int Theme_UMDialog = 2131230766;
	public static final int WeekName = 2131230722;
	public static final int black_stroke_button_style = 2131230734;
	public static final int bottom_line_edit_text_style = 2131230756;
	public static final int chat_content_date_style = 2131230735;
	public static final int chat_text_date_style = 2131230737;
	public static final int chat_text_name_style = 2131230736;
	public static final int common_button_style = 2131230730;
	public static final int common_button_style_lightblue = 2131230731;
	public static final int devide_line_eee = 2131230755;
	public static final int horizontal_slide = 2131230747;
	public static final int horizontal_slide2 = 2131230749;
	public static final int lightgray_stroke_button_style = 2131230733;
	public static final int main_tab_bottom = 2131230723;
	public static final int myRatingBar = 2131230757;
	public static final int nornal_style = 2131230748;
	public static final int orange_stroke_button_style = 2131230732;
	public static final int umeng_socialize_action_bar_item_im = 2131230759;
	public static final int umeng_socialize_action_bar_item_tv = 2131230760;
	public static final int umeng_socialize_action_bar_itemlayout = 2131230758;
	public static final int umeng_socialize_dialog_anim_fade = 2131230764;
	public static final int umeng_socialize_dialog_animations = 2131230763;
	public static final int umeng_socialize_divider = 2131230768;
	public static final int umeng_socialize_edit_padding = 2131230770;
	public static final int umeng_socialize_list_item = 2131230769;
	public static final int umeng_socialize_popup_dialog = 2131230762;
	public static final int umeng_socialize_popup_dialog_anim = 2131230761;
	public static final int umeng_socialize_shareboard_animation = 2131230765;

}
public static final class styleable {
	public static final int[] RoundProgressBar = { 0x7f010055, 0x7f010056,0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a ,0x7f01005b,0x7f01005c};
    public static final int RoundProgressBar_roundColor = 0;
    public static final int RoundProgressBar_roundProgressColor = 1;
    public static final int RoundProgressBar_roundWidth = 2;
    public static final int RoundProgressBar_textColor = 3;
    public static final int RoundProgressBar_roundtextSize = 4;
    public static final int RoundProgressBar_max = 5;
    public static final int RoundProgressBar_textIsDisplayable = 6;
    public static final int RoundProgressBar_style = 7;
    
	public static final int[] CircleImageView = {0x7f010006};
	public static final int CircleImageView_circleColor=0;
	
	
	public static final int[] PagerSlidingTabStrip = { 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,0x7f01000e,0x7f01000f,0x7f010010 ,0x7f010011, 0x7f010012};
	public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
    public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
    public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
    public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
    public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
    public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
    public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
    public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
    public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
    public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
    public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
    public static final int PagerSlidingTabStrip_selectedTabTextColor = 11;
    
    public static final int[] WeekView = { 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027,0x7f010028,0x7f010029,0x7f01002a,0x7f01002b,0x7f01002c};
    public static final int WeekView_firstDayOfWeek = 0;
    public static final int WeekView_ratingBarStyle = 1;
    public static final int WeekView_ratingBarStyleIndicator = 2;
    public static final int WeekView_ratingBarStyleSmall = 3;
    public static final int WeekView_radioButtonStyle = 4;
    public static final int WeekView_hourHeight = 5;
    public static final int WeekView_textSize = 6;
    public static final int WeekView_eventTextSize = 7;
    public static final int WeekView_headerColumnPadding = 8;
    public static final int WeekView_headerRowPadding = 9;
    public static final int WeekView_columnGap = 10;
    public static final int WeekView_headerColumnTextColor = 11;
    public static final int WeekView_noOfVisibleDays = 12;
    public static final int WeekView_headerRowBackgroundColor = 13;
    public static final int WeekView_dayBackgroundColor = 14;
    public static final int WeekView_hourSeparatorColor = 15;
    public static final int WeekView_todayBackgroundColor = 16;
    public static final int WeekView_todayHeaderTextColor = 17;

    public static final int WeekView_hourSeparatorHeight = 18;
    public static final int WeekView_eventTextColor = 19;
    public static final int WeekView_eventPadding = 20;
    public static final int WeekView_headerColumnBackground = 21;
    public static final int WeekView_dayNameLength = 22;
    public static final int WeekView_overlappingEventGap = 23;
    public static final int WeekView_eventMarginVertical = 24;
    public static final int WeekView_xScrollingSpeed = 25;     

    public static final int[] ActionSheet = { 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
            0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a};
    public static final int ActionSheet_actionSheetBackground = 0;
    public static final int ActionSheet_cancelButtonBackground = 1;
    public static final int ActionSheet_otherButtonTopBackground = 2;
    public static final int ActionSheet_otherButtonMiddleBackground = 3;
    public static final int ActionSheet_otherButtonBottomBackground = 4;
    public static final int ActionSheet_otherButtonSingleBackground = 5;
    public static final int ActionSheet_cancelButtonTextColor = 6;
    public static final int ActionSheet_otherButtonTextColor = 7;
    public static final int ActionSheet_actionSheetPadding = 8;
    public static final int ActionSheet_otherButtonSpacing = 9;
    public static final int ActionSheet_cancelButtonMarginTop = 10;
    public static final int ActionSheet_actionSheetTextSize = 11;
    public static final int ActionSheet_titleTextSize = 12;

    public static final int[] ActionSheets = {0x7f01002d};
    public static final int ActionSheets_actionSheetStyle = 0;

    public static final int[] CircularImageView = { 0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b};
    public static final int CircularImageView_border = 0;
    public static final int CircularImageView_border_width = 1;
    public static final int CircularImageView_border_color = 2;
    public static final int CircularImageView_shadow = 3;

    public static final int[] Emojicon = { 0x7f010052, 0x7f010053, 0x7f010054};
    public static final int Emojicon_emojiconSize = 0;
    public static final int Emojicon_emojiconTextStart = 1;
    public static final int Emojicon_emojiconTextLength = 2;

    public static final int[] InputDialog = { 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
            0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047};
    public static final int InputDialog_dialogBackground = 0;
    public static final int InputDialog_dialogCancelButtonBackground = 1;
    public static final int InputDialog_dialogOtherButtonTopBackground = 2;
    public static final int InputDialog_dialogOtherButtonMiddleBackground = 3;
    public static final int InputDialog_dialogOtherButtonBottomBackground = 4;
    public static final int InputDialog_dialogOtherButtonSingleBackground = 5;
    public static final int InputDialog_dialogCancelButtonTextColor = 6;
    public static final int InputDialog_dialogOtherButtonTextColor = 7;
    public static final int InputDialog_dialogPadding = 8;
    public static final int InputDialog_dialogOtherButtonSpacing = 9;
    public static final int InputDialog_dialogCancelButtonMarginTop = 10;
    public static final int InputDialog_dialogTextSize = 11;

    public static final int[] InputDialogs = {0x7f01003b};
    public static final int InputDialogs_inputDialogStyle = 0;

    public static final int[] Legend = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005};
    public static final int Legend_legendRadius = 0;
    public static final int Legend_legendColor = 1;
    public static final int Legend_legendBorderColor = 2;
    public static final int Legend_legendTextColor = 3;
    public static final int Legend_legendTextSize = 4;
    public static final int Legend_legendText = 5;

    public static final int[] Theme = {0x7f01004c};
    public static final int Theme_circularImageViewStyle = 0;

    public static final int[] bottomBar = { 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050};
    public static final int bottomBar_textForCallButton = 0;
    public static final int bottomBar_textForOtherButton = 1;
    public static final int bottomBar_textColorForCallButton = 2;
    public static final int bottomBar_textColorForOtherButton = 3;

    public static final int[] weekTime = {0x7f010051};
    public static final int weekTime_enabled = 0;

}
}
