package ashy.earl.magicshell.module;

interface IAudioManagerModule {
    boolean setMode(int mode, String callingPackage);
}
