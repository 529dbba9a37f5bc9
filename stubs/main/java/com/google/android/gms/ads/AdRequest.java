// Stand-in for Google Mobile Ads (old API): no ad ever fills.
package com.google.android.gms.ads;

public class AdRequest {
}
