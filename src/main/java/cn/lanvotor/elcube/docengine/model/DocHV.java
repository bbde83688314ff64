package cn.lanvotor.elcube.docengine.model;

import cn.lanvotor.elcube.co.easy.EasySingle;
import cn.lanvotor.elcube.docengine.gen.DocH;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A document: its header, the data of each card by card key, and the definition it was read with.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DocHV extends DocH {

    private Map<String, Object> data = new LinkedHashMap<>();

    private DocDefHV def;

    /**
     * The card's data as a record whose changes stay in this document; null when the card has
     * none.
     */
    public EasySingle fetch(String cardKey) {
        Object value = data.get(cardKey);
        if (value == null) {
            return null;
        }
        if (!(value instanceof JSONObject)) {
            value = JSON.toJSON(value);
            data.put(cardKey, value);
        }
        return new EasySingle((JSONObject) value);
    }
}
