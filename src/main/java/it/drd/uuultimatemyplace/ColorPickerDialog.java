/*
 * A colour-picker dialog that draws a hue ring around a centre swatch in a fixed 200x200 dp view.
 * The dialog wraps the caller's listener, so confirming a colour notifies the caller, if there is
 * one, and then dismisses the dialog. The inner view keeps the current choice in the centre
 * paint's colour. A touch that starts outside the centre picks a colour from its angle around the
 * ring, and a press that starts and ends inside the centre circle confirms it.
 */
package it.drd.uuultimatemyplace;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dialogo per scegliere un colore: un anello con tutte le tinte e al centro il colore corrente.
 * Toccando l'anello si cambia il colore, toccando il centro si conferma: il listener riceve il
 * colore e il dialogo si chiude.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * May be null; the wrapper created in onCreate then only dismisses the dialog.
     */
    private OnColorChangedListener mListener;
    private int mInitialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(int color) {
                if (mListener != null) {
                    mListener.colorChanged(color);
                }
                dismiss();
            }
        };
        setContentView(new ColorPickerView(getContext(), l, mInitialColor));
        setTitle(getContext().getString(R.string.scegli));
    }

    private static class ColorPickerView extends View {
        /**
         * Geometry is in dp: onDraw scales the canvas by density, and onMeasure and onTouchEvent
         * convert with the same factor.
         */
        private static final int CENTER_X = 100;
        private static final int CENTER_Y = 100;
        private static final int CENTER_RADIUS = 32;
        private static final float PI = 3.1415926f;

        private final Paint mPaint;
        private final Paint mCenterPaint;
        private final int[] mColors;
        private final OnColorChangedListener mListener;
        /**
         * Set when the current gesture began inside the centre circle; while it is set, moves only
         * toggle the highlight and never change the colour.
         */
        private boolean mTrackingCenter;
        /**
         * Whether a tracked press is currently inside the centre; it chooses the halo alpha, full
         * when inside and half when outside.
         */
        private boolean mHighlightCenter;
        private final float mDensity;

        ColorPickerView(Context c, OnColorChangedListener l, int color) {
            super(c);
            mListener = l;
            mDensity = c.getResources().getDisplayMetrics().density;
            // The first and last stops are the same colour, so the sweep closes without a seam and
            // interpColor returns the same colour at unit 0 and unit 1.
            mColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
            // Centred on the origin; onDraw translates the canvas to the view centre before
            // drawing, so the gradient is centred on the ring.
            Shader s = new SweepGradient(0, 0, mColors, null);

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(s);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(32);

            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCenterPaint.setColor(color);
            mCenterPaint.setStrokeWidth(5);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Scaling first makes every following coordinate a dp value.
            canvas.scale(mDensity, mDensity);
            // 100 - 32 / 2 = 84, so the outer edge of the 32-wide ring touches the view's 100 dp
            // half-width.
            float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;
            // Uses CENTER_X for both axes, which works because CENTER_X equals CENTER_Y.
            canvas.translate(CENTER_X, CENTER_X);
            canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
            canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);

            if (mTrackingCenter) {
                // setAlpha changes the paint's colour, so the colour is saved here and restored
                // after the halo is drawn at radius 32 + 5 = 37.
                int c = mCenterPaint.getColor();
                mCenterPaint.setStyle(Paint.Style.STROKE);
                mCenterPaint.setAlpha(mHighlightCenter ? 0xFF : 0x80);
                canvas.drawCircle(0, 0, CENTER_RADIUS + mCenterPaint.getStrokeWidth(), mCenterPaint);
                // Puts back fill style so the next frame draws the centre as a solid disc.
                mCenterPaint.setStyle(Paint.Style.FILL);
                mCenterPaint.setColor(c);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always asks for a 200 dp square and ignores the measure specs from the parent.
            setMeasuredDimension((int) (CENTER_X * 2 * mDensity), (int) (CENTER_Y * 2 * mDensity));
        }

        private int ave(int s, int d, float p) {
            // Linear blend of one channel, for example s = 255, d = 0, p = 0.25 gives 255 +
            // round(-63.75) = 255 - 64 = 191.
            return s + Math.round(p * (d - s));
        }

        /**
         * Colore dell'anello alla frazione unit (0..1) del giro.
         */
        private int interpColor(int colors[], float unit) {
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }
            // Example: unit 0.25 with seven stops gives p = 1.5, so i = 1 with fraction 0.5,
            // halfway between colors[1] and colors[2]; because unit is below 1, i + 1 never goes
            // past the last index.
            float p = unit * (colors.length - 1);
            int i = (int) p;
            p -= i;
            int c0 = colors[i];
            int c1 = colors[i + 1];
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);
            return Color.argb(a, r, g, b);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Turns touch pixels into dp measured from the ring's centre.
            float x = event.getX() / mDensity - CENTER_X;
            float y = event.getY() / mDensity - CENTER_Y;
            boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_RADIUS;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press in the centre starts tracking and lights the halo; any other press
                    // falls through to MOVE and picks a colour at once.
                    mTrackingCenter = inCenter;
                    if (inCenter) {
                        mHighlightCenter = true;
                        invalidate();
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                    if (mTrackingCenter) {
                        if (mHighlightCenter != inCenter) {
                            mHighlightCenter = inCenter;
                            invalidate();
                        }
                    } else {
                        // With screen y pointing down, the angle grows clockwise, the same
                        // direction the sweep gradient runs on screen; touches beyond the ring
                        // still choose a colour by angle alone.
                        float angle = (float) Math.atan2(y, x);
                        // da [-PI..PI] a [0..1]
                        float unit = angle / (2 * PI);
                        // Example: a touch straight above the centre gives an angle of -PI/2, so
                        // unit is -0.25 and becomes 0.75.
                        if (unit < 0) {
                            unit += 1;
                        }
                        mCenterPaint.setColor(interpColor(mColors, unit));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTrackingCenter) {
                        // Releasing outside the centre ends tracking without confirming; the
                        // chosen colour stays on the swatch.
                        if (inCenter) {
                            mListener.colorChanged(mCenterPaint.getColor());
                        }
                        mTrackingCenter = false;
                        invalidate();
                    }
                    break;
            }
            // Every event is consumed so the view keeps receiving the rest of the gesture.
            return true;
        }
    }
}
