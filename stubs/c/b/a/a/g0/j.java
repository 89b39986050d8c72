// Stand-in for com.google.android.material.shape.ShapeAppearanceModel: the shape a drawable takes (here always round).
package c.b.a.a.g0;

public class j {
}
