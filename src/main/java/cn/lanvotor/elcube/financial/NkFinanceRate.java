/*
 * Pairs a rate with the date from which it takes effect.
 */
package cn.lanvotor.elcube.financial;

import lombok.Data;

@Data
public class NkFinanceRate {
    
    private Long activeDate;
    private Double rate;
}
