/*
 * Shows the navigation drawer, with the user's name and role labels and four buttons. Support,
 * settings and about clicks are handed as a drawerPanels value to the DrawerDelegate that the host
 * sets through setDrawerDelegate, while logout is handled inside this fragment. Views are looked
 * up in onCreateView and listeners attached in onActivityCreated, so the view fields stay null
 * until the layout exists. The labels are refreshed in onResume from the data manager's current
 * user.
 */
package com.dorroza.quickkey.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.InitAppActivity;
import com.dorroza.quickkey.activities.sync.SynchronizeActivity;
import com.dorroza.quickkey.utils.DataFormater;
import com.dorroza.quickkey.utils.QKDialogs;

public class DrawerFragment extends Fragment{

	public static String FRG_TAG = "DrawerFragment";
	
	/**
	 * The choices passed to the delegate; logout is not among them because this fragment handles
	 * it itself.
	 */
	public enum drawerPanels {support, settings, about}
	
	// *** UI *** //
	
	Button buttSupport, buttSettings, buttAbout, buttLogout;
	TextView lblName, lblRole;
	
	// *** DELEGATES *** //
	
	public interface DrawerDelegate {
		public void onDrawerOptionSelected(drawerPanels selectedPanel);
	}
	/**
	 * Stays null until setDrawerDelegate is called, and while null the three panel clicks are only
	 * logged.
	 */
	private DrawerDelegate delegate;
	
	// *** END DELEGATES *** //
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drawer, container, false);
		buttSupport = (Button) view.findViewById(R.id.drawer_butt_support);
		buttSettings = (Button) view.findViewById(R.id.drawer_butt_settings);
		buttAbout = (Button) view.findViewById(R.id.drawer_butt_about);
		buttLogout = (Button) view.findViewById(R.id.drawer_butt_logout);
		
		lblName = (TextView)view.findViewById(R.id.drawer_lbl_name);
		lblRole = (TextView)view.findViewById(R.id.drawer_lbl_role);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		buttSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDrawerOptionSelected(drawerPanels.support);
			}
		});
		
		buttSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDrawerOptionSelected(drawerPanels.settings);
			}
		});
		
		buttAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDrawerOptionSelected(drawerPanels.about);
			}
		});
		
		buttLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If not sync with server, show dialog to sync before logout
				if(QuickKeyApp.getDataManager().isShouldSync()){
					// Cancel does nothing; OK opens the synchronize screen with the extra
					// intent_logout_after_sync set to true, and no logout happens on this path.
					QKDialogs.ShowCustomDialog(getActivity(), 
							getString(R.string.warning), 
							getString(R.string.logout_warning_message), false, 
							R.string.sync, R.string.feedback_CancelButtonText, false, 
							new QKDialogs.DialogConfirmCallback() {
								@Override
								public void onOkPressed() {
									Intent intent = new Intent(getActivity(), SynchronizeActivity.class);
									intent.putExtra("intent_logout_after_sync", true);
									startActivity(intent);
								}
								@Override
								public void onCancelPressed() {
									
								}
							});
				}else {
					// Logout goes through a new, unattached LoginFragment, whose logout only calls
					// the application's logout, so no fragment state is needed.
					new LoginFragment().logout();
					Intent initApp = new Intent(getActivity(), InitAppActivity.class);
					// NEW_TASK together with CLEAR_TASK discards the current task's activities, so
					// Back from the start screen cannot return to the logged-in screens.
					initApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(initApp);	
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With no stored user the labels keep their current text; otherwise the name is built from
		// first name, last name and email, and the role is always the teacher string.
		if(QuickKeyApp.getDataManager().getUser() != null){
			lblName.setText(DataFormater.getFormalName(QuickKeyApp.getDataManager().getUser().getFirst_name(), 
						QuickKeyApp.getDataManager().getUser().getLast_name(), QuickKeyApp.getDataManager().getUser().getEmail()));
			lblRole.setText(getResources().getString(R.string.teacher));
		}
	}
	
	public void setDrawerDelegate(DrawerDelegate delegate){
		this.delegate = delegate;
	}

	private void onDrawerOptionSelected(drawerPanels selectedPanel){
		if(delegate != null) delegate.onDrawerOptionSelected(selectedPanel);
		else Log.e("FRG_TAG", "No drawer listener added");
	}
	
}
