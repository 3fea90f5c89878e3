/*
 * Immutable value holder for a program: two integer ids and a title, set once.
 */
package com.norrovik.school.DM;

public class PROGRAMS_ENTITY {

    public final int P_ID;
    public final int RES_ID;
    public final String TITLE;

    public PROGRAMS_ENTITY(int P_ID, int RES_ID, String TITLE) {
        this.P_ID      = P_ID;
        this.RES_ID    = RES_ID;
        this.TITLE     = TITLE;
    }
}
