package com.melroto.nongjilianmeng

import org.junit.Assert.assertEquals
import org.junit.Test

class ResourceIdsTest {
    @Test
    fun idsAndNumberedResourcesKeepTheFirstCommitsValues() {
        assertEquals(2131296256, R.id.ALT)
        assertEquals(2131296283, R.id.addSel_dialog_bottom)
        assertEquals(2131296356, R.id.checkbox)
        assertEquals(2131297229, R.id.year)
        assertEquals(2131230858, R.drawable.default_img)
        assertEquals(2131427364, R.layout.activity_add_address)
        assertEquals(2131427431, R.layout.select_address_layout_comceshi)
        assertEquals(2131231086, R.drawable.bg_classify_selected)
        assertEquals(2131427463, R.layout.item_my_order)
        assertEquals(2131427464, R.layout.item_my_order_item)
        assertEquals(2131427476, R.layout.item_shopping_cart_item)
    }
}
