package cn.lanvotor.elcube.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class MathUtils {

    private MathUtils() {
    }

    /**
     * Rounds to cents, half up.
     */
    public static double currencyValue(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Internal rate of return per period of the cash flows, the first one at period 0; null when
     * no rate in (-1, 1e6) brings the net present value to zero.
     */
    public static Double irr(List<Double> values) {
        double low = -0.999999999, high = 1e6;
        double npvLow = npv(values, low), npvHigh = npv(values, high);
        if (Double.isNaN(npvLow) || Double.isNaN(npvHigh) || npvLow * npvHigh > 0) {
            return null;
        }
        for (int i = 0; i < 1000 && high - low > 1e-15; i++) {
            double mid = (low + high) / 2, npvMid = npv(values, mid);
            if (npvMid == 0) {
                return mid;
            }
            if (npvLow * npvMid < 0) {
                high = mid;
            } else {
                low = mid;
                npvLow = npvMid;
            }
        }
        return (low + high) / 2;
    }

    private static double npv(List<Double> values, double rate) {
        double npv = 0;
        for (int i = 0; i < values.size(); i++) {
            npv += (values.get(i) == null ? 0 : values.get(i)) / Math.pow(1 + rate, i);
        }
        return npv;
    }
}
