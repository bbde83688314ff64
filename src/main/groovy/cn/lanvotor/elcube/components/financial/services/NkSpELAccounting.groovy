/*
 * Sums the amounts on voucher lines for one target document, for use as an injected Spring bean,
 * and adds static helpers for bill totals and near-zero values. Each query method begins with
 * fixed SQL that filters on TARGET_DOC_ID and STATE = 1. It then passes the builder and a
 * parameter list to buildParams, which appends extra condition clauses and a BUSINESS_KEY filter
 * and adds their values in the same order. Results are rounded through MathUtils.currencyValue.
 * Because placeholders bind by position, any value whose `?` comes before TARGET_DOC_ID must
 * already be in the list when buildParams runs.
 */
package cn.lanvotor.elcube.components.financial.services

import cn.lanvotor.elcube.co.NkAbstractCustomScriptObject
import cn.lanvotor.elcube.co.spel.NkSpELInjection
import cn.lanvotor.elcube.docengine.gen.DocIBill
import cn.lanvotor.elcube.utils.DateTimeUtilz
import cn.lanvotor.elcube.utils.MathUtils
import java.util.stream.Collectors
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.jdbc.core.JdbcTemplate
import org.springframework.stereotype.Component
import org.springframework.util.Assert

@Component("SpELaccounting")
class NkSpELAccounting extends NkAbstractCustomScriptObject implements NkSpELInjection {

    @Autowired
    private JdbcTemplate jdbcTemplate

    double accountTotal(String docId, Map conditions, Object subjects) {
        StringBuilder sql = new StringBuilder(
                'select sum(CREDIT_AMOUNT) CREDIT_TOTAL,' +
                '       sum(DEBIT_AMOUNT)  DEBIT_TOTAL  ' +
                '  from NK_FIN_VOUCHER_I ' +
                ' where TARGET_DOC_ID = ? ' +
                '   and STATE = 1'
        )
        List<Object> params = buildParams(sql, new ArrayList<>(), docId, conditions, subjects)
        Map ret = jdbcTemplate.queryForMap(sql.toString(), params.toArray())
        Double creditTotal = ret.getOrDefault('CREDIT_TOTAL', 0)
        Double debitTotal = ret.getOrDefault('DEBIT_TOTAL', 0)
        // Gives debit minus credit. When no rows match, both sums come back null, and `?: 0` turns
        // them into 0. For example, debit 150 and credit 100 give 50.
        return MathUtils.currencyValue((debitTotal ?: 0) - (creditTotal ?: 0))
    }

    double accountCredit(String docId, Map conditions, Object subjects) {
        StringBuilder sql = new StringBuilder(
                'select sum(CREDIT_AMOUNT) CREDIT_TOTAL' +
                '  from NK_FIN_VOUCHER_I ' +
                ' where TARGET_DOC_ID = ? ' +
                '   and STATE = 1'
        )
        List<Object> params = buildParams(sql, new ArrayList<>(), docId, conditions, subjects)
        // A SUM over no matching rows yields null, so the Elvis operator returns 0 in that case.
        return MathUtils.currencyValue(jdbcTemplate.queryForObject(sql.toString(), params.toArray(), Double.class) ?: 0)
    }

    double accountCredit(String docId, Map conditions, Double weight, Object subjects) {
        StringBuilder sql = new StringBuilder(
                'select sum(round(CREDIT_AMOUNT * ?,2)) CREDIT_TOTAL' +
                '  from NK_FIN_VOUCHER_I ' +
                ' where TARGET_DOC_ID = ? ' +
                '   and STATE = 1'
        )
        List<Object> params = new ArrayList<>()
        // The weight is added first because its `?` sits in the select list, ahead of the
        // TARGET_DOC_ID placeholder.
        params.add(weight)
        buildParams(sql, params, docId, conditions, subjects)
        return MathUtils.currencyValue(jdbcTemplate.queryForObject(sql.toString(), params.toArray(), Double.class) ?: 0)
    }

    double accountDebit(String docId, Map conditions, Object subjects) {
        StringBuilder sql = new StringBuilder(
                'select sum(DEBIT_AMOUNT)  DEBIT_TOTAL  ' +
                '  from NK_FIN_VOUCHER_I ' +
                ' where TARGET_DOC_ID = ? ' +
                '   and STATE = 1'
        )
        List<Object> params = buildParams(sql, new ArrayList<>(), docId, conditions, subjects)
        return MathUtils.currencyValue(jdbcTemplate.queryForObject(sql.toString(), params.toArray(), Double.class) ?: 0)
    }

    double accountDebit(String docId, Map conditions, Double weight, Object subjects) {
        StringBuilder sql = new StringBuilder(
                'select sum(round(DEBIT_AMOUNT * ?,2))  DEBIT_TOTAL  ' +
                '  from NK_FIN_VOUCHER_I ' +
                ' where TARGET_DOC_ID = ? ' +
                '   and STATE = 1'
        )
        List<Object> params = new ArrayList<>()
        params.add(weight)
        buildParams(sql, params, docId, conditions, subjects)
        return MathUtils.currencyValue(jdbcTemplate.queryForObject(sql.toString(), params.toArray(), Double.class) ?: 0)
    }

    private static List<Object> buildParams(StringBuilder sql, List<Object> params,
                                            String docId, Map<String, Object> conditions, Object subjects) {
        // The docId always fills the TARGET_DOC_ID placeholder, so it has to be the first value
        // that buildParams adds.
        params.add(docId)
        if (conditions) {
            conditions.forEach({ k, v ->
                if (k.contains('??')) {
                    // '??' expands to one placeholder per value
                    Collection<Object> collection = null
                    // A Collection, an array or a single value is made into a list, so that each
                    // element gets its own placeholder.
                    if (v instanceof Collection) {
                        collection = v
                    } else if (v.getClass().isArray()) {
                        collection = Arrays.asList((Object[]) v)
                    } else {
                        collection = Arrays.asList(v)
                    }
                    params.addAll(collection)
                    // For example, key `X in (??)` with value [a, b, c] becomes `X in (?,?,?)`,
                    // and a, b and c are added in that order.
                    final String place = collection.stream().map({ e -> '?' }).collect(Collectors.joining(','))
                    sql.append('   and ').append(k.replace('??', place)).append(' ')
                } else {
                    // The key is appended verbatim as SQL, so its own `?` count must match the
                    // number of values supplied. A null value adds no parameters, which suits keys
                    // that have no placeholder.
                    sql.append('   and ').append(k).append(' ')
                    if (v != null) {
                        if (v instanceof Collection) {
                            params.addAll(v)
                        } else if (v.getClass().isArray()) {
                            params.addAll(Arrays.asList((Object[]) v))
                        } else {
                            params.add(v)
                        }
                    }
                }
            })
        }

        // A List becomes an IN clause, and Assert.notEmpty throws IllegalArgumentException for an
        // empty list. Any other value, null included, is bound to a single equality.
        if (subjects instanceof List) {
            Assert.notEmpty(subjects, '科目不能为空')
            sql.append('   and BUSINESS_KEY in( ')
            sql.append(subjects.stream().map({ i -> '?' }).collect(Collectors.joining(',')))
            sql.append(') ')
            params.addAll(subjects)
        } else {
            sql.append('   and BUSINESS_KEY = ? ')
            params.add(subjects)
        }

        return params
    }

    //region 账单总计
    static double billTotal(List<DocIBill> bills, Long endDate) {
        // Bills that expire on or before endDate are counted in full.
        double total = MathUtils.currencyValue(bills.stream().filter({ b -> b.expireDate <= endDate }).collect(Collectors.summingDouble({ e -> e.amount })) as double)
        // find returns the first bill in list order whose expireDate is at or after endDate.
        // Proration below applies only when it expires strictly later and has a fromDate.
        DocIBill next = bills.find({ b -> b.expireDate >= endDate })
        if (next && next.expireDate > endDate && next.fromDate) {
            long totalDays = DateTimeUtilz.dateDiff(next.expireDate, next.fromDate)
            long activeDays = DateTimeUtilz.dateDiff(endDate, next.fromDate)
            // The rounded per-unit rate is multiplied by the elapsed units. For example, amount
            // 300 with totalDays 30 and activeDays 10 adds 10 × 10 = 100.
            total = MathUtils.currencyValue(total + (MathUtils.currencyValue(next.amount / totalDays) * activeDays))
        }
        return total
    }
    //endregion

    static Double ifZero2Null(Number num) {
        // Magnitudes below 0.0045 count as zero and return null. For example, 0.004 gives null,
        // while 0.005 is returned unchanged.
        if (num != null && !(Math.abs(num.doubleValue()) < 0.0045)) {
            return num
        }

        return null
    }
}
