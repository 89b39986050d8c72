// Stand-in for com.google.android.material.tabs.TabLayout: a row of equal-width tab labels, one of them selected.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout in this stub; the library's TabLayout is a HorizontalScrollView whose tabs can
 * scroll.
 */
public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        indicatorPaint.setColor(theme.getColor(0, Color.DKGRAY));
        theme.recycle();
    }

    public Tab newTab() {
        return new Tab(this);
    }

    /** Adds the tab at the end of the row; the first tab added is selected. */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (selected == null) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        tabs.clear();
        removeAllViews();
        selected = null;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /** Selects the tab and tells the listeners; selecting the selected tab again changes nothing. */
    public void selectTab(Tab tab) {
        // Reselecting does nothing here; the library calls onTabReselected on its listeners.
        if (tab == null || tab == selected) {
            return;
        }
        selected = tab;
        for (Tab each : tabs) {
            each.view.setSelected(each == tab);
        }
        invalidate();
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onTabSelected(tab);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** Draws the selection line under the selected tab. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected != null) {
            float lineHeight = 2 * getResources().getDisplayMetrics().density;
            View view = selected.view;
            canvas.drawRect(view.getLeft(), getHeight() - lineHeight, view.getRight(), getHeight(), indicatorPaint);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);
    }

    public static class Tab {
        final TextView view;
        int position = -1;

        Tab(TabLayout parent) {
            Context context = parent.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextAppearance(android.R.style.TextAppearance_Material_Button);
            view.setMinHeight(Math.round(48 * density));
            view.setPadding(Math.round(12 * density), 0, Math.round(12 * density), 0);
            // The selected label is in the accent colour, the others in the usual text colour.
            int normal = view.getCurrentTextColor();
            view.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{parent.indicatorPaint.getColor(), normal}));
            view.setOnClickListener(v -> parent.selectTab(this));
        }

        /** Sets the label from a string resource. */
        public Tab setText(int textRes) {
            view.setText(textRes);
            return this;
        }
    }
}
