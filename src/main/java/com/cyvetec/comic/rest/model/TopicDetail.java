/*
 * Models one topic: its comic list, counters, author data, category tags and a sort flag. It can
 * be filled from JSON or copied from a MixTopic or a Topic, and each copy constructor takes only
 * part of the fields. The sort value decides which end of comics getFirstComic returns. The
 * remaining members are plain accessors that keep no shared state beyond the fields.
 */
package com.cyvetec.comic.rest.model;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class TopicDetail extends BaseModel {

	/**
	 * isReverseOrder compares sort with these codes. Because an int field starts at 0, a
	 * TopicDetail whose sort is never set counts as reverse order.
	 */
	public static final int SORT_ORDER_REVERSE = 0;

	public static final int SORT_ORDER_POSITIVE = 1;

	public static final int SORT_ACTION_AUTO_LOAD = 0;

	public static final int SORT_ACTION_MANUAL_LOAD = 1;

	/**
	 * Starts as an empty list rather than null. setComics can still replace it with any list.
	 */
	private List<ComicBrief> comics = new ArrayList<>();

	private int comics_count;

	private long comments_count;

	private String cover_image_url;

	private long created_at;

	private String description;

	private long id;

	private boolean is_favourite;

	private long label_id;

	private long likes_count;

	private int order;


	private int sort;


	private long fav_count;

	private String title;

	private long updated_at;

	private String update_status;

	private String update_day;

	/**
	 * Defaults to true. The MixTopic constructor leaves it that way; only the Topic constructor
	 * copies a value.
	 */
	private boolean is_free = true;

	private User user;

	@SerializedName("view_count") private long viewCount;

	private String[] category;


	private List<User> related_authors;

	/**
	 * Gives description, title, user and category non-null values. cover_image_url, update_status,
	 * update_day and related_authors stay null.
	 */
	public TopicDetail() {
		this.description = "";
		this.title = "";
		this.user = new User();
		this.category = new String[0];
	}

	/**
	 * Copies only counters, text, user and category. The id comes from getTarget_id. comics stays
	 * the empty list, sort stays 0 (reverse) and is_free stays true.
	 */
	public TopicDetail(MixTopic mixTopic) {
		this.comments_count = mixTopic.getComments_count();
		this.description = mixTopic.getDescription();
		this.id = mixTopic.getTarget_id();
		this.title = mixTopic.getTitle();
		this.user = mixTopic.getUser();
		this.comments_count = mixTopic.getComments_count();
		this.likes_count = mixTopic.getLikes_count();
		this.category=mixTopic.getCategory();
	}

	/**
	 * Copies most topic fields. fav_count, label_id, sort, update_status, update_day and
	 * related_authors keep their defaults, and comics stays empty.
	 */
	public TopicDetail(Topic topic) {
		this.comics_count = topic.getComics_count();
		this.comments_count = topic.getComments_count();
		this.cover_image_url = topic.getCover_image_url();
		this.created_at = topic.getCreated_at();
		this.description = topic.getDescription();
		this.id = topic.getId();
		this.is_favourite = topic.is_favourite();
		this.likes_count = topic.getLikes_count();
		this.order = topic.getOrder();
		this.title = topic.getTitle();
		this.updated_at = topic.getUpdated_at();
		this.user = topic.getUser();
		this.viewCount = topic.getView_count();
		this.category = topic.getCategory();
		this.is_free = topic.isFree();
	}

	public List<ComicBrief> getComics() {
		return comics;
	}

	public void setComics(List<ComicBrief> comics) {
		this.comics = comics;
	}

	public int getComics_count() {
		return comics_count;
	}

	public void setComics_count(int comics_count) {
		this.comics_count = comics_count;
	}

	public long getComments_count() {
		return comments_count;
	}

	public void setComments_count(long comments_count) {
		this.comments_count = comments_count;
	}

	public String getCover_image_url() {
		return cover_image_url;
	}

	public void setCover_image_url(String cover_image_url) {
		this.cover_image_url = cover_image_url;
	}

	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getFav_count() {
		return fav_count;
	}

	public void setFav_count(long fav_count) {
		this.fav_count = fav_count;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean is_favourite() {
		return is_favourite;
	}

	public void setIs_favourite(boolean is_favourite) {
		this.is_favourite = is_favourite;
	}

	public long getLabel_id() {
		return label_id;
	}

	public void setLabel_id(long label_id) {
		this.label_id = label_id;
	}

	public long getLikes_count() {
		return likes_count;
	}

	public void setLikes_count(long likes_count) {
		this.likes_count = likes_count;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getSort() {
		return sort;
	}

	/**
	 * True when sort is 0, including when it was never set. Every other value, not only 1, counts
	 * as positive order.
	 */
	public boolean isReverseOrder() {
		return sort == SORT_ORDER_REVERSE;
	}

	/**
	 * Returns null for an empty comic list. Otherwise the sort flag picks the end: for comics [c1,
	 * c2, c3], sort 0 gives c3 (the last element) and sort 1 gives c1.
	 */
	public ComicBrief getFirstComic() {
		ComicBrief firstComic;
		if (Utility.isEmpty(comics)) {
			return null;
		}

		if (isReverseOrder()) {
			firstComic = comics.get(comics.size() - 1);
		} else {
			firstComic = comics.get(0);
		}
		return firstComic;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}

	public String getUpdate_status() {
		return update_status;
	}

	public void setUpdate_status(String update_status) {
		this.update_status = update_status;
	}

	public String getUpdate_day() {
		return update_day;
	}

	public void setUpdate_day(String update_day) {
		this.update_day = update_day;
	}

	public void setIs_free(boolean is_free) {
		this.is_free = is_free;
	}

	public boolean is_free() {
		return is_free;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}

	/**
	 * 获取主题标签
	 */
	public String[] getCategory() {
		return category;
	}

	public void setCategory(String[] category) {
		this.category = category;
	}

	/**
	 * 主题作者们
	 */
	public List<User> getRelated_authors() {
		return related_authors;
	}

	public void setRelated_authors(List<User> related_authors) {
		this.related_authors = related_authors;
	}
}
