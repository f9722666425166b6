package com.handmark.pulltorefresh.library.swipe_menu;

/**
 * The menu a SwipeMenuCreator fills in. Only the type is used.
 */
public class SwipeMenu {
}
