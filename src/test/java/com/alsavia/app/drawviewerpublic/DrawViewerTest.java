/*
 * Tests DrawViewer by starting it under Robolectric on a 1280x720 landscape screen, then checking
 * the pixels it draws, the dialogs and toasts it shows, what its menu items and touches do, and
 * the level it saves. Each test builds the activity with start() and waits for a frame with
 * drawn(), which takes one permit from the surface holder for each posted canvas. Touches, menu
 * clicks and dialog buttons go in through the helpers, each of which idles the main looper
 * afterwards. Static fields of DrawViewer, DiffCube and Constant are shared by the activity and
 * the tests, so the test reads them directly.
 */
package com.alsavia.app.drawviewerpublic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alsavia.app.drawviewerpublic.Constant.Operation;
import com.alsavia.app.drawviewerpublic.DrawViewer.DiffCube;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** What DrawViewer does, on a 1280x720 landscape screen whose surfaces the stand-in draws. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = ShadowDeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewerTest {
	
	/* The default level at 1280 wide: (640 - 18) / 6 */
	static final int DEFAULT_LEVEL = 103;
	
	/**
	 * Set by start(), so every helper acts on the most recently built activity.
	 */
	DrawViewer activity;
	
	/**
	 * The round and dialog flags and the differing cube position are statics, not per-activity, so
	 * they are put back before each test.
	 */
	@Before
	public void resetStatics() {
		DrawViewer.status = false;
		DrawViewer.suceedlgshowing = false;
		DiffCube.x = DiffCube.y = 0;
	}
	
	/**
	 * setup() runs the activity through create, start, resume and visible. Calling this again in a
	 * test replaces the field with a new activity, which is how the saved level is checked on a
	 * fresh start.
	 */
	DrawViewer start() {
		return activity = Robolectric.buildActivity(DrawViewer.class).setup().get();
	}
	
	View shown() {
		return ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
	
	/** Waits for the view on screen to draw its surface, and returns the picture. */
	Bitmap drawn() throws InterruptedException {
		// Idling first runs queued main-thread work so the surface callbacks and the draw can
		// begin. Each call then consumes one permit, so a test calls this once per frame it
		// expects, and it fails after 10 seconds if none is posted.
		shadowOf(getMainLooper()).idle();
		ShadowDeviceSurfaceView surface = Shadow.extract(shown());
		ShadowDeviceSurfaceView.DeviceHolder holder = (ShadowDeviceSurfaceView.DeviceHolder) surface.getHolder();
		assertTrue(holder.posts.tryAcquire(10, TimeUnit.SECONDS));
		return holder.bitmap;
	}
	
	/**
	 * Down time and event time are the same, and the meta state is 0.
	 */
	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
	
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Idling lets the click handling and any dialog it opens run before the test checks.
		shadowOf(getMainLooper()).idle();
	}
	
	int cubeSize() {
		// Cube side in pixels. At the default level 103 it is 3 * 103 + 4 = 313.
		return 3 * activity.currentLevel + 4;
	}
	
	void tapDiffCube(boolean rightHalf) {
		// Taps the centre of the differing cube in the left grid at DiffCube.x or in the right
		// grid at DiffCube.x2.
		tap((rightHalf ? DiffCube.x2 : DiffCube.x) + cubeSize() / 2, DiffCube.y + cubeSize() / 2);
	}
	
	/** Taps the cube above or below the differing one. */
	void tapOtherCube() {
		// Moves one cube plus a 1-pixel gap: down when DiffCube.j is 0, otherwise up.
		tap(DiffCube.x + cubeSize() / 2, DiffCube.y + cubeSize() / 2 + (DiffCube.j == 0 ? 1 : -1) * (cubeSize() + 1));
	}
	
	void longPress(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The looper clock is advanced 100 ms past the long-press timeout before the touch is
		// lifted, so the long press is detected.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(MotionEvent.ACTION_UP, x, y);
	}
	
	Menu menu() {
		// A new menu is built on each call from onCreateOptionsMenu, so it holds only the items
		// the activity adds.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}
	
	void choose(int title) {
		Menu menu = menu();
		for (int i = 0; i < menu.size(); i++) {
			// Matches by title text and clicks by id. A title that is not on the menu clicks
			// nothing.
			if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
				shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
			}
		}
		shadowOf(getMainLooper()).idle();
	}
	
	AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so tests can assert null after No or back.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
	
	void answer(int button) {
		// Throws a NullPointerException if no dialog is showing.
		dialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}
	
	/** Taps the differing cube, answers Yes and returns the next round's picture. */
	Bitmap nextLevel() throws InterruptedException {
		tapDiffCube(false);
		answer(DialogInterface.BUTTON_POSITIVE);
		return drawn();
	}
	
	SharedPreferences prefs() {
		// The same preferences file that DrawViewer reads and writes under the "savedlevel" key.
		return RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE);
	}
	
	/** The right half repeats the left half but inside the cube at DiffCube, where it differs. */
	void assertOneCubeDiffers(Bitmap picture) {
		// shift is the distance between the two grids, so pixel (x, y) on the left is compared
		// with (x + shift, y) on the right.
		int width = picture.getWidth(), height = picture.getHeight(), shift = DiffCube.x2 - DiffCube.x;
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		assertEquals(Color.BLACK, pixels[DiffCube.y * width + DiffCube.x]);
		int differing = 0;
		for (int y = 0; y < height; y++) {
			// Only the left half is scanned. Every mismatch must fall inside the cube's square,
			// and at least one must exist.
			for (int x = 0; x < width / 2; x++) {
				if (pixels[y * width + x] != pixels[y * width + x + shift]) {
					assertTrue(x >= DiffCube.x && x < DiffCube.x + cubeSize() && y >= DiffCube.y && y < DiffCube.y + cubeSize());
					differing++;
				}
			}
		}
		assertTrue(differing > 0);
	}
	
	@Test
	public void startDrawsTwoGridsAlikeButForOneCube() throws Exception {
		// Besides the picture, this checks the screen-size statics, the six colours in resource
		// order, the fullscreen flag, and the toast text, which puts height before width as
		// "720X1280".
		start();
		assertEquals(1280, Constant.SCREEN_WIDTH);
		assertEquals(720, Constant.SCREEN_HEIGHT);
		for (int i = 0; i < 6; i++) {
			assertEquals(activity.getColor(R.color.Color1 + i), Constant.colors[i]);
		}
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(activity.getString(R.string.initial_screen) + "720X1280", ShadowToast.getTextOfLatestToast());
		assertEquals(DEFAULT_LEVEL, activity.currentLevel);
		assertOneCubeDiffers(drawn());
	}
	
	@Test
	public void tapOnTheDifferingCubeOpensTheNextLevelDialog() throws Exception {
		start();
		drawn();
		// Tapping a matching cube opens nothing. Tapping the differing cube in either grid opens
		// the dialog.
		tapOtherCube();
		assertNull(dialog());
		tapDiffCube(true);
		ShadowAlertDialog shown = shadowOf(dialog());
		// Integer division: 100 / 103 is 0.
		assertEquals(activity.getString(R.string.confirm_next) + 100 / DEFAULT_LEVEL, shown.getTitle());
		// The message is split at its "{0}" placeholder. The test expects a possibly negative
		// number with one decimal, followed by the "second" string, where the placeholder stood.
		String[] message = activity.getString(R.string.confirm_msg).split("\\{0\\}");
		assertTrue(shown.getMessage().toString().matches(Pattern.quote(message[0]) + "-?\\d+\\.\\d"
				+ Pattern.quote(activity.getString(R.string.second) + message[1])));
	}
	
	@Test
	public void yesGoesOnToSmallerCubesDownToExpert() throws Exception {
		start();
		drawn();
		// One Yes from 103 gives 68, which is both the current level and the saved one.
		Bitmap next = nextLevel();
		assertEquals(68, activity.currentLevel);
		assertEquals(68, prefs().getInt("savedlevel", 0));
		assertEquals(activity.getString(R.string.generate), ShadowToast.getTextOfLatestToast());
		assertOneCubeDiffers(next);
		
		// From Expert (10), a further Yes leaves the level at 10.
		shadowOf(activity).clickMenuItem(activity.M_EXPERT);
		drawn();
		nextLevel();
		assertEquals(Constant.Expert, activity.currentLevel);
	}
	
	@Test
	public void noClosesTheDialogUntilTheCubeIsTappedAgain() throws Exception {
		start();
		drawn();
		// No and the back key both close the dialog without advancing. Tapping another cube does
		// not reopen it, but tapping the differing cube again does.
		tapDiffCube(false);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(dialog());
		tapOtherCube();
		assertNull(dialog());
		tapDiffCube(false);
		assertNotNull(dialog());
		
		/* The back key closes it the same way */
		dialog().onBackPressed();
		shadowOf(getMainLooper()).idle();
		assertNull(dialog());
		tapDiffCube(false);
		assertNotNull(dialog());
	}
	
	@Test
	public void newRoundIsAtTheSavedLevel() throws Exception {
		// Saved before start, so the activity opens at 68. Choosing Easy after Normal goes back to
		// the saved level, not to the default.
		prefs().edit().putInt("savedlevel", 68).commit();
		start();
		drawn();
		shadowOf(activity).clickMenuItem(activity.M_NORMAL);
		drawn();
		choose(R.string.menu_easy);
		Bitmap round = drawn();
		assertEquals(68, activity.currentLevel);
		assertOneCubeDiffers(round);
	}
	
	@Test
	public void shakeRedrawsTheSameRound() throws Exception {
		start();
		Bitmap round = drawn();
		// A shake redraw reproduces the previous frame pixel for pixel.
		choose(R.string.menu_shake);
		assertEquals(Operation.RedrawWithShake, Constant.currentOperation);
		assertTrue(round.sameAs(drawn()));
	}
	
	@Test
	public void answerMarksTheDifferingPairAndIgnoresTaps() throws Exception {
		start();
		drawn();
		choose(R.string.menu_answer);
		Bitmap answer = drawn();
		// Red at the left edge, halfway down, of both differing cubes.
		assertEquals(Color.RED, answer.getPixel(DiffCube.x, DiffCube.y + cubeSize() / 2));
		assertEquals(Color.RED, answer.getPixel(DiffCube.x2, DiffCube.y + cubeSize() / 2));
		// Only the rows above DiffCube.y - 2 are searched, so a red pixel found there belongs to
		// the arc and not to the cube marks.
		int[] above = new int[answer.getWidth() * (DiffCube.y - 2)];
		answer.getPixels(above, 0, answer.getWidth(), 0, 0, answer.getWidth(), DiffCube.y - 2);
		assertTrue("the arc", Arrays.stream(above).anyMatch(pixel -> pixel == Color.RED));
		// While the answer is shown, tapping the differing cube opens no dialog.
		tapDiffCube(false);
		assertNull(dialog());
	}
	
	@Test
	public void introShowsHowToPlay() throws Exception {
		start();
		choose(R.string.menu_intro);
		ShadowAlertDialog intro = shadowOf(dialog());
		assertEquals(activity.getString(R.string.menu_intro), intro.getTitle());
		assertEquals(activity.getString(R.string.intro), intro.getMessage());
		assertEquals(activity.getString(R.string.cancel), dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}
	
	@Test
	public void deleteHistoryGoesBackToTheDefaultLevel() throws Exception {
		prefs().edit().putInt("savedlevel", 68).commit();
		start();
		drawn();
		assertEquals(68, activity.currentLevel);
		choose(R.string.menu_delhis);
		Bitmap round = drawn();
		assertEquals(DEFAULT_LEVEL, activity.currentLevel);
		assertEquals(DEFAULT_LEVEL, prefs().getInt("savedlevel", 0));
		assertOneCubeDiffers(round);
	}
	
	@Test
	public void longPressStartsANewRoundOnTheSameView() throws Exception {
		start();
		drawn();
		choose(R.string.menu_answer);
		View view = shown();
		drawn();
		// A long press near the bottom centre starts a new round in the same view object, even in
		// answer mode. Taps work again afterwards.
		longPress(640, 700);
		Bitmap round = drawn();
		assertSame(view, shown());
		assertEquals(activity.getString(R.string.generate), ShadowToast.getTextOfLatestToast());
		assertOneCubeDiffers(round);
		tapDiffCube(true);
		assertNotNull(dialog());
	}
	
	@Test
	public void fixedLevelsAreNotOnTheMenu() throws Exception {
		start();
		drawn();
		// The menu has 5 items. The three fixed levels are not on it, so they are clicked by their
		// consecutive ids from M_NORMAL to M_EXPERT.
		assertEquals(5, menu().size());
		int[] levels = {Constant.Normal, Constant.Hard, Constant.Expert};
		for (int id = activity.M_NORMAL; id <= activity.M_EXPERT; id++) {
			shadowOf(activity).clickMenuItem(id);
			drawn();
			int level = levels[id - activity.M_NORMAL];
			// Cells per grid side, from a 7-pixel margin and a step of cube plus gap. At Normal
			// (40): (640 - 7) / 125 = 5, so 5 * 5 + 1 = 26 colour entries.
			int lineCount = (1280 / 2 - 7) / (3 * level + 5);
			assertEquals(level, activity.currentLevel);
			assertEquals(lineCount * lineCount + 1, Constant.currentColorStatus.size());
		}
	}
	
	@Test
	public void shakingRedrawsOnlyWhileInFront() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must exist before the activity is built so that its shake detection
		// can start.
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<DrawViewer> controller = Robolectric.buildActivity(DrawViewer.class).setup();
		activity = controller.get();
		Bitmap round = drawn();
		for (float x : new float[] {0, 300}) {
			// Readings less than 100 ms apart are dropped, so each one waits 150 ms. A change of x
			// from 0 to 300 counts as a shake.
			Thread.sleep(150);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
		}
		assertEquals(Operation.RedrawWithShake, Constant.currentOperation);
		assertTrue(round.sameAs(drawn()));
		
		// After pause, a reading must leave currentOperation as the test set it, so shakes no
		// longer reach the activity.
		controller.pause();
		Constant.currentOperation = Operation.New;
		Thread.sleep(150);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
		assertEquals(Operation.New, Constant.currentOperation);
	}
	
	@Test
	public void aLevelReachedOrResetIsWhereTheNextStartOpens() throws Exception {
		start();
		drawn();
		nextLevel();
		// A new activity reads the level saved by Yes, and after delete history it reads the
		// default.
		assertEquals(68, start().currentLevel);
		drawn();
		choose(R.string.menu_delhis);
		drawn();
		assertEquals(DEFAULT_LEVEL, start().currentLevel);
	}
}
