/*
 * Creates launcher shortcuts that open a comic topic, and runs a shortcut hint that is shown once.
 * createShortcut loads the share cover with Picasso at icon size. Once the bitmap arrives, it
 * broadcasts an install-shortcut intent whose launch intent carries the topic id, records a
 * tracking event and shows a toast. copyTopicIdExtra passes that id on from a launching intent.
 * showHint shows the hint view once per stored preference, and after three seconds WorkHandler
 * tells the registered listeners to hide it.
 */
package com.cyvetec.comic.business.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.share.ShareManager;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.ui.LaunchActivity;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.AddToHomePageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ShortCutManager
{
	private static ShortCutManager instance = null;

	private WorkHandler workHandler;

	private final List<OnTopicShortcutVisibleChangeListener> listeners= new ArrayList<OnTopicShortcutVisibleChangeListener>();

	/**
	 * Holds each Target while its load is in flight so it stays strongly reachable until
	 * onBitmapLoaded or onBitmapFailed removes it, since Picasso keeps only a weak reference to
	 * targets.
	 */
	private final List<Target> pendingTargets = new ArrayList<Target>();
	
	/**
	 * Icon edge is 100dp in pixels; height equals width, so the cover is resized to a square,
	 * truncated to int for Picasso.
	 */
	private float iconWidth = UIUtil.getDimensionPixelSize(R.dimen.dimens_100dp);
    private float iconHeight = iconWidth;
    
	public synchronized static ShortCutManager getInstance()
	{
		if (instance == null)
		{
			synchronized (ShortCutManager.class)
			{
				instance = new ShortCutManager();
			}
		}
		return instance;
	}

	private ShortCutManager()
	{
	}

	public interface OnTopicShortcutVisibleChangeListener
	{
		void onVisibilityChanged(boolean visibility);
	}
	/**
	 * Null listeners are ignored, and a listener already present is not added twice.
	 */
	public void addListener(OnTopicShortcutVisibleChangeListener listener)
	{
		if (listener!=null) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}
	}
	
	public void clearListeners(){
		synchronized (listeners) {
			listeners.clear();
		}
	}

	/**
	 * Callbacks run while the lock is held and the list is iterated, so a listener must not add or
	 * clear listeners from onVisibilityChanged.
	 */
	public void notifyVisibilityChanged(boolean visibility){
		synchronized (listeners) {
	        for(OnTopicShortcutVisibleChangeListener temp:listeners){
	        	temp.onVisibilityChanged(visibility);
	        }
		}
	}
	
	/**
	 * 根据分享信息创建桌面快捷方式
	 * 
	 */
	public void createShortcut(final ShareManager.ShareInfo shareInfo)
	{
		if (shareInfo != null)
		{
			final long topicId = shareInfo.topicId;
			String title = shareInfo.title;
			String covormobile = shareInfo.imageUrl;
			
			// Without a cover URL no icon can be loaded, so creation fails at once and nothing is
			// broadcast.
			if (TextUtils.isEmpty(covormobile))
			{
				UIUtil.showToast(KKMHApp.getInstance(), R.string.share_2_short_cut_create_failed);
				return;
			}
			final Intent shortcutOperation = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			shortcutOperation.putExtra("duplicate", false);
			shortcutOperation.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			// Placeholder icon; onBitmapLoaded replaces this extra with the downloaded bitmap
			// before broadcasting.
			shortcutOperation.putExtra(Intent.EXTRA_SHORTCUT_ICON,
					Intent.ShortcutIconResource.fromContext(
							KKMHApp.getInstance(), R.drawable.ic_launcher));
			final Intent shortcutLaunchIntent = new Intent(Intent.ACTION_MAIN);
			shortcutLaunchIntent.setClass(KKMHApp.getInstance(),
					LaunchActivity.class);
			// copyTopicIdExtra reads and forwards the id under this same key.
			shortcutLaunchIntent.putExtra("intent_key_topic_id", topicId);
			shortcutLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutOperation.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					shortcutLaunchIntent);
			String url = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.COMIC_BRIEF_H5, covormobile);
			Picasso.with(KKMHApp.getInstance()).load(url).priority(Picasso.Priority.HIGH).resize((int) iconWidth, (int) iconHeight)
				.into(new Target() {
					
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						pendingTargets.add(this);
					}
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						pendingTargets.remove(this);
						// Tracking, broadcast and toast happen only here, so a failed image load
						// creates no shortcut and records no event.
						trackAddToHomePage(shareInfo);
						shortcutOperation.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
						KKMHApp.getInstance().sendBroadcast(shortcutOperation);
						// The first successful shortcut gets its own toast and sets the stored
						// flag, so later ones show the regular message.
						if (!PreferencesStorageUtil.hasCreatedShortcut(KKMHApp.getInstance()))
						{
							UIUtil.showToast(KKMHApp.getInstance(),
									R.string.share_2_short_cut_create_success_first);
							PreferencesStorageUtil.setHasCreatedShortcut(KKMHApp.getInstance(),
									true);
						} else
						{
							UIUtil.showToast(KKMHApp.getInstance(),
									R.string.share_2_short_cut_create_success);
						}
					}
					
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						pendingTargets.remove(this);
						UIUtil.showToast(KKMHApp.getInstance(),
								R.string.share_2_short_cut_create_failed);
					}
				});
		}
	}
	
	/**
	 * 拷贝topicid
	 * @param intent
	 * @param fromIntent
	 */
	public void copyTopicIdExtra(Intent intent, Intent fromIntent)
	{
		// -1 is the missing-value default, so an id of -1 is never forwarded, while an id such as
		// 42 is copied unchanged; intent must be non-null when an id is present.
		if (fromIntent != null)
		{
			long topicId = fromIntent.getLongExtra("intent_key_topic_id", -1);
			if (topicId != -1)
			{
				intent.putExtra("intent_key_topic_id", topicId);
			}
		}
	}
	
	private boolean shouldShowHint(Context context){
		return PreferencesStorageUtil.isShortcutHintEnabled(context);
	}
	
	public void setHintShown(Context context, boolean show){
		PreferencesStorageUtil.setShortcutHintEnabled(context, show);
	}
	
	/**
	 * The handler is made once on the main looper and reused until cancelHintTimer drops it.
	 * Clearing the preference before showing makes the hint appear once; message 1 fires 3000 ms
	 * later.
	 */
	public void showHint(Context context, final View view){
		if (context != null && view != null) 
		{
			if (workHandler == null)
	        {
                workHandler = new WorkHandler(context.getMainLooper());
            }
			if (shouldShowHint(context)) {
				setHintShown(context, false);
				view.setVisibility(View.VISIBLE);
				workHandler.sendEmptyMessageDelayed(1, 3000);
			}
		}
	}
	
	public void hideHint(final View view){
		if (view != null && view.getVisibility() == View.VISIBLE)
		{
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Drops the pending hide message and the handler; the next showHint builds a new one.
	 */
	public void cancelHintTimer(){
		if (workHandler != null && workHandler.getLooper() != null) {
			workHandler.removeMessages(1);
			workHandler = null;
		}
	}

	final void trackAddToHomePage(ShareManager.ShareInfo info){
		if (info != null) {
			AddToHomePageModel model = (AddToHomePageModel) KKTrackAgent.getInstance().getModel(EventType.AddToHomePage);
			model.TopicID = info.topicId;
			model.TopicName = info.topicName;
			model.AuthorID = info.authorId;
			model.NickName = info.nickname;
			KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.AddToHomePage);
		}
	}

	class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // A message delivered after cancelHintTimer cleared workHandler is ignored; only what
            // 1, the hint timeout, is handled.
            if (workHandler != null && msg != null)
            {
            	switch (msg.what)
                {
                    case 1:
                    	getInstance().notifyVisibilityChanged(false);
                        break;
                    default:
                    	break;
                }
            }
        }
	}
}
