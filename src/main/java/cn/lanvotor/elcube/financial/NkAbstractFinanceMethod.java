package cn.lanvotor.elcube.financial;

import cn.lanvotor.elcube.co.NkAbstractCustomScriptObject;
import cn.lanvotor.elcube.co.NkApplyCSO;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.List;

/**
 * A finance method: builds a schedule from options, and names the programs its custom rules may
 * use.
 */
public abstract class NkAbstractFinanceMethod extends NkAbstractCustomScriptObject implements NkApplyCSO {

    public abstract List<ProgramDef> programDefs();

    public List<ProgramDef> getProgramDefs() {
        return programDefs();
    }

    /**
     * Moves the calendar on by step months to the pay day (or the month's last day) and returns
     * it in epoch seconds.
     */
    protected Long nextDate(Calendar calendar, int step, Integer dayOfPay) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, step);
        int day = dayOfPay == null ? 1 : dayOfPay;
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Drops floating-point noise below the sixth decimal.
     */
    protected Double doubleValue(Double value) {
        return value == null ? null : BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Simple interest on the residual for dayCount days at the yearly rate in force on
     * dateOfInterest (360-day year); 0 when no rate is in force.
     */
    protected double calcInterest(List<NkFinanceRate> rates, Long dateOfInterest, Long from, long dayCount, Double residual) {
        NkFinanceRate inForce = null;
        for (NkFinanceRate rate : rates) {
            if ((rate.getActiveDate() == null || rate.getActiveDate() <= dateOfInterest)
                    && (inForce == null || inForce.getActiveDate() == null
                    || (rate.getActiveDate() != null && rate.getActiveDate() >= inForce.getActiveDate()))) {
                inForce = rate;
            }
        }
        return inForce == null || inForce.getRate() == null ? 0 : residual * inForce.getRate() * dayCount / 360;
    }

    /**
     * Settles the last period so that its residual is the final value fv.
     */
    protected void clearLast(List<NkFinancePaymentI> payments, Double fv) {
        if (payments.isEmpty()) {
            return;
        }
        NkFinancePaymentI last = payments.get(payments.size() - 1);
        double end = fv == null ? 0 : fv;
        last.setPrincipal(doubleValue(last.getPrincipal() + last.getResidual() - end));
        last.setResidual(end);
        last.setPay(doubleValue(last.getPrincipal() + last.getInterest()));
    }

    /**
     * Rounds pay, principal and residual to the precision; interest takes the rest of the pay.
     */
    protected void scale(List<NkFinancePaymentI> payments, Integer precision, Integer roundingMode) {
        RoundingMode mode = RoundingMode.valueOf(roundingMode);
        for (NkFinancePaymentI item : payments) {
            BigDecimal pay = BigDecimal.valueOf(item.getPay()).setScale(precision, mode);
            BigDecimal principal = BigDecimal.valueOf(item.getPrincipal()).setScale(precision, mode);
            item.setPay(pay.doubleValue());
            item.setPrincipal(principal.doubleValue());
            item.setInterest(pay.subtract(principal).doubleValue());
            item.setResidual(BigDecimal.valueOf(item.getResidual()).setScale(precision, mode).doubleValue());
        }
    }

    /**
     * A program that custom rules may name, and which of a rule's parts it uses.
     */
    @Data
    @AllArgsConstructor
    public static class ProgramDef implements Serializable {
        private String key;
        private String name;
        private boolean activeDate;
        private boolean effectivePeriod;
        private boolean pay;
        private boolean rate;
        private boolean ratio;
    }
}
