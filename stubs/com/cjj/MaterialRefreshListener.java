// Stand-in for the pull-to-refresh widget's listener (com.cjj MaterialRefreshLayout library): hears a pull.
package com.cjj;

public interface MaterialRefreshListener {
    void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
