/*
 * Two shared fold operations over context elements, told apart by the mode field. The joiner
 * builds comma-separated text from the elements, and the combiner adds one element to an
 * accumulated context. Each mode casts its arguments and null-checks them before use.
 */
package context;

import kotlin.jvm.functions.Function2;

import lambdas.Checks;
import lambdas.Lambda;

public final class ContextFolder extends Lambda implements Function2 {
    public static final ContextFolder joiner = new ContextFolder(2, 0);
    public static final ContextFolder combiner = new ContextFolder(2, 1);

    public final int mode;

    public ContextFolder(int i, int i2) {
        super(i);
        this.mode = i2;
    }

    // mode 0 joins elements into a string, any other mode merges an element into a context
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                String acc = (String) obj;
                Element element = (Element) obj2;
                Checks.checkParam("acc", acc);
                Checks.checkParam("element", element);
                // An empty accumulator takes the element's text alone: folding a then b gives "a",
                // then "a, b".
                return acc.length() == 0 ? element.toString() : acc + ", " + element;
            default:
                Context2 context = (Context2) obj;
                Element element2 = (Element) obj2;
                Checks.checkParam("acc", context);
                Checks.checkParam("element", element2);

                // If nothing is left once the element's key is removed, the element alone is the
                // result.
                Context2 result = element2;

                // Removing the element's key first means an element with a duplicate key replaces
                // the old one instead of being stacked with it.
                Context2 left = context.minusKey(element2.getKey());
                if (left != EmptyContext.instance) {
                    CombinedKey key = CombinedKey.instance;

                    // the element stored under CombinedKey is kept on the outside
                    Element found = left.get(key);
                    if (found == null) {
                        result = new ContextChain(element2, left);
                    } else {
                        // Example: left holds C under CombinedKey plus A, so right is A and the
                        // result is chain(C, chain(element, A)); with only C left, the result is
                        // chain(C, element).
                        Context2 right = left.minusKey(key);
                        if (right == EmptyContext.instance) {
                            result = new ContextChain(found, result);
                        } else {
                            result = new ContextChain(found, new ContextChain(element2, right));
                        }
                    }
                }

                return result;
        }
    }
}
