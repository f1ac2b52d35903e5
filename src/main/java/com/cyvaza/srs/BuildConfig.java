package com.cyvaza.srs;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
