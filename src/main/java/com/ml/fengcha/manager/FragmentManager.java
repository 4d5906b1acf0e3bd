package com.ml.fengcha.manager;

import android.support.v4.app.Fragment;

/**
 * Switches the fragment shown in a container.
 */
public class FragmentManager {

    /**
     * Shows the fragment in the container and puts the step on the back stack, so popBackStack
     * returns to the fragment shown before.
     */
    public static void startToFragment(String tag, android.support.v4.app.FragmentManager fragmentManager, int containerId, Fragment fragment) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(tag)
                .commit();
    }
}
