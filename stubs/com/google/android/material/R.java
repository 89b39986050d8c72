// Stand-in for com.google.android.material.R: the library's colour ids (R.color) of the button border; framework colours stand in for them.
package com.google.android.material;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int design_fab_stroke_top_outer_color = android.R.color.darker_gray;
        public static final int design_fab_stroke_top_inner_color = android.R.color.white;
        public static final int design_fab_stroke_end_inner_color = android.R.color.darker_gray;
        public static final int design_fab_stroke_end_outer_color = android.R.color.black;

        private color() {
        }
    }
}
