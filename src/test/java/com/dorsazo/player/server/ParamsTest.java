/*
 * Sets five Params fields, then checks that the JSON of the result is unchanged after an Intent
 * parcel round trip and after a parse with BaseModel.parseFromJson.
 */
package com.dorsazo.player.server;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import ahsy.earl.player.core.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamsTest {
    @Test
    public void paramsSurviveIntentParcelAndJson() throws Exception {
        Params params = new Params();
        params.screenKey = "key-1";
        // 1L << 40 is 1099511627776, beyond int range, so both round trips must keep screenId as a
        // long.
        params.screenId = 1L << 40;
        params.rotation = 270;
        params.startImMessage = "[@ds_control@][[##json##:{\"cmd\":\"dsg_start\",\"g_t\":1008}]]";
        params.launcherThumbUrl = "thumb.png";
        String expected = params.toJson().toString();
        // toJson yields five keys here, one for each field set above.
        assertEquals(5, params.toJson().length());

        Parcel parcel = Parcel.obtain();
        // The whole Intent is written and then read back from position 0, the same path an extra
        // takes between processes.
        new Intent().putExtra("params", params).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(PlayerConstans.class.getClassLoader()); // as MainActivity reads it
        Params back = intent.getParcelableExtra("params");
        assertEquals(expected, back.toJson().toString());

        // The JSON round trip must give the same text as the original.
        assertEquals(expected, BaseModel.parseFromJson(params.toJson(), Params.class).toJson().toString());
    }
}
