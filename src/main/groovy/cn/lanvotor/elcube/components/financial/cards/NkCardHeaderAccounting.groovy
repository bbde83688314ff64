/*
 * Spring card component for the document engine that holds header data as a map and places itself
 * in the document header.
 */
package cn.lanvotor.elcube.components.financial.cards

import cn.lanvotor.elcube.annotation.NkNote
import cn.lanvotor.elcube.co.spel.NkSpELManager
import cn.lanvotor.elcube.docengine.NkAbstractCard
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.annotation.Order
import org.springframework.stereotype.Component

/**
 * 财务凭证抬头
 */
@Component('NkCardHeaderAccounting')
@NkNote('财务凭证抬头')
@Order(100000)
class NkCardHeaderAccounting extends NkAbstractCard<Map,Map> {

    @Autowired
    private NkSpELManager spELManager


    @Override
    String getPosition() {
        // Returns the inherited header constant, so the engine lays this card out in the header.
        return POSITION_HEADER
    }
}
