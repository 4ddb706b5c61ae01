package collections;

import kotlin.collections.ArraysKt;

public final class ArrayFunctions {
    public static <T> int indexOf(T[] array, T element) {
        return ArraysKt.indexOf(array, element);
    }
}
