/*
 * Loads the native game library when the class is first loaded, then on create points
 * ProhibitedWord at the app's files directory and initializes it before starting native state;
 * onTerminate frees that native state before the framework's own teardown.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common;

import android.app.Application;
import android.content.Context;

import com.daldavel.imhero.normal.freefull.google.global.android.common.network.ProhibitedWord;

//
//  Application Class
//  Application 시작 시 필요한 작업 수행.
//
public class IAMHeroApplication extends Application {

	private Context		ctx;
	
	static {
		try {
        	System.loadLibrary("game");
		} catch (Exception e) {
        	e.printStackTrace();
        }
	}

	public void onCreate()
	{
		super.onCreate();
		
		this.ctx = this;
		
		try {
			ProhibitedWord.internalPath = getApplicationContext().getFilesDir();
			// A failure here is only printed, so initApplication below still runs.
			ProhibitedWord.initialize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.initApplication();
	}
    
	public void onTerminate()
	{
		this.freeApplication();
		
		super.onTerminate();
	}
	
	public native void initApplication();
	public native void freeApplication();
	
}
