/*
 * Holds custom permission names as string constants, each prefixed with the application package
 * name, so other code can refer to them by field.
 */
package com.selbero.calgarystampede;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.selbero.calgarystampede.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.selbero.calgarystampede.permission.MAPS_RECEIVE";
    public static final String UA_DATA = "com.selbero.calgarystampede.permission.UA_DATA";
  }
}
