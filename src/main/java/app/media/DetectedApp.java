/*
 * Immutable value naming one app by package name and display label, plus an isKnown flag supplied
 * by the caller; AppCatalog.addDetected creates these, keyed by package name.
 */
package app.media;

import E1.b_2;

import lambdas.g_2;

public final class DetectedApp {

    public final String packageName;

    public final String label;
    public final boolean isKnown;

    public DetectedApp(String packageName, String label, boolean isKnown) {
        g_2.e("packageName", packageName);
        g_2.e("label", label);
        this.packageName = packageName;
        this.label = label;
        this.isKnown = isKnown;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DetectedApp)) {
            return false;
        }
        DetectedApp detectedApp = (DetectedApp) other;
        // All three fields must match, so the same package with a different label or isKnown value
        // is a different DetectedApp.
        return g_2.a(this.packageName, detectedApp.packageName) && g_2.a(this.label, detectedApp.label) && this.isKnown == detectedApp.isKnown;
    }

    @Override
    public int hashCode() {
        // packageName must be non-null here because its hashCode is called directly.
        int d = b_2.d(this.label, this.packageName.hashCode() * 31, 31);
        return Boolean.hashCode(this.isKnown) + d;
    }

    @Override
    public String toString() {
        return "DetectedApp(packageName=" + this.packageName + ", label=" + this.label + ", isKnown=" + this.isKnown + ")";
    }
}
