/*
 * Calls loadImage with the three-character relative path a.p; there is no assertion, so the test
 * passes as long as loading doesn't throw.
 */
package com.melroto.nongjilianmeng.util.ui

import android.widget.ImageView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    @Test
    fun aRelativePathShorterThanFourCharactersLoads() {
        ImageView(RuntimeEnvironment.getApplication()).loadImage("a.p")
    }
}
