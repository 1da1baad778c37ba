package com.eldalia.dragonphotowallpapers;

import java.io.Serializable;

/**
 * One photo: its original url, the thumbnail and detail links, its size and the file name that a
 * download is saved under. Favorites also carry their database id.
 */
public class ImageItem implements Serializable {
	private int id;
	private String url;
	private String urlThumb;
	private String urlDetail;
	private int width;
	private int height;
	private String name;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlThumb() {
		return urlThumb;
	}

	public void setUrlThumb(String urlThumb) {
		this.urlThumb = urlThumb;
	}

	public String getUrlDetail() {
		return urlDetail;
	}

	public void setUrlDetail(String urlDetail) {
		this.urlDetail = urlDetail;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	/**
	 * The file name is the last segment of the url.
	 */
	public void setName() {
		name = url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * The type is the url's extension, such as "jpg".
	 */
	public void setTypeImage() {
		type = url.substring(url.lastIndexOf(".") + 1);
	}
}
