package cn.lanvotor.elcube.docengine.model.event;

import cn.lanvotor.elcube.docengine.NkDocCycle;
import lombok.Getter;

/**
 * What a cycle interceptor is called for: the point in the document's life, and the params that
 * the document type gives the interceptor.
 */
@Getter
public abstract class AbstractDocCycleEvent {

    private final NkDocCycle cycle;

    private final String params;

    protected AbstractDocCycleEvent(NkDocCycle cycle, String params) {
        this.cycle = cycle;
        this.params = params;
    }
}
