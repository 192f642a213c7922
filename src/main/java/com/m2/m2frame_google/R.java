package com.m2.m2frame_google;

public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static int m2file_provider_paths = 0x7f150005;
  }
}
