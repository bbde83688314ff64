package cn.lanvotor.elcube.docengine.gen;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The data of one card of a document, as JSON.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DocI extends DocIKey {
    private Long updatedTime;
    private String cardContent;
}
