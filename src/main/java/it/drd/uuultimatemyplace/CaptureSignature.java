/*
 * A full-screen signature pad that hands its drawing back through the shared static DGen.mFirma
 * rather than through the result Intent. The nested Signature view collects finger strokes into a
 * single Path and tracks their bounding box. Save renders that path onto a white bitmap cropped to
 * the box. Clear only resets the pad. Cancel and Back both set DGen.mFirma to null and return
 * RESULT_CANCELED, so a caller that reads the static after a cancel finds no signature.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * Schermata per la firma del cliente: si firma col dito nel riquadro bianco. Salva mette la firma
 * (bitmap ritagliata sul tratto) in DGen.mFirma e chiude con RESULT_OK; Annulla chiude con
 * RESULT_CANCELED e DGen.mFirma a null. L'extra long "id" (attivita' del rapportino) e' solo
 * registrato: chi riceve il risultato legge DGen.mFirma.
 */
public class CaptureSignature extends AppCompatActivity {

    /**
     * Extra key under which callers pass the offer or activity id.
     */
    public static final String IDATTIVITA = "id";
    /**
     * Stays -1 when the Intent has no extras or lacks this key.
     */
    long idAttivita = -1;
    Signature mSignature;
    FrameLayout mContent;
    Button bttCancella, bttAnnulla, bttSalva;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_signature_pad);
        setTitle(getString(R.string.offertefirma));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idAttivita = extras.getLong(IDATTIVITA, -1);
        }
        Log.i("CAPTURE SIGNATURE", "FIRMA ATTIVITA/" + idAttivita);

        mContent = (FrameLayout) findViewById(R.id.firmaContenitore);
        // Built in code with no attributes and added to the container so that it fills it.
        mSignature = new Signature(this, null);
        // The white background matches the white fill in getFirma, so the saved bitmap looks like
        // what was drawn on screen.
        mSignature.setBackgroundColor(Color.WHITE);
        mContent.addView(mSignature, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        bttCancella = (Button) findViewById(R.id.firmaBttCancella);
        bttAnnulla = (Button) findViewById(R.id.firmaBttAnnulla);
        bttSalva = (Button) findViewById(R.id.firmaBttSalva);

        bttCancella.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignature.clear();
            }
        });
        bttAnnulla.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DGen.mFirma = null;
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        bttSalva.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Senza tratti non c'e' firma da salvare.
                if (mSignature.isVuota()) {
                    // Saving an empty pad only shows the instructions and keeps the activity open.
                    Toast.makeText(CaptureSignature.this, getString(R.string.firmaIstruzioni), Toast.LENGTH_SHORT).show();
                    return;
                }
                // getFirma can still return null if the view has zero size; the caller then gets
                // RESULT_OK together with a null DGen.mFirma.
                DGen.mFirma = mSignature.getFirma();
                // Hands back the launching Intent, so the result carries the same extras it was
                // started with.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Cancel; the result is set before super so it is the one delivered when
        // the activity finishes.
        DGen.mFirma = null;
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Area di disegno: raccoglie i tratti in un Path e restituisce la firma come bitmap a sfondo
     * bianco ritagliata attorno al tratto.
     */
    public static class Signature extends View {
        /**
         * Pen width in dp; the constructor multiplies it by the display density, so 5 becomes 15
         * px at density 3.
         */
        private static final float STROKE_WIDTH = 5f;
        private final Paint paint = new Paint();
        private final Path path = new Path();
        /**
         * Bounding box, in view pixels, of every point since the last clear; it is meaningful only
         * while vuota is false.
         */
        private float minX, minY, maxX, maxY;
        /**
         * True until the first touch down and again after clear; it controls both whether Save is
         * allowed and when the bounds are reseeded.
         */
        private boolean vuota = true;

        public Signature(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(STROKE_WIDTH * context.getResources().getDisplayMetrics().density);
        }

        public boolean isVuota() {
            return vuota;
        }

        public void clear() {
            // The bounds are not reset here; the next touch down reseeds them because vuota is
            // true again.
            path.reset();
            vuota = true;
            invalidate();
        }

        /**
         * Bitmap della firma; null se non si e' firmato.
         */
        public Bitmap getFirma() {
            // A zero width or height means the view hasn't been laid out, and a bitmap of that
            // size can't be created.
            if (vuota || getWidth() <= 0 || getHeight() <= 0) {
                return null;
            }
            // Redraws the path onto an offscreen bitmap instead of capturing the view, so the
            // result holds only the white fill and the strokes.
            Bitmap intera = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(intera);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            // ritaglio sul tratto con un margine pari allo spessore della penna
            int margine = (int) paint.getStrokeWidth();
            int left = Math.max(0, (int) minX - margine);
            int top = Math.max(0, (int) minY - margine);
            int right = Math.min(getWidth(), (int) maxX + margine);
            int bottom = Math.min(getHeight(), (int) maxY + margine);
            // If clamping leaves an empty rectangle, the whole uncropped bitmap is returned rather
            // than asking for a zero-sized crop.
            if (right - left <= 0 || bottom - top <= 0) {
                return intera;
            }
            return Bitmap.createBitmap(intera, left, top, right - left, bottom - top);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        private void espandi(float x, float y) {
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float eventX = event.getX();
            float eventY = event.getY();
            // Stops a parent such as a scroll container from taking over the gesture in the middle
            // of a stroke.
            getParent().requestDisallowInterceptTouchEvent(true);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first stroke on an empty pad seeds the bounds; later strokes just
                    // widen them through espandi.
                    if (vuota) {
                        minX = maxX = eventX;
                        minY = maxY = eventY;
                    }
                    path.moveTo(eventX, eventY);
                    // un punto solo disegna un puntino
                    path.lineTo(eventX + 0.1f, eventY);
                    vuota = false;
                    espandi(eventX, eventY);
                    break;
                case MotionEvent.ACTION_MOVE:
                // UP is handled like MOVE, so the final point and any batched samples are added to
                // the stroke.
                case MotionEvent.ACTION_UP:
                    int historySize = event.getHistorySize();
                    // Historical points are the intermediate samples batched into this event;
                    // adding each one keeps fast strokes curved instead of joining only the event
                    // positions with straight lines.
                    for (int i = 0; i < historySize; i++) {
                        float historicalX = event.getHistoricalX(i);
                        float historicalY = event.getHistoricalY(i);
                        path.lineTo(historicalX, historicalY);
                        espandi(historicalX, historicalY);
                    }
                    path.lineTo(eventX, eventY);
                    espandi(eventX, eventY);
                    break;
                default:
                    // Other actions, such as cancel, are not consumed and do not trigger a redraw.
                    return false;
            }
            invalidate();
            return true;
        }
    }
}
