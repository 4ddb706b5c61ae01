/*
 * Immutable value naming one app by package name and display label, plus an isKnown flag supplied
 * by the caller; AppCatalog.addDetected creates these, keyed by package name.
 */
package app.media;

import java.util.Objects;

import lambdas.Checks;

import shared.DataClassHelper;

public final class DetectedApp {

    public final String packageName;

    public final String label;
    public final boolean isKnown;

    public DetectedApp(String packageName, String label, boolean isKnown) {
        Checks.checkParam("packageName", packageName);
        Checks.checkParam("label", label);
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
        return Objects.equals(this.packageName, detectedApp.packageName) && Objects.equals(this.label, detectedApp.label) && this.isKnown == detectedApp.isKnown;
    }

    @Override
    public int hashCode() {
        // packageName must be non-null here because its hashCode is called directly.
        int d = DataClassHelper.addHash(this.label, this.packageName.hashCode() * 31, 31);
        return Boolean.hashCode(this.isKnown) + d;
    }

    @Override
    public String toString() {
        return "DetectedApp(packageName=" + this.packageName + ", label=" + this.label + ", isKnown=" + this.isKnown + ")";
    }
}
