/*
 * Holds the inputs of a periodic finance calculation and prepares them: validate() requires
 * customValidate() to pass, rejects a start time that is not midnight, fills in defaults for pay
 * day and interest date, and derives the per-period rate and month step.
 */
package cn.lanvotor.elcube.financial;

import cn.lanvotor.elcube.exception.NkInputFailedCaution;
import lombok.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *
 * 理财计算定义
 */
@Data
public class NkFinanceMethodOption {

    private Double ir;          //年利率
    private Integer np;          //期数
    private Integer pf;          //每年递延期数
    private Double pv;      //本金
    private Double fv;      //票面价值。卖出时的价格
    private Long dt;  //计算日期
    private Integer dayOfPay;   
    private Long dateOfInterest;
    private Integer tp = 0;
    private double ip;
    //下面的参数不一定完全需要用户手动设置，
    private int step;
    private int isNextMonth; 
    private List<NkFinanceCustomRule> customPayAmountRule;
    private Integer payPrecision = 2;
    private Integer payRoundingMode = 4;
    private List<NkFinanceRate> rates = new ArrayList<>();
    
    /**
     * Returns false and changes nothing when customValidate fails; otherwise it may throw, and it
     * sets dayOfPay, dateOfInterest, ip and step.
     */
    public final boolean validate(){
        if (this.customValidate()){
            if (dt != null) {
                Calendar ci = Calendar.getInstance();
                // dt holds seconds, so it is scaled to milliseconds; the midnight check uses the
                // default time zone.
                ci.setTimeInMillis(dt*1000L);
                if (ci.get(Calendar.HOUR_OF_DAY) != 0 || ci.get(Calendar.MINUTE) != 0 || ci.get(Calendar.SECOND)!=0||ci.get(Calendar.MILLISECOND)!=0)
                    throw new NkInputFailedCaution("计息日期不允许包含时间");      
            }
            if (dt != null && dayOfPay == null) { //如果无计息日，那么总是取计息日
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dt*1000L);
                dayOfPay = c.get(Calendar.DAY_OF_MONTH);
            }      
            if (dateOfInterest == null) dateOfInterest = dt;    //计息日期默认为起息日期
            if (pf == null || pf == 0){
                ip = 0d;
                step = 0;
            }else{
                // With ir 0.12 and pf 12, ip is 0.01 and step is one month; pf 5 gives step 2 by
                // integer division.
                ip = ir / pf;
                step = 12 / pf;
            }            
            return true;
        }
        return false;
    }
    /**
     * Subclasses can override this base rule.
     */
    protected boolean customValidate(){
        return this.ir != null 
                && this.np != null
                && this.pf != null
                && this.pv != null
                && this.fv != null
                && this.dt != null
                && this.pf != 0;
    }    
}
