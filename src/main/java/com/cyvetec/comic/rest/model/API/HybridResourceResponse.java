/*
 * Holds one field, read from the JSON key hybrid_resource; the getter returns null when the reply
 * leaves it out.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.HybridResource;

/**
 * 混合页资源包业务数据
 */
public class HybridResourceResponse extends BaseModel {

    @SerializedName("hybrid_resource")
    private HybridResource hybridResource;

    public HybridResource getHybridResource() {
        return hybridResource;
    }
}
