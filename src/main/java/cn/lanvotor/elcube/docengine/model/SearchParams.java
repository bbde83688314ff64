package cn.lanvotor.elcube.docengine.model;

import lombok.Data;

import java.io.Serializable;

/**
 * A search: words to look for and the page wanted.
 */
@Data
public class SearchParams implements Serializable {
    private String keyword;
    private int from;
    private int rows = 10;
}
