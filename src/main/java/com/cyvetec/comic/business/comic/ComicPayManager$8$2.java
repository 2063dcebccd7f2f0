package com.cyvetec.comic.business.comic;

import com.cyvetec.comic.rest.model.API.CrabKKCoinResponse;

class ComicPayManager$8$2 implements Runnable {

    final ComicPayManager$8 owner;
    final CrabKKCoinResponse crabResponse;

    ComicPayManager$8$2(ComicPayManager$8 callback, CrabKKCoinResponse crabkkcoinresponse) {
        owner = callback;
        crabResponse = crabkkcoinresponse;
    }

    @Override
    public void run() {
        // Runs on the main thread 1000 ms after the grab request succeeded. It asks for the result
        // with the returned third id.
        owner.grabWithThirdId(crabResponse.getThirdId());
    }
}
