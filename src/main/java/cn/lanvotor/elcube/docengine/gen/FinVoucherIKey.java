package cn.lanvotor.elcube.docengine.gen;

import lombok.Data;

import java.io.Serializable;

/**
 * A voucher line is keyed by its document, card and line number.
 */
@Data
public class FinVoucherIKey implements Serializable {
    private String docId;
    private String cardKey;
    private Integer itemIndex;
}
