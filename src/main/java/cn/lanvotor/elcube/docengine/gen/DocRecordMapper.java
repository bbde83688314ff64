/*
 * Declares the MyBatis mapper for document record rows, which are keyed by a single String
 * recordId. Like the header and item mappers, it has no deleteByExample. Selects and updates come
 * in a plain form and a WithBLOBs form.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface DocRecordMapper {
    int countByExample(DocRecordExample example);

    /**
     * Takes the bare id string, so no key object has to be built before deleting a record.
     */
    int deleteByPrimaryKey(String recordId);

    int insert(DocRecord record);

    int insertSelective(DocRecord record);

    List<DocRecord> selectByExampleWithBLOBs(DocRecordExample example);

    List<DocRecord> selectByExample(DocRecordExample example);

    /**
     * Returns null when no record carries this id, and MyBatis throws if the statement yields more
     * than one row.
     */
    DocRecord selectByPrimaryKey(String recordId);

    int updateByExampleSelective(@Param("record") DocRecord record, @Param("example") DocRecordExample example);

    int updateByExampleWithBLOBs(@Param("record") DocRecord record, @Param("example") DocRecordExample example);

    int updateByExample(@Param("record") DocRecord record, @Param("example") DocRecordExample example);

    int updateByPrimaryKeySelective(DocRecord record);

    int updateByPrimaryKeyWithBLOBs(DocRecord record);

    int updateByPrimaryKey(DocRecord record);

    List<DocRecord> selectByExample(DocRecordExample example, RowBounds rowBounds);

    List<DocRecord> selectByExampleWithBLOBs(DocRecordExample example, RowBounds rowBounds);
}
