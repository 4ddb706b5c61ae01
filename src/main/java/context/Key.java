/*
 * A member-less interface whose instances look up and remove context elements.
 */
package context;

public interface Key {
}
