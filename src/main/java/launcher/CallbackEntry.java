/*
 * Pairs a result callback with the contract that parses its results; both fields are set once in
 * the constructor.
 */
package launcher;

import callbacks.ResultCallback;

import fragmentcore.ResultContract;

public final class CallbackEntry {
    public final ResultCallback callback;
    public final ResultContract contract;

    public CallbackEntry(ResultCallback callback, ResultContract contract) {
        this.callback = callback;
        this.contract = contract;
    }
}
