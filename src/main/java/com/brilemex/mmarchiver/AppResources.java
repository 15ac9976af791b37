/*
 * Groups integer identifiers by resource kind into six nested holder classes, for styles, strings,
 * mipmaps, drawables, colors and xml entries, so callers name a resource by field rather than by
 * raw number. Every class here, outer and nested, has only a private constructor and is never
 * instantiated, so all state lives in static fields. Those fields are static but not final, so
 * they are not compile-time constants: each read fetches the current value at run time instead of
 * a copy inlined into the caller.
 */
package com.brilemex.mmarchiver;

public final class AppResources {
    private AppResources() {
    }

    /**
     * Holds one style id, the only theme entry declared here.
     */
    public static final class style {
        public static int Theme_MattermostArchiver = 2131755641;

        private style() {
        }
    }

    /**
     * Within this group every value is distinct, so a string id read here matches exactly one
     * field. The same holds within each of the other groups.
     */
    public static final class string {
        public static int file_search_error = 2131689534;
        public static int username_error = 2131689746;
        public static int get_channel_error = 2131689535;
        public static int get_file_error = 2131689536;
        public static int server_url_label = 2131689727;
        public static int ok = 2131689708;
        public static int app_name = 2131689500;
        public static int connection_failed_error = 2131689522;
        public static int username_label = 2131689747;
        public static int icon_description = 2131689539;
        public static int poll_interval_label = 2131689716;
        public static int interval_unit = 2131689543;
        public static int error_label = 2131689528;
        public static int running = 2131689719;
        public static int logout = 2131689546;
        public static int notification_alert_msg = 2131689707;
        public static int server_url_error = 2131689726;
        public static int password_error = 2131689709;
        public static int file_download_error = 2131689533;
        public static int interval_error = 2131689542;
        public static int password_label = 2131689710;
        public static int unauthorized_error = 2131689744;
        public static int stop = 2131689737;
        public static int cancel = 2131689515;
        public static int file_archive_error = 2131689532;
        public static int login_failed_error = 2131689545;
        public static int status_label = 2131689736;
        public static int missing_param_error = 2131689642;
        public static int stopped = 2131689738;
        public static int server_response_error = 2131689725;
        public static int show_notifications_label = 2131689728;
        public static int unknown_failure = 2131689745;
        public static int start = 2131689731;

        private string() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165328;
        public static int ic_launcher_foreground = 2131165329;
        public static int icon = 2131165338;
        public static int loading_img = 2131165340;

        private drawable() {
        }
    }

    /**
     * These fields are writable, so assigning one changes the color id that every later reader in
     * the process sees.
     */
    public static final class color {
        public static int purple_500 = 2131034873;
        public static int black = 2131034145;
        public static int purple_700 = 2131034874;
        public static int white = 2131034893;
        public static int teal_200 = 2131034887;
        public static int teal_700 = 2131034888;
        public static int purple_200 = 2131034872;

        private color() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
