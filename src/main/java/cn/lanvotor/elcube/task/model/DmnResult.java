package cn.lanvotor.elcube.task.model;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A decision's outputs, the columns they come from (title, field) and the ids of the rules that
 * matched.
 */
@Data
public class DmnResult implements Serializable {
    private List<String> matchedRules;
    private List<Map<String, String>> fields;
    private Map<String, Object> result;
}
