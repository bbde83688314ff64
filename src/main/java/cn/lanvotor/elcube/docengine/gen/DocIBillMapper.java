/*
 * Declares the MyBatis mapper for bill rows, using DocIBillKey for key lookups and DocIBillExample
 * for criteria. Most operations come in both a plain form and a WithBLOBs form. These are separate
 * statements bound by their distinct names, so the caller chooses which one to use.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface DocIBillMapper {
    int countByExample(DocIBillExample example);

    int deleteByExample(DocIBillExample example);

    /**
     * The parameter is typed as the key class, so a whole DocIBill is accepted here too, because
     * it extends DocIBillKey.
     */
    int deleteByPrimaryKey(DocIBillKey key);

    int insert(DocIBill record);

    int insertSelective(DocIBill record);

    /**
     * A sibling of selectByExample that takes the same criteria but is bound to its own statement,
     * and it has a RowBounds overload at the end of the interface.
     */
    List<DocIBill> selectByExampleWithBLOBs(DocIBillExample example);

    List<DocIBill> selectByExample(DocIBillExample example);

    DocIBill selectByPrimaryKey(DocIBillKey key);

    int updateByExampleSelective(@Param("record") DocIBill record, @Param("example") DocIBillExample example);

    int updateByExampleWithBLOBs(@Param("record") DocIBill record, @Param("example") DocIBillExample example);

    int updateByExample(@Param("record") DocIBill record, @Param("example") DocIBillExample example);

    int updateByPrimaryKeySelective(DocIBill record);

    int updateByPrimaryKeyWithBLOBs(DocIBill record);

    int updateByPrimaryKey(DocIBill record);

    List<DocIBill> selectByExample(DocIBillExample example, RowBounds rowBounds);

    List<DocIBill> selectByExampleWithBLOBs(DocIBillExample example, RowBounds rowBounds);
}
