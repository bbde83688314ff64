/*
 * Exposes document lookups to SpEL under the bean name SpELdoc: detail always asks the engine,
 * while updated prefers the thread-held copy.
 */
package cn.lanvotor.elcube.components.defaults.services

import cn.lanvotor.elcube.co.spel.NkSpELInjection
import cn.lanvotor.elcube.docengine.NkDocEngine
import cn.lanvotor.elcube.docengine.NkDocEngineThreadLocal
import cn.lanvotor.elcube.docengine.gen.DocH
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("SpELdoc")
class NkDocSpEL implements NkSpELInjection {

    @Autowired
    private NkDocEngine docEngine

    DocH detail(String docId) {
        docEngine.detail(docId)
    }

    /**
     * When this thread holds no updated copy for the id, it falls back to the engine's detail
     * lookup.
     */
    DocH updated(String docId) {
        if (NkDocEngineThreadLocal.existUpdated(docId)) {
            return NkDocEngineThreadLocal.getUpdated(docId)
        } else {
            docEngine.detail(docId)
        }
    }
}
