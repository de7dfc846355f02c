/*
 * Rewrites Retrofit failures into Throwables whose message is meant for display. Network failures
 * get a fixed connectivity message. For HTTP errors with a body, the body is parsed as JSON and
 * its "errors" value is read: either a fixed sign-in message, or a JSON object of per-field
 * message arrays. Field messages are returned for "email" first and then "password"; otherwise the
 * raw "errors" text becomes the message. If nothing could be read, the original error is returned
 * unchanged.
 */
package com.dorroza.quickkey.api.retrofit;

import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

class MyErrorHandler implements ErrorHandler {
    @Override
    public Throwable handleError(RetrofitError cause) {
        String myErrorText = null;
        try {
            if (cause.isNetworkError()) {
                if (cause.getCause() instanceof SocketTimeoutException) {
                    return new Throwable("You must be connected to wifi or a cellular network to log in the first time");
                } else {
                    return new Throwable("You must be connected to wifi or a cellular network to log in the first time");
                }
            } else {
                if (cause.getResponse() != null && cause.getResponse().getBody() != null) {

                    String body = new String(((TypedByteArray)
                                    cause.getResponse().getBody()).getBytes());
                    myErrorText = new JSONObject(body).getString("errors");

                    if (myErrorText.equals("Invalid email or password.")) {
                        return new Throwable("Invalid email or password.");
                    }

                    // For an errors text of {"email":["is invalid","is too short"]}, the result is
                    // "Email is invalid\nis too short\n".
                    JSONObject object = new JSONObject(myErrorText);
                    JSONArray jsonArray;
                    String errors = "";
                    try {
                        // JSONObject.get throws JSONException for a missing key; the catch just
                        // below swallows it, so an absent "email" falls through to the "password"
                        // check.
                        jsonArray = (JSONArray) object.get("email");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                errors += jsonArray.getString(i) + "\n";
                            }
                            if(errors!="")
                                return new Throwable("Email " + errors);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        jsonArray = (JSONArray) object.get("password");
                        if (jsonArray != null) {
                            errors="";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                errors += jsonArray.getString(i) + " \n ";
                            }
                            if(errors!="")
                                return new Throwable("Password " + errors);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (RetrofitError e){
            return new Throwable("Network");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when no field array produced text. myErrorText then holds the raw errors string,
        // or is still null when the body or its "errors" key could not be read, in which case
        // cause is returned.
        if (myErrorText != null) {
            return new Throwable(myErrorText);
        }
        return cause;
    }

}
