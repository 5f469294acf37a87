/*
 * Holds one comment's fields as plain strings with getters and setters. Score and created are kept
 * as text, so any parsing is up to the reader.
 */
package com.zalrero.cz.database;

/** A comment on a merchant. */
public class CommentData {

	private String servitem;
	private String created;
	private String nick;
	private String content;
	private String score;

	public String getServitem() {
		return servitem;
	}

	public void setServitem(String servitem) {
		this.servitem = servitem;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
