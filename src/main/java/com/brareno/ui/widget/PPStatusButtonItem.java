package com.brareno.ui.widget;

/**
 * Row item with a title and a two-state button.
 */
public interface PPStatusButtonItem {
	String getButtonText();

	String getTitle();

	boolean isSelected();
}
