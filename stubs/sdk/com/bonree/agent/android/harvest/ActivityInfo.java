// Stand-in for the BonRee APM agent (com.bonree.agent.android.harvest.ActivityInfo), which no registry serves. The
// monitoring service is not rebuilt: this keeps only which screen is in front, as the agent's calls report it.
package com.bonree.agent.android.harvest;

public class ActivityInfo {

    private static String current;

    public static void resumeActivity(String className, String name) {
        current = className;
    }

    public static void pauseActivity(String className) {
        if (className != null && className.equals(current)) {
            current = null;
        }
    }

    public static void stopActivity() {
        current = null;
    }
}
