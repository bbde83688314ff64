/*
 * Declares the MyBatis mapper for document index rows, with the full set of count, delete, insert,
 * select and update operations. Criteria are passed through DocIIndexExample and key lookups
 * through DocIIndexKey, and the int results are affected row counts.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface DocIIndexMapper {
    int countByExample(DocIIndexExample example);

    /**
     * Removes every row that matches the example's criteria, and the number returned is how many
     * rows were removed.
     */
    int deleteByExample(DocIIndexExample example);

    int deleteByPrimaryKey(DocIIndexKey key);

    int insert(DocIIndex record);

    int insertSelective(DocIIndex record);

    List<DocIIndex> selectByExample(DocIIndexExample example);

    DocIIndex selectByPrimaryKey(DocIIndexKey key);

    int updateByExampleSelective(@Param("record") DocIIndex record, @Param("example") DocIIndexExample example);

    int updateByExample(@Param("record") DocIIndex record, @Param("example") DocIIndexExample example);

    int updateByPrimaryKeySelective(DocIIndex record);

    int updateByPrimaryKey(DocIIndex record);

    List<DocIIndex> selectByExample(DocIIndexExample example, RowBounds rowBounds);
}
