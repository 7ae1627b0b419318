package com.dalbelio.gamesocialnetworkimpl;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int app_misconfigured = 0x7f13008e;
        public static int game_service_app_id = 0x7f13016e;
        public static int gamehelper_app_misconfigured = 0x7f13016f;
        public static int gamehelper_license_failed = 0x7f130170;
        public static int gamehelper_sign_in_failed = 0x7f130171;
        public static int gamehelper_unknown_error = 0x7f130172;
        public static int license_failed = 0x7f1301ab;
        public static int sign_in_failed = 0x7f1302a3;
        public static int unknown_error = 0x7f13034f;
    }
}
