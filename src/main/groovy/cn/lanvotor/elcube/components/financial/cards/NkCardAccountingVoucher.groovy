/*
 * Builds accounting voucher lines for a document from SpEL expressions in the card definition, and
 * keeps those lines in the voucher item table rather than with the card data. calculate evaluates
 * the active condition, the variables and the account date, year and period. It then turns each
 * item definition's data source rows into FinVoucherIV lines. afterGetData copies header fields
 * from the first line. beforeUpdate replaces every stored row for the document and card key with
 * the current lines, and beforeGetData reads those rows back in item index order, active when any were read.
 */
package cn.lanvotor.elcube.components.financial.cards

import cn.lanvotor.elcube.annotation.NkNote
import cn.lanvotor.elcube.co.spel.NkSpELManager
import cn.lanvotor.elcube.docengine.NkAbstractCard
import cn.lanvotor.elcube.docengine.gen.FinVoucherIExample
import cn.lanvotor.elcube.docengine.gen.FinVoucherIMapper
import cn.lanvotor.elcube.docengine.model.DocDefIV
import cn.lanvotor.elcube.docengine.model.DocHV
import cn.lanvotor.elcube.financial.model.FinVoucherAssist
import cn.lanvotor.elcube.financial.model.FinVoucherIV
import cn.lanvotor.elcube.utils.DateTimeUtilz

import com.alibaba.fastjson.JSON

import java.util.stream.Collectors

import org.apache.commons.lang3.StringUtils
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component
import org.springframework.util.Assert

/**
 * 财务凭证卡片
 */
@Component("NkCardAccountingVoucher")
@Order(100014)
@NkNote("财务凭证引擎")
class NkCardAccountingVoucher extends NkAbstractCard<Data, Def> {
    /**
     * Creates evaluation contexts from a document and evaluates each expression of the definition
     * against them.
     */
    @Autowired
    private NkSpELManager spELManager
    @Autowired
    private FinVoucherIMapper voucherIMapper

    @Override
    boolean independentStore() {
        return true
    }

    @Override
    Data calculate(DocHV doc, Data data, DocDefIV defIV, Def d, boolean isTrigger, options) {
        // Variables and the current row are later set on this same context, so each later
        // expression can refer to them.
        def context = spELManager.createContext(doc)
        // Any incoming data is discarded, so the lines are rebuilt from scratch on every
        // calculation.
        data = new Data()
        // A missing activeSpEL yields false, and the expression result is coerced with Groovy
        // truth.
        data.active = d.activeSpEL && spELManager.invoke(d.activeSpEL, context) as boolean
        if (data.active) {
            // Spring Assert throws IllegalArgumentException when an active voucher has no item
            // definitions.
            Assert.notEmpty(d.items, "账目明细不能为空")
            doc.docName = d.voucherKind
            if (d.vars) {
                // Variables are evaluated in declaration order, so a later variable may use an
                // earlier one; entries lacking a key or an expression are skipped.
                d.vars.forEach {
                    if (it.key && it.valueSpEL) {
                        context.setVariable(it.key, spELManager.invoke(it.valueSpEL, context))
                    }
                }
            }
            // The date, year and period are evaluated once and shared by every line.
            String accountDate = d.accountDateSpEL ? spELManager.invoke(d.accountDateSpEL, context) as String : null
            String accountYear = d.accountYearSpEL ? spELManager.invoke(d.accountYearSpEL, context) as String : null
            String accountPeriod = d.accountPeriodSpEL ? spELManager.invoke(d.accountPeriodSpEL, context) as String : null
            def nowSeconds = DateTimeUtilz.nowSeconds()
            // Numbering runs across all item definitions and rows; a row with a null amount
            // returns before the increment, so numbers stay consecutive, for example 1, 2, 3 for
            // three kept rows.
            Integer index = 1
            data.items = []
            // Item definitions without an amount expression produce no lines.
            d.items.findAll { it.amountSpEL }
                    .forEach { itemDef ->
                        def dataSource = itemDef.dataSourceSpEL ? spELManager.invoke(itemDef.dataSourceSpEL, context) : null
                        // A non-list result, including null when there is no data source
                        // expression, is wrapped in a one-element list, so such a definition
                        // yields at most one line.
                        if (!(dataSource instanceof List)) {
                            dataSource = Collections.singletonList(dataSource)
                        }
                        (dataSource as List).forEach { dsItem ->
                            if (dsItem) {
                                // A falsy row does not reset item, so the expressions still see
                                // the previous row's value, if one was set.
                                context.setVariable("item", dsItem)
                            }
                            def amount = spELManager.invoke(itemDef.amountSpEL, context) as Double
                            // A null amount skips this row only; return leaves just this closure
                            // call.
                            if (amount == null) {
                                return
                            }
                            def targetDocId = itemDef.targetDocIdSpEL ? spELManager.invoke(itemDef.targetDocIdSpEL, context) as String : ""
                            def explanation = itemDef.explanationSpEL ? spELManager.invoke(itemDef.explanationSpEL, context) as String : ""
                            def cashFlow = itemDef.cashFlowSpEL ? spELManager.invoke(itemDef.cashFlowSpEL, context) as String : ""
                            // The side is kept only when a cash flow expression exists.
                            def cashFlowSide = itemDef.cashFlowSpEL ? itemDef.cashFlowSide : null
                            FinVoucherIV item = new FinVoucherIV()
                            data.items.add(item)
                            item.docId = doc.docId
                            item.cardKey = defIV.cardKey
                            item.itemIndex = index++
                            item.targetDocId = targetDocId
                            // businessKey falls back to the subject code.
                            item.businessKey = itemDef.businessKey ?: itemDef.subject
                            item.voucherKind = d.voucherKind
                            item.voucherSubject = itemDef.subject
                            item.voucherSubjectDesc = itemDef.subjectDesc
                            item.accountDate = accountDate
                            item.accountYear = accountYear
                            item.accountPeriod = accountPeriod
                            item.currType = itemDef.currType
                            // A category containing 借 or D fills the debit, and one containing 贷
                            // or C fills the credit; a category with both fills both, and one with
                            // neither fills neither.
                            item.debitAmount = StringUtils.containsAny(itemDef.category, "借", "D") ? amount : null
                            item.creditAmount = StringUtils.containsAny(itemDef.category, "贷", "C") ? amount : null
                            item.explanation = explanation
                            item.cashFlow = cashFlow
                            item.cashFlowSide = cashFlowSide
                            item.updatedTime = nowSeconds

                            if (itemDef.assists) {
                                item.assists = itemDef.assists.stream().map {
                                    FinVoucherAssist assist = new FinVoucherAssist()
                                    assist.key = it.key
                                    // A null result becomes an empty string.
                                    assist.value = it.valueSpEL ? (spELManager.invoke(it.valueSpEL, context) ?: "") as String : ""
                                    return assist
                                }.collect(Collectors.toList())
                            }
                        }
                    }
        }
        // Derives the header fields here, because calculate does not pass through the load path.
        afterGetData(doc, data, defIV, d)
        super.calculate(doc, data, defIV, d, isTrigger, options)
    }

    @Override
    Data beforeGetData(DocHV doc, DocDefIV defIV, Def d) {
        // Selects this document's rows for this card, ordered by item index to match the numbering
        // in calculate.
        FinVoucherIExample example = new FinVoucherIExample()
        example.createCriteria()
                .andDocIdEqualTo(doc.docId)
                .andCardKeyEqualTo(defIV.cardKey)
        example.orderByClause = "ITEM_INDEX asc"
        Data data = new Data()
        data.items = voucherIMapper.selectByExample(example)
                .stream()
                .map {
                    FinVoucherIV iv = new FinVoucherIV()
                    iv.docId = it.docId
                    iv.cardKey = it.cardKey
                    iv.itemIndex = it.itemIndex
                    iv.targetDocId = it.targetDocId
                    iv.businessKey = it.businessKey
                    iv.voucherKind = it.voucherKind
                    iv.voucherSubject = it.voucherSubject
                    iv.voucherSubjectDesc = it.voucherSubjectDesc
                    iv.accountDate = it.accountDate
                    iv.accountYear = it.accountYear
                    iv.accountPeriod = it.accountPeriod
                    iv.currType = it.currType
                    iv.debitAmount = it.debitAmount
                    iv.creditAmount = it.creditAmount
                    iv.explanation = it.explanation
                    iv.cashFlow = it.cashFlow
                    iv.cashFlowSide = it.cashFlowSide
                    iv.updatedTime = it.updatedTime
                    // Assists are stored as a JSON array in extendedData; an empty value gives
                    // null.
                    iv.assists = it.extendedData ? JSON.parseArray(it.extendedData, FinVoucherAssist.class) : null
                    return iv
                }.collect(Collectors.toList())
        // Stored rows come from an active calculation, so the read-back data is active and a save
        // without recalculation keeps them.
        data.active = !data.items.isEmpty()
        return data
    }

    @Override
    Data afterGetData(DocHV doc, Data data, DocDefIV defIV, Def d) {
        if (data.active) {
            // find() with no argument returns the first Groovy-truthy element, or null for an
            // empty list.
            def first = data.items.find()
            if (first) { // 暂时取第一笔分录
                data.voucherKind = first.voucherKind
                data.accountDate = first.accountDate
                data.accountYear = first.accountYear
                data.accountPeriod = first.accountPeriod
            }
        }
        return super.afterGetData(doc, data, defIV, d)
    }

    @Override
    Data beforeUpdate(DocHV doc, Data data, Data original, DocDefIV defIV, Def d) {
        def context = spELManager.createContext(doc)
        // State is 1 when effectiveSpEL is present and truthy, and 0 otherwise; it is evaluated at
        // save time against a fresh context.
        Integer state = (d.effectiveSpEL && spELManager.invoke(d.effectiveSpEL, context)) ? 1 : 0
        FinVoucherIExample example = new FinVoucherIExample()
        example.createCriteria().andDocIdEqualTo(doc.docId).andCardKeyEqualTo(defIV.cardKey)
        // Deleting before inserting replaces the stored lines wholesale, so an inactive or empty
        // result just removes the previous rows.
        voucherIMapper.deleteByExample(example)
        if (data.active && data.items) {
            data.items.forEach {
                it.state = state
                // Serializes the assists into extendedData, where beforeGetData parses them back.
                it.extendedData = it.assists ? JSON.toJSONString(it.assists) : null
                voucherIMapper.insert(it)
            }
        }
        super.beforeUpdate(doc, data, original, defIV, d)
    }

    /**
     * 卡片定义
     */
    static class Def implements Serializable {
        /**
         * Decides whether any voucher lines are generated.
         */
        String activeSpEL
        /**
         * Decides the state written onto each row when saving.
         */
        String effectiveSpEL
        String voucherKind
        String accountDateSpEL
        String accountYearSpEL
        String accountPeriodSpEL
        List<VarDef> vars
        /**
         * Must be non-empty whenever the voucher is active.
         */
        List<ItemDef> items
    }

    /**
     * 变量
     */
    static class VarDef implements Serializable {
        String key
        String valueSpEL
        String remark
    }

    /**
     * 账目
     */
    static class ItemDef implements Serializable {
        String businessKey
        String subject
        String subjectDesc
        String currType
        /**
         * Matched by substring: 借 or D means debit, and 贷 or C means credit.
         */
        String category
        /**
         * A list result yields one line per element, with each element exposed to the other
         * expressions as the variable item.
         */
        String dataSourceSpEL
        String targetDocIdSpEL
        String amountSpEL
        String explanationSpEL
        String cashFlowSpEL
        /**
         * Copied to lines only when cashFlowSpEL is set.
         */
        Integer cashFlowSide
        List<DetailAssistDef> assists
    }

    /**
     * 辅助核算项目
     */
    static class DetailAssistDef implements Serializable {
        String key
        String valueSpEL
    }

    /**
     * 卡片数据
     */
    static class Data implements Serializable {
        /**
         * 是否生成了
         */
        Boolean active
        String voucherKind
        String accountDate
        String accountYear
        String accountPeriod
        /**
         * 账目
         */
        List<FinVoucherIV> items
    }
}
