package com.zenvinex.zjad;

public final class R {
    private R() {
    }

    public static final class color {

        public static final int staticSplashScreenBackgroundColor = 0x7f010000;

        private color() {
        }
    }

    public static final class id {

        public static final int unitySurfaceView = 0x7f020000;

        private id() {
        }
    }

    public static final class mipmap {

        public static final int app_icon = 0x7f030000;

        public static final int app_icon_round = 0x7f030001;

        private mipmap() {
        }
    }

    public static final class string {

        public static final int AUTH_REQUIRE_TITLE = 0x7f040000;

        public static final int CAMERA = 0x7f040001;

        public static final int CHOOSE_IMAGE = 0x7f040002;

        public static final int DOWNLOAD_COMPLETED = 0x7f040003;

        public static final int DOWNLOAD_DESCRIPTION = 0x7f040004;

        public static final int DOWNLOAD_STARTED = 0x7f040005;

        public static final int EXTERNAL_WRITE_PERMISSION_LACK = 0x7f040006;

        public static final int FreeformWindowOrientation_landscape = 0x7f040007;

        public static final int FreeformWindowOrientation_portrait = 0x7f040008;

        public static final int FreeformWindowSize_maximize = 0x7f040009;

        public static final int FreeformWindowSize_phone = 0x7f04000a;

        public static final int FreeformWindowSize_tablet = 0x7f04000b;

        public static final int INVALID_URL = 0x7f04000c;

        public static final int LOADING = 0x7f04000d;

        public static final int MEDIA_CAPTURE_PERMISSION_REQUEST = 0x7f04000e;

        public static final int MEDIA_CAPTURE_PERMISSION_REQUEST_TITLE = 0x7f04000f;

        public static final int MICROPHONE = 0x7f040010;

        public static final int PASSWORD = 0x7f040011;

        public static final int SAVE_IMAGE = 0x7f040012;

        public static final int USERNAME = 0x7f040013;

        public static final int app_name = 0x7f040014;

        public static final int exo_download_completed = 0x7f040015;

        public static final int exo_download_description = 0x7f040016;

        public static final int exo_download_downloading = 0x7f040017;

        public static final int exo_download_failed = 0x7f040018;

        public static final int exo_download_notification_channel_name = 0x7f040019;

        public static final int exo_download_paused = 0x7f04001a;

        public static final int exo_download_paused_for_network = 0x7f04001b;

        public static final int exo_download_paused_for_wifi = 0x7f04001c;

        public static final int exo_download_removing = 0x7f04001d;

        public static final int game_view_content_description = 0x7f04001e;

        private string() {
        }
    }

    public static final class style {

        public static final int BaseUnityTheme = 0x7f050000;

        public static final int UnityThemeSelector = 0x7f050001;

        public static final int UnityThemeSelector_Translucent = 0x7f050002;

        private style() {
        }
    }

    public static final class xml {

        public static final int file_provider_paths = 0x7f060000;

        private xml() {
        }
    }
}
