/*
 * Shows the splash layout and, on first creation only, waits Constants.SPLASH_TIME_MILLIS before
 * hiding the top and bottom views and telling the SplashDelegate the time is up. The wait starts
 * in onCreate, before the views are looked up in onActivityCreated, so the runnable relies on the
 * delay outlasting that step.
 */
package com.dorroza.quickkey.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.R;

public class SplashFragment extends Fragment {

	public static String FRG_TAG = "SplashFragment";
	
	// *** UI *** //
	
	private View viewTop, viewBottom;
		
	// *** DELEGATES *** //
	
	private SplashDelegate splashDelegate;
	
	public interface SplashDelegate {
		public void onSplashTimeFinished();
	}
	
	// *** FRAGMENT LIFECYCLE *** //
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splash, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		viewTop = getActivity().findViewById(R.id.splashTopView);
		viewBottom = getActivity().findViewById(R.id.splashBottomView);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        // A restored instance starts no timer, so after a recreation the delegate is not told
        // again.
        if(savedInstanceState == null) doSplashWaitProcess();
    }
	
	// *** FRAGMENT LOGIC *** //
	
	public void SetSplashDelegate(SplashDelegate splashDelegate) {
        this.splashDelegate = splashDelegate;
    }
	
	private void doSplashWaitProcess(){
        // The Handler binds to the looper of the calling thread, the main thread in onCreate, so
        // the runnable runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {               
            	// Both views are hidden before the delegate is called, whether or not a delegate
            	// is set.
            	viewBottom.setVisibility(View.GONE);
            	viewTop.setVisibility(View.GONE);
                
                // Fire event finished - let the delegate decide what to do next
            	if(splashDelegate != null) splashDelegate.onSplashTimeFinished();
            	else Log.e(FRG_TAG, "No delegate to respond splash end time");
            }
        }, Constants.SPLASH_TIME_MILLIS);
    }
	
}
