/*
 * Immutable value holder for one news item, with a title, time, intro text, full content and two
 * image strings, all set once in the constructor.
 */
package com.norrovik.school.DM;

import java.util.Date;

public class NEWS_ENTITY {

    public final long N_ID;
    public final Date   N_TIME;
    public final String TITLE;
    public final String INTRO;
    public final String CONTENT;
    public final String B_IMG;
    public final String S_IMG;

    /**
     * The parameters come in a different order from the fields (S_IMG before B_IMG), so callers
     * must follow this order. The boxed N_ID is unboxed into the long field, so passing null
     * throws NullPointerException.
     */
    public NEWS_ENTITY(Long N_ID, String TITLE, Date N_TIME, String INTRO, String CONTENT, String S_IMG, String B_IMG) {
        this.N_ID    = N_ID;
        this.TITLE   = TITLE;
        this.N_TIME  = N_TIME;
        this.INTRO   = INTRO;
        this.CONTENT = CONTENT;
        this.B_IMG   = B_IMG;
        this.S_IMG   = S_IMG;
    }
}
