/*
 * Reads the ytbridge.py asset from the activity into a String as a coroutine body. create builds a
 * fresh copy bound to the same activity, and invoke runs it at once with Y0.i.a as the incoming
 * result. Any failure, checked or not, leaves invokeSuspend unwrapped through sneakyThrow.
 */
package app.settings;

import android.app.Activity;

import java.io.InputStream;
import java.nio.charset.Charset;

import kotlin.jvm.functions.Function2;

public final class BridgeScriptLoader extends d1.h implements Function2 {
    public final Activity activity;

    public BridgeScriptLoader(Activity activity, b1.d_2 continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final b1.d_2 create(Object value, b1.d_2 continuation) {
        return new BridgeScriptLoader(activity, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((BridgeScriptLoader) create((q1.w_2) value, (b1.d_2) continuation)).invokeSuspend(Y0.i.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            F1.l_2.l0(result);
            InputStream stream = this.activity.getAssets().open("ytbridge.py");
            String s;
            try {
                j1.g_2.b(stream);
                byte[] bytes = e1.b_2.o(stream);
                Charset charset = p1.a_2.a;
                s = new String(bytes, charset);
            } catch (Throwable failure) {
                try {
                    throw failure;
                } finally {
                    d.a_2.g(stream, failure);
                }
            }
            d.a_2.g(stream, null);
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
