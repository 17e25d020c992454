package com.pelsaza.home.match.puzzle.game.resource;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notif_icon = 0x7f0803ae;
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 0x7f160004;
    }
}
