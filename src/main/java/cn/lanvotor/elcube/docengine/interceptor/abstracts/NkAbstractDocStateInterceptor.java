package cn.lanvotor.elcube.docengine.interceptor.abstracts;

import cn.lanvotor.elcube.docengine.model.DocHV;
import com.alibaba.fastjson.JSON;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Decides whether a document may go from one state to another. By default the params map each
 * state to the states it may go to, as JSON, e.g. {"0":["1"],"1":["2","0"]}; blank params allow
 * any.
 */
public abstract class NkAbstractDocStateInterceptor {

    public boolean apply(DocHV doc, String fromState, String params) {
        if (StringUtils.isBlank(params)) {
            return true;
        }
        Map<String, List<String>> next = JSON.parseObject(params, new com.alibaba.fastjson.TypeReference<Map<String, List<String>>>() {
        });
        return next.containsKey(fromState) && next.get(fromState).contains(doc.getDocState());
    }
}
