/*
 * Shows one image full-screen and lets the user drag it with one finger and pinch-zoom it with
 * two. The bitmap comes from a file path extra or, when that is empty, from a byte-array extra. It
 * is first shrunk to fit the display if larger, then centred. Touch handling rebuilds a shared
 * Matrix from a snapshot taken when each gesture starts and applies it to the image view. The
 * activity adds itself to the application's activity list on create and removes itself on destroy.
 */
package com.garrilin.czbbbstore.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.R;
import com.garrilin.czbbbstore.util.HlpUtils;
import com.hlp.view.TouchImageView;

public class PicViewerActivity extends Activity implements View.OnTouchListener{
	Context self=this;
	TouchImageView imgView;
	DisplayMetrics dm;
	Bitmap currentBitmap;
	

    /**
     * matrix is the transform shown on screen; savedMatrix is its copy at the start of the current
     * gesture, so each move is applied from that copy and offsets do not pile up between events.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    Matrix srcMatrix=null;  
    
    /**
     * Set to false once a pinch grows the image; nothing shown here reads it back.
     */
    boolean isMinScaleR=true;//当前是否是最小比例
    
    // We can be in one of these 3 states  
    
    static final int NONE = 0;  
    static final int DRAG = 1;  
    static final int ZOOM = 2;  
    int mode = NONE;  
        
    // Remember some things for zooming  
    PointF prev = new PointF();  
    PointF mid = new PointF();  
    float dist = 1f;  
    
    /**
     * Scale that fits the whole bitmap in the display, set by minZoom; it is also the lower limit
     * for pinch zoom when below 1.
     */
    float minScaleR;// 最小缩放比例 
    static final float MAX_SCALE = 10f;// 最大缩放比例 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_viewer);
        ApplicationTool.getInstance().activitis.add(this);
        
        imgView=(TouchImageView) findViewById(R.id.imag);
        imgView.setOnTouchListener(this);
        
        dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        String imgPath=getIntent().getStringExtra("path");
        if(HlpUtils.isEmpty(imgPath)){
        	// With no path, the "drawable" byte array must be present, since its length is read
        	// directly.
        	byte[] data = getIntent().getByteArrayExtra("drawable");
        	currentBitmap = BitmapFactory.decodeByteArray(data,0, data.length);
        }else{
            currentBitmap=HlpUtils.LoadBitmapFromFile(imgPath);
        }
        imgView.setImageBitmap(currentBitmap);
        // minZoom must run before center, because center measures the bitmap through the current
        // matrix.
        minZoom();
        center(true, true);
    }
    
    public boolean onTouch(View v, MotionEvent event) {  
        // ACTION_MASK removes the pointer index bits so second-finger down and up events match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        //主点按下  
        case MotionEvent.ACTION_DOWN:  
           
            savedMatrix.set(matrix);  
            prev.set(event.getX(), event.getY());  
            mode = DRAG;  
            break;  
        //副点按下  
        case MotionEvent.ACTION_POINTER_DOWN:  
        	
            dist = spacing(event);  
            // 如果连续两点距离大于10，则判定为多点模式  
            if (spacing(event) > 10f) {  
                savedMatrix.set(matrix);  
                midPoint(mid, event);  
                mode = ZOOM;  
            }  
           
            break;  
        case MotionEvent.ACTION_UP:  
        case MotionEvent.ACTION_POINTER_UP:  
            mode = NONE;  
               
            break;  
        
        case MotionEvent.ACTION_MOVE:  
            if (mode == DRAG) {  
            	matrix.set(savedMatrix);  
                matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);  
            } else if (mode == ZOOM) {  
                float newDist = spacing(event);  
                if (newDist > 10f) {  
                    matrix.set(savedMatrix);  
                    float tScale = newDist / dist; 
                    if(tScale>1){
                    	isMinScaleR=false;
                    }
                    // 限制在最小（适配屏幕）与最大缩放比例之间
                    float[] values = new float[9];
                    savedMatrix.getValues(values);
                    // The clamp keeps the resulting scale (saved scale times tScale) between
                    // min(minScaleR,1) and MAX_SCALE. With a saved scale of 0.5, pinching from 100
                    // px to 3000 px gives 30, capped to 10/0.5 = 20, for a total of 10. Pinching
                    // down to 50 px gives 0.5, raised to 0.5/0.5 = 1, so the scale stays at 0.5.
                    tScale = Math.max(Math.min(minScaleR, 1f) / values[Matrix.MSCALE_X],
                            Math.min(MAX_SCALE / values[Matrix.MSCALE_X], tScale));
                    matrix.postScale(tScale, tScale, mid.x, mid.y);  
                }  
            }  
  
            break;  
        }  
  
        imgView.setImageMatrix(matrix); 
        
        return true;  
    }  
    
 // 将图片在屏幕上居中  
    protected void center(boolean horizontal, boolean vertical) {  
        Matrix m = new Matrix ();  
        m.set(matrix);  
        RectF rect = new RectF(0, 0, currentBitmap.getWidth(),  
        		currentBitmap.getHeight());  
        m.mapRect(rect);  
  
        // After minZoom both sides of the mapped bitmap are no larger than the display, so from
        // onCreate the first branch centres it, e.g. a height of 960 on a 1920 px screen with top
        // 0 gives deltaY 480; equal sizes take the else branch and shift by zero.
        float height = rect.height();  
        float width = rect.width();  
  
        float deltaX = 0, deltaY = 0;  
  
        if (vertical) { 
            int screenHeight =  dm.heightPixels;  
            if (height < screenHeight) {  
                deltaY = (screenHeight - height) / 2 - rect.top;  
            } else {  
                deltaY = rect.top + (height - screenHeight) / 2;  
            }  
        }  
  
        if (horizontal) {  
            int screenWidth =  dm.widthPixels;  
          
            if (width < screenWidth) {  
                deltaX = (screenWidth - width) / 2 - rect.left;  
               
            } else {  
                deltaX = -((screenWidth - width) / 2 -rect.left);  
            }  
                
        }  
            
        matrix.postTranslate(deltaX, deltaY);  
        imgView.setImageMatrix(matrix);  
    } 
  
  
    
    /**
     * Uses pointers 0 and 1 only, so callers must have at least two pointers down.
     */
    private float spacing(MotionEvent event) {  
        float x = event.getX(0) - event.getX(1);  
        float y = event.getY(0) - event.getY(1);  
        return (float) Math.sqrt(x * x + y * y);  
    }  
  
    private void midPoint(PointF point, MotionEvent event) {  
        float x = event.getX(0) + event.getX(1);  
        float y = event.getY(0) + event.getY(1);  
        point.set(x / 2, y / 2);  
    }
    
    
    private void minZoom() {  
        // 比例  
        minScaleR = Math.min(  
                (float) dm.widthPixels / (float) currentBitmap.getWidth(),  
                (float) dm.heightPixels / (float) currentBitmap.getHeight());  
        // 图片大于屏幕时缩小到屏幕内  
        if (minScaleR < 1.0) {  
            matrix.postScale(minScaleR, minScaleR);  
          
        }  
    }
    
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Matches the add in onCreate so the application-wide list does not keep this finished
    	// activity.
    	ApplicationTool.getInstance().activitis.remove(this);
	}
    
}
