/*
 * Groups seven integer constants in a nested holder class, with values that rise by one from each
 * constant to the next.
 */
package com.google.android.gms.ads.b;

/**
 * Resource ids.
 */
public final class a {
  public static final class a_2 {
    public static final int s1 = 2131689562;
    public static final int s2 = 2131689563;
    public static final int s3 = 2131689564;
    public static final int s4 = 2131689565;
    public static final int s5 = 2131689566;
    public static final int s6 = 2131689567;
    public static final int s7 = 2131689568;
  }
}
