/*
 * Keeps a flat search table of documents in the relational database and answers keyword,
 * suggestion, download and CSV export requests from it with plain SQL. init creates the table once
 * Spring has built the bean, index overwrites one row per save, and createDefaultRecord rebuilds
 * the rows from the document header and card tables. Listing goes through page and count, which
 * add an optional type filter and paging, newest update first.
 */
package cn.lanvotor.elcube.docengine.service.impl;

import cn.lanvotor.elcube.data.elasticearch.ESPageList;
import cn.lanvotor.elcube.docengine.NkDocSearchService;
import cn.lanvotor.elcube.docengine.model.DocHV;
import cn.lanvotor.elcube.docengine.model.SearchParams;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Searches the documents this node stores, through its own index table NK_DOC_INDEX, which the
 * engine fills on every save. No search server runs here: words are matched with LIKE. The
 * preQueryFilter of a search server and document permissions have no meaning here and are not
 * applied.
 */
@Service("NkDocSearchService")
public class NkDocSearchServiceImpl implements NkDocSearchService, InitializingBean {

    /**
     * Shared by the insert, the select and the CSV header, so its order must match the
     * placeholders in index.
     */
    private static final String COLUMNS = "DOC_ID, DOC_TYPE, DOC_NAME, DOC_STATE, BUSINESS_KEY, UPDATED_TIME";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void afterPropertiesSet() {
        init();
    }

    @Override
    public void init() {
        // The if not exists guard lets this run on every start without touching existing rows.
        jdbcTemplate.execute("create table if not exists NK_DOC_INDEX (DOC_ID varchar(64) not null primary key,"
                + " DOC_TYPE varchar(64), DOC_NAME varchar(255), DOC_STATE varchar(32), BUSINESS_KEY varchar(128),"
                + " UPDATED_TIME bigint, CONTENT longtext)");
    }

    @Override
    public void createDefaultRecord() {
        // Replace keys on the DOC_ID primary key, so existing rows are overwritten. Here CONTENT
        // holds the joined card contents, not the JSON that index writes.
        jdbcTemplate.update("replace into NK_DOC_INDEX (" + COLUMNS + ", CONTENT) select " + COLUMNS
                + ", (select group_concat(CARD_CONTENT) from NK_DOC_I i where i.DOC_ID = h.DOC_ID) from NK_DOC_H h");
    }

    @Override
    public void dropAndInit() {
        // Order matters: drop the table, recreate it empty, then refill it from the header table.
        jdbcTemplate.execute("drop table if exists NK_DOC_INDEX");
        init();
        createDefaultRecord();
    }

    /**
     * Indexes a saved document.
     */
    public void index(DocHV doc) {
        // CONTENT is the whole document as JSON, so a keyword found in any of its fields matches
        // in queryList.
        jdbcTemplate.update("replace into NK_DOC_INDEX (" + COLUMNS + ", CONTENT) values (?, ?, ?, ?, ?, ?, ?)",
                doc.getDocId(), doc.getDocType(), doc.getDocName(), doc.getDocState(), doc.getBusinessKey(),
                doc.getUpdatedTime(), JSON.toJSONString(doc));
    }

    @Override
    public boolean exists(String docId) {
        return count("DOC_ID = ?", docId) > 0;
    }

    @Override
    public ESPageList<JSONObject> queryList(String indexName, String preQueryFilter, SearchParams params) {
        // A null keyword becomes %%, which matches every row because DOC_ID is never null.
        String like = "%" + StringUtils.defaultString(params.getKeyword()) + "%";
        return page(indexName, "(DOC_NAME like ? or DOC_ID like ? or BUSINESS_KEY like ? or CONTENT like ?)", params, like, like, like, like);
    }

    @Override
    public ESPageList<JSONObject> querySuggest(String indexName, String preQueryFilter, SearchParams params) {
        // Suggestions match only name prefixes: keyword ab binds ab%.
        return page(indexName, "DOC_NAME like ?", params, StringUtils.defaultString(params.getKeyword()) + "%");
    }

    @Override
    public byte[] download(String id) {
        List<String> content = jdbcTemplate.queryForList("select CONTENT from NK_DOC_INDEX where DOC_ID = ?", String.class, id);
        // Returns null when the id has no row or the row has no content.
        return content.isEmpty() || content.get(0) == null ? null : content.get(0).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String queryExport(String indexName, SearchParams params) {
        // Only the keyword is carried over and rows is set to Integer.MAX_VALUE, so the caller's
        // paging is ignored while the type filter still applies.
        SearchParams all = new SearchParams();
        all.setKeyword(params.getKeyword());
        all.setRows(Integer.MAX_VALUE);
        StringBuilder csv = new StringBuilder(COLUMNS.replace(" ", "")).append('\n');
        // Cells follow each row map's order. A null becomes an empty cell and quotes are doubled,
        // so a"b is written as "a""b".
        queryList(indexName, null, all).getList().forEach(row -> csv.append(row.values().stream()
                .map(v -> v == null ? "" : '"' + v.toString().replace("\"", "\"\"") + '"')
                .collect(Collectors.joining(","))).append('\n'));
        return csv.toString();
    }

    @Override
    public ESPageList<JSONObject> queryList(String indexName, String preQueryFilter, SearchParams params, boolean filterByDocPerm) {
        // The permission flag is ignored.
        return queryList(indexName, preQueryFilter, params);
    }

    private ESPageList<JSONObject> page(String indexName, String where, SearchParams params, Object... values) {
        List<Object> args = new ArrayList<>(List.of(values));
        // A blank index name or document searches all types; any other name is bound as DOC_TYPE.
        if (StringUtils.isNotBlank(indexName) && !"document".equals(indexName)) {
            where += " and DOC_TYPE = ?";
            args.add(indexName);
        }
        // The count runs before the paging values are added, since its SQL has no limit or offset
        // placeholders.
        long total = count(where, args.toArray());
        // Limit takes rows and offset takes from, in that order; for example, rows 10 and from 20
        // return rows 21 to 30.
        args.add(params.getRows());
        args.add(params.getFrom());
        List<JSONObject> list = jdbcTemplate.queryForList("select " + COLUMNS + " from NK_DOC_INDEX where " + where
                        + " order by UPDATED_TIME desc limit ? offset ?", args.toArray()).stream()
                .map((Map<String, Object> row) -> new JSONObject(row))
                .collect(Collectors.toList());
        return new ESPageList<>(list, params.getFrom(), params.getRows(), total);
    }

    private long count(String where, Object... args) {
        Long count = jdbcTemplate.queryForObject("select count(*) from NK_DOC_INDEX where " + where, Long.class, args);
        // A null count is reported as 0.
        return count == null ? 0 : count;
    }
}
