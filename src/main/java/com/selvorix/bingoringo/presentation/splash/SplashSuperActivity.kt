package com.selvorix.bingoringo.presentation.splash

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.appcompat.app.AppCompatActivity

open class SplashSuperActivity : AppCompatActivity(), SensorEventListener {
    /** ACCELEROMETER READINGS WHILE THE SPLASH IS IN FRONT **/
    protected val coordinates = arrayListOf<SplashNetworkLayer.Companion.XYZCoordinate>()

    override fun onResume() {
        /* LIFECYCLE METHOD CONFIG */
        super.onResume()
        val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onPause() {
        /* LIFECYCLE METHOD CONFIG */
        super.onPause()
        (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        coordinates.add(SplashNetworkLayer.Companion.XYZCoordinate(event.values[0], event.values[1], event.values[2]))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
