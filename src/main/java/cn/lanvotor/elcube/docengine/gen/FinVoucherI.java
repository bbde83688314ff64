/*
 * Holds one accounting voucher line as a plain bean, and it extends FinVoucherIKey, so an instance
 * can be passed wherever FinVoucherIMapper expects the key. The fields record the document being
 * posted, the accounting subject, the period, the currency, the debit and credit amounts, and the
 * cash-flow tagging. Every accessor only reads or assigns its own field, so the class computes
 * nothing and checks nothing.
 */
package cn.lanvotor.elcube.docengine.gen;

import cn.lanvotor.elcube.annotation.CodeFieldNotes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Unknown JSON properties are ignored on read, and any field left null, whether declared here or
 * inherited from the key class, is omitted on write.
 */
@JsonIgnoreProperties(
        ignoreUnknown = true
)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FinVoucherI extends FinVoucherIKey implements Serializable {
    /**
     * The field note describes this as the id of the document being posted, and it is held as a
     * String like the other document ids.
     */
    private String targetDocId;

    private String businessKey;

    private String voucherKind;

    private String voucherSubject;

    private String voucherSubjectDesc;

    /**
     * The posting date, fiscal year and fiscal period are all Strings, so nothing in this class
     * validates their format or keeps the three consistent with one another.
     */
    private String accountDate;

    private String accountYear;

    private String accountPeriod;

    private String currType;

    /**
     * The field notes mark this as the credit amount and the next field as the debit amount. Both
     * are nullable Double wrappers, so an unset side stays null rather than 0, and nothing here
     * checks that a line uses only one side.
     */
    private Double creditAmount;

    private Double debitAmount;

    private String explanation;

    private String cashFlow;

    /**
     * The field note calls this the cash-flow direction. It is a nullable Integer, and this class
     * gives no meaning to any particular value.
     */
    private Integer cashFlowSide;

    /**
     * The field note calls this the status, and as with the other Integer flags, any value
     * including null is accepted.
     */
    private Integer state;

    /**
     * Stored as a Long, and the class gives no unit or time zone for it.
     */
    private Long updatedTime;

    /**
     * The field note calls this extended data. It is kept as an opaque String, and this class
     * neither parses nor validates it.
     */
    private String extendedData;

    /**
     * Declared explicitly, so Java serialization does not derive a version from the class shape.
     */
    private static final long serialVersionUID = 1L;

    @CodeFieldNotes(value = "记账对象单据ID")
    public String getTargetDocId() {
        return targetDocId;
    }

    public void setTargetDocId(String targetDocId) {
        this.targetDocId = targetDocId;
    }

    @CodeFieldNotes(value = "业务科目key")
    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    @CodeFieldNotes(value = "凭证类别")
    public String getVoucherKind() {
        return voucherKind;
    }

    public void setVoucherKind(String voucherKind) {
        this.voucherKind = voucherKind;
    }

    @CodeFieldNotes(value = "会计科目")
    public String getVoucherSubject() {
        return voucherSubject;
    }

    public void setVoucherSubject(String voucherSubject) {
        this.voucherSubject = voucherSubject;
    }

    @CodeFieldNotes(value = "会计科目描述")
    public String getVoucherSubjectDesc() {
        return voucherSubjectDesc;
    }

    public void setVoucherSubjectDesc(String voucherSubjectDesc) {
        this.voucherSubjectDesc = voucherSubjectDesc;
    }

    @CodeFieldNotes(value = "记账日期")
    public String getAccountDate() {
        return accountDate;
    }

    public void setAccountDate(String accountDate) {
        this.accountDate = accountDate;
    }

    @CodeFieldNotes(value = "会计年度")
    public String getAccountYear() {
        return accountYear;
    }

    public void setAccountYear(String accountYear) {
        this.accountYear = accountYear;
    }

    @CodeFieldNotes(value = "会计期间")
    public String getAccountPeriod() {
        return accountPeriod;
    }

    public void setAccountPeriod(String accountPeriod) {
        this.accountPeriod = accountPeriod;
    }

    @CodeFieldNotes(value = "货币类型")
    public String getCurrType() {
        return currType;
    }

    public void setCurrType(String currType) {
        this.currType = currType;
    }

    @CodeFieldNotes(value = "贷方金额")
    public Double getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(Double creditAmount) {
        this.creditAmount = creditAmount;
    }

    @CodeFieldNotes(value = "借方金额")
    public Double getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(Double debitAmount) {
        this.debitAmount = debitAmount;
    }

    @CodeFieldNotes(value = "摘要")
    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    @CodeFieldNotes(value = "现金流量key")
    public String getCashFlow() {
        return cashFlow;
    }

    public void setCashFlow(String cashFlow) {
        this.cashFlow = cashFlow;
    }

    @CodeFieldNotes(value = "现金流量方向")
    public Integer getCashFlowSide() {
        return cashFlowSide;
    }

    public void setCashFlowSide(Integer cashFlowSide) {
        this.cashFlowSide = cashFlowSide;
    }

    @CodeFieldNotes(value = "状态")
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    @CodeFieldNotes(value = "UPDATED_TIME")
    public Long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Long updatedTime) {
        this.updatedTime = updatedTime;
    }

    @CodeFieldNotes(value = "扩展数据")
    public String getExtendedData() {
        return extendedData;
    }

    public void setExtendedData(String extendedData) {
        this.extendedData = extendedData;
    }
}
