/*
 * Static wrappers over java.util.Objects for equality, hashing and null checks.
 */
package util;

import java.util.Objects;

public abstract class ObjectsCompat {
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... args) {
        return Objects.hash(args);
    }

    /**
     * Calling getClass on null throws NullPointerException, which serves as the null check; a
     * non-null argument is returned as is.
     */
    public static Object requireNonNull(Object obj) {
        obj.getClass();
        return obj;
    }

    public static Object requireNonNullWithMessage(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
