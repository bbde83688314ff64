/*
 * Criteria for selecting voucher lines by document id and card key; conditions added to one group
 * are joined by and, so using both selects one card's lines.
 */
package cn.lanvotor.elcube.docengine.gen;

public class FinVoucherIExample extends NkExample<FinVoucherIExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    public static class Criteria extends NkExample.Criteria {

        public Criteria andDocIdEqualTo(String value) {
            return addCriterion("DOC_ID =", value);
        }

        public Criteria andCardKeyEqualTo(String value) {
            return addCriterion("CARD_KEY =", value);
        }
    }
}
