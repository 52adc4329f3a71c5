/*
 * Holds one notice as plain text fields set one by one. Title, time and content are read back for
 * display, while type is only stored, since it has no getter.
 */
package com.albemex.jsqj.bd;

/**
 * One notice in the lock-screen list of WindowDialogActivity.
 */
public class NoticeInfo {
	private String title;
	private String time;
	private String content;
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(int type) {
		this.type = type;
	}
}
