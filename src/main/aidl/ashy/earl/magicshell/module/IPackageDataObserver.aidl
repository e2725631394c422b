package ashy.earl.magicshell.module;

oneway interface IPackageDataObserver {
    void onRemoveCompleted(String packageName, boolean succeeded);
}
