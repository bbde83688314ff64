package cn.lanvotor.elcube.docengine.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * A state that documents of a type can be in.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DocState implements Serializable {
    private String docState;
    private String docStateDesc;
}
