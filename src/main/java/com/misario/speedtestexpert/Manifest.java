/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.misario.speedtestexpert;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.misario.speedtestexpert.permission.C2D_MESSAGE";
  }
}
