/*
 * A context built as a chain: one element plus the context to its left. Lookups ask the element
 * first and then the left side, and removing a key rebuilds only what changes.
 */
package context;

import kotlin.jvm.functions.Function2;

public final class ContextChain implements Context2 {
    public final Element element;
    public final Context2 left;

    public ContextChain(Element element, Context2 left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public Context2 minusKey(Key key) {
        // When the element answers the key, the left side is returned unchanged.
        if (element.get(key) != null) {
            return left;
        }
        Context2 newLeft = left.minusKey(key);
        // Returns this when nothing was removed, and the lone element when the left side became
        // empty.
        return newLeft == left ? this : newLeft == EmptyContext.instance ? element : new ContextChain(element, newLeft);
    }

    @Override
    public Context2 plus(Context2 context) {
        return context == EmptyContext.instance ? this : (Context2) context.fold(this, ContextFolder.combiner);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        // The left side folds first, so the operation sees elements from the leftmost up to this
        // one.
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public Element get(Key key) {
        Element found = element.get(key);
        return found != null ? found : left.get(key);
    }
}
