/*
 * Names the content URI and projection array for each table behind the app's content provider, one
 * nested interface per table. Every URI uses the authority com.cyvetec.comic.provider with the
 * table name as its path. Every column is written as table.column, so it stays unambiguous if a
 * query spans tables. The fields are implicitly public static final, as in any Java interface.
 */
package com.cyvetec.comic.db;

import android.net.Uri;

/**
 * Object: 数据库表字段信息
 */
public interface DBConstants {

    interface AppUpdateNotice {
        /**
         * Rows pair a package_name with a version.
         */
        Uri appUpdateNoticeUri = Uri.parse("content://com.cyvetec.comic.provider/app_update_notice");
        /**
         * A cursor returns columns in projection order, so any read by column index must follow
         * this array's order.
         */
        String[] appUpdateNoticeColumns = {
                "app_update_notice._id", "app_update_notice.package_name", "app_update_notice.version"
        };
    }

    interface MessageNoti {
        Uri messageNotiUri = Uri.parse("content://com.cyvetec.comic.provider/message_noti");
        /**
         * 历史消息列表
         */
        String[] messageNotiColumns = {
                "message_noti._id", "message_noti.title", "message_noti.message_image", "message_noti.description", "message_noti.message_type", "message_noti.action_type", "message_noti.target_id", "message_noti.target_app_url", "message_noti.target_web_url", "message_noti.target_package_name", "message_noti.target_guide_name", "message_noti.notify_at", "message_noti.max_since", "message_noti.since", "message_noti.send_user_id", "message_noti.noti_id", "message_noti.broadcast", "message_noti.target_title"
        };

        /**
         * A one-column projection for reading only notify_at instead of the full message row.
         */
        String[] messageNotiNotifyAtColumns = {
                "message_noti.notify_at"
        };

    }

    interface KKTrack {
        Uri kkTrackUri = Uri.parse("content://com.cyvetec.comic.provider/kktrack");
        /**
         * Besides track_key, status and create_time, each row carries twenty generic columns, c1
         * to c20.
         */
        String[] kkTrackColumns = {
                "kktrack._id", "kktrack.track_key", "kktrack.status", "kktrack.create_time", "kktrack.c1", "kktrack.c2", "kktrack.c3", "kktrack.c4", "kktrack.c5", "kktrack.c6", "kktrack.c7", "kktrack.c8", "kktrack.c9", "kktrack.c10", "kktrack.c11", "kktrack.c12", "kktrack.c13", "kktrack.c14", "kktrack.c15", "kktrack.c16", "kktrack.c17", "kktrack.c18", "kktrack.c19", "kktrack.c20"
        };

    }

    /**
     * 阅读过的comic
     */
    interface ComicRead {
        Uri comicReadUri = Uri.parse("content://com.cyvetec.comic.provider/comic_read");
        /**
         * Pairs read_count with total_count for each comic_id, plus a create_time.
         */
        String[] comicReadColumns = {"comic_read._id", "comic_read.comic_id", "comic_read.read_count", "comic_read.total_count", "comic_read.create_time"};
    }

    /**
     * 专题阅读历史
     */
    interface TopicHistory {
        Uri topicHistoryUri = Uri.parse("content://com.cyvetec.comic.provider/topic_history");
        /**
         * Keeps the read comic and the update comic as separate id and title pairs, next to
         * read_position, read_at_y and account_id.
         */
        String[] topicHistoryColumns = {"topic_history._id", "topic_history.topic_title", "topic_history.topic_image_url", "topic_history.comic_id", "topic_history.comic_title", "topic_history.update_comic_id", "topic_history.update_comic_title", "topic_history.read_position", "topic_history.read_at_y", "topic_history.account_id", "topic_history.read_time", "topic_history.is_readed", "topic_history.is_show", "topic_history.is_free", "topic_history.is_comic_free"
        };
    }

    /**
     * feed json 的图片信息
     */
    interface FeedImage {
        Uri feedImageUri = Uri.parse("content://com.cyvetec.comic.provider/feed_image");
        /**
         * Shares the identity, account_id, feed_source and use_target columns with Feed below.
         */
        String[] feedImageColumns = {"feed_image._id", "feed_image.identity", "feed_image.image_path", "feed_image.qiniu_key", "feed_image.status", "feed_image.rank", "feed_image.account_id", "feed_image.feed_source", "feed_image.use_target"};
    }

    interface Feed {
        Uri feedUri = Uri.parse("content://com.cyvetec.comic.provider/feed");
        /**
         * User fields such as nickname, grade, avatar_url and reg_type are stored in each feed row
         * itself.
         */
        String[] feedColumns = {"feed._id", "feed.user_id", "feed.feed_type", "feed.identity", "feed.image_base", "feed.content", "feed.create_at", "feed.feed_id", "feed.following", "feed.account_id", "feed.is_liked", "feed.likes_count", "feed.comments_count", "feed.updated_at", "feed.share_url", "feed.shared_count", "feed.user_grade", "feed.user_nickname", "feed.user_avatar_url", "feed.user_pub_feed", "feed.user_reg_type", "feed.feed_source", "feed.use_target", "feed.related_topic_id", "feed.related_topic_name", "feed.link_name", "feed.related_link", "feed.link_platform"};
    }

    /**
     * 缓存任务信息
     */
    interface CacheTask {
        Uri cacheTaskUri = Uri.parse("content://com.cyvetec.comic.provider/cache_task");
        /**
         * Lists no _id column, unlike the tables above it, and the same holds for every table from
         * here to the end.
         */
        String[] cacheTaskColumns = {"cache_task.time", "cache_task.status", "cache_task.type", "cache_task.images", "cache_task.total", "cache_task.progress", "cache_task.cached_comic_ids"
        };
    }

    /**
     * 发现页banner
     */
    interface FindBanner {
        Uri findBannerUri = Uri.parse("content://com.cyvetec.comic.provider/find_banner");
        /**
         * No ordering column is listed, so row order depends on how the query is made.
         */
        String[] findBannerColumns = {"find_banner.url", "find_banner.title", "find_banner.type", "find_banner.value"};
    }

    /**
     * 搜索历史
     */
    interface SearchHistory {
        Uri searchHistoryUri = Uri.parse("content://com.cyvetec.comic.provider/search_history");
        /**
         * A single-column projection, so each row holds one search string.
         */
        String[] searchHistoryColumns = {"search_history.search_content"};
    }

    interface ComicBrief {
        Uri comicBriefUri = Uri.parse("content://com.cyvetec.comic.provider/comic_brief");
        /**
         * Shares most fields with Comic below, but adds shared_count, label_text and its colours,
         * cache_index, since and data_category.
         */
        String[] comicBriefColumns = {"comic_brief.comic_id", "comic_brief.topic_id", "comic_brief.comments_count", "comic_brief.cover_image_url", "comic_brief.created_at", "comic_brief.likes_count", "comic_brief.title", "comic_brief.updated_at", "comic_brief.url", "comic_brief.is_liked", "comic_brief.shared_count", "comic_brief.label_text", "comic_brief.label_text_color", "comic_brief.label_color", "comic_brief.cache_index", "comic_brief.since", "comic_brief.serial_no", "comic_brief.data_category", "comic_brief.is_free", "comic_brief.payment", "comic_brief.can_view"
        };

    }

    interface Comic {
        Uri comicUri = Uri.parse("content://com.cyvetec.comic.provider/comic");
        /**
         * Carries next_comic_id and previous_comic_id, so neighbouring comics can be found from a
         * stored row.
         */
        String[] comicColumns = {"comic.comic_id", "comic.topic_id", "comic.images", "comic.is_favourite", "comic.next_comic_id", "comic.previous_comic_id", "comic.comments_count", "comic.cover_image_url", "comic.created_at", "comic.likes_count", "comic.title", "comic.updated_at", "comic.url", "comic.is_liked", "comic.serial_no", "comic.is_free", "comic.payment", "comic.can_view"
        };
    }

    interface Topic {
        Uri topicUri = Uri.parse("content://com.cyvetec.comic.provider/topic");
        /**
         * author_id here matches the author_id column of Author below by name.
         */
        String[] topicColumns = {"topic.topic_id", "topic.author_id", "topic.comics_count", "topic.cover_image_url", "topic.created_at", "topic.description", "topic.topic_order", "topic.title", "topic.updated_at", "topic.is_fav", "topic.special_offer", "topic.is_free"
        };
    }

    interface Author {
        Uri authorUri = Uri.parse("content://com.cyvetec.comic.provider/author");
        /**
         * Mixes profile fields with following and follower_count.
         */
        String[] authorColumns = {"author.author_id", "author.avatar_url", "author.nickname", "author.intro", "author.weibo", "author.works", "author.grade", "author.u_intro", "author.following", "author.follower_count"
        };
    }

    interface AppDownload {
        Uri appDownloadUri = Uri.parse("content://com.cyvetec.comic.provider/app_download");
        /**
         * Mixes download state (download_id, status, manual_paused, path, hash) with version
         * tracking (version, game_noticed_version).
         */
        String[] appDownloadColumns = {"app_download.app_id", "app_download.package_name", "app_download.url", "app_download.path", "app_download.hash", "app_download.download_id", "app_download.status", "app_download.download_type", "app_download.title", "app_download.track_data", "app_download.manual_paused", "app_download.game_update", "app_download.game_noticed_version", "app_download.version"
        };
    }
}
