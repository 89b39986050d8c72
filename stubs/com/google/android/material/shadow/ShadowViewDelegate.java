// Stand-in for com.google.android.material.shadow.ShadowViewDelegate: what a view hands to its shadow helper.
package com.google.android.material.shadow;

/**
 * Declares no methods, unlike the library's interface.
 */
public interface ShadowViewDelegate {
}
