/*
 * A PageList subtype for search hits that adds no members, passing its list, offset, row count and
 * total to PageList.
 */
package cn.lanvotor.elcube.data.elasticearch;

import cn.lanvotor.elcube.basic.PageList;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * One page of search hits.
 */
@NoArgsConstructor
public class ESPageList<T> extends PageList<T> {

    public ESPageList(List<T> list, int from, int rows, long total) {
        super(list, from, rows, total);
    }
}
