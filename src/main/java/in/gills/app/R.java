package in.gills.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 0x7f06003d;

    public static int iconBackground = 0x7f060081;

    public static int splashscreen_background = 0x7f0603cc;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f0800f0;

    public static int node_modules_exporouter_assets_arrow_down = 0x7f080143;

    public static int node_modules_exporouter_assets_arrow_right = 0x7f080144;

    public static int node_modules_exporouter_assets_checkmark = 0x7f080145;

    public static int node_modules_exporouter_assets_error = 0x7f080146;

    public static int node_modules_exporouter_assets_file = 0x7f080147;

    public static int node_modules_exporouter_assets_forward = 0x7f080148;

    public static int node_modules_exporouter_assets_pkg = 0x7f080149;

    public static int node_modules_exporouter_assets_reactnavigation_elements_backicon = 0x7f08014a;

    public static int node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 0x7f08014b;

    public static int node_modules_exporouter_assets_reactnavigation_elements_clearicon = 0x7f08014c;

    public static int node_modules_exporouter_assets_reactnavigation_elements_closeicon = 0x7f08014d;

    public static int node_modules_exporouter_assets_reactnavigation_elements_searchicon = 0x7f08014e;

    public static int node_modules_exporouter_assets_sitemap = 0x7f08014f;

    public static int node_modules_exporouter_assets_unmatched = 0x7f080150;

    public static int rn_edit_text_material = 0x7f080162;

    public static int splashscreen_logo = 0x7f080165;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0a0049;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_background = 0x7f0f0001;

    public static int ic_launcher_foreground = 0x7f0f0002;

    public static int ic_launcher_monochrome = 0x7f0f0003;

    public static int ic_launcher_round = 0x7f0f0004;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 0x7f110003;

    public static int node_modules_expogooglefonts_dmsans_100thin_dmsans_100thin = 0x7f110004;

    public static int node_modules_expogooglefonts_dmsans_100thin_italic_dmsans_100thin_italic = 0x7f110005;

    public static int node_modules_expogooglefonts_dmsans_200extralight_dmsans_200extralight = 0x7f110006;

    public static int node_modules_expogooglefonts_dmsans_200extralight_italic_dmsans_200extralight_italic = 0x7f110007;

    public static int node_modules_expogooglefonts_dmsans_300light_dmsans_300light = 0x7f110008;

    public static int node_modules_expogooglefonts_dmsans_300light_italic_dmsans_300light_italic = 0x7f110009;

    public static int node_modules_expogooglefonts_dmsans_400regular_dmsans_400regular = 0x7f11000a;

    public static int node_modules_expogooglefonts_dmsans_400regular_italic_dmsans_400regular_italic = 0x7f11000b;

    public static int node_modules_expogooglefonts_dmsans_500medium_dmsans_500medium = 0x7f11000c;

    public static int node_modules_expogooglefonts_dmsans_500medium_italic_dmsans_500medium_italic = 0x7f11000d;

    public static int node_modules_expogooglefonts_dmsans_600semibold_dmsans_600semibold = 0x7f11000e;

    public static int node_modules_expogooglefonts_dmsans_600semibold_italic_dmsans_600semibold_italic = 0x7f11000f;

    public static int node_modules_expogooglefonts_dmsans_700bold_dmsans_700bold = 0x7f110010;

    public static int node_modules_expogooglefonts_dmsans_700bold_italic_dmsans_700bold_italic = 0x7f110011;

    public static int node_modules_expogooglefonts_dmsans_800extrabold_dmsans_800extrabold = 0x7f110012;

    public static int node_modules_expogooglefonts_dmsans_800extrabold_italic_dmsans_800extrabold_italic = 0x7f110013;

    public static int node_modules_expogooglefonts_dmsans_900black_dmsans_900black = 0x7f110014;

    public static int node_modules_expogooglefonts_dmsans_900black_italic_dmsans_900black_italic = 0x7f110015;

    public static int node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 0x7f110016;

    public static int node_modules_expogooglefonts_spacegrotesk_300light_spacegrotesk_300light = 0x7f110017;

    public static int node_modules_expogooglefonts_spacegrotesk_400regular_spacegrotesk_400regular = 0x7f110018;

    public static int node_modules_expogooglefonts_spacegrotesk_500medium_spacegrotesk_500medium = 0x7f110019;

    public static int node_modules_expogooglefonts_spacegrotesk_600semibold_spacegrotesk_600semibold = 0x7f11001a;

    public static int node_modules_expogooglefonts_spacegrotesk_700bold_spacegrotesk_700bold = 0x7f11001b;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f120021;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120085;

    public static int com_google_firebase_crashlytics_version_control_info = 0x7f120086;

    public static int expo_runtime_version = 0x7f1200a3;

    public static int expo_splash_screen_resize_mode = 0x7f1200a4;

    public static int expo_system_ui_user_interface_style = 0x7f1200a5;

    public static int gcm_defaultSenderId = 0x7f1200ac;

    public static int google_api_key = 0x7f1200ad;

    public static int google_app_id = 0x7f1200ae;

    public static int google_crash_reporting_api_key = 0x7f1200af;

    public static int google_storage_bucket = 0x7f1200b0;

    public static int project_id = 0x7f120187;

    public static int react_native_dev_server_ip = 0x7f12018b;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f13000d;

    public static int Theme_App_SplashScreen = 0x7f130272;
  }
}
