/*
 * Base for a single context element: it keeps its key and passes get, minusKey and plus to Utils
 * helpers.
 */
package context;

import shared.Utils;

import kotlin.jvm.functions.Function2;

public abstract class AbstractElement implements Element {
    public final Key key;

    public AbstractElement(Key key) {
        this.key = key;
    }

    @Override
    public Context2 minusKey(Key key) {
        return Utils.elementMinusKey(this, key);
    }

    @Override
    public final Context2 plus(Context2 context) {
        return Utils.elementPlus(this, context);
    }

    /**
     * A lone element folds in one step: the operation gets the initial value and this element, and
     * its result is returned.
     */
    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final Key getKey() {
        return key;
    }

    @Override
    public Element get(Key key) {
        return Utils.elementGet(this, key);
    }
}
