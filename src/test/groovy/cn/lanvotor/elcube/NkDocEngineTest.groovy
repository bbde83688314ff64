/*
 * Spring Boot integration tests of the document engine, built around an APPLY document and a
 * VOUCHER created from it, plus the SpEL manager and a custom finance method object. The first
 * test saves a voucher through calculateForView and doUpdateView and reads it back. It then moves
 * the voucher to state '1' and to '2', checking accounting totals and the effect on the
 * predecessor APPLY. The second test checks that an undefined state, a node-prefixed id and a
 * malformed expression are refused. The third calls the fixed repayment method directly.
 */
package cn.lanvotor.elcube

import cn.lanvotor.elcube.co.NkApplyCSO
import cn.lanvotor.elcube.co.NkCustomObjectManager
import cn.lanvotor.elcube.co.spel.NkSpELManager
import cn.lanvotor.elcube.docengine.NkDocEngine
import cn.lanvotor.elcube.docengine.model.DocHV
import cn.lanvotor.elcube.docengine.service.NkDocEngineFrontService
import cn.lanvotor.elcube.exception.NkDefineException
import cn.lanvotor.elcube.exception.NkOperateNotAllowedException
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.context.SpringBootTest

import static org.junit.jupiter.api.Assertions.*

@SpringBootTest
class NkDocEngineTest {

    @Autowired
    NkDocEngineFrontService docEngine
    @Autowired
    NkSpELManager spELManager
    @Autowired
    NkCustomObjectManager customObjectManager

    @Test
    void voucherSavedReadBackAndStateChangeAdjustsPredecessor() {
        def apply = docEngine.create('APPLY', null, 'test', { it.data.header = [amount: 100] } as NkDocEngine.Function)
        // createForView with the APPLY id makes an unsaved VOUCHER view tied to that APPLY, which
        // the state '2' step later updates.
        def voucher = docEngine.createForView('VOUCHER', apply.docId)
        voucher.data.header = [amount: 100, supplier: 'S1', method: 'NkFinanceMethod01ZGCFixed']
        // Two rule rows go in, but only the FIXED row is expected back, both in the data and in
        // the rule card's program definitions.
        voucher.data.rule = [[program: 'FIXED', pay: 10], [program: 'OTHER', pay: 1]]
        // The view is calculated before it is saved, so values derived from the header and rules
        // exist when doUpdateView stores it.
        voucher = docEngine.doUpdateView(docEngine.calculateForView(voucher, null, null), 'test', null)

        def read = docEngine.detailView(voucher.docId, true)
        // The voucher section holds two items, and only the first carries a debit amount, 100.0.
        assertEquals([100.0d, null], read.fetch('voucher').get('items').collect { it.debitAmount })
        assertEquals(['FIXED'], read.data.rule*.program)
        assertEquals(['FIXED'], read.def.cards.find { it.cardKey == 'rule' }.def.programDefs*.key)
        assertTrue((read.data.nc.xml as String).contains('<creditamount>100.0</creditamount>'))
        assertEquals('付款凭证', spELManager.invoke("@doc.detail('${voucher.docId}').docName", [:]))
        assertEquals(voucher.docId, docEngine.list('VOUCHER', 0, 100, null).list.find { it.docId == voucher.docId }?.docId)
        assertEquals(['付款凭证', '12'], [read.fetch('voucher').get('voucherKind'), read.fetch('voucher').get('accountPeriod')])

        // Moving to state '1' through the view should keep both items and post 100.0 to account
        // 2202 for the APPLY.
        read.docState = '1'
        docEngine.doUpdateView(read, 'test', null)
        assertEquals(2, docEngine.detailView(voucher.docId, true).fetch('voucher').get('items').size())
        assertEquals(100.0d, spELManager.invoke("@accounting.accountTotal('${apply.docId}', null, '2202')", [:]))
        // The map adds a DEBIT_AMOUNT > 0 condition, and the total stays 100.0 because the only
        // debit posted is positive.
        assertEquals(100.0d, spELManager.invoke("@accounting.accountTotal('${apply.docId}', {'DEBIT_AMOUNT > ?':0}, '2202')", [:]))

        // A bare DocHV carrying only type, id and state is enough to move the voucher to '2'.
        docEngine.doUpdateView(new DocHV(docType: 'VOUCHER', docId: voucher.docId, docState: '2'), 'test', null)
        def prev = docEngine.detail(apply.docId)
        // State '2' on the voucher sets the APPLY's state, name and paidBy, while its 2202 total
        // stays unchanged.
        assertEquals('2', prev.docState)
        assertEquals('付款凭证已付', prev.docName)
        assertEquals(voucher.docId, prev.data.header.paidBy)
        assertEquals(100.0d, spELManager.invoke("@accounting.accountTotal('${apply.docId}', null, '2202')", [:]))
    }

    @Test
    void unknownStateRemoteDocAndBadExpressionAreRefused() {
        def apply = docEngine.create('APPLY', null, 'test', { it.data.header = [amount: 1] } as NkDocEngine.Function)
        // State '9' is not defined for APPLY, so the update is refused as a definition error.
        assertThrows(NkDefineException) { docEngine.doUpdate(apply.docId, 'test', { it.docState = '9' } as NkDocEngine.Function) }
        // An id with a node prefix is treated as another node's document and may not be updated
        // here.
        assertThrows(NkOperateNotAllowedException) { docEngine.doUpdate('node9:x', 'test', { } as NkDocEngine.Function) }
        assertThrows(NkDefineException) { spELManager.invoke('data.(', [:]) }
    }

    @Test
    void fixedMethodSplitsEachPayIntoInterestAndPrincipal() {
        def method = customObjectManager.getCustomObject('NkFinanceMethod01ZGCFixed', NkApplyCSO)
        // dt is in epoch seconds, the unit in which the first row's expireDate is compared below.
        long dt = new GregorianCalendar(2026, 0, 15).timeInMillis.intdiv(1000)
        // The inputs are ir 0.06 over np 3 periods with pf 12, pv 1000 and fv 0, and the FIXED
        // rule sets pay to 350 for periods 1 through 3.
        List rows = method.apply([ir: 0.06, np: 3, pf: 12, pv: 1000, fv: 0, dt: dt,
                                  customPayAmountRule: [[program: 'FIXED', effectiveFrom: 1, effectiveTo: 3, pay: 350]]])
        assertEquals(3, rows.size())
        // Each row's pay must equal interest plus principal within 0.001, and the principals
        // together must repay pv 1000.
        rows.each { assertEquals(it.pay, it.interest + it.principal, 0.001) }
        assertEquals(1000.0d, rows.sum { it.principal } as double, 0.01)
        // The first row falls due one calendar month after dt.
        assertEquals(new GregorianCalendar(2026, 1, 15).timeInMillis.intdiv(1000), rows[0].expireDate)
        // Given only np, the method returns null instead of rows.
        assertNull(method.apply([np: 3]))
    }
}
