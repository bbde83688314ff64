/*
 * Registers a Spring bean named NkDefaultDocFlowInterceptor that adds nothing to
 * NkAbstractDocFlowInterceptor, so inherited behaviour applies unchanged.
 */
package cn.lanvotor.elcube.components.defaults.services

import cn.lanvotor.elcube.annotation.NkNote
import cn.lanvotor.elcube.docengine.interceptor.abstracts.NkAbstractDocFlowInterceptor
import org.springframework.stereotype.Component

@Component("NkDefaultDocFlowInterceptor")
@NkNote("演示")
class NkDefaultDocFlowInterceptor extends NkAbstractDocFlowInterceptor {

}
