/*
 * Builds a ufinterface voucher XML from the accounting entries of another card on the same
 * document, and stores both the pretty-printed XML and the voucher header values on this card's
 * data. calculate fetches the card named in the definition and builds a SpEL context from the
 * document, with the previous document bound as $prev. It then fills the root attributes and
 * voucher_head from the definition, adds one item per entry, and serializes the result.
 * beforeUpdate evaluates a condition expression and then delegates to the superclass. Data holds
 * the computed output, while Def, AttrDef and HeadDef hold the configuration.
 */
package cn.lanvotor.elcube.components.financial.cards

import cn.lanvotor.elcube.annotation.NkNote
import cn.lanvotor.elcube.co.easy.EasySingle
import cn.lanvotor.elcube.co.spel.NkSpELManager
import cn.lanvotor.elcube.docengine.NkAbstractCard
import cn.lanvotor.elcube.docengine.NkDocEngine
import cn.lanvotor.elcube.docengine.model.DocDefIV
import cn.lanvotor.elcube.docengine.model.DocHV
import org.dom4j.Document
import org.dom4j.DocumentHelper
import org.dom4j.Element
import org.dom4j.io.OutputFormat
import org.dom4j.io.XMLWriter
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component

/**
 * 用友NC财务凭证模板-不要使用
 */
@Order(100015)
@NkNote("用友NC财务凭证模板-不要使用")
@Component("NkCardAccountingNCTemplate")
class NkCardAccountingNCTemplate extends NkAbstractCard<NkCardAccountingNCTemplate.Data, NkCardAccountingNCTemplate.Def> {

    /**
     * Builds the evaluation context from the document and evaluates every configured header
     * expression against it.
     */
    @Autowired
    private NkSpELManager spELManager

    /**
     * Used only to load the previous document's detail, so that expressions can reach it through
     * $prev.
     */
    @Autowired
    private NkDocEngine docEngine

    /**
     * If engineCardKey is empty or the fetched card is absent, data goes to the superclass
     * unchanged, and any xml from an earlier calculation is kept.
     */
    @Override
    Data calculate(DocHV doc, NkCardAccountingNCTemplate.Data data, DocDefIV defIV, NkCardAccountingNCTemplate.Def d, boolean isTrigger, options) {
        if (d.engineCardKey) {
            EasySingle single = doc.fetch(d.engineCardKey)
            if (single) {
                // When the document has no preDocId, $prev is bound to null, so expressions that
                // use it must allow for a missing previous document.
                DocHV prev = doc.preDocId ? docEngine.detail(doc.preDocId) : null
                def context = spELManager.createContext(doc)
                context.setVariable('$prev', prev)

                // 构造XML
                Document document = DocumentHelper.createDocument()
                // The output format below also uses UTF-8, so the declared encoding matches the
                // written text.
                document.setXMLEncoding("UTF-8")
                Element root = document.addElement('ufinterface')
                Element voucher = root.addElement('voucher')
                Element voucher_head = voucher.addElement('voucher_head')

                if (d.attrs) {
                    root.addAttribute('account', d.attrs.account)
                        .addAttribute('billtype', d.attrs.billtype)
                        .addAttribute('groupcode', d.attrs.groupcode)
                        .addAttribute('orgcode', d.attrs.orgcode)
                        .addAttribute('sender', d.attrs.sender)
                }
                // Fixed header values go into the XML and are also copied onto data. year and
                // period are read from the engine card's accountYear and accountPeriod fields.
                if (d.heads) {
                    voucher_head.addElement('pk_vouchertype').setText(d.heads.pk_vouchertype)
                    voucher_head.addElement('voucherkind').setText(d.heads.voucherkind)
                    voucher_head.addElement('pk_system').setText(d.heads.pk_system)
                    voucher_head.addElement('pk_group').setText(d.heads.pk_group)
                    voucher_head.addElement('pk_org').setText(d.heads.pk_org)
                    voucher_head.addElement('pk_org_v').setText(d.heads.pk_org_v)
                    voucher_head.addElement('pk_accountingbook').setText(d.heads.pk_accountingbook)
                    voucher_head.addElement('signflag').setText(d.heads.signflag)
                    data.pk_vouchertype = d.heads.pk_vouchertype
                    data.voucherkind = d.heads.voucherkind
                    data.pk_system = d.heads.pk_system
                    data.pk_group = d.heads.pk_group
                    data.pk_org = d.heads.pk_org
                    data.pk_org_v = d.heads.pk_org_v
                    data.pk_accountingbook = d.heads.pk_accountingbook
                    data.signflag = d.heads.signflag
                    data.year = single.get('accountYear') as String
                    data.period = single.get('accountPeriod') as String
                    voucher_head.addElement('year').setText(data.year)
                    voucher_head.addElement('period').setText(data.period)
                    // Each expression-based header element is added only when its expression is
                    // configured. When it is not, the matching data field keeps whatever value it
                    // already had.
                    if (d.heads.attachmentSpEL) {
                        data.attachment = spELManager.invoke(d.heads.attachmentSpEL, context) as String
                        voucher_head.addElement('attachment').setText(data.attachment)
                    }
                    if (d.heads.noSpEL) {
                        data.no = spELManager.invoke(d.heads.noSpEL, context) as String
                        voucher_head.addElement('no').setText(data.no)
                    }
                    if (d.heads.pk_preparedSpEL) {
                        data.pk_prepared = spELManager.invoke(d.heads.pk_preparedSpEL, context) as String
                        voucher_head.addElement('pk_prepared').setText(data.pk_prepared)
                    }
                }
                // details sits inside voucher_head rather than beside it. If items is null, the
                // XML still contains an empty details element.
                Element details = voucher_head.addElement('details')
                List items = single.get('items')
                items?.forEach { item ->
                    Element elementItem = details.addElement('item')
                    elementItem.addElement('detailindex').setText(item.itemIndex as String)
                    elementItem.addElement('explanation').setText(item.explanation)
                    // The empty elements are written as bare tags, so every item carries the same
                    // set of tags whether or not they have values.
                    elementItem.addElement('verifydate')
                    elementItem.addElement('price')
                    elementItem.addElement('excrate2')
                    elementItem.addElement('pk_currtype').setText(item.currType)
                    elementItem.addElement('pk_accasoa').setText(item.voucherSubject)
                    elementItem.addElement('pk_unit')
                    elementItem.addElement('pk_unit_v')
                    // The side is chosen by whether debitAmount is present. A debitAmount of zero
                    // still makes this a debit line, and creditAmount is then ignored.
                    if (item.debitAmount != null) {
                        elementItem.addElement('debitquantity')
                        elementItem.addElement('debitamount').setText(item.debitAmount as String)
                        elementItem.addElement('localdebitamount')
                        elementItem.addElement('groupdebitamount')
                        elementItem.addElement('globaldebitamount')
                    }
                    else {
                        elementItem.addElement('creditquantity')
                        elementItem.addElement('creditamount').setText(item.creditAmount as String)
                        elementItem.addElement('localcreditamount')
                        elementItem.addElement('groupcreditamount')
                        elementItem.addElement('globalcreditamount')
                    }
                    // assists is iterated as key/value entries. Each entry becomes an ass item
                    // whose key is the check type and whose value is the check value.
                    if (item.assists) { // 辅助核算
                        Element elementAss = elementItem.addElement('ass')
                        item.assists.forEach({ass ->
                            Element elementAssItem = elementAss.addElement('item')
                            elementAssItem.addElement('pk_Checktype').setText(ass.key)
                            elementAssItem.addElement('pk_Checkvalue').setText(ass.value)
                        })
                    }
                    if (item.cashFlow) { // 现金流量
                        Element elementCashFlowItem = elementItem.addElement('cashFlow').addElement('item')
                        // Groovy truth picks creditAmount when it is non-zero, otherwise
                        // debitAmount, otherwise 0, and the result is multiplied by cashFlowSide.
                        // For example, credit 0, debit 150 and side -1 give -150, while credit 200
                        // and side 1 give 200. The same figure fills all four money fields.
                        def amount = (item.creditAmount ?: item.debitAmount?:0) * item.cashFlowSide
                        elementCashFlowItem.addElement('pk_cashflow').setText(item.cashFlow)
                        elementCashFlowItem.addElement('m_pk_currtype').setText(item.currType)
                        elementCashFlowItem.addElement('money').setText(amount as String)
                        elementCashFlowItem.addElement('moneyglobal').setText(amount as String)
                        elementCashFlowItem.addElement('moneygroup').setText(amount as String)
                        elementCashFlowItem.addElement('moneymain').setText(amount as String)
                    }
                }

                // The whole XML is written into an in-memory buffer, and data.xml is replaced by
                // it on every calculation that reaches this point.
                OutputFormat format = OutputFormat.createPrettyPrint()
                format.setEncoding("UTF-8")
                StringWriter writer = new StringWriter()
                XMLWriter xmlWriter = new XMLWriter(writer, format)
                xmlWriter.write(document)
                data.xml = writer.toString()
                writer.close()
            }
        }

        return super.calculate(doc, data, defIV, d, isTrigger, options)
    }

    /**
     * The condition is evaluated against the document itself, not against the context holding
     * $prev. Its result does not change what this method returns.
     */
    @Override
    Data beforeUpdate(DocHV doc, NkCardAccountingNCTemplate.Data data, NkCardAccountingNCTemplate.Data original, DocDefIV defIV, NkCardAccountingNCTemplate.Def d) {
        if (d.conditionSpEL) {
            if (spELManager.invoke(d.conditionSpEL, doc) as Boolean) {

            }
        }

        return super.beforeUpdate(doc, data, original, defIV, d)
    }

    /**
     * The card's computed output. xml is the complete serialized voucher, and the other fields
     * mirror the header values written into it.
     */
    static class Data implements Serializable {
        String xml
        String pk_vouchertype
        String voucherkind
        String pk_system
        String pk_group
        String pk_org
        String pk_org_v
        String pk_accountingbook
        String signflag
        String year
        String period
        String attachment
        String no
        String pk_prepared
    }
    /**
     * The card's configuration. engineCardKey names the card fetched from the same document, and
     * calculate builds nothing without it.
     */
    static class Def implements Serializable {
        String conditionSpEL
        String engineCardKey
        AttrDef attrs
        HeadDef heads
    }

    /**
     * Each value becomes an attribute of the root ufinterface element. They are written only when
     * attrs itself is set.
     */
    static class AttrDef implements Serializable {
        String account
        String billtype
        String groupcode
        String orgcode
        String sender
    }

    /**
     * The plain fields are copied as they stand into voucher_head and data. The fields ending in
     * SpEL hold expressions evaluated against the document context.
     */
    static class HeadDef implements Serializable {
        String pk_vouchertype
        String voucherkind
        String pk_system
        String pk_group
        String pk_org
        String pk_org_v
        String pk_accountingbook
        String signflag
        String yearSpEL
        String periodSpEL
        String attachmentSpEL
        String noSpEL
        String pk_preparedSpEL
    }
}
