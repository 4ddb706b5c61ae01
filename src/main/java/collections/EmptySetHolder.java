package collections;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class EmptySetHolder {
    public static final Set empty = SetsKt.emptySet();
}
