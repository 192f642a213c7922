package com.m2.m2frame_ad;

public final class R {
  private R() {}
}
