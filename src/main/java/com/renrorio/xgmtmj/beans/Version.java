/*
 * Data holder for the server's current release. UpdateUtil puts version in the dialog title and
 * content in its message, falling back to a fixed question when content is empty. It downloads the
 * install package from url.
 */
package com.renrorio.xgmtmj.beans;

/**
 * 服务器上的当前版本：version版本名，url安装包地址，content更新说明
 */
public class Version {
	private String version;
	private String url;
	private String content;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
