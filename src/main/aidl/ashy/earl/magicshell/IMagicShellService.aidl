package ashy.earl.magicshell;

interface IMagicShellService {
    int getVersion();
    IBinder getModule(String name);
}
