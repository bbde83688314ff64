/*
 * Builds a fixed-rent schedule. Each of np periods gets a due date and the pay of the first
 * matching FIXED custom rule. An IRR is solved over the outlay -pv and those pays, and each pay is
 * then split into interest on the previous residual plus principal. The first period can carry
 * extra interest when dateOfInterest is later than dt. The last period is settled by clearLast
 * against fv, and every value is rounded to the pay precision; invalid options yield null.
 */
package cn.lanvotor.elcube.components.financial.services

import cn.lanvotor.elcube.co.spel.NkSpELManager
import cn.lanvotor.elcube.financial.NkAbstractFinanceMethod
import cn.lanvotor.elcube.financial.NkFinanceMethodOption
import cn.lanvotor.elcube.financial.NkFinancePaymentI
import cn.lanvotor.elcube.utils.DateTimeUtilz
import cn.lanvotor.elcube.utils.MathUtils

import com.alibaba.fastjson.JSONObject

import java.util.stream.Collectors

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * 固定租金
 * <pre>
 *     每期租金按自定义租金规则确定
 * </pre>
 */
@Component("NkFinanceMethod01ZGCFixed")
class NkFinanceMethod01ZGCFixed extends NkAbstractFinanceMethod {

    @Autowired
    NkSpELManager spELManager

    @Override
    List<ProgramDef> programDefs() {
        // The "FIXED" code here is the program value that apply requires of a custom pay rule
        // before using it.
        return Arrays.asList(
                new ProgramDef("FIXED", "固定金额", true, true, true, false, false),
        )
    }

    /**
     * 计算租金表
     * @param json 参数的 JSON 格式数据(Map)
     * @return 租金表
     * @throws Exception 异常
     */
    def apply(def json) throws Exception {
        Option option = new JSONObject(json as Map).toJavaObject(Option.class)
        if (option.validate()) {
            // -- #初始化 --
            // 初始化到期日(财务起租计算日)
            Calendar calendar = Calendar.getInstance()
            // dt is multiplied by 1000, so it is held in seconds while Calendar expects
            // milliseconds.
            calendar.setTimeInMillis(option.dt * 1000)
            // The calendar starts tp months before dt, and the same instance is passed to nextDate
            // for every period.
            calendar.add(Calendar.MONTH, -option.tp)

            // 按自定义租金规则构建每期租金
            List<NkFinancePaymentI> payments = new ArrayList<>()
            for (int i = 0; i < option.np; i++) {
                NkFinancePaymentI item = new NkFinancePaymentI()
                item.setPeriod(i + 1)
                item.setExpireDate(nextDate(calendar, option.step, option.dayOfPay))
                item.setRemark(null)
                // find takes only the first matching rule. A rule matches either by its date
                // window effectiveDate[0..1] or by period range, e.g. effectiveFrom 1 and
                // effectiveTo 12 cover periods 1 to 12; periods with no match pay 0.
                def rule = option.getCustomPayAmountRule().find {
                    it.program == "FIXED" && it.activeDate <= item.expireDate && (
                            (it.effectiveDate && it.effectiveDate.length >= 2 && item.expireDate >= it.effectiveDate[0] && item.expireDate <= it.effectiveDate[1])
                            || (item.period >= it.effectiveFrom && item.period <= it.effectiveTo)
                    )
                }
                item.setPay(rule?.pay ?: 0)
                payments.add(item)
            }
            List<Double> values = new ArrayList<>()
            values.add(-option.pv)
            // The cash flows start with the outlay, e.g. pv 1000 and three pays of 350 give
            // [-1000, 350, 350, 350].
            values.addAll(payments.stream().map({ item -> item.pay }).collect(Collectors.toList()))

            // 调用 IRR 函数计算内部收益率
            double rate = MathUtils.irr(values) ?: 0

            // 分解计算每期的租金
            // #从第一期开始进行核算
            // -- #分解租金 --
            Double prevResidual = option.pv                             // 上期剩余本金
            Long prevExpireDate = option.dt                             // 上期到期日

            for (int i = 0; i < option.np; i++) {
                // Principal is clamped at 0, so a pay below its interest is raised to equal the
                // interest and the residual does not shrink.
                NkFinancePaymentI item = payments.get(i)
                // (上期剩余本金 * IRR)
                item.interest = doubleValue(prevResidual * rate)
                // 补息
                if (item.period == 1 && option.dateOfInterest > option.dt) {
                    // The extra interest uses the days between the first due date and dt.
                    long dayCount = DateTimeUtilz.dateDiff(item.expireDate, prevExpireDate)
                    item.interest = doubleValue(calcInterest(
                            option.rates,
                            option.dateOfInterest,
                            prevExpireDate, dayCount, prevResidual) + item.interest)
                }

                // 本金 = 租金 - 本期利息，不小于0
                item.principal = Math.max(doubleValue(item.pay - item.interest), 0.0)

                // 剩余本金 = 上期剩余本金 - 本期本金
                item.residual = doubleValue(prevResidual - item.principal)

                // 组合计算每期租金
                item.pay = doubleValue(item.principal + item.interest)

                // 更新上期剩余本金
                prevResidual = item.residual
                prevExpireDate = item.expireDate
            }

            // 清理末期的值
            clearLast(payments, option.fv)

            scale(payments, option.payPrecision, option.payRoundingMode)

            return payments
        }
        return null
    }

    static class Option extends NkFinanceMethodOption {

        @Override
        protected boolean customValidate() {
            // Requires np, pf, pv and dt to be set, and pf to be nonzero.
            return np != null && pf != null && pv != null && dt != null && pf != 0
        }
    }

}
