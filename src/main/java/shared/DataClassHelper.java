/*
 * Adds the value's hash, zero for null, then multiplies by the multiplier.
 */
package shared;

import java.util.Objects;

public final class DataClassHelper {
    public static int addHash(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }
}
