/*
 * Lets a view report whether it can still be pulled down or up.
 */
package com.fenrozo.net.pulltorefresh;

public interface Pullable {
    //是否可以再向下拉
    boolean canPullDown();
    //是否可以再向上拉
    boolean canPullUp();
}
