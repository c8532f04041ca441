/*
 * Stand-in for the app's server (LINK and PUSH), which can't be had here. It is Fuel's transport,
 * installed through FuelManager.instance.client, so no request leaves the machine.
 * LINK: a request from the app's package with accelerometer readings gets 302 to a page built from
 * the request, with the app's package in Sender; any other gets 200.
 * PUSH: each request is kept in pushRequests and answered 200.
 */
package stubs

import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.selvorix.bingoringo.conections.FCM
import com.selvorix.bingoringo.presentation.splash.SplashNetworkLayer
import java.util.concurrent.CopyOnWriteArrayList

class AppServer : Client {
    val pushRequests = CopyOnWriteArrayList<Request>()

    override fun executeRequest(request: Request): Response {
        if (request.url.toString().startsWith(FCM.PUSH)) {
            pushRequests.add(request)
            return Response(request.url, 200)
        }
        val sender = request.headers[SplashNetworkLayer.APPLICATION_PACKAGE].firstOrNull()
        val readings = request.headers[SplashNetworkLayer.ACCELEROMETER_ARRAY].firstOrNull()
        if (sender != SplashNetworkLayer.APPLICATION_ID || readings.isNullOrEmpty() || readings == "[]") {
            return Response(request.url, 200)
        }
        val locale = request.headers[SplashNetworkLayer.SYSTEM_LOCALE].firstOrNull() ?: ""
        val page = "${SplashNetworkLayer.LINK}/play/$sender?loc=$locale"
        return Response(request.url, 302, headers = Headers.from(
            "Location" to page, SplashNetworkLayer.APPLICATION_PACKAGE to SplashNetworkLayer.APPLICATION_ID))
    }
}
