/*
 * Holds the fully qualified name of the app's own C2D_MESSAGE permission as a string constant.
 */
package com.dorroza.quickkey;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dorroza.quickkey.permission.C2D_MESSAGE";
  }
}
