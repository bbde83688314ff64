package cn.lanvotor.elcube.docengine.interceptor.abstracts;

import cn.lanvotor.elcube.docengine.model.DocHV;
import cn.lanvotor.elcube.docengine.model.event.AbstractDocCycleEvent;

/**
 * Called at each point of a document's life (NkDocCycle) for the types that list it; a subclass
 * acts on the points it wants, and this base acts on none.
 */
public abstract class NkAbstractDocCycleInterceptor {

    public void apply(DocHV doc, AbstractDocCycleEvent event) {
        // no action at any point unless a subclass adds one
    }
}
