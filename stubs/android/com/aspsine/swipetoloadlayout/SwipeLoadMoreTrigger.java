// Stand-in for the SwipeToLoadLayout library's load-more footer callback.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
