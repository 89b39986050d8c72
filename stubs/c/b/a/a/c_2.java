// Stand-in for the material library's colour ids (R.color) of the button border: framework colours stand in for them.
package c.b.a.a;

public final class c_2 {
    public static final int design_fab_stroke_top_outer_color = android.R.color.darker_gray;
    public static final int design_fab_stroke_top_inner_color = android.R.color.white;
    public static final int design_fab_stroke_end_inner_color = android.R.color.darker_gray;
    public static final int design_fab_stroke_end_outer_color = android.R.color.black;

    private c_2() {
    }
}
