/*
 * Keeps a document's custom repayment rules in line with the finance method chosen for that
 * document. When data is loaded, created or recalculated, a SpEL expression from the card
 * definition is run against the document. Its result names a custom object whose program
 * definitions are copied onto the definition. Rules whose program matches none of those
 * definitions are then dropped.
 */
package cn.lanvotor.elcube.components.financial.cards

import cn.lanvotor.elcube.annotation.NkNote
import cn.lanvotor.elcube.co.NkApplyCSO
import cn.lanvotor.elcube.co.NkCustomObjectManager
import cn.lanvotor.elcube.docengine.NkAbstractCard
import cn.lanvotor.elcube.docengine.model.DocDefIV
import cn.lanvotor.elcube.docengine.model.DocHV
import cn.lanvotor.elcube.financial.NkAbstractFinanceMethod
import cn.lanvotor.elcube.financial.NkFinanceCustomRule
import org.apache.commons.lang3.StringUtils
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component

/**
 * 还款规则
 */
@Component('NkCardPaymentRule')
@NkNote('还款规则')
@Order(100010)
class NkCardPaymentRule extends NkAbstractCard<List<NkFinanceCustomRule>, NkCardPaymentRule.Def> {


    @Autowired
    NkCustomObjectManager customObjectManager


    @Override
    List<NkFinanceCustomRule> afterGetData(DocHV doc, List<NkFinanceCustomRule> data, DocDefIV defIV, Def d) {
        // Each hook filters the data first, so the superclass only ever receives the
        // already-filtered list.
        this.processProgramDefs(doc, data, d)
        return super.afterGetData(doc, data, defIV, d)
    }

    @Override
    List<NkFinanceCustomRule> afterCreate(DocHV doc, DocHV preDoc, List<NkFinanceCustomRule> data, DocDefIV defIV, Def d) {
        this.processProgramDefs(doc, data, d)
        return super.afterCreate(doc, preDoc, data, defIV, d)
    }

    @Override
    List<NkFinanceCustomRule> calculate(DocHV doc, List<NkFinanceCustomRule> data, DocDefIV defIV, Def d, boolean isTrigger, Object options) {
        this.processProgramDefs(doc, data, d)
        return super.calculate(doc, data, defIV, d, isTrigger, options)
    }

    private void processProgramDefs(DocHV doc, List<NkFinanceCustomRule> data, Def d) {
        // Reset on every call so program definitions from an earlier document never carry over; a
        // blank expression or empty result leaves the data unfiltered.
        d.programDefs = null
        if (StringUtils.isNotBlank(d.mtSpEL)) {
            def context = spELManager.createContext(doc)
            String mt = spELManager.invoke(d.mtSpEL, context)
            if (mt) {
                def object = customObjectManager.getCustomObject(mt, NkApplyCSO)
                // Only a finance-method object supplies program definitions; any other object
                // leaves programDefs null.
                if (object instanceof NkAbstractFinanceMethod) {
                    d.programDefs = object.programDefs
                }
                // A rule survives only if some definition's key equals its program; for example,
                // with definitions keyed A and B, a rule with program C is removed.
                data.removeIf {item -> !d.programDefs.find {pDef -> pDef.key == item.program} }
            }
        }
    }

    static class Def implements Serializable {

        /**
         * Evaluated against the document; its string result is the key of the custom object to
         * look up.
         */
        String mtSpEL

        /**
         * Filled at runtime by processProgramDefs rather than configured.
         */
        List<NkAbstractFinanceMethod.ProgramDef> programDefs

    }
}
