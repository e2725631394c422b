/*
 * Shared constants and formatting helpers for activity and process observation: bit flags choosing
 * which changes an observer receives, integer process-state codes, and to-string functions that
 * turn flags, running-task lists and process states into readable log text. The helpers are static
 * and keep no state, so they may be called in any order.
 */
package ashy.earl.magicshell.module;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Build;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ActivityConfig {
    public static final String KEY_RUNNING_TASK_LIST = "running-task-list";

    /**
     * Observer flags are distinct bits (1, 2, 4), so they can be ORed together and tested with a
     * mask.
     */
    public static final int OBSERVER_ACTIVITY_CHANGE = 0x1 << 0;
    public static final int OBSERVER_PROCESS_CHANGE = 0x1 << 1;
    public static final int OBSERVER_PROCESS_DIED = 0x1 << 2;
    /**
     * Activity changes plus process deaths, 1 | 4 = 5; process-change (2) is left out.
     */
    public static final int DEFAULT_OBSERVER_FLAG =
            OBSERVER_ACTIVITY_CHANGE | OBSERVER_PROCESS_DIED;

    /**
     * Process-state codes run from -1 to 16; processStateToString has one case per code and
     * prefixes each name with its number.
     */
    public static final int PROCESS_STATE_NONEXISTENT = -1;
    public static final int PROCESS_STATE_PERSISTENT = 0;
    public static final int PROCESS_STATE_PERSISTENT_UI = 1;
    public static final int PROCESS_STATE_TOP = 2;
    public static final int PROCESS_STATE_BOUND_FOREGROUND_SERVICE = 3;
    public static final int PROCESS_STATE_FOREGROUND_SERVICE = 4;
    public static final int PROCESS_STATE_TOP_SLEEPING = 5;
    public static final int PROCESS_STATE_IMPORTANT_FOREGROUND = 6;
    public static final int PROCESS_STATE_IMPORTANT_BACKGROUND = 7;
    public static final int PROCESS_STATE_BACKUP = 8;
    public static final int PROCESS_STATE_HEAVY_WEIGHT = 9;
    public static final int PROCESS_STATE_SERVICE = 10;
    public static final int PROCESS_STATE_RECEIVER = 11;
    public static final int PROCESS_STATE_HOME = 12;
    public static final int PROCESS_STATE_LAST_ACTIVITY = 13;
    public static final int PROCESS_STATE_CACHED_ACTIVITY = 14;
    public static final int PROCESS_STATE_CACHED_ACTIVITY_CLIENT = 15;
    public static final int PROCESS_STATE_CACHED_EMPTY = 16;

    /**
     * Source-retention marker annotations; they have no members and leave nothing in the class
     * file.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ObserverFlag {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProcessState {
    }

    /**
     * Appends a label plus separator for each set bit, then trims the last two characters.
     * Example: flag 5 gives "activity-change, process-died"; flag 0 gives an empty string, and
     * bits outside the three flags are ignored.
     */
    public static String observereFlagToString(int observereFlag) {
        StringBuilder sb = new StringBuilder();
        if ((observereFlag & OBSERVER_ACTIVITY_CHANGE) != 0) {
            sb.append("activity-change, ");
        }
        if ((observereFlag & OBSERVER_PROCESS_CHANGE) != 0) {
            sb.append("process-change, ");
        }
        if ((observereFlag & OBSERVER_PROCESS_DIED) != 0) {
            sb.append("process-died, ");
        }
        int len = sb.length();
        // Trims only when something was appended; every label is longer than two characters, so an
        // empty builder is left untouched.
        if (len > 2) {
            sb.delete(len - 2, len);
        }
        return sb.toString();
    }

    /**
     * Returns null for a null or empty list, otherwise "[{...}, {...}]" with one brace group per
     * task in list order.
     */
    public static String runningTaskListToString(List<ActivityManager.RunningTaskInfo> tasks) {
        String result = null;
        if (tasks != null && !tasks.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (ActivityManager.RunningTaskInfo info : tasks) {
                sb.append('{');
                sb.append("id:").append(info.id).append(", ");
                sb.append("baseActivity:").append(componentToString(info.baseActivity))
                        .append(", ");
                sb.append("topActivity:").append(componentToString(info.topActivity))
                        .append(", ");
                sb.append("description:").append(info.description).append(", ");
                sb.append("numActivities:").append(info.numActivities).append(", ");
                sb.append("numRunning:").append(info.numRunning);
                // lastActiveTime is read only on API 19 or later.
                if (Build.VERSION.SDK_INT >= 19) {
                    sb.append(", lastActiveTime:").append(info.lastActiveTime);
                }
                sb.append("}, ");
            }
            // The list is non-empty here, so there is always a trailing ", " after the last task
            // to drop.
            sb.delete(sb.length() - 2, sb.length());
            sb.append(']');
            result = sb.toString();
        }
        return result;
    }

    /**
     * Keeps a null component as null, which StringBuilder appends as "null".
     */
    private static String componentToString(ComponentName cn) {
        return cn == null ? null : cn.toShortString();
    }

    public static String processStateToString(int processState) {
        switch (processState) {
            case PROCESS_STATE_NONEXISTENT:
                return "-1-nonexistent";
            case PROCESS_STATE_PERSISTENT:
                return "0-persistent";
            case PROCESS_STATE_PERSISTENT_UI:
                return "1-persistent-ui";
            case PROCESS_STATE_TOP:
                return "2-top";
            case PROCESS_STATE_BOUND_FOREGROUND_SERVICE:
                return "3-bound-foreground-service";
            case PROCESS_STATE_FOREGROUND_SERVICE:
                return "4-foreground-service";
            case PROCESS_STATE_TOP_SLEEPING:
                return "5-top-sleeping";
            case PROCESS_STATE_IMPORTANT_FOREGROUND:
                return "6-important-foreground";
            case PROCESS_STATE_IMPORTANT_BACKGROUND:
                return "7-important-background";
            case PROCESS_STATE_BACKUP:
                return "8-backup";
            case PROCESS_STATE_HEAVY_WEIGHT:
                return "9-heavy-weight";
            case PROCESS_STATE_SERVICE:
                return "10-service";
            case PROCESS_STATE_RECEIVER:
                return "11-receiver";
            case PROCESS_STATE_HOME:
                return "12-home";
            case PROCESS_STATE_LAST_ACTIVITY:
                return "13-last-activity";
            case PROCESS_STATE_CACHED_ACTIVITY:
                return "14-cached-activity";
            case PROCESS_STATE_CACHED_ACTIVITY_CLIENT:
                return "15-cached-activity-client";
            case PROCESS_STATE_CACHED_EMPTY:
                return "16-cached-empty";
            // Unlisted codes keep their number, e.g. 20 gives "20-unknow".
            default:
                return processState + "-unknow";
        }
    }
}
