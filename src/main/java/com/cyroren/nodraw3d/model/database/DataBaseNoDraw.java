/*
 * Declares, through DBFlow's @Database annotation, a database called NAME at schema version
 * VERSION.
 */
package com.cyroren.nodraw3d.model.database;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = DataBaseNoDraw.NAME, version = DataBaseNoDraw.VERSION)
public class DataBaseNoDraw {
  public static final String NAME = "NoDrawUser";
  public static final int VERSION = 1;
}
