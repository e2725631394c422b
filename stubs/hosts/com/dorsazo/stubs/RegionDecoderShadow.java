/*
 * Stand-in for the device's BitmapRegionDecoder where Robolectric's own shadow falls short: Android
 * decodes a region with null options (GoldView cuts the coin frames so), Robolectric's shadow reads
 * the options without a null check. Named in @Config(shadows = ...) of the tests that run the wheel.
 */
package com.dorsazo.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;

@Implements(BitmapRegionDecoder.class)
public class RegionDecoderShadow extends ShadowBitmapRegionDecoder {
    @Implementation
    @Override
    protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        return super.decodeRegion(rect, options == null ? new BitmapFactory.Options() : options);
    }
}
