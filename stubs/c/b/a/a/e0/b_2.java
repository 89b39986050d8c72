// Stand-in for com.google.android.material.ripple.RippleUtils: ripple colour helpers.
package c.b.a.a.e0;

import android.content.res.ColorStateList;
import android.graphics.Color;

public final class b_2 {
    private b_2() {
    }

    /** A ripple needs colours: null becomes transparent. */
    public static ColorStateList b(ColorStateList rippleColor) {
        return rippleColor != null ? rippleColor : ColorStateList.valueOf(Color.TRANSPARENT);
    }
}
