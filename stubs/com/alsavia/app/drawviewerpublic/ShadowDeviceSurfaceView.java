/*
 * Stand-in for the device's part of a SurfaceView, not the app's code: Robolectric's SurfaceView
 * never makes a surface. This shadow gives each SurfaceView a holder whose lockCanvas hands out a
 * Canvas on a Bitmap the size of the display and, as a device does, calls its callbacks'
 * surfaceCreated when the view is attached to a window. Each posted canvas releases one permit
 * of "posts", so a test can wait for the draw.
 */
package com.alsavia.app.drawviewerpublic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {
	
	private final DeviceHolder holder = new DeviceHolder();
	
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}
	
	@Implementation
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}
	
	public static class DeviceHolder extends FakeSurfaceHolder {
		
		public volatile Bitmap bitmap;
		public final Semaphore posts = new Semaphore(0);
		
		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}
		
		@Override
		public Canvas lockCanvas(Rect dirty) {
			DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
			bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}
		
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posts.release();
		}
	}
}
