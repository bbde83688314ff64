package cn.lanvotor.elcube.mq.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The broker's management API that NkMQManagerImpl reads queues through.
 */
@Data
@ConfigurationProperties("spring.rabbitmq.client")
public class NkMQClientProperties {
    private String url;
    private String username;
    private String password;
}
