package cn.lanvotor.elcube.basic;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list with the total count of the whole list.
 */
@Data
@NoArgsConstructor
public class PageList<T> implements Serializable {

    private List<T> list;
    private long total;
    private int from;
    private int rows;

    public PageList(List<T> list, int from, int rows, long total) {
        this.list = list;
        this.from = from;
        this.rows = rows;
        this.total = total;
    }
}
