package collections;

import kotlin.collections.CollectionsKt;

public final class SizeUtils {
    public static int sizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
