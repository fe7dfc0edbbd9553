// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), not served by any registry:
// a plain placeholder bar of its AdSize's height that reports onAdLoaded after loadAd returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // A banner from a layout has no size set in code, so it starts as a 320x50 banner.
    private AdSize adSize = new AdSize(320, 50);
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports onAdLoaded later on the main looper, so a listener set after this call hears it. */
    public void loadAd(AdRequest request) {
        // Any request loads, with or without an ad unit id; the library's loadAd throws
        // IllegalStateException when the unit id is unset, and it can fail to load.
        handler.post(() -> {
            if (listener != null) listener.onAdLoaded();
        });
    }

    /**
     * Does nothing here; the library's pause halts the ad's refresh.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                adSize.getHeightInPixels(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        canvas.drawText("Ad", paint.getTextSize() / 2, (getHeight() + paint.getTextSize()) / 2, paint);
    }
}
