/*
 * Immutable parsed update manifest: version name and code, notes, APK URL, checksum, published
 * text, and the hosts used to reach further manifests. equals checks every field; apkUrl is
 * compared with Objects.equals and the others with equals.
 */
package app.update;

import java.util.ArrayList;
import java.util.Objects;

import shared.DataClassHelper;

public final class Release {
    public final String versionName;
    public final int versionCode;
    public final String notes;
    public final String apkUrl;
    public final String sha256;
    public final String published;
    public final ArrayList hosts;

    public Release(String versionName, int versionCode, String notes, String apkUrl, String sha256, String published, ArrayList arrayList) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.notes = notes;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.published = published;
        this.hosts = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Release)) {
            return false;
        }
        Release release = (Release) obj;
        return this.versionName.equals(release.versionName) && this.versionCode == release.versionCode && this.notes.equals(release.notes) && Objects.equals(this.apkUrl, release.apkUrl) && this.sha256.equals(release.sha256) && this.published.equals(release.published) && this.hosts.equals(release.hosts);
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with a multiplier of 31, and hosts is added last,
        // matching the order that equals checks.
        return this.hosts.hashCode() + DataClassHelper.addHash(this.published, DataClassHelper.addHash(this.sha256, DataClassHelper.addHash(this.apkUrl, DataClassHelper.addHash(this.notes, (Integer.hashCode(this.versionCode) + (this.versionName.hashCode() * 31)) * 31, 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "Release(versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", notes=" + this.notes + ", apkUrl=" + this.apkUrl + ", sha256=" + this.sha256 + ", published=" + this.published + ", hosts=" + this.hosts + ")";
    }
}
