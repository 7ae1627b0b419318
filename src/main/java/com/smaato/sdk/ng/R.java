package com.smaato.sdk.ng;

/**
 * Clean Smaato resources
 */
public final class R {

    /** DO NOT modify the fields in this file **/

    private R() {
    }

    public static final class attr {

        public static int siArrowPosition = 2130969631;
        public static int siBorderAlpha = 2130969632;
        public static int siBorderColor = 2130969633;
        public static int siBorderType = 2130969634;
        public static int siBorderWidth = 2130969635;
        public static int siForeground = 2130969636;
        public static int siRadius = 2130969637;
        public static int siShape = 2130969638;
        public static int siSquare = 2130969639;
        public static int siStrokeCap = 2130969640;
        public static int siStrokeJoin = 2130969641;
        public static int siStrokeMiter = 2130969642;
        public static int siTriangleHeight = 2130969643;

        private attr() {
        }
    }

    public static final class bool {

        public static int is_tablet = 2131034127;

        private bool() {
        }
    }

    public static final class color {

        public static int black_transparent = 2131099704;
        public static int countdown_bg = 2131099751;
        public static int learn_more_black = 2131099845;
        public static int learn_more_white = 2131099846;
        public static int progressbar_bg = 2131100617;
        public static int ui_ctrl_almost_white = 2131100632;
        public static int ui_ctrl_black = 2131100633;
        public static int ui_ctrl_grey = 2131100634;
        public static int ui_semitransparent = 2131100635;

        private color() {
        }
    }

    public static final class dimen {

        public static int big_cta_font_size = 2131165277;
        public static int close_view_size = 2131165284;
        public static int cta_font_size = 2131165308;
        public static int learn_more_bottom_down_margin_bottom = 2131165468;
        public static int learn_more_bottom_down_margin_end = 2131165469;
        public static int learn_more_bottom_up_margin_bottom = 2131165470;
        public static int learn_more_bottom_up_margin_end = 2131165471;
        public static int learn_more_default_padding_bottom = 2131165472;
        public static int learn_more_default_padding_end = 2131165473;
        public static int learn_more_default_padding_start = 2131165474;
        public static int learn_more_default_padding_top = 2131165475;
        public static int learn_more_default_text_size = 2131165476;
        public static int learn_more_icon_large_padding_bottom = 2131165477;
        public static int learn_more_icon_large_padding_end = 2131165478;
        public static int learn_more_icon_large_padding_start = 2131165479;
        public static int learn_more_icon_large_padding_top = 2131165480;
        public static int learn_more_icon_medium_padding_bottom = 2131165481;
        public static int learn_more_icon_medium_padding_end = 2131165482;
        public static int learn_more_icon_medium_padding_start = 2131165483;
        public static int learn_more_icon_medium_padding_top = 2131165484;
        public static int learn_more_large_padding_bottom = 2131165485;
        public static int learn_more_large_padding_end = 2131165486;
        public static int learn_more_large_padding_start = 2131165487;
        public static int learn_more_large_padding_top = 2131165488;
        public static int learn_more_large_text_size = 2131165489;
        public static int learn_more_margin_default = 2131165490;
        public static int learn_more_medium_padding_bottom = 2131165491;
        public static int learn_more_medium_padding_end = 2131165492;
        public static int learn_more_medium_padding_start = 2131165493;
        public static int learn_more_medium_padding_top = 2131165494;
        public static int learn_more_medium_text_size = 2131165495;
        public static int mute_view_size = 2131166331;
        public static int replay_view_size = 2131166347;
        public static int skip_view_size = 2131166349;

        private dimen() {
        }
    }

    public static final class drawable {

        public static int browser_back = 2131230911;
        public static int browser_back_disabled = 2131230912;
        public static int browser_background = 2131230913;
        public static int browser_background_selector = 2131230914;
        public static int browser_backward_selector = 2131230915;
        public static int browser_bottom_button_layout_bg = 2131230916;
        public static int browser_circle_close = 2131230917;
        public static int browser_close = 2131230918;
        public static int browser_core_lock = 2131230919;
        public static int browser_core_refresh = 2131230920;
        public static int browser_forward = 2131230921;
        public static int browser_forward_disabled = 2131230922;
        public static int browser_forward_selector = 2131230923;
        public static int browser_open_in_browser = 2131230924;
        public static int browser_progress_bar = 2131230925;
        public static int browser_secure_connection = 2131230926;
        public static int browser_top_button_layout_bg = 2131230927;
        public static int circle_progress_background = 2131230944;
        public static int close_card_button = 2131230946;
        public static int ic_human = 2131231127;
        public static int learn_more_background = 2131231154;
        public static int open_url_background = 2131231492;
        public static int pn_circular_progress = 2131231493;
        public static int timer_count_down_background = 2131231503;

        private drawable() {
        }
    }

    public static final class id {

        public static int bevel = 2131361928;
        public static int btnBackward = 2131361939;
        public static int btnClose = 2131361940;
        public static int btnForward = 2131361941;
        public static int btnLayoutBottom = 2131361942;
        public static int btnLayoutTop = 2131361943;
        public static int btnRefresh = 2131361944;
        public static int butt = 2131361946;
        public static int button_fullscreen_close = 2131361949;
        public static int button_fullscreen_close_small = 2131361950;
        public static int button_fullscreen_skip = 2131361951;
        public static int button_fullscreen_skip_small = 2131361952;
        public static int close_view = 2131361981;
        public static int end_card_skip_view = 2131362051;
        public static int end_card_skip_view_small = 2131362052;
        public static int endcard_close_countdown_view = 2131362054;
        public static int fill = 2131362113;
        public static int ic_context_icon = 2131362190;
        public static int ic_context_icon_custom = 2131362191;
        public static int left = 2131362242;
        public static int miter = 2131362475;
        public static int mraidCloseButton = 2131362546;
        public static int mraid_ad_view = 2131362547;
        public static int muteView = 2131362582;
        public static int openURL = 2131362610;
        public static int openURLIcon = 2131362611;
        public static int openURLOldIcon = 2131362612;
        public static int openUrlLayout = 2131362613;
        public static int progressBar = 2131362651;
        public static int progressSkipView = 2131362652;
        public static int progress_container = 2131362655;
        public static int right = 2131362667;
        public static int round = 2131362674;
        public static int skipView = 2131362714;
        public static int skipView_small = 2131362715;
        public static int square = 2131362735;
        public static int stroke = 2131362750;
        public static int textureView = 2131362786;
        public static int timer_container = 2131362789;
        public static int tvHostname = 2131362811;
        public static int tv_context_text = 2131362812;
        public static int uxLayout = 2131362820;
        public static int videoPlayerLayout = 2131362821;
        public static int videoPlayerLayoutContainer = 2131362822;
        public static int view_progress_bar = 2131362829;
        public static int view_progress_text = 2131362830;
        public static int webView = 2131362838;

        private id() {
        }
    }

    public static final class layout {

        public static int ngsdk_activity_internal_browser = 2131558639;
        public static int ngsdk_content_info_left_aligned_layout = 2131558640;
        public static int ngsdk_linear_player_count_down = 2131558641;
        public static int ngsdk_player_count_down = 2131558642;
        public static int ngsdk_progress_count_down = 2131558643;
        public static int ngsdk_timer_count_down = 2131558644;
        public static int ngsdk_vast_controls = 2131558645;
        public static int ngsdk_vast_open_url = 2131558646;

        private layout() {
        }
    }

    public static final class mipmap {

        public static int close = 2131755008;
        public static int mute = 2131755009;
        public static int redirect = 2131755010;
        public static int redirectios = 2131755011;
        public static int replay = 2131755012;
        public static int skip = 2131755013;
        public static int unmute = 2131755014;

        private mipmap() {
        }
    }

    public static final class raw {

        public static int shape_corner = 2131886094;

        private raw() {
        }
    }

    public static final class string {

        public static int browser_hostname_content_description = 2131951780;
        public static int btn_browser_backward_content_description = 2131951781;
        public static int btn_browser_close_content_description = 2131951782;
        public static int btn_browser_forward_content_description = 2131951783;
        public static int btn_browser_open_content_description = 2131951784;
        public static int btn_browser_refresh_content_description = 2131951785;
        public static int close_card_votes = 2131951801;
        public static int content_info_icon = 2131951844;
        public static int custom_cta_ad_customisation_label = 2131951846;
        public static int custom_cta_button = 2131951847;
        public static int feedback_form = 2131951980;
        public static int learn_more = 2131952040;
        public static int learn_more_default_content_desc = 2131952041;
        public static int learn_more_icon_default = 2131952042;
        public static int loading = 2131952044;
        public static int mute_button = 2131952240;
        public static int no_external_browser_found = 2131952249;
        public static int skip_ad = 2131952292;
        public static int unmute_button = 2131952464;

        private string() {
        }
    }

    public static final class style {

        public static int BrowserActivityTheme = 2132017442;
        public static int browserProgressBar = 2132018371;

        private style() {
        }
    }

    public static final class styleable {

        public static int[] ShaderImageView = {2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636,
                2130969637, 2130969638, 2130969639, 2130969640, 2130969641, 2130969642, 2130969643};
        public static int ShaderImageView_siArrowPosition;
        public static int ShaderImageView_siBorderAlpha = 1;
        public static int ShaderImageView_siBorderColor = 2;
        public static int ShaderImageView_siBorderType = 3;
        public static int ShaderImageView_siBorderWidth = 4;
        public static int ShaderImageView_siForeground = 5;
        public static int ShaderImageView_siRadius = 6;
        public static int ShaderImageView_siShape = 7;
        public static int ShaderImageView_siSquare = 8;
        public static int ShaderImageView_siStrokeCap = 9;
        public static int ShaderImageView_siStrokeJoin = 10;
        public static int ShaderImageView_siStrokeMiter = 11;
        public static int ShaderImageView_siTriangleHeight = 12;

        private styleable() {
        }
    }

}
