package com.flurry.android.ads.sdk;

public final class R {
  private R() {}

  public final static class integer {
    public static final int tile_ad_activity_animation_time = 0x7f0a0010;

    private integer() {}
  }

  public final static class anim {
    public static final int tile_ad_slide_in_anim = 0x7f010011;

    public static final int tile_ad_slide_out_anim = 0x7f010012;

    private anim() {}
  }
}
