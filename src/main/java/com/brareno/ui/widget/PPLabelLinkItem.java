package com.brareno.ui.widget;

/**
 * Row item that shows a label and opens a link.
 */
public interface PPLabelLinkItem {
	int getLabelRes();
}
