// Stand-in for the emoticon keyboard library's EmoticonBean (with the app's GIF fields): one emoticon.
package com.keyboard.bean;

/**
 * 表情：id 和 GIF 文件地址（可带 "file://"）。
 */
public class EmoticonBean {

	private String gifId;
	private String gifUri;

	public String getGifId() {
		return gifId;
	}

	public void setGifId(String gifId) {
		this.gifId = gifId;
	}

	public String getGifUri() {
		return gifUri;
	}

	public void setGifUri(String gifUri) {
		this.gifUri = gifUri;
	}
}
