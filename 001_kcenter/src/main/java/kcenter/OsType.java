package kcenter;

// Operating systems that can be recognised
public enum OsType {

  /**
   * detectOs returns osOther for every unrecognised name.
   */
  osWindows, OsMAC, osOther
}
