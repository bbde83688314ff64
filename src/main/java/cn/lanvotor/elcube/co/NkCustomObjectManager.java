/*
 * Looks up a custom object bean by name and type in the Spring context and turns any lookup
 * failure into a NkDefineException.
 */
package cn.lanvotor.elcube.co;

import cn.lanvotor.elcube.exception.NkDefineException;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Finds the custom objects (components) of the program by name.
 */
@Component
public class NkCustomObjectManager {

    @Autowired
    private ApplicationContext applicationContext;

    public <T extends NkCustomScriptObject> T getCustomObject(String name, Class<T> type) {
        try {
            return applicationContext.getBean(name, type);
        } catch (BeansException e) {
            // BeansException covers both a missing name and a bean of another type; the cause is
            // kept.
            throw new NkDefineException("自定义对象[" + name + "]没有找到", e);
        }
    }
}
