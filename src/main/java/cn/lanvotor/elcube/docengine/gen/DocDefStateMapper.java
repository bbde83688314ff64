/*
 * Declares the MyBatis mapper for document-definition state rows, with the same method set as the
 * index-rule mapper: criteria go in through DocDefStateExample, key lookups through
 * DocDefStateKey, and row values through DocDefState.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface DocDefStateMapper {
    int countByExample(DocDefStateExample example);

    int deleteByExample(DocDefStateExample example);

    int deleteByPrimaryKey(DocDefStateKey key);

    int insert(DocDefState record);

    int insertSelective(DocDefState record);

    List<DocDefState> selectByExample(DocDefStateExample example);

    /**
     * Returns null when no row matches the key, and MyBatis throws if the statement yields more
     * than one row.
     */
    DocDefState selectByPrimaryKey(DocDefStateKey key);

    int updateByExampleSelective(@Param("record") DocDefState record, @Param("example") DocDefStateExample example);

    int updateByExample(@Param("record") DocDefState record, @Param("example") DocDefStateExample example);

    int updateByPrimaryKeySelective(DocDefState record);

    int updateByPrimaryKey(DocDefState record);

    List<DocDefState> selectByExample(DocDefStateExample example, RowBounds rowBounds);
}
