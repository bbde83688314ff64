package cn.lanvotor.elcube.cloud;

import lombok.Data;

import java.io.Serializable;

/**
 * The body of a cloud sync message, as JSON.
 */
@Data
public class NkCloudSyncPayload implements Serializable {

    private String producerId;
    private String type;
    private Object payload;
}
