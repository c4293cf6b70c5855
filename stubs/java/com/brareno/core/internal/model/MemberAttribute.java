// Stand-in for the game platform's client library (com.brareno.core): the member attributes that can be checked and changed.
package com.brareno.core.internal.model;

public enum MemberAttribute {
	EMAIL, NICKNAME, PASSWORD
}
