/*
 * Holds the user's content category (0 female, 1 male), which is kept in preferences rather than
 * in this object. A call to setCategory saves the new value, tells registered listeners, shows a
 * toast and sends a tracking event. Listeners are held in a list guarded by its own lock, and
 * notify calls them one by one while holding that lock. The other methods turn category values
 * into display strings and read or set the flag that records whether the category guide has been
 * shown.
 */
package com.cyvetec.comic.manager;

import android.content.Context;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.storage.PreferencesStorageUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.EventType;
import com.cyvetec.library.tracker.entity.StableStatusModel;
import com.cyvetec.library.tracker.entity.SwitchGenderTypeModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class DataCategoryManager {

    /**
     * Listeners are called on the thread that triggers notifyCategoryChanged, with the new value
     * as given.
     */
    public static interface DataCategoryChangeListener{
        void onCategoryChanged(int category);
    }

    /**
     * These are the stored values. Any other stored value falls through to the default branches of
     * the label methods below.
     */
    public static final int CATEGORY_FEMALE = 0;
    public static final int CATEGORY_MALE = 1;
    private static DataCategoryManager instance = null;
    /**
     * Every read and write goes through synchronized (listeners) in the add, remove and notify
     * methods.
     */
    private final List<DataCategoryChangeListener> listeners;

    private DataCategoryManager(){
        listeners = new ArrayList<DataCategoryChangeListener>();
    }

    public static synchronized DataCategoryManager getInstance(){
        if (instance == null){
            synchronized (DataCategoryManager.class){
                instance = new DataCategoryManager();
            }
        }

        return instance;
    }

    public void addListener(final DataCategoryChangeListener listener){
        if(listener != null){
            synchronized (listeners){
                // A duplicate is ignored, judged by equals, so each listener is called once per
                // change.
                if (!listeners.contains(listener)){
                    listeners.add(listener);
                }
            }
        }
    }

    public void removeListener(final DataCategoryChangeListener listener){
        if(listener != null){
            synchronized (listeners){
                if(listeners.contains(listener)){
                    listeners.remove(listener);
                }
            }
        }
    }

    public void notifyCategoryChanged(int category){
        synchronized (listeners){
            // Listeners run one after another in registration order while the lock is held, so add
            // or remove calls from other threads wait until every listener has returned.
            for(DataCategoryChangeListener listener : listeners){
                listener.onCategoryChanged(category);
            }
        }
    }

    public int getCategory(Context context){
        // The value is read from preferences on each call, so a value saved by setCategory shows
        // up at once.
        return PreferencesStorageUtil.getDataCategory(context);
    }

    /**
     * Saves the value, tells the listeners and reports it. It shows a Toast, so call it on a
     * thread with a Looper, normally the main thread.
     */
    public synchronized void setCategory(Context context, int category){
        // The value is saved before notifying and tracking, so listeners calling getCategory, and
        // trackCategoryChange through getCategoryName, already see the new value.
        PreferencesStorageUtil.setDataCategory(context, category);
        notifyCategoryChanged(category);

        // The guide text is filled in with getCategoryLabel; for example, category 1 inserts the
        // data_category_men string.
        Toast.makeText(context, UIUtil.getString(R.string.data_category_switch_guide, new Object[]{getCategoryLabel(category)}), Toast.LENGTH_LONG).show();
        trackCategoryChange();
    }

    public String getCategoryName(){
        String categoryName = "";
        // The category is read through the application instance, so this works without a Context
        // argument.
        switch (getCategory(KKMHApp.getInstance())){

            case DataCategoryManager.CATEGORY_MALE:
                categoryName = UIUtil.getString(R.string.male_edition);
                break;

            case DataCategoryManager.CATEGORY_FEMALE:
                categoryName = UIUtil.getString(R.string.female_edition);
                break;

            // Any stored value other than 0 or 1 gives the comprehensive edition name.
            default:
                categoryName = UIUtil.getString(R.string.comprehensive_edition);
                break;
        }

        return categoryName;
    }

    public String getCategoryLabel(int category){
        // The female label is the starting value, so any category other than 0 or 1 also returns
        // it.
        String categoryStr = UIUtil.getString(R.string.data_category_female);

        switch (category){
            case DataCategoryManager.CATEGORY_FEMALE:
                categoryStr = UIUtil.getString(R.string.data_category_female);
                break;

            case DataCategoryManager.CATEGORY_MALE:
                categoryStr = UIUtil.getString(R.string.data_category_men);
                break;

        }

        return categoryStr;
    }

    public String getCategoryTypeLabel(int category){
        // The same fallback applies here: values other than 0 or 1 return the female type label.
        String categoryStr = UIUtil.getString(R.string.data_category_female_type);

        switch (category){
            case DataCategoryManager.CATEGORY_FEMALE:
                categoryStr = UIUtil.getString(R.string.data_category_female_type);
                break;

            case DataCategoryManager.CATEGORY_MALE:
                categoryStr = UIUtil.getString(R.string.data_category_man_type);
                break;

        }

        return categoryStr;
    }

    /**
     * 埋点报告男女频切换
     */
    public void trackCategoryChange(){
        // Both models are shared objects of the tracking agent and are filled in place before
        // track sends the event. AfterGenderType gets the display name of the category just saved,
        // and FindTabName copies the tab held in the stable status model.
        SwitchGenderTypeModel switchGenderTypeModel = (SwitchGenderTypeModel)KKTrackAgent.getInstance().getModel(EventType.SwitchGenderType);
        switchGenderTypeModel.AfterGenderType = getCategoryName();
        StableStatusModel stableStatusModel = (StableStatusModel)KKTrackAgent.getInstance().getModel(EventType.StableStatus);
        switchGenderTypeModel.FindTabName = stableStatusModel.tabFind;
        KKTrackAgent.getInstance().track(KKMHApp.getInstance(), EventType.SwitchGenderType);
    }

    /**
     * 判断男女频引导 是否显示过
     * @param context
     * @return
     */
    public boolean isGuideShown(Context context){
        return PreferencesStorageUtil.isDataCategoryGuideShown(context);
    }

    /**
     * 设置男女频引导，已经显示过
     * @param context
     */
    public void setGuideShown(Context context){
        PreferencesStorageUtil.setDataCategoryGuideShown(context);
    }

}
