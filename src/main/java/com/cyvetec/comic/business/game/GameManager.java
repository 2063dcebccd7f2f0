/*
 * Checks for game updates on a worker thread through ThreadPoolUtils.executeMultiple. process
 * fetches the update response and builds a download task and an update notice from it. It also
 * marks a stored, unhandled update notice expired once it falls outside its window. onResult waits
 * 30 seconds, then on the main thread starts any download, saves updateRecord and notifies
 * UnReadManager listeners. updateRecord links the worker step to that delayed step.
 */
package com.cyvetec.comic.business.game;

import android.content.pm.PackageInfo;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.business.unread.UnReadManager;
import com.cyvetec.comic.db.model.AppUpdateNoticeModel;
import com.cyvetec.comic.distribution.DownloadInfo;
import com.cyvetec.comic.distribution.DownloaderService;
import com.cyvetec.comic.listener.Processor;
import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.GameUpdateNoticeResponse;
import com.cyvetec.comic.util.AppUtils;
import com.cyvetec.comic.util.Coder;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.ThreadPoolUtils;

public final class GameManager {
    public static void checkGameUpdates() {
        ThreadPoolUtils.executeMultiple(new Processor<Object[]>() {
            // Written by buildDownloadInfo on the worker thread. dispatchResult saves it only when
            // a download task was started.
            private AppUpdateNoticeModel updateRecord;

            public Object[] fetchUpdateNotices() {
                // Slot 0 holds a DownloadInfo or null, and slot 1 the update Game or null. Both
                // slots stay null when the response is null.
                Object[] result = new Object[2];
                GameUpdateNoticeResponse response = APIRestClient.getInstance().getGameUpdateNotice();
                if (response != null) {
                    DownloadInfo downloadInfo = buildDownloadInfo(response);
                    Game game = buildGameNotice(response);
                    // A missing or incomplete notice sets the game center state to 1.
                    if (game == null || !game.isComplete()) {
                        UnReadManager.getInstance().setGameCenterState(1);
                    }
                    result[0] = downloadInfo;
                    result[1] = game;
                }
                // Runs even when the response is null, so the expiry check does not depend on the
                // fetch.
                Game gameNotice = Game.loadNotice(Game.NOTICE_TYPE_GAME_UPDATE);
                if (gameNotice != null && !gameNotice.isHandled()) {
                    boolean outsideWindow = gameNotice.isOutsideUpdateWindow();
                    // Writes only a notice that has just left its window, using a synced save.
                    // UnReadManager's in-memory game is updated too when it has the same type and
                    // id.
                    if (outsideWindow && !gameNotice.isExpired()) {
                        gameNotice.setExpired(outsideWindow);
                        Game.saveNotice(gameNotice, true);
                        Game game = UnReadManager.getInstance().getGame();
                        if (gameNotice.equals(game)) {
                            game.setExpired(true);
                        }
                    }
                }
                return result;
            }

            private DownloadInfo buildDownloadInfo(GameUpdateNoticeResponse response) {
                try {
                    GameUpdateNoticeResponse.Notice notice = response.getNotice();
                    if (notice == null || !notice.isValidation()) {
                        return null;
                    }
                    updateRecord = new AppUpdateNoticeModel(notice.getGamePackage(), notice.getGameVersion());
                    // When hasNotice() reports true for this package and version, no task is
                    // built.
                    if (updateRecord.hasNotice()) {
                        return null;
                    }
                    PackageInfo info = AppUtils.getPackageInfo(notice.getGamePackage());
                    // A task is built only when the game is installed, its versionCode is below
                    // the notice version, and the encoded first signature equals gameSig. For
                    // example, installed version 5 with notice version 6 builds a task, but
                    // installed version 6 does not.
                    if (info == null || info.versionCode >= notice.getGameVersion() || !notice.getGameSig().equals(Coder.encode(String.valueOf(info.signatures[0].toChars())))) {
                        return null;
                    }
                    DownloadInfo fileInfo = DownloadInfo.create(notice.getDownloadUrl(), 1, notice.getGameVersion());
                    fileInfo.setContent(notice.getContent());
                    fileInfo.setTitle(notice.getTitle());
                    fileInfo.setPackageName(notice.getGamePackage());
                    fileInfo.setDownloadType(1);
                    fileInfo.setGameUpdate(true);
                    fileInfo.setAppId(notice.getGameId());
                    return fileInfo;
                } catch (Exception e) {
                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            private Game buildGameNotice(GameUpdateNoticeResponse response) {
                Game game = null;
                try {
                    Game notice = response.getGame();
                    PackageInfo packageInfo;
                    // Applies the same installed-version and signature test as buildDownloadInfo,
                    // plus isComplete. A notice that passes is typed as an update and handed to
                    // UnReadManager.setGame; otherwise the result is null.
                    if (notice != null && notice.isComplete() && (packageInfo = AppUtils.getPackageInfo(notice.getGamePackage())) != null && packageInfo.versionCode < notice.getGameVersion() && notice.getGameSig().equals(Coder.encode(String.valueOf(packageInfo.signatures[0].toChars())))) {
                        notice.setNoticeType(Game.NOTICE_TYPE_GAME_UPDATE);
                        UnReadManager.getInstance().setGame(notice, true);
                    } else {
                        notice = null;
                    }
                    game = notice;
                } catch (Exception e) {
                    if (LogUtil.DEBUG) {
                        e.printStackTrace();
                    }
                }
                return game;
            }

            private void dispatchResult(Object[] results) {
                Object result = results[0];
                if (result instanceof DownloadInfo) {
                    DownloadInfo downloadInfo = (DownloadInfo) result;
                    DownloaderService.startTask(KKMHApp.getInstance(), downloadInfo);
                    if (updateRecord != null) {
                        updateRecord.save();
                    }
                }
                // Listeners are notified even when no download started, so notice changes from the
                // worker step still reach them.
                UnReadManager.getInstance().notifyAllListeners();
            }

            @Override
            public void onResult(final Object[] results) {
                // The results array is held for 30000 ms, then dispatched on the main thread.
                ThreadPoolUtils.runOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchResult(results);
                    }
                }, 30000L);
            }

            @Override
            public Object[] process() {
                return fetchUpdateNotices();
            }
        });
    }
}
