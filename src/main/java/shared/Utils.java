/*
 * Context operations for a single element. get returns the element, and minusKey returns the empty
 * context, only when the element's key equals the given key. plus folds another context onto the
 * element unless that context is empty.
 */
package shared;

import context.Context2;
import context.ContextFolder;
import context.Element;
import context.EmptyContext;
import context.Key;

public final class Utils {
    public static Context2 elementMinusKey(Element element, Key key) {
        return element.getKey().equals(key) ? EmptyContext.instance : element;
    }

    public static Context2 elementPlus(Element element, Context2 context) {
        return context == EmptyContext.instance ? element : (Context2) context.fold(element, ContextFolder.combiner);
    }

    public static Element elementGet(Element element, Key key) {
        return element.getKey().equals(key) ? element : null;
    }
}
