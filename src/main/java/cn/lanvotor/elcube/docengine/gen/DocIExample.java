/*
 * Criteria for selecting card data rows by document id; the engine reads all the cards of one
 * document this way.
 */
package cn.lanvotor.elcube.docengine.gen;

public class DocIExample extends NkExample<DocIExample.Criteria> {

    @Override
    protected Criteria newCriteria() {
        return new Criteria();
    }

    public static class Criteria extends NkExample.Criteria {

        public Criteria andDocIdEqualTo(String value) {
            return addCriterion("DOC_ID =", value);
        }
    }
}
