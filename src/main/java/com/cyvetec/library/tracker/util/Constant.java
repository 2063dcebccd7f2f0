/*
 * Holds the tracking library's shared constants. These cover its version and platform labels,
 * project identifiers, fallback values for parameters that are not supplied, the page names used
 * as event trigger sources, and the base URLs for uploading events and fetching server
 * configuration. Each upload and config URL ends in an empty project= query parameter, so a
 * project name has to be appended before the URL can be used.
 */
package com.cyvetec.library.tracker.util;

/**
 * Interface fields are implicitly public static final, and these primitive and String values are
 * compile-time constants. They are inlined into any class that reads them, so changing one means
 * recompiling those callers too.
 */
public interface Constant {

    /**
     * The library version as a plain string; it is a literal, so it must be edited by hand at each
     * release.
     */
    String LIB_VERSION = "1.6.34";

    /**
     * The fixed platform label; this constant always reports Android regardless of the actual
     * device.
     */
    String OS = "Android";

    /**
     * Three distinct project identifiers follow; keep them unique, since they are plain strings
     * compared by value.
     */
    String PROJECT_DEFAULT = "default";
    String PROJECT_APP = "cyvetec_app";
    String PROJECT_TEST = "cyvetec_test";

    //事件上报方式
    String EVENT_TRACK_TYPE = "track";

    //如果需要塞入token信息请设置为true
    boolean isOpenSaToken = false;
    //如果参数不传，默认值
    String DEFAULT_STRING_VALUE = "无法获取";
    //如果参数不传，默认值
    int DEFAULT_INT_VALUE = 0;
    //如果参数不传，默认值
    long DEFAULT_LONG_VALUE = 0;
    //如果参数不传，默认值
    boolean DEFAULT_BOOLEAN_VALUE = false;
    //具体详情页：漫画详情页
    String TRIGGER_PAGE_COMIC_DETAIL = "ComicPage";
    //具体详情页：话题详情页
    String TRIGGER_PAGE_TOPIC = "TopicPage";
    //具体详情页：帖子详情页
    String TRIGGER_PAGE_FEED_DETAIL = "FeedPage";
    //具体详情页：搜索页面
    String TRIGGER_PAGE_SEARCH = "SearchPage";
    //具体详情页：热门搜索页面
    String TRIGGER_PAGE_HOT_SEARCH = "HotSearchPage";
    //具体详情页：充值页面
    String TRIGGER_PAGE_RECHARGE_PAGE = "RechargePage";
    // 评论翻页页面
    String TRIGGER_PAGE_COMMENT_LIST = "CommentListPage";
    // 漫评列表页
    String TRIGGER_PAGE_REVIEW = "ReviewPage";
    // 全部评论页面
    String TRIGGER_PAGE_ALL_COMMENTS = "AllCommentsPage";
    // 推送消息页面
    String TRIGGER_PAGE_PUSH_MESSAGE = "PushMessagePage";


    //Tab页面、首页：漫画页
    String TRIGGER_PAGE_FIRST = "HomePage";
    //Tab页面、首页：发现页
    String TRIGGER_PAGE_FIND = "FindPage";
    //Tab页面、首页：专题页
    String TRIGGER_PAGE_LIST_PAGE = "ListPage";
    //排行榜
    String TRIGGER_PAGE_RANK = "RankPage";
    //Tab页面、详情页：专题下专题
    String TRIGGER_PAGE_CATEGORY = "CategoryPage";

    //Tab页面、详情页：作者主页
    String TRIGGER_PAGE_AUTHOR_HOME = "AuthorHomePage";
    //Tab页面、详情页： 启动广告页
    String TRIGGER_PAGE_STARTUP_ADS = "StartupPage";
    //Tab页面、详情页： 我的消息
    String TRIGGER_PAGE_MESSAGE = "MyMessagePage";
    //Tab页面、详情页： 详情页自动购买页面
    String TRIGGER_PAGE_AUTO_PAY = "AutoPayPage";
    //Tab页面、详情页： 弹框页面
    String TRIGGER_PAGE_POP_BANNER = "PopBanner";
    //Tab页面、详情页：我的喜欢漫画
    String TRIGGER_PAGE_FAV_COMIC = "MyFavComicPage";
    //Tab页面、详情页：我的喜欢话题
    String TRIGGER_PAGE_FAV_TOPIC = "MyFavTopicPage";
    //Tab页面、详情页：阅读历史页面
    String TRIGGER_PAGE_TOPIC_HISTORY = "ReadHistoryPage";
    //Tab页面、详情页：首页：我的
    String TRIGGER_PAGE_PROFILE = "MyHomePage";
    //Tab页面、详情页：底部tab：社区
    String TRIGGER_PAGE_V_COMMUNITY = "VCommunityPage";
    //主屏幕
    String TRIGGER_PAGE_HOME_SCREEN = "HomeScreen";

    //登录：登录类型
    String TRIGGER_PAGE_LOGIN = "LoginPage";
    //注册：输入手机号、密码,点击下一步后点击注册的验证码页面
    String TRIGGER_PAGE_SIGNUP_GET_VERIFY_CODE = "SignupVerificationPage";
    //  注册页.验证码--注册成功后
    String TRIGGER_PAGE_SIGNUP_SUCESS = "SignupProfilePage";
    // 我的钱包
    String TRIGGER_PAGE_WALLET = "MyWalletPage";
    //  引导关注页
    String TRIGGER_PAGE_FAV_GUIDE = "FavGuide";


    //忘记密码：点击忘记密码按钮，跳转页面,
    String TRIGGER_PAGE_FORGET_PWD_VERI = "ForgetPwdVerificationPage";
    //忘记密码：填写密码的页面，不包含注册的页面
    String TRIGGER_PAGE_FORGET_PWD_CHANGE = "ForgetPwdChangePage";
    //个人中心：设置
    String TRIGGER_PAGE_MORE_SETTING = "MoreSettingsPage";
    //个人中心：付费话题列表
    String TRIGGER_PAGE_PAYED_TOPICS = "PayedTopicPage";
    //个人中心：喜欢的作者列表
    String TRIGGER_PAGE_FAV_AUTHOR_LSIT = "FavAuthorListPage";

    // 调用 URL_HTTP_DATA_RECEIVE 或者 URL_HTTPS_DATA_RECEIVE 接口在服务器保存埋点数据
    String URL_HTTP_DATA_RECEIVE = "http://sa.analytics.example/sa?project=";
    /**
     * This is the same path as the plain HTTP receive URL, differing only in scheme. Change both
     * together so that either one reaches the same endpoint.
     */
    String URL_HTTPS_DATA_RECEIVE = "https://sa.analytics.example/sa?project=";

    // 获取当前项目服务器端配置
    String URL_HTTP_DISPATCH_CONFIG = "http://sa.analytics.example/config/?project=";
    /**
     * The HTTPS twin of the config URL above. Like the receive URLs, it needs a project name
     * appended after project=.
     */
    String URL_HTTPS_DISPATCH_CONFIG = "https://sa.analytics.example/config/?project=";
    //人群属性分组最大值
    int ABTEST_GROUP_LIMIT = 4;
}
