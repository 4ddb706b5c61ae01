/*
 * Holds the resume state for BridgeHelper.fetchBridgeVersion. invokeSuspend stores the incoming
 * result, marks label, and calls that function again with this object.
 */
package app.settings;

public final class BridgeScriptContinuation extends d1.c_2 {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // the sign bit tells the suspend function that it is being resumed
        label |= 0x80000000;
        return BridgeHelper.fetchBridgeVersion(null, this);
    }

    public BridgeScriptContinuation(b1.d_2 continuation) {
        super(continuation);
    }
}
