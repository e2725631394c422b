package ashy.earl.magicshell.module;

import android.content.Intent;
import android.os.Bundle;

oneway interface IPackageInstallObserver {
    void onUserActionRequired(in Intent intent);
    void onPackageInstalled(String packageName, int returnCode, String msg, in Bundle extras);
}
