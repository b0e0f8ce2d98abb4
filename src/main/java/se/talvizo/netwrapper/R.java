package se.talvizo.netwrapper;

public final class R {

    private R() {}

    public static final class color {
        private color() {}

        public static final int Black = 2131099655;
        public static final int black_transparency_30 = 2131099882;

    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 2131231045;

    }

    public static final class id {
        private id() {}

        public static final int progressBar = 2131363133;
        public static final int text = 2131363411;

    }

    public static final class layout {
        private layout() {}

        public static final int progress_dialog = 2131558715;

    }

    public static final class string {
        private string() {}

        public static final int netwrapper_error_no_data = 2131887094;
        public static final int netwrapper_error_no_internet = 2131887095;
        public static final int netwrapper_error_out_of_memory = 2131887096;
        public static final int netwrapper_error_retry = 2131887097;
        public static final int netwrapper_loading_standard = 2131887098;

    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131951625;
        public static final int AppTheme = 2131951627;

    }
}
