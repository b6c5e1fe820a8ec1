package app.evterix;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int avatar_alien = 2131165189;

    public static int avatar_cartridge = 2131165190;

    public static int avatar_cat = 2131165191;

    public static int avatar_ghost = 2131165192;

    public static int avatar_knight = 2131165193;

    public static int avatar_mushroom = 2131165194;

    public static int avatar_ninja = 2131165195;

    public static int avatar_robot = 2131165196;

    public static int avatar_slime = 2131165197;

    public static int ic_launcher = 2131165205;

    public static int ic_launcher_background = 2131165206;

    public static int ic_launcher_foreground = 2131165207;

    public static int ic_logo = 2131165208;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131427329;

    public static int bios = 2131427330;

    public static int bios_different = 2131427331;

    public static int bios_done = 2131427332;

    public static int bios_install_all = 2131427333;

    public static int bios_installed = 2131427334;

    public static int bios_missing = 2131427335;

    public static int bios_none = 2131427336;

    public static int bios_title = 2131427337;

    public static int brand_name = 2131427338;

    public static int brand_name_zh = 2131427339;

    public static int cancel = 2131427347;

    public static int change_emulator = 2131427348;

    public static int choose_emulator = 2131427349;

    public static int delete = 2131427354;

    public static int delete_account = 2131427355;

    public static int delete_account_body = 2131427356;

    public static int delete_account_confirm = 2131427357;

    public static int delete_account_title = 2131427358;

    public static int download = 2131427359;

    public static int download_cancelled = 2131427360;

    public static int download_channel = 2131427361;

    public static int download_done = 2131427362;

    public static int download_err_auth = 2131427363;

    public static int download_err_server = 2131427364;

    public static int download_err_timeout = 2131427365;

    public static int download_err_unavailable = 2131427366;

    public static int download_err_unreachable = 2131427367;

    public static int download_failed = 2131427368;

    public static int download_notification = 2131427369;

    public static int download_queued = 2131427370;

    public static int download_retrying = 2131427371;

    public static int downloading = 2131427372;

    public static int downloads = 2131427373;

    public static int downloads_active = 2131427374;

    public static int downloads_clear = 2131427375;

    public static int downloads_empty = 2131427376;

    public static int empty_list = 2131427378;

    public static int emulator_label = 2131427379;

    public static int grant_permission = 2131427380;

    public static int hint_back = 2131427381;

    public static int hint_details = 2131427382;

    public static int hint_library = 2131427383;

    public static int hint_play = 2131427384;

    public static int hint_random = 2131427385;

    public static int hint_search = 2131427386;

    public static int hint_select = 2131427387;

    public static int hint_sort = 2131427388;

    public static int hint_switch_tab = 2131427389;

    public static int launch_failed = 2131427392;

    public static int launch_missing_tags = 2131427393;

    public static int launch_no_emulator = 2131427394;

    public static int launch_no_profile = 2131427395;

    public static int launching = 2131427396;

    public static int library = 2131427397;

    public static int library_empty = 2131427398;

    public static int load_more = 2131427399;

    public static int login_change_email = 2131427400;

    public static int login_code = 2131427401;

    public static int login_code_sent = 2131427402;

    public static int login_code_sent_to = 2131427403;

    public static int login_email = 2131427404;

    public static int login_get_code = 2131427405;

    public static int login_resend = 2131427406;

    public static int login_resend_now = 2131427407;

    public static int login_submit = 2131427408;

    public static int login_subtitle = 2131427409;

    public static int login_tagline = 2131427410;

    public static int login_title = 2131427411;

    public static int logout = 2131427412;

    public static int no_emulator_installed = 2131427471;

    public static int offline_mode = 2131427473;

    public static int pick_folder = 2131427474;

    public static int pick_folder_needed = 2131427475;

    public static int platform_card_meta = 2131427476;

    public static int platform_rom_count = 2131427477;

    public static int platforms_title = 2131427478;

    public static int play = 2131427479;

    public static int play_time = 2131427480;

    public static int playing_channel = 2131427481;

    public static int playing_notification = 2131427482;

    public static int privacy_policy = 2131427483;

    public static int profile_avatar = 2131427484;

    public static int profile_edit = 2131427485;

    public static int profile_nickname = 2131427486;

    public static int rating_change = 2131427489;

    public static int rating_count = 2131427490;

    public static int rating_delete = 2131427491;

    public static int rating_mine = 2131427492;

    public static int rating_need_play = 2131427493;

    public static int rating_none = 2131427494;

    public static int rating_rate = 2131427495;

    public static int rating_review_hint = 2131427496;

    public static int rating_reviews = 2131427497;

    public static int rating_submit = 2131427498;

    public static int rating_title = 2131427499;

    public static int retry = 2131427500;

    public static int save = 2131427501;

    public static int saves_missing_id = 2131427502;

    public static int saves_private_storage = 2131427503;

    public static int saves_shared_card = 2131427504;

    public static int saves_synced = 2131427505;

    public static int saves_unknown = 2131427506;

    public static int search_hint = 2131427507;

    public static int settings = 2131427509;

    public static int settings_about = 2131427510;

    public static int settings_about_text = 2131427511;

    public static int settings_accent = 2131427512;

    public static int settings_accounts = 2131427513;

    public static int settings_appearance = 2131427514;

    public static int settings_controls = 2131427515;

    public static int settings_free_space = 2131427516;

    public static int settings_home = 2131427517;

    public static int settings_home_choose = 2131427518;

    public static int settings_home_desc = 2131427519;

    public static int settings_shizuku = 2131427520;

    public static int settings_signed_in = 2131427521;

    public static int settings_storage = 2131427522;

    public static int settings_swap_ab = 2131427523;

    public static int settings_sync = 2131427524;

    public static int settings_sync_desc = 2131427525;

    public static int settings_system = 2131427526;

    public static int settings_wallpaper = 2131427527;

    public static int settings_wallpaper_clear = 2131427528;

    public static int settings_wallpaper_pick = 2131427529;

    public static int shizuku_grant = 2131427530;

    public static int shizuku_granted = 2131427531;

    public static int shizuku_not_granted = 2131427532;

    public static int shizuku_not_running = 2131427533;

    public static int size_label = 2131427534;

    public static int sort_downloads = 2131427535;

    public static int sort_label = 2131427536;

    public static int sort_name = 2131427537;

    public static int sort_plays = 2131427538;

    public static int sort_rating = 2131427539;

    public static int stat_downloads = 2131427540;

    public static int stat_plays = 2131427541;

    public static int state_failed = 2131427543;

    public static int state_installed = 2131427544;

    public static int storage_permission_needed = 2131427548;

    public static int tag_steamappid = 2131427551;

    public static int tag_title_id = 2131427552;

    public static int tags_explain = 2131427553;

    public static int tags_save_and_play = 2131427554;

    public static int tags_title = 2131427555;
  }

  public static final class style {
    private style() {}

    public static int Theme_Evterix = 2131492874;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 2131623936;
  }
}
