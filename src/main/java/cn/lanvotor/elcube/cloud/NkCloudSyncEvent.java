/*
 * Carries another node's sync message as a Spring application event: the producing node's id, the
 * message type and its object.
 */
package cn.lanvotor.elcube.cloud;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

/**
 * A sync message of another node, published inside this program.
 */
@Getter
public class NkCloudSyncEvent extends ApplicationEvent {

    private final String producerId;
    private final String type;
    /**
     * Transient, so the object is left out when the event is serialized.
     */
    private final transient Object object;

    public NkCloudSyncEvent(Object source, String producerId, String type, Object object) {
        super(source);
        this.producerId = producerId;
        this.type = type;
        this.object = object;
    }
}
