package com.dorroza.quickkey.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.create.CreateQuizActivity;
import com.dorroza.quickkey.activities.create.CreateStudentActivity;
import com.dorroza.quickkey.activities.detail.ProfileDetailActivity;
import com.dorroza.quickkey.fragments.DrawerFragment;
import com.dorroza.quickkey.fragments.RequestForm;
import com.dorroza.quickkey.fragments.dashboard.AboutFragment;
import com.dorroza.quickkey.fragments.dashboard.ActionBarFragment;
import com.dorroza.quickkey.fragments.dashboard.CoursesHomeFragment;
import com.dorroza.quickkey.fragments.dashboard.DashboardFragment;
import com.dorroza.quickkey.fragments.dashboard.HomeFragment;
import com.dorroza.quickkey.fragments.dashboard.QuizzesTabHomeFragment;
import com.dorroza.quickkey.fragments.dashboard.ResultsTabHomeFragment;
import com.dorroza.quickkey.fragments.dashboard.StudentsTabHomeFragment;
import com.dorroza.quickkey.fragments.dashboard.SupportCenterFragment;
import com.dorroza.quickkey.scanning.ActivitySelectMode;
import com.dorroza.quickkey.sync.SynchronizerService;
import com.dorroza.quickkey.utils.QKDialogs;
import com.dorroza.quickkey.utils.RefreshLayoutScrollUp;
import com.kescoode.android.widget.SwipeRefreshLayout;

/**
 * Main screen. The dashboard pages replace each other in one container (several find their views
 * through the activity), under a pull-to-sync layout, with the section bar and the drawer.
 */
public class DashboardActivity extends FragmentActivity implements
		DashboardFragment.DashboardFragmentTransitionDelegate,
		ActionBarFragment.ActionBarDelegate,
		DrawerFragment.DrawerDelegate,
		RefreshLayoutScrollUp.RefreshLayouScrollUpEnableDelegate,
		SwipeRefreshLayout.OnRefreshListener,
		SynchronizerService.SynchServiceObserver {

	DashboardFragment currentFragment;
	ActionBarFragment actionBarFragment;
	DrawerLayout drawerLayout;
	RefreshLayoutScrollUp refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.action_bar_custom);
		backButton();

		drawerLayout = (DrawerLayout) findViewById(R.id.dashboard_drawer_layout);
		refreshLayout = (RefreshLayoutScrollUp) findViewById(R.id.dashboard_refresh);
		refreshLayout.setRefreshUpEnableDelegate(this);
		refreshLayout.setOnRefreshListener(this);

		// The bar and the drawer are <fragment> tags: their views exist now, also after recreation.
		actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_action_bar);
		actionBarFragment.setActionBarDelegate(this);
		((DrawerFragment) getFragmentManager().findFragmentById(R.id.dashboard_drawer)).setDrawerDelegate(this);
		// ActionBarFragment gives the scan button no listener.
		findViewById(R.id.action_button_rabbit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRabbitActionPressed();
			}
		});

		if (savedInstanceState == null) {
			showPage(new HomeFragment());
		} else {
			// Delegates are plain fields, lost with recreation.
			currentFragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
			currentFragment.setDashbordeableDelegate(this);
		}
	}

	/**
	 * On a principal page it opens the drawer; elsewhere it goes back.
	 */
	public void backButton() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentFragment != null && currentFragment.isPrincipal())
					drawerLayout.openDrawer(Gravity.START);
				else
					onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawers();
		else if (currentFragment != null && !currentFragment.isPrincipal())
			showPage(new HomeFragment());
		else
			super.onBackPressed();
	}

	private void showPage(DashboardFragment page) {
		page.setDashbordeableDelegate(this);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.dashboard_container, page, page.frgId()).commit();
		drawerLayout.closeDrawers();
	}

	/**
	 * Shows the section bar's warning while local changes wait for a sync.
	 */
	public void updateSyncWarning() {
		actionBarFragment.setSyncWarningVisibility(QuickKeyApp.getDataManager().isShouldSync());
	}

	private void refreshPage() {
		if (currentFragment != null) currentFragment.onSyncUpdated();
		updateSyncWarning();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (QuickKeyApp.checkNeedUpdate()) refreshPage();
		else updateSyncWarning();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super routes the results of requests started by fragments back to them.
		super.onActivityResult(requestCode, resultCode, data);
		// The quiz and student lists start these through this activity.
		if (requestCode == CreateQuizActivity.REQUEST_CODE || requestCode == CreateStudentActivity.REQUEST_CODE) refreshPage();
	}

	// *** DashboardFragmentTransitionDelegate *** //

	@Override
	public void onFragmentResume(DashboardFragment fragment, int titleResId) {
		currentFragment = fragment;
		((TextView) findViewById(R.id.title_custom)).setText(titleResId);
	}

	// *** ActionBarDelegate *** //

	@Override
	public void onQuizesPressed() {
		showPage(new QuizzesTabHomeFragment());
	}

	@Override
	public void onCoursesPressed() {
		showPage(new CoursesHomeFragment());
	}

	@Override
	public void onStudentsPressed() {
		showPage(new StudentsTabHomeFragment());
	}

	@Override
	public void onResultsPressed() {
		showPage(new ResultsTabHomeFragment());
	}

	@Override
	public void onRabbitActionPressed() {
		// No quiz or course given: the scan flow asks for them.
		startActivity(new Intent(this, ActivitySelectMode.class));
	}

	// *** DrawerDelegate *** //

	@Override
	public void onDrawerOptionSelected(DrawerFragment.drawerPanels selectedPanel) {
		switch (selectedPanel) {
			case support:
				showPage(new SupportCenterFragment());
				break;
			case settings:
				drawerLayout.closeDrawers();
				startActivity(new Intent(this, ProfileDetailActivity.class));
				break;
			case about:
				showPage(new AboutFragment());
				break;
		}
	}

	/**
	 * android:onClick of the support page's request button.
	 */
	public void openRequestForm(View view) {
		showPage(new RequestForm());
	}

	// *** Pull to sync *** //

	@Override
	public boolean enabledUpdateSwipeGesture() {
		return currentFragment != null && currentFragment.canUpdateWithSwipeGesture();
	}

	@Override
	public void onRefresh() {
		// false: a sync is already running, and its end reports to its own observer.
		if (!QuickKeyApp.getInstance().synchFromServer(this)) refreshLayout.setRefreshing(false);
	}

	@Override
	public void onSyncFinished(SynchronizerService.SyncProgressData progress) {
		// Called on the sync's worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
				if (!isFinishing()) refreshPage();
			}
		});
	}

	@Override
	public void onSyncStarted() {
	}

	@Override
	public void onSyncStageStart(String stageId) {
	}

	@Override
	public void onSyncStageProgress(SynchronizerService.SyncProgressData progress) {
	}

	@Override
	public void onSyncStageError(final String error) {
		// Called on the sync's worker thread, before onSyncFinished.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Constants.CHANGE_USERNAME.equals(error)) {
					// The server refused the stored credentials: sign in again.
					QuickKeyApp.getInstance().logout();
					QuickKeyApp.showToast(getApplicationContext(), R.string.error_sign_in_again, Toast.LENGTH_LONG);
					Intent initApp = new Intent(DashboardActivity.this, InitAppActivity.class);
					initApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(initApp);
					finish();
				} else QKDialogs.ShowError(DashboardActivity.this, getString(R.string.sync_error));
			}
		});
	}
}
