package com.baidu.searchbox.veloce;

public final class R {

    public static final class anim {
        public static final int veloceapi_loading_progress_animation = 2130772099;
    }

    public static final class color {
        public static final int veloce_cancel_text_color_selector = 2131100855;
        public static final int veloce_exit_button_cancel_color = 2131100856;
        public static final int veloce_exit_button_cancel_pressed_color = 2131100857;
        public static final int veloce_exit_button_finish_color = 2131100858;
        public static final int veloce_exit_confirm_info_color = 2131100859;
        public static final int veloceapi_box_dialog_message_text_color = 2131100860;
        public static final int veloceapi_dialog_blue_line = 2131100861;
        public static final int veloceapi_dialog_btn_text_color = 2131100862;
        public static final int veloceapi_dialog_btn_unenable_text_color = 2131100863;
        public static final int veloceapi_dialog_content = 2131100864;
        public static final int veloceapi_dialog_gray = 2131100865;
        public static final int veloceapi_dialog_gray_line = 2131100866;
        public static final int veloceapi_dialog_layout_background = 2131100867;
        public static final int veloceapi_dialog_positive_btn_text_color = 2131100868;
        public static final int veloceapi_dialog_title_night_text_color = 2131100869;
        public static final int veloceapi_dialog_title_text_color = 2131100870;
        public static final int veloceapi_loading_text_color = 2131100871;
    }

    public static final class dimen {
        public static final int dimen_1 = 2131165621;
        public static final int dimen_10_5 = 2131165622;
        public static final int dimen_116 = 2131165623;
        public static final int dimen_126_2 = 2131165624;
        public static final int dimen_156 = 2131165625;
        public static final int dimen_23 = 2131165626;
        public static final int dimen_30 = 2131165627;
        public static final int dimen_360 = 2131165628;
        public static final int dimen_39 = 2131165629;
        public static final int dimen_42 = 2131165630;
        public static final int dimen_9 = 2131165631;
        public static final int veloce_confirm_button_cancel_leftMargin = 2131166369;
        public static final int veloce_confirm_button_finish_leftMargin = 2131166370;
        public static final int veloce_confirm_dialog_button_height = 2131166371;
        public static final int veloce_confirm_dialog_button_topMargin = 2131166372;
        public static final int veloce_confirm_dialog_button_width = 2131166373;
        public static final int veloce_confirm_dialog_height = 2131166374;
        public static final int veloce_confirm_dialog_info_topMargin = 2131166375;
        public static final int veloce_confirm_dialog_width = 2131166376;
        public static final int veloceapi_dialog_btns_height = 2131166377;
        public static final int veloceapi_dialog_close_height = 2131166378;
        public static final int veloceapi_dialog_close_padding_horizontal = 2131166379;
        public static final int veloceapi_dialog_close_padding_top = 2131166380;
        public static final int veloceapi_dialog_close_padding_vertical = 2131166381;
        public static final int veloceapi_dialog_content_margin_top = 2131166382;
        public static final int veloceapi_dialog_layout_radius = 2131166383;
        public static final int veloceapi_dialog_message_margin_bottom = 2131166384;
        public static final int veloceapi_dialog_message_normal_margin_bottom = 2131166385;
        public static final int veloceapi_dialog_message_normal_margin_top = 2131166386;
        public static final int veloceapi_dialog_padding = 2131166387;
        public static final int veloceapi_dialog_text_padding = 2131166388;
        public static final int veloceapi_dialog_title_height = 2131166389;
        public static final int veloceapi_font_dialog_top_padding = 2131166390;
        public static final int veloceapi_portrait_dialog_btns_height = 2131166391;
    }

    public static final class drawable {
        public static final int veloce_exit_confirm_button_bg = 2131232160;
        public static final int veloce_exit_confirm_button_pressed_bg = 2131232161;
        public static final int veloce_exit_confirm_button_selector = 2131232162;
        public static final int veloce_exit_confirm_dialog_bg = 2131232163;
        public static final int veloce_exit_guide = 2131232164;
        public static final int veloce_feedback_btn = 2131232165;
        public static final int veloce_menu_close_btn = 2131232166;
        public static final int veloce_menu_pannel_bg = 2131232167;
        public static final int veloce_menu_pannel_divider = 2131232168;
        public static final int veloceapi_alertdialog_button_day_bg_all_selector = 2131232169;
        public static final int veloceapi_alertdialog_button_day_bg_left_selector = 2131232170;
        public static final int veloceapi_alertdialog_button_day_bg_right_selector = 2131232171;
        public static final int veloceapi_alertdialog_button_day_bg_selector = 2131232172;
        public static final int veloceapi_alertdialog_layout_bg = 2131232173;
        public static final int veloceapi_dialog_btn_bg_day_all = 2131232174;
        public static final int veloceapi_dialog_btn_bg_day_left = 2131232175;
        public static final int veloceapi_dialog_btn_bg_day_right = 2131232176;
        public static final int veloceapi_dialog_btn_bg_pressed_day = 2131232177;
        public static final int veloceapi_loading_bg = 2131232178;
        public static final int veloceapi_loading_progress = 2131232179;
        public static final int veloceapi_loading_progress_img = 2131232180;
        public static final int veloceapi_scroll_bar_thumb_vertical = 2131232181;
    }

    public static final class id {
        public static final int btn_panel = 2131296704;
        public static final int divider2 = 2131296884;
        public static final int divider3 = 2131296885;
        public static final int divider4 = 2131296886;
        public static final int loading_bar = 2131297264;
        public static final int message_scrollview = 2131297383;
        public static final int negative_button = 2131297421;
        public static final int neutral_button = 2131297425;
        public static final int positive_button = 2131297592;
        public static final int root_container = 2131297707;
        public static final int searchbox_alert_dialog = 2131297960;
        public static final int title_panel = 2131298183;
        public static final int message = 2131297379;

        public static final int dialog_custom_content = 2131296872;
        public static final int dialog_icon = 2131296873;
        public static final int dialog_message_content = 2131296876;
        public static final int dialog_title = 2131296879;
        public static final int dialog_customPanel = 2131296871;
        public static final int dialog_root = 2131296878;
        public static final int dialog_message = 2131296875;
    }

    public static final class layout {
        public static final int veloceapi_alert_dialog = 2131493470;
        public static final int veloceapi_loading_layout = 2131493471;
    }

    public static final class string {
        public static final int veloce_app_default = 2131691068;
        public static final int veloce_app_manager_service = 2131691069;
        public static final int veloce_exit_confirm_cancel = 2131691070;
        public static final int veloce_exit_confirm_finish = 2131691071;
        public static final int veloce_exit_confirm_info = 2131691072;
        public static final int veloce_menu_cancel = 2131691074;
        public static final int veloce_menu_pannel_feedback = 2131691075;
        public static final int veloce_na_app = 2131691080;
        public static final int veloce_stub_provider = 2131691091;
        public static final int veloce_stub_service = 2131691092;
        public static final int veloceapi_dialog_negative_title_cancel = 2131691093;
        public static final int veloceapi_dialog_positive_title_ok = 2131691094;
        public static final int veloceapi_host_verison_not_match = 2131691095;
        public static final int veloceapi_install_failed = 2131691096;
        public static final int veloceapi_net_error = 2131691097;
        public static final int veloceapi_picture_image_loading = 2131691098;
        public static final int veloceapi_prompt_content = 2131691099;
        public static final int veloceapi_prompt_title = 2131691100;
    }

    public static final class style {
        public static final int NoTitleDialog = 2131755220;
        public static final int NonTransparentTheme = 2131755221;
        public static final int TransparentTheme = 2131755456;
    }

    public static final class xml {
        public static final int network_security_config = 2131886087;
        public static final int veloce_file_provider_paths = 2131886089;
    }
}
