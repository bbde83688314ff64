/*
 * Declares the MyBatis mapper for document item rows, using DocIKey for lookups and DocIExample
 * for criteria. Like the header mapper, it has no deleteByExample, so deletions through this
 * interface go through deleteByPrimaryKey alone. Selects and updates each come in a plain form and
 * a WithBLOBs form.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface DocIMapper {
    int countByExample(DocIExample example);

    int deleteByPrimaryKey(DocIKey key);

    int insert(DocI record);

    int insertSelective(DocI record);

    List<DocI> selectByExampleWithBLOBs(DocIExample example);

    List<DocI> selectByExample(DocIExample example);

    DocI selectByPrimaryKey(DocIKey key);

    int updateByExampleSelective(@Param("record") DocI record, @Param("example") DocIExample example);

    int updateByExampleWithBLOBs(@Param("record") DocI record, @Param("example") DocIExample example);

    int updateByExample(@Param("record") DocI record, @Param("example") DocIExample example);

    int updateByPrimaryKeySelective(DocI record);

    int updateByPrimaryKeyWithBLOBs(DocI record);

    int updateByPrimaryKey(DocI record);

    List<DocI> selectByExample(DocIExample example, RowBounds rowBounds);

    /**
     * The paged form of the WithBLOBs select: the same criteria apply, and MyBatis then limits the
     * returned rows by the RowBounds offset and limit.
     */
    List<DocI> selectByExampleWithBLOBs(DocIExample example, RowBounds rowBounds);
}
