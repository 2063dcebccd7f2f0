/*
 * Keeps the signed-in user's wallet in memory, backed by a copy in account preferences, and pushes
 * each change to registered listeners. The constructor subscribes to account, recharge and
 * comic-payment events, so sign-ins, successful recharges and finished comic payments each trigger
 * a silent reload through requestWallet. A server reply whose wallet has a balance above -1
 * replaces the cached wallet and is saved before listeners are told. Listener registration and
 * notification all lock on the class object, so one listener list is shared by every caller.
 */
package com.cyvetec.comic.account.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.business.comic.ComicPayManager;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.pay.RechargeManager;
import com.cyvetec.comic.rest.PayRestClient;
import com.cyvetec.comic.rest.model.API.WalletResponse;
import com.cyvetec.comic.rest.model.Wallet;
import com.cyvetec.comic.storage.AccountSharePrefUtil;
import com.cyvetec.comic.ui.view.CustomAlertDialog;
import com.cyvetec.comic.util.RetrofitErrorUtil;
import com.cyvetec.comic.util.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletManager {

	/**
	 * Double-checked singleton; volatile ensures other threads see a fully constructed instance
	 * once the field is non-null.
	 */
	private static volatile WalletManager instance = null;
	
    /**
     * Cached wallet; null until loaded from preferences or the server, and reset to null when the
     * account is removed or changes user.
     */
    Wallet wallet;
    
    private final List<WalletChangeListener> listeners = new ArrayList<>();

    /**
     * Set while a wallet request is in flight; later calls made before its callback runs are
     * dropped, not queued.
     */
    boolean requesting = false;

    private WalletManager() {
    	KKAccountManager.getInstance().addAccountChangeListener(change());
    	RechargeManager.getInstance().addListener(payChangeListener());
    	//增加订阅漫画order时的订单更新接口
		ComicPayManager.addPayListener(comicPayListener());
    }
    
    public static WalletManager getInstance() {
        if(instance == null) {
            synchronized (WalletManager.class) {
            	if(instance == null) {
            		instance = new WalletManager();
            	}
            }
        }
        return instance;
    }
	
    /**
     * Adding the same listener twice keeps only one entry.
     */
    public void addWalletChangeListener(WalletChangeListener walletChangeListener) {
    	if(walletChangeListener != null) {
			synchronized (WalletManager.class) {
				if(!listeners.contains(walletChangeListener)) {
					listeners.add(walletChangeListener);
				}
			}
		}
    }
    
    public void removeWalletChangeListener(WalletChangeListener walletChangeListener) {
    	if(walletChangeListener != null) {
			synchronized (WalletManager.class) {
				if(listeners.contains(walletChangeListener)) {
					listeners.remove(walletChangeListener);
				}
			}
		}
    }
    
	/**
	 * On error each listener gets only onWalletError; otherwise onBindPhoneRequired (when asked)
	 * comes before onWalletChanged.
	 */
	public void notifyListeners(boolean isError, boolean isNeedBindPhone, Wallet walletInfo) {
		synchronized (WalletManager.class) {
            for (WalletChangeListener listener : listeners) {
            	if(isError) {
            		listener.onWalletError();
            		continue;
            	}
				if (isNeedBindPhone) {
					listener.onBindPhoneRequired();
				}
            	listener.onWalletChanged(walletInfo);
			}
        }
	}
	
	public void requestWallet(final Context context, final boolean silent) {
		// Silent refreshes are skipped when nobody is logged in; a non-silent call still hits the
		// server so its errors can be shown.
		if (silent && !KKAccountManager.isLoggedIn(context)) {
            return;
        }
		if (!requesting) {
			requesting = true;

            PayRestClient.getInstance().getWalletInfo(
                    new Callback<WalletResponse>() {
                        @Override
                        public void onResponse(Call<WalletResponse> call, Response<WalletResponse> response) {
                            // Cleared first so a listener reacting to this result can start a new
                            // request.
                            requesting = false;
                            if (response != null && !RetrofitErrorUtil.handleResponseError(context, response, silent)) {
                                if (response.body() != null) {
                                    Wallet walletInfo = response.body().getWallet();
                                    // An empty or missing bind_phone value means the account must
                                    // bind a phone.
                                    boolean needBindPhone = TextUtils.isEmpty(response.body().getBind_phone());
                                    // A balance of -1 or lower marks an invalid wallet, reported
                                    // as an error without touching the cache.
                                    if (walletInfo != null && walletInfo.getNios_balance() > -1) {
                                        wallet = walletInfo;
                                        saveWallet(context, wallet);
                                        notifyListeners(false, needBindPhone, wallet);
                                    } else {
                                        notifyListeners(true, false, null);
                                    }
                                } else {
                                    // A reply with no body reports an error but hands listeners
                                    // the last cached wallet.
                                    notifyListeners(true, false, wallet);
                                }
                            } else {
                                notifyListeners(true, false, wallet);
                            }
                        }

                        @Override
                        public void onFailure(Call<WalletResponse> call, Throwable t) {
                            requesting = false;
                            if (!silent) {
                                RetrofitErrorUtil.handleFailure(context);
                            }
                            notifyListeners(true, false, null);
                        }
                    });
		}
	}
	
	public static void refreshWallet(Context context) {
		// Only the main process refreshes, since the singleton and its listeners live per process.
		if (Utility.isMainProcess(context)) {
			getInstance().refresh(context);
		}
	}
	
    public void refresh(Context context) {
        requestWallet(context, true);
    }

    /**
     * Falls back to the stored copy the first time, so a value can be shown before any network
     * reply.
     */
    public Wallet getWallet(Context context) {
        if (wallet == null) {
            wallet = loadWalletFromPrefs(context);
        }
        return wallet; 
    }
    
	private Wallet loadWalletFromPrefs(Context context) {
        return AccountSharePrefUtil.getWallet(context);
	}

    /**
     * Returns -1 when logged out or when no wallet is cached or stored.
     */
    public long getNiosBalance(Context context) {
        getWallet(context);
        return (KKAccountManager.isLoggedIn(context) && wallet != null) ? wallet.getNios_balance() : -1;
    }

    private void saveWallet(Context context, Wallet walletInfo) {
        AccountSharePrefUtil.saveWallet(context, walletInfo);
    }
    
    public static boolean isWalletVisible() {
		// Hidden only when the config value is exactly "0"; a missing value leaves the wallet
		// visible.
		return !"0".equals(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.IS_MY_WALLET_VISIBLE));
	}
    
    public static void showErrorDialog(Context context, boolean okButtonEnable, CustomAlertDialog.CustomAlertDialogAction customAlertDialogListener) {
		if(!Utility.isActivityGone(context)) {
			// With okButtonEnable false the OK text is passed as null, leaving the cancel action
			// as the main choice.
			CustomAlertDialog.builder(context)
	                .setDesc(R.string.wallet_error_desc)
	                .setOkText(okButtonEnable ? context.getString(R.string.wallet_error_action_refresh_desc) : null)
	                .setCancelText(R.string.wallet_error_action_cancel_desc)
	                .setWidth(CustomAlertDialog.DIALOG_WIDTH.NARROW)
	                .setAction(customAlertDialogListener)
	                .show();
		}
	}
    
	public interface WalletChangeListener {
		public void onWalletChanged(Wallet wallet);
		public void onBindPhoneRequired();
		public void onWalletError();
	}
	
    private KKAccountManager.KKAccountChangeListener change() {
        return new KKAccountManager.KKAccountChangeListener() {
            @Override
            public void onAccountChanged(final KKAccountManager.KKAccountAction action) {
                switch (action) {
                    case ADD:
                    case UPDATE:
                        // A wallet belonging to another user id is dropped so stale data cannot
                        // reach listeners while the refresh runs.
                        if (wallet != null && wallet.getUser_id() != KKAccountManager.getCurrentUserId()) {
                            wallet = null;
                        }
                        refresh(KKMHApp.getInstance());
                        break;
                    case REMOVE:
                    case NA:
                        // An NA action while a user is still logged in is ignored; otherwise the
                        // wallet is cleared and listeners get a non-error change with null.
                        if (action == KKAccountManager.KKAccountAction.NA && KKAccountManager.isLoggedIn(KKMHApp.getInstance())) {
                            break;
                        }
                        wallet = null;
                        notifyListeners(false, false, null);
                        break;
                }
            }
        };
    }
	
    private RechargeManager.RechargePayChangeListener payChangeListener() {
        return new RechargeManager.RechargePayChangeListener() {
            @Override
            public void onRechargeResult(String orderCode, RechargeManager.RechargeResult rechargeResult) {
            }

            @Override
            public void onRechargeChanged(RechargeManager.RechargeResult rechargeResult, long niosBalance, long niosExpire) {
                // Only a successful recharge reloads; the balance passed in is not used, the
                // server's wallet is fetched instead.
                if (rechargeResult == RechargeManager.RechargeResult.SUCCESS) {
                    refresh(KKMHApp.getInstance());
                }
            }
        };
    }

	private ComicPayManager.OnComicPayListener comicPayListener() {
		return new ComicPayManager.OnComicPayListener() {
			@Override
			public void onPayFinished() {
				refresh(KKMHApp.getInstance());
			}

			@Override
			public void onComicPaid(long comicId) {

			}
		};
	}

}
