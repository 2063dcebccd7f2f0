// Stand-in for the LinkedME deep-link SDK (com.microquation.linkedme.android.LinkedME), which no registry serves.
// The link service is not rebuilt: no link is resolved here, so no link waits to be opened. a(boolean) keeps the
// app's choice whether a link may open its screen at once. Members keep the names the app calls them by.
package com.microquation.linkedme.android;

public class LinkedME {

    private static final LinkedME instance = new LinkedME();

    private boolean immediate;

    public static LinkedME a() {
        return instance;
    }

    public void a(boolean immediate) {
        this.immediate = immediate;
    }
}
