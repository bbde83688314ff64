package cn.lanvotor.elcube.co.easy;

import java.util.Map;

/**
 * Reads and writes the fields of one record held as a map.
 */
public class EasySingle {

    private final Map<String, Object> target;

    public EasySingle(Map<String, Object> target) {
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) target.get(key);
    }

    public EasySingle set(String key, Object value) {
        target.put(key, value);
        return this;
    }
}
