package cn.lanvotor.elcube.co;

import lombok.Data;

import java.io.Serializable;

/**
 * The script of a component: its name, its Vue main template, and whether it is being debugged.
 */
@Data
public class NkScriptV implements Serializable {

    private String scriptName;
    private String vueMain;
    private boolean debug;
}
