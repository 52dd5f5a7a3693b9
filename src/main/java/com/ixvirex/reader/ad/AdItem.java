/*
 * Pairs a loaded native ad response with the view inflated for it; isRegisterClick starts false
 * until a caller sets it.
 */
package com.ixvirex.reader.ad;

import android.view.ViewGroup;

import com.fenvezo.polyunion.view.NativeAdsResponse;

public class AdItem {

    public ViewGroup adView;
    public NativeAdsResponse nativeAd;
    public boolean isRegisterClick;

    public AdItem(NativeAdsResponse nativeAdsResponse, ViewGroup viewGroup){
        nativeAd = nativeAdsResponse;
        adView = viewGroup;
    }

}
