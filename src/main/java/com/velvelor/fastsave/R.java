package com.velvelor.fastsave;

public final class R {
  private R() {}

  public static final class color {
    public static int black=0x7f050002;

    public static int purple_200=0x7f050007;

    public static int purple_500=0x7f050008;

    public static int purple_700=0x7f050009;

    public static int teal_200=0x7f05000a;

    public static int teal_700=0x7f05000b;

    public static int white=0x7f05000e;

    private color() {}
  }

  public static final class drawable {
    public static int app_launcher_icon=0x7f070002;

    public static int ic_facebook=0x7f070009;

    public static int ic_instagram=0x7f07000a;

    public static int ic_launcher_background=0x7f07000b;

    public static int ic_launcher_foreground=0x7f07000c;

    public static int ic_launcher_foreground_clean=0x7f07000d;

    public static int ic_pinterest=0x7f07000e;

    public static int ic_reddit=0x7f07000f;

    public static int ic_snapchat=0x7f070010;

    public static int ic_threads=0x7f070011;

    public static int ic_tiktok=0x7f070012;

    public static int ic_twitter_x=0x7f070013;

    public static int ic_universal=0x7f070014;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0b0000;

    public static int ic_launcher_round=0x7f0b0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name=0x7f0c0001;

    public static int extract_audio=0x7f0c000e;

    public static int extraction_failed=0x7f0c000f;

    public static int hd_no_watermark=0x7f0c0010;

    public static int hd_quality=0x7f0c0011;

    public static int login_required=0x7f0c0014;

    public static int sd_quality=0x7f0c0052;

    public static int standard_video=0x7f0c0054;

    public static int video_preview=0x7f0c005e;

    private string() {}
  }

  public static final class style {
    public static int Theme_MyApplication=0x7f0d000a;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules=0x7f0f0000;

    public static int data_extraction_rules=0x7f0f0001;

    public static int file_paths=0x7f0f0002;

    private xml() {}
  }
}
