package base;

import kotlin.Unit;

public final class UnitHolder {
    public static final Unit instance = Unit.INSTANCE;
}
