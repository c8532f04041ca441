package com.selvorix.bingoringo.presentation.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.android.installreferrer.api.InstallReferrerClient
import com.selvorix.bingoringo.conections.FCM
import com.selvorix.bingoringo.presentation.game.QuizActivity
import com.selvorix.bingoringo.presentation.internet.InternetActivity

open class SplashNetworkLayer : SplashSuperActivity() {
    /** GOOGLE INSTALL REFERRER CAMPAIGN PARAMETER **/
    protected var referrerParameter: String? = null

    /** FIREBASE TOKEN **/
    protected var firebaseToken: String? = null

    /** NETWORK DEEPLINK **/
    protected var deeplink: String = ""

    /** NETWORK RESPONCE **/
    protected var response: QuizActivity.NetworkAPI? = null

    /** INSTALL REFERRER ACTIVITY CLIENT **/
    protected lateinit var client: InstallReferrerClient

    companion object {

        /** FOR GETTING FIREBASE TOKEN **/
        const val FCM_TOKEN = "token"
        /** FOR GETTING GOOGLE ADVERTISING ID **/
        const val GOOGLE_ID = "Req-id"
        /** FOR GETTING INSTALL REFERRER FLOW PARAMETERS **/
        const val INSTALL_REFERRER = "referrer"

        /** FOR GETTING DEVELOPER SETTINGS TIME ZONE **/
        const val TIME = "dev_timezone"

        /** FOR GETTING DEVELOPER SETTINGS ABV **/
        const val ABV = "dev_timezone_abv"

        /** FOR GETTING DEVELOPER SETTINGS LOCALE **/
        const val SYSTEM_LOCALE = "sys_loc"

        /** FOR GETTING CARRIER NAME **/
        const val CARRIER = "carrier_name"

        /** FOR GETTING CARRIER LOCATION **/
        const val LOCATION = "carrier_location"

        /** FOR GETTING APPS FLYER ID **/
        const val AF_ID = "id"

        /** FOR GETTING APPLICATION PACKAGE **/
        const val APPLICATION_PACKAGE = "Sender"

        /** IMPORTANT PACKAGE VALUE FOR NETWORK RESPONCE **/
        const val APPLICATION_ID = "com.selvorix.bingoringo"

        const val LOAD = "ringo"

        /** LINK FOR NETWORK **/
        const val LINK = "https://token-service.example"

        open class NetworkSuperClass(var ip: String = "", var post: String = "")

        class XYZCoordinate(var x: Float, y: Float, z: Float) : FCM.YZCoordinate(y, z)

        const val FACEBOOK_DEEPLINK = "deeplink"
        const val ACCELEROMETER_ARRAY = "accelerometer"
        const val HOST = "host"
        const val FINGERPRINT = "fingerprint"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        /* LIFECYCLE METHOD CONFIG */
        super.onCreate(savedInstanceState)
    }

    /** NETWORK ANSWERS **/
    protected fun codeHttpFlow(response: QuizActivity.NetworkAPI) {
        when (response.status) {
            -1 -> {
                Log.i("fuel", "error")
            }
            302 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!response.url.isNullOrEmpty()) {
                        if (!response.applicationId.isNullOrEmpty() && response.applicationId == APPLICATION_ID) {
                            val intent = Intent(this@SplashNetworkLayer, InternetActivity::class.java)
                            intent.putExtra("link", response.url?.replace("[", "")?.replace("]",""))
                            startActivity(intent)
                            Log.i("fuel", "webview")
                        } else {
                            Log.i("fuel", "selvorix")
                            startActivity(Intent(this@SplashNetworkLayer, QuizActivity::class.java))
                        }
                    } else {
                        Log.i("fuel", "selvorix")
                        startActivity(Intent(this@SplashNetworkLayer, QuizActivity::class.java))
                    }
                } else {
                    Log.i("fuel", "selvorix")
                    startActivity(Intent(this@SplashNetworkLayer, QuizActivity::class.java))
                }
            }
            200 -> {
                Log.i("fuel", "selvorix")
                startActivity(Intent(this@SplashNetworkLayer, QuizActivity::class.java))
            }
        }
    }
}
