/*
 * Holds app-wide values in one lazily created instance. On the first getInstance call, the
 * constructor keeps the given Context in a static field, and SET_GLOBALS copies theme colors from
 * resources into public int fields. Later calls return that same instance and ignore their context
 * argument. whatsapp_link and IS_FCM_SENDING_PROGRESS are not set here, so they stay null and
 * false until other code assigns them.
 */
package com.norrovik.school.UTILITES;

import android.content.Context;

import com.norrovik.school.R;

public class GLOBALS_Singleton
{
    /**
     * Static and assigned only by the constructor, which runs once, so it keeps the first caller's
     * context.
     */
    private static Context mCtx;

    private static GLOBALS_Singleton mInstance;

    public int ColorAccent;
    public int ColorPrimaryDark;
    public int ColorPrimary;

    public int ActionModeMenuIconColor;
    public int ActionModeCloseButtonColor;
    public int ActionModeOverflowIconColor;
    public int TB_MenuIconColor;
    public int TB_NavigationIconColor;
    public int TB_OverflowIconColor;

    public int TB_TextColor;


    public int TabBgColor;
    public int TabIndicatorColor;
    public int TabSelectedColor;
    public int TabNotSelectedColor;


    public String whatsapp_link;

    public boolean IS_FCM_SENDING_PROGRESS;


    private GLOBALS_Singleton(Context context)
    {
        mCtx = context;

    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls still
     * build and fill exactly one instance.
     */
    public static synchronized GLOBALS_Singleton getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new GLOBALS_Singleton(context);

            // this lines of code always executed only one time in the app live cycle
            // to prevent code duplication we call the separate function to read globals values 

            mInstance.SET_GLOBALS();
        }
        return mInstance;
    }

    /**
     * Runs once, right after construction, so the colors are fixed at the values the resources
     * gave through mCtx at that moment.
     */
    private void SET_GLOBALS()
    {
        ColorPrimary	              	= mCtx.getResources().getColor(R.color.colorPrimary);
        ColorPrimaryDark	            = mCtx.getResources().getColor(R.color.colorPrimaryDark);
        ColorAccent	              		= mCtx.getResources().getColor(R.color.colorAccent);
        TB_MenuIconColor	        	= mCtx.getResources().getColor(R.color.TB_MenuIconColor);
        TB_NavigationIconColor	    	= mCtx.getResources().getColor(R.color.TB_NavigationIconColor);
        TB_OverflowIconColor	    	= mCtx.getResources().getColor(R.color.TB_OverflowIconColor);
        ActionModeMenuIconColor	   		= mCtx.getResources().getColor(R.color.ActionModeMenuIconColor);
        ActionModeCloseButtonColor  	= mCtx.getResources().getColor(R.color.ActionModeCloseButtonColor);
        ActionModeOverflowIconColor  	= mCtx.getResources().getColor(R.color.ActionModeOverflowIconColor);
        TB_TextColor	            	= mCtx.getResources().getColor(R.color.TB_TextColor);


        TabBgColor	            	    = mCtx.getResources().getColor(R.color.TabBgColor);
        TabIndicatorColor	     	    = mCtx.getResources().getColor(R.color.TabIndicatorColor);
        TabSelectedColor	  	    	= mCtx.getResources().getColor(R.color.TabSelectedColor);
        TabNotSelectedColor	    		= mCtx.getResources().getColor(R.color.TabNotSelectedColor);


    }

}
