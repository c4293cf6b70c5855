// Stand-in for the game platform's client library (com.brareno.core): the social networks a member can connect.
package com.brareno.core.model;

public enum SnsService {
	FB, TWT, WEIBO, KAIXIN
}
