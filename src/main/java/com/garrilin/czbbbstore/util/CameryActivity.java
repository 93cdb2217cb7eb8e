/*
 * Asks a camera app to save a photo to the path given in the IMAGE_PATH extra, and finishes with
 * RESULT_OK when a photo was taken. The activity stays registered in the application's activity
 * list while it is alive. The path is kept in instance state, so if the activity is recreated
 * while the camera is open, an existing file at that path counts as success.
 */
package com.garrilin.czbbbstore.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.garrilin.czbbbstore.ApplicationTool;
import com.garrilin.czbbbstore.common.SourceLibrary;

import java.io.File;

public class CameryActivity extends Activity {
	public final static String IMAGE_PATH = "imagePath";// 传递图片路径
	private static final int GET_IMAGE_REQ = 5000;
	private static Activity mContext;
	private String mImagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  
		ApplicationTool.getInstance().activitis.add(this);
		mContext = this;
		if (savedInstanceState != null) { 
			mImagePath = savedInstanceState.getString(IMAGE_PATH);
			if(new File(mImagePath).exists()){
				setResult(RESULT_OK, new Intent());
				finish();
			}
		} else {
			mImagePath = getIntent().getStringExtra(IMAGE_PATH);
			// With a null or empty path the camera is not launched and the activity stays open.
			if(mImagePath != null && mImagePath.length() > 0){
				showCamera(mImagePath); 
			} 
		}
	}
	
	private void showCamera(String path) { 
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri photoOutputUri = SourceLibrary.createExternalUri(this, new File(path)); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
		startActivityForResult(intent, GET_IMAGE_REQ); 
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code or request code finishes without setting a result.
		if(resultCode == RESULT_OK && requestCode == GET_IMAGE_REQ){    
			Intent intent = new Intent();
			mContext.setResult(RESULT_OK, intent);
			mContext.finish();
		} else {
			mContext.finish();
		}
	}
	
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Concatenating with an empty string stores a null path as the text null.
		outState.putString(IMAGE_PATH, "" + mImagePath);
	}
	  
	protected void onDestroy() { 
        super.onDestroy();
        ApplicationTool.getInstance().activitis.remove(this);
    }
}
