/*
 * Plain Lombok data holder for one row. NkAbstractFinanceMethod's clearLast and scale read and
 * rewrite its pay, principal, interest and residual.
 */
package cn.lanvotor.elcube.financial;

import lombok.Data;

import java.io.Serializable;

/**
 * One period of a payment schedule.
 */
@Data
public class NkFinancePaymentI implements Serializable {

    private Integer period;
    private Long expireDate;
    private String remark;
    private Double pay;
    private Double interest;
    private Double principal;
    private Double residual;
}
