/*
 * Static checks on form input and on free-tier limits. Each returns true to let the caller
 * proceed, or shows an error through QKDialogs and returns false. Failed field checks also move
 * focus to the EditText. Error strings have "@" replaced by the field name or the student count.
 */
package com.dorroza.quickkey.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.dorroza.quickkey.Constants;
import com.dorroza.quickkey.QuickKeyApp;
import com.dorroza.quickkey.R;
import com.dorroza.quickkey.dao.DataManager;
import com.dorroza.quickkey.dao.Student;
import com.dorroza.quickkey.dao.User;

import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * class for validating fields
 *
 */
public class FieldValidator {
	
	/**
	 * Validate if the field is not Empty
	 */
	public static boolean validateEmptyField(Context context, String field, EditText fieldValue){

		// The trim check makes whitespace-only input fail, as well as empty input.
		if ( fieldValue.getText() != null && !fieldValue.getText().toString().isEmpty() && fieldValue.getText().toString().trim().length() != 0 ) {
				
				return true;
			} else {
		
				QKDialogs.ShowError(context, context.getResources().getString(R.string.the_field_cannot_be_empty).replace("@", field));
				fieldValue.requestFocus();
				return false;
		}
	}
	
	/**
	 * Validate if the field is EMAIL and not Empty
	 */
	public static boolean validateEmailField(Context context, String field, EditText fieldValue, boolean canBeEmpty){
		
		// Empty input passes only when canBeEmpty is set. Any non-empty text must match Android's
		// email address pattern.
		if ( canBeEmpty && (fieldValue.getText() == null || fieldValue.getText().toString().isEmpty()) ) {

			return true;
		} else if ( fieldValue.getText() != null && !fieldValue.getText().toString().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(fieldValue.getText().toString() ).matches() ) {
				
				return true;
			} else {
		
				QKDialogs.ShowError(context, context.getResources().getString(R.string.the_field_is_not_valid_email).replace("@", field));
				fieldValue.requestFocus();
				return false;
		}
	}
	
	
	/**
	 * Limit the size of students to 30 if is not subscribed
	 */
	public static boolean validateStudentFreeVersion(Context context){
		
		DataManager dataManager = QuickKeyApp.getDataManager();
		User user = dataManager.getUser();
		List<Student> students = dataManager.getStudents();
		boolean isSubscribed = user.getSubscribed_to_pro();
		
		// Subscribers skip the count. Otherwise, with a limit of N, N-1 stored students pass and N
		// fail, and the message shows N.
		if(isSubscribed)
			return true;
		else{
			int size = students.size();
			if(size < Constants.MAX_NR_STUDENTS_FREE_VERSION)
				return true;
			else{
				QKDialogs.ShowError(context, context.getResources().getString(R.string.validation_number_student).replace("@", String.valueOf(size)));
				return false;
			}
		}
	}
	
	/**
	 * If not subscribed, uses up one quiz of the user's remaining quiz limit
	 */
	public static boolean validateQuizFreeVersion(Context context){
		
		DataManager dataManager = QuickKeyApp.getDataManager();
		User user = dataManager.getUser();
		// The quiz_limit value is treated as the number of quizzes left. For non-subscribers,
		// passing this check uses one of them up.
		int remainingQuiz = user.getQuiz_limit();
		boolean isSubscribed = user.getSubscribed_to_pro();
		
		if(isSubscribed)
			return true;
		else if(remainingQuiz > 0) {
			
				// Side effect of the check: a limit of 3 becomes 2 and is saved with the current
				// time. A limit of 0 or below shows the error and stores nothing.
				user.setQuiz_limit(--remainingQuiz);
            	dataManager.updatedUser(user, new Date());
				
				return true;
			} else {
				QKDialogs.ShowError(context, context.getResources().getString(R.string.validation_number_quiz));
				return false;
		}
	}
	
	/**
	 * StringTokenizer splits on space, tab, newline, carriage return and form feed, and the tokens
	 * are joined with single spaces. Example: "  a \t b " becomes "a b", and trim drops the space
	 * added before the first token.
	 */
	public static String removeSpaces(String string){
		
		StringTokenizer spaceRemover = new StringTokenizer(string);	
		StringBuilder stringBuilder = new StringBuilder();
		
		while (spaceRemover.hasMoreTokens()) {
			stringBuilder.append(" ");
			stringBuilder.append(spaceRemover.nextToken());
		}
		return stringBuilder.toString().trim();
	}
}
