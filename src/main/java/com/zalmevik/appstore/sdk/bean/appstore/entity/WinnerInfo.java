/*
 * Serializable bean that carries one text value, winnerNote, which is read and written only
 * through its getter and setter.
 */
package com.zalmevik.appstore.sdk.bean.appstore.entity;

import java.io.Serializable;

/**
 * @ClassName: WinnerInfo
 * @Description:获奖信息
 * 
 */

public class WinnerInfo implements Serializable{

	private static final long serialVersionUID = -7711112912885799282L;
	
	/**
	 * 
	 * @Fields winnerNote 获奖情况描述
	 */
	private String winnerNote;

	public String getWinnerNote() {
		return winnerNote;
	}

	public void setWinnerNote(String winnerNote) {
		this.winnerNote = winnerNote;
	}
	
	
}
