package com.xm.supers;

/**
 * Base of the page navigators, which presenters take as their view.
 */
public abstract class BaseNavigator extends BaseView {
}
