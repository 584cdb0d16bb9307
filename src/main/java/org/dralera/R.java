package org.dralera;

/** Application resource identifiers. */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_map = 0x7f04001c;
        public static int ic_camera       = 0x7f04001b;
    }

    public static final class xml {
        private xml() {}
        /** Data extraction rules. */
        public static int data_extraction_rules = 0x7f0b0000;
    }

    public static final class string {
        private string() {}
        /** The privacy policy and support page. */
        public static int privacy_url = 0x7f050000;
    }

    public static final class style {
        private style() {}
        /** Theme used by the app. */
        public static int AppTheme = 0x7f090000;
    }
}
