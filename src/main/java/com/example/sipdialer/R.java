package com.example.sipdialer;

public final class R {

    /**
     * Mapuje nazwy zasobów na wartości liczbowe.
     */
    private R() { }

    public static final class drawable {
        private drawable() { }

        public static int ic_launcher_background = 2130968582;
        public static int ic_launcher_foreground = 2130968583;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class style {
        private style() { }

        public static int Theme_AndroidSipDialer = 2131361800;
    }
}
