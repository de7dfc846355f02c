package com.dorroza.quickkey.utils;

public class DataFormater {

	/**
	 * Joins the names as "Last First", skipping null or empty parts;
	 * returns the given name when both are missing
	 */
	public static String getFormalName(String lastName, String firstName , String name){
		// For example ("Doe", "Ann", "x") gives "Doe Ann" and (null, "", "x") gives "x".
		// Whitespace-only parts count as values.
		String formatedName;
		boolean lastNameHasValue = lastName != null && !lastName.isEmpty();
		boolean firstNameHasValue = firstName != null && !firstName.isEmpty();
		
		if(lastNameHasValue && firstNameHasValue){
			formatedName = lastName +" "+ firstName;
		}else if(!lastNameHasValue) {
			if(firstNameHasValue)
				formatedName = firstName;
			else{
				formatedName = name;
			}
		}else{
			formatedName = lastName;
		}
		
		return formatedName;
	}
	
	/**
	 * Joins the names as "Last First", skipping null or empty parts;
	 * returns the empty string when both are missing
	 */
	public static String getFormalName(String lastName, String firstName){
		// ("Doe", null) gives "Doe" and (null, null) gives "". ("  ", "Ann") gives "   Ann",
		// because only null or empty parts are skipped.
		String formatedName;
		boolean lastNameHasValue = lastName != null && !lastName.isEmpty();
		boolean firstNameHasValue = firstName != null && !firstName.isEmpty();
		
		if(lastNameHasValue && firstNameHasValue){
			formatedName = lastName +" "+ firstName;
		}else if(!lastNameHasValue) {
			if(firstNameHasValue)
				formatedName = firstName;
			else{
				formatedName = "";
			}
		}else{
			formatedName = lastName;
		}
		
		return formatedName;
	}
	
	/**
	 * Joins the names as "First Last", skipping null or empty parts;
	 * returns the empty string when both are missing
	 */
	public static String getFilterName(String lastName, String firstName){
		// Same rules as getFormalName, but first name first: ("Doe", "Ann") gives "Ann Doe".
		String formatedName;
		boolean lastNameHasValue = lastName != null && !lastName.isEmpty();
		boolean firstNameHasValue = firstName != null && !firstName.isEmpty();
		
		if(lastNameHasValue && firstNameHasValue){
			formatedName = firstName +" "+ lastName;
		}else if(!lastNameHasValue) {
			if(firstNameHasValue)
				formatedName = firstName;
			else{
				formatedName = "";
			}
		}else{
			formatedName = lastName;
		}
		
		return formatedName;
	}
}
