/*
 * BaseModel is the common base for tracking event records. Each record carries an event type and
 * an A/B test group number. The object can be turned into JSON through GsonUtil. Two models are
 * equal when their event types match. The static factory newInstance maps an EventType constant to
 * the matching subclass. Only ModuleExposure and HomepageComicExposure also receive the current
 * A/B group from the KKTrackAgent singleton. NA, and any other constant without a case, yields
 * null instead of a model.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.tracker.util.GsonUtil;

public class BaseModel {

    /**属性默认填充Event type field*/
    public EventType PropertyEvent = EventType.NA;

    /**
     * The field stays 0 unless the two-argument constructor supplies a group. In newInstance that
     * constructor is reached only for the two exposure types.
     */
    public int abtest_group = 0;

    /**
     * The no-argument constructor leaves both field defaults in place, so the type is NA and the
     * group is 0.
     */
    public BaseModel() {
    }

    /**
     * This constructor sets only the event type and leaves abtest_group at 0.
     */
    public BaseModel(EventType type) {
        this.PropertyEvent = type;
    }

    /**
     * The abtestGroup argument is stored as the A/B test group, replacing the default of 0.
     */
    public BaseModel(EventType type, int abtestGroup) {
        // newInstance reaches this path by way of ModuleExposureModel and
        // HomepageComicExposureModel, which receive the group that the agent held at the moment of
        // creation. Because the group is copied as a primitive int, a later change in the agent
        // does not alter this model.
        this.PropertyEvent = type;
        this.abtest_group = abtestGroup;
    }

    /**
     * The method passes the object itself, not just the two fields declared here, so the runtime
     * subclass instance is what GsonUtil serializes.
     */
    public String toJSON() {
        return GsonUtil.toNormalJson(this);
    }

    /**
     * This protected accessor returns the same field as getEventKey. equals calls it, so any
     * subclass that overrides it also changes how equality works.
     */
    protected EventType getType() {
        return PropertyEvent;
    }

    /**
     * Equality depends only on the event type: the A/B group and any subclass data are ignored.
     * For example, two LoginModel objects, one with group 0 and one with group 3, compare equal.
     * The receiver's type must not be null, because the comparison calls equals on it.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for a null argument, so equals(null) returns false without reading
        // any field. Any subclass passes this check, so two objects of different subclasses
        // compare equal when their PropertyEvent values match.
        if (obj instanceof BaseModel) {
            // EventType is an enum, so this equals call is an identity comparison between
            // constants.
            return getType().equals(((BaseModel) obj).getType());
        }
        return false;
    }

    /**
     * This public accessor exposes the same PropertyEvent value that equals uses through getType.
     */
    public EventType getEventKey() {
        return PropertyEvent;
    }

    /**
     * The base version accepts every model and returns true whatever the field values are.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * The factory dispatches on the constant and hands it to the matching subclass constructor.
     * For example, newInstance(Login) builds a LoginModel whose constructor receives Login.
     */
    public static BaseModel newInstance(EventType eventType) {
        // The variable starts as null, so a constant with no case below falls through and null is
        // returned.
        BaseModel model = null;
        // Switching on an enum calls ordinal() on it, so a null eventType throws
        // NullPointerException before any case is chosen.
        switch (eventType) {
            case AliveDuration:
                // Every case passes the same eventType it matched on, so a model created here
                // reports the type it was requested for, provided the subclass keeps the value it
                // is given.
                model = new AliveDurationModel(eventType);
                break;
            case OpenDuration:
                model = new OpenDurationModel(eventType);
                break;
            case StableStatus:
                model = new StableStatusModel(eventType);
                break;
            case ProfileSet:
                model = new ProfileSetModel(eventType);
                break;
            case AppInstall:
                model = new AppInstallModel(eventType);
                break;
            case StartApp:
                model = new StartAppModel(eventType);
                break;
            case StartSignup:
                model = new StartSignupModel(eventType);
                break;
            case SignupGetVerifyCode:
                model = new SignupGetVerifyCodeModel(eventType);
                break;
            case NextStep:
                model = new NextStepModel(eventType);
                break;
            case SignupSuccess:
                model = new SignupSuccessModel(eventType);
                break;
            case SignUp:
                model = new SignUpModel(eventType);
                break;
            case Login:
                model = new LoginModel(eventType);
                break;
            case ForgetPwd:
                model = new ForgetPwdModel(eventType);
                break;
            case ForgetPwdGetVerifyCode:
                model = new ForgetPwdGetVerifyCodeModel(eventType);
                break;
            case ForgetPwdNewPwd:
                model = new ForgetPwdNewPwdModel(eventType);
                break;
            case ForgetPwdNextStep:
                model = new ForgetPwdNextStepModel(eventType);
                break;
            case Search:
                model = new SearchModel(eventType);
                break;
            case ReadHomePage:
                model = new ReadHomePageModel(eventType);
                break;
            case ReadTopic:
                model = new ReadTopicModel(eventType);
                break;
            case ReadAuthorHomePage:
                model = new ReadAuthorHomePageModel(eventType);
                break;
            case ReadComic:
                model = new ReadComicModel(eventType);
                break;
            case LikeComic:
                model = new LikeComicModel(eventType);
                break;
            case RemoveLikeComic:
                model = new RemoveLikeComicModel(eventType);
                break;
            case ReadAllComicComments:
                model = new ReadAllComicCommentsModel(eventType);
                break;
            case ReadFindPage:
                model = new ReadFindPageModel(eventType);
                break;
            case ReadList:
                model = new ReadListModel(eventType);
                break;
            case ReadOneCategory:
                model = new ReadOneCategoryModel(eventType);
                break;
            case FavComic:
                model = new FavComicModel(eventType);
                break;
            case RemoveFavComic:
                model = new RemoveFavComicModel(eventType);
                break;
            case CommentComic:
                model = new CommentComicModel(eventType);
                break;
            case ShareComic:
                model = new ShareComicModel(eventType);
                break;
            case LastComic:
                model = new LastComicModel(eventType);
                break;
            case NextComic:
                model = new NextComicModel(eventType);
                break;
            case LikeComicComment:
                model = new LikeComicCommentModel(eventType);
                break;
            case RemoveComicCommentLike:
                model = new RemoveComicCommentLikeModel(eventType);
                break;
            case ComicCommentReply:
                model = new ComicCommentReplyModel(eventType);
                break;
            case FavTopic:
                model = new FavTopicModel(eventType);
                break;
            case RemoveFavTopic:
                model = new RemoveFavTopicModel(eventType);
                break;
            case RevertComics:
                model = new RevertComicsModel(eventType);
                break;
            case ReadVCommunity:
                model = new ReadVCommunityModel(eventType);
                break;
            case FavAuthor:
                model = new FavAuthorModel(eventType);
                break;
            case RemoveFavAuthor:
                model = new RemoveFavAuthorModel(eventType);
                break;
            case ReadFeed:
                model = new ReadFeedModel(eventType);
                break;
            case LikeFeed:
                model = new LikeFeedModel(eventType);
                break;
            case RemoveLikeFeed:
                model = new RemoveLikeFeedModel(eventType);
                break;
            case ReadAllFeedComments:
                model = new ReadAllFeedCommentsModel(eventType);
                break;
            case CommentFeed:
                model = new CommentFeedModel(eventType);
                break;
            case LikeFeedComment:
                model = new LikeFeedCommentModel(eventType);
                break;
            case RemoveLikeFeedComment:
                model = new RemoveLikeFeedCommentModel(eventType);
                break;
            case FeedCommentReply:
                model = new FeedCommentReplyModel(eventType);
                break;
            case ReadMyHomePage:
                model = new ReadMyHomePageModel(eventType);
                break;
            case ReadMyMessage:
                model = new ReadMyMessageModel(eventType);
                break;
            case ReadMyFavTopic:
                model = new ReadMyFavTopicModel(eventType);
                break;
            case UpdatePush:
                model = new UpdatePushModel(eventType);
                break;
            case ReadMyFavComic:
                model = new ReadMyFavComicModel(eventType);
                break;
            case IntelegentDownload:
                model = new IntelegentDownloadModel(eventType);
                break;
            case BeginAddFeed:
                model = new BeginAddFeedModel(eventType);
                break;
            case EditFeed:
                model = new EditFeedModel(eventType);
                break;
            case AddFeedSuccess:
                model = new AddFeedSuccessModel(eventType);
                break;
            case ClickPushMessage:
                model = new ClickPushMessageModel(eventType);
                break;
            case FavGuidePopup:
                model = new FavGuidePopupModel(eventType);
                break;
            case RemoveComment:
                model = new RemoveCommentModel(eventType);
                break;
            case ReadAdsOnStart:
                model = new ReadAdsOnStartModel(eventType);
                break;
            case ClickAdsOnStart:
                model = new ClickAdsOnStartModel(eventType);
                break;
            case ReadAdsLink:
                model = new ReadAdsLinkModel(eventType);
                break;
            case DownloadAdsContent:
                model = new DownloadAdsContentModel(eventType);
                break;
            case DownloadSuccessAds:
                model = new DownloadSuccessAdsModel(eventType);
                break;
            case SaveMode:
                model = new SaveModeModel(eventType);
                break;
            case CheckReadHistory:
                model = new CheckReadHistoryModel(eventType);
                break;
            case RemoveReadHistory:
                model = new RemoveReadHistoryModel(eventType);
                break;
            case ReadNotice:
                model = new ReadNoticeModel(eventType);
                break;
            case ClickNotice:
                model = new ClickNoticeModel(eventType);
                break;
            case AddToHomePage:
                model = new AddToHomePageModel(eventType);
                break;
            case AcceleratorResult:
                model = new AcceleratorResultModel(eventType);
                break;
            case SwitchGenderType:
                model = new SwitchGenderTypeModel(eventType);
                break;
            case AndroidUpgrade:
                model = new AndroidUpgradeModel(eventType);
                break;
            case FindPageVisitState:
                model = new FindPageVisitStateModel(eventType);
                break;
            case CarouselExposure:
                model = new CarouselExposureModel(eventType);
                break;
            case TopicIntroductionExposure:
                model = new TopicIntroductionExposureModel(eventType);
                break;
            case ReadReviewPage:
                model = new ReadReviewPageModel(eventType);
                break;
            case LikeReview:
                model = new LikeReviewModel(eventType);
                break;
            case RemoveLikeReview:
                model = new RemoveLikeReviewModel(eventType);
                break;
            case AddReview:
                model = new AddReviewModel(eventType);
                break;
            case ModuleExposure:
                // This case reads the agent's A/B group at creation time and passes it to the
                // two-argument path. ModuleExposure events therefore record the group that was
                // active when the model was built, not when it is serialized.
                model = new ModuleExposureModel(eventType, KKTrackAgent.getInstance().getAbtestGroup());
                break;
            case HomepageComicExposure:
                // HomepageComicExposure works the same way as ModuleExposure. It captures
                // KKTrackAgent's current A/B group when the model is made, and getInstance() runs
                // as part of this call.
                model = new HomepageComicExposureModel(eventType, KKTrackAgent.getInstance().getAbtestGroup());
                break;
            case ReadGameCenter:
                // From this case on, the models again use the one-argument path, so their
                // abtest_group stays at the default of 0 unless a subclass sets it.
                model = new ReadGameCenterModel(eventType);
                break;
            case ProfileSetOnce:
                model = new ProfileSetOnceModel(eventType);
                break;
            case UserPay:
                model = new UserPayModel(eventType);
                break;
            case ReadPayedTopic:
                model = new ReadPayedTopicModel(eventType);
                break;
            case CancelAutoPay:
                model = new CancelAutoPayModel(eventType);
                break;
            case ReadMyWallet:
                model = new ReadMyWalletModel(eventType);
                break;
            case ReadCheckout:
                model = new ReadCheckoutModel(eventType);
                break;
            case ClickRechargeButton:
                model = new ClickRechargeButtonModel(eventType);
                break;
            case RechargeResult:
                model = new RechargeResultModel(eventType);
                break;
            case Consume:
                model = new ConsumeModel(eventType);
                break;
            case PayPopup:
                model = new PayPopupModel(eventType);
                break;
            case GiveCoinShow:
                model = new GiveCoinShowModel(eventType);
                break;
            case GiveCoinClick:
                model = new GiveCoinClickModel(eventType);
                break;
            case GiveCoinSuccess:
                model = new GiveCoinSuccessModel(eventType);
                break;
        }
        // Callers must check for null, which comes back for NA or any constant not listed above.
        return model;
    }
}
