package com.velvitix.android.utils_new;

import com.velvitix.android.view.fragments.main.GenderFilter;

/** Ordinal lookup table for switch statements over the chat-now gender filter. */
public final class ChatNowGenderSwitchMaps {

    /**
     * Sized to every GenderFilter constant so any ordinal is a valid index; constants other than
     * ANYONE and MALE read 0.
     */
    public static final int[] genderFilterMap = new int[GenderFilter.values().length];

    static {
        genderFilterMap[GenderFilter.ANYONE.ordinal()] = 1;
        genderFilterMap[GenderFilter.MALE.ordinal()] = 2;
    }
}
