/*
 * Stand-in for the ads SDK's banner view: it takes its ad unit from the layout's plain adUnitId
 * attribute and shows a plain grey placeholder. Nothing is sent or fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unlike the SDK's AdView, a ViewGroup, this is a TextView.
 */
public class AdView extends TextView {
  private final String adUnitId;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
    adUnitId = attrs.getAttributeValue(null, "adUnitId");
    setBackgroundColor(Color.LTGRAY);
    setTextColor(Color.BLACK);
    setText("Ad");
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  /** Loads an ad: the placeholder stays. */
  public void loadAd(AdRequest request) {}

  public void resume() {}

  public void pause() {}

  public void destroy() {}
}
