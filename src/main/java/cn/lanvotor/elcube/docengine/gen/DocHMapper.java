/*
 * Declares the MyBatis mapper for document header rows, which are keyed by a single String docId
 * instead of a key class. Unlike most mappers here, it has no deleteByExample, so through this
 * interface rows can be removed only one id at a time with deleteByPrimaryKey.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface DocHMapper {
    int countByExample(DocHExample example);

    int deleteByPrimaryKey(String docId);

    int insert(DocH record);

    int insertSelective(DocH record);

    List<DocH> selectByExample(DocHExample example);

    DocH selectByPrimaryKey(String docId);

    int updateByExampleSelective(@Param("record") DocH record, @Param("example") DocHExample example);

    int updateByExample(@Param("record") DocH record, @Param("example") DocHExample example);

    int updateByPrimaryKeySelective(DocH record);

    int updateByPrimaryKey(DocH record);

    List<DocH> selectByExample(DocHExample example, RowBounds rowBounds);
}
