package cn.lanvotor.elcube.docengine.model;

import lombok.Data;

import java.io.Serializable;

/**
 * A card of a document type: the key its data is kept under, the card bean, and the card's own
 * definition.
 */
@Data
public class DocDefIV implements Serializable {
    private String cardKey;
    private String beanName;
    private String position;
    private Object def;
}
