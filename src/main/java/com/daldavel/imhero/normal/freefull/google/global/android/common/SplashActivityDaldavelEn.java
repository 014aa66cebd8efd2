package com.daldavel.imhero.normal.freefull.google.global.android.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SplashActivityDaldavelEn extends Fragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initialize();

		return inflater.inflate(R.layout.splash_daldavel_en, container, false);
	}
	
	/**
	 * Removes this fragment by tag after 4000 ms, unless it has left its activity by then.
	 * commitAllowingStateLoss lets the removal run even after the activity state has been saved.
	 */
	private void initialize(){
		new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (!isAdded())
					return;
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Fragment fragment = fragmentManager.findFragmentByTag("SPLASH_DALDAVEL_EN");
				fragmentTransaction.remove(fragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
		}.sendEmptyMessageDelayed(0, 4000);		
	}
	

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
