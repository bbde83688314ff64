package cn.lanvotor.elcube.task;

import cn.lanvotor.elcube.task.model.ResourceDefinition;

/**
 * Reads the definitions deployed to the process engine.
 */
public interface NkBpmDefService {

    /**
     * The latest deployed decision of the key with its XML, or null.
     */
    ResourceDefinition getDmnDefinitionByKey(String key);
}
