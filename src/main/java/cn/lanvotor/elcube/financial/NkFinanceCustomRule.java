package cn.lanvotor.elcube.financial;

import lombok.Data;

import java.io.Serializable;

/**
 * A custom pay rule of a schedule: the program of a finance method, and the periods or dates it
 * covers.
 */
@Data
public class NkFinanceCustomRule implements Serializable {

    private String program;
    private Long activeDate;
    /**
     * From and to date, in epoch seconds.
     */
    private Long[] effectiveDate;
    private Integer effectiveFrom;
    private Integer effectiveTo;
    private Double pay;
}
