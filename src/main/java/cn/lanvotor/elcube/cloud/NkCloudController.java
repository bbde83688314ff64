package cn.lanvotor.elcube.cloud;

import cn.lanvotor.elcube.docengine.NkDocEngineThreadLocal;
import cn.lanvotor.elcube.exception.abstracts.NkRuntimeException;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a call of a cloud service: POST /cloud/{service}/{method} with the arguments as a JSON
 * array; the answer is the result as JSON. The service routes it, so a key of this node runs on
 * the local bean and one of another node goes on to that node. Other nodes' remote calls and
 * people with curl use it alike.
 */
@RestController
@RequestMapping("/cloud")
public class NkCloudController {

    @Autowired
    private List<NkAbstractCloudService<?>> services;

    @PostMapping(value = "/{service}/{method}", produces = MediaType.APPLICATION_JSON_VALUE)
    public String invoke(@PathVariable String service, @PathVariable String method,
                         @RequestBody(required = false) String body) throws Throwable {
        NkAbstractCloudService<?> cloud = services.stream().filter(s -> s.targetType().getSimpleName().equals(service))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("没有服务:" + service));
        JSONArray args = body == null || body.isBlank() ? new JSONArray() : JSON.parseArray(body);
        Method target = Arrays.stream(cloud.targetType().getMethods())
                .filter(m -> m.getName().equals(method) && m.getParameterCount() == args.size())
                .findFirst().orElseThrow(() -> new IllegalArgumentException("没有方法:" + method + "/" + args.size()));
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = args.getObject(i, target.getGenericParameterTypes()[i]);
        }
        try {
            return JSON.toJSONString(target.invoke(cloud, values), SerializerFeature.DisableCircularReferenceDetect);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            NkDocEngineThreadLocal.clear();
        }
    }

    @ExceptionHandler({NkRuntimeException.class, IllegalArgumentException.class})
    public ResponseEntity<String> refused(RuntimeException e) {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).contentType(MediaType.TEXT_PLAIN).body(e.getMessage());
    }
}
