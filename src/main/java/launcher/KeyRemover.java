/*
 * Launcher handle bound to one registry key; unregister passes that key to the registry's own
 * unregister.
 */
package launcher;

import androidx.activity.result.contract.ActivityResultContract;

import registries.ResultRegistry;

import shared.LauncherBase;

public final class KeyRemover extends LauncherBase {
    public final ResultRegistry registry;
    public final String key;

    public KeyRemover(ResultRegistry registry, String key, ActivityResultContract contract) {
        super(0);
        this.registry = registry;
        this.key = key;
    }

    public final void unregister() {
        this.registry.unregister(this.key);
    }
}
