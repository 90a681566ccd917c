package tv.quaritix.android.appupdate;

public final class R {

    public static final class color {
        public static final int upg_baba = 2131034508;
        public static final int upg_blog_app_dark = 2131034509;
        public static final int upg_blog_app_light = 2131034510;
        public static final int upg_blog_update_red = 2131034511;
        public static final int upg_blue = 2131034512;
        public static final int upg_category_background = 2131034513;
        public static final int upg_change_userface = 2131034514;
        public static final int upg_dark = 2131034515;
        public static final int upg_date = 2131034516;
        public static final int upg_dialog_background = 2131034517;
        public static final int upg_dialog_title = 2131034518;
        public static final int upg_episode_unviewed = 2131034519;
        public static final int upg_episode_viewed = 2131034520;
        public static final int upg_gray = 2131034521;
        public static final int upg_light = 2131034522;
        public static final int upg_navigationbar_focus_text = 2131034523;
        public static final int upg_orange = 2131034524;
        public static final int upg_text_dark = 2131034525;
        public static final int upg_text_error = 2131034526;
        public static final int upg_text_light = 2131034527;
        public static final int upg_text_price = 2131034528;
        public static final int upg_text_search = 2131034529;
        public static final int upg_transparent_background = 2131034530;
        public static final int upg_white = 2131034531;
        public static final int upg_yellow = 2131034532;

        private color() {
        }
    }

    public static final class dimen {
        public static final int update_dimen_10 = 2131103862;
        public static final int update_dimen_100 = 2131103863;
        public static final int update_dimen_1230 = 2131103864;
        public static final int update_dimen_14 = 2131103865;
        public static final int update_dimen_15 = 2131103866;
        public static final int update_dimen_170 = 2131103867;
        public static final int update_dimen_18 = 2131103868;
        public static final int update_dimen_190 = 2131103869;
        public static final int update_dimen_22 = 2131103870;
        public static final int update_dimen_24 = 2131103871;
        public static final int update_dimen_36 = 2131103872;
        public static final int update_dimen_380 = 2131103873;
        public static final int update_dimen_40 = 2131103874;
        public static final int update_dimen_42 = 2131103875;
        public static final int update_dimen_440 = 2131103876;
        public static final int update_dimen_48 = 2131103877;
        public static final int update_dimen_50 = 2131103878;
        public static final int update_dimen_57 = 2131103879;
        public static final int update_dimen_60 = 2131103880;
        public static final int update_dimen_70 = 2131103881;
        public static final int update_dimen_8 = 2131103882;
        public static final int update_dimen_80 = 2131103883;
        public static final int update_dimen_84 = 2131103884;
        public static final int update_dimen_920 = 2131103885;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int loading = 2131165742;
        public static final int selector_frame = 2131165794;
        public static final int selector_frame_focus = 2131165795;
        public static final int update_btn_selector = 2131165930;
        public static final int update_btn_text_selector = 2131165931;
        public static final int update_text_frame_selector = 2131165933;
        public static final int upg_bg_dialog = 2131165934;
        public static final int upg_def_icon = 2131165935;
        public static final int upg_loading_jhk = 2131165936;
        public static final int upg_progress_bg_normal = 2131165937;
        public static final int upg_progress_focus_jhk = 2131165938;
        public static final int upg_succeed_jhk = 2131165939;
        public static final int upg_toast_frame = 2131165940;

        private drawable() {
        }
    }

    public static final class id {
        public static final int appicon = 2131230801;
        public static final int appname = 2131230802;
        public static final int container = 2131230894;
        public static final int continue_ts = 2131230898;
        public static final int errordesc = 2131230957;
        public static final int exit_ts = 2131230970;
        public static final int forceintro = 2131231033;
        public static final int localversion = 2131231210;
        public static final int newversion = 2131231252;
        public static final int notice = 2131231258;
        public static final int progress_img = 2131231287;
        public static final int rate = 2131231293;
        public static final int scroll_bar = 2131231442;
        public static final int show_tip_img = 2131231465;
        public static final int textView1 = 2131231536;
        public static final int upg_dialog_bg = 2131231730;

        private id() {
        }
    }

    public static final class layout {
        public static final int appupg_checkspace_dialog_one = 2131427364;
        public static final int appupg_common_fragment = 2131427365;
        public static final int appupg_def_dialog_one = 2131427366;
        public static final int appupg_downloading_dialog_one = 2131427367;
        public static final int appupg_loading_one = 2131427368;
        public static final int appupg_notice_dialog_one = 2131427369;
        public static final int appupg_singlebtn_dialog_one = 2131427370;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_depend = 2131689560;
        public static final int app_is_up_to_date = 2131689561;
        public static final int app_name = 2131689564;
        public static final int app_notexits = 2131689565;
        public static final int app_prompt = 2131689566;
        public static final int app_versionlow = 2131689567;
        public static final int install_right_now = 2131690150;
        public static final int upg_agdown = 2131690908;
        public static final int upg_app_name = 2131690909;
        public static final int upg_cancel = 2131690910;
        public static final int upg_checksizeerror = 2131690911;
        public static final int upg_checksumerror = 2131690912;
        public static final int upg_close = 2131690913;
        public static final int upg_confirm = 2131690914;
        public static final int upg_continue = 2131690915;
        public static final int upg_desc = 2131690916;
        public static final int upg_download_complete = 2131690917;
        public static final int upg_download_diff = 2131690918;
        public static final int upg_download_diff_check_fail_and_complete = 2131690919;
        public static final int upg_download_diff_download_fail_and_complete = 2131690920;
        public static final int upg_download_diff_patch_fail_and_complete = 2131690921;
        public static final int upg_downloading = 2131690922;
        public static final int upg_forceintro = 2131690923;
        public static final int upg_localversion = 2131690924;
        public static final int upg_neterror = 2131690925;
        public static final int upg_neterror_download = 2131690926;
        public static final int upg_newversion = 2131690927;
        public static final int upg_noneedupdate = 2131690928;
        public static final int upg_not = 2131690929;
        public static final int upg_now = 2131690930;
        public static final int upg_outofspace_download = 2131690931;
        public static final int upg_outofspace_retry = 2131690932;
        public static final int upg_prompt = 2131690933;
        public static final int upg_readyinstall = 2131690934;
        public static final int upg_retry = 2131690935;
        public static final int upg_testrate = 2131690936;
        public static final int upg_tip = 2131690937;
        public static final int upg_updateintro = 2131690938;
        public static final int upg_waiting = 2131690939;
        public static final int upg_waiting_checkversion = 2131690940;

        private string() {
        }
    }

    public static final class style {
        public static final int UpdateTheme = 2131755526;
        public static final int btn = 2131755710;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_path = 2131886080;

        private xml() {
        }
    }

    private R() {
    }
}
