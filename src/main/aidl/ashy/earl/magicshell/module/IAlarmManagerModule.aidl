package ashy.earl.magicshell.module;

interface IAlarmManagerModule {
    boolean setTime(long millis);
    boolean setTimeZone(String tz);
}
