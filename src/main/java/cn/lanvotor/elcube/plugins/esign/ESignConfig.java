/*
 * Spring configuration class with no members whose only role is to register ESignProperties as
 * bound configuration properties.
 */
package cn.lanvotor.elcube.plugins.esign;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(ESignProperties.class)
public class ESignConfig {
}
