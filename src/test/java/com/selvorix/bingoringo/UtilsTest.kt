package com.selvorix.bingoringo

import com.selvorix.bingoringo.presentation.splash.SplashNetworkLayer.Companion.XYZCoordinate
import com.selvorix.bingoringo.utils.sensorFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Test
    fun readingsAreSentAsAListOfAtMostTwenty() {
        assertEquals("[]", sensorFormatter(arrayListOf()))
        assertEquals("[[1.0, 2.0, 3.0], [4.0, 5.0, 6.0]]",
            sensorFormatter(arrayListOf(XYZCoordinate(1f, 2f, 3f), XYZCoordinate(4f, 5f, 6f))))
        val many = ArrayList((0 until 35).map { XYZCoordinate(it.toFloat(), 0f, 0f) })
        val sent = sensorFormatter(many)
        assertEquals(20, Regex("\\[\\d").findAll(sent).count())
        assertEquals(true, sent.endsWith("[19.0, 0.0, 0.0]]"))
    }
}
