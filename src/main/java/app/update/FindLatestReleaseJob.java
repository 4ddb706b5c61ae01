/*
 * Finds the newest release by crawling update manifests breadth-first. The crawl starts from the
 * caller's URLs followed by ReleaseParser.defaultUrls. Each URL is fetched with OkHttp and parsed
 * with ReleaseParser.parseRelease. Each parsed release adds "<host>/version.json" to the queue for
 * every host it lists. The release with the highest versionCode wins. run() calls invokeSuspend
 * directly and blocks the calling thread on each request. create and invoke let the same job be
 * launched as a coroutine.
 */
package app.update;

import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FindLatestReleaseJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Caller-supplied manifest URLs; they are queued ahead of the defaults.
     */
    public final List urls;

    public FindLatestReleaseJob(List list, Continuation continuation) {
        super(2, continuation);
        this.urls = list;
    }

    public FindLatestReleaseJob(List list) {
        this(list, null);
    }

    public final Release run() {
        // Unit is passed as the resumed result; the body has no suspension points, so the Release
        // comes back directly.
        return (Release) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FindLatestReleaseJob(this.urls, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((FindLatestReleaseJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    // Walks the given and default manifest URLs plus the hosts each manifest lists,
    // returning the release with the highest versionCode.
    @Override
    public final Object invokeSuspend(Object obj) {
        Release release;
        ResultKt.throwOnFailure(obj);
        // URLs already visited. Its size also caps the crawl at 40 distinct URLs.
        AbstractCollection collection = new LinkedHashSet();
        ArrayDeque arrayDeque = new ArrayDeque();
        List list = ReleaseParser.defaultUrls;
        List combined = CollectionsKt.plus(this.urls, list);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(combined, 10));
        Iterator it = combined.iterator();
        while (it.hasNext()) {
            // Entries are trimmed and blank ones dropped before queuing.
            String trimmed = StringsKt.trim((String) it.next()).toString();
            if (trimmed.length() > 0) {
                arrayList.add(trimmed);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            arrayDeque.add((String) it2.next());
        }
        Release release2 = null;
        while (!arrayDeque.isEmpty() && collection.size() < 40) {
            String url = (String) arrayDeque.removeFirst();
            // A URL seen before is skipped and does not count again toward the limit.
            if (!collection.add(url)) {
                continue;
            }
            try {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.get();
                Request request = requestBuilder.build();
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                // The 15-second limit covers the whole call, including reading the body.
                clientBuilder.callTimeout(15L, TimeUnit.SECONDS);
                Response response = clientBuilder.build().newCall(request).execute();
                try {
                    // A non-2xx response yields no release for this URL.
                    if (!response.isSuccessful()) {
                        release = null;
                    } else {
                        ResponseBody responseBody = response.body();
                        // A missing body becomes "", which parseRelease rejects as invalid JSON.
                        String text = responseBody != null ? responseBody.string() : null;
                        if (text == null) {
                            text = "";
                        }
                        release = ReleaseParser.parseRelease(text, url);
                    }
                } catch (Throwable th) {
                    // The response is closed on both the failure path and the normal path.
                    CloseableKt.closeFinally(response, th);
                    throw th;
                }
                CloseableKt.closeFinally(response, null);
            } catch (Exception unused) {
                release = null;
            }
            if (release != null) {
                // Strictly greater, so on a tie the release found first is kept; versionCodes 12,
                // 15, 15 keep the first 15.
                if (release2 == null || release.versionCode > release2.versionCode) {
                    release2 = release;
                }
                for (String host : (ArrayList<String>) release.hosts) {
                    String versionUrl = StringsKt.trimEnd(host, '/') + "/version.json";
                    // Filters only URLs already visited; duplicates still waiting in the queue are
                    // dropped later by the add check at the top of the loop.
                    if (!collection.contains(versionUrl)) {
                        arrayDeque.add(versionUrl);
                    }
                }
            }
        }
        // null when no URL produced a valid release.
        return release2;
    }
}
