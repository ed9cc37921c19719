/*
 * Groups integer resource IDs as constants in a nested StringIds class, so code can refer to
 * string resources by a named field rather than by a bare number. Neither class can be
 * instantiated. All but one field are compile-time constants that javac copies into the code that
 * reads them.
 */
package jp.co.raltato.comic.util;

/**
 * リソース ID の定数。
 */
public final class AppResourceIds {

    /**
     * The private constructor stops instances from being created, because the class only carries
     * static constants.
     */
    private AppResourceIds() {
    }

    /**
     * 文字列リソースの ID。
     */
    public static final class StringIds {
        /**
         * This constructor is private for the same reason: StringIds is only a holder for
         * constants.
         */
        private StringIds() {
        }

        public static final int gcm_sender_id = 2131558782;

        public static final int status_bar_notification_info_overflow = 2131559236;

        public static final int app_name = 2131558481;

        public static final int growth_push_secret_key = 2131558808;

        /**
         * This field has no initializer and is assigned in the static block below. That makes it a
         * blank final rather than a compile-time constant, so readers load it at run time and it
         * cannot be used as a switch case label.
         */
        public static final int nex8_tracking_sdk_key;

        public static final int abc_action_bar_home_description = 2131558401;

        public static final int abc_action_bar_up_description = 2131558402;

        public static final int abc_action_menu_overflow_description = 2131558403;

        public static final int abc_action_mode_done = 2131558404;

        public static final int abc_activity_chooser_view_see_all = 2131558405;

        public static final int abc_activitychooserview_choose_application = 2131558406;

        public static final int abc_capital_off = 2131558407;

        public static final int abc_capital_on = 2131558408;

        public static final int abc_menu_alt_shortcut_label = 2131558409;

        public static final int abc_menu_ctrl_shortcut_label = 2131558410;

        public static final int abc_menu_delete_shortcut_label = 2131558411;

        public static final int abc_menu_enter_shortcut_label = 2131558412;

        public static final int abc_menu_function_shortcut_label = 2131558413;

        public static final int abc_menu_meta_shortcut_label = 2131558414;

        public static final int abc_menu_shift_shortcut_label = 2131558415;

        public static final int abc_menu_space_shortcut_label = 2131558416;

        public static final int abc_menu_sym_shortcut_label = 2131558417;

        public static final int abc_prepend_shortcut_label = 2131558418;

        public static final int abc_search_hint = 2131558419;

        public static final int abc_searchview_description_clear = 2131558420;

        public static final int abc_searchview_description_query = 2131558421;

        public static final int abc_searchview_description_search = 2131558422;

        public static final int abc_searchview_description_submit = 2131558423;

        public static final int abc_searchview_description_voice = 2131558424;

        public static final int abc_shareactionprovider_share_with = 2131558425;

        public static final int abc_shareactionprovider_share_with_application = 2131558426;

        public static final int abc_toolbar_collapse_description = 2131558427;

        public static final int search_menu_title = 2131559187;

        static {
            // This runs once, when StringIds is initialized. It must assign nex8_tracking_sdk_key
            // exactly once, or the blank final field fails to compile.
            nex8_tracking_sdk_key = 2131558904;
        }
    }
}
