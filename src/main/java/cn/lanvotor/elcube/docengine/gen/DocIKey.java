package cn.lanvotor.elcube.docengine.gen;

import lombok.Data;

import java.io.Serializable;

/**
 * A card's data is keyed by its document and card key.
 */
@Data
public class DocIKey implements Serializable {
    private String docId;
    private String cardKey;
}
