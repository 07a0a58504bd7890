// Stand-in for the ActionBar-PullToRefresh library, which no registry serves: a layout whose
// downward drag, begun with its content at the top, starts a refresh, with a progress bar on top.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    void onRefreshStarted(View view);
}
