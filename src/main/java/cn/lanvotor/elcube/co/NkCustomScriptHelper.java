/*
 * Static helpers for components: one derives a component's bean name from its class, the other
 * loads its Vue template from the classpath into a NkScriptV.
 */
package cn.lanvotor.elcube.co;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.StreamUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class NkCustomScriptHelper {

    private NkCustomScriptHelper() {
    }

    /**
     * The name in the class's @Component, else its simple name.
     */
    public static String parseComponentName(Class<?> type) {
        // getUserClass unwraps a CGLIB proxy subclass, so the annotation and the simple name come
        // from the declared class.
        Component component = AnnotationUtils.findAnnotation(ClassUtils.getUserClass(type), Component.class);
        // A blank or absent value falls back to the simple name, e.g. a class OrderCard with a
        // bare @Component gives "OrderCard".
        return component != null && StringUtils.isNotBlank(component.value())
                ? component.value() : ClassUtils.getUserClass(type).getSimpleName();
    }

    /**
     * Reads {@code <beanName>.vue} found under any of the base packages; vueMain stays null when
     * there is none.
     */
    public static NkScriptV loadScriptFromClassPath(String[] basePackages, Class<?> type, String beanName) {
        NkScriptV script = new NkScriptV();
        script.setScriptName(beanName);
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(type.getClassLoader());
        try {
            for (String basePackage : basePackages) {
                Resource[] found = resolver.getResources("classpath*:" + basePackage.replace('.', '/') + "/**/" + beanName + ".vue");
                // The first base package with a match wins, and only the first resource found
                // there is read.
                if (found.length > 0) {
                    script.setVueMain(StreamUtils.copyToString(found[0].getInputStream(), StandardCharsets.UTF_8));
                    break;
                }
            }
        } catch (IOException e) {
            // Wrapped unchecked so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
        return script;
    }
}
