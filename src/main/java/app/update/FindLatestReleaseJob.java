package app.update;

import async.TaskScope;

import base.UnitHolder;

import collections.CollectionUtilsKt;
import collections.SizeUtils;

import context.ContinuationRef;

import coroutines.SuspendBlock;

import http.ClientBuilder;
import http.HttpClient;
import http.HttpResponse;
import http.RequestBuilder;

import httpbody.ResponseContent;

import httpcall.CallExecutor;

import httputil.Durations;

import io.CloseableHelpers;

import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function2;

import shared.DataClassHelper;
import shared.HttpRequest;

import stdlib.StdlibHelpers;

import text.StringHelpersKt;

public final class FindLatestReleaseJob extends SuspendBlock implements Function2<Object, Object, Object> {
    public final List urls;

    public FindLatestReleaseJob(List list, ContinuationRef continuation) {
        super(2, continuation);
        this.urls = list;
    }

    public FindLatestReleaseJob(List list) {
        this(list, null);
    }

    public final Release run() {
        return (Release) invokeSuspend(UnitHolder.instance);
    }

    @Override // coroutines.SuspendBlock
    public final ContinuationRef create(Object obj, ContinuationRef continuation) {
        return new FindLatestReleaseJob(this.urls, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((FindLatestReleaseJob) create((TaskScope) obj, (ContinuationRef) obj2)).invokeSuspend(UnitHolder.instance);
    }

    // Walks the given and default manifest URLs plus the hosts each manifest lists,
    // returning the release with the highest versionCode.
    @Override // coroutines.SuspendBlock
    public final Object invokeSuspend(Object obj) {
        Release release;
        StdlibHelpers.throwOnFailure(obj);
        AbstractCollection collection = new LinkedHashSet();
        ArrayDeque arrayDeque = new ArrayDeque();
        List list = ReleaseParser.defaultUrls;
        ArrayList combined = CollectionUtilsKt.plus(this.urls, list);
        ArrayList arrayList = new ArrayList(SizeUtils.sizeOrDefault(combined));
        Iterator it = combined.iterator();
        while (it.hasNext()) {
            String obj2 = StringHelpersKt.trim((String) it.next()).toString();
            if (obj2.length() > 0) {
                arrayList.add(obj2);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            arrayDeque.add((String) it2.next());
        }
        Release release2 = null;
        while (!arrayDeque.isEmpty() && collection.size() < 40) {
            String url = (String) arrayDeque.removeFirst();
            if (!collection.add(url)) {
                continue;
            }
            try {
                RequestBuilder requestBuilder = new RequestBuilder();
                requestBuilder.url(url);
                requestBuilder.get();
                HttpRequest request = requestBuilder.build();
                ClientBuilder clientBuilder = new ClientBuilder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                clientBuilder.callTimeout = Durations.toMillis(15L, timeUnit);
                HttpResponse response = new CallExecutor(new HttpClient(clientBuilder), request).execute();
                try {
                    if (!response.isSuccessful()) {
                        release = null;
                    } else {
                        ResponseContent responseBody = response.body;
                        String text = responseBody != null ? responseBody.readText() : null;
                        if (text == null) {
                            text = "";
                        }
                        release = ReleaseParser.parseRelease(text, url);
                    }
                } catch (Throwable th) {
                    CloseableHelpers.closeFinally(response, th);
                    throw th;
                }
                CloseableHelpers.closeFinally(response, null);
            } catch (Exception unused) {
                release = null;
            }
            if (release != null) {
                if (release2 == null || release.versionCode > release2.versionCode) {
                    release2 = release;
                }
                for (String str : (ArrayList<String>) release.hosts) {
                    String versionUrl = DataClassHelper.concat(StringHelpersKt.trimEnd(str, '/'), "/version.json");
                    if (!collection.contains(versionUrl)) {
                        arrayDeque.add(versionUrl);
                    }
                }
            }
        }
        return release2;
    }
}
