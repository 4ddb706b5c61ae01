/*
 * Static wrappers around the Kotlin runtime's null checks for parameters and expression values,
 * and around its uninitialized-property error. Each wrapper passes its arguments in the order the
 * runtime expects.
 */
package lambdas;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    public static void checkParam(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkValue(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void throwUninitialized(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }
}
