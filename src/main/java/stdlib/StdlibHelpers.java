package stdlib;

import java.util.List;

import kotlin.ResultKt;
import kotlin.collections.ArraysKt;

public final class StdlibHelpers {
    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return ArraysKt.asList(elements);
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
