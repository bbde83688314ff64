package cn.lanvotor.elcube.docengine.gen;

import lombok.Data;

import java.io.Serializable;

/**
 * Header of a document.
 */
@Data
public class DocH implements Serializable {
    private String docId;
    private String docType;
    private String docName;
    private String docState;
    private String preDocId;
    /**
     * Changes on every save; two copies with the same value hold the same content.
     */
    private String identification;
    private String businessKey;
    private Long createdTime;
    private Long updatedTime;
}
