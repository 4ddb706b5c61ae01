/*
 * Ties one result registry key to a lifecycle. On start it installs the callback and contract
 * under the key and hands over any results already stored for it. On stop it drops the callback,
 * and on destroy it unregisters the key from the registry.
 */
package launcher;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import callbacks.ResultCallback;

import fragmentcore.ResultContract;

import registries.ResultRegistry;

import java.util.HashMap;

public final class SavedStateObserver implements LifecycleEventObserver {
    public final ResultRegistry registry;
    public final String key;
    public final ResultCallback callback;
    public final ResultContract converter;

    public SavedStateObserver(ResultRegistry registry, String key, ResultCallback callback, ResultContract converter) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.converter = converter;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        boolean equals = Lifecycle.Event.ON_START.equals(event);
        String str = this.key;
        ResultRegistry resultRegistry = this.registry;
        if (equals) {
            ResultCallback resultCallback = this.callback;
            ResultContract contract = this.converter;
            resultRegistry.callbacks.put(str, new CallbackEntry(resultCallback, contract));
            HashMap hashMap = resultRegistry.parsedResults;
            // A parsed result is removed before the callback runs, so it is delivered once even if
            // the callback reenters.
            if (hashMap.containsKey(str)) {
                Object obj = hashMap.get(str);
                hashMap.remove(str);
                resultCallback.onResult(obj);
            }
            // A raw pending ActivityResult is turned into a value by the contract's parseResult;
            // both kinds can fire on the same start, parsed first.
            Bundle bundle = resultRegistry.pendingResults;
            ActivityResult activityResult = (ActivityResult) bundle.getParcelable(str);
            if (activityResult != null) {
                bundle.remove(str);
                int i = activityResult.resultCode;
                resultCallback.onResult(contract.parseResult(activityResult.data, i));
                return;
            }
            return;
        }
        // Stopping only removes the callback; the key itself stays registered until ON_DESTROY.
        if (Lifecycle.Event.ON_STOP.equals(event)) {
            resultRegistry.callbacks.remove(str);
            return;
        }
        if (Lifecycle.Event.ON_DESTROY.equals(event)) {
            resultRegistry.unregister(str);
        }
    }
}
