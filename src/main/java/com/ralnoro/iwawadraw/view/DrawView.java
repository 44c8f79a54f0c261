/*
 * Drawing view that stacks bitmap layers and paints on them from touch input. The constructor
 * builds a stroke layer (paintBitmap). In colouring mode it also builds an outline
 * (backgroundBitmap), an optional camera photo composited with a frame into the view background,
 * and an erasable top layer (stickerPaintBitmap). A background thread requests a redraw every 10
 * ms, and onDraw stacks the layers and then the sticker list. ACTION_DOWN decides whether a
 * gesture goes to the stickers or to BrushGestureListener, which stamps the current brush bitmap
 * along the finger path; in bucket mode a worker thread flood-fills paintBitmap inside the
 * outline. Strokes and fills become UndoAndRedo snapshots counted by addBitmapNum, and freeBitmaps
 * ends the view's use.
 */
package com.ralnoro.iwawadraw.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.hfegwf.gtjhytjrh.R;
import com.ralnoro.iwawadraw.activity.GraffitisActivity;
import com.ralnoro.iwawadraw.application.BaseApplication;
import com.ralnoro.iwawadraw.sticker.StickerBitmap;
import com.ralnoro.iwawadraw.sticker.StickerBitmapList;
import com.ralnoro.iwawadraw.sticker.StickerGridlines;
import com.ralnoro.iwawadraw.undoandredo.StorageInSDCard;
import com.ralnoro.iwawadraw.utils.DrawAttribute;
import com.ralnoro.iwawadraw.utils.DrawAttribute.DrawStatus;
import com.ralnoro.iwawadraw.utils.UndoAndRedo;
import com.ralnoro.iwawadraw.utils.VoiceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements Runnable {
	@SuppressWarnings("unused")
	private static final String SHARED_PREFERENCES_NAME = "dog_camera";
	
	private byte[] bytes;
	private String data;
	private SharedPreferences sharedPrefs;
	
	private ProgressDialog progressDialog=null;// 填充等待的对话框
	/**
	 * onTouchEvent sets PAINT_LAYER or STICKER_BITMAP on ACTION_DOWN, and that value routes every
	 * later event of the same gesture.
	 */
	private enum TouchLayer {
		GEOMETRY_LAYER,
		PAINT_LAYER, 
		STICKER_BITMAP,
		STICKER_TOOL, 
		VISIBLE_BTN
	}

	private Context context;

	/**
	 * Wraps paintBitmap and is rebuilt whenever paintBitmap is replaced. BrushGestureListener
	 * reads this field on each stamp, so it always draws into the current layer.
	 */
	private Canvas paintCanvas = null;

	/**
	 * Created only in colouring mode, so it stays null otherwise and getStickerPaintCanvas returns
	 * null there.
	 */
	private Canvas stickerPaintCanvas = null;

	public  StickerBitmapList stickerBitmapList = null;
	public StickerGridlines stickerGridlines = null;
	

	private GestureDetector brushGestureDetector = null;
	
	private BrushGestureListener brushGestureListener = null;
	
	/**
	 * When true in colouring mode, every brush stamp also stamps the sticker eraser (DST_OUT) onto
	 * stickerPaintBitmap, clearing that layer under the stroke.
	 */
	public boolean isPainSticker = true;
	
	private Bitmap backgroundBitmap = null; 
	
	private Bitmap backgroundColorBitmap = null;
	
	public Bitmap stickerPaintBitmap = null; 
	
	public Bitmap paintBitmap = null;

	private Bitmap stickerEraserBitmap=null;
	
	private MediaPlayer player1 = null;
	private MediaPlayer player2 = null;
	private MediaPlayer player3 = null;
	/**
	 * Number of undo snapshots pushed since the last clear. undo() treats reaching 0 as being back
	 * at the blank starting layer.
	 */
	public int addBitmapNum;
	private Drawable backgroundDrawable=null;
	
	private TouchLayer touchLayer;
	
	private DrawStatus drawStatus;
	
	public UndoAndRedo undoAndRedo;
	
	/**
	 * True when the last ACTION_DOWN hit a sticker, false when it went to the paint layer.
	 */
	public boolean isUndoSticker;
	
	private Thread redrawThread;
	
	
	@SuppressLint("NewApi")
	@SuppressWarnings("static-access")
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		if(BaseApplication.isSoundOn){
			//涂色的铅笔
			startMusic();
		}
		// Screen-sized stroke layer. In camera colouring mode it is replaced just below by an
		// asset image.
		paintBitmap = Bitmap.createBitmap(
				DrawAttribute.screenWidth,
				DrawAttribute.screenHeight, Bitmap.Config.ARGB_4444);
		if(BaseApplication.isColoring){
			// Each getImageFromAssetsFile call overwrites the image and scaledBitmap fields with
			// its intermediates, so myRecycle must follow every call before the next one.
			backgroundColorBitmap= getImageFromAssetsFile(context, BaseApplication.backgroundColorName, true); 
			myRecycle();//回收
			if(BaseApplication.isCamera){
				paintBitmap.recycle();
				paintBitmap=null;
				paintBitmap= getImageFromAssetsFile(context, BaseApplication.backgroundCameraName, true);
				myRecycle();
				// Takes the captured photo bytes out of BaseApplication and clears the static
				// field, so this view holds the only reference.
				byte[] bytes=BaseApplication.data;
				BaseApplication.data.clone();
				BaseApplication.data=null;
				if (null != bytes) {
					bmpNew = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					//前置的镜像翻转
					if("front".equals(((GraffitisActivity)context).frontOrBack)){
						// The rotation is set first and postScale appends the horizontal flip
						// after it. For example, with defaultDegrees 90 each pixel is turned 90
						// degrees and then mirrored left to right; createBitmap shifts the result
						// back to the origin.
						matrix = new Matrix();
						int defaultDegrees=((GraffitisActivity)context).defaultDegrees;
						System.out.println("defaultDegrees====="+defaultDegrees);
						if(defaultDegrees!=0){
						matrix.setRotate(defaultDegrees);
						}
						//翻转后的位图
						matrix.postScale(-1, 1);
						cameraBitmap = Bitmap.createBitmap(bmpNew, 0,
								0, bmpNew.getWidth(), bmpNew.getHeight(),
								matrix, true);
					}else{
						// Photos from any other camera are used as decoded, with no rotation.
						cameraBitmap=bmpNew;
					}
				}
			}
			//作为backgroundDrawable的背景图
			 photoBackgroundBitmap=Bitmap.createBitmap(
					DrawAttribute.screenWidth,
					DrawAttribute.screenHeight, Bitmap.Config.ARGB_8888);
			  // Composite used as the view background: white, then the camera photo scaled to the
			  // preview size at its saved position, then the frame from backgroundColorBitmap on top.
			  Canvas canvas=new Canvas(photoBackgroundBitmap);
			  canvas.drawColor(Color.WHITE);
			  if(BaseApplication.isCamera){
				  // The photo is scaled to the preview size and placed at the saved offset, so the
				  // composite matches the position chosen earlier.
				  cameraPicBitmap=Bitmap.createScaledBitmap(cameraBitmap, BaseApplication.cameraPreviewWidth, BaseApplication.cameraPreviewHeight, true);
				  canvas.drawBitmap(cameraPicBitmap, BaseApplication.currentX, BaseApplication.currentY, null);
			  }
			  canvas.drawBitmap(backgroundColorBitmap, 0, 0, null);
			backgroundDrawable=new BitmapDrawable(photoBackgroundBitmap);
			// In colouring mode this outline is drawn above the strokes in onDraw. Its alpha
			// channel is also what the paint bucket reads as the fill boundary.
			backgroundBitmap = getImageFromAssetsFile(context, BaseApplication.backgroundBackwhiteName, true);
			myRecycle();//回收
			stickerPaintBitmap = Bitmap.createBitmap(
					DrawAttribute.screenWidth,
					DrawAttribute.screenHeight, Bitmap.Config.ARGB_4444);
			stickerPaintCanvas = new Canvas(stickerPaintBitmap);
		}else{
			// Outside colouring mode the same asset serves as backgroundBitmap and as the view
			// background, and onDraw draws only strokes over it.
			backgroundBitmap = getImageFromAssetsFile(context, "ic_huazi_datu01.png", true);
			myRecycle();//回收
			backgroundDrawable=new BitmapDrawable(backgroundBitmap); 	
		}
		// setBackground exists from API 16; older devices need the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(backgroundDrawable); 
			} else {
			this.setBackgroundDrawable(backgroundDrawable);
			}
		
		// Created after both branches so that it wraps whichever paintBitmap ended up in place.
		paintCanvas = new Canvas(paintBitmap);
		// Plain colouring starts from an opaque white stroke layer, which onDraw draws under the
		// outline.
		if(BaseApplication.isColoring&&!BaseApplication.isCamera){
		paintCanvas.drawColor(Color.WHITE);
	}
		stickerBitmapList = new StickerBitmapList(this);
		drawStatus = DrawStatus.CASUAL_PENCIL;
		undoAndRedo = new UndoAndRedo();
		// The default brush is the pencil shape tinted black, stamped every 1 px with no Paint.
		brushGestureListener = new BrushGestureListener(casualStroke(R.drawable.pencil9,Color.BLACK),1,null);
		brushGestureDetector = new GestureDetector(brushGestureListener);
		// Redraws are driven by this thread rather than by invalidate calls in the drawing code.
		redrawThread = new Thread(this);
		redrawThread.start();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * In colouring mode the layer order is strokes, outline, then erasable top layer, so outline
	 * lines stay visible over fills. In plain mode backgroundBitmap is not drawn here because it
	 * is already the view background.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(BaseApplication.isColoring){
			canvas.drawBitmap(paintBitmap, 0, 0, null);
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			canvas.drawBitmap(stickerPaintBitmap, 0, 0, null);
			
			
		}else{
			canvas.drawBitmap(paintBitmap, 0, 0, null);
		}
		stickerBitmapList.drawStickerBitmapList(canvas);
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Any new touch marks the picture as having changes to save.
			BaseApplication.isSavePic=true;
			x = event.getX();
			y = event.getY();
			//***如果是颜料桶，不是单纯的画画
			if(isThepaintBucket){
				System.out.println("isFilling:"+isFilling);
				if(isFilling){
					//若正在涂那么依然显示旋转圈
					if(progressDialog==null){
					progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.waiting), true);// 显示对话框				      
					}else{
					progressDialog.show();
					}
					System.out.println("显示对话框");
					return true;	
				}
				isFilling=true;
				x = x > backgroundBitmap.getWidth() - 1 ? backgroundBitmap.getWidth() - 1 : x;
		          y = y > backgroundBitmap.getHeight() - 1 ? backgroundBitmap.getHeight() - 1 : y;
				VoiceUtils.startVoice(19);//颜料桶语音
				new Thread(){
					public void run() {
						startThePaintBucket(backgroundBitmap, (int)x, (int)y, BaseApplication.colorArray[3]);
					};
				}.start();
				
			}
			// -1 means no sticker was hit and 0 means a sticker was. Any other value leaves
			// touchLayer as it was from the previous gesture.
			int touchType = stickerBitmapList.getOnTouchType(x, y);
			switch (touchType) {
				case -1:
					touchLayer = TouchLayer.PAINT_LAYER;
					isUndoSticker = false;
					break;
				case 0:
					touchLayer = TouchLayer.STICKER_BITMAP;
					isUndoSticker = true;
					break;
				default:
					break;
			}
			
		}
		if (touchLayer == TouchLayer.PAINT_LAYER) {// 画布的范围
			// The detector calls onDown and onScroll in BrushGestureListener, which stamp the
			// brush into the layers.
			brushGestureDetector.onTouchEvent(event);
			
			// Each finished stroke is stored as an undo snapshot. In colouring mode addBitmapNum
			// counts these snapshots so undo can tell when it is back at the start. A bucket tap
			// takes no step here: startThePaintBucket takes it once its fill is in paintBitmap.
			if (event.getAction() == MotionEvent.ACTION_UP && !isThepaintBucket && ((GraffitisActivity)context).isDraw) {
				if(BaseApplication.isColoring){
					addBitmapNum++;
					undoAndRedo.addBitmaps(paintBitmap, stickerPaintBitmap);
				}else{
					undoAndRedo.addBitmap(paintBitmap);
				}
			 //播放画画走动声音
			}else if(!isThepaintBucket && ((GraffitisActivity)context).isDraw && event.getAction()==MotionEvent.ACTION_MOVE && BaseApplication.isSoundOn){
				// Picks the stroke sound: player1 when selectedSlot is 0, player2 for the fluorescent
				// brush, player3 otherwise.
				if(BaseApplication.selectedSlot==0){
				player1.start();			
				}else if(drawStatus==DrawAttribute.DrawStatus.CASUAL_FLUORESCENT){
				player2.start();
				}else{
				player3.start();
				}
			}
		}else if (touchLayer == TouchLayer.STICKER_BITMAP){
			// Sticker gestures are handled entirely by the list and take no undo snapshot here.
			stickerBitmapList.onTouchEvent(event);
		}
		// Always consuming the event keeps MOVE and UP events coming for the rest of the gesture.
		return true;
	}
	
	/**
	 * Redraw loop started by the constructor. It asks for a redraw about every 10 ms from this
	 * background thread, until freeBitmaps interrupts it.
	 */
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// sleep clears the interrupt flag when it throws, so the flag is set again for the
				// loop condition to see it and exit.
				Thread.currentThread().interrupt();
			}
			// postInvalidate is used because this runs off the UI thread.
			postInvalidate();
		}
	}

	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void setBackgroundBitmap(Bitmap bitmap,boolean isFromSystem) {
			// The new bitmap also becomes what onDraw stacks in colouring mode; the old one is
			// dropped without being recycled here.
			backgroundBitmap = bitmap;
			backgroundDrawable = new BitmapDrawable(backgroundBitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.setBackground(null); 
				this.setBackground(backgroundDrawable); 
				} else {
				this.setBackgroundDrawable(null);
				this.setBackgroundDrawable(backgroundDrawable);
				}
		}
	
	/**********新建**重来**/
	public void  cleanPaintBitmap(){
		addBitmapNum=0;
		undoAndRedo.setNull();
		// DST_OUT with a fully opaque source multiplies every destination alpha by 0, so the whole
		// layer becomes transparent.
		paintCanvas.drawColor(Color.BLACK,PorterDuff.Mode.DST_OUT);
		if(BaseApplication.isColoring){
			if(BaseApplication.isCamera){
				if(paintBitmap!=null){	
					paintBitmap.recycle();
					paintBitmap=null;
				}
				paintBitmap= getImageFromAssetsFile(context, BaseApplication.backgroundCameraName, true);
				myRecycle();//白色板的回收。
				paintCanvas = new Canvas(paintBitmap);
			}else{
			stickerPaintCanvas.drawColor(Color.WHITE,PorterDuff.Mode.DST_OUT);
			paintCanvas.drawColor(Color.WHITE);
		}
		}
	}
	
	/********记录*********/
	public void recordPaintBitmap(Bitmap bitmap){
		addBitmapNum++;
		if(BaseApplication.isColoring){
			undoAndRedo.addBitmaps(bitmap, stickerPaintBitmap);
		}else{
		undoAndRedo.addBitmap(bitmap);
		}
	}
	
	/********撤消*********/
	public void undo(){
		if (!undoAndRedo.currentIsFirst()) {
			addBitmapNum--;
			if(addBitmapNum==0&&BaseApplication.isColoring){
				if(BaseApplication.isCamera){
					if(paintBitmap!=null){	
					paintBitmap.recycle();
					paintBitmap=null;
				}	
					paintBitmap= getImageFromAssetsFile(context, BaseApplication.backgroundCameraName, true);
					myRecycle();//白色板的回收。
					// paintBitmap is a new object here, so the canvas must be rebuilt to wrap it.
					paintCanvas = new Canvas(paintBitmap);
					undoAndRedo.rewind();
					stickerPaintCanvas.drawColor(Color.WHITE,PorterDuff.Mode.DST_OUT);
				}else{
				undoAndRedo.rewind();
				stickerPaintCanvas.drawColor(Color.WHITE,PorterDuff.Mode.DST_OUT);
				paintCanvas.drawColor(Color.WHITE);
				}
			}else{
				undoAndRedo.undo(paintBitmap, stickerPaintBitmap);
			}
		}
	}
	
	/******重做*******/
	public void redo(){
		if (!undoAndRedo.currentIsLast()) {
			addBitmapNum++;
			// Only paintBitmap is handed to redo, and the counter goes up to match the step taken.
			undoAndRedo.redo(paintBitmap);
		}
	}
	
	/******添加形状或工具****/
	public void addStickerBitmap(Bitmap bitmap) {
		// A false return means the list refused the new sticker; the toast says so. On success the
		// sticker tools are turned on for it.
		if(!stickerBitmapList.addStickerBitmap(new StickerBitmap(this, stickerBitmapList,bitmap))){
			Toast.makeText(context, "贴图太多了", Toast.LENGTH_SHORT).show();
		} else {
			stickerBitmapList.setIsStickerToolsDraw(true, null, null);
		}
	}
	
	public Canvas getPaintCanvas() {
		return paintCanvas;
	}
	
	public Canvas getStickerPaintCanvas() {
		return stickerPaintCanvas;
	}

	private Bitmap brushBitmaps=null;
	
	/**
	 * Builds a tinted brush from a shape drawable. The copy is filled solid with color, then the
	 * shape is drawn with DST_OUT, so pixels where the shape has alpha 255 become transparent and
	 * pixels where it has alpha 0 keep the full colour.
	 */
	private Bitmap casualStroke(int id,int color){
		Bitmap mode = ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
		Bitmap bitmap = mode.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		Paint paint1 = new Paint();
		paint1.setColor(color);
		paint1.setAntiAlias(true);
    	paint1.setDither(true);
		canvas.drawPaint(paint1);
		Paint p = new Paint();
		p.setFilterBitmap(true);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawBitmap(mode, 0, 0, p);  
		return bitmap;
	}
	
	/**
	 * For the three tinted statuses, value is a colour. For any other status it is an eraser size
	 * index: 0 to 2 choose fixed shapes and other values the largest. Erasers draw with DST_OUT,
	 * so strokes clear paintBitmap.
	 */
	public void setBrushBitmap(DrawStatus status, int value) {
		drawStatus=status;
		Paint p=null;
		if (status == DrawStatus.CASUAL_WATER) {
			brushBitmaps =casualStroke(R.drawable.marker, value);
		}else if (status == DrawStatus.CASUAL_PENCIL) {
			brushBitmaps = casualStroke(R.drawable.pencil9,value); 
		}else if (status == DrawStatus.CASUAL_COLOR_SMALL) {
			brushBitmaps = casualStroke(R.drawable.paintcopy, value);
		}else {
			p= new Paint();
				p.setFilterBitmap(true);
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
			switch (value) {
			case 0:
				eraser01Bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.eraser01);
				// Sized from the display width, for example 1080 * 0.01132 + 0.5 = 12.7, truncated
				// to 12 px square.
				brushBitmaps = Bitmap.createScaledBitmap(eraser01Bitmap, 
						(int)(BaseApplication.displayWidth * 0.01132 + 0.5), (int)(BaseApplication.displayWidth * 0.01132 + 0.5), true);
				break;
			case 1:
				brushBitmaps= BitmapFactory.decodeResource(getResources(), R.drawable.eraser02);
				break;
			case 2:
				brushBitmaps= BitmapFactory.decodeResource(getResources(), R.drawable.eraser03);
				break;
		    default:
		    	eraser04Bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.eraser04);
				// For example, 1080 * 0.01792 + 0.5 = 19.85, truncated to 19 px square.
				brushBitmaps = Bitmap.createScaledBitmap(eraser04Bitmap, 
						(int)(BaseApplication.displayWidth * 0.01792 + 0.5), (int)(BaseApplication.displayWidth * 0.01792 + 0.5), true);
				break;
				
			}
		}
		
		// p stays null for tinted brushes so they draw normally, and spacing is always 1 px.
		brushGestureListener.setBrush(brushBitmaps,1,p);
	}
	
	private Resources r = null;
	
	public void setStampsBitmaps(DrawStatus status, int id, int width, int height) {
    	// The Resources lookup is cached after the first call.
    	if(r == null) {
    		r = getContext().getResources();
    	}
    	Bitmap fluorescentPicBitmap = null; 
		InputStream is = r.openRawResource(id); 
		// The stream is decoded here, so closing it afterwards does not affect the bitmap.
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		fluorescentPicBitmap = Bitmap.createScaledBitmap(bmpDraw.getBitmap(), width, height, true);
		// The stamp image replaces the paint brush, and onScroll then repeats it along the path
		// like any brush.
		brushGestureListener.setStampsBrush(fluorescentPicBitmap);
		drawStatus = status;
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	private Bitmap saveBitmap;
	
	/**
	 * Composites the layers onto a white ARGB_8888 bitmap in export order, hands it to
	 * StorageInSDCard, then recycles it. In camera mode photoBackgroundBitmap already contains the
	 * frame, so backgroundColorBitmap is drawn only in the other colouring case.
	 */
	public void saveBitmap() {
		if(saveBitmap == null) {
			saveBitmap = Bitmap.createBitmap(DrawAttribute.screenWidth, 
					DrawAttribute.screenHeight, Bitmap.Config.ARGB_8888);
		} 
		Canvas canvas= new Canvas(saveBitmap);
		canvas.drawColor(Color.WHITE);
            if(BaseApplication.isColoring){
            	if(BaseApplication.isCamera){
            		canvas.drawBitmap(photoBackgroundBitmap, 0, 0, null);
            	}else{
            canvas.drawBitmap(backgroundColorBitmap, 0, 0, null);
            	}
            canvas.drawBitmap(paintBitmap, 0, 0, null);
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
			canvas.drawBitmap(stickerPaintBitmap, 0, 0, null);		
            }else{
    			// Plain mode draws the background first here because in onDraw it comes from the
    			// view background, not from a bitmap draw.
    			canvas.drawBitmap(backgroundBitmap, 0, 0, null);
    			canvas.drawBitmap(paintBitmap, 0, 0, null);
            }
			stickerBitmapList.drawStickerBitmapList(canvas);
			StorageInSDCard.saveBitmapInExternalStorage(saveBitmap, context);
			if(saveBitmap!=null){
				saveBitmap.recycle();
				saveBitmap=null;
		}	
	}
	
	/**
	 * Stops the redraw loop, then recycles and nulls most of the bitmaps and players. After this
	 * call the view cannot be drawn or touched again.
	 */
	public void freeBitmaps() {
		// The redraw thread is interrupted before any bitmap is recycled, so the loop stops
		// requesting redraws of layers being freed.
		redrawThread.interrupt();
		backgroundBitmap.recycle();
		paintBitmap.recycle();
		stickerBitmapList.freeBitmaps();
		undoAndRedo.freeBitmaps();
		if(mode!=null){
			mode.recycle();
			mode=null;
			}
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
			}
		backgroundBitmap = null;
		paintBitmap = null;
		stickerBitmapList = null;
		undoAndRedo = null;
		brushGestureListener.freeBitmapRecycle();
		if(saveBitmap!=null){
			saveBitmap.recycle();
			saveBitmap=null;
		}
		if(photoBackgroundBitmap!=null){
			photoBackgroundBitmap.recycle();
			photoBackgroundBitmap=null;
		}
		if(cameraPicBitmap!=null){
			cameraPicBitmap.recycle();
			cameraPicBitmap=null;
		}
			
		// startMusic creates all three players together, so the player1 check covers all of them.
		if(player1!=null){
			player1.release();
			player2.release();
			player3.release();
			player1=null;
			player2=null;
			player3=null;		
		}
		
		
		if(eraser04Bitmap!=null){
			eraser04Bitmap.recycle();
			eraser04Bitmap=null;
		}
		
		if(brushBitmaps!=null){
			brushBitmaps.recycle();
			brushBitmaps=null;		
		}
		
		if(cameraBitmap!=null){
			cameraBitmap.recycle();
			cameraBitmap=null;	
		}
		if(stickerPaintBitmap!=null){
			stickerPaintBitmap.recycle();	
			stickerPaintBitmap=null;
		}
		if(backgroundColorBitmap!=null){
			backgroundColorBitmap.recycle();
			backgroundColorBitmap=null;
		}
		
		if(eraser01Bitmap!=null){
			eraser01Bitmap.recycle();
			eraser01Bitmap=null;
		}
		
		if(stickerEraserBitmap!=null){
			stickerEraserBitmap.recycle();
			stickerEraserBitmap=null;
		}
		if(bmpNew!=null){
			bmpNew.recycle();
			bmpNew=null;
		}
	}
	
	private Bitmap image;

	private Bitmap scaledBitmap;
	
	/**
	 * Decodes an asset and returns a screen-sized, centre-cropped copy. The intermediates stay in
	 * the image and scaledBitmap fields until myRecycle.
	 */
	public Bitmap getImageFromAssetsFile(Context context, String fileName,boolean is) 
	{  
	    AssetManager am = context.getResources().getAssets();  
	    try {  
	        InputStream inputStream = am.open(fileName);  
	        image = BitmapFactory.decodeStream(inputStream);  
	        inputStream.close();  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    }
	  float f1=(float) (image.getWidth() * 1.0/DrawAttribute.screenWidth);
	  float f2=(float) (image.getHeight() * 1.0/DrawAttribute.screenHeight);
	  // 取较小的缩放比，使图片铺满屏幕后居中裁剪
	  if(!(f1<f2)){
		  f1=f2;  
	  }
	  // Example: a 1000x2000 image on a 500x800 screen gives f1 = 2 and f2 = 2.5, so f1 stays 2.
	  // The image scales to 501x1001, x = 0, y = (1000 - 800) / 2 = 100, and a 500x800 region is
	  // cut from y = 100. The +1 keeps the scaled bitmap larger than the crop in each dimension.
	  scaledBitmap = Bitmap.createScaledBitmap(image, (int)(image.getWidth()/f1) + 1, (int)(image.getHeight()/f1) + 1, true);
	  int x= ((int)(image.getWidth()/f1)-DrawAttribute.screenWidth)/2;
	  int y= ((int)(image.getHeight()/f1)-DrawAttribute.screenHeight)/2;
	  return Bitmap.createBitmap(scaledBitmap, x, y, DrawAttribute.screenWidth,DrawAttribute.screenHeight); 
	} 
	
	private Bitmap bitmap=null;
	
	int bucketFlag;
	
	/**
	 * Set from outside the view. When true, ACTION_DOWN starts a fill and ACTION_UP takes no
	 * snapshot, because the fill records its own.
	 */
	public boolean isThepaintBucket=false;
	
	//判断图形是否填充不过来
	private boolean isFilling=false;
	
	/**
	 * View background in colouring mode (white, optional photo, frame), also reused by saveBitmap
	 * in camera mode.
	 */
	private Bitmap photoBackgroundBitmap;
	
	private Bitmap cameraPicBitmap;
	
	private Bitmap mode;
	
	private Matrix matrix;
	
	private Bitmap bmpNew;
	
	private Bitmap cameraBitmap;
	/**
	 * Draws a brush by repeatedly stamping a bitmap. The stroke stamp goes to paintCanvas, and in
	 * colouring mode a second eraser stamp goes to stickerPaintCanvas.
	 */
	class BrushGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		
		private Bitmap brushBitmapSticker = null; 
		
		/**
		 * Spacing in pixels between stamps along a scroll.
		 */
		private int brushDistance;
		
		private Bitmap brushBitmap = null; 
		
		private Paint brushPaint = null;
		
		private Paint brushPaintSticker = null;
		
		/**
		 * Used as both the x and the y offset, which centres the stamp only for square brushes.
		 */
		private int halfBrushBitmapWidth;
		
		private int halfBrushBitmapWidthSticker;
		
		/**
		 * In colouring mode the top-layer eraser starts as the small eraser shape, with the same
		 * sizing as setBrushBitmap case 0.
		 */
		public BrushGestureListener(Bitmap brushBitmap,int brushDistance,Paint brushPaint) {
			setBrush(brushBitmap,brushDistance,brushPaint);
			if(BaseApplication.isColoring){			
					brushPaintSticker = new Paint();
					brushPaintSticker.setFilterBitmap(true);
					brushPaintSticker.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
					setBrushSticker(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.eraser01), 
							(int)(BaseApplication.displayWidth * 0.01132 + 0.5), (int)(BaseApplication.displayWidth * 0.01132 + 0.5), true),1,brushPaintSticker);
			}
		}
		
		public void freeBitmapRecycle() {
			if(brushBitmapSticker != null) {
				brushBitmapSticker.recycle();
				brushBitmapSticker = null;
			}
			if(brushBitmap != null) {
				brushBitmap.recycle();
				brushBitmap = null;
			}
		}

		/**
		 * @category 改写用户触摸事件处理方法
		 */
		@Override
		public boolean onDown(MotionEvent e){
			paintCanvas.drawBitmap(brushBitmap, e.getX() - halfBrushBitmapWidth, 
					e.getY() - halfBrushBitmapWidth, brushPaint);
					
				if(BaseApplication.isColoring){		
					if(isPainSticker) {
						stickerPaintCanvas.drawBitmap(brushBitmapSticker, e.getX() 
							- halfBrushBitmapWidthSticker, e.getY() - halfBrushBitmapWidthSticker, brushPaintSticker);	
						}
					}
				return true;
			}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 获取结束时的坐标
			float beginX = e2.getX();
			float beginY = e2.getY();
			// 获取整个滑动的距离
			float distance = (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
			// 获取x轴和y轴方向上的单位滑动距离
			float x = distanceX / distance;
			float y = distanceY / distance;
			// 定义了初始值
			float x_ = 0, y_ = 0;
			while (Math.abs(x_) <= Math.abs(distanceX)
					&& Math.abs(y_) <= Math.abs(distanceY)) {
				
				x_ += brushDistance * x;
				y_ += brushDistance * y;
				
				paintCanvas.save();
				// Each stamp gets a random rotation about its own centre, so a repeated texture
				// does not show a regular pattern.
				paintCanvas.rotate((float) (Math.random() * 10000), beginX + x_, beginY + y_);
				paintCanvas.drawBitmap(brushBitmap, beginX + x_ - halfBrushBitmapWidth, 
						beginY + y_ - halfBrushBitmapWidth, brushPaint);
				paintCanvas.restore();
				
				if(BaseApplication.isColoring){
					
					if(isPainSticker) {
						stickerPaintCanvas.save();
						stickerPaintCanvas.rotate((float) (Math.random() * 10000), beginX + x_, beginY + y_);
						stickerPaintCanvas.drawBitmap(brushBitmapSticker, beginX + x_ 
								- halfBrushBitmapWidthSticker, beginY + y_ - halfBrushBitmapWidthSticker, brushPaintSticker);
						stickerPaintCanvas.restore();	
					}
				}				
			}
			return true;
		}
		
		/**
		 * @category 储存画笔
		 */
		public void setBrush(Bitmap brushBitmap,int brushDistance,Paint brushPaint) {
			this.brushBitmap = brushBitmap;
			this.brushDistance = brushDistance;
			// Recomputed for every new brush because brushes differ in size.
			halfBrushBitmapWidth = brushBitmap.getWidth()/2;
			this.brushPaint = brushPaint;
		}
		
		public void setBrushSticker(Bitmap brushBitmap,int brushDistance,Paint brushPaint) {
			this.brushBitmapSticker = brushBitmap;
			halfBrushBitmapWidthSticker = brushBitmap.getWidth()/2;
			this.brushPaintSticker = brushPaint;
		}
		
		/**
		 * @category 添加印章画笔
		 */
		public void setStampBrush(Bitmap[] brushBitmaps) {
			halfBrushBitmapWidth = brushBitmaps[0].getWidth()/2;
			halfBrushBitmapWidthSticker = brushBitmaps[0].getWidth()/2;
		}
		
		/**
		 * Resets spacing to 1 and clears the Paint so the stamp image draws as it is, not through
		 * an eraser mode.
		 */
		public void setStampsBrush(Bitmap brushBitmap) {
			this.brushBitmap = brushBitmap;
			brushDistance = 1;
			brushPaint = null;
			halfBrushBitmapWidth = brushBitmap.getWidth()/2;
			halfBrushBitmapWidthSticker = brushBitmap.getWidth()/2;
		}

		/**
		 * @category 将印数按照对应的序列放入印图中
		 * @param x
		 * @param y
		 */
		@SuppressWarnings("unused")
		private void paintSinglesStamp(float x, float y) {
			paintCanvas.drawBitmap(brushBitmap, x - halfBrushBitmapWidth, 
					y - halfBrushBitmapWidth, null);
			if(BaseApplication.isColoring){		
				if(isPainSticker) {
					stickerPaintCanvas.drawBitmap(brushBitmapSticker, x 
							- halfBrushBitmapWidthSticker, y - halfBrushBitmapWidthSticker, null);	
				}
			}
		}		
	}
	
	/**
	 * Last ACTION_DOWN position. The bucket thread receives it as ints after clamping.
	 */
	private float x;
	private float y;
	  /**
	   * Outline pixels and a working copy of the stroke pixels, allocated on the first fill at
	   * that fill's size.
	   */
	  int[] PixelColor;
	   int[] paintColor;
	    int tw, th;
	private Bitmap eraser04Bitmap;
	private Bitmap eraser01Bitmap;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}

	};
	String patchs="saveTheStroke/";
	/**
	 * The outline pixels are read from back only on the first fill and reused after that.
	 * paintColor is read from the painting once the region is found, so strokes drawn while the
	 * fill runs stay.
	 */
	public  void startThePaintBucket(final Bitmap back,int x, int y, int color){
		tw = back.getWidth();
		th = back.getHeight();
		// Later fills reuse these arrays and the first outline, so they assume the same bitmap
		// size.
		if(PixelColor==null){
			PixelColor= new int[tw*th];
			paintColor= new int[tw*th];
			back.getPixels(PixelColor,0, tw, 0, 0, tw, th);			
		}
		// Runs on the worker thread and writes straight into paintBitmap.
		loop(x, y, color);
		// The fill's undo step, handed to the UI thread so that UndoAndRedo is only touched there.
		post(new Runnable() {
			public void run() {
				recordPaintBitmap(paintBitmap);
			}
		});
	}
	/**
	 * Eight neighbour offsets. loop uses only the first four (up, down, left, right), so the fill
	 * is 4-connected.
	 */
	int[] offx = {0,0,-1, 1,-1,1,-1,1};
	int[] offy = {-1,1,0,0,-1,-1,1,1};
	
	/**
	 * Breadth-first fill: ListX/ListY form the queue, point is its head and Length its tail. Flag
	 * marks pixels already queued or tested so none is added twice. The start pixel is always
	 * queued, whatever its outline alpha.
	 */
	void loop(int oldX,int oldY,int newColor){
		
		//工作标志矩阵,开始时各元素值为false,当有象素推入栈中后设为true
		boolean[] Flag = new boolean[PixelColor.length];
		
		List<Integer> ListX = new ArrayList<Integer>();
		List<Integer> ListY = new ArrayList<Integer>();
		ListX.add(oldX);
		ListY.add(oldY);
		
		int maxW = tw - 1;
		int maxH = th - 1;
		
		int Length = 1;// 队列长度，每个入队的像素都会上色
		int point = 0;
		
		int rx,ry,x,y,p;
		Flag[tw*oldY + oldX] = true;
	
		
		while(point < Length){
			
			x = ListX.get(point); 
			y = ListY.get(point); 
			
			for(int i = 0;i < 4;i++){
				rx = x + offx[i];
				ry = y + offy[i];
				
				// Neighbours off the edge are clamped onto the edge pixel itself, which is already
				// flagged, so nothing outside the bitmap is read.
				if(rx < 0){
					rx = 0;
				}else if(rx > maxW){
					rx = maxW;
				}
				if(ry < 0){
					ry = 0;
				}else if(ry > maxH){
					ry = maxH;
				}
				
				p = tw * ry + rx;
				
				// A pixel joins the region only if the outline is mostly transparent there (alpha
				// below 180), so the opaque outline lines bound the fill.
				if( Flag[p] == false && (Color.alpha(PixelColor[p])<180)){
					ListX.add(rx);
					ListY.add(ry);
					Length++;
				}
				
				// Flagged even when rejected, so outline pixels are tested only once.
				Flag[p] = true;
			}
			point++;
		}
		// Writes the queued pixels into a fresh copy of the painting, then pushes the whole array
		// back with a single setPixels call.
		paintBitmap.getPixels(paintColor, 0, tw, 0, 0, tw, th);
		for(int i = Length;i > 0;i--){
			paintColor[tw*ListY.get(i-1) + ListX.get(i-1)] = newColor;
		}
		paintBitmap.setPixels(paintColor, 0, tw, 0, 0, tw, th);
		System.out.println("油漆完成！！"+isFilling);
		if(progressDialog != null) {// 取消对话框
			progressDialog.dismiss();
		}
		// Cleared last, so the next tap starts a new fill only after this one has written its
		// pixels.
		isFilling=false;
	}
	
	/**
	 * Creates the three stroke sounds once; the player1 check keeps repeat calls from creating
	 * more.
	 */
	public void startMusic(){
		if(player1==null){
		player1=MediaPlayer.create(context, R.raw.dr_022);	
		player2=MediaPlayer.create(context, R.raw.dr_025);
		player3=MediaPlayer.create(context, R.raw.dr_023);
		try {
			player1.prepare();
			player2.prepare();
			player3.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		}
	
	}

	/**
	 * 为所有的工具提供
	 */

	public void setEraser(int id){
		Paint p = new Paint();
		p.setFilterBitmap(true);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		switch (id) {
		case 0:
			eraser01Bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.eraser01);
			stickerEraserBitmap = Bitmap.createScaledBitmap(eraser01Bitmap, 
					(int)(BaseApplication.displayWidth * 0.01132 + 0.5), (int)(BaseApplication.displayWidth * 0.01132 + 0.5), true);
			break;
		case 1:
			stickerEraserBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.eraser02);
			break;
		case 2:
			stickerEraserBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.eraser03);
			break;
	    default:
	    	eraser04Bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.eraser04);
			stickerEraserBitmap = Bitmap.createScaledBitmap(eraser04Bitmap, 
					(int)(BaseApplication.displayWidth * 0.01792 + 0.5), (int)(BaseApplication.displayWidth * 0.01792 + 0.5), true);
			break;
			
		}
		
		// The spacing passed is a quarter of the eraser width, for example 3 for a 12 px eraser.
		int brushDistance=stickerEraserBitmap.getWidth()/4;
		brushGestureListener.setBrushSticker(stickerEraserBitmap, brushDistance, p);
	}

	/**
	 * Frees the intermediates left by the last getImageFromAssetsFile call. The returned crop is a
	 * separate bitmap, so it stays usable. image is the only field tested, since both are set by
	 * every successful call.
	 */
	public void myRecycle(){
		if(image!=null){
			image.recycle();
			image=null;
			scaledBitmap.recycle();
			scaledBitmap=null;	
			}
	}
	
}
