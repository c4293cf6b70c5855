// Stand-in for the game platform's client library (com.brareno.core): an entry of an app's list of leaderboards.
package com.brareno.core.model;

import java.io.Serializable;

public class LeaderboardMenu implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long boardSrl;
	private final String menuName;
	private final boolean isDefault;
	private final boolean isLeaf;
	private final boolean isUseGeo;

	public LeaderboardMenu(long boardSrl, String menuName, boolean isDefault, boolean isLeaf, boolean isUseGeo) {
		this.boardSrl = boardSrl;
		this.menuName = menuName;
		this.isDefault = isDefault;
		this.isLeaf = isLeaf;
		this.isUseGeo = isUseGeo;
	}

	public long getBoardSrl() {
		return boardSrl;
	}

	public String getMenuName() {
		return menuName;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	public boolean isUseGeo() {
		return isUseGeo;
	}
}
