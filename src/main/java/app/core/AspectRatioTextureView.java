/*
 * Sizes a TextureView during measurement so it keeps the video's width-to-height ratio inside the
 * parent's limits; setVideoSize stores the video dimensions and requests a new layout so onMeasure
 * runs again with them.
 */
package app.core;

import android.content.Context;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

public class AspectRatioTextureView extends TextureView {
    public int videoHeight;
    public int videoWidth;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = this.videoWidth;
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(this.videoHeight, heightMeasureSpec);
        // Until both video dimensions are positive, the default sizes from getDefaultSize are kept
        // unchanged.
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            // 1073741824 is MeasureSpec.EXACTLY and Integer.MIN_VALUE is MeasureSpec.AT_MOST. With
            // both sides exact, the side too large for the ratio shrinks: for a 1920x1080 video in
            // 1000x1000, 1920*1000 exceeds 1000*1080, so height becomes 1080*1000/1920 = 562.
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                int width2 = this.videoWidth;
                int height2 = this.videoHeight;
                if (width2 * heightSize < widthSize * height2) {
                    widthSize = (width2 * heightSize) / height2;
                } else if (width2 * heightSize > widthSize * height2) {
                    heightSize = (height2 * widthSize) / width2;
                }
                width = widthSize;
                height = heightSize;
            } else if (widthMode == 1073741824) {
                // Exact width fixes height by the ratio; if an at-most height is smaller, both
                // limits are used as given and the ratio is not kept.
                height = (this.videoHeight * widthSize) / this.videoWidth;
                if (heightMode == Integer.MIN_VALUE && height > heightSize) {
                    height = heightSize;
                    width = widthSize;
                } else {
                    width = widthSize;
                }
            } else if (heightMode == 1073741824) {
                // Exact height fixes width by the ratio; an at-most width that is smaller caps
                // width without adjusting height.
                width = (this.videoWidth * heightSize) / this.videoHeight;
                if (widthMode != Integer.MIN_VALUE || width <= widthSize) {
                    height = heightSize;
                } else {
                    width = widthSize;
                    height = heightSize;
                }
            } else {
                // Neither side exact: start from the raw video size, scale down to an at-most
                // height, then scale down again if the width still exceeds an at-most width.
                int width3 = this.videoWidth;
                int height3 = this.videoHeight;
                if (heightMode != Integer.MIN_VALUE || height3 <= heightSize) {
                    width = width3;
                    height = height3;
                } else {
                    height = heightSize;
                    width = (width3 * heightSize) / height3;
                }
                if (widthMode == Integer.MIN_VALUE && width > widthSize) {
                    height = (height3 * widthSize) / width3;
                    width = widthSize;
                }
            }
        }
        Log.e("Size", width + "/" + height);
        setMeasuredDimension(width, height);
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        requestLayout();
    }
}
