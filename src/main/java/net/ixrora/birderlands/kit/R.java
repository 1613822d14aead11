package net.ixrora.birderlands.kit;

public final class R {
  private R() {}

  public static final class anim {
    public static int fragment_fast_out_extra_slow_in = 0x7f010000;

    private anim() {}
  }

  public static final class animator {
    public static int fragment_close_enter = 0x7f020000;

    public static int fragment_close_exit = 0x7f020001;

    public static int fragment_fade_enter = 0x7f020002;

    public static int fragment_fade_exit = 0x7f020003;

    public static int fragment_open_enter = 0x7f020004;

    public static int fragment_open_exit = 0x7f020005;

    private animator() {}
  }

  public static final class attr {
    public static int alpha = 0x7f030000;

    public static int buttonSize = 0x7f030001;

    public static int circleCrop = 0x7f030002;

    public static int colorScheme = 0x7f030003;

    public static int font = 0x7f030004;

    public static int fontProviderAuthority = 0x7f030005;

    public static int fontProviderCerts = 0x7f030006;

    public static int fontProviderFetchStrategy = 0x7f030007;

    public static int fontProviderFetchTimeout = 0x7f030008;

    public static int fontProviderPackage = 0x7f030009;

    public static int fontProviderQuery = 0x7f03000a;

    public static int fontProviderSystemFontFamily = 0x7f03000b;

    public static int fontStyle = 0x7f03000c;

    public static int fontVariationSettings = 0x7f03000d;

    public static int fontWeight = 0x7f03000e;

    public static int imageAspectRatio = 0x7f03000f;

    public static int imageAspectRatioAdjust = 0x7f030010;

    public static int lStar = 0x7f030011;

    public static int maplibre_accuracyAlpha = 0x7f030012;

    public static int maplibre_accuracyAnimationEnabled = 0x7f030013;

    public static int maplibre_accuracyColor = 0x7f030014;

    public static int maplibre_actionJournalEnabled = 0x7f030015;

    public static int maplibre_actionJournalLogFileCount = 0x7f030016;

    public static int maplibre_actionJournalLogFileSize = 0x7f030017;

    public static int maplibre_actionJournalRenderingReportInterval = 0x7f030018;

    public static int maplibre_apiBaseUri = 0x7f030019;

    public static int maplibre_apiBaseUrl = 0x7f03001a;

    public static int maplibre_backgroundDrawable = 0x7f03001b;

    public static int maplibre_backgroundDrawableStale = 0x7f03001c;

    public static int maplibre_backgroundStaleTintColor = 0x7f03001d;

    public static int maplibre_backgroundTintColor = 0x7f03001e;

    public static int maplibre_bearingDrawable = 0x7f03001f;

    public static int maplibre_bearingTintColor = 0x7f030020;

    public static int maplibre_bl_arrowDirection = 0x7f030021;

    public static int maplibre_bl_arrowHeight = 0x7f030022;

    public static int maplibre_bl_arrowPosition = 0x7f030023;

    public static int maplibre_bl_arrowWidth = 0x7f030024;

    public static int maplibre_bl_bubbleColor = 0x7f030025;

    public static int maplibre_bl_cornersRadius = 0x7f030026;

    public static int maplibre_bl_strokeColor = 0x7f030027;

    public static int maplibre_bl_strokeWidth = 0x7f030028;

    public static int maplibre_cameraBearing = 0x7f030029;

    public static int maplibre_cameraPitchMax = 0x7f03002a;

    public static int maplibre_cameraPitchMin = 0x7f03002b;

    public static int maplibre_cameraTargetLat = 0x7f03002c;

    public static int maplibre_cameraTargetLng = 0x7f03002d;

    public static int maplibre_cameraTilt = 0x7f03002e;

    public static int maplibre_cameraZoom = 0x7f03002f;

    public static int maplibre_cameraZoomMax = 0x7f030030;

    public static int maplibre_cameraZoomMin = 0x7f030031;

    public static int maplibre_compassAnimationEnabled = 0x7f030032;

    public static int maplibre_cross_source_collisions = 0x7f030033;

    public static int maplibre_elevation = 0x7f030034;

    public static int maplibre_enableStaleState = 0x7f030035;

    public static int maplibre_enableTilePrefetch = 0x7f030036;

    public static int maplibre_enableZMediaOverlay = 0x7f030037;

    public static int maplibre_foregroundDrawable = 0x7f030038;

    public static int maplibre_foregroundDrawableStale = 0x7f030039;

    public static int maplibre_foregroundLoadColor = 0x7f03003a;

    public static int maplibre_foregroundStaleTintColor = 0x7f03003b;

    public static int maplibre_foregroundTintColor = 0x7f03003c;

    public static int maplibre_gpsDrawable = 0x7f03003d;

    public static int maplibre_iconPaddingBottom = 0x7f03003e;

    public static int maplibre_iconPaddingLeft = 0x7f03003f;

    public static int maplibre_iconPaddingRight = 0x7f030040;

    public static int maplibre_iconPaddingTop = 0x7f030041;

    public static int maplibre_layer_above = 0x7f030042;

    public static int maplibre_layer_below = 0x7f030043;

    public static int maplibre_localIdeographEnabled = 0x7f030044;

    public static int maplibre_localIdeographFontFamilies = 0x7f030045;

    public static int maplibre_localIdeographFontFamily = 0x7f030046;

    public static int maplibre_maxZoomIconScale = 0x7f030047;

    public static int maplibre_minZoomIconScale = 0x7f030048;

    public static int maplibre_pixelRatio = 0x7f030049;

    public static int maplibre_prefetchZoomDelta = 0x7f03004a;

    public static int maplibre_pulsingLocationCircleAlpha = 0x7f03004b;

    public static int maplibre_pulsingLocationCircleColor = 0x7f03004c;

    public static int maplibre_pulsingLocationCircleDuration = 0x7f03004d;

    public static int maplibre_pulsingLocationCircleEnabled = 0x7f03004e;

    public static int maplibre_pulsingLocationCircleFadeEnabled = 0x7f03004f;

    public static int maplibre_pulsingLocationCircleInterpolator = 0x7f030050;

    public static int maplibre_pulsingLocationCircleRadius = 0x7f030051;

    public static int maplibre_renderTextureMode = 0x7f030052;

    public static int maplibre_renderTextureTranslucentSurface = 0x7f030053;

    public static int maplibre_staleStateTimeout = 0x7f030054;

    public static int maplibre_trackingAnimationDurationMultiplier = 0x7f030055;

    public static int maplibre_trackingGesturesManagement = 0x7f030056;

    public static int maplibre_trackingInitialMoveThreshold = 0x7f030057;

    public static int maplibre_trackingMultiFingerMoveThreshold = 0x7f030058;

    public static int maplibre_uiAttribution = 0x7f030059;

    public static int maplibre_uiAttributionGravity = 0x7f03005a;

    public static int maplibre_uiAttributionMarginBottom = 0x7f03005b;

    public static int maplibre_uiAttributionMarginLeft = 0x7f03005c;

    public static int maplibre_uiAttributionMarginRight = 0x7f03005d;

    public static int maplibre_uiAttributionMarginTop = 0x7f03005e;

    public static int maplibre_uiAttributionTintColor = 0x7f03005f;

    public static int maplibre_uiCompass = 0x7f030060;

    public static int maplibre_uiCompassDrawable = 0x7f030061;

    public static int maplibre_uiCompassFadeFacingNorth = 0x7f030062;

    public static int maplibre_uiCompassGravity = 0x7f030063;

    public static int maplibre_uiCompassMarginBottom = 0x7f030064;

    public static int maplibre_uiCompassMarginLeft = 0x7f030065;

    public static int maplibre_uiCompassMarginRight = 0x7f030066;

    public static int maplibre_uiCompassMarginTop = 0x7f030067;

    public static int maplibre_uiDoubleTapGestures = 0x7f030068;

    public static int maplibre_uiHorizontalScrollGestures = 0x7f030069;

    public static int maplibre_uiLogo = 0x7f03006a;

    public static int maplibre_uiLogoGravity = 0x7f03006b;

    public static int maplibre_uiLogoMarginBottom = 0x7f03006c;

    public static int maplibre_uiLogoMarginLeft = 0x7f03006d;

    public static int maplibre_uiLogoMarginRight = 0x7f03006e;

    public static int maplibre_uiLogoMarginTop = 0x7f03006f;

    public static int maplibre_uiQuickZoomGestures = 0x7f030070;

    public static int maplibre_uiRotateGestures = 0x7f030071;

    public static int maplibre_uiScrollGestures = 0x7f030072;

    public static int maplibre_uiTiltGestures = 0x7f030073;

    public static int maplibre_uiZoomGestures = 0x7f030074;

    public static int nestedScrollViewStyle = 0x7f030075;

    public static int queryPatterns = 0x7f030076;

    public static int scopeUris = 0x7f030077;

    public static int shortcutMatchRequired = 0x7f030078;

    public static int ttcIndex = 0x7f030079;

    private attr() {}
  }

  public static final class bool {
    public static int enable_system_alarm_service_default = 0x7f040000;

    public static int enable_system_foreground_service_default = 0x7f040001;

    public static int enable_system_job_service_default = 0x7f040002;

    public static int workmanager_test_configuration = 0x7f040003;

    private bool() {}
  }

  public static final class color {
    public static int androidx_core_ripple_material_light = 0x7f050000;

    public static int androidx_core_secondary_text_default_material_light = 0x7f050001;

    public static int call_notification_answer_color = 0x7f050002;

    public static int call_notification_decline_color = 0x7f050003;

    public static int common_google_signin_btn_text_dark = 0x7f050004;

    public static int common_google_signin_btn_text_dark_default = 0x7f050005;

    public static int common_google_signin_btn_text_dark_disabled = 0x7f050006;

    public static int common_google_signin_btn_text_dark_focused = 0x7f050007;

    public static int common_google_signin_btn_text_dark_pressed = 0x7f050008;

    public static int common_google_signin_btn_text_light = 0x7f050009;

    public static int common_google_signin_btn_text_light_default = 0x7f05000a;

    public static int common_google_signin_btn_text_light_disabled = 0x7f05000b;

    public static int common_google_signin_btn_text_light_focused = 0x7f05000c;

    public static int common_google_signin_btn_text_light_pressed = 0x7f05000d;

    public static int common_google_signin_btn_tint = 0x7f05000e;

    public static int maplibre_blue = 0x7f05000f;

    public static int maplibre_gray = 0x7f050010;

    public static int maplibre_gray_dark = 0x7f050011;

    public static int maplibre_location_layer_blue = 0x7f050012;

    public static int maplibre_location_layer_gray = 0x7f050013;

    public static int notification_action_color_filter = 0x7f050014;

    public static int notification_icon_bg_color = 0x7f050015;

    public static int vector_tint_color = 0x7f050016;

    public static int vector_tint_theme_color = 0x7f050017;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7f060000;

    public static int compat_button_inset_vertical_material = 0x7f060001;

    public static int compat_button_padding_horizontal_material = 0x7f060002;

    public static int compat_button_padding_vertical_material = 0x7f060003;

    public static int compat_control_corner_material = 0x7f060004;

    public static int compat_notification_large_icon_max_height = 0x7f060005;

    public static int compat_notification_large_icon_max_width = 0x7f060006;

    public static int mapbox_defaultMultiTapMovementThreshold = 0x7f060007;

    public static int mapbox_defaultScaleSpanSinceStartThreshold = 0x7f060008;

    public static int mapbox_defaultShovePixelThreshold = 0x7f060009;

    public static int mapbox_internalMinSpan23 = 0x7f06000a;

    public static int mapbox_internalMinSpan24 = 0x7f06000b;

    public static int maplibre_angular_velocity_multiplier = 0x7f06000c;

    public static int maplibre_density_constant = 0x7f06000d;

    public static int maplibre_eight_dp = 0x7f06000e;

    public static int maplibre_four_dp = 0x7f06000f;

    public static int maplibre_infowindow_margin = 0x7f060010;

    public static int maplibre_infowindow_tipview_width = 0x7f060011;

    public static int maplibre_locationComponentTrackingInitialMoveThreshold = 0x7f060012;

    public static int maplibre_locationComponentTrackingMultiFingerMoveThreshold = 0x7f060013;

    public static int maplibre_minimum_angled_scale_speed = 0x7f060014;

    public static int maplibre_minimum_angular_velocity = 0x7f060015;

    public static int maplibre_minimum_move_threshold = 0x7f060016;

    public static int maplibre_minimum_scale_span_when_rotating = 0x7f060017;

    public static int maplibre_minimum_scale_speed = 0x7f060018;

    public static int maplibre_minimum_scale_velocity = 0x7f060019;

    public static int maplibre_my_locationview_outer_circle = 0x7f06001a;

    public static int maplibre_ninety_two_dp = 0x7f06001b;

    public static int notification_action_icon_size = 0x7f06001c;

    public static int notification_action_text_size = 0x7f06001d;

    public static int notification_big_circle_margin = 0x7f06001e;

    public static int notification_content_margin_start = 0x7f06001f;

    public static int notification_large_icon_height = 0x7f060020;

    public static int notification_large_icon_width = 0x7f060021;

    public static int notification_main_column_padding_top = 0x7f060022;

    public static int notification_media_narrow_margin = 0x7f060023;

    public static int notification_right_icon_size = 0x7f060024;

    public static int notification_right_side_padding_top = 0x7f060025;

    public static int notification_small_icon_background_padding = 0x7f060026;

    public static int notification_small_icon_size_as_large = 0x7f060027;

    public static int notification_subtext_size = 0x7f060028;

    public static int notification_top_pad = 0x7f060029;

    public static int notification_top_pad_large_text = 0x7f06002a;

    private dimen() {}
  }

  public static final class drawable {
    public static int common_full_open_on_phone = 0x7f070000;

    public static int common_google_signin_btn_icon_dark = 0x7f070001;

    public static int common_google_signin_btn_icon_dark_focused = 0x7f070002;

    public static int common_google_signin_btn_icon_dark_normal = 0x7f070003;

    public static int common_google_signin_btn_icon_dark_normal_background = 0x7f070004;

    public static int common_google_signin_btn_icon_disabled = 0x7f070005;

    public static int common_google_signin_btn_icon_light = 0x7f070006;

    public static int common_google_signin_btn_icon_light_focused = 0x7f070007;

    public static int common_google_signin_btn_icon_light_normal = 0x7f070008;

    public static int common_google_signin_btn_icon_light_normal_background = 0x7f070009;

    public static int common_google_signin_btn_text_dark = 0x7f07000a;

    public static int common_google_signin_btn_text_dark_focused = 0x7f07000b;

    public static int common_google_signin_btn_text_dark_normal = 0x7f07000c;

    public static int common_google_signin_btn_text_dark_normal_background = 0x7f07000d;

    public static int common_google_signin_btn_text_disabled = 0x7f07000e;

    public static int common_google_signin_btn_text_light = 0x7f07000f;

    public static int common_google_signin_btn_text_light_focused = 0x7f070010;

    public static int common_google_signin_btn_text_light_normal = 0x7f070011;

    public static int common_google_signin_btn_text_light_normal_background = 0x7f070012;

    public static int googleg_disabled_color_18 = 0x7f070013;

    public static int googleg_standard_color_18 = 0x7f070014;

    public static int ic_call_answer = 0x7f070015;

    public static int ic_call_answer_low = 0x7f070016;

    public static int ic_call_answer_video = 0x7f070017;

    public static int ic_call_answer_video_low = 0x7f070018;

    public static int ic_call_decline = 0x7f070019;

    public static int ic_call_decline_low = 0x7f07001a;

    public static int maplibre_compass_icon = 0x7f07001d;

    public static int maplibre_info_bg_selector = 0x7f07001e;

    public static int maplibre_info_icon_default = 0x7f07001f;

    public static int maplibre_info_icon_selected = 0x7f070020;

    public static int maplibre_logo_helmet = 0x7f070021;

    public static int maplibre_logo_icon = 0x7f070022;

    public static int maplibre_marker_icon_default = 0x7f070023;

    public static int maplibre_markerview_icon_default = 0x7f070024;

    public static int maplibre_mylocation_bg_shape = 0x7f070025;

    public static int maplibre_mylocation_icon_bearing = 0x7f070026;

    public static int maplibre_mylocation_icon_default = 0x7f070027;

    public static int maplibre_popup_window_transparent = 0x7f070028;

    public static int maplibre_rounded_corner = 0x7f070029;

    public static int maplibre_user_bearing_icon = 0x7f07002a;

    public static int maplibre_user_icon = 0x7f07002b;

    public static int maplibre_user_icon_shadow = 0x7f07002c;

    public static int maplibre_user_icon_stale = 0x7f07002d;

    public static int maplibre_user_puck_icon = 0x7f07002e;

    public static int maplibre_user_stroke_icon = 0x7f07002f;

    public static int notification_action_background = 0x7f070030;

    public static int notification_bg = 0x7f070031;

    public static int notification_bg_low = 0x7f070032;

    public static int notification_bg_low_normal = 0x7f070033;

    public static int notification_bg_low_pressed = 0x7f070034;

    public static int notification_bg_normal = 0x7f070035;

    public static int notification_bg_normal_pressed = 0x7f070036;

    public static int notification_icon_background = 0x7f070037;

    public static int notification_oversize_large_icon_bg = 0x7f070038;

    public static int notification_template_icon_bg = 0x7f070039;

    public static int notification_template_icon_low_bg = 0x7f07003a;

    public static int notification_tile_bg = 0x7f07003b;

    public static int notify_panel_notification_icon_bg = 0x7f07003c;

    private drawable() {}
  }

  public static final class id {
    public static int accessibility_action_clickable_span = 0x7f080000;

    public static int accessibility_custom_action_0 = 0x7f080001;

    public static int accessibility_custom_action_1 = 0x7f080002;

    public static int accessibility_custom_action_10 = 0x7f080003;

    public static int accessibility_custom_action_11 = 0x7f080004;

    public static int accessibility_custom_action_12 = 0x7f080005;

    public static int accessibility_custom_action_13 = 0x7f080006;

    public static int accessibility_custom_action_14 = 0x7f080007;

    public static int accessibility_custom_action_15 = 0x7f080008;

    public static int accessibility_custom_action_16 = 0x7f080009;

    public static int accessibility_custom_action_17 = 0x7f08000a;

    public static int accessibility_custom_action_18 = 0x7f08000b;

    public static int accessibility_custom_action_19 = 0x7f08000c;

    public static int accessibility_custom_action_2 = 0x7f08000d;

    public static int accessibility_custom_action_20 = 0x7f08000e;

    public static int accessibility_custom_action_21 = 0x7f08000f;

    public static int accessibility_custom_action_22 = 0x7f080010;

    public static int accessibility_custom_action_23 = 0x7f080011;

    public static int accessibility_custom_action_24 = 0x7f080012;

    public static int accessibility_custom_action_25 = 0x7f080013;

    public static int accessibility_custom_action_26 = 0x7f080014;

    public static int accessibility_custom_action_27 = 0x7f080015;

    public static int accessibility_custom_action_28 = 0x7f080016;

    public static int accessibility_custom_action_29 = 0x7f080017;

    public static int accessibility_custom_action_3 = 0x7f080018;

    public static int accessibility_custom_action_30 = 0x7f080019;

    public static int accessibility_custom_action_31 = 0x7f08001a;

    public static int accessibility_custom_action_4 = 0x7f08001b;

    public static int accessibility_custom_action_5 = 0x7f08001c;

    public static int accessibility_custom_action_6 = 0x7f08001d;

    public static int accessibility_custom_action_7 = 0x7f08001e;

    public static int accessibility_custom_action_8 = 0x7f08001f;

    public static int accessibility_custom_action_9 = 0x7f080020;

    public static int action_container = 0x7f080021;

    public static int action_divider = 0x7f080022;

    public static int action_image = 0x7f080023;

    public static int action_text = 0x7f080024;

    public static int actions = 0x7f080025;

    public static int adjust_height = 0x7f080026;

    public static int adjust_width = 0x7f080027;

    public static int androidx_compose_ui_view_composition_context = 0x7f080028;

    public static int async = 0x7f080029;

    public static int auto = 0x7f08002a;

    public static int blocking = 0x7f08002b;

    public static int bottom = 0x7f08002c;

    public static int chronometer = 0x7f080030;

    public static int compose_view_saveable_id_tag = 0x7f080033;

    public static int consume_window_insets_tag = 0x7f080034;

    public static int dark = 0x7f080035;

    public static int dialog_button = 0x7f080036;

    public static int edit_text_id = 0x7f080037;

    public static int forever = 0x7f08003c;

    public static int fragment_container_view_tag = 0x7f08003d;

    public static int hide_graphics_layer_in_inspector_tag = 0x7f08003e;

    public static int hide_ime_id = 0x7f08003f;

    public static int hide_in_inspector_tag = 0x7f080040;

    public static int icon = 0x7f080041;

    public static int icon_group = 0x7f080042;

    public static int icon_only = 0x7f080043;

    public static int image = 0x7f080044;

    public static int info = 0x7f080045;

    public static int infowindow_description = 0x7f080046;

    public static int infowindow_title = 0x7f080047;

    public static int inspection_slot_table_set = 0x7f080048;

    public static int italic = 0x7f08004a;

    public static int left = 0x7f08004b;

    public static int light = 0x7f08004c;

    public static int line1 = 0x7f08004d;

    public static int line3 = 0x7f08004e;

    public static int none = 0x7f08004f;

    public static int normal = 0x7f080050;

    public static int notification_background = 0x7f080051;

    public static int notification_main_column = 0x7f080052;

    public static int notification_main_column_container = 0x7f080053;

    public static int report_drawn = 0x7f080055;

    public static int right = 0x7f080056;

    public static int right_icon = 0x7f080057;

    public static int right_side = 0x7f080058;

    public static int special_effects_controller_view_tag = 0x7f080059;

    public static int standard = 0x7f08005a;

    public static int tag_accessibility_actions = 0x7f08005c;

    public static int tag_accessibility_clickable_spans = 0x7f08005d;

    public static int tag_accessibility_heading = 0x7f08005e;

    public static int tag_accessibility_pane_title = 0x7f08005f;

    public static int tag_on_apply_window_listener = 0x7f080060;

    public static int tag_on_receive_content_listener = 0x7f080061;

    public static int tag_on_receive_content_mime_types = 0x7f080062;

    public static int tag_screen_reader_focusable = 0x7f080063;

    public static int tag_state_description = 0x7f080064;

    public static int tag_transition_group = 0x7f080065;

    public static int tag_unhandled_key_event_manager = 0x7f080066;

    public static int tag_unhandled_key_listeners = 0x7f080067;

    public static int tag_window_insets_animation_callback = 0x7f080068;

    public static int text = 0x7f080069;

    public static int text2 = 0x7f08006a;

    public static int time = 0x7f08006b;

    public static int title = 0x7f08006c;

    public static int top = 0x7f08006d;

    public static int view_tree_lifecycle_owner = 0x7f08006e;

    public static int view_tree_on_back_pressed_dispatcher_owner = 0x7f08006f;

    public static int view_tree_saved_state_registry_owner = 0x7f080070;

    public static int view_tree_view_model_store_owner = 0x7f080071;

    public static int visible_removing_fragment_view_tag = 0x7f080072;

    public static int wide = 0x7f080073;

    public static int wrapped_composition_tag = 0x7f080074;

    private id() {}
  }

  public static final class integer {
    public static int google_play_services_version = 0x7f090000;

    public static int m3c_window_layout_in_display_cutout_mode = 0x7f090001;

    public static int status_bar_notification_info_maxnum = 0x7f090002;

    private integer() {}
  }

  public static final class layout {
    public static int custom_dialog = 0x7f0a0000;

    public static int ime_base_split_test_activity = 0x7f0a0001;

    public static int ime_secondary_split_test_activity = 0x7f0a0002;

    public static int maplibre_attribution_list_item = 0x7f0a0003;

    public static int maplibre_infowindow_content = 0x7f0a0004;

    public static int maplibre_view_image_marker = 0x7f0a0005;

    public static int notification_action = 0x7f0a0006;

    public static int notification_action_tombstone = 0x7f0a0007;

    public static int notification_template_custom_big = 0x7f0a0008;

    public static int notification_template_icon_group = 0x7f0a0009;

    public static int notification_template_part_chronometer = 0x7f0a000a;

    public static int notification_template_part_time = 0x7f0a000b;

    private layout() {}
  }

  public static final class string {
    public static int compass_title = 0x7f0c0303;

    public static int score_intro = 0x7f0c0304;

    public static int score_players = 0x7f0c0305;

    public static int score_by_average = 0x7f0c0306;

    public static int score_by_total = 0x7f0c0307;

    public static int score_people = 0x7f0c0308;

    public static int mute_proof_date = 0x7f0c0309;

    public static int mute_lease_until = 0x7f0c030a;

    public static int home_now = 0x7f0c030b;

    public static int home_not_now = 0x7f0c030c;

    public static int access_private_open = 0x7f0c0000;

    public static int accessproof_back_to_the_map = 0x7f0c0001;

    public static int accessproof_checking_the_photo = 0x7f0c0002;

    public static int accessproof_closes = 0x7f0c0003;

    public static int accessproof_days = 0x7f0c0004;

    public static int accessproof_every_day = 0x7f0c0005;

    public static int accessproof_mon_fri = 0x7f0c0006;

    public static int accessproof_no_people_in_the_photo_please = 0x7f0c0007;

    public static int accessproof_open_to_everyone = 0x7f0c0008;

    public static int accessproof_open_with_posted_hours = 0x7f0c0009;

    public static int accessproof_opens = 0x7f0c000a;

    public static int accessproof_residents_or_members_only = 0x7f0c000b;

    public static int accessproof_retake = 0x7f0c000c;

    public static int accessproof_save = 0x7f0c000d;

    public static int accessproof_saved_trails_here_now_follow_what = 0x7f0c000e;

    public static int accessproof_show_it_s_open = 0x7f0c000f;

    public static int accessproof_there_s_a_person_in_the = 0x7f0c0010;

    public static int accessproof_use_times_like_06_00_and = 0x7f0c0011;

    public static int accessproof_weekends = 0x7f0c0012;

    public static int accessproof_what_does_it_show = 0x7f0c0013;

    public static int androidx_startup = 0x7f0c0014;

    public static int battery_cost_hour = 0x7f0c0015;

    public static int beta_err_other = 0x7f0c0016;

    public static int beta_invite_offline = 0x7f0c0017;

    public static int bolster_later = 0x7f0c0018;

    public static int bolster_no = 0x7f0c0019;

    public static int bolster_patch_n = 0x7f0c001a;

    public static int bolster_rivals = 0x7f0c001b;

    public static int cal_g_attack_failed = 0x7f0c001c;

    public static int cal_g_bolstered = 0x7f0c001d;

    public static int cal_g_claimed = 0x7f0c001e;

    public static int cal_g_dares = 0x7f0c001f;

    public static int cal_g_defended = 0x7f0c0020;

    public static int cal_g_earned = 0x7f0c0021;

    public static int cal_g_fortified = 0x7f0c0022;

    public static int cal_g_loading = 0x7f0c0023;

    public static int cal_g_lost = 0x7f0c0024;

    public static int cal_g_none = 0x7f0c0025;

    public static int cal_g_offline = 0x7f0c0026;

    public static int cal_g_points = 0x7f0c0027;

    public static int cal_g_rank = 0x7f0c0028;

    public static int cal_g_spent = 0x7f0c0029;

    public static int cal_g_taken = 0x7f0c002a;

    public static int cal_g_tie = 0x7f0c002b;

    public static int cal_game_title = 0x7f0c002c;

    public static int cal_next = 0x7f0c002d;

    public static int cal_prev = 0x7f0c002e;

    public static int call_notification_answer_action = 0x7f0c002f;

    public static int call_notification_answer_video_action = 0x7f0c0030;

    public static int call_notification_decline_action = 0x7f0c0031;

    public static int call_notification_hang_up_action = 0x7f0c0032;

    public static int call_notification_incoming_text = 0x7f0c0033;

    public static int call_notification_ongoing_text = 0x7f0c0034;

    public static int call_notification_screening_text = 0x7f0c0035;

    public static int close_drawer = 0x7f0c0036;

    public static int close_sheet = 0x7f0c0037;

    public static int common_google_play_services_enable_button = 0x7f0c0038;

    public static int common_google_play_services_enable_text = 0x7f0c0039;

    public static int common_google_play_services_enable_title = 0x7f0c003a;

    public static int common_google_play_services_install_button = 0x7f0c003b;

    public static int common_google_play_services_install_text = 0x7f0c003c;

    public static int common_google_play_services_install_title = 0x7f0c003d;

    public static int common_google_play_services_notification_channel_name = 0x7f0c003e;

    public static int common_google_play_services_notification_ticker = 0x7f0c003f;

    public static int common_google_play_services_unknown_issue = 0x7f0c0040;

    public static int common_google_play_services_unsupported_text = 0x7f0c0041;

    public static int common_google_play_services_update_button = 0x7f0c0042;

    public static int common_google_play_services_update_text = 0x7f0c0043;

    public static int common_google_play_services_update_title = 0x7f0c0044;

    public static int common_google_play_services_updating_text = 0x7f0c0045;

    public static int common_google_play_services_wear_update_text = 0x7f0c0046;

    public static int common_open_on_phone = 0x7f0c0047;

    public static int common_signin_button_text = 0x7f0c0048;

    public static int common_signin_button_text_long = 0x7f0c0049;

    public static int compass_east = 0x7f0c004a;

    public static int compass_north = 0x7f0c004b;

    public static int compass_south = 0x7f0c004c;

    public static int compass_west = 0x7f0c004d;

    public static int default_error_message = 0x7f0c004e;

    public static int default_popup_window_title = 0x7f0c004f;

    public static int digest_channel = 0x7f0c0050;

    public static int digest_claimed = 0x7f0c0051;

    public static int digest_defended = 0x7f0c0052;

    public static int digest_details = 0x7f0c0053;

    public static int digest_failed = 0x7f0c0054;

    public static int digest_lost = 0x7f0c0055;

    public static int digest_needs = 0x7f0c0056;

    public static int digest_points = 0x7f0c0057;

    public static int digest_story_battle = 0x7f0c0058;

    public static int digest_story_bolster = 0x7f0c0059;

    public static int digest_story_claimed = 0x7f0c005a;

    public static int digest_story_defended = 0x7f0c005b;

    public static int digest_story_lost = 0x7f0c005c;

    public static int digest_story_points = 0x7f0c005d;

    public static int digest_story_swap = 0x7f0c005e;

    public static int digest_story_taken = 0x7f0c005f;

    public static int digest_story_ties = 0x7f0c0060;

    public static int digest_story_town = 0x7f0c0061;

    public static int digest_taken = 0x7f0c0062;

    public static int digest_ties = 0x7f0c0063;

    public static int digest_title = 0x7f0c0064;

    public static int digest_town = 0x7f0c0065;

    public static int digest_under_battle = 0x7f0c0066;

    public static int dir_e = 0x7f0c0067;

    public static int dir_here = 0x7f0c0068;

    public static int dir_n = 0x7f0c0069;

    public static int dir_ne = 0x7f0c006a;

    public static int dir_nw = 0x7f0c006b;

    public static int dir_s = 0x7f0c006c;

    public static int dir_se = 0x7f0c006d;

    public static int dir_sw = 0x7f0c006e;

    public static int dir_w = 0x7f0c006f;

    public static int dropdown_menu = 0x7f0c0070;

    public static int encounter_close = 0x7f0c0071;

    public static int friend_accept_all = 0x7f0c0072;

    public static int friend_ask_desc = 0x7f0c0073;

    public static int friend_asks_many = 0x7f0c0074;

    public static int friend_asks_note = 0x7f0c0075;

    public static int friend_asks_one = 0x7f0c0076;

    public static int friend_decline = 0x7f0c0077;

    public static int friends_accept = 0x7f0c0078;

    public static int friends_add_hint = 0x7f0c0079;

    public static int friends_ask = 0x7f0c007a;

    public static int friends_child_note = 0x7f0c007b;

    public static int friends_claim = 0x7f0c007c;

    public static int friends_close_city = 0x7f0c007d;

    public static int friends_close_home = 0x7f0c007e;

    public static int friends_close_neighborhood = 0x7f0c007f;

    public static int friends_close_note = 0x7f0c0080;

    public static int friends_close_recent = 0x7f0c0081;

    public static int friends_findable = 0x7f0c0082;

    public static int friends_help = 0x7f0c0083;

    public static int friends_helping = 0x7f0c0084;

    public static int friends_home_hex = 0x7f0c0085;

    public static int friends_join_button = 0x7f0c0086;

    public static int friends_join_first = 0x7f0c0087;

    public static int friends_note = 0x7f0c0088;

    public static int friends_offline = 0x7f0c0089;

    public static int friends_pick_name = 0x7f0c008a;

    public static int friends_recent_hex = 0x7f0c008b;

    public static int friends_remove = 0x7f0c008c;

    public static int friends_title = 0x7f0c008d;

    public static int friends_waiting = 0x7f0c008e;

    public static int friends_your_name = 0x7f0c008f;

    public static int gameapp_you = 0x7f0c0195;

    public static int home_change = 0x7f0c0196;

    public static int home_change_note = 0x7f0c0197;

    public static int home_citizen = 0x7f0c0198;

    public static int home_citizen_how = 0x7f0c0199;

    public static int home_line = 0x7f0c019a;

    public static int home_metro = 0x7f0c019b;

    public static int home_not_set = 0x7f0c019c;

    public static int home_pick = 0x7f0c019d;

    public static int home_search_hint = 0x7f0c019e;

    public static int home_title = 0x7f0c019f;

    public static int in_progress = 0x7f0c01a0;

    public static int indeterminate = 0x7f0c01a1;

    public static int intro_ok = 0x7f0c01a2;

    public static int key_button_desc = 0x7f0c01a3;

    public static int land_if_it_s_open_to_everyone = 0x7f0c01a4;

    public static int land_looks_like_it_s_inside_a = 0x7f0c01a5;

    public static int land_private_open = 0x7f0c01a6;

    public static int land_you_marked_this_as_not_public = 0x7f0c01a7;

    public static int land_your_photo_shows_it_s_for = 0x7f0c01a8;

    public static int level_battle = 0x7f0c01a9;

    public static int level_challenge_for = 0x7f0c01aa;

    public static int level_citizen_tag = 0x7f0c01ab;

    public static int level_claim_for = 0x7f0c01ac;

    public static int level_held_by = 0x7f0c01ad;

    public static int level_home_tag = 0x7f0c01ae;

    public static int level_mine = 0x7f0c01af;

    public static int level_no_home = 0x7f0c01b0;

    public static int level_none_here = 0x7f0c01b1;

    public static int level_own_counts = 0x7f0c01b2;

    public static int level_points = 0x7f0c01b3;

    public static int level_tapped = 0x7f0c01b4;

    public static int level_taps = 0x7f0c01b5;

    public static int level_wild = 0x7f0c01b6;

    public static int m3c_bottom_sheet_collapse_description = 0x7f0c01b7;

    public static int m3c_bottom_sheet_dismiss_description = 0x7f0c01b8;

    public static int m3c_bottom_sheet_drag_handle_description = 0x7f0c01b9;

    public static int m3c_bottom_sheet_expand_description = 0x7f0c01ba;

    public static int m3c_bottom_sheet_pane_title = 0x7f0c01bb;

    public static int m3c_date_input_headline = 0x7f0c01bc;

    public static int m3c_date_input_headline_description = 0x7f0c01bd;

    public static int m3c_date_input_invalid_for_pattern = 0x7f0c01be;

    public static int m3c_date_input_invalid_not_allowed = 0x7f0c01bf;

    public static int m3c_date_input_invalid_year_range = 0x7f0c01c0;

    public static int m3c_date_input_label = 0x7f0c01c1;

    public static int m3c_date_input_no_input_description = 0x7f0c01c2;

    public static int m3c_date_input_title = 0x7f0c01c3;

    public static int m3c_date_picker_headline = 0x7f0c01c4;

    public static int m3c_date_picker_headline_description = 0x7f0c01c5;

    public static int m3c_date_picker_navigate_to_year_description = 0x7f0c01c6;

    public static int m3c_date_picker_no_selection_description = 0x7f0c01c7;

    public static int m3c_date_picker_scroll_to_earlier_years = 0x7f0c01c8;

    public static int m3c_date_picker_scroll_to_later_years = 0x7f0c01c9;

    public static int m3c_date_picker_switch_to_calendar_mode = 0x7f0c01ca;

    public static int m3c_date_picker_switch_to_day_selection = 0x7f0c01cb;

    public static int m3c_date_picker_switch_to_input_mode = 0x7f0c01cc;

    public static int m3c_date_picker_switch_to_next_month = 0x7f0c01cd;

    public static int m3c_date_picker_switch_to_previous_month = 0x7f0c01ce;

    public static int m3c_date_picker_switch_to_year_selection = 0x7f0c01cf;

    public static int m3c_date_picker_title = 0x7f0c01d0;

    public static int m3c_date_picker_today_description = 0x7f0c01d1;

    public static int m3c_date_picker_year_picker_pane_title = 0x7f0c01d2;

    public static int m3c_date_range_input_invalid_range_input = 0x7f0c01d3;

    public static int m3c_date_range_input_title = 0x7f0c01d4;

    public static int m3c_date_range_picker_day_in_range = 0x7f0c01d5;

    public static int m3c_date_range_picker_end_headline = 0x7f0c01d6;

    public static int m3c_date_range_picker_scroll_to_next_month = 0x7f0c01d7;

    public static int m3c_date_range_picker_scroll_to_previous_month = 0x7f0c01d8;

    public static int m3c_date_range_picker_start_headline = 0x7f0c01d9;

    public static int m3c_date_range_picker_title = 0x7f0c01da;

    public static int m3c_dialog = 0x7f0c01db;

    public static int m3c_dropdown_menu_collapsed = 0x7f0c01dc;

    public static int m3c_dropdown_menu_expanded = 0x7f0c01dd;

    public static int m3c_dropdown_menu_toggle = 0x7f0c01de;

    public static int m3c_search_bar_search = 0x7f0c01df;

    public static int m3c_snackbar_dismiss = 0x7f0c01e0;

    public static int m3c_suggestions_available = 0x7f0c01e1;

    public static int m3c_time_picker_am = 0x7f0c01e2;

    public static int m3c_time_picker_hour = 0x7f0c01e3;

    public static int m3c_time_picker_hour_24h_suffix = 0x7f0c01e4;

    public static int m3c_time_picker_hour_selection = 0x7f0c01e5;

    public static int m3c_time_picker_hour_suffix = 0x7f0c01e6;

    public static int m3c_time_picker_hour_text_field = 0x7f0c01e7;

    public static int m3c_time_picker_minute = 0x7f0c01e8;

    public static int m3c_time_picker_minute_selection = 0x7f0c01e9;

    public static int m3c_time_picker_minute_suffix = 0x7f0c01ea;

    public static int m3c_time_picker_minute_text_field = 0x7f0c01eb;

    public static int m3c_time_picker_period_toggle_description = 0x7f0c01ec;

    public static int m3c_time_picker_pm = 0x7f0c01ed;

    public static int m3c_tooltip_long_press_label = 0x7f0c01ee;

    public static int m3c_tooltip_pane_description = 0x7f0c01ef;

    public static int map_level_city = 0x7f0c01f0;

    public static int map_level_country = 0x7f0c01f1;

    public static int map_level_hood = 0x7f0c01f2;

    public static int map_level_state = 0x7f0c01f3;

    public static int map_level_title = 0x7f0c01f4;

    public static int map_level_town = 0x7f0c01f5;

    public static int map_level_you = 0x7f0c01f6;

    public static int map_list_empty = 0x7f0c01f7;

    public static int map_list_open = 0x7f0c01f8;

    public static int map_list_title = 0x7f0c01f9;

    public static int map_list_where = 0x7f0c01fa;

    public static int map_tilt_off = 0x7f0c01fb;

    public static int map_tilt_on = 0x7f0c01fc;

    public static int map_tilt_saver = 0x7f0c01fd;

    public static int maplibre_attributionErrorNoBrowser = 0x7f0c01fe;

    public static int maplibre_attributionsDialogTitle = 0x7f0c01ff;

    public static int maplibre_attributionsIconContentDescription = 0x7f0c0200;

    public static int maplibre_compassContentDescription = 0x7f0c0201;

    public static int maplibre_mapActionDescription = 0x7f0c0202;

    public static int maplibre_myLocationViewContentDescription = 0x7f0c0203;

    public static int maplibre_offline_error_region_definition_invalid = 0x7f0c0204;

    public static int mapscreen_refresh = 0x7f0c0205;

    public static int mapscreen_wilderness = 0x7f0c0206;

    public static int mode_pick = 0x7f0c0207;

    public static int mute_card_body = 0x7f0c0208;

    public static int mute_card_title = 0x7f0c0209;

    public static int mute_doc_chosen = 0x7f0c020a;

    public static int mute_doc_too_big = 0x7f0c020b;

    public static int mute_err_cooldown = 0x7f0c020c;

    public static int mute_err_date = 0x7f0c020d;

    public static int mute_err_lease = 0x7f0c020e;

    public static int mute_err_old = 0x7f0c020f;

    public static int mute_err_other = 0x7f0c0210;

    public static int mute_err_tenant = 0x7f0c0211;

    public static int mute_held = 0x7f0c0212;

    public static int mute_issued = 0x7f0c0213;

    public static int mute_lease_end = 0x7f0c0214;

    public static int mute_need_place = 0x7f0c0215;

    public static int mute_overlay_card = 0x7f0c0216;

    public static int mute_pick_doc = 0x7f0c0217;

    public static int mute_privacy = 0x7f0c0218;

    public static int mute_proof_deed = 0x7f0c0219;

    public static int mute_proof_label = 0x7f0c021a;

    public static int mute_proof_lease = 0x7f0c021b;

    public static int mute_proof_registry = 0x7f0c021c;

    public static int mute_proof_tax = 0x7f0c021d;

    public static int mute_proof_title = 0x7f0c021e;

    public static int mute_renew = 0x7f0c021f;

    public static int mute_send = 0x7f0c0220;

    public static int mute_start = 0x7f0c0221;

    public static int mute_status_open = 0x7f0c0222;

    public static int mute_status_rejected = 0x7f0c0223;

    public static int mute_unmute = 0x7f0c0224;

    public static int mute_unmute_note = 0x7f0c0225;

    public static int navigation_menu = 0x7f0c0226;

    public static int not_selected = 0x7f0c0227;

    public static int notify_header = 0x7f0c0228;

    public static int notify_waiting_desc = 0x7f0c0229;

    public static int own_challenging = 0x7f0c022a;

    public static int own_friend = 0x7f0c022b;

    public static int own_hidden = 0x7f0c022c;

    public static int own_mine = 0x7f0c022d;

    public static int own_mine_battle = 0x7f0c022e;

    public static int own_rival = 0x7f0c022f;

    public static int own_team = 0x7f0c0230;

    public static int own_team_battle = 0x7f0c0231;

    public static int patch_add_burn = 0x7f0c0232;

    public static int patch_add_burn_go = 0x7f0c0233;

    public static int patch_answer_body = 0x7f0c0234;

    public static int patch_answer_title = 0x7f0c0235;

    public static int patch_answer_today = 0x7f0c0236;

    public static int patch_answer_tomorrow = 0x7f0c0237;

    public static int patch_battle_challenger = 0x7f0c0238;

    public static int patch_battle_keeper = 0x7f0c0239;

    public static int patch_battle_on = 0x7f0c023a;

    public static int patch_burn = 0x7f0c023b;

    public static int patch_challenge = 0x7f0c023c;

    public static int patch_challenge_body = 0x7f0c023d;

    public static int patch_checking = 0x7f0c023e;

    public static int patch_claim = 0x7f0c023f;

    public static int patch_claim_cost = 0x7f0c0240;

    public static int patch_claim_here = 0x7f0c0241;

    public static int patch_claimed = 0x7f0c0242;

    public static int patch_contests_off = 0x7f0c0243;

    public static int patch_defend = 0x7f0c0244;

    public static int patch_fortify = 0x7f0c0245;

    public static int patch_fortify_body = 0x7f0c0246;

    public static int patch_fortify_mine = 0x7f0c0247;

    public static int patch_held_by = 0x7f0c0248;

    public static int patch_in_line = 0x7f0c0249;

    public static int patch_keep = 0x7f0c024a;

    public static int patch_line_count = 0x7f0c024b;

    public static int patch_line_join = 0x7f0c024c;

    public static int patch_line_place = 0x7f0c024d;

    public static int patch_locked = 0x7f0c024e;

    public static int patch_long_note = 0x7f0c024f;

    public static int patch_long_toggle = 0x7f0c0250;

    public static int patch_need_more_days = 0x7f0c0251;

    public static int patch_need_one_day = 0x7f0c0252;

    public static int patch_not_enough = 0x7f0c0253;

    public static int patch_notify_body = 0x7f0c0254;

    public static int patch_notify_channel = 0x7f0c0255;

    public static int patch_notify_title = 0x7f0c0256;

    public static int patch_pending_mine = 0x7f0c0257;

    public static int patch_pending_other = 0x7f0c0258;

    public static int patch_points_line = 0x7f0c0259;

    public static int patch_ready_ago = 0x7f0c025a;

    public static int patch_ready_away = 0x7f0c025b;

    public static int patch_ready_chip = 0x7f0c025c;

    public static int patch_ready_claim = 0x7f0c025d;

    public static int patch_ready_days = 0x7f0c025e;

    public static int patch_ready_empty = 0x7f0c025f;

    public static int patch_ready_hint = 0x7f0c0260;

    public static int patch_ready_show = 0x7f0c0261;

    public static int patch_ready_title = 0x7f0c0262;

    public static int patch_ready_today = 0x7f0c0263;

    public static int patch_ready_yesterday = 0x7f0c0264;

    public static int patch_release = 0x7f0c0265;

    public static int patch_release_ask = 0x7f0c0266;

    public static int patch_release_yes = 0x7f0c0267;

    public static int patch_reopens = 0x7f0c0268;

    public static int patch_retreat = 0x7f0c0269;

    public static int patch_retreat_sure = 0x7f0c026a;

    public static int patch_retreating = 0x7f0c026b;

    public static int patch_sealed = 0x7f0c026c;

    public static int patch_settling_now = 0x7f0c026d;

    public static int patch_summary_answer = 0x7f0c026e;

    public static int patch_summary_attacking = 0x7f0c026f;

    public static int patch_summary_none = 0x7f0c0270;

    public static int patch_summary_points = 0x7f0c0271;

    public static int patch_summary_row = 0x7f0c0272;

    public static int patch_summary_title = 0x7f0c0273;

    public static int patch_taken = 0x7f0c0274;

    public static int patch_too_low = 0x7f0c0275;

    public static int patch_vis_friends = 0x7f0c0276;

    public static int patch_vis_only_me = 0x7f0c0277;

    public static int patch_vis_public = 0x7f0c0278;

    public static int patch_wild = 0x7f0c0279;

    public static int patch_yours = 0x7f0c027a;

    public static int photo_zoom_close = 0x7f0c027b;

    public static int photo_zoom_hint = 0x7f0c027c;

    public static int photo_zoom_open = 0x7f0c027d;

    public static int range_end = 0x7f0c027e;

    public static int range_start = 0x7f0c027f;

    public static int score_countries = 0x7f0c0280;

    public static int score_evolve = 0x7f0c0281;

    public static int score_expand = 0x7f0c0282;

    public static int score_exploit = 0x7f0c0283;

    public static int score_explore = 0x7f0c0284;

    public static int score_in = 0x7f0c0285;

    public static int score_rank_as_of = 0x7f0c0286;

    public static int score_rank_in = 0x7f0c0287;

    public static int score_rank_offline = 0x7f0c0288;

    public static int score_rank_world = 0x7f0c0289;

    public static int score_tab_cities = 0x7f0c028a;

    public static int score_tab_counties = 0x7f0c028b;

    public static int score_tab_departments = 0x7f0c028c;

    public static int score_tab_municipalities = 0x7f0c028d;

    public static int score_tab_neighborhoods = 0x7f0c028e;

    public static int score_tab_state_groups = 0x7f0c028f;

    public static int score_tab_states = 0x7f0c0290;

    public static int score_tab_world_regions = 0x7f0c0291;

    public static int score_team_bonus = 0x7f0c0292;

    public static int score_team_points = 0x7f0c0293;

    public static int score_title = 0x7f0c0294;

    public static int score_total = 0x7f0c0295;

    public static int score_where_you_stand = 0x7f0c0296;

    public static int score_world = 0x7f0c0297;

    public static int score_you = 0x7f0c0298;

    public static int score_yours = 0x7f0c0299;

    public static int selected = 0x7f0c029a;

    public static int sight_body = 0x7f0c029b;

    public static int sight_not_now = 0x7f0c029c;

    public static int sight_on = 0x7f0c029d;

    public static int sight_refused = 0x7f0c029e;

    public static int sight_team_battle = 0x7f0c029f;

    public static int sight_title = 0x7f0c02a0;

    public static int sight_truce_left = 0x7f0c02a1;

    public static int sight_turn_off = 0x7f0c02a2;

    public static int sight_turn_on = 0x7f0c02a3;

    public static int state_empty = 0x7f0c02a4;

    public static int state_off = 0x7f0c02a5;

    public static int state_on = 0x7f0c02a6;

    public static int status_bar_notification_info_overflow = 0x7f0c02a7;

    public static int story_book = 0x7f0c02a8;

    public static int story_chapter = 0x7f0c02a9;

    public static int story_haiku = 0x7f0c02aa;

    public static int story_line = 0x7f0c02ab;

    public static int story_none = 0x7f0c02ac;

    public static int story_odyssey = 0x7f0c02ad;

    public static int story_page = 0x7f0c02ae;

    public static int story_poem = 0x7f0c02af;

    public static int story_saga = 0x7f0c02b0;

    public static int story_title = 0x7f0c02b1;

    public static int style_body = 0x7f0c02b2;

    public static int style_card_title = 0x7f0c02b3;

    public static int style_existing_body = 0x7f0c02b4;

    public static int style_keep = 0x7f0c02b5;

    public static int style_title = 0x7f0c02b6;

    public static int switch_role = 0x7f0c02b7;

    public static int tab = 0x7f0c02b8;

    public static int team_error = 0x7f0c02b9;

    public static int team_few = 0x7f0c02ba;

    public static int team_line = 0x7f0c02bb;

    public static int team_line_hexes = 0x7f0c02bc;

    public static int team_private = 0x7f0c02bd;

    public static int team_roster_title = 0x7f0c02be;

    public static int team_row = 0x7f0c02bf;

    public static int team_show = 0x7f0c02c0;

    public static int team_show_note = 0x7f0c02c1;

    public static int team_title = 0x7f0c02c2;

    public static int team_you = 0x7f0c02c3;

    public static int template_percent = 0x7f0c02c4;

    public static int tooltip_description = 0x7f0c02c5;

    public static int tooltip_label = 0x7f0c02c6;

    public static int turn_body = 0x7f0c02c7;

    public static int turn_follow = 0x7f0c02c8;

    public static int turn_title = 0x7f0c02c9;

    public static int turn_upside = 0x7f0c02ca;

    public static int ui_size_auto = 0x7f0c02cb;

    public static int ui_size_body = 0x7f0c02cc;

    public static int ui_size_large = 0x7f0c02cd;

    public static int ui_size_larger = 0x7f0c02ce;

    public static int ui_size_small = 0x7f0c02cf;

    public static int ui_size_standard = 0x7f0c02d0;

    public static int ui_size_title = 0x7f0c02d1;

    public static int update_allow_body = 0x7f0c02d2;

    public static int update_allow_title = 0x7f0c02d3;

    public static int update_ask_auto = 0x7f0c02d4;

    public static int update_ask_body = 0x7f0c02d5;

    public static int update_ask_show = 0x7f0c02d6;

    public static int update_ask_title = 0x7f0c02d7;

    public static int update_auto_label = 0x7f0c02d8;

    public static int update_auto_off = 0x7f0c02d9;

    public static int update_auto_on = 0x7f0c02da;

    public static int update_available = 0x7f0c02db;

    public static int update_card_title = 0x7f0c02dc;

    public static int update_channel = 0x7f0c02dd;

    public static int update_done_listen = 0x7f0c02de;

    public static int update_done_open = 0x7f0c02df;

    public static int update_done_title = 0x7f0c02e0;

    public static int update_download = 0x7f0c02e1;

    public static int update_downloading = 0x7f0c02e2;

    public static int update_installing = 0x7f0c02e3;

    public static int update_later = 0x7f0c02e4;

    public static int update_log_title = 0x7f0c02e5;

    public static int update_now = 0x7f0c02e6;

    public static int update_progress = 0x7f0c02e7;

    public static int update_ready = 0x7f0c02e8;

    public static int update_ready_manual = 0x7f0c02e9;

    public static int update_version = 0x7f0c02ea;

    public static int walls_amount = 0x7f0c02eb;

    public static int walls_auto = 0x7f0c02ec;

    public static int walls_auto_all = 0x7f0c02ed;

    public static int walls_auto_confirm_palisade = 0x7f0c02ee;

    public static int walls_auto_confirm_stone = 0x7f0c02ef;

    public static int walls_auto_pick = 0x7f0c02f0;

    public static int walls_confirm_palisade = 0x7f0c02f1;

    public static int walls_confirm_stone = 0x7f0c02f2;

    public static int walls_line = 0x7f0c02f3;

    public static int walls_palisade = 0x7f0c02f4;

    public static int walls_power = 0x7f0c02f5;

    public static int walls_power_low = 0x7f0c02f6;

    public static int walls_stone = 0x7f0c02f7;

    public static int walls_stone_done = 0x7f0c02f8;

    public static int walls_summary = 0x7f0c02f9;

    public static int walls_title = 0x7f0c02fa;

    public static int walls_why = 0x7f0c02fb;

    public static int walls_yes = 0x7f0c02fc;

    public static int you_back = 0x7f0c02fd;

    public static int you_sec_account = 0x7f0c02fe;

    public static int you_sec_app = 0x7f0c02ff;

    public static int you_sec_app_hint = 0x7f0c0300;

    public static int you_sec_game = 0x7f0c0301;

    public static int you_sec_privacy = 0x7f0c0302;

    private string() {}
  }

  public static final class style {
    public static int DialogWindowTheme = 0x7f0d0000;

    public static int EdgeToEdgeFloatingDialogTheme = 0x7f0d0001;

    public static int EdgeToEdgeFloatingDialogWindowTheme = 0x7f0d0002;

    public static int FloatingDialogTheme = 0x7f0d0003;

    public static int FloatingDialogWindowTheme = 0x7f0d0004;

    public static int TextAppearance_Compat_Notification = 0x7f0d0005;

    public static int TextAppearance_Compat_Notification_Info = 0x7f0d0006;

    public static int TextAppearance_Compat_Notification_Line2 = 0x7f0d0007;

    public static int TextAppearance_Compat_Notification_Time = 0x7f0d0008;

    public static int TextAppearance_Compat_Notification_Title = 0x7f0d0009;

    public static int Widget_Compat_NotificationActionContainer = 0x7f0d000a;

    public static int Widget_Compat_NotificationActionText = 0x7f0d000b;

    public static int maplibre_LocationComponent = 0x7f0d000c;

    private style() {}
  }

  public static final class styleable {
    public static int[] Capability = { 0x7f030076, 0x7f030078 };

    public static int Capability_queryPatterns;

    public static int Capability_shortcutMatchRequired = 0x00000001;

    public static int[] ColorStateListItem = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f030000, 0x7f030011 };

    public static int ColorStateListItem_alpha = 0x00000003;

    public static int ColorStateListItem_android_alpha = 0x00000001;

    public static int ColorStateListItem_android_color = 0x00000000;

    public static int ColorStateListItem_android_lStar = 0x00000002;

    public static int ColorStateListItem_lStar = 0x00000004;

    public static int[] FontFamily = { 0x7f030005, 0x7f030006, 0x7f030007, 0x7f030008, 0x7f030009, 0x7f03000a, 0x7f03000b };

    public static int FontFamilyFont_android_font = 0x00000000;

    public static int FontFamilyFont_android_fontStyle = 0x00000002;

    public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;

    public static int FontFamilyFont_android_fontWeight = 0x00000001;

    public static int FontFamilyFont_android_ttcIndex = 0x00000003;

    public static int FontFamilyFont_font = 0x00000005;

    public static int FontFamilyFont_fontStyle = 0x00000006;

    public static int FontFamilyFont_fontVariationSettings = 0x00000007;

    public static int FontFamilyFont_fontWeight = 0x00000008;

    public static int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f030004, 0x7f03000c, 0x7f03000d, 0x7f03000e, 0x7f030079 };

    public static int FontFamilyFont_ttcIndex = 0x00000009;

    public static int FontFamily_fontProviderAuthority = 0x00000000;

    public static int FontFamily_fontProviderCerts = 0x00000001;

    public static int FontFamily_fontProviderFetchStrategy = 0x00000002;

    public static int FontFamily_fontProviderFetchTimeout = 0x00000003;

    public static int FontFamily_fontProviderPackage = 0x00000004;

    public static int FontFamily_fontProviderQuery = 0x00000005;

    public static int FontFamily_fontProviderSystemFontFamily = 0x00000006;

    public static int FragmentContainerView_android_name = 0x00000000;

    public static int FragmentContainerView_android_tag = 0x00000001;

    public static int[] FragmentContainerView = { 0x01010003, 0x010100d1 };

    public static int Fragment_android_id = 0x00000001;

    public static int Fragment_android_name = 0x00000000;

    public static int Fragment_android_tag = 0x00000002;

    public static int[] Fragment = { 0x01010003, 0x010100d0, 0x010100d1 };

    public static int GradientColorItem_android_color = 0x00000000;

    public static int GradientColorItem_android_offset = 0x00000001;

    public static int[] GradientColorItem = { 0x010101a5, 0x01010514 };

    public static int GradientColor_android_centerColor = 0x00000007;

    public static int GradientColor_android_centerX = 0x00000003;

    public static int GradientColor_android_centerY = 0x00000004;

    public static int GradientColor_android_endColor = 0x00000001;

    public static int GradientColor_android_endX = 0x0000000a;

    public static int GradientColor_android_endY = 0x0000000b;

    public static int GradientColor_android_gradientRadius = 0x00000005;

    public static int GradientColor_android_startColor = 0x00000000;

    public static int GradientColor_android_startX = 0x00000008;

    public static int GradientColor_android_startY = 0x00000009;

    public static int GradientColor_android_tileMode = 0x00000006;

    public static int[] GradientColor = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };

    public static int GradientColor_android_type = 0x00000002;

    public static int LoadingImageView_circleCrop = 0;

    public static int[] LoadingImageView = { 0x7f030002, 0x7f03000f, 0x7f030010 };

    public static int LoadingImageView_imageAspectRatio = 1;

    public static int LoadingImageView_imageAspectRatioAdjust = 2;

    public static int SignInButton_buttonSize = 0;

    public static int SignInButton_colorScheme = 1;

    public static int[] SignInButton = { 0x7f030001, 0x7f030003, 0x7f030077 };

    public static int SignInButton_scopeUris = 2;

    public static int maplibre_BubbleLayout_maplibre_bl_arrowDirection = 0;

    public static int maplibre_BubbleLayout_maplibre_bl_arrowHeight = 1;

    public static int maplibre_BubbleLayout_maplibre_bl_arrowPosition = 2;

    public static int maplibre_BubbleLayout_maplibre_bl_arrowWidth = 3;

    public static int maplibre_BubbleLayout_maplibre_bl_bubbleColor = 4;

    public static int maplibre_BubbleLayout_maplibre_bl_cornersRadius = 5;

    public static int maplibre_BubbleLayout_maplibre_bl_strokeColor = 6;

    public static int maplibre_BubbleLayout_maplibre_bl_strokeWidth = 7;

    public static int[] maplibre_BubbleLayout = { 0x7f030021, 0x7f030022, 0x7f030023, 0x7f030024, 0x7f030025, 0x7f030026, 0x7f030027, 0x7f030028 };

    public static int maplibre_LocationComponent_maplibre_accuracyAlpha = 0;

    public static int maplibre_LocationComponent_maplibre_accuracyAnimationEnabled = 1;

    public static int maplibre_LocationComponent_maplibre_accuracyColor = 2;

    public static int maplibre_LocationComponent_maplibre_backgroundDrawable = 3;

    public static int maplibre_LocationComponent_maplibre_backgroundDrawableStale = 4;

    public static int maplibre_LocationComponent_maplibre_backgroundStaleTintColor = 5;

    public static int maplibre_LocationComponent_maplibre_backgroundTintColor = 6;

    public static int maplibre_LocationComponent_maplibre_bearingDrawable = 7;

    public static int maplibre_LocationComponent_maplibre_bearingTintColor = 8;

    public static int maplibre_LocationComponent_maplibre_compassAnimationEnabled = 9;

    public static int maplibre_LocationComponent_maplibre_elevation = 10;

    public static int maplibre_LocationComponent_maplibre_enableStaleState = 11;

    public static int maplibre_LocationComponent_maplibre_foregroundDrawable = 12;

    public static int maplibre_LocationComponent_maplibre_foregroundDrawableStale = 13;

    public static int maplibre_LocationComponent_maplibre_foregroundStaleTintColor = 14;

    public static int maplibre_LocationComponent_maplibre_foregroundTintColor = 15;

    public static int maplibre_LocationComponent_maplibre_gpsDrawable = 16;

    public static int maplibre_LocationComponent_maplibre_iconPaddingBottom = 17;

    public static int maplibre_LocationComponent_maplibre_iconPaddingLeft = 18;

    public static int maplibre_LocationComponent_maplibre_iconPaddingRight = 19;

    public static int maplibre_LocationComponent_maplibre_iconPaddingTop = 20;

    public static int maplibre_LocationComponent_maplibre_layer_above = 21;

    public static int maplibre_LocationComponent_maplibre_layer_below = 22;

    public static int maplibre_LocationComponent_maplibre_maxZoomIconScale = 23;

    public static int maplibre_LocationComponent_maplibre_minZoomIconScale = 24;

    public static int maplibre_LocationComponent_maplibre_pulsingLocationCircleAlpha = 25;

    public static int maplibre_LocationComponent_maplibre_pulsingLocationCircleColor = 26;

    public static int maplibre_LocationComponent_maplibre_pulsingLocationCircleDuration = 27;

    public static int maplibre_LocationComponent_maplibre_pulsingLocationCircleEnabled = 28;

    public static int maplibre_LocationComponent_maplibre_pulsingLocationCircleFadeEnabled = 29;

    public static int maplibre_LocationComponent_maplibre_pulsingLocationCircleInterpolator = 30;

    public static int maplibre_LocationComponent_maplibre_pulsingLocationCircleRadius = 31;

    public static int maplibre_LocationComponent_maplibre_staleStateTimeout = 32;

    public static int maplibre_LocationComponent_maplibre_trackingAnimationDurationMultiplier = 33;

    public static int maplibre_LocationComponent_maplibre_trackingGesturesManagement = 34;

    public static int maplibre_LocationComponent_maplibre_trackingInitialMoveThreshold = 35;

    public static int maplibre_LocationComponent_maplibre_trackingMultiFingerMoveThreshold = 36;

    public static int[] maplibre_LocationComponent = { 0x7f030012, 0x7f030013, 0x7f030014, 0x7f03001b, 0x7f03001c, 0x7f03001d, 0x7f03001e, 0x7f03001f, 0x7f030020, 0x7f030032, 0x7f030034, 0x7f030035, 0x7f030038, 0x7f030039, 0x7f03003b, 0x7f03003c, 0x7f03003d, 0x7f03003e, 0x7f03003f, 0x7f030040, 0x7f030041, 0x7f030042, 0x7f030043, 0x7f030047, 0x7f030048, 0x7f03004b, 0x7f03004c, 0x7f03004d, 0x7f03004e, 0x7f03004f, 0x7f030050, 0x7f030051, 0x7f030054, 0x7f030055, 0x7f030056, 0x7f030057, 0x7f030058 };

    public static int maplibre_MapView_maplibre_actionJournalEnabled = 0;

    public static int maplibre_MapView_maplibre_actionJournalLogFileCount = 1;

    public static int maplibre_MapView_maplibre_actionJournalLogFileSize = 2;

    public static int maplibre_MapView_maplibre_actionJournalRenderingReportInterval = 3;

    public static int maplibre_MapView_maplibre_apiBaseUri = 4;

    public static int maplibre_MapView_maplibre_apiBaseUrl = 5;

    public static int maplibre_MapView_maplibre_cameraBearing = 6;

    public static int maplibre_MapView_maplibre_cameraPitchMax = 7;

    public static int maplibre_MapView_maplibre_cameraPitchMin = 8;

    public static int maplibre_MapView_maplibre_cameraTargetLat = 9;

    public static int maplibre_MapView_maplibre_cameraTargetLng = 10;

    public static int maplibre_MapView_maplibre_cameraTilt = 11;

    public static int maplibre_MapView_maplibre_cameraZoom = 12;

    public static int maplibre_MapView_maplibre_cameraZoomMax = 13;

    public static int maplibre_MapView_maplibre_cameraZoomMin = 14;

    public static int maplibre_MapView_maplibre_cross_source_collisions = 15;

    public static int maplibre_MapView_maplibre_enableTilePrefetch = 16;

    public static int maplibre_MapView_maplibre_enableZMediaOverlay = 17;

    public static int maplibre_MapView_maplibre_foregroundLoadColor = 18;

    public static int maplibre_MapView_maplibre_localIdeographEnabled = 19;

    public static int maplibre_MapView_maplibre_localIdeographFontFamilies = 20;

    public static int maplibre_MapView_maplibre_localIdeographFontFamily = 21;

    public static int maplibre_MapView_maplibre_pixelRatio = 22;

    public static int maplibre_MapView_maplibre_prefetchZoomDelta = 23;

    public static int maplibre_MapView_maplibre_renderTextureMode = 24;

    public static int maplibre_MapView_maplibre_renderTextureTranslucentSurface = 25;

    public static int maplibre_MapView_maplibre_uiAttribution = 26;

    public static int maplibre_MapView_maplibre_uiAttributionGravity = 27;

    public static int maplibre_MapView_maplibre_uiAttributionMarginBottom = 28;

    public static int maplibre_MapView_maplibre_uiAttributionMarginLeft = 29;

    public static int maplibre_MapView_maplibre_uiAttributionMarginRight = 30;

    public static int maplibre_MapView_maplibre_uiAttributionMarginTop = 31;

    public static int maplibre_MapView_maplibre_uiAttributionTintColor = 32;

    public static int maplibre_MapView_maplibre_uiCompass = 33;

    public static int maplibre_MapView_maplibre_uiCompassDrawable = 34;

    public static int maplibre_MapView_maplibre_uiCompassFadeFacingNorth = 35;

    public static int maplibre_MapView_maplibre_uiCompassGravity = 36;

    public static int maplibre_MapView_maplibre_uiCompassMarginBottom = 37;

    public static int maplibre_MapView_maplibre_uiCompassMarginLeft = 38;

    public static int maplibre_MapView_maplibre_uiCompassMarginRight = 39;

    public static int maplibre_MapView_maplibre_uiCompassMarginTop = 40;

    public static int maplibre_MapView_maplibre_uiDoubleTapGestures = 41;

    public static int maplibre_MapView_maplibre_uiHorizontalScrollGestures = 42;

    public static int maplibre_MapView_maplibre_uiLogo = 43;

    public static int maplibre_MapView_maplibre_uiLogoGravity = 44;

    public static int maplibre_MapView_maplibre_uiLogoMarginBottom = 45;

    public static int maplibre_MapView_maplibre_uiLogoMarginLeft = 46;

    public static int maplibre_MapView_maplibre_uiLogoMarginRight = 47;

    public static int maplibre_MapView_maplibre_uiLogoMarginTop = 48;

    public static int maplibre_MapView_maplibre_uiQuickZoomGestures = 49;

    public static int maplibre_MapView_maplibre_uiRotateGestures = 50;

    public static int maplibre_MapView_maplibre_uiScrollGestures = 51;

    public static int maplibre_MapView_maplibre_uiTiltGestures = 52;

    public static int maplibre_MapView_maplibre_uiZoomGestures = 53;

    public static int[] maplibre_MapView = { 0x7f030015, 0x7f030016, 0x7f030017, 0x7f030018, 0x7f030019, 0x7f03001a, 0x7f030029, 0x7f03002a, 0x7f03002b, 0x7f03002c, 0x7f03002d, 0x7f03002e, 0x7f03002f, 0x7f030030, 0x7f030031, 0x7f030033, 0x7f030036, 0x7f030037, 0x7f03003a, 0x7f030044, 0x7f030045, 0x7f030046, 0x7f030049, 0x7f03004a, 0x7f030052, 0x7f030053, 0x7f030059, 0x7f03005a, 0x7f03005b, 0x7f03005c, 0x7f03005d, 0x7f03005e, 0x7f03005f, 0x7f030060, 0x7f030061, 0x7f030062, 0x7f030063, 0x7f030064, 0x7f030065, 0x7f030066, 0x7f030067, 0x7f030068, 0x7f030069, 0x7f03006a, 0x7f03006b, 0x7f03006c, 0x7f03006d, 0x7f03006e, 0x7f03006f, 0x7f030070, 0x7f030071, 0x7f030072, 0x7f030073, 0x7f030074 };

    private styleable() {}
  }
}
