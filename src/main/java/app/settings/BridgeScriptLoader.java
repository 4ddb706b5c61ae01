/*
 * Reads the ytbridge.py asset from the activity into a String as a coroutine body. create builds a
 * fresh copy bound to the same activity, and invoke runs it at once with Unit.INSTANCE as the
 * incoming result. Any failure, checked or not, leaves invokeSuspend unwrapped through sneakyThrow.
 */
package app.settings;

import android.app.Activity;

import java.io.InputStream;
import java.nio.charset.Charset;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class BridgeScriptLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Activity activity;

    public BridgeScriptLoader(Activity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    public static String load(Activity activity) {
        return (String) new BridgeScriptLoader(activity, null).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new BridgeScriptLoader(activity, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((BridgeScriptLoader) create((kotlinx.coroutines.CoroutineScope) value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            kotlin.ResultKt.throwOnFailure(result);
            InputStream stream = this.activity.getAssets().open("ytbridge.py");
            String s;
            try {
                java.util.Objects.requireNonNull(stream);
                byte[] bytes = app.util.AppUtils.readAllBytes(stream);
                Charset charset = java.nio.charset.StandardCharsets.UTF_8;
                s = new String(bytes, charset);
            } catch (Throwable failure) {
                try {
                    throw failure;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(stream, failure);
                }
            }
            kotlin.io.CloseableKt.closeFinally(stream, null);
            return s;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
