/*
 * Shared context with no elements: removal and lookup find nothing, plus returns the other context
 * unchanged, and fold returns the initial value without calling the operation.
 */
package context;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

import lambdas.Checks;

public final class EmptyContext implements Context2, Serializable {
    public static final EmptyContext instance = new EmptyContext();

    /**
     * Arguments are still null-checked even though they are otherwise ignored.
     */
    @Override
    public final Context2 minusKey(Key key) {
        Checks.checkParam("key", key);
        return this;
    }

    @Override
    public final Context2 plus(Context2 context) {
        Checks.checkParam("context", context);
        return context;
    }

    @Override
    public final Object fold(Object obj, Function2 function2) {
        return obj;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final Element get(Key key) {
        Checks.checkParam("key", key);
        return null;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
