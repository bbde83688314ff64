/*
 * Registers a Spring bean named NkDefaultDocStateInterceptor that adds nothing to
 * NkAbstractDocStateInterceptor, so inherited behaviour applies unchanged.
 */
package cn.lanvotor.elcube.components.defaults.services

import cn.lanvotor.elcube.annotation.NkNote
import cn.lanvotor.elcube.docengine.interceptor.abstracts.NkAbstractDocStateInterceptor
import org.springframework.stereotype.Component

@Component("NkDefaultDocStateInterceptor")
@NkNote("演示")
class NkDefaultDocStateInterceptor extends NkAbstractDocStateInterceptor {

}
