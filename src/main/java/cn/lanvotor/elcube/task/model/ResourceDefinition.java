package cn.lanvotor.elcube.task.model;

import lombok.Data;

import java.io.Serializable;

/**
 * A deployed definition and its XML.
 */
@Data
public class ResourceDefinition implements Serializable {
    private String key;
    private String xml;
}
