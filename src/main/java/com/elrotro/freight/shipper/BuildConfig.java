package com.elrotro.freight.shipper;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
