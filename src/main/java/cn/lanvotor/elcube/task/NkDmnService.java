package cn.lanvotor.elcube.task;

import cn.lanvotor.elcube.task.model.DmnResult;

import java.util.Map;

/**
 * Evaluates deployed decisions.
 */
public interface NkDmnService {

    DmnResult exec(String key, Map<String, Object> inputs);

    /**
     * The result and matched rules of the decision and of each decision it requires, by key.
     */
    Map<String, Object> debug(String key, Map<String, Object> inputs);
}
