package cn.lanvotor.elcube.cloud;

/**
 * Binds routing keys of the cloud sync exchange to this node's queue.
 */
public interface NkCloudMQManager {

    void declareBinding(String bindingKey);

    void removeBinding(String bindingKey);
}
