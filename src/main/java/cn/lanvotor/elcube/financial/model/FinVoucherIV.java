/*
 * Extends the generated voucher type with a list of assist entries; Jackson skips unknown JSON
 * properties and omits null fields on output.
 */
package cn.lanvotor.elcube.financial.model;

import cn.lanvotor.elcube.docengine.gen.FinVoucherI;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@EqualsAndHashCode(callSuper = true)
public class FinVoucherIV  extends FinVoucherI {
    List<FinVoucherAssist> assists;
    
}
