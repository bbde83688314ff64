package cn.lanvotor.elcube.docengine.gen;

/**
 * Criteria of DocIBillMapper; no job selects these rows by criteria.
 */
public class DocIBillExample extends NkExample<NkExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }
}
