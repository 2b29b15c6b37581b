/*
 * Holds the fields of one content item as a mutable bean: mostly String fields that start as "", a
 * few counts and flags, lists of nested items, and further value objects for notification,
 * thank-you and perishable data. Callers fill it through setters and read it back through getters.
 * Each accessor reads or writes one field directly, with no validation or conversion, except the
 * two optional-name getters, which turn null into "". The class is Serializable, so Java's default
 * serialization writes every non-transient field, including each nested object and list element,
 * and these must therefore be Serializable too when non-null.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.AppUtils;

public class DataVO implements Serializable {

	/**
	 * String fields start as "", so getters return an empty string rather than null until a setter
	 * stores something else; a setter given null stores null, because none of the setters check
	 * their argument.
	 */
	private String type="";
	private String cid = "";
	private String feed_id = "";
	private String title ="";
	private String speaker = "";
	private String time = "";
	private String thumburl =  "";
	private String contentUrl = "";
	private String low_url = "";
	private String med_url = "";
	private String high_url = "";
	private String high_size = "";
	private String med_size = "";
	private String low_size = "";
	private String audioUrl = "";
	private String audio_size = "";
	private String pdfUrl = "";
	private String pdf_size = "";
	private String high_thumb = "";
	private String low_thumb = "";
	private String total_result_count = "";
	private String text = "";
	private String text_from = "";
	private String text_source = "";
	private String category = "";
	private String info = "";
	private String html_text = "";
	private String content_Open_Text = "";
	private String modify_date = "";
	private String admin_message = "";
	private String article_source = "";
	private String subType = "";
	private String timeAgo = "";
	private String feedAuthorUserId = "";
	private String content_downloaddate = "";
	/**
	 * Starts at 0; like views, likes and comments below, a primitive long never reads as null, so
	 * an unset value cannot be told apart from a real zero.
	 */
	private long timeStampInMillSec = 0;

	/**
	 * These two flags, isRead and Recommendable start true, while the other boolean fields get
	 * Java's default false, so a freshly built item reports true from isCan_recommend,
	 * isCan_comment, isRead and isRecommendable.
	 */
	private boolean can_recommend = true;
	private boolean can_comment = true;
	private String sharable = "";
	private String date = "";
	private boolean isRead = true;

	/**
	 * The upper-case field is separate from can_recommend; it is read and written only through
	 * isRecommendable and setRecommendable.
	 */
	private boolean Recommendable = true;

	private String optionalName = "";
	private String optionalSubName = "";

	private String venue = "";
	private String quiz_mode = "";
	private String question_mode = "";
	private String attempt_count = "";
	private String text_subtype = "";
	private String noti_id = "";
	private String app_id = "";
	private String app_icon = "";
	private String noti_time_stamp = "";
	private String app_data = "";
	private String app_noti_title = "";
	/**
	 * Each list field starts as a new empty ArrayList, so its getter returns a non-null list until
	 * a setter replaces it; getters return the stored list itself, so a caller adding to it
	 * changes this object.
	 */
	private ArrayList<RecommendedByVO> recommendedBYList = new ArrayList<RecommendedByVO>();

	private ArrayList<QuizPagesVO> _quizList = new ArrayList<QuizPagesVO>();

	private ArrayList<SlidesVO> _slideList = new ArrayList<SlidesVO>();

	private ArrayList<GalleryImagesVO> image_url = new ArrayList<GalleryImagesVO>();

	private ArrayList<FormBuilderVO> control_list = new ArrayList<FormBuilderVO>();

	private long views, likes, comments;
	private boolean isBookMarked, isFav;

	private boolean isNotification = false;
	private String Inbox_id = "";
	private long slideWatchedTime = 0;
	private String slidesSeen = "";
	private boolean is_direct_link = false;
	private boolean can_email = false;

	/**
	 * A nested DataVO stored by setQuizVO by reference; it is null until set, and serializing this
	 * object also writes it and everything it holds.
	 */
	private DataVO oQuizVO;
	/**
	 * No initializer, so unlike most String fields here getGallery_thumb returns null until set.
	 */
	private String gallery_thumb;

	/*DATA AND INFORMATION OF USER WHO WROTE/CREATED THE POST*/
	private String userProfileUrl;
	/**
	 * Like userProfileUrl, these have no initializer and read as null until their setters are
	 * called.
	 */
	private String userPlusCount;
	private String userName;

	/**
	 * Each instance gets its own NotificationsFeedsVO and ThankYouContentVO, so these getters
	 * return non-null objects unless a setter stores null.
	 */
	private NotificationsFeedsVO notificationVo = new NotificationsFeedsVO();
	private ThankYouContentVO thankYouContentVo = new ThankYouContentVO();

	private PerishableVO perishableVO = new PerishableVO();
	private String upNextCid = "";

	/**
	 * Creates a fresh PerishableVO after the field initializer has already made one, so each new
	 * instance ends up with its own non-null PerishableVO.
	 */
	public DataVO() {
		super();

		perishableVO = new PerishableVO();
	}

	public long getTimeStampInMillSec() {
		return timeStampInMillSec;
	}

	public void setTimeStampInMillSec(long timeStampInMillSec) {
		this.timeStampInMillSec = timeStampInMillSec;
	}

	public String getUserProfileUrl() {
		return userProfileUrl;
	}

	public void setUserProfileUrl(String userProfileUrl) {
		this.userProfileUrl = userProfileUrl;
	}

	public  String getUserPlusCount() {
		return userPlusCount;
	}

	public void setUserPlusCount( String userPlusCount) {
		this.userPlusCount = userPlusCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
/*START: COMMON DATA*/
	public String getTimeAgo() {
		return timeAgo;
	}

	public void setTimeAgo(String lengthOfArticle) {
		this.timeAgo = lengthOfArticle;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCid() {
		return cid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}
	public String getSpeaker() {
		return speaker;
	}

	public void setTime(String length) {
		this.time = length;
	}
	public String getTime() {
		return time;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}
	public String getThumburl() {
		return thumburl;
	}

	public void setContentUrl(String videourl) {
		this.contentUrl = videourl;
	}
	public String getContentUrl() {
		return contentUrl;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory() {
		return category;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	public String getInfo() {
		return info;
	}

	public void setSharable(String sharable) {
		this.sharable = sharable;
	}
	public String getSharable() {
		return sharable;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}

	public void setBookMarked(boolean isBookMarked) {
		this.isBookMarked = isBookMarked;
	}
	public boolean isBookMarked() {
		return isBookMarked;
	}
	/*END: COMMON DATA*/

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public PerishableVO getPerishableVO() {
		return perishableVO;
	}

	public void setPerishableVO(PerishableVO perishableVO) {
		this.perishableVO = perishableVO;
	}

	public long getViews() {
		return views;
	}

	public void setViews(long views) {
		this.views = views;
	}

	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public boolean isRecommendable() {
		return Recommendable;
	}

	public void setRecommendable(boolean recommendable) {
		Recommendable = recommendable;
	}

	public ArrayList<RecommendedByVO> getRecommendedBYList() {
		return recommendedBYList;
	}

	public void setRecommendedBYList(ArrayList<RecommendedByVO> recommendedBYList) {
		this.recommendedBYList = recommendedBYList;
	}

	/**
	 * Unlike the other String getters, this turns a null field (possible after
	 * setOptionalName(null)) into "", so callers can use the result without a null check.
	 */
	public String getOptionalName() {
		return optionalName == null ? "":optionalName;
	}

	public void setOptionalName(String optionalName) {
		this.optionalName = optionalName;
	}

	/**
	 * Applies the same null-to-"" substitution as getOptionalName.
	 */
	public String getOptionalSubName() {
		return optionalSubName == null ? "":optionalSubName;
	}

	public void setOptionalSubName(String optionalSubName) {
		this.optionalSubName = optionalSubName;
	}

	/**
	 * Stores the given DataVO by reference, so later changes to that object show through
	 * getQuizVO.
	 */
	public void setQuizVO(DataVO _vo){
		this.oQuizVO = _vo;
	}

	public DataVO getQuizVO(){
		return this.oQuizVO;
	}
	public String getGallery_thumb() {
		return gallery_thumb;
	}

	public void setGallery_thumb(String gallery_thumb) {
		this.gallery_thumb = gallery_thumb;
	}
	public ArrayList<GalleryImagesVO> getImage_url() {
		return image_url;
	}

	public void setImage_url(ArrayList<GalleryImagesVO> _images) {
		this.image_url = _images;
	}

	public String getContent_Open_Text() {
		return content_Open_Text;
	}

	public void setContent_Open_Text(String content_Open_Text) {
		this.content_Open_Text = content_Open_Text;
	}

	public String getModify_date() {
		return modify_date;
	}

	public void setModify_date(String modify_date) {
		this.modify_date = modify_date;
	}

	public long getComments() {
		return comments;
	}

	public void setComments(long comments) {
		this.comments = comments;
	}

	public String getHigh_size() {
		return high_size;
	}

	public void setHigh_size(String high_size) {
		this.high_size = high_size;
	}

	public String getMed_size() {
		return med_size;
	}

	public void setMed_size(String med_size) {
		this.med_size = med_size;
	}

	public String getLow_size() {
		return low_size;
	}

	public void setLow_size(String low_size) {
		this.low_size = low_size;
	}

	public String getAdmin_message() {
		return admin_message;
	}

	public void setAdmin_message(String admin_message) {
		this.admin_message = admin_message;
	}

	public String getArticle_source() {
		return article_source;
	}

	public void setArticle_source(String article_source) {
		this.article_source = article_source;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudio_size() {
		return audio_size;
	}

	public void setAudio_size(String audio_size) {
		this.audio_size = audio_size;
	}

	public String getHigh_thumb() {
		return high_thumb;
	}

	public void setHigh_thumb(String high_thumb) {
		this.high_thumb = high_thumb;
	}

	public String getLow_thumb() {
		return low_thumb;
	}

	public void setLow_thumb(String low_thumb) {
		this.low_thumb = low_thumb;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getPdf_size() {
		return pdf_size;
	}

	public void setPdf_size(String pdf_size) {
		this.pdf_size = pdf_size;
	}

	public String getTotal_result_count() {
		return total_result_count;
	}

	public void setTotal_result_count(String total_result_count) {
		this.total_result_count = total_result_count;
	}
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText_from() {
		return text_from;
	}

	public void setText_from(String text_from) {
		this.text_from = text_from;
	}

	public String getText_source() {
		return text_source;
	}

	public void setText_source(String text_source) {
		this.text_source = text_source;
	}

	public boolean isCan_recommend() {
		return can_recommend;
	}

	public void setCan_recommend(boolean can_recommend) {
		this.can_recommend = can_recommend;
	}

	public boolean isCan_comment() {
		return can_comment;
	}

	public void setCan_comment(boolean can_comment) {
		this.can_comment = can_comment;
	}

	public String getLow_url() {
		return low_url;
	}

	public void setLow_url(String low_url) {
		this.low_url = low_url;
	}

	public String getMed_url() {
		return med_url;
	}

	public void setMed_url(String med_url) {
		this.med_url = med_url;
	}

	public String getHigh_url() {
		return high_url;
	}

	public void setHigh_url(String high_url) {
		this.high_url = high_url;
	}

	public ArrayList<SlidesVO> get_slideList() {
		return _slideList;
	}

	public void set_slideList(ArrayList<SlidesVO> _slideList) {
		this._slideList = _slideList;
	}

	public ArrayList<QuizPagesVO> get_quizList() {
		return _quizList;
	}

	public void set_quizList(ArrayList<QuizPagesVO> _quizList) {
		this._quizList = _quizList;
	}

	

	// Logs the call and returns a fixed marker instead of the field contents
	@Override
	public String toString() {

		// Every call writes a log entry through AppUtils, including implicit calls such as string
		// concatenation with this object or printing it.
		AppUtils.logMessage("d", "JANE SMITH", "TO STRING CALLED");
		
		// Returns the same constant for every instance, so toString output cannot tell two items
		// apart or show any field.
		return "JANE SMITH";
	}

	public long getLikes() {
		return likes;
	}

	public void setLikes(long likes) {
		this.likes = likes;
	}

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getHtml_text() {
		return html_text;
	}

	public void setHtml_text(String html_text) {
		this.html_text = html_text;
	}

	public String getFeedAuthorUserId() {
		return feedAuthorUserId;
	}

	public void setFeedAuthorUserId(String feedAuthorUserId) {
		this.feedAuthorUserId = feedAuthorUserId;
	}

	public String getQuiz_mode() {
		return quiz_mode;
	}

	public void setQuiz_mode(String quiz_mode) {
		this.quiz_mode = quiz_mode;
	}

	public String getQuestion_mode() {
		return question_mode;
	}

	public void setQuestion_mode(String question_mode) {
		this.question_mode = question_mode;
	}

	public String getAttempt_count() {
		return attempt_count;
	}

	public void setAttempt_count(String attempt_count) {
		this.attempt_count = attempt_count;
	}

	public String getContent_downloaddate() {
		return content_downloaddate;
	}

	public void setContent_downloaddate(String content_downloaddate) {
		this.content_downloaddate = content_downloaddate;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public NotificationsFeedsVO getNotificationVo() {
		return notificationVo;
	}

	public void setNotificationVo(NotificationsFeedsVO notificationVo) {
		this.notificationVo = notificationVo;
	}

	public boolean isNotification() {
		return isNotification;
	}

	public void setNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}

	/**
	 * The getter and setter for the capitalised Inbox_id field use the usual getInbox_id and
	 * setInbox_id names.
	 */
	public String getInbox_id() {
		return Inbox_id;
	}

	public void setInbox_id(String inbox_id) {
		Inbox_id = inbox_id;
	}

	public long getSlideWatchedTime() {
		return slideWatchedTime;
	}

	public void setSlideWatchedTime(long slideWatchedTime) {
		this.slideWatchedTime = slideWatchedTime;
	}

	public String getSlidesSeen() {
		return slidesSeen;
	}

	public void setSlidesSeen(String slidesSeen) {
		this.slidesSeen = slidesSeen;
	}

	public boolean isIs_direct_link() {
		return is_direct_link;
	}

	public void setIs_direct_link(boolean is_direct_link) {
		this.is_direct_link = is_direct_link;
	}

	public boolean isCan_email() {
		return can_email;
	}

	public void setCan_email(boolean can_email) {
		this.can_email = can_email;
	}

	public ArrayList<FormBuilderVO> getControl_list() {
		return control_list;
	}

	public void setControl_list(ArrayList<FormBuilderVO> control_list) {
		this.control_list = control_list;
	}

	public ThankYouContentVO getThankYouContentVo() {
		return thankYouContentVo;
	}

	public void setThankYouContentVo(ThankYouContentVO thankYouContentVo) {
		this.thankYouContentVo = thankYouContentVo;
	}

	public String getUpNextCid() {
		return upNextCid;
	}

	public void setUpNextCid(String upNextCid) {
		this.upNextCid = upNextCid;
	}

	/**
	 * Accessors from here on use camelCase names over differently spelled fields, for example
	 * getTextSubtype reads text_subtype and getNotiAppData reads app_data, so search by field name
	 * to find them.
	 */
	public String getTextSubtype() {
		return text_subtype;
	}

	public void setTextSubtype(String text_subtype) {
		this.text_subtype = text_subtype;
	}

	public String getNotiId() {
		return noti_id;
	}

	public void setNotiId(String noti_id) {
		this.noti_id = noti_id;
	}

	public String getAppId() {
		return app_id;
	}

	public void setAppId(String app_id) {
		this.app_id = app_id;
	}

	public String getAppIcon() {
		return app_icon;
	}

	public void setAppIcon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getNotiTimeStamp() {
		return noti_time_stamp;
	}

	public void setNotiTimeStamp(String noti_time_stamp) {
		this.noti_time_stamp = noti_time_stamp;
	}

	public String getNotiAppData() {
		return app_data;
	}

	public void setNotiAppData(String app_data) {
		this.app_data = app_data;
	}

	public String getAppNotiTitle() {
		return app_noti_title;
	}

	public void setAppNotiTitle(String app_noti_title) {
		this.app_noti_title = app_noti_title;
	}
}
