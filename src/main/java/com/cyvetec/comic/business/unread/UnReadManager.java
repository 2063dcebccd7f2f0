package com.cyvetec.comic.business.unread;

import com.cyvetec.comic.business.game.Game;
import com.cyvetec.comic.util.ThreadPoolUtils;

import java.util.EnumMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The unread counts behind the badges of the home tabs: updates of followed comics, feeds of
 * followed authors, notices, replies to the user's comments, and the game center notice. The
 * counts come from the polling service (service.PollingService); screens read them when a
 * listener is told of a change.
 */
public class UnReadManager {

    public enum Type {
        SUBSCRIBE_COMIC,
        SUBSCRIBE_FEED,
        NOTI,
        COMMENT_REPLY
    }

    public interface UnReadChangeListener {
        void onUnReadChanged(Type type);
    }

    /** setGameCenterState: the server has no game notice for this device */
    public static final int GAME_CENTER_STATE_NO_NOTICE = 1;

    private static final UnReadManager instance = new UnReadManager();

    private final EnumMap<Type, Integer> counts = new EnumMap<Type, Integer>(Type.class);
    private final CopyOnWriteArrayList<UnReadChangeListener> listeners = new CopyOnWriteArrayList<UnReadChangeListener>();
    /** time of the last successful poll, sent with the next one; 0 before the first */
    private volatile long pollId;
    private Game game;
    private boolean gameLoaded;
    private int gameCenterState;

    public static UnReadManager getInstance() {
        return instance;
    }

    public void addListener(UnReadChangeListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(UnReadChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener, on the main thread, that the counts may have changed.
     */
    public void notifyAllListeners() {
        ThreadPoolUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (UnReadChangeListener listener : listeners) {
                    listener.onUnReadChanged(null);
                }
            }
        });
    }

    public synchronized void setUnRead(Type type, int count) {
        counts.put(type, Math.max(count, 0));
    }

    public synchronized void clearUnRead(Type type) {
        counts.remove(type);
    }

    private synchronized int getUnRead(Type type) {
        Integer count = counts.get(type);
        return count == null ? 0 : count;
    }

    public int getSubscribeComicCount() {
        return getUnRead(Type.SUBSCRIBE_COMIC);
    }

    public int getSubscribeFeedCount() {
        return getUnRead(Type.SUBSCRIBE_FEED);
    }

    public int getNotiCount() {
        return getUnRead(Type.NOTI);
    }

    public int getCommentReplyCount() {
        return getUnRead(Type.COMMENT_REPLY);
    }

    public long getPollId() {
        return pollId;
    }

    public void setPollId(long pollId) {
        this.pollId = pollId;
    }

    /**
     * The game notice to show on the game center entry: the stored one until setGame hands in
     * another.
     */
    public synchronized Game getGame() {
        if (!gameLoaded) {
            game = Game.loadActiveNotice();
            gameLoaded = true;
        }
        return game;
    }

    public synchronized void setGame(Game notice, boolean synced) {
        game = Game.chooseNotice(getGame(), notice, synced);
        gameCenterState = 0;
    }

    public synchronized void setGameCenterState(int state) {
        gameCenterState = state;
    }

    /**
     * 1 while a game notice waits to be seen, else 0.
     */
    public synchronized int getGameUnReadCount() {
        Game notice = getGame();
        return gameCenterState != GAME_CENTER_STATE_NO_NOTICE && notice != null && notice.hasNoticeId()
                && !notice.isHandled() && !notice.isExpired() ? 1 : 0;
    }
}
