package com.zennelio.news;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
