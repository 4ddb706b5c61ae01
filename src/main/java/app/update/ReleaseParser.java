/*
 * Turns manifest JSON into a Release, or returns null when required fields are missing or invalid.
 * defaultUrls is the seed list that FindLatestReleaseJob appends after the caller's URLs.
 */
package app.update;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class ReleaseParser {
    public static final List defaultUrls = CollectionsKt.listOf("https://updates.example/version.json");

    /**
     * str is the manifest JSON; str2 is the URL it was fetched from, used to build the APK URL
     * when the manifest gives none.
     */
    public static Release parseRelease(String str, String str2) {
        String optString;
        try {
            JSONObject jSONObject = new JSONObject(str);
            int optInt = jSONObject.optInt("versionCode", 0);
            // A versionCode that is missing, non-numeric, zero or negative rejects the manifest.
            if (optInt <= 0) {
                return null;
            }
            String optString2 = jSONObject.optString("versionName", "");
            String obj = StringsKt.trim(jSONObject.optString("apkUrl", "")).toString();
            if (StringsKt.startsWith(obj, "https://", false)) {
                optString = obj;
            } else {
                if (obj.length() != 0) {
                    return null;
                }
                // Building a default APK URL needs an https manifest URL and a non-empty
                // versionName.
                if (!StringsKt.startsWith(str2, "https://", false)) {
                    return null;
                }
                if (!(optString2.length() > 0)) {
                    return null;
                }
                // Without an apkUrl the APK is expected next to the manifest.
                int lastSlash = str2.lastIndexOf('/');
                if (lastSlash != -1) {
                    str2 = str2.substring(0, lastSlash);
                }
                optString = str2 + "/NorbeRia-" + optString2 + ".apk";
            }
            ArrayList arrayList = new ArrayList();
            JSONArray optJSONArray = jSONObject.optJSONArray("hosts");
            if (optJSONArray != null) {
                int length = optJSONArray.length();
                for (int i = 0; i < length; i++) {
                    // Each host is trimmed, and entries without an https prefix are dropped
                    // without error.
                    String obj2 = StringsKt.trim(optJSONArray.optString(i, "")).toString();
                    if (StringsKt.startsWith(obj2, "https://", false)) {
                        arrayList.add(obj2);
                    }
                }
            }
            // Optional text fields that are missing become "".
            String optString3 = jSONObject.optString("notes", "");
            String optString4 = jSONObject.optString("sha256", "");
            String optString5 = jSONObject.optString("published", "");
            return new Release(optString2, optInt, optString3, optString, optString4, optString5, arrayList);
        } catch (Exception unused) {
            return null;
        }
    }
}
