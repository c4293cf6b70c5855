// Stand-in for the game platform's client library (com.brareno.core): log levels of PPConfig.
package com.brareno.core;

public enum LogLevel {
	DEBUG, INFO, WARN, ERROR, NONE
}
