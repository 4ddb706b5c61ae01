/*
 * A Key that has one shared instance and no members.
 */
package context;

public final class CombinedKey implements Key {
    public static final CombinedKey instance = new CombinedKey();
}
