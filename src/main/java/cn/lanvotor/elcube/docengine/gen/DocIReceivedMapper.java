/*
 * Declares the MyBatis mapper for received-payment rows, with DocIReceivedKey for key operations
 * and DocIReceivedExample for criteria-based counts, deletes, selects and updates. It has no
 * WithBLOBs variants.
 */
package cn.lanvotor.elcube.docengine.gen;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface DocIReceivedMapper {
    int countByExample(DocIReceivedExample example);

    int deleteByExample(DocIReceivedExample example);

    int deleteByPrimaryKey(DocIReceivedKey key);

    int insert(DocIReceived record);

    /**
     * A separate statement from insert, chosen by its name; both return the number of rows
     * written.
     */
    int insertSelective(DocIReceived record);

    List<DocIReceived> selectByExample(DocIReceivedExample example);

    DocIReceived selectByPrimaryKey(DocIReceivedKey key);

    int updateByExampleSelective(@Param("record") DocIReceived record, @Param("example") DocIReceivedExample example);

    int updateByExample(@Param("record") DocIReceived record, @Param("example") DocIReceivedExample example);

    int updateByPrimaryKeySelective(DocIReceived record);

    int updateByPrimaryKey(DocIReceived record);

    List<DocIReceived> selectByExample(DocIReceivedExample example, RowBounds rowBounds);
}
