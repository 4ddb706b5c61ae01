package shared;

import java.util.Objects;

public final class DataClassHelper {
    public static String concat(String first, Object second) {
        return first + second;
    }

    public static int addHash(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }
}
