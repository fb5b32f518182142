/*
 * Keeps a horizontally scrolling row of tab titles in step with a ViewPager. setViewPager fills a
 * TabStrip with one TextView per adapter page and registers an InternalViewPagerListener. That
 * listener moves the strip's indicator and scrolls this view on each pager callback, then passes
 * the callback on to any listener given through setOnPageChangeListener. A tap on a tab goes back
 * through the pager via TabClickListener, so the pager alone decides the current page.
 * setDistributeEvenly is read only while tabs are built, so it has to be called before
 * setViewPager.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Barra delle schede da mettere sopra un ViewPager: una TextView per pagina (titolo da
 * getPageTitle), un indicatore colorato sotto la scheda selezionata che segue lo scorrimento, e
 * il tocco su una scheda porta il pager a quella pagina. setViewPager va chiamato dopo che il
 * pager ha il suo adapter.
 */
public class SlidingTabLayoutSwipeTab extends HorizontalScrollView {

    /**
     * Gap in dips kept before the tab being scrolled to, so part of the previous tab stays in
     * view; the constructor converts it to pixels once.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private int mTitleOffset;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    /**
     * Outside listener to which InternalViewPagerListener forwards every pager callback after
     * updating the tabs; may be null.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private InternalViewPagerListener mInternalListener;
    /**
     * Only child of this scroll view; it holds the tab views in adapter order, so a child index
     * equals a page index.
     */
    private final TabStrip mTabStrip;

    public SlidingTabLayoutSwipeTab(Context context) {
        this(context, null);
    }

    public SlidingTabLayoutSwipeTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayoutSwipeTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the full width when the tabs are narrower than the view, which
        // the weight-1 layout of setDistributeEvenly needs to spread the tabs.
        setFillViewport(true);
        // Example: with density 2.0, 24 dips become 48 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Con true ogni scheda prende la stessa larghezza (peso 1).
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Colori dell'indicatore, usati a rotazione per le schede.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped and the listener is taken off the previous pager first, so
        // switching pagers neither duplicates tabs nor leaves the old pager driving this view;
        // passing null only clears.
        mTabStrip.removeAllViews();
        if (mViewPager != null && mInternalListener != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
            mInternalListener = null;
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            mInternalListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(mInternalListener);
            // Tabs come from the adapter present at this moment; a pager without an adapter leaves
            // the strip empty.
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // LinearLayout.LayoutParams are set here because populateTabStrip casts to that type to
        // apply the weight.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setAllCaps(true);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        final OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabTitleView = createDefaultTabView(getContext());
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share of the strip instead of the
                // width of its text.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabTitleView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            CharSequence titolo = adapter.getPageTitle(i);
            // A null page title becomes an empty tab text.
            tabTitleView.setText(titolo == null ? "" : titolo);
            tabTitleView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabTitleView);
            // Sets only the initial selected state; later changes come from onPageSelected.
            if (i == mViewPager.getCurrentItem()) {
                tabTitleView.setSelected(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Brings the current page's tab into view on attach; scrollToTab relies on the child
        // positions that layout has assigned.
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so that the tab at tabIndex, moved right by positionOffset pixels, sits mTitleOffset
     * from the left edge. An empty strip or an out-of-range index does nothing.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // The first tab at rest stays flush with the edge. Example: tab 3 with left 600 px,
            // offset 0 and mTitleOffset 48 gives scrollTo(552).
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // The scroll follows the swipe by the same fraction of the current tab's width.
            // Example: offset 0.5 on a 200 px tab gives extraOffset 100, half way across that tab.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so that onPageSelected can tell whether a scroll is still in progress.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator and the
            // scroll; only a selection that arrives with no scroll running has to place them here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // The selected state is updated in every case, so exactly one tab is marked selected
            // after each selection.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The index of the tapped view is found by identity among the strip's children and
            // used as the page index.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Contenitore delle schede: disegna la linea di fondo e l'indicatore della scheda selezionata,
     * interpolato durante lo scorrimento.
     */
    private static class TabStrip extends LinearLayout {
        private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
        private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

        private final int mBottomBorderThickness;
        private final Paint mBottomBorderPaint;
        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint;

        private int mSelectedPosition;
        private float mSelectionOffset;
        private int[] mIndicatorColors = new int[]{DEFAULT_SELECTED_INDICATOR_COLOR};

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background; this turns drawing back on for
            // the indicator and the border.
            setWillNotDraw(false);
            final float density = getResources().getDisplayMetrics().density;

            TypedValue outValue = new TypedValue();
            // The border colour is the theme's foreground colour with its alpha replaced by
            // DEFAULT_BOTTOM_BORDER_COLOR_ALPHA.
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
            final int themeForegroundColor = outValue.data;
            int bottomBorderColor = setColorAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

            // With a thickness of 0 dips, the border rectangle drawn in onDraw has no height.
            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(bottomBorderColor);

            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();
        }

        void setSelectedIndicatorColors(int... colors) {
            if (colors != null && colors.length > 0) {
                // A null or empty array is ignored and the previous colours stay; otherwise the
                // array itself is kept, not a copy.
                mIndicatorColors = colors;
            }
            invalidate();
        }

        /**
         * Stores the page and the swipe fraction for onDraw; invalidate schedules the redraw.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();

            if (childCount > 0) {
                View selectedTitle = getChildAt(mSelectedPosition);
                if (selectedTitle != null) {
                    int left = selectedTitle.getLeft();
                    int right = selectedTitle.getRight();
                    // Colours repeat by page index: with 2 colours, tab 2 uses colour 0.
                    int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];

                    // Interpolation runs only mid-swipe and only when a next tab exists, so the
                    // next child fetched below is never missing.
                    if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                        int nextColor = mIndicatorColors[(mSelectedPosition + 1) % mIndicatorColors.length];
                        if (color != nextColor) {
                            color = blendColors(nextColor, color, mSelectionOffset);
                        }
                        View nextTitle = getChildAt(mSelectedPosition + 1);
                        // Both edges move linearly towards the next tab. Example: offset 0.25,
                        // current tab 0–100 and next tab 100–220 give left 25 and right 130.
                        left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                        right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                    }
                    mSelectedIndicatorPaint.setColor(color);
                    canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
                }
            }
            // Drawn after the indicator, across the whole width of the strip.
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);
        }

        private static int setColorAlpha(int color, byte alpha) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * ratio is the share of color1: ratio 0.25 with red 200 in color1 and 0 in color2 gives
         * red 50. Alpha is dropped, because Color.rgb returns an opaque colour.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
