package com.lanrolor.artistapppg;

public final class R {
    public static final class style {
        public static final int AppTheme=0x7f060000;
        public static final int NotificationText=0x7f060001;
        public static final int NotificationTitle=0x7f060002;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int notification_music_service=0x7f050001;
    }
    public static final class layout {
        public static final int notification=0x7f030000;
    }
    public static final class id {
        public static final int image=0x7f070001;
        public static final int layout=0x7f070000;
        public static final int text=0x7f070002;
    }
    public static final class drawable {
        public static final int close=0x7f020000;
        public static final int facebook_icon=0x7f020001;
        public static final int ic_sb_music=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int icon_2x=0x7f020004;
        public static final int icon_large=0x7f020005;
        public static final int splash=0x7f020006;
        public static final int splash_2x=0x7f020007;
        public static final int splash_large=0x7f020008;
    }
}
