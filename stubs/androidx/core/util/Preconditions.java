// Stand-in for androidx.core.util.Preconditions: argument checks.
package androidx.core.util;

public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the reference; throws NullPointerException if it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
