/*
 * Carries the five columns that together identify a bill row: partner, bill type, card key,
 * document id and expire date. It is the key argument of DocIBillMapper and also the superclass of
 * DocIBill, so a full bill object satisfies any parameter typed as this key.
 */
package cn.lanvotor.elcube.docengine.gen;

import cn.lanvotor.elcube.annotation.CodeFieldNotes;

import java.io.Serializable;

/**
 * Has none of DocIBill's Jackson annotations, so when a bare key is serialized, the mapper's
 * default handling of nulls and unknown properties applies.
 */
public class DocIBillKey implements Serializable {
    private String billPartnerId;

    private String billType;

    private String cardKey;

    private String docId;

    private Long expireDate;

    private static final long serialVersionUID = 1L;

    /**
     * The field note describes this as the related party or payer.
     */
    @CodeFieldNotes(value = "相关方、付款方")
    public String getBillPartnerId() {
        return billPartnerId;
    }

    public void setBillPartnerId(String billPartnerId) {
        this.billPartnerId = billPartnerId;
    }

    @CodeFieldNotes(value = "")
    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    @CodeFieldNotes(value = "")
    public String getCardKey() {
        return cardKey;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }

    @CodeFieldNotes(value = "")
    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    @CodeFieldNotes(value = "")
    public Long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Long expireDate) {
        this.expireDate = expireDate;
    }
}
