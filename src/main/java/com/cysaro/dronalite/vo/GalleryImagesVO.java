package com.cysaro.dronalite.vo;

import java.io.Serializable;

/**
 * One image of a gallery, newsletter or article. id is the content cid, a dot and the position.
 * image_display_index keeps the key name the content parser reads, so stored JSON parses back the
 * same. DataVO holds a list of these and is serialized, so this class stays Serializable. Strings
 * start as "".
 */
public class GalleryImagesVO implements Serializable {

	private String id = "";
	private int index;
	private String image_url = "";
	private String image_caption = "";
	private String image_id = "";
	private String image_thumb_url = "";
	private String image_display_index = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getImage_caption() {
		return image_caption;
	}

	public void setImage_caption(String image_caption) {
		this.image_caption = image_caption;
	}

	public String getImage_id() {
		return image_id;
	}

	public void setImage_id(String image_id) {
		this.image_id = image_id;
	}

	public String getImage_thumb_url() {
		return image_thumb_url;
	}

	public void setImage_thumb_url(String image_thumb_url) {
		this.image_thumb_url = image_thumb_url;
	}

	public String getImage_display_index() {
		return image_display_index;
	}

	public void setImage_display_index(String image_display_index) {
		this.image_display_index = image_display_index;
	}
}
