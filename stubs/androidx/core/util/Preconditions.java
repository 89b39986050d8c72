// Stand-in for androidx.core.util.Preconditions: argument checks.
package androidx.core.util;

import java.util.Objects;

public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the reference; throws NullPointerException if it is null. */
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }
}
