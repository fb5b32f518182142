/*
 * Stand-in for the host's PDF writer, not Android's: a Robolectric shadow of android.graphics.pdf.PdfDocument
 * (and so of PrintedPdfDocument). Robolectric has no native PDF writer; this one records what the app draws on
 * each page's Canvas (text, lines, rectangles, bitmaps) and writes it as a real PDF with PDFBox.
 * Registered in src/test/resources/robolectric.properties.
 */
package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Keeps each finished page's recording canvas and its PageInfo in two parallel lists; writeTo
 * replays each page's recorded calls into a PDFBox page of the same size, with y flipped because
 * PDF measures from the bottom. Only text, lines, rectangles and bitmaps reach the PDF; other
 * drawing shows on the canvas bitmap alone.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<RecordingCanvas> pages = new ArrayList<>();
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // Unlike Android's PdfDocument, a new page may start before the previous one is finished.
        if (closed) throw new IllegalStateException("document is closed!");
        RecordingCanvas canvas = new RecordingCanvas(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Unlike Android, there is no check that this is the page last started; only pages passed
        // here are written.
        if (closed) throw new IllegalStateException("document is closed!");
        pages.add((RecordingCanvas) page.getCanvas());
        infos.add(page.getInfo());
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        // This is a modifiable copy, where Android returns an unmodifiable view.
        return new ArrayList<>(infos);
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed) throw new IllegalStateException("document is closed!");
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                PdfDocument.PageInfo info = infos.get(i);
                PDPage page = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
                pdf.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(pdf, page)) {
                    for (Op op : pages.get(i).ops) op.write(pdf, cs, info.getPageHeight());
                }
            }
            pdf.save(out);
        }
    }

    interface Op {
        void write(PDDocument pdf, PDPageContentStream cs, float pageHeight) throws IOException;
    }

    /** A page's canvas: draws as usual and keeps each drawing call, placed by the current translation and scale. */
    static class RecordingCanvas extends Canvas {
        final List<Op> ops = new ArrayList<>();
        private float tx, ty, sx = 1, sy = 1;
        private final Deque<float[]> stack = new ArrayDeque<>();

        RecordingCanvas(int width, int height) {
            super(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
        }

        @Override public int save() { stack.push(new float[]{tx, ty, sx, sy}); return super.save(); }

        @Override public void restore() {
            if (!stack.isEmpty()) { float[] m = stack.pop(); tx = m[0]; ty = m[1]; sx = m[2]; sy = m[3]; }
            super.restore();
        }

        /**
         * The stack holds one entry per save(), so the save count is its size plus one: after two
         * saves, restoreToCount(2) pops one.
         */
        @Override public void restoreToCount(int count) {
            while (stack.size() > Math.max(0, count - 1)) restore();
        }

        /**
         * Offsets are stored in page units: after scale(2, 2), translate(10, 0) adds 20 to tx.
         * Rotation and skew are not tracked.
         */
        @Override public void translate(float dx, float dy) { tx += dx * sx; ty += dy * sy; super.translate(dx, dy); }

        @Override public void scale(float x, float y) { sx *= x; sy *= y; super.scale(x, y); }

        private float px(float x) { return tx + x * sx; }
        private float py(float y) { return ty + y * sy; }

        private void text(String s, float x, float y, Paint paint) {
            final float fx = px(x), fy = py(y), size = paint.getTextSize() * sy;
            final boolean bold = paint.isFakeBoldText() || (paint.getTypeface() != null && paint.getTypeface().isBold());
            final String clean = winAnsi(s);
            final float width = paint.measureText(s) * sx;
            final Paint.Align align = paint.getTextAlign();
            final int color = paint.getColor();
            ops.add((pdf, cs, h) -> {
                if (clean.trim().isEmpty()) return;
                float x0 = align == Paint.Align.CENTER ? fx - width / 2 : align == Paint.Align.RIGHT ? fx - width : fx;
                cs.beginText();
                cs.setNonStrokingColor(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f);
                cs.setFont(bold ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA, size > 0 ? size : 10);
                cs.newLineAtOffset(x0, h - fy);
                cs.showText(clean);
                cs.endText();
            });
        }

        /**
         * PDFBox's standard Helvetica encodes only WinAnsi text, so characters outside printable
         * ASCII, 160 to 255 and the euro sign become '?', and line breaks and tabs become spaces.
         */
        private static String winAnsi(String s) {
            StringBuilder b = new StringBuilder();
            for (char c : s.toCharArray()) {
                if (c == '\n' || c == '\r' || c == '\t') b.append(' ');
                else if (c == '\u20ac' || (c >= 32 && c < 127) || (c >= 160 && c <= 255)) b.append(c);
                else b.append('?');
            }
            return b.toString();
        }

        @Override public void drawText(String text, float x, float y, Paint paint) {
            text(text, x, y, paint); super.drawText(text, x, y, paint);
        }

        @Override public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            text(text.substring(start, end), x, y, paint); super.drawText(text, start, end, x, y, paint);
        }

        @Override public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            text(text.subSequence(start, end).toString(), x, y, paint); super.drawText(text, start, end, x, y, paint);
        }

        @Override public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            text(new String(text, index, count), x, y, paint); super.drawText(text, index, count, x, y, paint);
        }

        @Override public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                          float x, float y, boolean isRtl, Paint paint) {
            text(new String(text, index, count), x, y, paint);
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }

        @Override public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                          float x, float y, boolean isRtl, Paint paint) {
            text(text.subSequence(start, end).toString(), x, y, paint);
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }

        private void shape(final float x0, final float y0, final float x1, final float y1, final Paint paint, final boolean line) {
            final float ax = px(x0), ay = py(y0), bx = px(x1), by = py(y1);
            final int color = paint.getColor();
            final boolean fill = !line && paint.getStyle() != Paint.Style.STROKE;
            final float stroke = Math.max(0.1f, paint.getStrokeWidth());
            ops.add((pdf, cs, h) -> {
                float r = ((color >> 16) & 255) / 255f, g = ((color >> 8) & 255) / 255f, b = (color & 255) / 255f;
                if (line) {
                    cs.setStrokingColor(r, g, b); cs.setLineWidth(stroke);
                    cs.moveTo(ax, h - ay); cs.lineTo(bx, h - by); cs.stroke();
                } else {
                    cs.addRect(Math.min(ax, bx), h - Math.max(ay, by), Math.abs(bx - ax), Math.abs(by - ay));
                    if (fill) { cs.setNonStrokingColor(r, g, b); cs.fill(); }
                    else { cs.setStrokingColor(r, g, b); cs.setLineWidth(stroke); cs.stroke(); }
                }
            });
        }

        @Override public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            shape(startX, startY, stopX, stopY, paint, true); super.drawLine(startX, startY, stopX, stopY, paint);
        }

        @Override public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            shape(left, top, right, bottom, paint, false); super.drawRect(left, top, right, bottom, paint);
        }

        @Override public void drawRect(RectF r, Paint paint) {
            shape(r.left, r.top, r.right, r.bottom, paint, false); super.drawRect(r, paint);
        }

        @Override public void drawRect(Rect r, Paint paint) {
            shape(r.left, r.top, r.right, r.bottom, paint, false); super.drawRect(r, paint);
        }

        private void image(Bitmap bitmap, float left, float top, float right, float bottom) {
            if (bitmap == null) return;
            final int w = bitmap.getWidth(), hgt = bitmap.getHeight();
            final int[] argb = new int[w * hgt];
            bitmap.getPixels(argb, 0, w, 0, 0, w, hgt);
            final float ax = px(left), ay = py(top), bx = px(right), by = py(bottom);
            ops.add((pdf, cs, h) -> {
                BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_ARGB);
                img.setRGB(0, 0, w, hgt, argb, 0, w);
                cs.drawImage(LosslessFactory.createFromImage(pdf, img), ax, h - by, bx - ax, by - ay);
            });
        }

        @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            if (bitmap != null) image(bitmap, left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
            super.drawBitmap(bitmap, left, top, paint);
        }

        @Override public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            image(bitmap, dst.left, dst.top, dst.right, dst.bottom); super.drawBitmap(bitmap, src, dst, paint);
        }

        @Override public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            image(bitmap, dst.left, dst.top, dst.right, dst.bottom); super.drawBitmap(bitmap, src, dst, paint);
        }
    }
}
