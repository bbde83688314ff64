/*
 * Holds the where and order parts of a mapper query. The where part is a set of groups of
 * conditions, and each condition is a column test with a single value or a list. Callers build it
 * with chained calls on a Criteria, and the mapper reads it back.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria of a mapper's select, update and delete by example: criteria groups joined by "or",
 * each a list of conditions joined by "and"; see Example_Where_Clause in DocHMapper.xml.
 */
public abstract class NkExample<C extends NkExample.Criteria> {

    private String orderByClause;

    private final List<C> oredCriteria = new ArrayList<>();

    protected abstract C newCriteria();

    /**
     * Only the first group made is added; once a group exists, a criteria made here is returned
     * but left out of the query, so use or() for further groups.
     */
    public C createCriteria() {
        C criteria = newCriteria();
        if (oredCriteria.isEmpty()) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    /**
     * Always adds a new group, joined to the others by or.
     */
    public C or() {
        C criteria = newCriteria();
        oredCriteria.add(criteria);
        return criteria;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public List<C> getOredCriteria() {
        return oredCriteria;
    }

    public static class Criteria {

        private final List<Criterion> criteria = new ArrayList<>();

        /**
         * A group with no conditions is not valid.
         */
        public boolean isValid() {
            return !criteria.isEmpty();
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        @SuppressWarnings("unchecked")
        protected <T extends Criteria> T addCriterion(String condition, Object value) {
            criteria.add(new Criterion(condition, value));
            return (T) this;
        }
    }

    public static class Criterion {

        private final String condition;

        private final Object value;

        Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Any value that is not a List counts as single, including null.
         */
        public boolean isSingleValue() {
            return !(value instanceof List);
        }

        public boolean isListValue() {
            return value instanceof List;
        }
    }
}
