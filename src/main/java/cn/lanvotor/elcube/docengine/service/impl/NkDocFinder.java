/*
 * Lists full documents of chosen types, oldest first. The constructor builds one query on the
 * header table, and each list() call runs it and then loads every matching document's detail
 * through the engine.
 */
package cn.lanvotor.elcube.docengine.service.impl;

import cn.lanvotor.elcube.docengine.NkDocEngine;
import cn.lanvotor.elcube.docengine.gen.DocHExample;
import cn.lanvotor.elcube.docengine.gen.DocHMapper;
import cn.lanvotor.elcube.docengine.model.DocHV;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds the documents of some types.
 */
public class NkDocFinder {

    private final DocHMapper docHMapper;
    private final NkDocEngine docEngine;
    private final DocHExample example = new DocHExample();

    NkDocFinder(DocHMapper docHMapper, NkDocEngine docEngine, String... docTypes) {
        this.docHMapper = docHMapper;
        this.docEngine = docEngine;
        if (docTypes.length > 0) {
            // With no types given, no criteria is added, so every header is selected.
            example.createCriteria().andDocTypeIn(Arrays.asList(docTypes));
        }
        example.setOrderByClause("CREATED_TIME asc");
    }

    public List<DocHV> list() {
        // Each header row costs one docEngine.detail call, and the result keeps the query's
        // creation-time order.
        return docHMapper.selectByExample(example).stream()
                .map(h -> docEngine.detail(h.getDocId()))
                .collect(Collectors.toList());
    }
}
