package cn.lanvotor.elcube.basic;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Settings under "nk".
 */
@Data
@Component
@ConfigurationProperties("nk")
public class NkProperties {

    /**
     * Packages whose classpath folders hold the components' scripts.
     */
    private String[] componentBasePackages = {"cn.lanvotor.elcube.components"};

    /**
     * Whether a component's script is read from the classpath again on each use.
     */
    private boolean componentReloadClassPath;
}
