package com.cyvetec.comic.manager;

import java.util.EnumMap;

/**
 * Shows one dialog at a time. A dialog asks for its turn with addDialog; when none is showing it
 * is shown at once, otherwise it waits, and removeDialog of the one showing gives the turn to the
 * waiting dialog of the highest priority (the order of TYPE).
 */
public class PriorityDialogManager {

    public enum TYPE {
        APP_UPDATE,
        COMMENT
    }

    public interface OnDialogChangeListener {
        void onDialogShow();
    }

    private static final PriorityDialogManager instance = new PriorityDialogManager();

    private final EnumMap<TYPE, OnDialogChangeListener> waiting = new EnumMap<TYPE, OnDialogChangeListener>(TYPE.class);
    private TYPE showing;

    public static PriorityDialogManager getInstance() {
        return instance;
    }

    public void addDialog(TYPE type, OnDialogChangeListener listener) {
        if (type == null || listener == null) {
            return;
        }
        synchronized (this) {
            if (showing != null) {
                waiting.put(type, listener);
                return;
            }
            showing = type;
        }
        listener.onDialogShow();
    }

    /**
     * Called when the dialog of this type closes, or when it no longer wants its turn.
     */
    public void removeDialog(TYPE type) {
        OnDialogChangeListener next = null;
        synchronized (this) {
            waiting.remove(type);
            if (showing != type) {
                return;
            }
            showing = null;
            if (!waiting.isEmpty()) {
                showing = waiting.keySet().iterator().next();
                next = waiting.remove(showing);
            }
        }
        if (next != null) {
            next.onDialogShow();
        }
    }
}
