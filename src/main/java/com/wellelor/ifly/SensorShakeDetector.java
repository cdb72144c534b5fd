/*
 * Detects a shake from accelerometer readings and reports it once the movement settles. The
 * constructor registers for accelerometer events at game rate. onSensorChanged samples at most
 * every 70 ms, turns the change across the three axes into a speed, sets a flag on a strong spike,
 * and calls onShake when a later sample is nearly still. setShakeListener must be called before
 * the first shake ends, since onShake is called without a null check.
 */
package com.wellelor.ifly;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class SensorShakeDetector implements SensorEventListener {

	private Context context;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private ShakeListener shakeListener;
	private Vibrator vibrator;
	private long lastTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	private boolean shaking = false;

	public interface ShakeListener {
		public void onShake();
	}

	public SensorShakeDetector(Context context) {
		this.context = context;
		registerSensor();
	}

	public void registerSensor() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (sensorManager != null) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		// No listener is registered when the device has no accelerometer, so no shake is ever
		// reported.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void unregisterSensor() {
		// Removes this listener from every sensor it was registered for.
		sensorManager.unregisterListener(this);
	}

	public void setShakeListener(ShakeListener shakeListener) {
		this.shakeListener = shakeListener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x, y, z;
		long currentTime = System.currentTimeMillis();
		long timeSpace = currentTime - lastTime;
		// lastTime starts at 0, so the first event passes and is compared against zero readings.
		if (timeSpace < 70) {
			return;
		}
		lastTime = currentTime;
		x = event.values[0];
		y = event.values[1];
		z = event.values[2];

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;

		// For example, a change of magnitude 25 over 80 ms gives 25/80*10000 = 3125, which sets
		// shaking. A later change of 0.2 over 70 ms gives about 28.6, which is at most 30 and
		// fires onShake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeSpace * 10000;
		// A shake is reported once the movement calms down after a strong spike.
		if (speed >= 3000) {
			shaking = true;
		}
		if (speed <= 30 && shaking) {
			shaking = false;
			shakeListener.onShake();
		}
	}
}
