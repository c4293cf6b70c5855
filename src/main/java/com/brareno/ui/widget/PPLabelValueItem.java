package com.brareno.ui.widget;

/**
 * Row item with a label and its value.
 */
public interface PPLabelValueItem {
	String getLabel();

	String getValue();
}
