package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;

/**
 * Reply of a call whose data the client does not read; only the envelope code counts.
 */
public class EmptyDataResponse extends BaseModel {
}
