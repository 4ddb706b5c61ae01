/*
 * Holds a registry, its key and a result contract together for a launcher; it adds no behaviour
 * beyond the LauncherBase it extends.
 */
package launcher;

import fragmentcore.ResultContract;

import registries.ResultRegistry;

import shared.LauncherBase;

public final class RegistryHolder extends LauncherBase {
    public final ResultRegistry registry;
    public final String key;
    public final ResultContract converter;

    public RegistryHolder(ResultRegistry registry, String key, ResultContract converter) {
        super(0);
        this.registry = registry;
        this.key = key;
        this.converter = converter;
    }
}
