/*
 * Empty type passed to BasePresenter and kept as its view.
 */
package com.xm.supers;

public class BaseView {
}
