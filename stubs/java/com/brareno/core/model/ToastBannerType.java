// Stand-in for the game platform's client library (com.brareno.core): the kinds of toast banner the UI may show.
package com.brareno.core.model;

public enum ToastBannerType {
	Score, Sns, Achievement
}
