package cn.lanvotor.elcube.financial.model;

import lombok.Data;

import java.io.Serializable;

/**
 * One assisting accounting item of a voucher line.
 */
@Data
public class FinVoucherAssist implements Serializable {

    private String key;
    private String value;
}
