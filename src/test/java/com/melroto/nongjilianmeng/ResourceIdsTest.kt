/*
 * Pins the generated R constants of the listed ids, drawables and layouts to fixed numbers, so the
 * test fails whenever the resource build assigns any of them a different value.
 */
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
        assertEquals(2131427371, R.layout.activity_feedback)
        // The three popwin item layouts are expected to hold consecutive values.
        assertEquals(listOf(2131427467, 2131427468, 2131427469),
            listOf(R.layout.item_popwin_classif, R.layout.item_popwin_list_height, R.layout.item_popwin_list_wrap))
        // The three ranking icons are expected to be consecutive, with icon_default_head further
        // on.
        assertEquals(listOf(2131231034, 2131231035, 2131231036, 2131231110),
            listOf(R.drawable.icon_ranking_first, R.drawable.icon_ranking_second, R.drawable.icon_ranking_third, R.drawable.icon_default_head))
        assertEquals(2131231086, R.drawable.bg_classify_selected)
        assertEquals(2131427463, R.layout.item_my_order)
        assertEquals(2131427464, R.layout.item_my_order_item)
        assertEquals(2131427476, R.layout.item_shopping_cart_item)
        assertEquals(2131427458, R.layout.item_dialog_store_management)
    }
}
