// Stand-in for Chaquopy's PyObject: a value, and the functions of a module through callAttr.
package com.chaquo.python;

public class PyObject {
    private final Object value;

    PyObject(Object value) {
        this.value = value;
    }

    public PyObject callAttr(String key, Object... args) {
        throw new UnsupportedOperationException("'" + value + "' has no attribute '" + key + "'");
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
