package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One slide of a slide deck. The property names are the keys the content parser reads back from
 * stored JSON (slideTitle, slideImageUrl, slideText, slide_html). DataVO holds a list of these and
 * is serialized, so this class stays Serializable. Title and image URL start as ""; text and html
 * stay null when the server sends none.
 */
public class SlidesVO implements Serializable {

	private String id = "";
	private String slideTitle = "";
	private String slideImageUrl = "";
	private String slideText;
	private String slide_html;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSlideTitle() {
		return slideTitle;
	}

	public void setSlideTitle(String slideTitle) {
		this.slideTitle = slideTitle;
	}

	public String getSlideImageUrl() {
		return slideImageUrl;
	}

	public void setSlideImageUrl(String slideImageUrl) {
		this.slideImageUrl = slideImageUrl;
	}

	public String getSlideText() {
		return slideText;
	}

	public void setSlideText(String slideText) {
		this.slideText = slideText;
	}

	public String getSlide_html() {
		return slide_html;
	}

	public void setSlide_html(String slide_html) {
		this.slide_html = slide_html;
	}
}
