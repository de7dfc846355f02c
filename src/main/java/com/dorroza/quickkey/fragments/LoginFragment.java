/*
 * Runs the sign-in screen, with email and password fields, a sign-in button, a create-account
 * button and a forgot-password link. onCreateView inflates the layout and applies one shared Lato
 * font. onActivityCreated then binds the fields through the activity's view tree, restores typed
 * text and wires the listeners. Sign-in checks the email format and the network, shows a blocking
 * progress dialog and calls the API helper; a profile the application accepts is reported to the
 * LoginDelegate. Account creation runs as an activity for result, and RESULT_OK is reported to the
 * same delegate.
 */
package com.dorroza.quickkey.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroza.quickkey.BuildConfiguration;
import com.dorroza.quickkey.MockUI;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.activities.create.CreateProfileActivity;
import com.dorroza.quickkey.api.v2.ApiHelper;
import com.dorroza.quickkey.api.v2.requestmodels.SignInBody;
import com.dorroza.quickkey.api.v2.responsemodels.UserResponse;
import com.dorroza.quickkey.utils.FieldValidator;
import com.dorroza.quickkey.utils.NetworkValidator;
import com.dorroza.quickkey.utils.QKDialogs;

public class LoginFragment extends Fragment {

	public static String FRG_TAG = "LoginFragment";
	
	/**
	 * Bundle keys read in onActivityCreated to put the typed email and password back into the
	 * fields.
	 */
	final String bkMail = "bundleMail", bkPass = "bundleField";
	
	/**
	 * Created for each sign-in attempt while attached, and dismissed by whichever API callback
	 * fires.
	 */
	ProgressDialog progressDialog;
	
	// *** UI *** //
	
	EditText txtMail, txtPass;
	Button btnCreateAccount, btnSignIn;
	TextView lblForgotPass;
	
	// *** DELEGATES *** //
	
	public interface LoginDelegate {
		void onLoginSuccess();
	}
	/**
	 * Receives onLoginSuccess after an accepted API sign-in and after a successful
	 * account-creation result; when null, success is only logged.
	 */
	LoginDelegate loginDelegate;
	
	// *** FRAGMENT LIFECYCLE *** //
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		
		TextView textView = (TextView)view.findViewById(R.id.lblForgotPassword);
		// LinkMovementMethod makes links in the forgot-password text clickable.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// One Typeface is loaded here and shared by all six views instead of being loaded once per
		// view.
		Typeface latoRegularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
		TextView textViewLogin = (TextView) view.findViewById(R.id.textViewLogin);
		EditText txtEmailAddress = (EditText) view.findViewById(R.id.txtEmailAddress);
		EditText txtPassword = (EditText) view.findViewById(R.id.txtPassword);
		Button buttSigninBtn = (Button) view.findViewById(R.id.buttSignIn);
		Button buttCreateAccountBtn = (Button) view.findViewById(R.id.buttCreateAccount);
		
		textViewLogin.setTypeface(latoRegularFont);
		txtEmailAddress.setTypeface(latoRegularFont);
		txtPassword.setTypeface(latoRegularFont);
		buttSigninBtn.setTypeface(latoRegularFont);
		buttCreateAccountBtn.setTypeface(latoRegularFont);
		textView.setTypeface(latoRegularFont);
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// These lookups search the activity's whole view tree rather than this fragment's view, so
		// they depend on the ids being unique in the host layout.
		txtMail = (EditText)getActivity().findViewById(R.id.txtEmailAddress);
		txtPass = (EditText)getActivity().findViewById(R.id.txtPassword);
		
		btnCreateAccount = (Button)getActivity().findViewById(R.id.buttCreateAccount);
		btnSignIn = (Button)getActivity().findViewById(R.id.buttSignIn);
		lblForgotPass = (TextView)getActivity().findViewById(R.id.lblForgotPassword);
		
		// Text restored here triggers no watcher because the listeners are attached further down,
		// so validateEnableSignInButton runs once afterwards to set the initial button state.
		if(savedInstanceState != null){
			// Recover UI inputs from Bundle
			txtMail.setText(savedInstanceState.getString(bkMail));
			txtPass.setText(savedInstanceState.getString(bkPass));	
		}
		
		validateEnableSignInButton();
		
		//*** Listeners ***//
		
		TextWatcher textWatcher = new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s){
				validateEnableSignInButton();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		
		txtMail.addTextChangedListener(textWatcher);
		txtPass.addTextChangedListener(textWatcher);
		
		btnCreateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNewAccount();
			}
		});
		
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// A click after the fragment has detached does nothing, because getResources and
				// the dialogs need the activity.
				if(getActivity() == null) return;
				// Only the email format is checked here; the password just has to be non-empty,
				// which the button's enabled state already enforces.
				if(FieldValidator.validateEmailField(getActivity(), getResources().getString(R.string.email_address), txtMail, false)){
					if(NetworkValidator.verifiesConnection(view.getContext())){
						signInUser(txtMail.getText().toString(), txtPass.getText().toString());	
					}else{
						QKDialogs.ShowError(view.getContext(),
								getResources().getString(R.string.validation_network));				
					}
				}
			}
		});
		
		// In mock-UI builds the fields are filled after the watcher is attached, so the button
		// enables itself.
		if(BuildConfiguration.mockUI()){
			txtMail.setText(MockUI.userMail);
			txtPass.setText(MockUI.userPass);
		}
	}
	
	// *** FRAGMENT LOGIC *** //
	
	private void validateEnableSignInButton(){
		String mail = txtMail.getText().toString();
		String pass = txtPass.getText().toString();
		
		// getText().toString() does not return null, so the emptiness tests decide the state and
		// whitespace counts as content. For example, mail "a" with pass " " enables the button,
		// while mail "" disables it.
		if(mail != null && !mail.isEmpty() && pass != null && !pass.isEmpty()){
			btnSignIn.setEnabled(true);
		}else{
			btnSignIn.setEnabled(false);
		}
	}
	
	public void setLoginDelegate(LoginDelegate delegate){
		this.loginDelegate = delegate;
	}
	
	private void createNewAccount(){
		Intent intent = new Intent(getActivity(), CreateProfileActivity.class);
		// Request code 200 is matched in onActivityResult, which also accepts 201 although this
		// class never starts it.
		startActivityForResult(intent, 200);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or a result other than RESULT_OK is ignored.
		if((requestCode == 201 || requestCode == 200) && resultCode == Activity.RESULT_OK){
			if(loginDelegate != null) loginDelegate.onLoginSuccess();
			else Log.e(FRG_TAG, "No delegate to respond user sign in");
		}
	}

	/**
	 * Only forwards to the application's logout, which is why DrawerFragment can call it on a
	 * fresh instance.
	 */
	public void logout(){
		QuickKeyApp.getInstance().logout();
	}
	
	private void signInUser(String email, String password){
		// When detached, no dialog is made but the request is still sent; the null checks in the
		// callbacks cover the case where no dialog was ever created.
		if(getActivity() != null){
			progressDialog = new ProgressDialog(getActivity(), R.style.QKeyAlertDialogStyle);
			progressDialog.setTitle(getResources().getString(R.string.signing_user));
			progressDialog.setMessage(getResources().getString(R.string.plase_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		// The request body is built from the current field text, not from the method's parameters.
		SignInBody signinBody = new SignInBody(txtMail.getText().toString(), txtPass.getText().toString());
		QuickKeyApp.getApiHelper().signIn(signinBody, new ApiHelper.ApiUserProfileCallback() {
			@Override
			public void onApiProfileSuccess(UserResponse user) {
				if (progressDialog != null) progressDialog.dismiss();
				// logNewUser decides whether the profile is kept. Only then are the quiz builder
				// and Clever flags copied onto the stored user and its global modification set to
				// null, before the delegate is told.
				if(QuickKeyApp.getInstance().logNewUser(user)){
					QuickKeyApp.getDataManager().getUser().setQuiz_builder(user.quiz_builder);
					QuickKeyApp.getDataManager().getUser().setGlobal_modification(null);
					QuickKeyApp.getDataManager().getUser().setClever_enabled(user.clever_enabled);
					
					if(loginDelegate != null) loginDelegate.onLoginSuccess();
					else Log.e(FRG_TAG, "No delegate to respond user sign in");
					
				} else if (isAdded()) showLoginError(getResources().getString(R.string.loggin_error));
			}

			@Override
			public void onApiProfileError(String message) {
				if (progressDialog != null) progressDialog.dismiss();
				// Errors go through showLoginError, which drops them once the fragment is
				// detached.
				showLoginError(message);
			}
		});
	}
	
	public void showLoginError(String error){
		// Once detached, there is no screen to show the error on.
		if (getActivity() != null) QKDialogs.ShowError(getActivity(), error);
	}
	
}
