// Stand-in for the pull-to-refresh widget (com.cjj MaterialRefreshLayout library), handed on to the support
// library's SwipeRefreshLayout. The wave and overlay looks of the original have no counterpart there.
package com.cjj;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class MaterialRefreshLayout extends SwipeRefreshLayout {

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressColors(int[] colors) {
        setColorSchemeColors(colors);
    }

    public void setIsOverLay(boolean isOverLay) {
    }

    public void setWaveShow(boolean isShowWave) {
    }

    public void setMaterialRefreshListener(final MaterialRefreshListener listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(MaterialRefreshLayout.this);
            }
        });
    }

    public void finishRefresh() {
        setRefreshing(false);
    }
}
