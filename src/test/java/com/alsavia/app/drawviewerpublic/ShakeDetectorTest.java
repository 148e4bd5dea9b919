/*
 * Checks ShakeDetector against Robolectric's sensor manager. The test sends readings with only x
 * set and sleeps in real time between them, because the detector spaces its readings by the clock.
 * A listener counts the shakes it reports.
 */
package com.alsavia.app.drawviewerpublic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
	
	Context context = RuntimeEnvironment.getApplication();
	SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	int shakes;
	
	void read(long afterMillis, float x) throws InterruptedException {
		Thread.sleep(afterMillis);
		// The reading is sent after the given sleep, with y and z set to 0.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
	}
	
	@Test(expected = UnsupportedOperationException.class)
	public void startNeedsAnAccelerometer() {
		// No accelerometer has been added to the sensor manager here.
		new ShakeDetector(context).start();
	}
	
	@Test
	public void tellsOfFastChangesBetweenReadingsAtLeast100msApart() throws Exception {
		shadowOf(sensors).addSensor(accelerometer);
		ShakeDetector detector = new ShakeDetector(context);
		detector.registerOnShakeListener(() -> shakes++);
		detector.start();
		
		// 300 arrives at once and is dropped, so 0 to 0 gives nothing. 0 to 6 is under the
		// threshold. 6 to 300 is one shake. With the threshold raised to 100000, 300 to 0 no
		// longer counts.
		read(0, 0);
		read(0, 300);
		read(150, 0);
		assertEquals("a reading within 100 ms is dropped", 0, shakes);
		read(150, 6);
		assertEquals("below the threshold", 0, shakes);
		read(150, 300);
		assertEquals(1, shakes);
		detector.shakeThreshold = 100000;
		read(150, 0);
		assertEquals(1, shakes);
	}
}
