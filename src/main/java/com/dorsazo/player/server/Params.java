/*
 * Holds start settings like those in StartParams, plus a launcher thumbnail URL, as BaseModel
 * fields marked @ModelField.
 */
package com.dorsazo.player.server;

import ahsy.earl.player.core.BaseModel;

public class Params extends BaseModel {
    @ModelField
    public String screenKey;
    @ModelField
    public long screenId;
    @ModelField
    public int rotation;
    @ModelField
    public String startImMessage;
    @ModelField
    public String launcherThumbUrl;
}
