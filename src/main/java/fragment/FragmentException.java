/*
 * Runtime exception that carries the fragment it concerns; a null fragment is rejected by
 * Checks.checkParam.
 */
package fragment;

import fragmentcore.AppFragment;

import lambdas.Checks;

public final class FragmentException extends RuntimeException {
    public final AppFragment fragment;

    public FragmentException(AppFragment fragment, String message) {
        super(message);
        Checks.checkParam("fragment", fragment);
        this.fragment = fragment;
    }
}
