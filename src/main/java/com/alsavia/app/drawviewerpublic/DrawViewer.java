/*
 * Runs a spot-the-difference puzzle in a full-screen landscape SurfaceView. Two mirrored grids of
 * 3x3 colour tiles fill the left and right halves, and one right-hand cube differs from its left
 * twin. Each redraw goes through a new MyView whose surface callback starts a one-shot drawing
 * thread. That thread reads the global Constant.currentOperation to deal a fresh layout, replay
 * the stored one with the answer marked, or replay it plainly after a shake, so callers set the
 * operation before setContentView. The deal stores colours in Constant.currentColorStatus and the
 * odd cube's place in DiffCube, which the touch listener hit-tests; finding it opens a timed
 * dialog whose Yes button shrinks the tiles, saves the size and deals again.
 */
package com.alsavia.app.drawviewerpublic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alsavia.app.drawviewerpublic.Constant.Operation;

import java.util.ArrayList;
import java.util.Date;

public class DrawViewer extends Activity {
	/**
	 * Ids for options-menu items, matched in onOptionsItemSelected; MoveToNext serves instead as
	 * the id of the success dialog.
	 */
	final int m_easy = 1;
	final int M_NORMAL = 2;
	final int M_HARD = 3;
	final int M_EXPERT = 4;
	final int M_INTRO = 5;
	final int MoveToNext = 6;
	final int M_SHAKE = 7;
	final int M_ANSWER = 8;
	final int M_delhis = 9;
	
	/**
	 * Dialog id for the introduction; sharing the value 1 with m_easy is harmless because menu ids
	 * and dialog ids are looked up separately.
	 */
	final int DIALOG_INTRO = 1;
	
	/* member define */
	int currentLevel = 0;
	
	/* Save/retrieve play level */
	private SharedPreferences settings;
	
	/**
	 * Started in onResume and stopped in onPause, so shakes are sensed only while the activity is
	 * in front; each shake replays the current layout.
	 */
	private ShakeDetector shakeDetector;
	
	/**
	 * Set once the odd cube has been touched; while true, touches open the success dialog instead
	 * of hit-testing. Static, so it outlives each MyView and is cleared only by the success
	 * dialog's Yes, No or cancel.
	 */
	static boolean status = false;
	/**
	 * Keeps the success dialog from being opened again by the further touch events that follow a
	 * find.
	 */
	static boolean suceedlgshowing = false;
	
	/**
	 * Returns a smaller tile width so that one more cube fits in each row of a half screen. At
	 * width 800 and level 20, the half minus margins is 392, and a cube of 3*20+5 = 65 fits 6
	 * times, so 7 are wanted. Then (392 - 7 - 28) / 21 gives 17: one gap and four one-pixel
	 * spacers per cube are removed, and the rest is split into three tiles per cube.
	 */
	private int calculateNextLevel(int initlevel) {
		
		int MargeMaxSizeInt = (Constant.SCREEN_WIDTH / 2 - 6 - 2);
		int size = (initlevel*3 + 5);
		int MaxCubeCount = MargeMaxSizeInt / size + 1;
		return (MargeMaxSizeInt - MaxCubeCount - MaxCubeCount * 4) / (MaxCubeCount * 3);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The level survives restarts under the key "savedlevel".
		settings = getSharedPreferences("shared", MODE_PRIVATE);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		// Keep screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);			
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		// Stored globally before anything reads it: the default level and every layout in MyView
		// derive from Constant.SCREEN_WIDTH and SCREEN_HEIGHT.
		Constant.SCREEN_HEIGHT = dm.heightPixels;
		Constant.SCREEN_WIDTH = dm.widthPixels;
		
		// The palette must be in place before the first MyView deals, since each SixColor is built
		// from Constant.colors.
		Constant.colors = new int[]{
									getResources().getColor(R.color.Color1),
									getResources().getColor(R.color.Color2),
									getResources().getColor(R.color.Color3),
									getResources().getColor(R.color.Color4),
									getResources().getColor(R.color.Color5),
									getResources().getColor(R.color.Color6)
									};
		
		super.onCreate(savedInstanceState);
		
		// Default tile width in pixels when nothing is saved; at width 800 it is (400 - 18) / 6 =
		// 63. The level is passed to MyView as the tile width, so a smaller level means smaller
		// tiles and more cubes per row.
		currentLevel = (Constant.SCREEN_WIDTH / 2 - 6 - 4 - 8) / 6;	
		currentLevel = settings.getInt("savedlevel", currentLevel);
		
		// Set before the view is attached, because the drawing thread reads the operation only
		// when the surface is created.
		Constant.currentOperation = Constant.Operation.New;
		
		MyView initView = new MyView(this, currentLevel);
		initView.setOnTouchListener(touchClick);
		initView.setOnLongClickListener(longClick);
		setContentView(initView);
		
		shakeDetector = new ShakeDetector(this);
		shakeDetector.registerOnShakeListener(new ShakeListener());
		
		Toast.makeText(getApplication(), getResources().getString(R.string.initial_screen) + Constant.SCREEN_HEIGHT + "X"+ Constant.SCREEN_WIDTH, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// UnsupportedOperationException from start is swallowed, so the game runs without shake
		// sensing.
		try {
			shakeDetector.start();
		} catch (UnsupportedOperationException e) {
			// No accelerometer: the Shake menu item still works.
		}
	}
	
	@Override
	protected void onPause() {
		shakeDetector.stop();
		super.onPause();
	}
	
	class ShakeListener implements ShakeDetector.OnShakeListener {
		public void onShake() {
			redrawWithShake();
		}
	}
	
	/**
	 * Replays the stored layout without dealing: RedrawWithShake makes the thread reuse
	 * Constant.currentColorStatus and DiffCube, draw every cube without jitter and leave out the
	 * answer marker. The found flags are left as they are.
	 */
	private void redrawWithShake() {
		Constant.currentOperation = Constant.Operation.RedrawWithShake;
		MyView shakeView = new MyView(this, currentLevel);
		shakeView.setOnTouchListener(touchClick);
		shakeView.setOnLongClickListener(longClick);
		setContentView(shakeView);
	}
	
	private OnTouchListener touchClick = new TouchClickListener();

	class TouchClickListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			
			// Until the odd cube is found, each touch event is hit-tested. Once it is found, the
			// next event, often the lift of the same tap, opens the success dialog.
			if(status == false){
				
				int x = (int)event.getX(); 
				int y = (int)event.getY(); 
				
	            // DiffCube is zero before the first deal, which the positive checks reject. The
	            // box reaches 3*currentLevel+2 pixels right and down from the top-left of either
	            // copy, and both copies share DiffCube.y. At level 20 with DiffCube.x at 331, an x
	            // from 331 to 393 hits the left copy.
	            if (DiffCube.x > 0 
	            		&& DiffCube.y > 0 
	            		&& currentLevel > 0 
	            		&& ((x >= DiffCube.x 
	            				&& x <= DiffCube.x + 3 * currentLevel + 2 
	            				&& y >= DiffCube.y 
	            				&& y <= DiffCube.y + 3 * currentLevel + 2)|| 
	            			  (x >= DiffCube.x2 
	            			    && x <= DiffCube.x2 + 3 * currentLevel + 2 
	            			    && y >= DiffCube.y 
	            			    && y <= DiffCube.y + 3 * currentLevel + 2))){
	            	status = true;
	            }
			}
			else {
				if(suceedlgshowing != true){
					suceedlgshowing = true;
					showDialog(MoveToNext);			
				}
			}
			// Returning false leaves the event to the view's own handling, so the long-click
			// listener can still fire.
			return false;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// Stays null for ids not handled below.
		Dialog dialog = null;
		AlertDialog.Builder builder ;
		
		switch (id) {
		
			case DIALOG_INTRO:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.menu_intro));
				builder.setMessage(getResources().getString(R.string.intro));
				builder.setNegativeButton(R.string.cancel, new CancelClickListener());
		
				dialog = builder.create();
				break;
				
			case MoveToNext:
				builder = new AlertDialog.Builder(this);
				
				// Shown in the title; at level 20 this is 5. currentLevel is above zero here,
				// since the hit test that leads to this dialog requires it.
				int levelpercent = 100 / currentLevel;
				builder.setTitle(getResources().getString(R.string.confirm_next) + levelpercent);
				
				Date end = new Date(System.currentTimeMillis());				
				
				String s = getResources().getString(R.string.second);
				// Elapsed seconds to one decimal: 12345 ms gives 12.345, times 10 rounds to 123,
				// and dividing by 10 gives 12.3. The start was stamped half a second after the
				// deal finished drawing.
				float seconds = (float)Math.round((float)(end.getTime() - Constant.startTime.getTime()) / 1000 * 10) / 10;
				builder.setMessage(getResources().getString(R.string.confirm_msg).replace("{0}", seconds + s));
				
				// Yes deals the next level. No and cancel only clear the found flags and leave the
				// solved board on screen.
				builder.setPositiveButton(R.string.confirm_Yes, new NextLevelClickListener());
				builder.setNegativeButton(R.string.confirm_No, new NextCancelClickListener());
				builder.setOnCancelListener(new NextCancelClickListener());
				
				dialog = builder.create();
				
				break;
		}
		return dialog;
	}
	
	/* Next Level Click Button */
	class NextLevelClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) { 

			// The shrunken width is adopted only while it stays at or above Constant.Expert; below
			// that floor, the same size is dealt again.
			int level =calculateNextLevel(currentLevel);
			if (level >= Constant.Expert) {
				currentLevel = level;
			}

			/* save current level */
			SharedPreferences.Editor editor = settings.edit();
			// Saved before the redraw, so a restart or the easy menu item resumes at this level.
			editor.putInt("savedlevel", currentLevel);
			editor.commit();
			
			Constant.currentOperation = Constant.Operation.New;
			MyView newView = new MyView(DrawViewer.this, currentLevel);
	    	newView.setOnTouchListener(touchClick);
	    	newView.setOnLongClickListener(longClick);
	    	setContentView(newView);
	    	
	    	Toast.makeText(DrawViewer.this.getApplication(), getResources().getString(R.string.generate), Toast.LENGTH_LONG).show();		    	
			status = false;
			suceedlgshowing = false;
		}
	}
	
	class CancelClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
		}
	}
	
	class NextCancelClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

		public void onClick(DialogInterface dialog, int which) {
			status = false;
			suceedlgshowing = false;
		}

		/* The back key or a touch outside closes the dialog as No does */
		public void onCancel(DialogInterface dialog) {
			onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		}
	}
	
	/**
	 * 创建Menu 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, m_easy, Menu.NONE, R.string.menu_easy);
		menu.add(Menu.NONE, M_SHAKE, Menu.NONE, R.string.menu_shake);
		menu.add(Menu.NONE, M_ANSWER, Menu.NONE, R.string.menu_answer);
		menu.add(Menu.NONE, M_INTRO, Menu.NONE, R.string.menu_intro);
		menu.add(Menu.NONE, M_delhis, Menu.NONE, R.string.menu_delhis);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		
		// Resets the saved level to the screen-derived default, then falls through to m_easy so a
		// fresh puzzle is dealt at that size.
		case M_delhis:
			currentLevel = (Constant.SCREEN_WIDTH / 2 - 6 - 4 - 8) / 6;
			/* save current level */
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("savedlevel", currentLevel);
			editor.commit();
			/* No break, rebuild */
		case m_easy : 
			// The saved level wins over the default, so this item restarts at the last level
			// reached.
			currentLevel = (Constant.SCREEN_WIDTH / 2 - 6 - 4 - 8) / 6;	
			currentLevel = settings.getInt("savedlevel", currentLevel);
			
			Constant.currentOperation = Constant.Operation.New;
			MyView newView = new MyView(this, currentLevel);
			newView.setOnTouchListener(touchClick);
			newView.setOnLongClickListener(longClick);
	    	setContentView(newView);
	    	break;
		
		case M_SHAKE:
			redrawWithShake();
	    	break;
	    	
		case M_ANSWER:
			// Replays the last deal with the odd pair outlined. No touch listener is attached, so
			// taps do nothing until a long click restores it.
			Constant.currentOperation = Constant.Operation.RedrawWithAnswer;
			MyView answerView = new MyView(this, currentLevel);
			answerView.setOnLongClickListener(longClick);
	    	setContentView(answerView);
	    	break;
	    
		case M_INTRO:
			showDialog(DIALOG_INTRO);
			break;
			
		case M_NORMAL:
			currentLevel = Constant.Normal;
		
			Constant.currentOperation = Constant.Operation.New;
			MyView normalView = new MyView(this, Constant.Normal);
			normalView.setOnTouchListener(touchClick);
			normalView.setOnLongClickListener(longClick);
	    	setContentView(normalView);
	    	break;
			
		case M_HARD:
			currentLevel = Constant.Hard;
			
			Constant.currentOperation = Constant.Operation.New;
			MyView hardView = new MyView(this, Constant.Hard);
			hardView.setOnTouchListener(touchClick);
			hardView.setOnLongClickListener(longClick);
	    	setContentView(hardView);
	    	break;

		case M_EXPERT:
			currentLevel = Constant.Expert;
			
			Constant.currentOperation = Constant.Operation.New;
			MyView expertView = new MyView(this, Constant.Expert);
			expertView.setOnTouchListener(touchClick);
			expertView.setOnLongClickListener(longClick);
	    	setContentView(expertView);
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private OnLongClickListener longClick = new LongClickListener();
	
	class LongClickListener implements OnLongClickListener{

		public boolean onLongClick(View v) {
			
			// Only the answer view was built without the touch listener, so it is attached here.
			if (Constant.currentOperation == Constant.Operation.RedrawWithAnswer) {
				v.setOnTouchListener(touchClick);				
			}
			
			Constant.currentOperation = Constant.Operation.New;
			// Setting the same view again detaches and re-attaches it, so its surface is created
			// anew. surfaceCreated then starts a fresh draw, which deals a new layout because the
			// operation is now New.
			setContentView(v);
			
	    	Toast.makeText(DrawViewer.this.getApplication(), getResources().getString(R.string.generate), Toast.LENGTH_LONG).show();		    	
			
			return true;
		}
		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) { 
		switch (id) {
		case MoveToNext: {
			// Removing the cached success dialog makes the next showDialog call onCreateDialog
			// again, so the title and elapsed time are recomputed for each find.
			removeDialog(id); 
			break;
		}
		}
	}
	
	/**
	 * Colour of the backing square behind each cube's tiles, which shows through the one-pixel
	 * spacers.
	 */
	public class BorderColor {
		
		public static final int BColor = Color.BLACK;
	}
	
	/**
	 * Each time its surface is created, the view runs one drawing pass on a new thread; _level is
	 * the tile width in pixels.
	 */
	@SuppressWarnings("all")
	class MyView extends SurfaceView implements SurfaceHolder.Callback  {
		
		int _x,_y;
		private int _level;
		SurfaceHolder holder;
		boolean showMarker;
		
		public void SetXY( int x,  int y) {
			_x = x;
			_y = y;
		}
		
		public MyView(Context context, int level) {
			super(context);
			_level = level;
			holder = getHolder();
			holder.addCallback(this);
		}
		
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		/**
		 * The drawing runs off the UI thread: it locks the holder's canvas, draws the whole board
		 * once and posts it.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			MyThread mythread = new MyThread();
			new Thread(mythread).start();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		class MyThread implements Runnable {

			public MyThread() {

			}

			/**
			 * Picks its path by operation: New deals fresh colours, while RedrawWithAnswer and
			 * RedrawWithShake replay Constant.currentColorStatus. The cube side r is three tiles
			 * plus four spacers; at width 800 and tile 20, r is 64 and lineCount is (400 - 6 - 1)
			 * / 65 = 6. Replays rely on lineCount matching the deal, which holds while the level
			 * and screen size are unchanged.
			 */
			private void DrawMultiCube(int mid_Width, int mid_Height, int m_nSide, int m_nSpace, int start_PosX, int start_PosY, Canvas canvas, int unitWidth, int spaceWidth, Operation current) {
				
				if (current == Operation.New) {
					
					// Rebuilt in row-major order with one entry per cube pair, plus one extra
					// entry right after the odd pair for its altered right copy, giving lineCount
					// squared plus one entries.
					Constant.currentColorStatus = new ArrayList<SixColor>();
					// 计算中心矩形顶点坐标
					int x = mid_Width / 2 ;
					// 边长
					int r = unitWidth * 3 + spaceWidth * 4;

					// 计算直线个数
					int lineCount = (mid_Width / 2 - m_nSide * 2 - m_nSpace) / (m_nSpace + r);
					// 中心点line数
					int i, j,k;
					int nX, nY, nX2;
					
					// 产生随机点
					i = (int) (Math.random() * (lineCount));
					// Random column i and row j of the odd pair, each from 0 to lineCount - 1.
					j = (int) (Math.random() * (lineCount));
					
					for (k = 0; k < lineCount;k++) {
						for (int layer = 0;layer < lineCount; layer++) {	

							// The left grid grows leftward from the centre line: at width 800 and
							// lineCount 6, column 0 starts at 400 - 4 - 6*65 = 6 and column 5 at
							// 331. Rows start H/2 - W/4 down, which centres the square grid
							// vertically, and step by r plus one spacer.
							nX = x - m_nSpace - m_nSide - (lineCount - layer) * (m_nSpace + r);									
							nY = start_PosY + mid_Height / 2
							- mid_Width / 4
							+ m_nSide 
							+ m_nSpace * (k + 1) + r * k;
							
							// The right grid starts four pixels right of centre and steps the same
							// way, so columns 0 and 5 sit at 404 and 729 for width 800.
							nX2 = x + m_nSide + m_nSpace + (m_nSpace + r) * layer;
							
							SixColor sixColor;
							SixColor sixColor2;
	
							if (layer == i && k == j) {
								sixColor = new SixColor(Constant.colors,false);
								Constant.currentColorStatus.add(sixColor);
	
								// The other pairs draw one shared object on both sides, so this
								// altered copy is the only place the halves can differ.
								sixColor2 = sixColor.Copy();
								sixColor2.update2colors();
								
								// Recorded for the touch hit test and for the replay branches.
								DiffCube.x = nX;
								DiffCube.y = nY;
								DiffCube.x2 = nX2;
								DiffCube.i = layer;
								DiffCube.j = k;
	
								Constant.currentColorStatus.add(sixColor2);
							} else {
								sixColor2 = sixColor = new SixColor(Constant.colors,false);
								Constant.currentColorStatus.add(sixColor);
							}
	
							drawCube(nX, nY, unitWidth, spaceWidth, canvas, BorderColor.BColor,sixColor, false, false);
							drawCube(nX2, nY, unitWidth, spaceWidth, canvas, BorderColor.BColor,sixColor2, false, false);
						}

						
					}
					
					// The success dialog measures elapsed time from this stamp, half a second
					// after drawing ends.
					Constant.startTime = new Date(System.currentTimeMillis() + 500);
				} else if (current == Operation.RedrawWithAnswer)  {
					int xStandard= mid_Width / 2 ;
					int yStandard = start_PosY + mid_Height / 2 - mid_Width / 4;
					// 边长
					int r = unitWidth * 3 + spaceWidth * 4;

					// 计算直线个数
					int lineCount = (mid_Width / 2 - m_nSide * 2 - m_nSpace) / (m_nSpace + r);
					// 中心点line数
					int i, j,nX,nY,nX2;

					// 产生随机点
					i = (int) (Math.random() * (lineCount));
					j = (int) (Math.random() * (lineCount));

					int s = 0;
					int k;
					
					// Replays use the recorded odd pair, not the random pick just made.
					i = DiffCube.i;
					j = DiffCube.j;
					
					for (k = 0; k < lineCount;k++) {
						for (int layer = 0;layer < lineCount; layer++) {	

							nX = xStandard - m_nSpace - m_nSide - (lineCount - layer) * (m_nSpace + r);
							nY = yStandard 
									+ m_nSide
									+ m_nSpace * (k + 1) + r * k;
							
							// s walks currentColorStatus in deal order. At the odd pair it
							// advances once more to fetch the altered right-hand entry, matching
							// the extra entry the deal inserted.
							SixColor sixColor = Constant.currentColorStatus.get(s);
							SixColor sixColor2;
								
							nX2 = xStandard + m_nSide + m_nSpace + (m_nSpace + r) * layer;
							
							boolean isWrong = false;
							if (layer == i && k == j) {
								// the differing cube's right-hand colors follow its left-hand entry
								s = s + 1;
								sixColor2 = Constant.currentColorStatus.get(s);
								isWrong = true;
								
								// These get the same values the deal stored, since the loop
								// positions match it.
								DiffCube.x = nX;
								DiffCube.y = nY;
								DiffCube.x2 = nX2;
								DiffCube.i = layer;
								DiffCube.j = k;
	
							} else {
								 sixColor2 = sixColor;
							}
	
							drawCube(nX, nY, unitWidth, spaceWidth, canvas, BorderColor.BColor,sixColor, false, isWrong);
							drawCube(nX2, nY, unitWidth, spaceWidth, canvas, BorderColor.BColor,sixColor2, false, isWrong);
	
							s = s + 1;
						}
					}

				} else if(current == Operation.RedrawWithShake){
					// Same walk as the answer replay, except that every cube is drawn with the
					// first flag true, which disables jitter, and without the marker.
					int xStandard= mid_Width / 2 ;
					int yStandard = start_PosY + mid_Height / 2 - mid_Width / 4;
					// 边长
					int r = unitWidth * 3 + spaceWidth * 4;

					// 计算直线个数
					int lineCount = (mid_Width / 2 - m_nSide * 2 - m_nSpace) / (m_nSpace + r);
					// 中心点line数
					int i, j,nX,nY,nX2;

					// 产生随机点
					i = (int) (Math.random() * (lineCount));
					j = (int) (Math.random() * (lineCount));

					int s = 0;
					int k;
					
					
					i = DiffCube.i;
					j = DiffCube.j;
					
					for (k = 0; k < lineCount;k++) {
						for (int layer = 0;layer < lineCount; layer++) {	

							nX = xStandard - m_nSpace - m_nSide - (lineCount - layer) * (m_nSpace + r);
							nY = yStandard 
									+ m_nSide
									+ m_nSpace * (k + 1) + r * k;
							
							SixColor sixColor = Constant.currentColorStatus.get(s);
							SixColor sixColor2;
								
							nX2 = xStandard + m_nSide + m_nSpace + (m_nSpace + r) * layer;
							
							boolean isWrong = false;
							if (layer == i && k == j) {
								s = s + 1;
								sixColor2 = Constant.currentColorStatus.get(s);
								
								DiffCube.x = nX;
								DiffCube.y = nY;
								DiffCube.x2 = nX2;
								DiffCube.i = layer;
								DiffCube.j = k;
	
							} else {
								 sixColor2 = sixColor;
							}
	
							drawCube(nX, nY, unitWidth, spaceWidth, canvas, BorderColor.BColor,sixColor, true, isWrong);
							drawCube(nX2, nY, unitWidth, spaceWidth, canvas, BorderColor.BColor,sixColor2, true, isWrong);
	
							s = s + 1;
						}
					}

				}
			}

			/**
			 * Draws one cube at (x, y): a fillColor square of side 3*unitWidth + 4*spaceWidth,
			 * then sixColor's nine colours as tiles. With tile 20 and spacer 1, tile offsets are
			 * 1, 22 and 43, and the last tile ends at 63 inside a 64-wide square, leaving a
			 * one-pixel border and spacers.
			 */
			private void drawCube(int x, 
					int y, 
					int unitWidth, 
					int spaceWidth, 
					Canvas canvas, 
					int fillColor,
					SixColor sixColor) { 
				if (!sixColor.isempty) {
					Paint paint = new Paint();
					paint.setColor(fillColor);
					RectF rectF = new RectF(x, y, x + unitWidth * 3 + spaceWidth * 4, y + unitWidth * 3 + spaceWidth * 4);
					canvas.drawRect(rectF, paint);
					
					int[] board = new int[9];
					
					// color1 to color9 fill the rows top to bottom and left to right, because k
					// advances with the inner column loop.
					board[0] = sixColor.color1;
					board[1] = sixColor.color2;
					board[2] = sixColor.color3;
					board[3] = sixColor.color4;
					board[4] = sixColor.color5;
					board[5] = sixColor.color6;
					board[6] = sixColor.color7;
					board[7] = sixColor.color8;
					board[8] = sixColor.color9;

					int k = 0;
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							paint = new Paint();
							paint.setColor(board[k]);
							int nX = x + spaceWidth +  (unitWidth  + spaceWidth ) * j;
							int nY = y + spaceWidth +  (unitWidth  + spaceWidth ) * i;
							rectF = new RectF(nX, nY, nX + unitWidth , nY + unitWidth );
							canvas.drawRect(rectF, paint);
							k++;
						}
					}
				} 
				else {
					// An empty SixColor is drawn as a black square holding a red inner square of
					// side 2*spaceWidth + 3*unitWidth, with a yellow character from
					// Constant.getRandomLuckChr centred on it; a character is picked on every
					// draw.
					Rect r = new Rect(x, y, x + unitWidth * 3 + spaceWidth * 4, 
										y + unitWidth * 3 + spaceWidth * 4);
					Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					mPaint.setColor(BorderColor.BColor);
					canvas.drawRect(r, mPaint);
					
					Rect r2 = new Rect(x + spaceWidth, y + spaceWidth, x + spaceWidth + spaceWidth * 2 + unitWidth * 3, 
										y + spaceWidth * 3 + unitWidth * 3);
					Paint mPaint_Inner = new Paint(Paint.ANTI_ALIAS_FLAG);
					mPaint_Inner.setTextAlign(Align.CENTER);
					
					mPaint_Inner.setTextSize(spaceWidth * 2 + unitWidth * 3);
					mPaint_Inner.setColor(Color.YELLOW);
					FontMetricsInt fmi = mPaint_Inner.getFontMetricsInt();	
					
					String selectChr = Constant.getRandomLuckChr();
					
					// fmi.top is negative, so bottom minus top is the text's full height. Half the
					// spare box height is added to the box top, and subtracting fmi.top then steps
					// down to the baseline, centring the text.
					int ptBaseY = r2.top + (r2.bottom - r2.top - fmi.bottom + fmi.top) / 2
				    		- fmi.top;		    		
					
					Paint mPaint_Inner2 = new Paint(Paint.ANTI_ALIAS_FLAG);

					mPaint_Inner2.setColor(Color.RED);

					canvas.drawRect(r2, mPaint_Inner2);
				    canvas.drawText(selectChr, r2.centerX(), ptBaseY, mPaint_Inner);
				}
			}
			
			/**
			 * When isAddRandom is true or the level is above Constant.Normal, the cube is drawn
			 * exactly where asked. Otherwise x and y each shift by -1, 0 or +1 pixel, as
			 * Math.random() * 3 truncates to 0, 1 or 2, and the marker below uses the shifted x.
			 */
			private void drawCube(int x, 
									int y, 
									int unitWidth, 
									int spaceWidth, 
									Canvas canvas, 
									int fillColor,
									SixColor sixColor,
									boolean isAddRandom, boolean isWrong) {
				
				if (isAddRandom || _level > Constant.Normal) {
					drawCube(x, y, unitWidth, spaceWidth, canvas, fillColor, sixColor);
				} else {
					x = x + (int)(Math.random() * 3) - 1;
					y = y + (int)(Math.random() * 3) - 1;
					
					drawCube(x, y, unitWidth, spaceWidth, canvas, fillColor, sixColor);
				}
				
				// Outlines the cube in red and draws the top half of an oval starting at the
				// cube's centre, as wide as the distance to DiffCube.x2. For width 800 and the odd
				// pair in column 5, the left copy at 331 gives a width of 398, so the arch ends at
				// the right copy's centre, 761. For the right copy the width is within a pixel of
				// zero.
				if (isWrong){
					Paint paint = new Paint(); 
					paint.setStyle(Style.STROKE);
					paint.setColor(Color.RED); 
					paint.setStrokeWidth(3); //设置画笔粗细 
					paint.setAntiAlias(true);
					
					int cubSize = unitWidth * 3 + spaceWidth * 4;
					int startX = cubSize / 2 + x;
					int startY = cubSize / 2 + y;
					
					int width = DiffCube.x2 - x;
					int height = width / 2;
					
					RectF rectF = new RectF(x, y, x + cubSize, y + cubSize);
					canvas.drawRect(rectF, paint);
					
					RectF rectF2 = new RectF(x + cubSize / 2, y - height / 2, x + cubSize / 2 + width, y + height / 2);
					// The arc starts at the oval's left end and sweeps 180 degrees clockwise over
					// the top.
					canvas.drawArc(rectF2, 180, 180, false, paint);
				}
			}

			

			/**
			 * Passes the screen size, a 3-pixel margin, a 1-pixel spacer, origin (0, 0) and the
			 * level as tile width. The operation is read here on the drawing thread, not when the
			 * view was built.
			 */
			public void run() {

				Canvas canvas = holder.lockCanvas(null);
				
				DrawMultiCube(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, 3, 1, 0, 0, canvas, _level, 1, Constant.currentOperation);
						
				holder.unlockCanvasAndPost(canvas);							
			}
		}
	}
	
	/**
	 * Static record of the odd pair from the latest deal or replay: x and y are the left copy's
	 * top-left corner, x2 is the right copy's left edge, i is its column and j its row. The
	 * drawing thread writes it, and the touch listener and replay branches read it.
	 */
	@SuppressWarnings("all")
	public static class DiffCube {
		
		static int x;
		static int y;
		
		static int x2;
		
		static int i;
		static int j;
	}
}
