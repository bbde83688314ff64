/*
 * Registers a Spring bean named NkDefaultDocCycleInterceptor that adds nothing to
 * NkAbstractDocCycleInterceptor, so inherited behaviour applies unchanged.
 */
package cn.lanvotor.elcube.components.defaults.services

import cn.lanvotor.elcube.annotation.NkNote
import cn.lanvotor.elcube.docengine.interceptor.abstracts.NkAbstractDocCycleInterceptor
import org.springframework.stereotype.Component

@Component("NkDefaultDocCycleInterceptor")
@NkNote("演示")
class NkDefaultDocCycleInterceptor extends NkAbstractDocCycleInterceptor {

}
