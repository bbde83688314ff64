package cn.lanvotor.elcube.cloud;

import cn.lanvotor.elcube.exception.NkDefineException;
import cn.lanvotor.elcube.exception.NkHttpException;
import cn.lanvotor.elcube.exception.NkOperateNotAllowedException;
import com.alibaba.fastjson.JSON;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A service of type T that runs each call on this node or on another one. A key (doc type or doc
 * id) names its node with the routing symbol "node:" in front, e.g. "node2:ORDER"; a key without
 * one, or with this node's id, is local. Another node is called over HTTP at
 * {address}/cloud/{T's simple name}/{method}, which NkCloudController serves with its local bean.
 */
public abstract class NkAbstractCloudService<T> {

    private static final char SYMBOL = ':';

    @Autowired
    protected NkCloudProperties cloudProperties;

    @Autowired
    private ApplicationContext applicationContext;

    private final HttpClient httpClient = HttpClient.newHttpClient();

    private final Map<String, T> remotes = new ConcurrentHashMap<>();

    private T local;

    protected abstract Class<T> targetType();

    /**
     * The bean of T on this node that is not a cloud service.
     */
    protected T local() {
        if (local == null) {
            local = applicationContext.getBeansOfType(targetType()).values().stream()
                    .filter(bean -> !(bean instanceof NkAbstractCloudService))
                    .findFirst().orElseThrow(() -> new NkDefineException("本地服务[" + targetType().getSimpleName() + "]没有找到"));
        }
        return local;
    }

    protected T switchTarget(String key) {
        String node = remoteNode(key);
        return node == null ? local() : remote(node);
    }

    protected String clearSymbol(String key) {
        return symbolOf(key) == null ? key : key.substring(key.indexOf(SYMBOL) + 1);
    }

    protected void throwErrorIfRemote(String key) {
        if (remoteNode(key) != null) {
            throw new NkOperateNotAllowedException("不允许修改其他节点的单据:" + key);
        }
    }

    /**
     * T whose calls run on the node of that id, at its address in the settings.
     */
    @SuppressWarnings("unchecked")
    protected T remote(String nodeId) {
        return remotes.computeIfAbsent(nodeId, id -> {
            String address = cloudProperties.getNodes().get(id);
            if (address == null) {
                throw new NkDefineException("云节点[" + id + "]没有配置地址");
            }
            return (T) Proxy.newProxyInstance(targetType().getClassLoader(), new Class<?>[]{targetType()},
                    (proxy, method, args) -> method.getDeclaringClass() == Object.class
                            ? method.invoke(this, args) : post(URI.create(address), method, args));
        });
    }

    private Object post(URI address, Method method, Object[] args) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(address.resolve("/cloud/" + targetType().getSimpleName() + "/" + method.getName()))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(args == null ? new Object[0] : args)));
        if (address.getUserInfo() != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(address.getUserInfo().getBytes(StandardCharsets.UTF_8)));
        }
        HttpResponse<String> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new NkHttpException("云节点[" + address.getHost() + ":" + address.getPort() + "]调用失败:" + response.statusCode() + " " + response.body());
        }
        return method.getReturnType() == void.class || StringUtils.isEmpty(response.body())
                ? null : JSON.parseObject(response.body(), method.getGenericReturnType());
    }

    /**
     * The other node that the key names, or null when it is this node's.
     */
    private String remoteNode(String key) {
        String node = symbolOf(key);
        return node == null || node.equals(cloudProperties.getId()) ? null : node;
    }

    private static String symbolOf(String key) {
        int at = key == null ? -1 : key.indexOf(SYMBOL);
        return at > 0 ? key.substring(0, at) : null;
    }
}
