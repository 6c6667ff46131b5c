package com.flurry.android.ads.sdk;

public final class R {
    /**
     * No constructor for utility classes, do nothing
     */
    private R() {
    }

    public static final class anim {
        /**
         * Resource ID for Tile landing page animation of sliding in.
         */
        public static final int tile_ad_slide_in_anim = 0x7f05001a;

        /**
         * Resource ID for Tile landing page animation of sliding out.
         */
        public static final int tile_ad_slide_out_anim = 0x7f05001b;

        /**
         * No constructor for utility classes, do nothing
         */
        private anim() {
        }
    }

    public static final class integer {
        /**
         * Resource ID for the time it takes to animate the tile ad activity.
         */
        public static final int tile_ad_activity_animation_time = 0x7f0b0010;

        /**
         * No constructor for utility classes, do nothing
         */
        private integer() {
        }
    }
}
