/*
 * Criteria for selecting document headers by a list of types and by business key; each method adds
 * one condition to its group and returns that group for chaining.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

public class DocHExample extends NkExample<DocHExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    public static class Criteria extends NkExample.Criteria {

        public Criteria andDocTypeIn(List<String> values) {
            return addCriterion("DOC_TYPE in", values);
        }

        public Criteria andBusinessKeyEqualTo(String value) {
            return addCriterion("BUSINESS_KEY =", value);
        }
    }
}
