/*
 * Holds the resume state for BridgeHelper.fetchBridgeVersion. invokeSuspend stores the incoming
 * result, marks label, and calls that function again with this object.
 */
package app.settings;

public final class BridgeScriptContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // the sign bit tells the suspend function that it is being resumed
        label |= 0x80000000;
        return BridgeHelper.INSTANCE.fetchBridgeVersion(null, this);
    }

    public BridgeScriptContinuation(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }
}
