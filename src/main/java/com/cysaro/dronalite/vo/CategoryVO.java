/*
 * Holds the metadata for one entry in a nested set of entries. That covers identity and text, zip
 * package download details, ratings, per-orientation flags, status-bar settings and folder
 * membership. All state sits in private fields behind plain getters and setters, none of which
 * validate input or update another field. Child entries live in two lists of the same type,
 * created empty on first read. The whole tree can be serialized as one object graph, and `clone`
 * gives a shallow copy.
 */
package com.cysaro.dronalite.vo;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.FileDownloadListener;

public class CategoryVO implements Serializable, Cloneable,FileDownloadListener {
    /**
     * Fixed so that stored instances still read back after fields are added. Changing this value
     * makes Java reject older serialized data with an `InvalidClassException`.
     */
    private static final long serialVersionUID = 1L;

	/**
	 * String fields start as "" so getters return non-null by default, but every setter stores
	 * whatever it is given, including null.
	 */
	private String categoryId = "";
	private String name = "";
	private String imageUrl = "";
	/**
	 * Kept as a String, so any numeric ordering has to parse it first. Compared as text, "1000"
	 * sorts before "200".
	 */
	private String displayIndex = "1000";
	private String description = "";
	private String designation = "";
	private String type = "";
	private boolean newCategory = false;
	private boolean hide = false;
	private boolean downloadZip = false;
	/**
	 * Has no initializer, so it is null until set, unlike the other String fields, which start as
	 * "".
	 */
	private String moduleCount;
	private boolean zipDownloaded = false;
	private boolean deleteCategory;
	private boolean newCatContent;
	private boolean isSeen;
	private boolean downloadImage;

	private String last_add_content_date = "";
	private String cat_modify_date = "";
	private String image_path = "";

	private String zip_downlaod_type = "";
	private String zip_web_link="";
	/**
	 * An int, so a size above 2147483647 cannot be held here.
	 */
	private int    zip_size = 0;

	private String zip_version_code="";
	private String old_zip_version_code="";
	private String subType = "";
	private String package_checksum = "";

	private String plugin_description="";
	private String whats_new="";
	private String supportPhone = "";
	private String supportEmail = "";
	private String nativeDownloadURL="";
	/**
	 * Stored on its own; setting `zip_version_code` or `old_zip_version_code` never changes this
	 * flag, and nothing here compares the two codes.
	 */
	private boolean isNewVersion;
	private double averageRating = 0;
	private int    totalRating = 0;
	private int    myRating = 0;
	/**
	 * Independent of the boolean `hide`; the two can disagree, and neither setter touches the
	 * other.
	 */
	private int    isHidden = 0;
	
	/**
	 * The four orientation flags default to 0, and no range is enforced, so any int value is
	 * stored as given.
	 */
	private int    isPhoneLandscape = 0;
	private int    isPhonePortrait  = 0;
	private int    isTabletLandscape= 0;
	private int    isTabletPortrait = 0;
    private String openCode = "";

    private String supportedplatform = "";
	
	private String status_bar_visibility = "";
	private String status_bar_color = "";
	private int myFavorite = 0;
	/**
	 * Starts non-null, but `setCidArray` can replace it with null, after which `getCidArray`
	 * returns null.
	 */
	private ArrayList<String> cidArray = new ArrayList<String>();
	private int zip_download_count = 0;
	private boolean disableCopy;
	private boolean disableScreenshot;
	
	private boolean inFolder;
	/**
	 * Null until set; `setFolderCatId` does not set `inFolder`, so callers keep the two consistent
	 * themselves.
	 */
	private String folderCatId;
	/**
	 * Both child lists stay null until their getter or setter runs; the getters replace null with
	 * a new empty list.
	 */
	private ArrayList<CategoryVO> categoryarray;
	private ArrayList<CategoryVO> actionarray;
	
	public int getTotalRating() {
		return totalRating;
	}

	public void setTotalRating(int totalRating) {
		this.totalRating = totalRating;
	}

	public double getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(double averageRating) {
		this.averageRating = averageRating;
	}

	public int getMyRating() {
		return myRating;
	}

	public void setMyRating(int myRating) {
		this.myRating = myRating;
	}

	public String getSupportPhone() {
		return supportPhone;
	}

	public void setSupportPhone(String supportPhone) {
		this.supportPhone = supportPhone;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}
	public String getNativeDownloadURL() {
		return nativeDownloadURL;
	}

	public void setNativeDownloadURL(String nativeDownloadURL) {
		this.nativeDownloadURL = nativeDownloadURL;
	}
	public int getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}
    public String getOpenCode() {
        return openCode;
    }

    public void setOpenCode(String openCode) {
        this.openCode = openCode;
    }
	
	public int getIsPhoneLandscape() {
		return isPhoneLandscape;
	}

	
	public void setIsPhoneLandscape(int isPhoneLandscape) {
		this.isPhoneLandscape = isPhoneLandscape;
	}

	
	public int getIsPhonePortrait() {
		return isPhonePortrait;
	}

	
	public void setIsPhonePortrait(int isPhonePortrait) {
		this.isPhonePortrait = isPhonePortrait;
	}

	
	public int getIsTabletLandscape() {
		return isTabletLandscape;
	}

	
	public void setIsTabletLandscape(int isTabletLandscape) {
		this.isTabletLandscape = isTabletLandscape;
	}

	
	public int getIsTabletPortrait() {
		return isTabletPortrait;
	}

	
	public void setIsTabletPortrait(int isTabletPortrait) {
		this.isTabletPortrait = isTabletPortrait;
	}
	
	public int getMyFavorite() {
		return myFavorite;
	}

	public void setMyFavorite(int myFavorite) {
		this.myFavorite = myFavorite;
	}



	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getZipWebLink() {
		return zip_web_link;
	}
	public void setZipWebLink(String zipWebLink) {
		zip_web_link = zipWebLink;
	}
	public String getZipDownloadType() {
		return zip_downlaod_type;
	}
	public void setZipDownloadType(String zipDownloadType) {
		zip_downlaod_type = zipDownloadType;
	}
	public int getZipSize() {
		return zip_size;
	}
	public void setZipSize(int zipSize) {
		zip_size = zipSize;
	}
	
	public int getZip_download_count() {
		return zip_download_count;
	}

	public void setZip_download_count(int zip_download_count) {
		this.zip_download_count = zip_download_count;
	}


	public String getZipVersionCode() {
		return zip_version_code;
	}
	public void setZipVersionCode(String zipVersionCode) {
		zip_version_code = zipVersionCode;
	}
	public String getOldZipVersionCode() {
		return old_zip_version_code;
	}
	public void setOldZipVersionCode(String oldZipVersionCode) {
		old_zip_version_code = oldZipVersionCode;
	}
	
	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getPackage_checksum() {
		return package_checksum;
	}

	public void setPackage_checksum(String checksum) {
		this.package_checksum = checksum;
	}
	
	public String getPlugin_description() {
		return plugin_description;
	}
	public void setPlugin_description(String plugin_description) {
		this.plugin_description = plugin_description;
	}
	
	public String getWhats_new() {
		return whats_new;
	}

	public void setWhats_new(String whats_new) {
		this.whats_new = whats_new;
	}


	public String getStatus_bar_color() {
		return status_bar_color;
	}

	public void setStatus_bar_color(String status_bar_color) {
		this.status_bar_color = status_bar_color;
	}

	public String getStatus_bar_visibility() {
		return status_bar_visibility;
	}

	public void setStatus_bar_visibility(String status_bar_visibility) {
		this.status_bar_visibility = status_bar_visibility;
	}

	/**
	 * Returns the stored list itself, so adding to the result changes this object's contents.
	 */
	public ArrayList<String> getCidArray() {
		return cidArray;
	}

	public void setCidArray(ArrayList<String> cidArray) {
		this.cidArray = cidArray;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getModuleCount() {
		return moduleCount;
	}

	public void setModuleCount(String moduleCount) {
		this.moduleCount = moduleCount;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public String getDisplayIndex() {
		return displayIndex;
	}

	public void setDisplayIndex(String displayIndex) {
		this.displayIndex = displayIndex;
	}

	/**
	 * The three listener callbacks have empty bodies, so a download event passed to this object
	 * leaves `zipDownloaded`, `zip_download_count` and all other fields unchanged.
	 */
	@Override
	public void onFileDownloadStarted() {
	}

	@Override
	public void onFileDownloadComplete(Integer value, Context context,
			String cat_id) {
	}

	@Override
	public void onFileDownloadCancel() {
	}

	
	public boolean isNewCategory() {
		return newCategory;
	}

	public void setNewCategory(boolean newCategory) {
		this.newCategory = newCategory;
	}

	public String getLast_add_content_date() {
		return last_add_content_date;
	}

	public void setLast_add_content_date(String last_add_content_date) {
		this.last_add_content_date = last_add_content_date;
	}

	public String getCat_modify_date() {
		return cat_modify_date;
	}

	public void setCat_modify_date(String cat_modify_date) {
		this.cat_modify_date = cat_modify_date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isNewCatContent() {
		return newCatContent;
	}

	public void setNewCatContent(boolean newCatContent) {
		this.newCatContent = newCatContent;
	}
	
	public boolean isSeen() {
		return isSeen;
	}

	public void setSeen(boolean isSeen) {
		this.isSeen = isSeen;
	}

	public boolean isDownloadImage() {
		return downloadImage;
	}

	public void setDownloadImage(boolean downloadImage) {
		this.downloadImage = downloadImage;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public boolean isDeleteCategory() {
		return deleteCategory;
	}

	public void setDeleteCategory(boolean deleteCategory) {
		this.deleteCategory = deleteCategory;
	}

	public boolean isDownloadZip() {
		return downloadZip;
	}

	public void setDownloadZip(boolean downloadZip) {
		this.downloadZip = downloadZip;
	}

	public boolean isZipDownloaded() {
		return zipDownloaded;
	}

	public void setZipDownloaded(boolean zipDownloaded) {
		this.zipDownloaded = zipDownloaded;
	}

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public void setNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
	}

	/**
	 * Creates the list on first use and keeps it. For example, after `setCategoryarray(null)`,
	 * this call stores and returns a new empty list, and later calls return that same list.
	 */
	public ArrayList<CategoryVO> getCategoryarray() {
		if(categoryarray == null){
			categoryarray = new ArrayList<CategoryVO>();
		}
		return categoryarray;
	}

	/**
	 * Same lazy creation as `getCategoryarray`, applied to the action entries.
	 */
	public ArrayList<CategoryVO> getActionarray() {
		if(actionarray == null){
			actionarray = new ArrayList<CategoryVO>();
		}
		return actionarray;
	}

	// Used by the stored meta's deserializer (DBManager.getMetaData), which fills a folder's items
	// through setters.
	public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
		this.categoryarray = categoryarray;
	}

	public void setActionarray(ArrayList<CategoryVO> actionarray) {
		this.actionarray = actionarray;
	}

	public boolean isDisableCopy() {
		return disableCopy;
	}

	public void setDisableCopy(boolean disableCopy) {
		this.disableCopy = disableCopy;
	}

	public boolean isDisableScreenshot() {
		return disableScreenshot;
	}

	public void setDisableScreenshot(boolean disableScreenshot) {
		this.disableScreenshot = disableScreenshot;
	}

	/**
	 * `Object.clone` copies field values only, so the clone shares `cidArray`, `categoryarray` and
	 * `actionarray` with the original. Editing a child list through either object shows in both.
	 * Since the class is Cloneable, the declared exception is not thrown here.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		 return super.clone();	
	}

	public boolean isInFolder() {
		return inFolder;
	}

	public void setInFolder(boolean inFolder) {
		this.inFolder = inFolder;
	}

	public String getFolderCatId() {
		return folderCatId;
	}

	public void setFolderCatId(String folderCatId) {
		this.folderCatId = folderCatId;
	}

    public String getSupportedplatform() {
        return supportedplatform;
    }

    /**
     * Unlike most setters here, this assigns without `this.`, which works because the parameter
     * name differs from the field.
     */
    public void setSupportedplatform(String suppPlat) {
        supportedplatform = suppPlat;
    }
}
