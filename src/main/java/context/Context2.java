/*
 * Contract for a keyed context: look up, remove, combine and fold its elements.
 */
package context;

import kotlin.jvm.functions.Function2;

public interface Context2 {
    Context2 minusKey(Key key);

    Context2 plus(Context2 context);

    Object fold(Object initial, Function2 operation);

    Element get(Key key);
}
