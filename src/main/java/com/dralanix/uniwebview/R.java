package com.dralanix.uniwebview;

public final class R {
  private R() {}

  public static final class string {
    public static final int AUTH_REQUIRE_TITLE = 2130968576;
    public static final int CAMERA = 2130968577;
    public static final int CHOOSE_IMAGE = 2130968578;
    public static final int DOWNLOAD_COMPLETED = 2130968579;
    public static final int DOWNLOAD_DESCRIPTION = 2130968580;
    public static final int DOWNLOAD_STARTED = 2130968581;
    public static final int EXTERNAL_WRITE_PERMISSION_LACK = 2130968582;
    public static final int INVALID_URL = 2130968588;
    public static final int LOADING = 2130968589;
    public static final int MEDIA_CAPTURE_PERMISSION_REQUEST = 2130968590;
    public static final int MEDIA_CAPTURE_PERMISSION_REQUEST_TITLE = 2130968591;
    public static final int MICROPHONE = 2130968592;
    public static final int PASSWORD = 2130968593;
    public static final int SAVE_IMAGE = 2130968594;
    public static final int USERNAME = 2130968595;

    private string() {}
  }

  public static final class style {
    public static final int BaseUnityTheme = 2131034112;

    private style() {}
  }

  public static final class xml {
    public static final int file_provider_paths = 2131099648;

    private xml() {}
  }
}
