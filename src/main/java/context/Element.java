/*
 * A context entry that is itself a context and carries its own key.
 */
package context;

public interface Element extends Context2 {
    Key getKey();
}
