/*
 * Exposes the remote enterprise-data API as methods that expressions can call, and caches every
 * answer in Redis. The three public query methods each build a relative path with a URL-encoded
 * argument and pass it to get. get signs the request with an uppercased MD5 token over the key,
 * the current time and the secret key, sends it, and turns each API Status code into a return
 * value or an exception. When a reply carries Paging, pages 2 to at most 10 are fetched in
 * parallel through the async invoker and merged into page 1. loopGet sends one such request per
 * name in an array or collection and gathers the entries under "results".
 */
package cn.lanvotor.elcube.components.pipeline.services;

import cn.lanvotor.elcube.annotation.NkNote;
import cn.lanvotor.elcube.co.NkAsyncInvoker;
import cn.lanvotor.elcube.co.http.NkHttpResponse;
import cn.lanvotor.elcube.co.spel.NkAbstractHttpSpELInjection;
import cn.lanvotor.elcube.data.redis.RedisSupport;
import cn.lanvotor.elcube.exception.NkHttpException;
import cn.lanvotor.elcube.exception.NkInputFailedCaution;
import cn.lanvotor.elcube.security.SecurityUtilz;
import cn.lanvotor.elcube.utils.DateTimeUtilz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * 接入企查查接口
 */
@SuppressWarnings({"Duplicates", "ThrowableNotThrown"})
@ConditionalOnProperty({"nk.third.qcc.key", "nk.third.qcc.secretKey"})
@Component("SpELqcc")
public class NkSpELQcc extends NkAbstractHttpSpELInjection {

    // API key; it goes into the signed token and is appended to every request URL as the key query
    // parameter.
    @Value("${nk.third.qcc.key}")
    private String key;

    // Secret that is hashed into the token but never sent in the URL.
    @Value("${nk.third.qcc.secretKey}")
    private String secretKey;

    // Lifetime handed to redis.getIfAbsent for every cached answer, in the unit that method
    // expects; 86400 unless configured.
    @Value("${nk.third.qcc.expire:86400}")
    private Long expire = 86400L;

    // Seconds to wait for each extra page future before the whole call fails with NkHttpException.
    @Value("${nk.third.qcc.timeout:30}")
    private Integer timeout = 30;

    // Base address that every relative path from the query methods is appended to.
    @Value("${nk.third.qcc.url:http://api.qichacha.com}")
    private String apiUrl;

    // Cache in front of every remote call; a hit skips the HTTP request and the signing entirely.
    @Autowired
    private RedisSupport<JSONObject> redis;

    // Runs the extra page requests on other threads, with the calling user passed in from this
    // thread.
    @Autowired
    private NkAsyncInvoker asyncInvoker;

    // The desc gives the expression form; the result is whatever get returns, which is a
    // JSONObject or null.
    @NkNote(value = "企查查-企业基本信息", desc = "@qcc.ECIComplement$GetInfo([searchKey])")
    public Object ECIComplement$GetInfo(String searchKey) {
        // The encoding keeps spaces, '&' and non-ASCII names from breaking the query string.
        // URLEncoder throws NullPointerException on a null searchKey, so null never reaches get.
        return get(String.format("/ECIComplement/GetInfo?searchKey=%s", URLEncoder.encode(searchKey, StandardCharsets.UTF_8)));
    }

    @NkNote(value = "企查查-949开户尽职调查列表", desc = "@qcc.AcctScan$GetInfo([searchKey])")
    public Object AcctScan$GetInfo(String searchKey) {
        // Same flow as the basic-info query, sent to a different endpoint path.
        return get(String.format("/AcctScan/GetInfo?searchKey=%s", URLEncoder.encode(searchKey, StandardCharsets.UTF_8)));
    }

    @NkNote(value = "企查查-949严重违法失信详情", desc = "@qcc.AcctScan$GetAcctSerVioDetail([detailId])")
    public Object AcctScan$GetAcctSerVioDetail(String detailId) {
        // Here the argument goes into the id parameter, not searchKey.
        return get(String.format("/AcctScan/GetAcctSerVioDetail?id=%s", URLEncoder.encode(detailId, StandardCharsets.UTF_8)));
    }

    @Override
    public boolean isNotBlank(String str) {
        // Beyond what StringUtils.isNotBlank checks, the literal texts "null" and "undefined" in
        // any case count as blank, so "NULL" gives false.
        return StringUtils.isNotBlank(str) &&
                !StringUtils.equalsAnyIgnoreCase(str, "null", "undefined");
    }

    @SuppressWarnings("Duplicates")
    public JSONObject get(String url) {
        // The cache key comes only from the relative url, so two calls with the same path and
        // argument share one cached answer until it expires. The loader below runs only on a miss,
        // and an exception it throws reaches the caller.
        return redis.getIfAbsent(hashCode(url, null, null), expire, true,
                () -> {
                    // The timestamp is sent as the Timespan header and hashed into the token, so
                    // both must come from this one value.
                    String time = String.valueOf(DateTimeUtilz.nowSeconds());
                    // For example, key K, time 1700000000 and secret S give the MD5 hex of
                    // "K1700000000S", uppercased.
                    String token = DigestUtils.md5Hex(key.concat(time).concat(secretKey)).toUpperCase();

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Token", token);
                    headers.put("Timespan", time);

                    // The query methods always include '?', so "/AcctScan/GetInfo?searchKey=x"
                    // becomes apiUrl + "/AcctScan/GetInfo?searchKey=x&key=K". A path without '?'
                    // would get "?key=K".
                    String getUrl = apiUrl + url + (url.contains("?") ? '&' : '?') + "key=" + key;

                    // Only HTTP 200 replies are parsed. Any other status code falls through to the
                    // generic failure at the end.
                    NkHttpResponse response = doGet(getUrl, headers);
                    if (response.getStatusCode() == 200) {
                        JSONObject responseJson = JSON.parseObject(response.getBody());
                        // The body's Status field, not the HTTP code, decides the outcome. Only
                        // 200 returns data and 201 returns null. Every other listed code throws
                        // NkInputFailedCaution with its own message, and an unlisted code uses the
                        // generic message.
                        switch (responseJson.getInteger("Status")) {
                            case 101:
                                throw new NkInputFailedCaution("企查查 -【无效请求】当前的KEY无效或者还未生效中");
                            case 102:
                                throw new NkInputFailedCaution("企查查 -【无效请求】当前KEY已欠费");
                            case 103:
                                throw new NkInputFailedCaution("企查查 -【无效请求】当前KEY被暂停使用");
                            case 104:
                                throw new NkInputFailedCaution("企查查 -【无效请求】请求KEY异常，请联系管理员");
                            case 105:
                                throw new NkInputFailedCaution("企查查 -【有效请求】接口已下线停用");
                            case 106:
                                throw new NkInputFailedCaution("企查查 -【无效请求】非法请求过多，请联系管理员");
                            case 107:
                                throw new NkInputFailedCaution("企查查 -【无效请求】被禁止的IP或者签名错误");
                            case 108:
                                throw new NkInputFailedCaution("企查查 -【无效请求】异常请求过多，请联系管理员");
                            case 109:
                                throw new NkInputFailedCaution("企查查 -【无效请求】请求超过每日系统限制");
                            case 110:
                                throw new NkInputFailedCaution("企查查 -【有效请求】当前相同查询连续出错，请等2小时后重试");
                            case 111:
                                throw new NkInputFailedCaution("企查查 -【无效请求】接口权限未开通，请联系管理员");
                            case 112:
                                throw new NkInputFailedCaution("企查查 -【无效请求】您的账号剩余使用量已不足或已过期");
                            case 113:
                                throw new NkInputFailedCaution("企查查 -【无效请求】当前接口已被删除，请重新申请");
                            case 114:
                                throw new NkInputFailedCaution("企查查 -【无效请求】当前接口已被禁用，请联系管理员");
                            case 115:
                                throw new NkInputFailedCaution("企查查 -【无效请求】身份验证错误或者已过期");
                            case 116:
                                throw new NkInputFailedCaution("企查查 -【无效请求】请求超过每日调用总量限制");
                            case 117:
                                throw new NkInputFailedCaution("企查查 -【无效请求】当前不支持的请求参数调用量过多");
                            case 118:
                                throw new NkInputFailedCaution("企查查 -【无效请求】当前接口不支持此方式的调用");
                            case 119:
                                throw new NkInputFailedCaution("企查查 -【无效请求】您的帐号出现异常，请联系管理员");
                            case 120:
                                throw new NkInputFailedCaution("企查查 -【无效请求】系统流量异常，请稍后再试");
                            case 199:
                                throw new NkInputFailedCaution("企查查 -【无效请求】系统未知错误，请联系技术客服");
                            case 200:
                                // Only page 1 is in hand at this point. Replies without Paging are
                                // returned unchanged.
                                if (responseJson.containsKey("Paging")) {
                                    // 获取分页信息实现自动获取多页
                                    JSONArray responseList = null;
                                    // Result is either an object whose Data array holds the rows
                                    // or a bare array. Any other shape leaves responseList null,
                                    // and no further pages are fetched.
                                    Object result = responseJson.get("Result");
                                    if (result instanceof JSONObject) {
                                        result = ((JSONObject)result).getJSONArray("Data");
                                    }
                                    if (result instanceof JSONArray) {
                                        responseList = ((JSONArray)result);
                                    }
                                    if (responseList != null) {
                                        JSONObject paging = responseJson.getJSONObject("Paging");
                                        long totalRecords = paging.getLong("TotalRecords");
                                        long pageSize = paging.getLong("PageSize");
                                        // This is ceiling division. TotalRecords 95 with PageSize
                                        // 10 gives 9 + 1 = 10 pages, and 100 gives exactly 10.
                                        long pageTotal = (totalRecords / pageSize) + (totalRecords % pageSize > 0 ? 1 : 0);
                                        // At most 10 pages are loaded, so 250 records at 10 per
                                        // page yield only the first 100 rows.
                                        pageTotal = Math.min(pageTotal, 10L);
                                        List<Future<JSONObject>> futures = new ArrayList<>();
                                        // The loop starts at 2 because page 1 is the reply already
                                        // parsed. If pageTotal is 1 or less, no futures are made.
                                        for (int i = 2; i <= pageTotal; i++) {
                                            int finalPage = i;
                                            // The user is read on this thread and passed to the
                                            // invoker with each task. The page tasks repeat the
                                            // same headers, so the same token and Timespan are
                                            // sent.
                                            futures.add(asyncInvoker.async(SecurityUtilz.getUser(),
                                                    () -> JSON.parseObject(doGet(
                                                            String.format("%s&pageIndex=%d", getUrl, finalPage),
                                                            headers
                                                    ).getBody())));
                                        }
                                        // The effectively-final copy lets the lambda below append
                                        // into the same array that sits inside responseJson.
                                        JSONArray finalResponseList = responseList;
                                        // The futures are awaited in page order, so the merged
                                        // rows keep page order no matter which request finishes
                                        // first.
                                        futures.forEach(future -> {
                                            try {
                                                // Each page gets its own full timeout, so the
                                                // worst-case wait grows with the page count.
                                                JSONObject responsePaging = future.get(timeout, TimeUnit.SECONDS);
                                                if (responsePaging != null) {
                                                    Object resultPaging = responsePaging.get("Result");
                                                    if (resultPaging instanceof JSONObject) {
                                                        resultPaging = ((JSONObject)resultPaging).getJSONArray("Data");
                                                    }
                                                    if (resultPaging instanceof JSONArray) {
                                                        // Rows are added in place, so the responseJson
                                                        // returned below already holds every merged page.
                                                        finalResponseList.addAll((JSONArray)resultPaging);
                                                    }
                                                }
                                            } catch (InterruptedException | TimeoutException | ExecutionException e) {
                                                // A single failed or late page aborts the whole
                                                // call, and nothing partial is returned or cached
                                                // from this loader.
                                                throw new NkHttpException(e.getMessage(), e);
                                            }
                                        });
                                    }
                                }
                                // On a cache miss this object, with any merged pages, is what gets
                                // stored and returned.
                                return responseJson;
                            case 201:
                                // The call succeeds but gives the caller no object.
                                return null;
                            case 202:
                                throw new NkInputFailedCaution("企查查 -【有效请求】查询参数错误，请检查");
                            case 203:
                                throw new NkInputFailedCaution("企查查 -【无效请求】系统查询有异常，请联系技术人员");
                            case 205:
                                throw new NkInputFailedCaution("企查查 -【有效请求】等待处理中");
                            case 207:
                                throw new NkInputFailedCaution("企查查 -【有效请求】请求数据的条目数超过上限（5000）");
                            case 208:
                                throw new NkInputFailedCaution("企查查 -【有效请求】此接口不支持此公司类型查询");
                            case 209:
                                throw new NkInputFailedCaution("企查查 -【有效请求】企业数量超过上限");
                            case 213:
                                throw new NkInputFailedCaution("企查查 -【有效请求】参数长度不能小于2");
                            case 214:
                                throw new NkInputFailedCaution("企查查 -【无效请求】您还未购买过该接口，请先购买");
                            case 215:
                                throw new NkInputFailedCaution("企查查 -【有效请求】不支持的查询关键字");
                            case 218:
                                throw new NkInputFailedCaution("企查查 -【有效请求】该企业暂不支持空壳扫描");
                            case 219:
                                throw new NkInputFailedCaution("企查查 -【有效请求】该企业暂不支持开户尽调");
                            case 223:
                                throw new NkInputFailedCaution("企查查 -【无效请求】当前接口的计费方式不支持此查询参数");
                            default:
                                throw new NkInputFailedCaution("企查查-未知错误请求");
                        }
                    } else {
                        // This covers every non-200 HTTP status, whatever the body says.
                        throw new NkInputFailedCaution("企查查-未知错误请求");
                    }
                });
    }

    @SuppressWarnings("Duplicates")
    public JSONObject loopGet(String url, Object arrayParam) {
        Stream<String> stream = null;
        // A null parameter returns null at once, without a cache lookup or any request.
        if (arrayParam == null) return null;
        else if (arrayParam instanceof Collection) {
            // Elements are turned into text with toString, so a null element throws
            // NullPointerException here.
            stream = ((Collection)arrayParam).stream().map(Object::toString);
        }
        else if (arrayParam.getClass().isArray()) {
            // The array branch casts straight to String[], so only arrays whose runtime type is
            // String[] get past this line.
            stream = Arrays.stream((String[])arrayParam);
        }
        // Any type that is neither a Collection nor an array leaves stream null, which is refused.
        Assert.notNull(stream, "请求参数不能为空！");
        // Sorting makes the cache key independent of input order. For example, ["b","a"] and
        // ["a","b"] both give perName "a,b".
        String perName = stream.sorted().collect(Collectors.joining(","));
        Map<String, String> param = new HashMap<>();
        param.put("perName", perName);
        // The cache key is built from the url plus the joined names, so it changes when the set of
        // names does.
        return redis.getIfAbsent(hashCode(url, null, param), expire, true,
                () -> {
                    JSONObject res = new JSONObject();
                    JSONArray allInfo = new JSONArray();
                    // The names are split back out of the joined, sorted text, so requests go out
                    // in sorted order.
                    String[] perNames = perName.split(",");
                    // The names are handled one after another on this thread. Only the pages of a
                    // single name run in parallel.
                    Arrays.stream(perNames).forEach(n ->{
                        // A fresh timestamp and token are made for each name, so a long loop does
                        // not reuse an old signature.
                        String time = String.valueOf(DateTimeUtilz.nowSeconds());
                        String token = DigestUtils
                                .md5Hex(key.concat(time).concat(secretKey))
                                .toUpperCase();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Token", token);
                        headers.put("Timespan", time);
                        // The name is URL-encoded and appended straight after url, so url must end where
                        // the value belongs. Key is then joined with '&' if url contains '?'.
                        String getUrl = apiUrl + url + URLEncoder.encode(n, StandardCharsets.UTF_8) + (url.contains("?") ? '&' : '?') + "key=" + key;

                        NkHttpResponse response = doGet(getUrl, headers);
                        // The name is written first so a failed entry can still be told apart.
                        JSONObject singleResponseJson = new JSONObject();
                        singleResponseJson.put("name",n);
                        // No Status check happens here, unlike in get, so error codes from the API
                        // are kept in the collected entries instead of thrown.
                        if (response.getStatusCode() == 200) {
                        singleResponseJson = JSON.parseObject(response.getBody());
                            // A 200 entry with Paging and a list Result gets every page merged into
                            // "list". One without Paging is added as parsed, with its Status.
                            if (singleResponseJson.containsKey("Paging")) {
                                // 获取分页信息实现自动获取多页
                                JSONArray responseList = null;
                                Object result = singleResponseJson.get("Result");
                                if (result instanceof JSONObject) {
                                    result = ((JSONObject)result).getJSONArray("Data");
                                }
                                if (result instanceof JSONArray) {
                                    responseList = ((JSONArray)result);
                                }
                                if (responseList != null) {
                                    JSONObject paging = singleResponseJson.getJSONObject("Paging");
                                    long totalRecords = paging.getLong("TotalRecords");
                                    long pageSize = paging.getLong("PageSize");
                                    // This uses the same ceiling division as get. For example, 21
                                    // records at 20 per page give 2 pages, so one extra request is
                                    // made.
                                    long pageTotal = (totalRecords / pageSize) + (totalRecords % pageSize > 0 ? 1 : 0);
                                    pageTotal = Math.min(pageTotal, 10L);
                                    List<Future<JSONObject>> futures = new ArrayList<>();
                                    // Page 1 is already in singleResponseJson, so only pages 2 to
                                    // 10 are requested.
                                    for (int i = 2; i <= pageTotal; i++) {
                                        int finalPage = i;
                                        futures.add(asyncInvoker.async(SecurityUtilz.getUser(),
                                                () -> JSON.parseObject(doGet(
                                                        String.format("%s&pageIndex=%d", getUrl, finalPage),
                                                        headers
                                                ).getBody())));
                                    }
                                    JSONArray finalResponseList = responseList;
                                    futures.forEach(future -> {
                                        try {
                                            // A timeout or failure on any page throws out of
                                            // forEach and ends the whole loader, so no entry from
                                            // this call is stored.
                                            JSONObject responsePaging = future.get(timeout, TimeUnit.SECONDS);
                                            if (responsePaging != null) {
                                                Object resultPaging = responsePaging.get("Result");
                                                if (resultPaging instanceof JSONObject) {
                                                    resultPaging = ((JSONObject)resultPaging).getJSONArray("Data");
                                                }
                                                if (resultPaging instanceof JSONArray) {
                                                    finalResponseList.addAll((JSONArray)resultPaging);
                                                }
                                            }
                                        } catch (InterruptedException | TimeoutException | ExecutionException e) {
                                            throw new NkHttpException(e.getMessage(), e);
                                        }
                                    });
                                    // The merged rows are also put under "list", next to the
                                    // original Result.
                                    singleResponseJson.put("list",finalResponseList);
                                    allInfo.add(singleResponseJson);
                                }
                            } else {
                                allInfo.add(singleResponseJson);
                            }
                        } else {
                            // Entries for non-200 replies carry name, statusCode and a null list.
                            singleResponseJson.put("statusCode",response.getStatusCode());
                            singleResponseJson.put("list",null);
                            allInfo.add(singleResponseJson);
                        }
                        // The same array is put back after each name, so the final map holds every
                        // entry once under "results".
                        res.put("results",allInfo);
                    });
                    // On a cache miss this map is what gets stored and returned, even when every
                    // entry is a failure.
                    return res;
                });
    }

}
