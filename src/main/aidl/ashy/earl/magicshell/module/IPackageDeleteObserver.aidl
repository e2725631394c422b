package ashy.earl.magicshell.module;

import android.content.Intent;

oneway interface IPackageDeleteObserver {
    void onUserActionRequired(in Intent intent);
    void onPackageDeleted(String packageName, int returnCode, String msg);
}
