/*
 * Holds one bill row as a plain bean. The amounts, the state flags and the timestamps live here,
 * while the identifying columns are inherited from DocIBillKey. Because of that inheritance, a
 * DocIBill can be passed directly to DocIBillMapper methods that expect a key. No method does more
 * than read or assign its own field.
 */
package cn.lanvotor.elcube.docengine.gen;

import cn.lanvotor.elcube.annotation.CodeFieldNotes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * On reading JSON, unknown properties are skipped. On writing, null fields are left out, including
 * inherited key fields that were never set.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true
)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DocIBill extends DocIBillKey implements Serializable {
    /**
     * The amounts are nullable Double wrappers, so an amount that was never set stays null rather
     * than 0 and is dropped from JSON output.
     */
    private Double amount;

    private Double received;

    private Double receivable;

    private Integer state;

    private Integer discard;

    private Long updatedTime;

    private Long fromDate;

    private String details;

    /**
     * Declared explicitly, so Java serialization does not derive a version from the class shape,
     * which would change whenever a member is added.
     */
    private static final long serialVersionUID = 1L;

    @CodeFieldNotes(value = "")
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    @CodeFieldNotes(value = "")
    public Double getReceived() {
        return received;
    }

    public void setReceived(Double received) {
        this.received = received;
    }

    @CodeFieldNotes(value = "")
    public Double getReceivable() {
        return receivable;
    }

    public void setReceivable(Double receivable) {
        this.receivable = receivable;
    }

    /**
     * The field note gives 0 as inactive and 1 as active, but the setter accepts any Integer,
     * including null, without checking it.
     */
    @CodeFieldNotes(value = "0 未激活 1 激活")
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * The field note gives 0 as normal and 1 as expired or invalid, and as with state, nothing
     * here enforces that range.
     */
    @CodeFieldNotes(value = "0 正常 1 过期的、失效的")
    public Integer getDiscard() {
        return discard;
    }

    public void setDiscard(Integer discard) {
        this.discard = discard;
    }

    @CodeFieldNotes(value = "")
    public Long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Long updatedTime) {
        this.updatedTime = updatedTime;
    }

    @CodeFieldNotes(value = "起始日期")
    public Long getFromDate() {
        return fromDate;
    }

    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    @CodeFieldNotes(value = "")
    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
