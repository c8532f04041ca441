package com.selvorix.bingoringo

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import com.selvorix.bingoringo.presentation.internet.InternetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InternetActivityTest {
    @Test
    fun showsThePageOfItsLink() {
        val link = "https://token-service.example/play/page"
        val intent = Intent(RuntimeEnvironment.getApplication(), InternetActivity::class.java).putExtra("link", link)
        val activity = Robolectric.buildActivity(InternetActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(link, shadowOf(webView).lastLoadedUrl)
        assertNotNull(shadowOf(webView).webViewClient)
    }
}
