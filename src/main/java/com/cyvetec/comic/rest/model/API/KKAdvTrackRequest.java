package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.business.tracker.bean.KKAdvTrack;

import java.util.List;

/**
 * Request body of the banner ad report: the shows, clicks and landings gathered since the last
 * report.
 */
public class KKAdvTrackRequest {

    @SerializedName("show_advs")
    private List<KKAdvTrack> showAdvs;

    @SerializedName("click_advs")
    private List<KKAdvTrack> clickAdvs;

    @SerializedName("landing_advs")
    private List<KKAdvTrack> landingAdvs;

    public void setShowAdvs(List<KKAdvTrack> showAdvs) {
        this.showAdvs = showAdvs;
    }

    public void setClickAdvs(List<KKAdvTrack> clickAdvs) {
        this.clickAdvs = clickAdvs;
    }

    public void setLandingAdvs(List<KKAdvTrack> landingAdvs) {
        this.landingAdvs = landingAdvs;
    }
}
