/*
 * Source-level annotation listing device strings for an API, plus brand, separator and all-models
 * constants used when matching devices.
 */
package ashy.earl.magicshell.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceApi {
    String BRAND_Jk3288 = "RK3288-JK";
    String BRAND_Eld3288 = "ShuTuo";
    String BRAND_Xiaomi = "Xiaomi";

    String _I_ = "_SPLIT_";
    String MODEL_ALL = "_ALL_";

    String[] value();
}
