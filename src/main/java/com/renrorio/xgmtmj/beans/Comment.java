/*
 * Holds one comment's author name, avatar URL, time and text as Strings. CommentListAdapter shows
 * each of them exactly as stored, without parsing or formatting.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 评论：img为头像
 */
public class Comment {
	private String name;
	private String img;
	private String time;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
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

}
