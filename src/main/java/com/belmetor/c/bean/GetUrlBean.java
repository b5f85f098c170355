package com.belmetor.c.bean;

/**
 * 链接预览. logoName is a string resource name, logoRes a drawable name (both looked up with
 * Res); the bean is cached as JSON under its URL.
 */
public class GetUrlBean {
	private String title;
	private String description;
	private String price;
	private String rank;
	private String logoName;
	private String logoRes;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getLogoName() {
		return logoName;
	}

	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	public String getLogoRes() {
		return logoRes;
	}

	public void setLogoRes(String logoRes) {
		this.logoRes = logoRes;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
