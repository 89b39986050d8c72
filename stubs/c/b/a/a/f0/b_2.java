// Stand-in for com.google.android.material.shadow.ShadowViewDelegate: what a view hands to its shadow helper.
package c.b.a.a.f0;

public interface b_2 {
}
