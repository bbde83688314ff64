package cn.lanvotor.elcube.task.model;

import lombok.Data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A field of a task form and its properties.
 */
@Data
public class BpmFormField implements Serializable {
    private String id;
    private Map<String, String> properties = new HashMap<>();
}
