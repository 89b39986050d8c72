// Stand-in for com.google.android.material.shape.ShapeAppearanceModel: the shape a drawable takes (here always round).
package com.google.android.material.shape;

/**
 * Holds nothing here; the library's model holds corners.
 */
public class ShapeAppearanceModel {
}
