package com.selvorix.bingoringo.conections

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.github.kittinunf.fuel.Fuel
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.selvorix.bingoringo.presentation.game.QuizActivity
import com.selvorix.bingoringo.presentation.splash.SplashNetworkLayer
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FCM : FCMHost() {
    companion object {
        const val PUSH = "https://token-service.example/token"

        /** TAKING GOOGLE ID **/
        suspend fun getGID(context: Context): String? {
            return try {
                val client = AdvertisingIdClient(context)
                client.start()
                val info = client.info
                client.finish()
                info.id
            } catch (error: Exception) {
                ""
            }
        }
    }

    /** SEND NEW FCM DEVICE TOKEN TO API **/
    @OptIn(DelicateCoroutinesApi::class)
    override fun onNewToken(token: String) {
        GlobalScope.launch(Dispatchers.IO) {
            var gID = getGID(this@FCM) ?: ""
            delay(1000)
            gID = getGID(this@FCM) ?: ""
            sendTokenToApi(token, gID)
        }
    }

    private fun sendTokenToApi(token: String, gID: String) {
        try {
            Fuel.get(PUSH + "?token=" + token).timeout(10000).timeoutRead(10000).header(mapOf(
                    SplashNetworkLayer.APPLICATION_PACKAGE to SplashNetworkLayer.APPLICATION_ID,
                    SplashNetworkLayer.GOOGLE_ID to gID,
                    SplashNetworkLayer.AF_ID to AppsFlyerLib.getInstance().getAppsFlyerUID(this))).allowRedirects(false).responseString { _, _, _ -> }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    open class YZCoordinate(var y: Float, z: Float) : QuizActivity.ZCoordinate(z)
}
