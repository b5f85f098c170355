// Stand-in for the Hyphenate chat SDK's EMImageMessageBody: a picture, with its local file, its uploaded URL and its thumbnail.
package com.hyphenate.chat;

import java.io.File;

/**
 * 图片消息体。发送时 localUrl 是本地文件，上传后 remoteUrl 是服务器地址；
 * 收到的图片由 EMChatManager.downloadThumbnail 把缩略图下载到 thumbnailLocalPath。
 */
public class EMImageMessageBody extends EMMessageBody {

	private String localUrl;
	private String remoteUrl;
	private String thumbnailUrl;
	private String thumbnailLocalPath;

	public EMImageMessageBody(File imageFile) {
		localUrl = imageFile.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String thumbnailLocalPath() {
		return thumbnailLocalPath;
	}

	public void setThumbnailLocalPath(String thumbnailLocalPath) {
		this.thumbnailLocalPath = thumbnailLocalPath;
	}
}
