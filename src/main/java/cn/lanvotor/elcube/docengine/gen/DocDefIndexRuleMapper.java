/*
 * Declares the MyBatis mapper for document-definition index-rule rows, and MyBatis binds each
 * method by its name to a mapped statement. DocDefIndexRuleExample carries the filter criteria,
 * DocDefIndexRuleKey carries the composite key, and DocDefIndexRule carries the column values. The
 * int results are the affected row counts.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface DocDefIndexRuleMapper {
    int countByExample(DocDefIndexRuleExample example);

    int deleteByExample(DocDefIndexRuleExample example);

    int deleteByPrimaryKey(DocDefIndexRuleKey key);

    int insert(DocDefIndexRule record);

    int insertSelective(DocDefIndexRule record);

    List<DocDefIndexRule> selectByExample(DocDefIndexRuleExample example);

    DocDefIndexRule selectByPrimaryKey(DocDefIndexRuleKey key);

    int updateByExampleSelective(@Param("record") DocDefIndexRule record, @Param("example") DocDefIndexRuleExample example);

    int updateByExample(@Param("record") DocDefIndexRule record, @Param("example") DocDefIndexRuleExample example);

    int updateByPrimaryKeySelective(DocDefIndexRule record);

    int updateByPrimaryKey(DocDefIndexRule record);

    /**
     * Overload of the one-argument selectByExample with the same criteria, but MyBatis applies the
     * RowBounds offset and limit to the rows it hands back.
     */
    List<DocDefIndexRule> selectByExample(DocDefIndexRuleExample example, RowBounds rowBounds);
}
