/*
 * Declares the MyBatis mapper for voucher line rows, using FinVoucherIKey for key operations and
 * FinVoucherIExample for criteria. Selects and updates each come in a plain form and a WithBLOBs
 * form, and the paged overloads at the end of the interface take a RowBounds.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface FinVoucherIMapper {
    int countByExample(FinVoucherIExample example);

    int deleteByExample(FinVoucherIExample example);

    /**
     * Accepts the key class, so a whole FinVoucherI is accepted here too, because it extends
     * FinVoucherIKey.
     */
    int deleteByPrimaryKey(FinVoucherIKey key);

    int insert(FinVoucherI record);

    int insertSelective(FinVoucherI record);

    List<FinVoucherI> selectByExampleWithBLOBs(FinVoucherIExample example);

    List<FinVoucherI> selectByExample(FinVoucherIExample example);

    FinVoucherI selectByPrimaryKey(FinVoucherIKey key);

    int updateByExampleSelective(@Param("record") FinVoucherI record, @Param("example") FinVoucherIExample example);

    int updateByExampleWithBLOBs(@Param("record") FinVoucherI record, @Param("example") FinVoucherIExample example);

    int updateByExample(@Param("record") FinVoucherI record, @Param("example") FinVoucherIExample example);

    int updateByPrimaryKeySelective(FinVoucherI record);

    /**
     * A separate statement from updateByPrimaryKey, chosen by its name. Like every update here, it
     * returns the affected row count, which is 0 when no row has the key.
     */
    int updateByPrimaryKeyWithBLOBs(FinVoucherI record);

    int updateByPrimaryKey(FinVoucherI record);

    List<FinVoucherI> selectByExample(FinVoucherIExample example, RowBounds rowBounds);

    List<FinVoucherI> selectByExampleWithBLOBs(FinVoucherIExample example, RowBounds rowBounds);
}
