package shared;

import android.content.Context;

import androidx.core.content.ContextCompat;

import context.Context2;
import context.ContextFolder;
import context.Element;
import context.EmptyContext;
import context.Key;

import results.Failure;

public final class Utils {
    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static Context2 elementMinusKey(Element element, Key key) {
        return element.getKey().equals(key) ? EmptyContext.instance : element;
    }

    public static Context2 elementPlus(Element element, Context2 context) {
        return context == EmptyContext.instance ? element : (Context2) context.fold(element, ContextFolder.combiner);
    }

    public static Element elementGet(Element element, Key key) {
        return element.getKey().equals(key) ? element : null;
    }
}
