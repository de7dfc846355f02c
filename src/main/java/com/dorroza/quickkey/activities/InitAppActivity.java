package com.dorroza.quickkey.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.fragments.LoginFragment;
import com.dorroza.quickkey.fragments.SplashFragment;
import com.dorroza.quickkey.fragments.SyncFragment;
import com.dorroza.quickkey.utils.QKDialogs;

/**
 * Launcher. Shows the splash, then the sign-in for a signed-out user, then the first sync, then
 * the dashboard. The three fragments find their views through this activity, so only one of them
 * is attached at a time.
 */
public class InitAppActivity extends Activity implements SplashFragment.SplashDelegate,
		LoginFragment.LoginDelegate, SyncFragment.SyncDelegate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_app);

		if (savedInstanceState == null) {
			SplashFragment splashFragment = new SplashFragment();
			splashFragment.SetSplashDelegate(this);
			showFragment(splashFragment, SplashFragment.FRG_TAG);
			return;
		}
		// Delegates are plain fields, lost with recreation. A restored splash starts no timer and a
		// restored sync screen is not the sync's observer, so those two move on instead.
		Fragment shown = getFragmentManager().findFragmentById(R.id.init_container);
		if (shown instanceof LoginFragment) ((LoginFragment) shown).setLoginDelegate(this);
		else if (shown instanceof SyncFragment) showSync();
		else onSplashTimeFinished();
	}

	private void showFragment(Fragment fragment, String tag) {
		// The steps are reached from timers and network callbacks, which may arrive after the
		// state was saved.
		getFragmentManager().beginTransaction().replace(R.id.init_container, fragment, tag)
				.commitAllowingStateLoss();
	}

	private void showLogin() {
		LoginFragment loginFragment = new LoginFragment();
		loginFragment.setLoginDelegate(this);
		showFragment(loginFragment, LoginFragment.FRG_TAG);
	}

	private void showSync() {
		SyncFragment syncFragment = new SyncFragment();
		syncFragment.SetSyncDelegate(this);
		showFragment(syncFragment, SyncFragment.FRG_TAG);
	}

	private void openDashboard() {
		startActivity(new Intent(this, DashboardActivity.class));
		finish();
	}

	@Override
	public void onSplashTimeFinished() {
		// fetchRecentData restores the stored session when the app starts.
		if (QuickKeyApp.getDataManager().getUser() != null) showSync();
		else showLogin();
	}

	@Override
	public void onLoginSuccess() {
		showSync();
	}

	@Override
	public void onAppSynchronized(final String errorMessage) {
		// Called on the sync's worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) return;
				if (Constants.CHANGE_USERNAME.equals(errorMessage)) {
					// The server refused the stored credentials.
					QuickKeyApp.getInstance().logout();
					showLogin();
					QKDialogs.ShowError(InitAppActivity.this, getString(R.string.error_sign_in_again));
				} else if (!errorMessage.isEmpty()) {
					QKDialogs.ShowError(InitAppActivity.this, getString(R.string.error_sync_go_on), false,
							new QKDialogs.DialogErrorCallback() {
								@Override
								public void onOkPressed() {
									openDashboard();
								}
							});
				} else openDashboard();
			}
		});
	}
}
