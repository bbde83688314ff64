package cn.lanvotor.elcube.cloud;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings under "nk.cloud": this node's id and the address of each other node, by id. An address
 * may carry user:password for the node's sign-in.
 */
@Data
@Component
@ConfigurationProperties("nk.cloud")
public class NkCloudProperties {

    private String id;

    private Map<String, String> nodes = new HashMap<>();
}
