/*
 * An abstract base that stores an integer kind fixed at construction.
 */
package shared;

public abstract class LauncherBase {
    public final int kind;

    public LauncherBase(int kind) {
        this.kind = kind;
    }
}
