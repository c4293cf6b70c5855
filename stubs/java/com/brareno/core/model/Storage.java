// Stand-in for the game platform's client library (com.brareno.core): a value kept in the platform's key-value storage.
package com.brareno.core.model;

import java.io.Serializable;

public class Storage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** MEMBER: the member's own values for this app; APP: values the app shares among its members. */
	public enum StorageType {
		MEMBER, APP
	}

	public final StorageType type;
	public final String key;
	public final String data;

	public Storage(StorageType type, String key, String data) {
		this.type = type;
		this.key = key;
		this.data = data;
	}
}
