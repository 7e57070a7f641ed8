// Stand-in for the SwipeToLoadLayout library's refresh header callback.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
