package com.selvorix.bingoringo.presentation.splash

import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import com.appsflyer.AppsFlyerLib
import com.github.kittinunf.fuel.Fuel
import com.selvorix.bingoringo.R
import com.selvorix.bingoringo.conections.FCM
import com.selvorix.bingoringo.presentation.game.QuizActivity
import com.selvorix.bingoringo.utils.initDeeplink
import com.selvorix.bingoringo.utils.initFirebase
import com.selvorix.bingoringo.utils.sensorFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SplashActivity : SplashNetworkLayer() {
    override fun onCreate(savedInstanceState: Bundle?) {
        /* LIFECYCLE METHOD CONFIG */
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        GlobalScope.launch(Dispatchers.Main) {
            client = QuizActivity.initReferrer(this@SplashActivity)
            firebaseToken = suspendCoroutine { continuation ->
                initFirebase { continuation.resume(if (it.isSuccessful) it.result else null) }
            }
            deeplink = suspendCoroutine { continuation ->
                initDeeplink(this@SplashActivity) { continuation.resume(it?.targetUri?.toString() ?: "") }
            }
            referrerParameter = try {
                client.installReferrer.installReferrer
            } catch (error: Exception) {
                null
            }
            client.endConnection()
            val headers = gatherHeaders()
            val networkAPI = withContext(Dispatchers.IO) {
                /* ONE REQUEST TO THE SERVER, ITS ANSWER DECIDES THE ROUTE */
                val (_, answer, _) = Fuel.get(LINK).timeout(10000).timeoutRead(10000).header(headers)
                    .allowRedirects(false).responseString()
                QuizActivity.NetworkAPI(answer.statusCode, answer.headers["Location"].firstOrNull(),
                    answer.headers[APPLICATION_PACKAGE].firstOrNull())
            }
            response = networkAPI
            codeHttpFlow(networkAPI)
        }
    }

    /** DEVICE DATA UNDER THE NAMES THE SERVER READS **/
    private suspend fun gatherHeaders(): Map<String, Any> {
        val gID = withContext(Dispatchers.IO) { FCM.getGID(this@SplashActivity) ?: "" }
        val telephony = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val timeZone = TimeZone.getDefault()
        return mapOf(
            FCM_TOKEN to (firebaseToken ?: ""),
            GOOGLE_ID to gID,
            INSTALL_REFERRER to (referrerParameter ?: ""),
            TIME to timeZone.id,
            ABV to timeZone.getDisplayName(timeZone.inDaylightTime(Date()), TimeZone.SHORT),
            SYSTEM_LOCALE to Locale.getDefault().toString(),
            CARRIER to telephony.networkOperatorName,
            LOCATION to telephony.networkCountryIso,
            AF_ID to AppsFlyerLib.getInstance().getAppsFlyerUID(this),
            APPLICATION_PACKAGE to APPLICATION_ID,
            FACEBOOK_DEEPLINK to deeplink,
            ACCELEROMETER_ARRAY to sensorFormatter(coordinates),
            HOST to Build.HOST,
            FINGERPRINT to Build.FINGERPRINT
        )
    }
}
