/*
 * Resolves the value (a URL or an IP:port) for a service name and key. It tries a valid local
 * cache first, then a request to the GRS server, then a local JSON config file. The constructor
 * takes a GrsClientImpl from GrsClientManager.CLIENTS, keyed by package name plus unique code,
 * under GrsClientManager.LOCK, so GrsClient objects with equal keys and matching base info share
 * one cache and init state. Async queries answer through callbacks with negative error codes or
 * hand off to GrsRequestDispatcher, while sync queries may block on getServiceUrl for up to
 * queryTimeout. clearSp and forceExpire do nothing until init has completed.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.text.TextUtils;

import androidx.activity.BackEventCompat$$ExternalSyntheticOutline0;
import androidx.appcompat.widget.TooltipPopup;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.grs.e.GrsCache;
import com.huawei.hms.framework.network.grs.e.GrsDocPrinter;
import com.huawei.hms.framework.network.grs.f.LocalConfigLoader;
import com.huawei.hms.framework.network.grs.g.GrsRequestDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.MatcherMatchResult;

import okhttp3.Request;

import org.json.JSONObject;
import org.tukaani.xz.lzma.State;

import ru.drarilix.print.TestPageItem;

/**
 * 接口说明：
 * GRS服务外部访问客户端，外部模块通过GRS服务获取自己服务的URL。
 * 包名和参数唯一码相同时，共享同一个GrsClientImpl对象。
 *
 */

public class GrsClient {

    /**
     * Returned by synGetGrsUrl when no shared client exists, and logged by synGetGrsUrls in place
     * of a null map.
     */
    private static final String EMPTY_STRING = "";

    // 按包名和参数唯一码复用的GRS查询客户端
    private final GrsClientImpl grsClientGlobal;

    //query request timeout
    private int queryTimeout;

    /**
     * 构造GrsClient实例，相同参数的GrsClientImpl直接复用。
     *
     * @param context 调用者应用的上下文，不能为null
     * @param baseinfo 请求GRS所需要的参数，不能为null
     */
    public GrsClient(Context context, GrsBaseInfo baseinfo) {
        // Both checks run before any use, because context supplies the package name for the
        // registry key and baseinfo supplies the unique code.
        if (context == null || baseinfo == null) {
            throw new NullPointerException(
                "invalid init params for context is null or GrsBaseInfo instance is null Object.");
        }

        // The unique code is read outside the lock, so only the registry lookup and update are
        // serialised.
        int currentUniqueCode = baseinfo.uniqueCode();
        // Holding the lock makes lookup-then-put atomic, so two constructors with the same key
        // never both register a new impl.
        synchronized (GrsClientManager.LOCK) {
            // Registry key example: package "com.example.app" with unique code 42 gives
            // "com.example.app42".
            String appName = context.getPackageName() + currentUniqueCode;
            GrsClientImpl grsClientTmp =
                (GrsClientImpl) GrsClientManager.CLIENTS.get(appName);
            if (null == grsClientTmp) {
                Logger.i("GrsClientManager", "grsClientImpl == null, and new GrsClientImpl");
                grsClientGlobal = new GrsClientImpl(context, baseinfo);
                GrsClientManager.CLIENTS.put(appName, grsClientGlobal);
            } else {
                // 核心参数相同，直接复用原来的值，否则重新创建。
                GrsClientImpl tmpObj = new GrsClientImpl();
                // tmpObj only holds a copy of baseinfo for the comparison below, with initTask
                // left null.
                tmpObj.initTask = null;
                try {
                    // If clone throws CloneNotSupportedException, copy() builds the comparison
                    // copy instead.
                    tmpObj.grsBaseInfo = baseinfo.clone();
                } catch (CloneNotSupportedException exp) {
                    Logger.w("c", "GrsClient catch CloneNotSupportedException", exp);
                    tmpObj.grsBaseInfo = baseinfo.copy();
                }
                // Reuse happens when compare reports the stored base info equal to the new copy.
                // Otherwise a new impl replaces the registry entry, and GrsClient objects built
                // earlier keep the old impl in their final field.
                if (grsClientTmp == tmpObj || grsClientTmp.grsBaseInfo.compare(tmpObj.grsBaseInfo)) {
                    grsClientGlobal = grsClientTmp;
                } else {
                    Logger.i("GrsClientManager",
                        "The app_name, ser_country, reg_country and issue_country is equal, but other not.");
                    grsClientGlobal = new GrsClientImpl(context, baseinfo);
                    GrsClientManager.CLIENTS.put(appName, grsClientGlobal);
                }

            }
        }

        // Taken once at construction; later changes to baseinfo do not change this client's
        // timeout.
        queryTimeout = baseinfo.getQueryTimeout();
    }

    /**
     * 异步查询GRS URL，查询成功与否通过callback返回
     *
     * @param serviceName    服务名称
     * @param serviceKey     服务关键字
     * @param iQueryUrlCallBack 请求通知结果的句柄
     */
    public void ayncGetGrsUrl(String serviceName, String serviceKey,
        IQueryUrlCallBack iQueryUrlCallBack) {
        // Set by the failure branches and delivered at the end; every success or dispatch path
        // returns before that.
        int errorCode;
        if (grsClientGlobal == null) {
            // -8 means no shared impl; this branch runs before the callback null check below.
            iQueryUrlCallBack.onCallBackFail(-8);
            return;
        }

        // Local copy of the timeout that is passed to the dispatcher.
        int queryTimeout = this.queryTimeout;
        if (iQueryUrlCallBack == null) {
            Logger.w("c", "IQueryUrlCallBack is must not null for process continue.");
            return;
        }

        if (grsClientGlobal.grsBaseInfo == null || serviceName == null || serviceKey == null) {
            // -6 reports missing base info, service name or key.
            errorCode = -6;
        } else {
            if (!grsClientGlobal.isInitCompleted()) {
                Logger.i("c", "grs init task has not completed.");
                // -7 reports that the impl's init task has not finished; no cache lookup is tried.
                errorCode = -7;
            } else {
                // getUrlsLocal reports the local data's status in this State; the map it returns
                // is indexed by serviceKey.
                State stateV2 = new State();
                String grsJsonUrl = (String) grsClientGlobal.urlManager
                    .getUrlsLocal(serviceName, stateV2, grsClientGlobal.context).get(serviceKey);
                // Only state 1 counts as valid local data. Any other state starts a server query,
                // even when a value was found.
                boolean isLocalValid = stateV2.state == 1;

                if (isLocalValid) {
                    if (!TextUtils.isEmpty(grsJsonUrl)) {
                        Logger.i("a",
                            "GrsClientManager.ayncGetGrsUrl：Return [%s][%s] Url: %s", serviceName,
                            serviceKey, StringUtils.anonymizeMessage(grsJsonUrl));
                        iQueryUrlCallBack.onCallBackSuccess(grsJsonUrl);
                    } else {
                        Logger.i("a",
                            "GrsClientManager.ayncGetGrsUrl：Return [%s][%s] Url is Empty",
                            serviceName, serviceKey);
                        // A valid local map without this key fails with -5 and no server request.
                        iQueryUrlCallBack.onCallBackFail(-5);
                    }

                } else {
                    // 触发异步查询
                    GrsBaseInfo grsBaseInfo = (GrsBaseInfo) grsClientGlobal.urlManager.activity;
                    // queryContext pairs the context with the base info held by urlManager, not
                    // with grsClientGlobal.grsBaseInfo.
                    MatcherMatchResult queryContext = new MatcherMatchResult(grsClientGlobal.context, grsBaseInfo);
                    // The task object carries the service name, key, callback, the locally found
                    // value (possibly null), context, base info and cache to queryUrl.
                    TooltipPopup queryTask = new TooltipPopup(4, false);
                    queryTask.mContentView = serviceName;
                    queryTask.mMessageView = serviceKey;
                    queryTask.mLayoutParams = iQueryUrlCallBack;
                    queryTask.mTmpDisplayFrame = grsJsonUrl;
                    queryTask.mContext = grsClientGlobal.context;
                    queryTask.mTmpAnchorPos = grsBaseInfo;
                    queryTask.mTmpAppPos = (GrsCache) grsClientGlobal.urlManager.printerDriver;
                    GrsDocPrinter docPrinter = (GrsDocPrinter) grsClientGlobal.urlManager.docPrinter;

                    ((GrsRequestDispatcher) grsClientGlobal.urlManager.printerInterface).queryUrl(queryContext,
                        queryTask, serviceName, docPrinter, queryTimeout);
                }
                // The callback was either answered here or handed to the dispatcher, so the
                // errorCode failure below is skipped.
                return;
            }
        }

        iQueryUrlCallBack.onCallBackFail(errorCode);
    }

    /**
     * 异步方式获取所有的key-value，通过iQueryUrlsCallBack返回， value 可能是URL或IP:PORT
     *
     * @param serviceName       服务名称
     * @param iQueryUrlsCallBack 请求通知结果的句柄
     */
    public void ayncGetGrsUrls(String serviceName,
        IQueryUrlsCallBack iQueryUrlsCallBack) {

        // Same error-code flow as ayncGetGrsUrl, but it checks only serviceName and works on the
        // whole service map.
        int errorCode;
        if (grsClientGlobal == null) {
            iQueryUrlsCallBack.onCallBackFail(-8);
            return;
        }

        int queryTimeout = this.queryTimeout;
        if (iQueryUrlsCallBack == null) {
            Logger.w("c", "IQueryUrlsCallBack is must not null for process continue.");
            return;
        }

        if (grsClientGlobal.grsBaseInfo == null || serviceName == null) {
            errorCode = -6;
        } else {
            if (!grsClientGlobal.isInitCompleted()) {
                Logger.i("c", "grs init task has not completed.");
                errorCode = -7;
            } else {
                State stateV2 = new State();
                Map<String, String> grsJsonUrl = grsClientGlobal.urlManager
                    .getUrlsLocal(serviceName, stateV2, grsClientGlobal.context);
                // State 1 marks the local map as valid; otherwise the whole service is queried
                // from the server.
                boolean isLocalValid = stateV2.state == 1;

                if (isLocalValid) {
                    // A valid but empty local map fails with -5 instead of querying the server.
                    if (!grsJsonUrl.isEmpty()) {
                        Logger.i("a", "GrsClientManager.ayncGetGrsUrls：Return [%s] Urls: %s",
                            serviceName, StringUtils.anonymizeMessage(new JSONObject(grsJsonUrl).toString()));
                        Logger.i("a", "ayncGetGrsUrls: %s",
                            StringUtils.anonymizeMessage(new JSONObject(grsJsonUrl).toString()));
                        iQueryUrlsCallBack.onCallBackSuccess(grsJsonUrl);
                    } else {
                        Logger.i("a", "GrsClientManager.ayncGetGrsUrls：Return [%s] Urls is Empty",
                            serviceName);
                        iQueryUrlsCallBack
                            .onCallBackFail(-5);
                    }

                } else {
                    // 触发异步查询
                    GrsBaseInfo grsBaseInfo = (GrsBaseInfo) grsClientGlobal.urlManager.activity;
                    MatcherMatchResult queryContext = new MatcherMatchResult(grsClientGlobal.context, grsBaseInfo);
                    // Carries the service name, the local map, callback, context, base info and
                    // cache to queryUrls for the multi-key query.
                    Request queryTask = new Request(3);
                    queryTask.method = serviceName;
                    queryTask.tags = grsJsonUrl;
                    queryTask.url = iQueryUrlsCallBack;
                    queryTask.headers = grsClientGlobal.context;
                    queryTask.body = grsBaseInfo;
                    queryTask.lazyCacheControl = (GrsCache) grsClientGlobal.urlManager.printerDriver;
                    GrsDocPrinter docPrinter = (GrsDocPrinter) grsClientGlobal.urlManager.docPrinter;

                    ((GrsRequestDispatcher) grsClientGlobal.urlManager.printerInterface).queryUrls(queryContext,
                        queryTask, serviceName, docPrinter, queryTimeout);
                }
                // Skips the errorCode failure below once the callback is answered or the query is
                // dispatched.
                return;
            }
        }

        iQueryUrlsCallBack.onCallBackFail(errorCode);
    }

    /**
     * 删除缓存的sp数据
     */
    public void clearSp() {
        if (grsClientGlobal == null) {
            return;
        }

        // The key is only built after init, from the impl's own base info.
        if (grsClientGlobal.isInitCompleted()) {
            String grsParasKey = grsClientGlobal.grsBaseInfo.getGrsParasKey(true, true, grsClientGlobal.context);
            // Removes three stored entries: for key "K" these are "K", "Ktime" and "KETag".
            grsClientGlobal.spStore.remove(grsParasKey);
            grsClientGlobal.spStore.remove(grsParasKey + "time");
            grsClientGlobal.spStore.remove(grsParasKey + "ETag");

            // The same key is also passed to the dispatcher's removeRequest.
            GrsRequestDispatcher.removeRequest(grsParasKey);
        }
    }

    /**
     * 强制服务过期：将缓存时间置为"0"并清除内存缓存。
     */
    public boolean forceExpire() {
        // Returns true only when init has completed and both base info and context are present;
        // every other path returns false.
        if (grsClientGlobal == null) {
            return false;
        }

        if (grsClientGlobal.isInitCompleted()) {
            GrsBaseInfo grsBaseInfo = grsClientGlobal.grsBaseInfo;
            if (grsBaseInfo != null) {
                Context context = grsClientGlobal.context;
                if (context != null) {
                    GrsCache grsCache = grsClientGlobal.grsCache;
                    String grsParasKey = grsBaseInfo.getGrsParasKey(true, true, context);
                    String timeKey = BackEventCompat$$ExternalSyntheticOutline0.m$1(grsParasKey, "time");
                    // The time entry is overwritten with "0", not deleted.
                    grsCache.spStore.put(timeKey, "0");
                    // The in-memory copy of the time entry is dropped as well, so the "0" written
                    // to storage is what remains.
                    grsCache.memoryMap.remove(grsParasKey + "time");
                    // GrsCache.CACHE is static, so removing this key affects every client that
                    // uses the same key.
                    ConcurrentHashMap cache = GrsCache.CACHE;
                    cache.remove(grsParasKey);
                    Logger.i("a", "Cache size is: " + cache.size());
                    GrsRequestDispatcher.removeRequest(grsParasKey);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 同步查询GRS URL
     *
     * @param serviceName 服务名称
     * @param serviceKey  服务关键字
     * @return key对应的值，可能是URL，也可能是IP+port；
     * 客户端不可用时返回空字符串，参数无效或初始化未完成时返回null。
     */
    public String synGetGrsUrl(String serviceName, String serviceKey) {
        // Contract: "" when there is no shared impl, null for invalid parameters or unfinished
        // init, otherwise the best value found.
        String url = EMPTY_STRING;
        if (grsClientGlobal == null) {
            return url;
        }

        int queryTimeout = this.queryTimeout;
        if (grsClientGlobal.grsBaseInfo == null || serviceName == null || serviceKey == null) {
            Logger.w("c", "invalid para!");
            return null;
        }

        if (!grsClientGlobal.isInitCompleted()) {
            return null;
        }

        State stateV2 = new State();
        String grsJsonUrl = (String) grsClientGlobal.urlManager
            .getUrlsLocal(serviceName, stateV2, grsClientGlobal.context).get(serviceKey);
        boolean isLocalValid = stateV2.state == 1;
        // A valid local value is returned at once. An invalid or empty one falls through to a
        // blocking server request.
        if (isLocalValid && !TextUtils.isEmpty(grsJsonUrl)) {
            Logger.i("a", "GrsClientManager.synGetGrsUrl: Return [%s][%s] Url: %s", serviceName,
                serviceKey, StringUtils.anonymizeMessage(grsJsonUrl));
            return grsJsonUrl;
        }

        // 本地缓存无效或为空时，同步请求GRS服务器
        String grsResData =
            grsClientGlobal.urlManager.getServiceUrl(grsClientGlobal.context, queryTimeout, serviceName);

        // 无论服务器返回是否有成功，都需要解析，其中可能有部分数据是成功的
        url = (String) TestPageItem.parseUrlMap(grsResData, serviceName).get(serviceKey);
        // A key found in the parsed server data wins over any local value.
        if (!TextUtils.isEmpty(url)) {
            Logger.i("a",
                "GrsClientManager.synGetGrsUrl: Get URL from Current Called GRS Server, Return [%s][%s] Url: %s",
                serviceName, serviceKey, StringUtils.anonymizeMessage(url));
            return url;
        }

        // 服务器未返回该服务且本地缓存也为空时，使用本地JSON配置文件
        if (TextUtils.isEmpty(grsJsonUrl)) {
            // Logs an error only when the server sent data that lacks this service key, not when
            // the request produced nothing.
            if (!TextUtils.isEmpty(grsResData)) {
                Logger.e("a",
                    "The serviceName[%s][%s] is not configured on the GRS server.", serviceName,
                    serviceKey);
            }

            Logger.i("a", "GrsClientManager.synGetGrsUrl: Get URL from Local JSON File.");
            LocalConfigLoader localGrsJsonConfig =
                LocalConfigLoader.getInstance(grsClientGlobal.context.getPackageName());
            grsJsonUrl = localGrsJsonConfig.getUrl(grsClientGlobal.context,
                (GrsCache) grsClientGlobal.urlManager.printerDriver,
                (GrsBaseInfo) grsClientGlobal.urlManager.activity, serviceName, serviceKey);

            // The JSON lookup may still yield null or empty; that value is logged and returned as
            // is.
            if (grsJsonUrl == null || grsJsonUrl.isEmpty()) {
                Logger.e("a",
                    "The serviceName[%s][%s] is not configured in the JSON configuration files to reveal all the details",
                    serviceName, serviceKey);
            }
        }

        url = grsJsonUrl;

        // 返回本地缓存或本地JSON配置中的值
        Logger.i("a", "GrsClientManager.synGetGrsUrl: Return [%s][%s] Url: %s", serviceName,
            serviceKey, StringUtils.anonymizeMessage(url));

        return url;
    }

    /**
     * 同步方式获取所有的key-value，value 可能是URL或IP:PORT
     *
     * @param serviceName 服务名称
     * @return map key-value对的map；
     * 参数无效或初始化未完成时返回空Map。
     */
    public Map<String, String> synGetGrsUrls(String serviceName) {
        // Every early exit returns a new empty HashMap, so callers cannot tell a missing client
        // from invalid input or unfinished init.
        if (grsClientGlobal == null) {
            return new HashMap<>();
        }

        String grsResData;
        int queryTimeout = this.queryTimeout;
        Map<String, String> urlMap;
        if (grsClientGlobal.grsBaseInfo == null || serviceName == null) {
            Logger.w("c", "invalid para!");
            return new HashMap<>();
        }

        if (!grsClientGlobal.isInitCompleted()) {
            return new HashMap<>();
        }

        State stateV2 = new State();
        Map<String, String> localCacheUrls = grsClientGlobal.urlManager.getUrlsLocal(serviceName,
            stateV2, grsClientGlobal.context);
        boolean isLocalValid = stateV2.state == 1;
        // Unlike ayncGetGrsUrls, a valid but empty local map does not end the call; it goes on to
        // the server request.
        if (isLocalValid && !localCacheUrls.isEmpty()) {
            Logger.i("a", "Return [%s] Urls: %s", serviceName,
                StringUtils.anonymizeMessage(new JSONObject(localCacheUrls).toString()));
            return localCacheUrls;
        }

        // 需要同步获取。
        grsResData = grsClientGlobal.urlManager
            .getServiceUrl(grsClientGlobal.context, queryTimeout, serviceName);

        // 无论服务器返回是否有成功，都需要解析，其中可能有部分数据是成功的
        Map<String, String> grsResDataMap = TestPageItem.parseUrlMap(grsResData, serviceName);
        // Any non-empty parsed server map is returned whole, even if the request only partly
        // succeeded.
        if (!grsResDataMap.isEmpty()) {
            Logger.i("a",
                "GrsClientManager.synGetGrsUrls: Get URL from Current Called GRS Server Return [%s] Urls: %s",
                serviceName, StringUtils.anonymizeMessage(new JSONObject(grsResDataMap).toString()));
            return grsResDataMap;
        }

        // 服务器未返回该服务且本地缓存也为空时，使用本地JSON配置文件
        if (localCacheUrls.isEmpty()) {
            if (!TextUtils.isEmpty(grsResData)) {
                Logger
                    .e("a",
                        "The serviceName[%s] is not configured on the GRS server.", serviceName);
            }

            Logger.i("a", "GrsClientManager.synGetGrsUrls: Get URL from Local JSON File.");
            LocalConfigLoader localGrsJsonConfig =
                LocalConfigLoader.getInstance(grsClientGlobal.context.getPackageName());
            // The final argument passed to getUrls is true.
            localCacheUrls = localGrsJsonConfig.getUrls(grsClientGlobal.context,
                (GrsCache) grsClientGlobal.urlManager.printerDriver,
                (GrsBaseInfo) grsClientGlobal.urlManager.activity, serviceName, true);

            // getUrls may return null, so urlMap and the return value can be null on this path.
            if (localCacheUrls == null || localCacheUrls.isEmpty()) {
                Logger.e("a",
                    "The serviceName[%s] is not configured in the JSON configuration files to reveal all the details",
                    serviceName);
            }
        }


        urlMap = localCacheUrls;

        // 返回本地缓存或本地JSON配置中的值
        Logger.i("a", "GrsClientManager.synGetGrsUrls: Return [%s] Urls: %s", serviceName,
            StringUtils.anonymizeMessage(urlMap != null ? new JSONObject(urlMap).toString() : EMPTY_STRING));

        return urlMap;
    }
}
