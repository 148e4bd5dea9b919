/*
 * Starts DrawViewer through the activity's full setup, waits up to 10 seconds for the first canvas
 * to be posted to the surface holder, and saves that bitmap as a PNG under target. It asserts only
 * that a frame was posted.
 */
package com.alsavia.app.drawviewerpublic;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/** Starts DrawViewer as its host does and writes what it draws to target/drawviewer.png. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = ShadowDeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	
	@Test
	public void start() throws Exception {
		DrawViewer activity = Robolectric.buildActivity(DrawViewer.class).setup().get();
		FrameLayout content = activity.findViewById(android.R.id.content);
		// The activity's content view is the SurfaceView, and its holder keeps the last bitmap it
		// handed out.
		ShadowDeviceSurfaceView surface = Shadow.extract(content.getChildAt(0));
		ShadowDeviceSurfaceView.DeviceHolder holder = (ShadowDeviceSurfaceView.DeviceHolder) surface.getHolder();
		assertTrue(holder.posts.tryAcquire(10, TimeUnit.SECONDS));
		// The path is relative to the working directory, so writing fails if target does not exist
		// there.
		try (FileOutputStream out = new FileOutputStream(new File("target", "drawviewer.png"))) {
			holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
