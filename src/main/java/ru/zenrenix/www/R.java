package ru.zenrenix.www;

public final
class R {
    public
    R() {
    }

    public final static
    class styleable {
        public final static
        int[]           CoordinatorLayout                =
                {R.attr.keylines, R.attr.statusBarBackground};
        public final static
        int[]           CoordinatorLayout_Layout         =
                {android.R.attr.layout_gravity, R.attr.layout_anchor,
                        R.attr.layout_anchorGravity, R.attr.layout_behavior,
                        R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge,
                        R.attr.layout_keyline};
        public static final
        int     CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final
        int     CoordinatorLayout_Layout_layout_anchor          = 1;
        public static final
        int     CoordinatorLayout_Layout_layout_anchorGravity   = 2;
        public static final
        int     CoordinatorLayout_Layout_layout_behavior        = 3;
        public static final
        int     CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final
        int     CoordinatorLayout_Layout_layout_insetEdge       = 5;
        public static final
        int     CoordinatorLayout_Layout_layout_keyline         = 6;
        public static final
        int     CoordinatorLayout_keylines                      = 0;
        public static final
        int     CoordinatorLayout_statusBarBackground           = 1;
        public final static
        int[]           FontFamily                       =
                {R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
                        R.attr.fontProviderFetchStrategy,
                        R.attr.fontProviderFetchTimeout,
                        R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public final static
        int[]           FontFamilyFont                   =
                {android.R.attr.font, android.R.attr.fontWeight,
                        android.R.attr.fontStyle, R.attr.font, R.attr.fontStyle,
                        R.attr.fontWeight};
        public static final
        int     FontFamilyFont_android_font                     = 0;
        public static final
        int     FontFamilyFont_android_fontStyle                = 2;
        public static final
        int     FontFamilyFont_android_fontWeight               = 1;
        public static final
        int     FontFamilyFont_font                             = 3;
        public static final
        int     FontFamilyFont_fontStyle                        = 4;
        public static final
        int     FontFamilyFont_fontWeight                       = 5;
        public static final
        int     FontFamily_fontProviderAuthority                = 0;
        public static final
        int     FontFamily_fontProviderCerts                    = 1;
        public static final
        int     FontFamily_fontProviderFetchStrategy            = 2;
        public static final
        int     FontFamily_fontProviderFetchTimeout             = 3;
        public static final
        int     FontFamily_fontProviderPackage                  = 4;
        public static final
        int     FontFamily_fontProviderQuery                    = 5;
        public final static
        int[]           LoadingImageView                 =
                {R.attr.circleCrop, R.attr.imageAspectRatio,
                        R.attr.imageAspectRatioAdjust};
        public static final
        int     LoadingImageView_circleCrop                     = 0;
        public static final
        int     LoadingImageView_imageAspectRatio               = 1;
        public static final
        int     LoadingImageView_imageAspectRatioAdjust         = 2;
        public final static
        int[]           SignInButton                     =
                {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final
        int     SignInButton_buttonSize                         = 0;
        public static final
        int     SignInButton_colorScheme                        = 1;
        public static final
        int     SignInButton_scopeUris                          = 2;
    }

    public final static
    class attr {
        public final static
        int bg_context_menu                       = 0x7f030000;
        public final static
        int bg_hint                               = 0x7f030001;
        public final static
        int bottomPanel                           = 0x7f030002;
        public final static
        int buttonSize                            = 0x7f030003;
        public final static
        int captionLarge                          = 0x7f030004;
        public final static
        int captionMedium                         = 0x7f030005;
        public final static
        int captionSmall                          = 0x7f030006;
        public final static
        int circleCrop                            = 0x7f030007;
        public final static
        int colorScheme                           = 0x7f030008;
        public final static
        int common_button                         = 0x7f030009;
        public final static
        int common_color                          = 0x7f03000a;
        public final static
        int common_layout_bg                      = 0x7f03000b;
        public final static
        int coordinatorLayoutStyle                = 0x7f03000c;
        public final static
        int editText                              = 0x7f03000d;
        public final static
        int font                                  = 0x7f03000e;
        public final static
        int fontProviderAuthority                 = 0x7f03000f;
        public final static
        int fontProviderCerts                     = 0x7f030010;
        public final static
        int fontProviderFetchStrategy             = 0x7f030011;
        public final static
        int fontProviderFetchTimeout              = 0x7f030012;
        public final static
        int fontProviderPackage                   = 0x7f030013;
        public final static
        int fontProviderQuery                     = 0x7f030014;
        public final static
        int fontStyle                             = 0x7f030015;
        public final static
        int fontWeight                            = 0x7f030016;
        public final static
        int imageAspectRatio                      = 0x7f030017;
        public final static
        int imageAspectRatioAdjust                = 0x7f030018;
        public final static
        int keylines                              = 0x7f030019;
        public final static
        int layout_anchor                         = 0x7f03001a;
        public final static
        int layout_anchorGravity                  = 0x7f03001b;
        public final static
        int layout_behavior                       = 0x7f03001c;
        public final static
        int layout_dodgeInsetEdges                = 0x7f03001d;
        public final static
        int layout_insetEdge                      = 0x7f03001e;
        public final static
        int layout_keyline                        = 0x7f03001f;
        public final static
        int main_bg                               = 0x7f030020;
        public final static
        int primLargeTextApp                      = 0x7f030021;
        public final static
        int primMediumTextApp                     = 0x7f030022;
        public final static
        int primSmallTextApp                      = 0x7f030023;
        public final static
        int scopeUris                             = 0x7f030024;
        public final static
        int secLargeTextApp                       = 0x7f030025;
        public final static
        int secMediumTextApp                      = 0x7f030026;
        public final static
        int secSmallTextApp                       = 0x7f030027;
        public final static
        int statusBarBackground                   = 0x7f030028;
        public final static
        int taxm_bg_line_color                    = 0x7f030029;
        public final static
        int taxm_color_common                     = 0x7f03002a;
        public final static
        int taxm_color_status                     = 0x7f03002b;
    }

    public final static
    class bool {
        public final static
        int abc_action_bar_embed_tabs = 0x7f040000;
        public final static
        int always_use_call = 0x7f040001;
        public final static
        int auto_start_finish_shift = 0x7f040002;
        public final static
        int hide_fast_button = 0x7f040003;
        public final static
        int is_available_address = 0x7f040004;
        public final static
        int is_available_port = 0x7f040005;
        public final static
        int is_available_update = 0x7f040006;
        public final static
        int no_screen_timeout = 0x7f040007;
        public final static
        int special_refuse_button = 0x7f040008;
        public final static
        int standout_at_place = 0x7f040009;
        public final static
        int use_special_sound_for_location = 0x7f04000a;
    }

    public final static
    class color {
        public final static
        int background_caption_day                = 0x7f050000;
        public final static
        int background_caption_night              = 0x7f050001;
        public final static
        int black                                 = 0x7f050002;
        public final static
        int black_light                           = 0x7f050003;
        public final static
        int blue                                  = 0x7f050004;
        public final static
        int c_btn_disable                         = 0x7f050005;
        public final static
        int c_btn_disable_day                     = 0x7f050006;
        public final static
        int c_btn_enable                          = 0x7f050007;
        public final static
        int c_btn_enable_day                      = 0x7f050008;
        public final static
        int c_gray                                = 0x7f050009;
        public final static
        int c_gray2                               = 0x7f05000a;
        public final static
        int c_green_price                         = 0x7f05000b;
        public final static
        int c_hint_day                            = 0x7f05000c;
        public final static
        int c_orange_day                          = 0x7f05000d;
        public final static
        int c_orange_night                        = 0x7f05000e;
        public final static
        int c_red_price_day                       = 0x7f05000f;
        public final static
        int c_red_price_night                     = 0x7f050010;
        public final static
        int c_red_text                            = 0x7f050011;
        public final static
        int c_row_green                           = 0x7f050012;
        public final static
        int c_translucent_black                   = 0x7f050013;
        public final static
        int c_translucent_green                   = 0x7f050014;
        public final static
        int c_translucent_low_gray                = 0x7f050015;
        public final static
        int c_translucent_low_green               = 0x7f050016;
        public final static
        int c_translucent_low_red                 = 0x7f050017;
        public final static
        int c_translucent_red                     = 0x7f050018;
        public final static
        int c_translucent_row_blue                = 0x7f050019;
        public final static
        int c_translucent_yelloo                  = 0x7f05001a;
        public final static
        int c_white                               = 0x7f05001b;
        public final static
        int c_yellow_price_day                    = 0x7f05001c;
        public final static
        int c_yellow_price_night                  = 0x7f05001d;
        public final static
        int common_google_signin_btn_text_dark    = 0x7f05001e;
        public final static
        int common_google_signin_btn_text_dark_default
                                                  = 0x7f05001f;
        public final static
        int common_google_signin_btn_text_dark_disabled
                                                  = 0x7f050020;
        public final static
        int common_google_signin_btn_text_dark_focused
                                                  = 0x7f050021;
        public final static
        int common_google_signin_btn_text_dark_pressed
                                                  = 0x7f050022;
        public final static
        int common_google_signin_btn_text_light   = 0x7f050023;
        public final static
        int common_google_signin_btn_text_light_default
                                                  = 0x7f050024;
        public final static
        int common_google_signin_btn_text_light_disabled
                                                  = 0x7f050025;
        public final static
        int common_google_signin_btn_text_light_focused
                                                  = 0x7f050026;
        public final static
        int common_google_signin_btn_text_light_pressed
                                                  = 0x7f050027;
        public final static
        int common_google_signin_btn_tint         = 0x7f050028;
        public final static
        int dark_blue                             = 0x7f050029;
        public final static
        int dark_red                              = 0x7f05002a;
        public final static
        int day_bkg                               = 0x7f05002b;
        public final static
        int day_fg                                = 0x7f05002c;
        public final static
        int gray                                  = 0x7f05002d;
        public final static
        int green                                 = 0x7f05002e;
        public final static
        int night_bkg                             = 0x7f05002f;
        public final static
        int night_fg                              = 0x7f050030;
        public final static
        int notification_action_color_filter      = 0x7f050031;
        public final static
        int notification_icon_bg_color            = 0x7f050032;
        public final static
        int notification_material_background_media_default_color
                                                  = 0x7f050033;
        public final static
        int park_blue                             = 0x7f050034;
        public final static
        int park_green                            = 0x7f050035;
        public final static
        int park_yellow                           = 0x7f050036;
        public final static
        int primary_text_default_material_dark    = 0x7f050037;
        public final static
        int red                                   = 0x7f050038;
        public final static
        int ripple_material_light                 = 0x7f050039;
        public final static
        int secondary_text_default_material_dark  = 0x7f05003a;
        public final static
        int secondary_text_default_material_light = 0x7f05003b;
        public final static
        int test_blue                             = 0x7f05003c;
        public final static
        int test_white                            = 0x7f05003d;
        public final static
        int text_color_link                       = 0x7f05003e;
        public final static
        int text_color_selector_day               = 0x7f05003f;
        public final static
        int text_color_selector_night             = 0x7f050040;
        public final static
        int transparent                           = 0x7f050041;
        public final static
        int white                                 = 0x7f050042;
        public final static
        int yellow                                = 0x7f050043;
    }

    public final static
    class dimen {
        public final static
        int activity_horizontal_margin             = 0x7f060000;
        public final static
        int activity_vertical_margin               = 0x7f060001;
        public final static
        int compat_button_inset_horizontal_material    = 0x7f060002;
        public final static
        int compat_button_inset_vertical_material      = 0x7f060003;
        public final static
        int compat_button_padding_horizontal_material
                                                       = 0x7f060004;
        public final static
        int compat_button_padding_vertical_material
                                                       = 0x7f060005;
        public final static
        int compat_control_corner_material            = 0x7f060006;
        public final static
        int dim_btn_2dp                           = 0x7f060007;
        public final static
        int dim_btn_3dp                           = 0x7f060008;
        public final static
        int dim_btn_7dp                           = 0x7f060009;
        public final static
        int dim_shape                             = 0x7f06000a;
        public final static
        int landButtonsWidth                      = 0x7f06000b;
        public final static
        int large_text_app_big                    = 0x7f06000c;
        public final static
        int large_text_app_norm                   = 0x7f06000d;
        public final static
        int largest_text_app_big                  = 0x7f06000e;
        public final static
        int layout                                = 0x7f06000f;
        public final static
        int medium_text_app_big                   = 0x7f060010;
        public final static
        int medium_text_app_norm                  = 0x7f060011;
        public final static
        int minButtonsWidth                       = 0x7f060012;
        public final static
        int minRowHeight                          = 0x7f060013;
        public final static
        int notification_action_icon_size                  = 0x7f060014;
        public final static
        int notification_action_text_size                  = 0x7f060015;
        public final static
        int notification_big_circle_margin                 = 0x7f060016;
        public final static
        int notification_content_margin_start              = 0x7f060017;
        public final static
        int notification_large_icon_height                 = 0x7f060018;
        public final static
        int notification_large_icon_width                  = 0x7f060019;
        public final static
        int notification_main_column_padding_top           = 0x7f06001a;
        public final static
        int notification_media_narrow_margin               = 0x7f06001b;
        public final static
        int notification_right_icon_size                   = 0x7f06001c;
        public final static
        int notification_right_side_padding_top    = 0x7f06001d;
        public final static
        int notification_small_icon_background_padding
                                                           = 0x7f06001e;
        public final static
        int notification_small_icon_size_as_large          = 0x7f06001f;
        public final static
        int notification_subtext_size                      = 0x7f060020;
        public final static
        int notification_top_pad                           = 0x7f060021;
        public final static
        int notification_top_pad_large_text                = 0x7f060022;
        public final static
        int padding_image_button                  = 0x7f060023;
        public final static
        int rowButtonHeight                       = 0x7f060024;
        public final static
        int rowLeftOffsetWidth                    = 0x7f060025;
        public final static
        int small_text                            = 0x7f060026;
        public final static
        int small_text_app_big                    = 0x7f060027;
        public final static
        int small_text_app_norm                   = 0x7f060028;
        public final static
        int talk_button_size                      = 0x7f060029;
    }

    public final static
    class drawable {
        public final static
        int account                               = 0x7f070000;
        public final static
        int arrow_f                               = 0x7f070001;
        public final static
        int arrow_p                               = 0x7f070002;
        public final static
        int arrow_s                               = 0x7f070003;
        public final static
        int bg_main_day                           = 0x7f070004;
        public final static
        int bg_main_night                         = 0x7f070005;
        public final static
        int bonus                                 = 0x7f070006;
        public final static
        int bonus_big                             = 0x7f070007;
        public final static
        int border                                = 0x7f070008;
        public final static
        int border_focused                        = 0x7f070009;
        public final static
        int border_men                            = 0x7f07000a;
        public final static
        int btn_add                               = 0x7f07000b;
        public final static
        int btn_blue_day                          = 0x7f07000c;
        public final static
        int btn_blue_night                        = 0x7f07000d;
        public final static
        int btn_day                               = 0x7f07000e;
        public final static
        int btn_green_day                         = 0x7f07000f;
        public final static
        int btn_green_night                       = 0x7f070010;
        public final static
        int btn_green_press_day                   = 0x7f070011;
        public final static
        int btn_green_press_night                 = 0x7f070012;
        public final static
        int btn_night                             = 0x7f070013;
        public final static
        int btn_red                               = 0x7f070014;
        public final static
        int btn_red_press                         = 0x7f070015;
        public final static
        int btn_yellow_day                        = 0x7f070016;
        public final static
        int btn_yellow_night                      = 0x7f070017;
        public final static
        int card                                  = 0x7f070018;
        public final static
        int card_big                              = 0x7f070019;
        public final static
        int cashless                              = 0x7f07001a;
        public final static
        int cashless_big                          = 0x7f07001b;
        public final static
        int center                                = 0x7f07001c;
        public final static
        int channel_offline                       = 0x7f07001d;
        public final static
        int channel_online                        = 0x7f07001e;
        public final static
        int close                                 = 0x7f07001f;
        public final static
        int common_full_open_on_phone             = 0x7f070020;
        public final static
        int common_google_signin_btn_icon_dark    = 0x7f070021;
        public final static
        int common_google_signin_btn_icon_dark_focused
                                                  = 0x7f070022;
        public final static
        int common_google_signin_btn_icon_dark_normal
                                                  = 0x7f070023;
        public final static
        int common_google_signin_btn_icon_dark_normal_background
                                                  = 0x7f070024;
        public final static
        int common_google_signin_btn_icon_disabled
                                                  = 0x7f070025;
        public final static
        int common_google_signin_btn_icon_light   = 0x7f070026;
        public final static
        int common_google_signin_btn_icon_light_focused
                                                  = 0x7f070027;
        public final static
        int common_google_signin_btn_icon_light_normal
                                                  = 0x7f070028;
        public final static
        int common_google_signin_btn_icon_light_normal_background
                                                  = 0x7f070029;
        public final static
        int common_google_signin_btn_text_dark    = 0x7f07002a;
        public final static
        int common_google_signin_btn_text_dark_focused
                                                  = 0x7f07002b;
        public final static
        int common_google_signin_btn_text_dark_normal
                                                  = 0x7f07002c;
        public final static
        int common_google_signin_btn_text_dark_normal_background
                                                  = 0x7f07002d;
        public final static
        int common_google_signin_btn_text_disabled
                                                  = 0x7f07002e;
        public final static
        int common_google_signin_btn_text_light   = 0x7f07002f;
        public final static
        int common_google_signin_btn_text_light_focused
                                                  = 0x7f070030;
        public final static
        int common_google_signin_btn_text_light_normal
                                                  = 0x7f070031;
        public final static
        int common_google_signin_btn_text_light_normal_background
                                                  = 0x7f070032;
        public final static
        int corner                                = 0x7f070033;
        public final static
        int country                               = 0x7f070034;
        public final static
        int country_big                           = 0x7f070035;
        public final static
        int credit_card                           = 0x7f070036;
        public final static
        int cvv                                   = 0x7f070037;
        public final static
        int direction_arrow                       = 0x7f070038;
        public final static
        int driver                                = 0x7f070039;
        public final static
        int gateway_online                        = 0x7f07003a;
        public final static
        int googleg_disabled_color_18             = 0x7f07003b;
        public final static
        int googleg_standard_color_18             = 0x7f07003c;
        public final static
        int group_online                          = 0x7f07003d;
        public final static
        int hide                                  = 0x7f07003e;
        public final static
        int ic_alarm                              = 0x7f07003f;
        public final static
        int ic_basket                             = 0x7f070040;
        public final static
        int ic_btcar                              = 0x7f070041;
        public final static
        int ic_buy                                = 0x7f070042;
        public final static
        int ic_cars                               = 0x7f070043;
        public final static
        int ic_find                               = 0x7f070044;
        public final static
        int ic_free                               = 0x7f070045;
        public final static
        int ic_messages                           = 0x7f070046;
        public final static
        int ic_more                               = 0x7f070047;
        public final static
        int ic_next_day                           = 0x7f070048;
        public final static
        int ic_oec                                = 0x7f070049;
        public final static
        int ic_ok                                 = 0x7f07004a;
        public final static
        int ic_order                              = 0x7f07004b;
        public final static
        int ic_order_at_place                     = 0x7f07004c;
        public final static
        int ic_order_call                         = 0x7f07004d;
        public final static
        int ic_order_client_absent                = 0x7f07004e;
        public final static
        int ic_order_info                         = 0x7f07004f;
        public final static
        int ic_order_info_littel                  = 0x7f070050;
        public final static
        int ic_order_inside                       = 0x7f070051;
        public final static
        int ic_order_minutes                      = 0x7f070052;
        public final static
        int ic_order_pause                        = 0x7f070053;
        public final static
        int ic_orders                             = 0x7f070054;
        public final static
        int ic_photo                              = 0x7f070055;
        public final static
        int ic_prev_day                           = 0x7f070056;
        public final static
        int ic_refuse                             = 0x7f070057;
        public final static
        int ic_route                              = 0x7f070058;
        public final static
        int ic_route_little                       = 0x7f070059;
        public final static
        int ic_send                               = 0x7f07005a;
        public final static
        int ic_settings                           = 0x7f07005b;
        public final static
        int ic_taxm_bad_term                      = 0x7f07005c;
        public final static
        int ic_taxm_start                         = 0x7f07005d;
        public final static
        int ic_taxm_stop                          = 0x7f07005e;
        public final static
        int ic_taxm_term                          = 0x7f07005f;
        public final static
        int ic_template                           = 0x7f070060;
        public final static
        int ic_today                              = 0x7f070061;
        public final static
        int ic_up                                 = 0x7f070062;
        public final static
        int ic_zello                              = 0x7f070063;
        public final static
        int ic_zello_gray                         = 0x7f070064;
        public final static
        int icon                                  = 0x7f070065;
        public final static
        int icon0                                 = 0x7f070066;
        public final static
        int icon1                                 = 0x7f070067;
        public final static
        int marker_default                        = 0x7f070068;
        public final static
        int marker_default_focused_base           = 0x7f070069;
        public final static
        int master_card                           = 0x7f07006a;
        public final static
        int maximize                              = 0x7f07006b;
        public final static
        int menu_background                       = 0x7f07006c;
        public final static
        int message_in                            = 0x7f07006d;
        public final static
        int message_out                           = 0x7f07006e;
        public final static
        int navto_small                           = 0x7f07006f;
        public final static
        int next                                  = 0x7f070070;
        public final static
        int notification_action_background        = 0x7f070071;
        public final static
        int notification_bg                       = 0x7f070072;
        public final static
        int notification_bg_low                   = 0x7f070073;
        public final static
        int notification_bg_low_normal            = 0x7f070074;
        public final static
        int notification_bg_low_pressed           = 0x7f070075;
        public final static
        int notification_bg_normal                = 0x7f070076;
        public final static
        int notification_bg_normal_pressed        = 0x7f070077;
        public final static
        int notification_icon_background          = 0x7f070078;
        public final static
        int notification_template_icon_bg         = 0x7f070079;
        public final static
        int notification_template_icon_low_bg     = 0x7f07007a;
        public final static
        int notification_tile_bg                  = 0x7f07007b;
        public final static
        int notify_panel_notification_icon_bg     = 0x7f07007c;
        public final static
        int oec                                   = 0x7f07007d;
        public final static
        int oec_big                               = 0x7f07007e;
        public final static
        int person                                = 0x7f07007f;
        public final static
        int popup_bottom                          = 0x7f070080;
        public final static
        int popup_left                            = 0x7f070081;
        public final static
        int popup_left_green                      = 0x7f070082;
        public final static
        int popup_left_green_day                  = 0x7f070083;
        public final static
        int popup_left_yelow                      = 0x7f070084;
        public final static
        int popup_left_yelow_day                  = 0x7f070085;
        public final static
        int popup_right                           = 0x7f070086;
        public final static
        int popup_top_bright                      = 0x7f070087;
        public final static
        int previous                              = 0x7f070088;
        public final static
        int prior                                 = 0x7f070089;
        public final static
        int prior_big                             = 0x7f07008a;
        public final static
        int prize                                 = 0x7f07008b;
        public final static
        int prize_big                             = 0x7f07008c;
        public final static
        int profile                               = 0x7f07008d;
        public final static
        int progressbar                           = 0x7f07008e;
        public final static
        int r_alarm                               = 0x7f07008f;
        public final static
        int r_help                                = 0x7f070090;
        public final static
        int r_menu                                = 0x7f070091;
        public final static
        int r_order_info                          = 0x7f070092;
        public final static
        int r_route                               = 0x7f070093;
        public final static
        int row_blue                              = 0x7f070094;
        public final static
        int row_blue_inverse_day                  = 0x7f070095;
        public final static
        int row_orange                            = 0x7f070096;
        public final static
        int row_orange_day                        = 0x7f070097;
        public final static
        int row_red                               = 0x7f070098;
        public final static
        int row_red_day                           = 0x7f070099;
        public final static
        int row_red_inverse                       = 0x7f07009a;
        public final static
        int row_red_inverse_day                   = 0x7f07009b;
        public final static
        int row_white                             = 0x7f07009c;
        public final static
        int row_white_day                         = 0x7f07009d;
        public final static
        int sel_bad_list_row                      = 0x7f07009e;
        public final static
        int sel_btn_blue_day                      = 0x7f07009f;
        public final static
        int sel_btn_blue_night                    = 0x7f0700a0;
        public final static
        int sel_btn_green_day                     = 0x7f0700a1;
        public final static
        int sel_btn_green_night                   = 0x7f0700a2;
        public final static
        int sel_btn_red                           = 0x7f0700a3;
        public final static
        int sel_btn_simple_day                    = 0x7f0700a4;
        public final static
        int sel_btn_simple_night                  = 0x7f0700a5;
        public final static
        int sel_btn_talk                          = 0x7f0700a6;
        public final static
        int sel_btn_yellow_day                    = 0x7f0700a7;
        public final static
        int sel_btn_yellow_night                  = 0x7f0700a8;
        public final static
        int sel_caption_row                       = 0x7f0700a9;
        public final static
        int sel_row                               = 0x7f0700aa;
        public final static
        int sel_row_blue                          = 0x7f0700ab;
        public final static
        int sel_row_gray                          = 0x7f0700ac;
        public final static
        int sel_row_green                         = 0x7f0700ad;
        public final static
        int sel_row_red                           = 0x7f0700ae;
        public final static
        int shape_blue                            = 0x7f0700af;
        public final static
        int shape_green                           = 0x7f0700b0;
        public final static
        int shape_red                             = 0x7f0700b1;
        public final static
        int sort_down                             = 0x7f0700b2;
        public final static
        int sort_up                               = 0x7f0700b3;
        public final static
        int stop                                  = 0x7f0700b4;
        public final static
        int stop_big                              = 0x7f0700b5;
        public final static
        int tangenta_disable                      = 0x7f0700b6;
        public final static
        int tangenta_orange                       = 0x7f0700b7;
        public final static
        int tangenta_red                          = 0x7f0700b8;
        public final static
        int target                                = 0x7f0700b9;
        public final static
        int taxophone_order                       = 0x7f0700ba;
        public final static
        int taxophone_order_big                   = 0x7f0700bb;
        public final static
        int user_busy                             = 0x7f0700bc;
        public final static
        int user_offline                          = 0x7f0700bd;
        public final static
        int user_online                           = 0x7f0700be;
        public final static
        int user_standby                          = 0x7f0700bf;
        public final static
        int visa                                  = 0x7f0700c0;
        public final static
        int yandex                                = 0x7f0700c1;
        public final static
        int z_in                                  = 0x7f0700c2;
        public final static
        int z_out                                 = 0x7f0700c3;
        public final static
        int zoom_in                               = 0x7f0700c4;
        public final static
        int zoom_out                              = 0x7f0700c5;
    }

    public final static
    class id {
        public final static
        int action0                               = 0x7f080000;
        public final static
        int action_container                      = 0x7f080001;
        public final static
        int action_divider                        = 0x7f080002;
        public final static
        int action_image                          = 0x7f080003;
        public final static
        int action_text                           = 0x7f080004;
        public final static
        int actions                               = 0x7f080005;
        public final static
        int addressEditText                       = 0x7f080006;
        public final static
        int addressHintTextView                   = 0x7f080007;
        public final static
        int adjust_height                         = 0x7f080008;
        public final static
        int adjust_width                          = 0x7f080009;
        public final static
        int alarmBtn                              = 0x7f08000a;
        public final static
        int all                                   = 0x7f08000b;
        public final static
        int app_state                             = 0x7f08000c;
        public final static
        int async                                 = 0x7f08000d;
        public final static
        int atPlaceButton                         = 0x7f08000e;
        public final static
        int attributes                            = 0x7f08000f;
        public final static
        int auto                                  = 0x7f080010;
        public final static
        int av_short_name                         = 0x7f080011;
        public final static
        int badTermBtn                            = 0x7f080012;
        public final static
        int balance                               = 0x7f080013;
        public final static
        int bankCardAmntText                      = 0x7f080014;
        public final static
        int bankCardText                          = 0x7f080015;
        public final static
        int bankcardRow                           = 0x7f080016;
        public final static
        int billNumberText                        = 0x7f080017;
        public final static
        int blockText                             = 0x7f080018;
        public final static
        int blocking                              = 0x7f080019;
        public final static
        int body                                  = 0x7f08001a;
        public final static
        int bodyTxt                               = 0x7f08001b;
        public final static
        int bonusAmntText                         = 0x7f08001c;
        public final static
        int bonusRow                              = 0x7f08001d;
        public final static
        int bonusText                             = 0x7f08001e;
        public final static
        int bottom                                = 0x7f08001f;
        public final static
        int bottom2Panel                          = 0x7f080020;
        public final static
        int bottomPanel                           = 0x7f080021;
        public final static
        int bt_status                             = 0x7f080022;
        public final static
        int btnClose                              = 0x7f080023;
        public final static
        int btnMarketTariff                       = 0x7f080024;
        public final static
        int btnOk                                 = 0x7f080025;
        public final static
        int btnQueue                              = 0x7f080026;
        public final static
        int btnSetting                            = 0x7f080027;
        public final static
        int btn_add_new_card                      = 0x7f080028;
        public final static
        int btn_at_place                          = 0x7f080029;
        public final static
        int btn_calc_time                         = 0x7f08002a;
        public final static
        int btn_call_driver                       = 0x7f08002b;
        public final static
        int btn_check_uncheck_all                 = 0x7f08002c;
        public final static
        int btn_close                             = 0x7f08002d;
        public final static
        int btn_confpolicy                        = 0x7f08002e;
        public final static
        int btn_del                               = 0x7f08002f;
        public final static
        int btn_delete_purse                      = 0x7f080030;
        public final static
        int btn_disp_call                         = 0x7f080031;
        public final static
        int btn_distribs                          = 0x7f080032;
        public final static
        int btn_fast                              = 0x7f080033;
        public final static
        int btn_map                               = 0x7f080034;
        public final static
        int btn_minus_five_minute                 = 0x7f080035;
        public final static
        int btn_more                              = 0x7f080036;
        public final static
        int btn_my_cards                          = 0x7f080037;
        public final static
        int btn_my_order                          = 0x7f080038;
        public final static
        int btn_next_day                          = 0x7f080039;
        public final static
        int btn_next_order                        = 0x7f08003a;
        public final static
        int btn_order                             = 0x7f08003b;
        public final static
        int btn_order_filters                     = 0x7f08003c;
        public final static
        int btn_photo                             = 0x7f08003d;
        public final static
        int btn_plus_five_minute                  = 0x7f08003e;
        public final static
        int btn_prev_day                          = 0x7f08003f;
        public final static
        int btn_prev_order                        = 0x7f080040;
        public final static
        int btn_put_balance                       = 0x7f080041;
        public final static
        int btn_refuse                            = 0x7f080042;
        public final static
        int btn_registration                      = 0x7f080043;
        public final static
        int btn_release                           = 0x7f080044;
        public final static
        int btn_remake                            = 0x7f080045;
        public final static
        int btn_search                            = 0x7f080046;
        public final static
        int btn_select_date                       = 0x7f080047;
        public final static
        int btn_send                              = 0x7f080048;
        public final static
        int btn_setting                           = 0x7f080049;
        public final static
        int btn_shift_buy                         = 0x7f08004a;
        public final static
        int btn_shift_hist                        = 0x7f08004b;
        public final static
        int btn_start_app                         = 0x7f08004c;
        public final static
        int btn_start_shift                       = 0x7f08004d;
        public final static
        int btn_stop_shift                        = 0x7f08004e;
        public final static
        int btn_time                              = 0x7f08004f;
        public final static
        int btn_tmdriver                          = 0x7f080050;
        public final static
        int btn_up_priority                       = 0x7f080051;
        public final static
        int btn_update                            = 0x7f080052;
        public final static
        int btn_zello                             = 0x7f080053;
        public final static
        int button                                = 0x7f080054;
        public final static
        int buttonsRow                            = 0x7f080055;
        public final static
        int byTimeButton                          = 0x7f080056;
        public final static
        int calcBtn                               = 0x7f080057;
        public final static
        int cancelBtn                             = 0x7f080058;
        public final static
        int cancel_action                         = 0x7f080059;
        public final static
        int captionPanel                          = 0x7f08005a;
        public final static
        int cashAmntText                          = 0x7f08005b;
        public final static
        int cashRow                               = 0x7f08005c;
        public final static
        int cashText                              = 0x7f08005d;
        public final static
        int cash_less                             = 0x7f08005e;
        public final static
        int cashlessAmntText                      = 0x7f08005f;
        public final static
        int cashlessRow                           = 0x7f080060;
        public final static
        int cashlessText                          = 0x7f080061;
        public final static
        int cb_assent_agreement                   = 0x7f080062;
        public final static
        int center                                = 0x7f080063;
        public final static
        int center_horizontal                     = 0x7f080064;
        public final static
        int center_lay                            = 0x7f080065;
        public final static
        int center_vertical                       = 0x7f080066;
        public final static
        int changeBtn                             = 0x7f080067;
        public final static
        int change_contact                        = 0x7f080068;
        public final static
        int chronometer                           = 0x7f080069;
        public final static
        int clearBtn                              = 0x7f08006a;
        public final static
        int clientAbsentBtn                       = 0x7f08006b;
        public final static
        int clip_horizontal                       = 0x7f08006c;
        public final static
        int clip_vertical                         = 0x7f08006d;
        public final static
        int close                                 = 0x7f08006e;
        public final static
        int contact_image                         = 0x7f08006f;
        public final static
        int contact_info                          = 0x7f080070;
        public final static
        int contact_name                          = 0x7f080071;
        public final static
        int contact_status                        = 0x7f080072;
        public final static
        int content                               = 0x7f080073;
        public final static
        int corner                                = 0x7f080074;
        public final static
        int currentCrewStateLabel                 = 0x7f080075;
        public final static
        int dark                                  = 0x7f080076;
        public final static
        int data_scroll                           = 0x7f080077;
        public final static
        int data_table                            = 0x7f080078;
        public final static
        int datePicker                            = 0x7f080079;
        public final static
        int dateText                              = 0x7f08007a;
        public final static
        int declareBtn                            = 0x7f08007b;
        public final static
        int description                           = 0x7f08007c;
        public final static
        int detailsLayout                         = 0x7f08007d;
        public final static
        int detailsText                           = 0x7f08007e;
        public final static
        int dist                                  = 0x7f08007f;
        public final static
        int driver_alarm                          = 0x7f080080;
        public final static
        int editCaptionText                       = 0x7f080081;
        public final static
        int editCarId                             = 0x7f080082;
        public final static
        int editId                                = 0x7f080083;
        public final static
        int editPassword                          = 0x7f080084;
        public final static
        int editText                              = 0x7f080085;
        public final static
        int edit_name                             = 0x7f080086;
        public final static
        int edit_opponent                         = 0x7f080087;
        public final static
        int edit_text                             = 0x7f080088;
        public final static
        int end                                   = 0x7f080089;
        public final static
        int end_padder                            = 0x7f08008a;
        public final static
        int et_card                               = 0x7f08008b;
        public final static
        int et_cvv                                = 0x7f08008c;
        public final static
        int et_date                               = 0x7f08008d;
        public final static
        int et_email                              = 0x7f08008e;
        public final static
        int et_owner                              = 0x7f08008f;
        public final static
        int et_phone                              = 0x7f080090;
        public final static
        int fill                                  = 0x7f080091;
        public final static
        int fill_horizontal                       = 0x7f080092;
        public final static
        int fill_vertical                         = 0x7f080093;
        public final static
        int filter                                = 0x7f080094;
        public final static
        int findBtn                               = 0x7f080095;
        public final static
        int flipScroll                            = 0x7f080096;
        public final static
        int forever                               = 0x7f080097;
        public final static
        int free_prior_btn                        = 0x7f080098;
        public final static
        int getButton                             = 0x7f080099;
        public final static
        int goodTermBtn                           = 0x7f08009a;
        public final static
        int headTxt                               = 0x7f08009b;
        public final static
        int hide                                  = 0x7f08009c;
        public final static
        int ib                                    = 0x7f08009d;
        public final static
        int ib_sort                               = 0x7f08009e;
        public final static
        int icon                                  = 0x7f08009f;
        public final static
        int icon_group                            = 0x7f0800a0;
        public final static
        int icon_only                             = 0x7f0800a1;
        public final static
        int imageView                             = 0x7f0800a2;
        public final static
        int img_1                                 = 0x7f0800a3;
        public final static
        int img_2                                 = 0x7f0800a4;
        public final static
        int img_3                                 = 0x7f0800a5;
        public final static
        int img_4                                 = 0x7f0800a6;
        public final static
        int img_5                                 = 0x7f0800a7;
        public final static
        int img_6                                 = 0x7f0800a8;
        public final static
        int img_7                                 = 0x7f0800a9;
        public final static
        int info                                  = 0x7f0800aa;
        public final static
        int insideButton                          = 0x7f0800ab;
        public final static
        int italic                                = 0x7f0800ac;
        public final static
        int iv_add                                = 0x7f0800ad;
        public final static
        int iv_delete                             = 0x7f0800ae;
        public final static
        int iv_mute                               = 0x7f0800af;
        public final static
        int iv_photo                              = 0x7f0800b0;
        public final static
        int iv_templates                          = 0x7f0800b1;
        public final static
        int layout                                = 0x7f0800b2;
        public final static
        int left                                  = 0x7f0800b3;
        public final static
        int light                                 = 0x7f0800b4;
        public final static
        int line1                                 = 0x7f0800b5;
        public final static
        int line3                                 = 0x7f0800b6;
        public final static
        int linearLayout                          = 0x7f0800b7;
        public final static
        int linear_layout_head                    = 0x7f0800b8;
        public final static
        int linear_layout_text                    = 0x7f0800b9;
        public final static
        int list_info                             = 0x7f0800ba;
        public final static
        int ll_additional                         = 0x7f0800bb;
        public final static
        int ll_create_purse                       = 0x7f0800bc;
        public final static
        int ll_item                               = 0x7f0800bd;
        public final static
        int ll_purse                              = 0x7f0800be;
        public final static
        int ll_registration_purse                 = 0x7f0800bf;
        public final static
        int ll_root                               = 0x7f0800c0;
        public final static
        int ll_wait_spinner                       = 0x7f0800c1;
        public final static
        int loadingText                           = 0x7f0800c2;
        public final static
        int mainLayout                            = 0x7f0800c3;
        public final static
        int makeCallButton                        = 0x7f0800c4;
        public final static
        int map                                   = 0x7f0800c5;
        public final static
        int mapLayout                             = 0x7f0800c6;
        public final static
        int marketOrderLayout                     = 0x7f0800c7;
        public final static
        int maximize                              = 0x7f0800c8;
        public final static
        int media_actions                         = 0x7f0800c9;
        public final static
        int menuPanel                             = 0x7f0800ca;
        public final static
        int message_all                           = 0x7f0800cb;
        public final static
        int message_disp                          = 0x7f0800cc;
        public final static
        int message_image                         = 0x7f0800cd;
        public final static
        int message_info                          = 0x7f0800ce;
        public final static
        int message_name                          = 0x7f0800cf;
        public final static
        int message_news                          = 0x7f0800d0;
        public final static
        int message_status                        = 0x7f0800d1;
        public final static
        int message_system                        = 0x7f0800d2;
        public final static
        int messagesBtn                           = 0x7f0800d3;
        public final static
        int minutes1Row                           = 0x7f0800d4;
        public final static
        int minutes2Row                           = 0x7f0800d5;
        public final static
        int minutesButton                         = 0x7f0800d6;
        public final static
        int moreBtn                               = 0x7f0800d7;
        public final static
        int moreButton                            = 0x7f0800d8;
        public final static
        int my_prior_btn                          = 0x7f0800d9;
        public final static
        int my_queue                              = 0x7f0800da;
        public final static
        int new_devices                           = 0x7f0800db;
        public final static
        int nextBtn                               = 0x7f0800dc;
        public final static
        int noShiftText                           = 0x7f0800dd;
        public final static
        int no_parks_btn                          = 0x7f0800de;
        public final static
        int none                                  = 0x7f0800df;
        public final static
        int normal                                = 0x7f0800e0;
        public final static
        int notification_background               = 0x7f0800e1;
        public final static
        int notification_main_column              = 0x7f0800e2;
        public final static
        int notification_main_column_container    = 0x7f0800e3;
        public final static
        int obd_status                            = 0x7f0800e4;
        public final static
        int orderBtn                              = 0x7f0800e5;
        public final static
        int orderText                             = 0x7f0800e6;
        public final static
        int order_panel_ll                        = 0x7f0800e7;
        public final static
        int paired_devices                        = 0x7f0800e8;
        public final static
        int parkHintTextView                      = 0x7f0800e9;
        public final static
        int parksLayout                           = 0x7f0800ea;
        public final static
        int parksList                             = 0x7f0800eb;
        public final static
        int payWaitingRow                         = 0x7f0800ec;
        public final static
        int pb_send                               = 0x7f0800ed;
        public final static
        int pb_wait_order_sent_accept             = 0x7f0800ee;
        public final static
        int photoStateLabel                       = 0x7f0800ef;
        public final static
        int popupPanel                            = 0x7f0800f0;
        public final static
        int prevBtn                               = 0x7f0800f1;
        public final static
        int print_current_order                   = 0x7f0800f2;
        public final static
        int procLayout                            = 0x7f0800f3;
        public final static
        int radioBtn                              = 0x7f0800f4;
        public final static
        int radioBtnDefault                       = 0x7f0800f5;
        public final static
        int radioBtnOff                           = 0x7f0800f6;
        public final static
        int radioBtnSelect                        = 0x7f0800f7;
        public final static
        int radioGroup                            = 0x7f0800f8;
        public final static
        int rating_bar                            = 0x7f0800f9;
        public final static
        int refuseButton                          = 0x7f0800fa;
        public final static
        int relativeLayout1                       = 0x7f0800fb;
        public final static
        int relativeLayout_btn                    = 0x7f0800fc;
        public final static
        int right                                 = 0x7f0800fd;
        public final static
        int right_icon                            = 0x7f0800fe;
        public final static
        int right_side                            = 0x7f0800ff;
        public final static
        int routeButton                           = 0x7f080100;
        public final static
        int row_extra_button                      = 0x7f080101;
        public final static
        int search_printer                        = 0x7f080102;
        public final static
        int sendBtn                               = 0x7f080103;
        public final static
        int standard                              = 0x7f080104;
        public final static
        int start                                 = 0x7f080105;
        public final static
        int startAndPauseBtn                      = 0x7f080106;
        public final static
        int start_icon                            = 0x7f080107;
        public final static
        int start_load                            = 0x7f080108;
        public final static
        int start_ver                             = 0x7f080109;
        public final static
        int status_bar_latest_event_content       = 0x7f08010a;
        public final static
        int stoppingBtn                           = 0x7f08010b;
        public final static
        int sumText                               = 0x7f08010c;
        public final static
        int tag_transition_group                  = 0x7f08010d;
        public final static
        int talk                                  = 0x7f08010e;
        public final static
        int talk_screen                           = 0x7f08010f;
        public final static
        int templatesBtn                          = 0x7f080110;
        public final static
        int text                                  = 0x7f080111;
        public final static
        int text2                                 = 0x7f080112;
        public final static
        int textCarId                             = 0x7f080113;
        public final static
        int textID                                = 0x7f080114;
        public final static
        int textPassword                          = 0x7f080115;
        public final static
        int textText                              = 0x7f080116;
        public final static
        int textView                              = 0x7f080117;
        public final static
        int text_order_id                         = 0x7f080118;
        public final static
        int textsRow                              = 0x7f080119;
        public final static
        int time                                  = 0x7f08011a;
        public final static
        int timerText                             = 0x7f08011b;
        public final static
        int title                                 = 0x7f08011c;
        public final static
        int title_new_devices                     = 0x7f08011d;
        public final static
        int title_paired_devices                  = 0x7f08011e;
        public final static
        int titlebar                              = 0x7f08011f;
        public final static
        int toast_layout_root                     = 0x7f080120;
        public final static
        int top                                   = 0x7f080121;
        public final static
        int topPanel                              = 0x7f080122;
        public final static
        int top_panel                             = 0x7f080123;
        public final static
        int topmostView                           = 0x7f080124;
        public final static
        int totalAmntText                         = 0x7f080125;
        public final static
        int totalText                             = 0x7f080126;
        public final static
        int tr_agreement                          = 0x7f080127;
        public final static
        int tr_card                               = 0x7f080128;
        public final static
        int tr_cvv                                = 0x7f080129;
        public final static
        int tr_date                               = 0x7f08012a;
        public final static
        int tr_owner                              = 0x7f08012b;
        public final static
        int tv_app_name                           = 0x7f08012c;
        public final static
        int tv_app_version                        = 0x7f08012d;
        public final static
        int tv_assent_agreement                   = 0x7f08012e;
        public final static
        int tv_balance_change                     = 0x7f08012f;
        public final static
        int tv_balance_title                      = 0x7f080130;
        public final static
        int tv_balance_value                      = 0x7f080131;
        public final static
        int tv_caption                            = 0x7f080132;
        public final static
        int tv_close_text                         = 0x7f080133;
        public final static
        int tv_confpolicy_hint                    = 0x7f080134;
        public final static
        int tv_goto_agreement                     = 0x7f080135;
        public final static
        int tv_header                             = 0x7f080136;
        public final static
        int tv_hint                               = 0x7f080137;
        public final static
        int tv_info                               = 0x7f080138;
        public final static
        int tv_message_text                       = 0x7f080139;
        public final static
        int tv_name                               = 0x7f08013a;
        public final static
        int tv_no_data                            = 0x7f08013b;
        public final static
        int tv_payStatus                          = 0x7f08013c;
        public final static
        int tv_payTypeDefined                     = 0x7f08013d;
        public final static
        int tv_priority                           = 0x7f08013e;
        public final static
        int tv_priority_title                     = 0x7f08013f;
        public final static
        int tv_profile_info                       = 0x7f080140;
        public final static
        int tv_profile_title                      = 0x7f080141;
        public final static
        int tv_purse_balance_value                = 0x7f080142;
        public final static
        int tv_purse_title                        = 0x7f080143;
        public final static
        int tv_rating                             = 0x7f080144;
        public final static
        int tv_shift                              = 0x7f080145;
        public final static
        int tv_speed                              = 0x7f080146;
        public final static
        int tv_statText                           = 0x7f080147;
        public final static
        int tv_status                             = 0x7f080148;
        public final static
        int tv_sum                                = 0x7f080149;
        public final static
        int tv_text                               = 0x7f08014a;
        public final static
        int tv_time                               = 0x7f08014b;
        public final static
        int tv_timer                              = 0x7f08014c;
        public final static
        int tv_title                              = 0x7f08014d;
        public final static
        int tv_wait_order_sent_accept             = 0x7f08014e;
        public final static
        int tv_wait_order_sent_accept_time        = 0x7f08014f;
        public final static
        int tw_line_top                           = 0x7f080150;
        public final static
        int tx_more_string_0                      = 0x7f080151;
        public final static
        int tx_more_string_1                      = 0x7f080152;
        public final static
        int tx_more_string_2                      = 0x7f080153;
        public final static
        int tx_more_string_3                      = 0x7f080154;
        public final static
        int tx_more_string_4                      = 0x7f080155;
        public final static
        int tx_more_string_5                      = 0x7f080156;
        public final static
        int tx_price                              = 0x7f080157;
        public final static
        int tx_speed                              = 0x7f080158;
        public final static
        int tx_speed_value                        = 0x7f080159;
        public final static
        int tx_status                             = 0x7f08015a;
        public final static
        int tx_way                                = 0x7f08015b;
        public final static
        int tx_way_time                           = 0x7f08015c;
        public final static
        int tx_way_time_value                     = 0x7f08015d;
        public final static
        int tx_way_value                          = 0x7f08015e;
        public final static
        int valueText                             = 0x7f08015f;
        public final static
        int vehicle_view                          = 0x7f080160;
        public final static
        int waitingSumText                        = 0x7f080161;
        public final static
        int webView                               = 0x7f080162;
        public final static
        int wide                                  = 0x7f080163;
        public final static
        int window_icon                           = 0x7f080164;
    }

    public final static
    class integer {
        public final static
        int cancel_button_image_alpha                 = 0x7f090000;
        public final static
        int free_order_show_message_period            = 0x7f090001;
        public final static
        int google_play_services_version              = 0x7f090002;
        public final static
        int land_park_cols                           = 0x7f090003;
        public final static
        int land_park_rows                           = 0x7f090004;
        public final static
        int navigator_app                            = 0x7f090005;
        public final static
        int port_park_cols                           = 0x7f090006;
        public final static
        int port_park_rows                           = 0x7f090007;
        public final static
        int status_bar_notification_info_maxnum      = 0x7f090008;
        public final static
        int theme                                    = 0x7f090009;
    }

    public final static
    class layout {
        public final static
        int about_app                             = 0x7f0a0000;
        public final static
        int activity_new_purse                    = 0x7f0a0001;
        public final static
        int activity_on_board                     = 0x7f0a0002;
        public final static
        int add_new_bank_card                     = 0x7f0a0003;
        public final static
        int alarm                                 = 0x7f0a0004;
        public final static
        int attribute_row                         = 0x7f0a0005;
        public final static
        int authorization                         = 0x7f0a0006;
        public final static
        int bill_row                              = 0x7f0a0007;
        public final static
        int bill_row_short                        = 0x7f0a0008;
        public final static
        int bluetooth_device_list                 = 0x7f0a0009;
        public final static
        int bluetooth_device_name                 = 0x7f0a000a;
        public final static
        int complex_list_item                     = 0x7f0a000b;
        public final static
        int context_menu                          = 0x7f0a000c;
        public final static
        int dialog_sound                          = 0x7f0a000d;
        public final static
        int driver_alarm                          = 0x7f0a000e;
        public final static
        int driver_release_map                    = 0x7f0a000f;
        public final static
        int driver_release_park                   = 0x7f0a0010;
        public final static
        int drop_down_list_item                   = 0x7f0a0011;
        public final static
        int fixed_shifts                          = 0x7f0a0012;
        public final static
        int hand_sum                              = 0x7f0a0013;
        public final static
        int list_activity                         = 0x7f0a0014;
        public final static
        int loading                               = 0x7f0a0015;
        public final static
        int map_activity                          = 0x7f0a0016;
        public final static
        int menu_item                             = 0x7f0a0017;
        public final static
        int menu_row                              = 0x7f0a0018;
        public final static
        int message_act                           = 0x7f0a0019;
        public final static
        int message_chains                        = 0x7f0a001a;
        public final static
        int new_message                           = 0x7f0a001b;
        public final static
        int news                                  = 0x7f0a001c;
        public final static
        int notification_action                   = 0x7f0a001d;
        public final static
        int notification_action_tombstone         = 0x7f0a001e;
        public final static
        int notification_media_action             = 0x7f0a001f;
        public final static
        int notification_media_cancel_action      = 0x7f0a0020;
        public final static
        int notification_template_big_media       = 0x7f0a0021;
        public final static
        int notification_template_big_media_custom             = 0x7f0a0022;
        public final static
        int notification_template_big_media_narrow             = 0x7f0a0023;
        public final static
        int notification_template_big_media_narrow_custom      = 0x7f0a0024;
        public final static
        int notification_template_custom_big      = 0x7f0a0025;
        public final static
        int notification_template_icon_group      = 0x7f0a0026;
        public final static
        int notification_template_lines_media     = 0x7f0a0027;
        public final static
        int notification_template_media           = 0x7f0a0028;
        public final static
        int notification_template_media_custom    = 0x7f0a0029;
        public final static
        int notification_template_part_chronometer           = 0x7f0a002a;
        public final static
        int notification_template_part_time       = 0x7f0a002b;
        public final static
        int order_get                             = 0x7f0a002c;
        public final static
        int order_history                         = 0x7f0a002d;
        public final static
        int order_in                              = 0x7f0a002e;
        public final static
        int order_list_item                       = 0x7f0a002f;
        public final static
        int order_market                          = 0x7f0a0030;
        public final static
        int order_my_pre                          = 0x7f0a0031;
        public final static
        int order_panel                           = 0x7f0a0032;
        public final static
        int order_pre                             = 0x7f0a0033;
        public final static
        int order_proc                            = 0x7f0a0034;
        public final static
        int order_release                         = 0x7f0a0035;
        public final static
        int order_term                            = 0x7f0a0036;
        public final static
        int orders_history_list                   = 0x7f0a0037;
        public final static
        int orders_history_row                    = 0x7f0a0038;
        public final static
        int panel_minutes                         = 0x7f0a0039;
        public final static
        int parks                                 = 0x7f0a003a;
        public final static
        int personal_message_row                  = 0x7f0a003b;
        public final static
        int personal_messages                     = 0x7f0a003c;
        public final static
        int photo_dialog                          = 0x7f0a003d;
        public final static
        int photo_list_item                       = 0x7f0a003e;
        public final static
        int profile                               = 0x7f0a003f;
        public final static
        int row_caption                           = 0x7f0a0040;
        public final static
        int row_shift                             = 0x7f0a0041;
        public final static
        int settings_list                         = 0x7f0a0042;
        public final static
        int shift                                 = 0x7f0a0043;
        public final static
        int shifts_hist                           = 0x7f0a0044;
        public final static
        int shifts_plan                           = 0x7f0a0045;
        public final static
        int simple_border_list_row                = 0x7f0a0046;
        public final static
        int simple_list                           = 0x7f0a0047;
        public final static
        int simple_list_1row                      = 0x7f0a0048;
        public final static
        int simple_list_row                       = 0x7f0a0049;
        public final static
        int simple_list_row_with_button           = 0x7f0a004a;
        public final static
        int stand_out_driver_alarm                = 0x7f0a004b;
        public final static
        int stand_out_in_place                    = 0x7f0a004c;
        public final static
        int stand_out_message                     = 0x7f0a004d;
        public final static
        int stand_out_new_order                   = 0x7f0a004e;
        public final static
        int stand_out_taximeter                   = 0x7f0a004f;
        public final static
        int system_window_decorators              = 0x7f0a0050;
        public final static
        int taximeter2                            = 0x7f0a0051;
        public final static
        int text_info                             = 0x7f0a0052;
        public final static
        int toast                                 = 0x7f0a0053;
        public final static
        int toast_large                           = 0x7f0a0054;
        public final static
        int toast_new_message                     = 0x7f0a0055;
        public final static
        int zello_message_info                    = 0x7f0a0056;
        public final static
        int zello_teleracia                       = 0x7f0a0057;
    }

    public final static
    class raw {
        public final static
        int cur_cent                             = 0x7f0b0000;
        public final static
        int cur_cents                            = 0x7f0b0001;
        public final static
        int cur_dollar                           = 0x7f0b0002;
        public final static
        int cur_dollars                          = 0x7f0b0003;
        public final static
        int cur_euro                             = 0x7f0b0004;
        public final static
        int cur_euros                            = 0x7f0b0005;
        public final static
        int cur_grivna                           = 0x7f0b0006;
        public final static
        int cur_grivna_gen                       = 0x7f0b0007;
        public final static
        int cur_grivna_multi_gen                 = 0x7f0b0008;
        public final static
        int cur_kop                              = 0x7f0b0009;
        public final static
        int cur_kop_gen                          = 0x7f0b000a;
        public final static
        int cur_kop_multi_gen                    = 0x7f0b000b;
        public final static
        int cur_pence                            = 0x7f0b000c;
        public final static
        int cur_penny                            = 0x7f0b000d;
        public final static
        int cur_pound                            = 0x7f0b000e;
        public final static
        int cur_pounds                           = 0x7f0b000f;
        public final static
        int cur_rub                              = 0x7f0b0010;
        public final static
        int cur_rub_gen                          = 0x7f0b0011;
        public final static
        int cur_rub_multi_gen                    = 0x7f0b0012;
        public final static
        int cur_som                              = 0x7f0b0013;
        public final static
        int cur_tenge                            = 0x7f0b0014;
        public final static
        int cur_tenge_gen                        = 0x7f0b0015;
        public final static
        int cur_tenge_multi_gen                  = 0x7f0b0016;
        public final static
        int en_n0                                = 0x7f0b0017;
        public final static
        int en_n1                                = 0x7f0b0018;
        public final static
        int en_n10                               = 0x7f0b0019;
        public final static
        int en_n100                              = 0x7f0b001a;
        public final static
        int en_n1000                             = 0x7f0b001b;
        public final static
        int en_n11                               = 0x7f0b001c;
        public final static
        int en_n12                               = 0x7f0b001d;
        public final static
        int en_n13                               = 0x7f0b001e;
        public final static
        int en_n14                               = 0x7f0b001f;
        public final static
        int en_n15                               = 0x7f0b0020;
        public final static
        int en_n16                               = 0x7f0b0021;
        public final static
        int en_n17                               = 0x7f0b0022;
        public final static
        int en_n18                               = 0x7f0b0023;
        public final static
        int en_n19                               = 0x7f0b0024;
        public final static
        int en_n1_fem                            = 0x7f0b0025;
        public final static
        int en_n2                                = 0x7f0b0026;
        public final static
        int en_n20                               = 0x7f0b0027;
        public final static
        int en_n200                              = 0x7f0b0028;
        public final static
        int en_n2_fem                            = 0x7f0b0029;
        public final static
        int en_n3                                = 0x7f0b002a;
        public final static
        int en_n30                               = 0x7f0b002b;
        public final static
        int en_n300                              = 0x7f0b002c;
        public final static
        int en_n4                                = 0x7f0b002d;
        public final static
        int en_n40                               = 0x7f0b002e;
        public final static
        int en_n400                              = 0x7f0b002f;
        public final static
        int en_n5                                = 0x7f0b0030;
        public final static
        int en_n50                               = 0x7f0b0031;
        public final static
        int en_n500                              = 0x7f0b0032;
        public final static
        int en_n6                                = 0x7f0b0033;
        public final static
        int en_n60                               = 0x7f0b0034;
        public final static
        int en_n600                              = 0x7f0b0035;
        public final static
        int en_n7                                = 0x7f0b0036;
        public final static
        int en_n70                               = 0x7f0b0037;
        public final static
        int en_n700                              = 0x7f0b0038;
        public final static
        int en_n8                                = 0x7f0b0039;
        public final static
        int en_n80                               = 0x7f0b003a;
        public final static
        int en_n800                              = 0x7f0b003b;
        public final static
        int en_n9                                = 0x7f0b003c;
        public final static
        int en_n90                               = 0x7f0b003d;
        public final static
        int en_n900                              = 0x7f0b003e;
        public final static
        int en_thank                             = 0x7f0b003f;
        public final static
        int en_topay                             = 0x7f0b0040;
        public final static
        int event_disconnect                     = 0x7f0b0041;
        public final static
        int event_free_order                     = 0x7f0b0042;
        public final static
        int event_incoming_order                 = 0x7f0b0043;
        public final static
        int event_internal_message               = 0x7f0b0044;
        public final static
        int event_lose_location                  = 0x7f0b0045;
        public final static
        int event_message                        = 0x7f0b0046;
        public final static
        int event_new_location                   = 0x7f0b0047;
        public final static
        int event_prize_order                    = 0x7f0b0048;
        public final static
        int event_refuse_order                   = 0x7f0b0049;
        public final static
        int inv1                                 = 0x7f0b004a;
        public final static
        int n0                                   = 0x7f0b004b;
        public final static
        int n1                                   = 0x7f0b004c;
        public final static
        int n10                                  = 0x7f0b004d;
        public final static
        int n100                                 = 0x7f0b004e;
        public final static
        int n1000                                = 0x7f0b004f;
        public final static
        int n1000000                             = 0x7f0b0050;
        public final static
        int n1000000_gen                         = 0x7f0b0051;
        public final static
        int n1000000_multi_gen                   = 0x7f0b0052;
        public final static
        int n1000_gen                            = 0x7f0b0053;
        public final static
        int n1000_multi_gen                      = 0x7f0b0054;
        public final static
        int n11                                  = 0x7f0b0055;
        public final static
        int n12                                  = 0x7f0b0056;
        public final static
        int n13                                  = 0x7f0b0057;
        public final static
        int n14                                  = 0x7f0b0058;
        public final static
        int n15                                  = 0x7f0b0059;
        public final static
        int n16                                  = 0x7f0b005a;
        public final static
        int n17                                  = 0x7f0b005b;
        public final static
        int n18                                  = 0x7f0b005c;
        public final static
        int n19                                  = 0x7f0b005d;
        public final static
        int n1_fem                               = 0x7f0b005e;
        public final static
        int n2                                   = 0x7f0b005f;
        public final static
        int n20                                  = 0x7f0b0060;
        public final static
        int n200                                 = 0x7f0b0061;
        public final static
        int n2_fem                               = 0x7f0b0062;
        public final static
        int n3                                   = 0x7f0b0063;
        public final static
        int n30                                  = 0x7f0b0064;
        public final static
        int n300                                 = 0x7f0b0065;
        public final static
        int n4                                   = 0x7f0b0066;
        public final static
        int n40                                  = 0x7f0b0067;
        public final static
        int n400                                 = 0x7f0b0068;
        public final static
        int n5                                   = 0x7f0b0069;
        public final static
        int n50                                  = 0x7f0b006a;
        public final static
        int n500                                 = 0x7f0b006b;
        public final static
        int n6                                   = 0x7f0b006c;
        public final static
        int n60                                  = 0x7f0b006d;
        public final static
        int n600                                 = 0x7f0b006e;
        public final static
        int n7                                   = 0x7f0b006f;
        public final static
        int n70                                  = 0x7f0b0070;
        public final static
        int n700                                 = 0x7f0b0071;
        public final static
        int n8                                   = 0x7f0b0072;
        public final static
        int n80                                  = 0x7f0b0073;
        public final static
        int n800                                 = 0x7f0b0074;
        public final static
        int n9                                   = 0x7f0b0075;
        public final static
        int n90                                  = 0x7f0b0076;
        public final static
        int n900                                 = 0x7f0b0077;
        public final static
        int power                                = 0x7f0b0078;
        public final static
        int protect                              = 0x7f0b0079;
        public final static
        int r_tele4                              = 0x7f0b007a;
        public final static
        int thank                                = 0x7f0b007b;
        public final static
        int topay                                = 0x7f0b007c;
    }

    public final static
    class string {
        public final static
        int OBD_CMD_ABS_LOAD                                  = 0x7f0c0000;
        public final static
        int OBD_CMD_AIR_FUEL_RATIO                            = 0x7f0c0001;
        public final static
        int OBD_CMD_AIR_INTAKE_TEMP                           = 0x7f0c0002;
        public final static
        int OBD_CMD_AMBIENT_AIR_TEMP                          = 0x7f0c0003;
        public final static
        int OBD_CMD_BAROMETRIC_PRESSURE                       = 0x7f0c0004;
        public final static
        int OBD_CMD_CONTROL_MODULE_VOLTAGE                    = 0x7f0c0005;
        public final static
        int OBD_CMD_DESCRIBE_PROTOCOL                         = 0x7f0c0006;
        public final static
        int OBD_CMD_DESCRIBE_PROTOCOL_NUMBER                  = 0x7f0c0007;
        public final static
        int OBD_CMD_DISTANCE_TRAVELED_AFTER_CODES_CLEARED     = 0x7f0c0008;
        public final static
        int OBD_CMD_DISTANCE_TRAVELED_MIL_ON                  = 0x7f0c0009;
        public final static
        int OBD_CMD_DTC_NUMBER                                = 0x7f0c000a;
        public final static
        int OBD_CMD_ENGINE_COOLANT_TEMP                       = 0x7f0c000b;
        public final static
        int OBD_CMD_ENGINE_FUEL_RATE                          = 0x7f0c000c;
        public final static
        int OBD_CMD_ENGINE_LOAD                               = 0x7f0c000d;
        public final static
        int OBD_CMD_ENGINE_OIL_TEMP                           = 0x7f0c000e;
        public final static
        int OBD_CMD_ENGINE_RPM                                = 0x7f0c000f;
        public final static
        int OBD_CMD_ENGINE_RUNTIME                            = 0x7f0c0010;
        public final static
        int OBD_CMD_EQUIV_RATIO                               = 0x7f0c0011;
        public final static
        int OBD_CMD_FUEL_CONSUMPTION_RATE                     = 0x7f0c0012;
        public final static
        int OBD_CMD_FUEL_LEVEL                                = 0x7f0c0013;
        public final static
        int OBD_CMD_FUEL_PRESSURE                             = 0x7f0c0014;
        public final static
        int OBD_CMD_FUEL_RAIL_PRESSURE                        = 0x7f0c0015;
        public final static
        int OBD_CMD_FUEL_TYPE                                 = 0x7f0c0016;
        public final static
        int OBD_CMD_IGNITION_MONITOR                          = 0x7f0c0017;
        public final static
        int OBD_CMD_INTAKE_MANIFOLD_PRESSURE                  = 0x7f0c0018;
        public final static
        int OBD_CMD_MAF                                       = 0x7f0c0019;
        public final static
        int OBD_CMD_PENDING_TROUBLE_CODES                     = 0x7f0c001a;
        public final static
        int OBD_CMD_PERMANENT_TROUBLE_CODES                   = 0x7f0c001b;
        public final static
        int OBD_CMD_REL_THROTTLE_POS                          = 0x7f0c001c;
        public final static
        int OBD_CMD_SPEED                                     = 0x7f0c001d;
        public final static
        int OBD_CMD_THROTTLE_POS                              = 0x7f0c001e;
        public final static
        int OBD_CMD_TIME_SINCE_TC_CLEARED                     = 0x7f0c001f;
        public final static
        int OBD_CMD_TIME_TRAVELED_MIL_ON                      = 0x7f0c0020;
        public final static
        int OBD_CMD_TIMING_ADVANCE                            = 0x7f0c0021;
        public final static
        int OBD_CMD_TROUBLE_CODES                             = 0x7f0c0022;
        public final static
        int OBD_CMD_VIN                                       = 0x7f0c0023;
        public final static
        int OBD_CMD_WIDEBAND_AIR_FUEL_RATIO                   = 0x7f0c0024;
        public final static
        int addCard_ConfirmAmount                             = 0x7f0c0025;
        public final static
        int addCard_errorCardData                             = 0x7f0c0026;
        public final static
        int add_dialog                                        = 0x7f0c0027;
        public final static
        int add_distribs                                      = 0x7f0c0028;
        public final static
        int address                                           = 0x7f0c0029;
        public final static
        int american_express                                  = 0x7f0c002a;
        public final static
        int app_name                                          = 0x7f0c002b;
        public final static
        int app_version                                       = 0x7f0c002c;
        public final static
        int apple_maps                                        = 0x7f0c002d;
        public final static
        int ask_client_confirm_pay                            = 0x7f0c002e;
        public final static
        int ask_client_finish_pay                             = 0x7f0c002f;
        public final static
        int at                                                = 0x7f0c0030;
        public final static
        int attention                                         = 0x7f0c0031;
        public final static
        int authorization_failed                              = 0x7f0c0032;
        public final static
        int backup_successful                                 = 0x7f0c0033;
        public final static
        int backup_unsuccessful                               = 0x7f0c0034;
        public final static
        int before_finish                                     = 0x7f0c0035;
        public final static
        int beginning                                         = 0x7f0c0036;
        public final static
        int bill_adress                                       = 0x7f0c0037;
        public final static
        int bill_auto_close_bill                              = 0x7f0c0038;
        public final static
        int bill_crew                                         = 0x7f0c0039;
        public final static
        int bill_info_card_payment                            = 0x7f0c003a;
        public final static
        int bill_print                                        = 0x7f0c003b;
        public final static
        int bill_sharp                                        = 0x7f0c003c;
        public final static
        int bill_simple                                       = 0x7f0c003d;
        public final static
        int btn_add                                           = 0x7f0c003e;
        public final static
        int btn_alarm                                         = 0x7f0c003f;
        public final static
        int btn_back                                          = 0x7f0c0040;
        public final static
        int btn_calc                                          = 0x7f0c0041;
        public final static
        int btn_calc_time                                     = 0x7f0c0042;
        public final static
        int btn_call_driver                                   = 0x7f0c0043;
        public final static
        int btn_cars                                          = 0x7f0c0044;
        public final static
        int btn_cash_less                                     = 0x7f0c0045;
        public final static
        int btn_check_uncheck_all                             = 0x7f0c0046;
        public final static
        int btn_clear                                         = 0x7f0c0047;
        public final static
        int btn_close                                         = 0x7f0c0048;
        public final static
        int btn_confpolicy                                    = 0x7f0c0049;
        public final static
        int btn_date                                          = 0x7f0c004a;
        public final static
        int btn_del                                           = 0x7f0c004b;
        public final static
        int btn_finish_order                                  = 0x7f0c004c;
        public final static
        int btn_go                                            = 0x7f0c004d;
        public final static
        int btn_hide                                          = 0x7f0c004e;
        public final static
        int btn_leavefrompark                                 = 0x7f0c004f;
        public final static
        int btn_map                                           = 0x7f0c0050;
        public final static
        int btn_messages                                      = 0x7f0c0051;
        public final static
        int btn_minus_five_minute                             = 0x7f0c0052;
        public final static
        int btn_more                                          = 0x7f0c0053;
        public final static
        int btn_my_order                                      = 0x7f0c0054;
        public final static
        int btn_not_success                                   = 0x7f0c0055;
        public final static
        int btn_ok                                            = 0x7f0c0056;
        public final static
        int btn_order_filters                                 = 0x7f0c0057;
        public final static
        int btn_orders                                        = 0x7f0c0058;
        public final static
        int btn_parks                                         = 0x7f0c0059;
        public final static
        int btn_pause                                         = 0x7f0c005a;
        public final static
        int btn_plus_five_minute                              = 0x7f0c005b;
        public final static
        int btn_put_balance                                   = 0x7f0c005c;
        public final static
        int btn_radio                                         = 0x7f0c005d;
        public final static
        int btn_refusal                                       = 0x7f0c005e;
        public final static
        int btn_reg                                           = 0x7f0c005f;
        public final static
        int btn_release                                       = 0x7f0c0060;
        public final static
        int btn_remake                                        = 0x7f0c0061;
        public final static
        int btn_send                                          = 0x7f0c0062;
        public final static
        int btn_send_sms                                      = 0x7f0c0063;
        public final static
        int btn_setting                                       = 0x7f0c0064;
        public final static
        int btn_start                                         = 0x7f0c0065;
        public final static
        int btn_stopping                                      = 0x7f0c0066;
        public final static
        int btn_success                                       = 0x7f0c0067;
        public final static
        int btn_taxometr                                      = 0x7f0c0068;
        public final static
        int btn_wait_pay_in_app                               = 0x7f0c0069;
        public final static
        int button_scan                                       = 0x7f0c006a;
        public final static
        int by_time                                           = 0x7f0c006b;
        public final static
        int call_me                                           = 0x7f0c006c;
        public final static
        int camera_not_find                                   = 0x7f0c006d;
        public final static
        int change                                            = 0x7f0c006e;
        public final static
        int check_update                                      = 0x7f0c006f;
        public final static
        int client_pay_card_wait_pay                          = 0x7f0c0070;
        public final static
        int close                                             = 0x7f0c0071;
        public final static
        int color_str_blue                                    = 0x7f0c0072;
        public final static
        int color_str_gray                                    = 0x7f0c0073;
        public final static
        int color_str_green                                   = 0x7f0c0074;
        public final static
        int color_str_orange                                  = 0x7f0c0075;
        public final static
        int color_str_red                                     = 0x7f0c0076;
        public final static
        int common_google_play_services_enable_button         = 0x7f0c0077;
        public final static
        int common_google_play_services_enable_text           = 0x7f0c0078;
        public final static
        int common_google_play_services_enable_title          = 0x7f0c0079;
        public final static
        int common_google_play_services_install_button        = 0x7f0c007a;
        public final static
        int common_google_play_services_install_text          = 0x7f0c007b;
        public final static
        int common_google_play_services_install_title         = 0x7f0c007c;
        public final static
        int common_google_play_services_notification_channel_name
                                                              = 0x7f0c007d;
        public final static
        int common_google_play_services_notification_ticker
                                                              = 0x7f0c007e;
        public final static
        int common_google_play_services_unknown_issue
                                                              = 0x7f0c007f;
        public final static
        int common_google_play_services_unsupported_text      = 0x7f0c0080;
        public final static
        int common_google_play_services_update_button         = 0x7f0c0081;
        public final static
        int common_google_play_services_update_text           = 0x7f0c0082;
        public final static
        int common_google_play_services_update_title          = 0x7f0c0083;
        public final static
        int common_google_play_services_updating_text         = 0x7f0c0084;
        public final static
        int common_google_play_services_wear_update_text      = 0x7f0c0085;
        public final static
        int common_open_on_phone                              = 0x7f0c0086;
        public final static
        int common_signin_button_text                         = 0x7f0c0087;
        public final static
        int common_signin_button_text_long                    = 0x7f0c0088;
        public final static
        int confirm_buy_priority                              = 0x7f0c0089;
        public final static
        int confpolicy_hint                                   = 0x7f0c008a;
        public final static
        int connect                                           = 0x7f0c008b;
        public final static
        int connect_created                                   = 0x7f0c008c;
        public final static
        int connect_with_client                               = 0x7f0c008d;
        public final static
        int connected                                         = 0x7f0c008e;
        public final static
        int connecting_failed                                 = 0x7f0c008f;
        public final static
        int connection_error                                  = 0x7f0c0090;
        public final static
        int connections_limiting                              = 0x7f0c0091;
        public final static
        int consts_default_export_cityguid_file               = 0x7f0c0092;
        public final static
        int consts_default_export_navitel_file                = 0x7f0c0093;
        public final static
        int contact_not_selected                              = 0x7f0c0094;
        public final static
        int contract_offer                                    = 0x7f0c0095;
        public final static
        int crew                                              = 0x7f0c0096;
        public final static
        int current_order_info_update                         = 0x7f0c0097;
        public final static
        int current_version                                   = 0x7f0c0098;
        public final static
        int custom_tile_host                                  = 0x7f0c0099;
        public final static
        int db_not_found_your_car                             = 0x7f0c009a;
        public final static
        int db_not_found_your_crew                            = 0x7f0c009b;
        public final static
        int def_latitude                                      = 0x7f0c009c;
        public final static
        int def_longitude                                     = 0x7f0c009d;
        public final static
        int default_web_client_id                             = 0x7f0c009e;
        public final static
        int delayed_cork                                      = 0x7f0c009f;
        public final static
        int diners_club                                       = 0x7f0c00a0;
        public final static
        int disconnect                                        = 0x7f0c00a1;
        public final static
        int discover                                          = 0x7f0c00a2;
        public final static
        int distrib                                           = 0x7f0c00a3;
        public final static
        int distrib_city_country_orders                       = 0x7f0c00a4;
        public final static
        int distrib_dest_parks                                = 0x7f0c00a5;
        public final static
        int distrib_dest_zones                                = 0x7f0c00a6;
        public final static
        int distrib_list_caption                              = 0x7f0c00a7;
        public final static
        int distrib_list_type_orders                          = 0x7f0c00a8;
        public final static
        int distrib_market_class_order                        = 0x7f0c00a9;
        public final static
        int distrib_market_class_order_caption                = 0x7f0c00aa;
        public final static
        int distrib_market_order_class_business               = 0x7f0c00ab;
        public final static
        int distrib_market_order_class_comfort                = 0x7f0c00ac;
        public final static
        int distrib_market_order_class_economy                = 0x7f0c00ad;
        public final static
        int distrib_name                                      = 0x7f0c00ae;
        public final static
        int distrib_not                                       = 0x7f0c00af;
        public final static
        int distrib_oec_market                                = 0x7f0c00b0;
        public final static
        int distrib_source_parks                              = 0x7f0c00b1;
        public final static
        int distrib_source_zones                              = 0x7f0c00b2;
        public final static
        int distrib_yandex_market                             = 0x7f0c00b3;
        public final static
        int distrib_yandex_source_address_radius              = 0x7f0c00b4;
        public final static
        int distrib_yandex_source_time_limit                  = 0x7f0c00b5;
        public final static
        int dlg_loading                                       = 0x7f0c00b6;
        public final static
        int done                                              = 0x7f0c00b7;
        public final static
        int download_complete                                 = 0x7f0c00b8;
        public final static
        int download_failed                                   = 0x7f0c00b9;
        public final static
        int downloading                                       = 0x7f0c00ba;
        public final static
        int driverInfo_DeletePaymentDialog                    = 0x7f0c00bb;
        public final static
        int driverInfo_DeletePaymentError                     = 0x7f0c00bc;
        public final static
        int driverInfo_DeletePaymentSuccess                   = 0x7f0c00bd;
        public final static
        int driverInfo_ErrorMessageNoCard                     = 0x7f0c00be;
        public final static
        int driver_deleted                                    = 0x7f0c00bf;
        public final static
        int dynamic_priority                                  = 0x7f0c00c0;
        public final static
        int ending                                            = 0x7f0c00c1;
        public final static
        int err_app_not_found                                 = 0x7f0c00c2;
        public final static
        int err_auto_pay                                      = 0x7f0c00c3;
        public final static
        int err_banned_app_found_msg                          = 0x7f0c00c4;
        public final static
        int err_banned_app_found_title                        = 0x7f0c00c5;
        public final static
        int err_continue_uninstall_app                        = 0x7f0c00c6;
        public final static
        int err_line_not_find                                 = 0x7f0c00c7;
        public final static
        int err_load_exec_tariff                              = 0x7f0c00c8;
        public final static
        int err_moving_beyond_exec                            = 0x7f0c00c9;
        public final static
        int err_must_select_one                               = 0x7f0c00ca;
        public final static
        int err_not_supported_version_script                  = 0x7f0c00cb;
        public final static
        int err_play                                          = 0x7f0c00cc;
        public final static
        int err_stack_devastation                             = 0x7f0c00cd;
        public final static
        int err_stack_not_include_adress                      = 0x7f0c00ce;
        public final static
        int err_stack_overflow                                = 0x7f0c00cf;
        public final static
        int err_unknown_command                               = 0x7f0c00d0;
        public final static
        int err_zero_division                                 = 0x7f0c00d1;
        public final static
        int error_cre_stream                                  = 0x7f0c00d2;
        public final static
        int error_encoding                                    = 0x7f0c00d3;
        public final static
        int error_not_bill_info                               = 0x7f0c00d4;
        public final static
        int error_not_bluetooth                               = 0x7f0c00d5;
        public final static
        int error_printing_failed                             = 0x7f0c00d6;
        public final static
        int error_write_stream                                = 0x7f0c00d7;
        public final static
        int error_wrong_format                                = 0x7f0c00d8;
        public final static
        int example_card_numb                                 = 0x7f0c00d9;
        public final static
        int example_date_mmyy                                 = 0x7f0c00da;
        public final static
        int example_name                                      = 0x7f0c00db;
        public final static
        int example_numb                                      = 0x7f0c00dc;
        public final static
        int fcm_fallback_notification_channel_label           = 0x7f0c00dd;
        public final static
        int feet                                              = 0x7f0c00de;
        public final static
        int fields_must_not_empty_and_numerical               = 0x7f0c00df;
        public final static
        int fill_data_for_connection                          = 0x7f0c00e0;
        public final static
        int filter                                            = 0x7f0c00e1;
        public final static
        int filter_city_country                               = 0x7f0c00e2;
        public final static
        int filter_country                                    = 0x7f0c00e3;
        public final static
        int filter_dest_parks                                 = 0x7f0c00e4;
        public final static
        int filter_dest_zones                                 = 0x7f0c00e5;
        public final static
        int filter_distance                                   = 0x7f0c00e6;
        public final static
        int filter_list_caption                               = 0x7f0c00e7;
        public final static
        int filter_list_dest_parks                            = 0x7f0c00e8;
        public final static
        int filter_list_dest_zones                            = 0x7f0c00e9;
        public final static
        int filter_list_source_parks                          = 0x7f0c00ea;
        public final static
        int filter_list_source_zones                          = 0x7f0c00eb;
        public final static
        int filter_not                                        = 0x7f0c00ec;
        public final static
        int filter_oec                                        = 0x7f0c00ed;
        public final static
        int filter_orders_without_coords                      = 0x7f0c00ee;
        public final static
        int filter_prior                                      = 0x7f0c00ef;
        public final static
        int filter_settings                                   = 0x7f0c00f0;
        public final static
        int filter_show_orders_without_coords                 = 0x7f0c00f1;
        public final static
        int filter_source_parks                               = 0x7f0c00f2;
        public final static
        int filter_source_zones                               = 0x7f0c00f3;
        public final static
        int filter_yandex                                     = 0x7f0c00f4;
        public final static
        int firebase_database_url                             = 0x7f0c00f5;
        public final static
        int five_min                                          = 0x7f0c00f6;
        public final static
        int fixed_shift                                       = 0x7f0c00f7;
        public final static
        int free                                              = 0x7f0c00f8;
        public final static
        int free_order                                        = 0x7f0c00f9;
        public final static
        int free_order_blink                                  = 0x7f0c00fa;
        public final static
        int free_order_blink_period                           = 0x7f0c00fb;
        public final static
        int free_order_msg_period                             = 0x7f0c00fc;
        public final static
        int free_shedule                                      = 0x7f0c00fd;
        public final static
        int gcm_defaultSenderId                               = 0x7f0c00fe;
        public final static
        int get_shift                                         = 0x7f0c00ff;
        public final static
        int going                                             = 0x7f0c0100;
        public final static
        int good_bay                                          = 0x7f0c0101;
        public final static
        int google_api_key                                    = 0x7f0c0102;
        public final static
        int google_app_id                                     = 0x7f0c0103;
        public final static
        int google_crash_reporting_api_key                    = 0x7f0c0104;
        public final static
        int google_storage_bucket                             = 0x7f0c0105;
        public final static
        int hello                                             = 0x7f0c0106;
        public final static
        int home                                              = 0x7f0c0107;
        public final static
        int improve                                           = 0x7f0c0108;
        public final static
        int included_warn                                     = 0x7f0c0109;
        public final static
        int inside                                            = 0x7f0c010a;
        public final static
        int into_queue                                        = 0x7f0c010b;
        public final static
        int limit_balance                                     = 0x7f0c010c;
        public final static
        int local                                             = 0x7f0c010d;
        public final static
        int log_io_n                                          = 0x7f0c010e;
        public final static
        int log_io_r1                                         = 0x7f0c010f;
        public final static
        int log_io_r2                                         = 0x7f0c0110;
        public final static
        int login_or_pass_incorrect                           = 0x7f0c0111;
        public final static
        int maestro                                           = 0x7f0c0112;
        public final static
        int market_response                                   = 0x7f0c0113;
        public final static
        int market_tariff                                     = 0x7f0c0114;
        public final static
        int master_card                                       = 0x7f0c0115;
        public final static
        int menu_about_app                                    = 0x7f0c0116;
        public final static
        int menu_available                                    = 0x7f0c0117;
        public final static
        int menu_border                                       = 0x7f0c0118;
        public final static
        int menu_busy                                         = 0x7f0c0119;
        public final static
        int menu_buy_shift                                    = 0x7f0c011a;
        public final static
        int menu_disp_call                                    = 0x7f0c011b;
        public final static
        int menu_exit                                         = 0x7f0c011c;
        public final static
        int menu_in_queue                                     = 0x7f0c011d;
        public final static
        int menu_my_prior                                     = 0x7f0c011e;
        public final static
        int menu_navigation                                   = 0x7f0c011f;
        public final static
        int menu_news                                         = 0x7f0c0120;
        public final static
        int menu_orders_hist                                  = 0x7f0c0121;
        public final static
        int menu_photo_inspection                             = 0x7f0c0122;
        public final static
        int menu_profile                                      = 0x7f0c0123;
        public final static
        int menu_set_available                                = 0x7f0c0124;
        public final static
        int menu_set_busy                                     = 0x7f0c0125;
        public final static
        int menu_set_shift                                    = 0x7f0c0126;
        public final static
        int menu_setting                                      = 0x7f0c0127;
        public final static
        int menu_shift                                        = 0x7f0c0128;
        public final static
        int menu_shift_hist                                   = 0x7f0c0129;
        public final static
        int menu_start_shift                                  = 0x7f0c012a;
        public final static
        int menu_stop_shift                                   = 0x7f0c012b;
        public final static
        int message_connecting                                = 0x7f0c012c;
        public final static
        int message_receiving                                 = 0x7f0c012d;
        public final static
        int message_sending                                   = 0x7f0c012e;
        public final static
        int metr                                              = 0x7f0c012f;
        public final static
        int min_hand_sum_oper                                 = 0x7f0c0130;
        public final static
        int msg_delete_filter                                 = 0x7f0c0131;
        public final static
        int msg_enable_gps                                    = 0x7f0c0132;
        public final static
        int msg_refuse_order                                  = 0x7f0c0133;
        public final static
        int msg_refuse_prior_order                            = 0x7f0c0134;
        public final static
        int msg_refuse_queue_order                            = 0x7f0c0135;
        public final static
        int msg_report_client_absent                          = 0x7f0c0136;
        public final static
        int msg_report_client_not_success                     = 0x7f0c0137;
        public final static
        int msg_time_release                                  = 0x7f0c0138;
        public final static
        int msgf_sc                                           = 0x7f0c0139;
        public final static
        int msgf_so                                           = 0x7f0c013a;
        public final static
        int must_connect                                      = 0x7f0c013b;
        public final static
        int my_distribs                                       = 0x7f0c013c;
        public final static
        int my_filters                                        = 0x7f0c013d;
        public final static
        int my_templates                                      = 0x7f0c013e;
        public final static
        int nav_destination                                   = 0x7f0c013f;
        public final static
        int nav_header                                        = 0x7f0c0140;
        public final static
        int nav_release                                       = 0x7f0c0141;
        public final static
        int nav_release_help                                  = 0x7f0c0142;
        public final static
        int nav_source                                        = 0x7f0c0143;
        public final static
        int nav_stop                                          = 0x7f0c0144;
        public final static
        int nav_str_custom                                    = 0x7f0c0145;
        public final static
        int nav_str_google                                    = 0x7f0c0146;
        public final static
        int nav_str_mapnik                                    = 0x7f0c0147;
        public final static
        int nav_str_yandex                                    = 0x7f0c0148;
        public final static
        int nav_warn_quest_cancel                             = 0x7f0c0149;
        public final static
        int nee_free_state                                    = 0x7f0c014a;
        public final static
        int need_connecting_on_board                          = 0x7f0c014b;
        public final static
        int netw_alert_proto_msg                              = 0x7f0c014c;
        public final static
        int new_design                                        = 0x7f0c014d;
        public final static
        int new_order                                         = 0x7f0c014e;
        public final static
        int new_version_caption                               = 0x7f0c014f;
        public final static
        int new_your_order                                    = 0x7f0c0150;
        public final static
        int news                                              = 0x7f0c0151;
        public final static
        int no_connecting                                     = 0x7f0c0152;
        public final static
        int no_connection_to_the_server                       = 0x7f0c0153;
        public final static
        int no_coords                                         = 0x7f0c0154;
        public final static
        int no_orders                                         = 0x7f0c0155;
        public final static
        int no_results                                        = 0x7f0c0156;
        public final static
        int no_route_data                                     = 0x7f0c0157;
        public final static
        int no_route_order_data                               = 0x7f0c0158;
        public final static
        int no_sdcard                                         = 0x7f0c0159;
        public final static
        int no_sdcard_need_copy                               = 0x7f0c015a;
        public final static
        int no_shift                                          = 0x7f0c015b;
        public final static
        int none_found                                        = 0x7f0c015c;
        public final static
        int none_paired                                       = 0x7f0c015d;
        public final static
        int not_exit_hurry                                    = 0x7f0c015e;
        public final static
        int not_state                                         = 0x7f0c015f;
        public final static
        int on_board_computer                                 = 0x7f0c0160;
        public final static
        int on_order                                          = 0x7f0c0161;
        public final static
        int on_shift_success                                  = 0x7f0c0162;
        public final static
        int one_min                                           = 0x7f0c0163;
        public final static
        int opponent_name_all                                 = 0x7f0c0164;
        public final static
        int opponent_name_disp                                = 0x7f0c0165;
        public final static
        int opponent_name_system                              = 0x7f0c0166;
        public final static
        int order_canceled                                    = 0x7f0c0167;
        public final static
        int order_comment_bonus                               = 0x7f0c0168;
        public final static
        int order_comment_card                                = 0x7f0c0169;
        public final static
        int order_comment_cashless                            = 0x7f0c016a;
        public final static
        int order_comment_country                             = 0x7f0c016b;
        public final static
        int order_comment_oec                                 = 0x7f0c016c;
        public final static
        int order_comment_prior                               = 0x7f0c016d;
        public final static
        int order_comment_prize                               = 0x7f0c016e;
        public final static
        int order_comment_stop                                = 0x7f0c016f;
        public final static
        int order_comment_taxophone_order                     = 0x7f0c0170;
        public final static
        int order_crew_cant_get_order                         = 0x7f0c0171;
        public final static
        int order_finished_msg                                = 0x7f0c0172;
        public final static
        int order_has_been_completed                          = 0x7f0c0173;
        public final static
        int order_has_been_completed_successfully             = 0x7f0c0174;
        public final static
        int order_oec_tariff                                  = 0x7f0c0175;
        public final static
        int order_personal_from_customer                      = 0x7f0c0176;
        public final static
        int order_pre_cancel                                  = 0x7f0c0177;
        public final static
        int order_pre_get                                     = 0x7f0c0178;
        public final static
        int order_queue_failed                                = 0x7f0c0179;
        public final static
        int order_queue_result_code_0                         = 0x7f0c017a;
        public final static
        int order_queue_result_code_1                         = 0x7f0c017b;
        public final static
        int order_queue_result_code_2                         = 0x7f0c017c;
        public final static
        int order_queue_result_code_3                         = 0x7f0c017d;
        public final static
        int order_queue_result_code_4                         = 0x7f0c017e;
        public final static
        int order_refuse                                      = 0x7f0c017f;
        public final static
        int order_str_call_back_state_busy                    = 0x7f0c0180;
        public final static
        int order_str_call_back_state_error                   = 0x7f0c0181;
        public final static
        int order_str_call_back_state_no_answer               = 0x7f0c0182;
        public final static
        int order_str_call_back_state_outgoing                = 0x7f0c0183;
        public final static
        int order_str_call_back_state_success                 = 0x7f0c0184;
        public final static
        int order_str_call_back_to_client_state               = 0x7f0c0185;
        public final static
        int order_str_cashless                                = 0x7f0c0186;
        public final static
        int order_str_client_sms_status                       = 0x7f0c0187;
        public final static
        int order_str_comment                                 = 0x7f0c0188;
        public final static
        int order_str_country                                 = 0x7f0c0189;
        public final static
        int order_str_customer                                = 0x7f0c018a;
        public final static
        int order_str_destination                             = 0x7f0c018b;
        public final static
        int order_str_discontinued                            = 0x7f0c018c;
        public final static
        int order_str_discount                                = 0x7f0c018d;
        public final static
        int order_str_err_save_city_guide                     = 0x7f0c018e;
        public final static
        int order_str_err_save_navitel                        = 0x7f0c018f;
        public final static
        int order_str_feed                                    = 0x7f0c0190;
        public final static
        int order_str_finish_time                             = 0x7f0c0191;
        public final static
        int order_str_fixed_sum                               = 0x7f0c0192;
        public final static
        int order_str_fiz_person                              = 0x7f0c0193;
        public final static
        int order_str_hourly                                  = 0x7f0c0194;
        public final static
        int order_str_in_city                                 = 0x7f0c0195;
        public final static
        int order_str_info_not_found                          = 0x7f0c0196;
        public final static
        int order_str_jur_person                              = 0x7f0c0197;
        public final static
        int order_str_markup                                  = 0x7f0c0198;
        public final static
        int order_str_not_cashless                            = 0x7f0c0199;
        public final static
        int order_str_parameters                              = 0x7f0c019a;
        public final static
        int order_str_passenger                               = 0x7f0c019b;
        public final static
        int order_str_payment_type                            = 0x7f0c019c;
        public final static
        int order_str_phone                                   = 0x7f0c019d;
        public final static
        int order_str_prize                                   = 0x7f0c019e;
        public final static
        int order_str_service_creator                         = 0x7f0c019f;
        public final static
        int order_str_services                                = 0x7f0c01a0;
        public final static
        int order_str_sms_status_error                        = 0x7f0c01a1;
        public final static
        int order_str_sms_status_send                         = 0x7f0c01a2;
        public final static
        int order_str_sms_status_success                      = 0x7f0c01a3;
        public final static
        int order_str_sms_status_work                         = 0x7f0c01a4;
        public final static
        int order_str_source_time                             = 0x7f0c01a5;
        public final static
        int order_str_state_completed                         = 0x7f0c01a6;
        public final static
        int order_str_stops                                   = 0x7f0c01a7;
        public final static
        int order_str_sum                                     = 0x7f0c01a8;
        public final static
        int order_str_tariff                                  = 0x7f0c01a9;
        public final static
        int order_str_tarrif_not_found                        = 0x7f0c01aa;
        public final static
        int order_str_type                                    = 0x7f0c01ab;
        public final static
        int order_str_uds                                     = 0x7f0c01ac;
        public final static
        int order_wait_accepted                               = 0x7f0c01ad;
        public final static
        int park                                              = 0x7f0c01ae;
        public final static
        int parks_hint                                        = 0x7f0c01af;
        public final static
        int pay_bank_card_wait                                = 0x7f0c01b0;
        public final static
        int pay_on                                            = 0x7f0c01b1;
        public final static
        int pay_type_defined                                  = 0x7f0c01b2;
        public final static
        int paymentType_refreshCardsError                     = 0x7f0c01b3;
        public final static
        int peak_hour_off                                     = 0x7f0c01b4;
        public final static
        int peak_hour_on                                      = 0x7f0c01b5;
        public final static
        int photo_disconnect_hint                             = 0x7f0c01b6;
        public final static
        int photo_need_new_photo                              = 0x7f0c01b7;
        public final static
        int photo_unknown_error                               = 0x7f0c01b8;
        public final static
        int photo_wait_confirm                                = 0x7f0c01b9;
        public final static
        int please                                            = 0x7f0c01ba;
        public final static
        int port                                              = 0x7f0c01bb;
        public final static
        int pref_adres                                        = 0x7f0c01bc;
        public final static
        int pref_adres_is_entered                             = 0x7f0c01bd;
        public final static
        int pref_auth_before_start                            = 0x7f0c01be;
        public final static
        int pref_auth_before_start_title                      = 0x7f0c01bf;
        public final static
        int pref_auto_delete                                  = 0x7f0c01c0;
        public final static
        int pref_auto_delete_hint                             = 0x7f0c01c1;
        public final static
        int pref_autostart                                    = 0x7f0c01c2;
        public final static
        int pref_autostart_title                              = 0x7f0c01c3;
        public final static
        int pref_car_id_before_start                          = 0x7f0c01c4;
        public final static
        int pref_card_reader_not_use                          = 0x7f0c01c5;
        public final static
        int pref_card_reader_preference                       = 0x7f0c01c6;
        public final static
        int pref_card_reader_use_2_can                        = 0x7f0c01c7;
        public final static
        int pref_card_reader_use_life_pay                     = 0x7f0c01c8;
        public final static
        int pref_col_count                                    = 0x7f0c01c9;
        public final static
        int pref_const_at_place                               = 0x7f0c01ca;
        public final static
        int pref_const_screen                                 = 0x7f0c01cb;
        public final static
        int pref_delete_all_message                           = 0x7f0c01cc;
        public final static
        int pref_device_restart                               = 0x7f0c01cd;
        public final static
        int pref_device_restart_hint                          = 0x7f0c01ce;
        public final static
        int pref_device_restart_tmdriver                      = 0x7f0c01cf;
        public final static
        int pref_device_restart_tmdriver_title                = 0x7f0c01d0;
        public final static
        int pref_enable_printer                               = 0x7f0c01d1;
        public final static
        int pref_export_route                                 = 0x7f0c01d2;
        public final static
        int pref_font                                         = 0x7f0c01d3;
        public final static
        int pref_font_big                                     = 0x7f0c01d4;
        public final static
        int pref_font_norm                                    = 0x7f0c01d5;
        public final static
        int pref_free_order                                   = 0x7f0c01d6;
        public final static
        int pref_functional                                   = 0x7f0c01d7;
        public final static
        int pref_get_setting_from_sms                         = 0x7f0c01d8;
        public final static
        int pref_gs                                           = 0x7f0c01d9;
        public final static
        int pref_id                                           = 0x7f0c01da;
        public final static
        int pref_id_car                                       = 0x7f0c01db;
        public final static
        int pref_interface                                    = 0x7f0c01dc;
        public final static
        int pref_lang_dialog_title                            = 0x7f0c01dd;
        public final static
        int pref_lang_title                                   = 0x7f0c01de;
        public final static
        int pref_main                                         = 0x7f0c01df;
        public final static
        int pref_message                                      = 0x7f0c01e0;
        public final static
        int pref_navigate_compass                             = 0x7f0c01e1;
        public final static
        int pref_navigate_go_to_end_point_text                = 0x7f0c01e2;
        public final static
        int pref_navigate_go_to_end_point_title               = 0x7f0c01e3;
        public final static
        int pref_navigate_map                                 = 0x7f0c01e4;
        public final static
        int pref_navigate_open_gps_settings                   = 0x7f0c01e5;
        public final static
        int pref_navigate_scaleBar                            = 0x7f0c01e6;
        public final static
        int pref_navigate_use_pos_text                        = 0x7f0c01e7;
        public final static
        int pref_navigate_use_pos_title                       = 0x7f0c01e8;
        public final static
        int pref_not_notify                                   = 0x7f0c01e9;
        public final static
        int pref_not_use_auto_delete                          = 0x7f0c01ea;
        public final static
        int pref_not_use_printer                              = 0x7f0c01eb;
        public final static
        int pref_notification                                 = 0x7f0c01ec;
        public final static
        int pref_notification_new_message                     = 0x7f0c01ed;
        public final static
        int pref_notification_new_message_summer              = 0x7f0c01ee;
        public final static
        int pref_obd_protocols_title                          = 0x7f0c01ef;
        public final static
        int pref_off                                          = 0x7f0c01f0;
        public final static
        int pref_park_land_orientation                        = 0x7f0c01f1;
        public final static
        int pref_park_port_orientation                        = 0x7f0c01f2;
        public final static
        int pref_parks                                        = 0x7f0c01f3;
        public final static
        int pref_pass                                         = 0x7f0c01f4;
        public final static
        int pref_port                                         = 0x7f0c01f5;
        public final static
        int pref_port_is_entered                              = 0x7f0c01f6;
        public final static
        int pref_route                                        = 0x7f0c01f7;
        public final static
        int pref_route_app_city_guide                         = 0x7f0c01f8;
        public final static
        int pref_route_app_city_guide_hide                    = 0x7f0c01f9;
        public final static
        int pref_route_app_dgis                               = 0x7f0c01fa;
        public final static
        int pref_route_app_google_maps                        = 0x7f0c01fb;
        public final static
        int pref_route_app_tm_navigate                        = 0x7f0c01fc;
        public final static
        int pref_route_app_waze                               = 0x7f0c01fd;
        public final static
        int pref_route_app_yandex_navigate                    = 0x7f0c01fe;
        public final static
        int pref_route_city_guide                             = 0x7f0c01ff;
        public final static
        int pref_route_export                                 = 0x7f0c0200;
        public final static
        int pref_route_navitel                                = 0x7f0c0201;
        public final static
        int pref_route_not_use                                = 0x7f0c0202;
        public final static
        int pref_route_route_city_guide                       = 0x7f0c0203;
        public final static
        int pref_route_route_navitel                          = 0x7f0c0204;
        public final static
        int pref_route_use_app                                = 0x7f0c0205;
        public final static
        int pref_row_count                                    = 0x7f0c0206;
        public final static
        int pref_set_setting_from_sms_success                 = 0x7f0c0207;
        public final static
        int pref_show                                         = 0x7f0c0208;
        public final static
        int pref_show_all                                     = 0x7f0c0209;
        public final static
        int pref_sound                                        = 0x7f0c020a;
        public final static
        int pref_sound_alert                                  = 0x7f0c020b;
        public final static
        int pref_sound_defaut                                 = 0x7f0c020c;
        public final static
        int pref_sound_disconnect                             = 0x7f0c020d;
        public final static
        int pref_sound_disconnect_delay                       = 0x7f0c020e;
        public final static
        int pref_sound_disconnect_hint                        = 0x7f0c020f;
        public final static
        int pref_sound_disconnect_summer                      = 0x7f0c0210;
        public final static
        int pref_sound_disconnect_summer_all                  = 0x7f0c0211;
        public final static
        int pref_sound_disconnect_summer_not                  = 0x7f0c0212;
        public final static
        int pref_sound_free_order                             = 0x7f0c0213;
        public final static
        int pref_sound_int_message                            = 0x7f0c0214;
        public final static
        int pref_sound_lose_location                          = 0x7f0c0215;
        public final static
        int pref_sound_message                                = 0x7f0c0216;
        public final static
        int pref_sound_new_location                           = 0x7f0c0217;
        public final static
        int pref_sound_not                                    = 0x7f0c0218;
        public final static
        int pref_sound_order                                  = 0x7f0c0219;
        public final static
        int pref_sound_refuse                                 = 0x7f0c021a;
        public final static
        int pref_sound_title                                  = 0x7f0c021b;
        public final static
        int pref_theme                                        = 0x7f0c021c;
        public final static
        int pref_theme_dark                                   = 0x7f0c021d;
        public final static
        int pref_theme_light                                  = 0x7f0c021e;
        public final static
        int pref_toucan_secure_code                           = 0x7f0c021f;
        public final static
        int pref_toucan_secure_code_hint                      = 0x7f0c0220;
        public final static
        int pref_toucan_secure_code_title                     = 0x7f0c0221;
        public final static
        int pref_use                                          = 0x7f0c0222;
        public final static
        int pref_use_auto_delete                              = 0x7f0c0223;
        public final static
        int pref_use_gs                                       = 0x7f0c0224;
        public final static
        int pref_use_mpos_reader                              = 0x7f0c0225;
        public final static
        int pref_use_obd_summary                              = 0x7f0c0226;
        public final static
        int pref_use_obd_title                                = 0x7f0c0227;
        public final static
        int pref_use_ocpp_printer                             = 0x7f0c0228;
        public final static
        int pref_use_p200_printer                             = 0x7f0c0229;
        public final static
        int pref_use_p25_printer                              = 0x7f0c022a;
        public final static
        int pref_use_zello                                    = 0x7f0c022b;
        public final static
        int pref_use_zello_hint                               = 0x7f0c022c;
        public final static
        int pref_warn_config_from_sms                         = 0x7f0c022d;
        public final static
        int pref_warn_not_find_sms                            = 0x7f0c022e;
        public final static
        int prior                                             = 0x7f0c022f;
        public final static
        int priority                                          = 0x7f0c0230;
        public final static
        int priority_buy_crew_group_not_found                 = 0x7f0c0231;
        public final static
        int priority_buy_driver_not_found                     = 0x7f0c0232;
        public final static
        int priority_buy_error                                = 0x7f0c0233;
        public final static
        int priority_buy_not_money                            = 0x7f0c0234;
        public final static
        int priority_buy_priority_not_found                   = 0x7f0c0235;
        public final static
        int priority_buy_success                              = 0x7f0c0236;
        public final static
        int priority_value                                    = 0x7f0c0237;
        public final static
        int proceed                                           = 0x7f0c0238;
        public final static
        int project_id                                        = 0x7f0c0239;
        public final static
        int ptt_app_is_reconnecting                           = 0x7f0c023a;
        public final static
        int ptt_app_is_signed_out                             = 0x7f0c023b;
        public final static
        int ptt_app_is_signing_in                             = 0x7f0c023c;
        public final static
        int ptt_app_is_signing_out                            = 0x7f0c023d;
        public final static
        int ptt_app_is_waiting_to_reconnect                   = 0x7f0c023e;
        public final static
        int ptt_app_not_installed                             = 0x7f0c023f;
        public final static
        int purse                                             = 0x7f0c0240;
        public final static
        int purse_create_success                              = 0x7f0c0241;
        public final static
        int purse_create_unsuccess                            = 0x7f0c0242;
        public final static
        int purse_delete_success                              = 0x7f0c0243;
        public final static
        int purse_delete_unsuccess                            = 0x7f0c0244;
        public final static
        int question_purse_delete                             = 0x7f0c0245;
        public final static
        int rating_priority                                   = 0x7f0c0246;
        public final static
        int rating_title                                      = 0x7f0c0247;
        public final static
        int recovery_tmdriver                                 = 0x7f0c0248;
        public final static
        int registration                                      = 0x7f0c0249;
        public final static
        int registration_agreement                            = 0x7f0c024a;
        public final static
        int release_address_hint                              = 0x7f0c024b;
        public final static
        int release_map_hint                                  = 0x7f0c024c;
        public final static
        int release_park                                      = 0x7f0c024d;
        public final static
        int release_park_hint                                 = 0x7f0c024e;
        public final static
        int release_time_hint                                 = 0x7f0c024f;
        public final static
        int restart_device                                    = 0x7f0c0250;
        public final static
        int route_completed                                   = 0x7f0c0251;
        public final static
        int route_full_text                                   = 0x7f0c0252;
        public final static
        int route_no_data_not_save                            = 0x7f0c0253;
        public final static
        int route_no_my_location                              = 0x7f0c0254;
        public final static
        int route_not_enough_coordinate                       = 0x7f0c0255;
        public final static
        int route_request_error                               = 0x7f0c0256;
        public final static
        int route_request_send                                = 0x7f0c0257;
        public final static
        int route_title_text                                  = 0x7f0c0258;
        public final static
        int route_to_point_text                               = 0x7f0c0259;
        public final static
        int route_to_startpoint_text                          = 0x7f0c025a;
        public final static
        int s_accept                                          = 0x7f0c025b;
        public final static
        int s_add_bank_card                                   = 0x7f0c025c;
        public final static
        int s_address_unknown                                 = 0x7f0c025d;
        public final static
        int s_alarm_now                                       = 0x7f0c025e;
        public final static
        int s_all                                             = 0x7f0c025f;
        public final static
        int s_arhive                                          = 0x7f0c0260;
        public final static
        int s_assent_to_offer                                 = 0x7f0c0261;
        public final static
        int s_authorization                                   = 0x7f0c0262;
        public final static
        int s_balance_change                                  = 0x7f0c0263;
        public final static
        int s_bank_card                                       = 0x7f0c0264;
        public final static
        int s_bank_card_error_create                          = 0x7f0c0265;
        public final static
        int s_bank_card_success_create                        = 0x7f0c0266;
        public final static
        int s_bank_card_success_create_need_auth              = 0x7f0c0267;
        public final static
        int s_bank_card_success_delete                        = 0x7f0c0268;
        public final static
        int s_bank_card_title                                 = 0x7f0c0269;
        public final static
        int s_bank_cards_list                                 = 0x7f0c026a;
        public final static
        int s_before_accept                                   = 0x7f0c026b;
        public final static
        int s_before_feed                                     = 0x7f0c026c;
        public final static
        int s_bill                                            = 0x7f0c026d;
        public final static
        int s_bla                                             = 0x7f0c026e;
        public final static
        int s_block_off                                       = 0x7f0c026f;
        public final static
        int s_bonus                                           = 0x7f0c0270;
        public final static
        int s_browse                                          = 0x7f0c0271;
        public final static
        int s_buy                                             = 0x7f0c0272;
        public final static
        int s_call_market_order                               = 0x7f0c0273;
        public final static
        int s_camera_angles                                   = 0x7f0c0274;
        public final static
        int s_cancel                                          = 0x7f0c0275;
        public final static
        int s_cash                                            = 0x7f0c0276;
        public final static
        int s_cashless                                        = 0x7f0c0277;
        public final static
        int s_change_in_queue_order_list                      = 0x7f0c0278;
        public final static
        int s_checked                                         = 0x7f0c0279;
        public final static
        int s_choose_paysystem                                = 0x7f0c027a;
        public final static
        int s_city                                            = 0x7f0c027b;
        public final static
        int s_city_country                                    = 0x7f0c027c;
        public final static
        int s_click_to_continue                               = 0x7f0c027d;
        public final static
        int s_client_not_go                                   = 0x7f0c027e;
        public final static
        int s_common                                          = 0x7f0c027f;
        public final static
        int s_confirm_buy_and_selected_shift                  = 0x7f0c0280;
        public final static
        int s_confirm_operation                               = 0x7f0c0281;
        public final static
        int s_confirm_pay_message                             = 0x7f0c0282;
        public final static
        int s_confirm_payment_with_code                       = 0x7f0c0283;
        public final static
        int s_confirm_selected                                = 0x7f0c0284;
        public final static
        int s_confirm_selected_shift                          = 0x7f0c0285;
        public final static
        int s_connect                                         = 0x7f0c0286;
        public final static
        int s_connect_with_client                             = 0x7f0c0287;
        public final static
        int s_cost                                            = 0x7f0c0288;
        public final static
        int s_country                                         = 0x7f0c0289;
        public final static
        int s_create_in_queue_order_list                      = 0x7f0c028a;
        public final static
        int s_crew_info_paysystem_acc                         = 0x7f0c028b;
        public final static
        int s_crew_info_priority                              = 0x7f0c028c;
        public final static
        int s_crew_info_profile_code                          = 0x7f0c028d;
        public final static
        int s_crew_info_profile_color                         = 0x7f0c028e;
        public final static
        int s_crew_info_profile_gosnumber                     = 0x7f0c028f;
        public final static
        int s_crew_info_profile_mark                          = 0x7f0c0290;
        public final static
        int s_crews_from_park                                 = 0x7f0c0291;
        public final static
        int s_customer_afk                                    = 0x7f0c0292;
        public final static
        int s_customer_in_car                                 = 0x7f0c0293;
        public final static
        int s_date_text                                       = 0x7f0c0294;
        public final static
        int s_default                                         = 0x7f0c0295;
        public final static
        int s_del_request                                     = 0x7f0c0296;
        public final static
        int s_delete_all_msg                                  = 0x7f0c0297;
        public final static
        int s_delete_bank_card                                = 0x7f0c0298;
        public final static
        int s_delete_bank_card_question                       = 0x7f0c0299;
        public final static
        int s_delete_chedked_msg                              = 0x7f0c029a;
        public final static
        int s_deletion_question                               = 0x7f0c029b;
        public final static
        int s_deletion_title                                  = 0x7f0c029c;
        public final static
        int s_denied                                          = 0x7f0c029d;
        public final static
        int s_denied_nine                                     = 0x7f0c029e;
        public final static
        int s_description_balance_crew                         = 0x7f0c029f;
        public final static
        int s_description_balance_driver                       = 0x7f0c02a0;
        public final static
        int s_description_border                              = 0x7f0c02a1;
        public final static
        int s_description_order                               = 0x7f0c02a2;
        public final static
        int s_details                                         = 0x7f0c02a3;
        public final static
        int s_double_null                                     = 0x7f0c02a4;
        public final static
        int s_download                                        = 0x7f0c02a5;
        public final static
        int s_driver_info_title                               = 0x7f0c02a6;
        public final static
        int s_dubl_shift                                      = 0x7f0c02a7;
        public final static
        int s_dynamic                                         = 0x7f0c02a8;
        public final static
        int s_edit_template                                   = 0x7f0c02a9;
        public final static
        int s_email                                           = 0x7f0c02aa;
        public final static
        int s_email_example                                   = 0x7f0c02ab;
        public final static
        int s_exit_request                                    = 0x7f0c02ac;
        public final static
        int s_fifteen                                         = 0x7f0c02ad;
        public final static
        int s_filter_name                                     = 0x7f0c02ae;
        public final static
        int s_five                                            = 0x7f0c02af;
        public final static
        int s_five_sec                                        = 0x7f0c02b0;
        public final static
        int s_free                                            = 0x7f0c02b1;
        public final static
        int s_freeOrderShowMessageHint                        = 0x7f0c02b2;
        public final static
        int s_free_orders                                     = 0x7f0c02b3;
        public final static
        int s_free_prior                                      = 0x7f0c02b4;
        public final static
        int s_free_shift                                      = 0x7f0c02b5;
        public final static
        int s_free_waiting                                    = 0x7f0c02b6;
        public final static
        int s_from_park                                       = 0x7f0c02b7;
        public final static
        int s_header_alarm                                    = 0x7f0c02b8;
        public final static
        int s_hour                                            = 0x7f0c02b9;
        public final static
        int s_hourly                                          = 0x7f0c02ba;
        public final static
        int s_hundred                                         = 0x7f0c02bb;
        public final static
        int s_hyphen                                          = 0x7f0c02bc;
        public final static
        int s_im                                              = 0x7f0c02bd;
        public final static
        int s_im_here                                         = 0x7f0c02be;
        public final static
        int s_in_work                                         = 0x7f0c02bf;
        public final static
        int s_input_msg                                       = 0x7f0c02c0;
        public final static
        int s_input_text_template                             = 0x7f0c02c1;
        public final static
        int s_instal_state                                    = 0x7f0c02c2;
        public final static
        int s_km                                              = 0x7f0c02c3;
        public final static
        int s_km_h                                            = 0x7f0c02c4;
        public final static
        int s_lease_with_order                                = 0x7f0c02c5;
        public final static
        int s_length                                          = 0x7f0c02c6;
        public final static
        int s_load_settings                                   = 0x7f0c02c7;
        public final static
        int s_message_balance                                 = 0x7f0c02c8;
        public final static
        int s_message_driver_alarm                            = 0x7f0c02c9;
        public final static
        int s_mile                                            = 0x7f0c02ca;
        public final static
        int s_mile_h                                          = 0x7f0c02cb;
        public final static
        int s_min                                             = 0x7f0c02cc;
        public final static
        int s_minutes                                         = 0x7f0c02cd;
        public final static
        int s_more_string_0                                   = 0x7f0c02ce;
        public final static
        int s_more_string_1                                   = 0x7f0c02cf;
        public final static
        int s_more_string_2                                   = 0x7f0c02d0;
        public final static
        int s_more_string_3                                   = 0x7f0c02d1;
        public final static
        int s_more_string_4                                   = 0x7f0c02d2;
        public final static
        int s_more_string_5                                   = 0x7f0c02d3;
        public final static
        int s_name                                            = 0x7f0c02d4;
        public final static
        int s_need_to_pass                                    = 0x7f0c02d5;
        public final static
        int s_need_to_pass_type                               = 0x7f0c02d6;
        public final static
        int s_new                                             = 0x7f0c02d7;
        public final static
        int s_new_message                                     = 0x7f0c02d8;
        public final static
        int s_new_template                                    = 0x7f0c02d9;
        public final static
        int s_next_day                                        = 0x7f0c02da;
        public final static
        int s_next_order                                      = 0x7f0c02db;
        public final static
        int s_next_plan                                       = 0x7f0c02dc;
        public final static
        int s_no                                              = 0x7f0c02dd;
        public final static
        int s_no_balance_buy_shift                            = 0x7f0c02de;
        public final static
        int s_no_crews                                        = 0x7f0c02df;
        public final static
        int s_no_data                                         = 0x7f0c02e0;
        public final static
        int s_no_need_pass                                    = 0x7f0c02e1;
        public final static
        int s_no_parks                                        = 0x7f0c02e2;
        public final static
        int s_no_shift                                        = 0x7f0c02e3;
        public final static
        int s_no_zone                                         = 0x7f0c02e4;
        public final static
        int s_not_authorized                                  = 0x7f0c02e5;
        public final static
        int s_not_buy_shift                                   = 0x7f0c02e6;
        public final static
        int s_not_message                                     = 0x7f0c02e7;
        public final static
        int s_not_news                                        = 0x7f0c02e8;
        public final static
        int s_not_return_shift                                = 0x7f0c02e9;
        public final static
        int s_not_shift                                       = 0x7f0c02ea;
        public final static
        int s_not_success                                     = 0x7f0c02eb;
        public final static
        int s_null_null                                       = 0x7f0c02ec;
        public final static
        int s_off                                             = 0x7f0c02ed;
        public final static
        int s_old_balance_hint                                = 0x7f0c02ee;
        public final static
        int s_one                                             = 0x7f0c02ef;
        public final static
        int s_online                                          = 0x7f0c02f0;
        public final static
        int s_order                                           = 0x7f0c02f1;
        public final static
        int s_order_summ                                      = 0x7f0c02f2;
        public final static
        int s_order_text                                      = 0x7f0c02f3;
        public final static
        int s_orders_from                                     = 0x7f0c02f4;
        public final static
        int s_orders_from_order                               = 0x7f0c02f5;
        public final static
        int s_page                                            = 0x7f0c02f6;
        public final static
        int s_password_is_empty                               = 0x7f0c02f7;
        public final static
        int s_password_is_entered                             = 0x7f0c02f8;
        public final static
        int s_pay_sum                                         = 0x7f0c02f9;
        public final static
        int s_pay_waiting                                     = 0x7f0c02fa;
        public final static
        int s_payment_canceled                                = 0x7f0c02fb;
        public final static
        int s_payment_error                                   = 0x7f0c02fc;
        public final static
        int s_payment_error_create                            = 0x7f0c02fd;
        public final static
        int s_payment_failed                                  = 0x7f0c02fe;
        public final static
        int s_payment_success                                 = 0x7f0c02ff;
        public final static
        int s_payment_success_create                          = 0x7f0c0300;
        public final static
        int s_period                                          = 0x7f0c0301;
        public final static
        int s_phone_example                                   = 0x7f0c0302;
        public final static
        int s_photo_corrupted                                 = 0x7f0c0303;
        public final static
        int s_plan                                            = 0x7f0c0304;
        public final static
        int s_play                                            = 0x7f0c0305;
        public final static
        int s_prev_day                                        = 0x7f0c0306;
        public final static
        int s_prev_order                                      = 0x7f0c0307;
        public final static
        int s_print_order                                     = 0x7f0c0308;
        public final static
        int s_print_search                                    = 0x7f0c0309;
        public final static
        int s_priority                                        = 0x7f0c030a;
        public final static
        int s_priority_title                                  = 0x7f0c030b;
        public final static
        int s_profile_title                                   = 0x7f0c030c;
        public final static
        int s_put_text                                        = 0x7f0c030d;
        public final static
        int s_rating                                          = 0x7f0c030e;
        public final static
        int s_reason_day_limit_exceeded                       = 0x7f0c030f;
        public final static
        int s_reason_insufficient_funds                       = 0x7f0c0310;
        public final static
        int s_reason_internal_error                           = 0x7f0c0311;
        public final static
        int s_reason_invalid_amount                           = 0x7f0c0312;
        public final static
        int s_reason_invalid_token                            = 0x7f0c0313;
        public final static
        int s_reason_payment_cancelled                        = 0x7f0c0314;
        public final static
        int s_reason_system_error                             = 0x7f0c0315;
        public final static
        int s_recipient                                       = 0x7f0c0316;
        public final static
        int s_return                                          = 0x7f0c0317;
        public final static
        int s_say_disp_notif                                  = 0x7f0c0318;
        public final static
        int s_sec                                             = 0x7f0c0319;
        public final static
        int s_select_date                                     = 0x7f0c031a;
        public final static
        int s_selected_shift                                  = 0x7f0c031b;
        public final static
        int s_send                                            = 0x7f0c031c;
        public final static
        int s_shift_success_buy                               = 0x7f0c031d;
        public final static
        int s_shift_success_returned                          = 0x7f0c031e;
        public final static
        int s_shift_text                                      = 0x7f0c031f;
        public final static
        int s_shifts                                          = 0x7f0c0320;
        public final static
        int s_sign_up                                         = 0x7f0c0321;
        public final static
        int s_special                                         = 0x7f0c0322;
        public final static
        int s_start_app                                       = 0x7f0c0323;
        public final static
        int s_start_photo                                     = 0x7f0c0324;
        public final static
        int s_stat_text                                       = 0x7f0c0325;
        public final static
        int s_stat_text_count                                 = 0x7f0c0326;
        public final static
        int s_stat_text_summ                                  = 0x7f0c0327;
        public final static
        int s_state                                           = 0x7f0c0328;
        public final static
        int s_static                                          = 0x7f0c0329;
        public final static
        int s_success                                         = 0x7f0c032a;
        public final static
        int s_summ                                            = 0x7f0c032b;
        public final static
        int s_system                                          = 0x7f0c032c;
        public final static
        int s_take                                            = 0x7f0c032d;
        public final static
        int s_templates                                       = 0x7f0c032e;
        public final static
        int s_ten                                             = 0x7f0c032f;
        public final static
        int s_text                                            = 0x7f0c0330;
        public final static
        int s_thing                                           = 0x7f0c0331;
        public final static
        int s_thirty                                          = 0x7f0c0332;
        public final static
        int s_three                                           = 0x7f0c0333;
        public final static
        int s_title                                           = 0x7f0c0334;
        public final static
        int s_title_or_description                            = 0x7f0c0335;
        public final static
        int s_to_time                                         = 0x7f0c0336;
        public final static
        int s_toast_terminate_order                           = 0x7f0c0337;
        public final static
        int s_today                                           = 0x7f0c0338;
        public final static
        int s_twenty                                          = 0x7f0c0339;
        public final static
        int s_twenty_five                                     = 0x7f0c033a;
        public final static
        int s_type_express                                    = 0x7f0c033b;
        public final static
        int s_type_plane                                      = 0x7f0c033c;
        public final static
        int s_unknown_angle                                   = 0x7f0c033d;
        public final static
        int s_until_lockout                                   = 0x7f0c033e;
        public final static
        int s_up_to_alarm                                     = 0x7f0c033f;
        public final static
        int s_update                                          = 0x7f0c0340;
        public final static
        int s_use_lease_with_order                            = 0x7f0c0341;
        public final static
        int s_user                                            = 0x7f0c0342;
        public final static
        int s_using                                           = 0x7f0c0343;
        public final static
        int s_wait_confirm                                    = 0x7f0c0344;
        public final static
        int s_wait_exec                                       = 0x7f0c0345;
        public final static
        int s_wait_send                                       = 0x7f0c0346;
        public final static
        int s_waiting                                         = 0x7f0c0347;
        public final static
        int s_way                                             = 0x7f0c0348;
        public final static
        int s_yes                                             = 0x7f0c0349;
        public final static
        int scanning                                          = 0x7f0c034a;
        public final static
        int screen_overlay_turned_off                         = 0x7f0c034b;
        public final static
        int select                                            = 0x7f0c034c;
        public final static
        int select_contact                                    = 0x7f0c034d;
        public final static
        int select_device                                     = 0x7f0c034e;
        public final static
        int select_priority                                   = 0x7f0c034f;
        public final static
        int select_refusal_reason                             = 0x7f0c0350;
        public final static
        int send_query_connect_with_client                    = 0x7f0c0351;
        public final static
        int server_is_not_responding                          = 0x7f0c0352;
        public final static
        int server_templates                                  = 0x7f0c0353;
        public final static
        int seven_min                                         = 0x7f0c0354;
        public final static
        int shift                                             = 0x7f0c0355;
        public final static
        int shift_finish                                      = 0x7f0c0356;
        public final static
        int shift_gotten                                      = 0x7f0c0357;
        public final static
        int simple_null                                       = 0x7f0c0358;
        public final static
        int simple_test_delay                                 = 0x7f0c0359;
        public final static
        int spec_dd                                           = 0x7f0c035a;
        public final static
        int spec_def                                          = 0x7f0c035b;
        public final static
        int spec_sb                                           = 0x7f0c035c;
        public final static
        int st_1                                              = 0x7f0c035d;
        public final static
        int st_2                                              = 0x7f0c035e;
        public final static
        int st_3                                              = 0x7f0c035f;
        public final static
        int st_4                                              = 0x7f0c0360;
        public final static
        int st_5                                              = 0x7f0c0361;
        public final static
        int st_6                                              = 0x7f0c0362;
        public final static
        int stand_barrier                                     = 0x7f0c0363;
        public final static
        int stand_down                                        = 0x7f0c0364;
        public final static
        int stand_end                                         = 0x7f0c0365;
        public final static
        int stand_up                                          = 0x7f0c0366;
        public final static
        int standard_templates                                = 0x7f0c0367;
        public final static
        int start_shift                                       = 0x7f0c0368;
        public final static
        int static_priority                                   = 0x7f0c0369;
        public final static
        int status_bar_notification_info_overflow             = 0x7f0c036a;
        public final static
        int status_bluetooth_connected                        = 0x7f0c036b;
        public final static
        int status_bluetooth_connecting                       = 0x7f0c036c;
        public final static
        int status_bluetooth_disabled                         = 0x7f0c036d;
        public final static
        int status_bluetooth_ok                               = 0x7f0c036e;
        public final static
        int status_busy                                       = 0x7f0c036f;
        public final static
        int status_channel_users_count                        = 0x7f0c0370;
        public final static
        int status_connecting                                 = 0x7f0c0371;
        public final static
        int status_group_users_count                          = 0x7f0c0372;
        public final static
        int status_no_bluetooth_id                            = 0x7f0c0373;
        public final static
        int status_obd_data                                   = 0x7f0c0374;
        public final static
        int status_obd_disconnected                           = 0x7f0c0375;
        public final static
        int status_obd_no_support                             = 0x7f0c0376;
        public final static
        int status_obd_ready                                  = 0x7f0c0377;
        public final static
        int status_offline                                    = 0x7f0c0378;
        public final static
        int status_online                                     = 0x7f0c0379;
        public final static
        int status_standby                                    = 0x7f0c037a;
        public final static
        int success                                           = 0x7f0c037b;
        public final static
        int take                                              = 0x7f0c037c;
        public final static
        int take_cash                                         = 0x7f0c037d;
        public final static
        int taximetr_accuracy                                 = 0x7f0c037e;
        public final static
        int taximetr_city                                     = 0x7f0c037f;
        public final static
        int taximetr_latitude                                 = 0x7f0c0380;
        public final static
        int taximetr_longitude                                = 0x7f0c0381;
        public final static
        int taximetr_min_ride                                 = 0x7f0c0382;
        public final static
        int taximetr_out_city                                 = 0x7f0c0383;
        public final static
        int taximetr_select_button                            = 0x7f0c0384;
        public final static
        int taximetr_speed                                    = 0x7f0c0385;
        public final static
        int taximetr_tariff                                   = 0x7f0c0386;
        public final static
        int taximetr_tax                                      = 0x7f0c0387;
        public final static
        int taximetr_time                                     = 0x7f0c0388;
        public final static
        int taximetr_way                                      = 0x7f0c0389;
        public final static
        int taximetr_way_time                                 = 0x7f0c038a;
        public final static
        int tel                                               = 0x7f0c038b;
        public final static
        int template_msg                                      = 0x7f0c038c;
        public final static
        int template_not_msg                                  = 0x7f0c038d;
        public final static
        int ten_min                                           = 0x7f0c038e;
        public final static
        int text_bluetooth                                    = 0x7f0c038f;
        public final static
        int text_bluetooth_nodevice                           = 0x7f0c0390;
        public final static
        int text_obd                                          = 0x7f0c0391;
        public final static
        int thanks                                            = 0x7f0c0392;
        public final static
        int theme_title                                       = 0x7f0c0393;
        public final static
        int this_is_last_version                              = 0x7f0c0394;
        public final static
        int three_min                                         = 0x7f0c0395;
        public final static
        int title_other_devices                               = 0x7f0c0396;
        public final static
        int title_paired_devices                              = 0x7f0c0397;
        public final static
        int tm_navigator_map_type                             = 0x7f0c0398;
        public final static
        int to_be_compensated                                 = 0x7f0c0399;
        public final static
        int understand                                        = 0x7f0c039a;
        public final static
        int unknown_error                                     = 0x7f0c039b;
        public final static
        int unread_news                                       = 0x7f0c039c;
        public final static
        int up_priority                                       = 0x7f0c039d;
        public final static
        int update_checking                                   = 0x7f0c039e;
        public final static
        int visa                                              = 0x7f0c039f;
        public final static
        int waitMessage                                       = 0x7f0c03a0;
        public final static
        int wait_order_sent_accept                            = 0x7f0c03a1;
        public final static
        int waiting_calc_order                                = 0x7f0c03a2;
        public final static
        int waiting_for_pay_type_defined                      = 0x7f0c03a3;
        public final static
        int warn_address_not_find                             = 0x7f0c03a4;
        public final static
        int warn_app_not_instal                               = 0x7f0c03a5;
        public final static
        int warn_app_not_instal_comment                       = 0x7f0c03a6;
        public final static
        int warn_can_off_use_gs                               = 0x7f0c03a7;
        public final static
        int warn_cant_add_because_exist_bisys_card            = 0x7f0c03a8;
        public final static
        int warn_cant_add_because_exist_unauth_card
                                                              = 0x7f0c03a9;
        public final static
        int warn_failed_delete_bank_card                      = 0x7f0c03aa;
        public final static
        int warn_goto_preferences                             = 0x7f0c03ab;
        public final static
        int warn_have_order                                   = 0x7f0c03ac;
        public final static
        int warn_missing_market_tariff                        = 0x7f0c03ad;
        public final static
        int warn_must_start_smen                              = 0x7f0c03ae;
        public final static
        int warn_need_create_bank_card                        = 0x7f0c03af;
        public final static
        int warn_need_install_or_update_gms                   = 0x7f0c03b0;
        public final static
        int warn_not_exec_smen_tariff                         = 0x7f0c03b1;
        public final static
        int warn_not_exec_tariff                              = 0x7f0c03b2;
        public final static
        int warn_not_find_market_tariff                       = 0x7f0c03b3;
        public final static
        int warn_not_param                                    = 0x7f0c03b4;
        public final static
        int warn_param_is_empty                               = 0x7f0c03b5;
        public final static
        int warn_summ_not_null                                = 0x7f0c03b6;
        public final static
        int warn_you_os_not_supported_functional              = 0x7f0c03b7;
        public final static
        int warning                                           = 0x7f0c03b8;
        public final static
        int whom                                              = 0x7f0c03b9;
        public final static
        int you_blocked                                       = 0x7f0c03ba;
        public final static
        int you_crew_deleted_from_db                          = 0x7f0c03bb;
        public final static
        int you_fired                                         = 0x7f0c03bc;
        public final static
        int you_no_time                                       = 0x7f0c03bd;
        public final static
        int your_balance                                      = 0x7f0c03be;
        public final static
        int your_car_deleted_from_db                          = 0x7f0c03bf;
        public final static
        int your_change_pref_continue                         = 0x7f0c03c0;
        public final static
        int your_id_already_used                              = 0x7f0c03c1;
        public final static
        int your_version_dont_support                         = 0x7f0c03c2;
    }

    public final static
    class style {
        public final static
        int CaptionDay            = 0x7f0d0000;
        public final static
        int CaptionDay_LargeBig   = 0x7f0d0001;
        public final static
        int CaptionDay_LargeNorm  = 0x7f0d0002;
        public final static
        int CaptionDay_MediumBig  = 0x7f0d0003;
        public final static
        int CaptionDay_MediumNorm = 0x7f0d0004;
        public final static
        int CaptionDay_SmallBig   = 0x7f0d0005;
        public final static
        int CaptionDay_SmallNorm  = 0x7f0d0006;
        public final static
        int CaptionNight            = 0x7f0d0007;
        public final static
        int CaptionNight_LargeBig   = 0x7f0d0008;
        public final static
        int CaptionNight_LargeNorm  = 0x7f0d0009;
        public final static
        int CaptionNight_MediumBig  = 0x7f0d000a;
        public final static
        int CaptionNight_MediumNorm = 0x7f0d000b;
        public final static
        int CaptionNight_SmallBig   = 0x7f0d000c;
        public final static
        int CaptionNight_SmallNorm  = 0x7f0d000d;
        public final static
        int LargeTextAppBig       = 0x7f0d000e;
        public final static
        int LargeTextAppBig_primDay            = 0x7f0d000f;
        public final static
        int LargeTextAppBig_primNight          = 0x7f0d0010;
        public final static
        int LargeTextAppBig_secDay             = 0x7f0d0011;
        public final static
        int LargeTextAppBig_secNight           = 0x7f0d0012;
        public final static
        int LargeTextAppNorm      = 0x7f0d0013;
        public final static
        int LargeTextAppNorm_primDay           = 0x7f0d0014;
        public final static
        int LargeTextAppNorm_primNight         = 0x7f0d0015;
        public final static
        int LargeTextAppNorm_secDay            = 0x7f0d0016;
        public final static
        int LargeTextAppNorm_secNight          = 0x7f0d0017;
        public final static
        int MediumTextAppBig      = 0x7f0d0018;
        public final static
        int MediumTextAppBig_primDay           = 0x7f0d0019;
        public final static
        int MediumTextAppBig_primNight         = 0x7f0d001a;
        public final static
        int MediumTextAppBig_secDay            = 0x7f0d001b;
        public final static
        int MediumTextAppBig_secNight          = 0x7f0d001c;
        public final static
        int MediumTextAppNorm     = 0x7f0d001d;
        public final static
        int MediumTextAppNorm_primDay          = 0x7f0d001e;
        public final static
        int MediumTextAppNorm_primNight        = 0x7f0d001f;
        public final static
        int MediumTextAppNorm_secDay           = 0x7f0d0020;
        public final static
        int MediumTextAppNorm_secNight         = 0x7f0d0021;
        public final static
        int SmallTextAppBig       = 0x7f0d0022;
        public final static
        int SmallTextAppBig_primDay            = 0x7f0d0023;
        public final static
        int SmallTextAppBig_primNight          = 0x7f0d0024;
        public final static
        int SmallTextAppBig_secDay             = 0x7f0d0025;
        public final static
        int SmallTextAppBig_secNight           = 0x7f0d0026;
        public final static
        int SmallTextAppNorm      = 0x7f0d0027;
        public final static
        int SmallTextAppNorm_primDay           = 0x7f0d0028;
        public final static
        int SmallTextAppNorm_primNight         = 0x7f0d0029;
        public final static
        int SmallTextAppNorm_secDay            = 0x7f0d002a;
        public final static
        int SmallTextAppNorm_secNight          = 0x7f0d002b;
        public final static
        int TextAppearance_Compat_Notification = 0x7f0d002c;
        public final static
        int TextAppearance_Compat_Notification_Info =0x7f0d002d;
        public final static
        int TextAppearance_Compat_Notification_Info_Media =0x7f0d002e;
        public final static
        int TextAppearance_Compat_Notification_Line2 =0x7f0d002f;
        public final static
        int TextAppearance_Compat_Notification_Line2_Media =0x7f0d0030;
        public final static
        int TextAppearance_Compat_Notification_Media =0x7f0d0031;
        public final static
        int TextAppearance_Compat_Notification_Time =0x7f0d0032;
        public final static
        int TextAppearance_Compat_Notification_Time_Media =0x7f0d0033;
        public final static
        int TextAppearance_Compat_Notification_Title =0x7f0d0034;
        public final static
        int TextAppearance_Compat_Notification_Title_Media =0x7f0d0035;
        public final static
        int Theme_Day             = 0x7f0d0036;
        public final static
        int Theme_Day_BigFont                 = 0x7f0d0037;
        public final static
        int Theme_Day_NormFont                = 0x7f0d0038;
        public final static
        int Theme_Night           = 0x7f0d0039;
        public final static
        int Theme_Night_BigFont               = 0x7f0d003a;
        public final static
        int Theme_Night_NormFont              = 0x7f0d003b;
        public final static
        int Widget_Compat_NotificationActionContainer =0x7f0d003c;
        public final static
        int Widget_Compat_NotificationActionText =0x7f0d003d;
        public final static
        int Widget_Support_CoordinatorLayout =0x7f0d003e;
        public final static
        int bottomPanel           = 0x7f0d003f;
        public final static
        int common_button         = 0x7f0d0040;
        public final static
        int common_button_day     = 0x7f0d0041;
        public final static
        int common_button_night   = 0x7f0d0042;
        public final static
        int common_color_day      = 0x7f0d0043;
        public final static
        int common_color_night    = 0x7f0d0044;
        public final static
        int common_layout_bg_day  = 0x7f0d0045;
        public final static
        int common_layout_bg_night = 0x7f0d0046;
        public final static
        int context_bg_day            = 0x7f0d0047;
        public final static
        int context_bg_night          = 0x7f0d0048;
        public final static
        int hint_color_day            = 0x7f0d0049;
        public final static
        int hint_color_night          = 0x7f0d004a;
        public final static
        int main_bg_day           = 0x7f0d004b;
        public final static
        int main_bg_night         = 0x7f0d004c;
        public final static
        int simple_row            = 0x7f0d004d;
        public final static
        int taxm_bg_line_color_day              =0x7f0d004e;
        public final static
        int taxm_bg_line_color_night            =0x7f0d004f;
        public final static
        int taxm_color_common_day               =0x7f0d0050;
        public final static
        int taxm_color_common_night             =0x7f0d0051;
        public final static
        int taxm_color_status_day               =0x7f0d0052;
        public final static
        int taxm_color_status_night             =0x7f0d0053;
        public final static
        int text_cash_price       = 0x7f0d0054;
    }

    public final static
    class anim {
        public final static
        int anim_blink            = 0x7f010000;
        public final static
        int anim_layout           = 0x7f010001;
        public final static
        int anim_translate_left   = 0x7f010002;
        public final static
        int anim_translate_right  = 0x7f010003;
        public final static
        int slide_in_left         = 0x7f010004;
        public final static
        int slide_in_right        = 0x7f010005;
        public final static
        int slide_out_left        = 0x7f010006;
        public final static
        int slide_out_right       = 0x7f010007;
    }

    public final static
    class array {
        public final static
        int bannedAppList                 = 0x7f020000;
        public final static
        int cardReaderEntries             = 0x7f020001;
        public final static
        int cardReaderValues              = 0x7f020002;
        public final static
        int colorEntries                  = 0x7f020003;
        public final static
        int entries_lang                  = 0x7f020004;
        public final static
        int entryvalues_lang              = 0x7f020005;
        public final static
        int fontsEntries                  = 0x7f020006;
        public final static
        int fontsValues                   = 0x7f020007;
        public final static
        int mapEntries                    = 0x7f020008;
        public final static
        int printerEntries                = 0x7f020009;
        public final static
        int printerValues                 = 0x7f02000a;
        public final static
        int routeAppEntries               = 0x7f02000b;
        public final static
        int routeAppValues                = 0x7f02000c;
        public final static
        int themesEntries                 = 0x7f02000d;
        public final static
        int themesValues                  = 0x7f02000e;
    }

    public final static
    class xml {
        public final static
        int card_reader_preferences = 0x7f0f0000;
        public final static
        int message_preferences = 0x7f0f0001;
        public final static
        int nav_preferences = 0x7f0f0002;
        public final static
        int obd_preferences = 0x7f0f0003;
        public final static
        int park_preferences = 0x7f0f0004;
        public final static
        int preferences = 0x7f0f0005;
        public final static
        int preferences_address = 0x7f0f0006;
        public final static
        int preferences_functional = 0x7f0f0007;
        public final static
        int preferences_interface = 0x7f0f0008;
        public final static
        int preferences_main = 0x7f0f0009;
        public final static
        int preferences_notification = 0x7f0f000a;
        public final static
        int preferences_port = 0x7f0f000b;
        public final static
        int preferences_update = 0x7f0f000c;
        public final static
        int route_preferences = 0x7f0f000d;
        public final static
        int sound_preferences = 0x7f0f000e;
    }
}
