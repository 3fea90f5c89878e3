/*
 * Home-screen fragment with three parts: an endless image slider, a horizontal strip of the latest
 * news, and buttons that open content screens, modals or external pages. Slider image links and
 * news are fetched with POST requests and kept in default SharedPreferences. The slider is built
 * from the stored links, so links fetched now take effect the next time the view is created. News
 * is shown from the cache at once and then replaced by the network result. onCreateView must set
 * SR before init_SLIDER and Init_NEWS, because both read it.
 */
package com.norrovik.school.FRAGMENTS;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrovik.school.ACTIVITIES.AC_BRAN_MAIN;
import com.norrovik.school.ACTIVITIES.AC_CONTENT;
import com.norrovik.school.ACTIVITIES.AC_NEWS_LIST;
import com.norrovik.school.ADAPTERS.AD_IMAGE_SLIDER;
import com.norrovik.school.ADAPTERS.AD_NEWS;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.CLASSES.MainSliderScroller;
import com.norrovik.school.DM.NEWS_ENTITY;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FR_MAIN extends Fragment implements View.OnClickListener {


    private ContentLoadingProgressBar PB;
    private SharedPreferences SR;
    private CardView CARD_NO_DATA;


    /**
     * The list the adapter displays. Both the cache loader and the network response clear it and
     * refill it in place.
     */
    private final List<NEWS_ENTITY> NEWS_LIST = new ArrayList<>();
    private AD_NEWS    RV_NEW_ADAPTER;

    private ViewPager viewPager;
    private final Handler handler = new Handler();
    /**
     * Written by onPageSelected and read by onPageScrollStateChanged to detect landing on a
     * padding page.
     */
    private int mCurrentPosition = 0;

    //---------------------------------------------------- modal
    private int IMAGE_OF_MODAL = 0;
    /**
     * The modal fields are filled by onClick just before SHOW_MODAL reads them.
     */
    private String TITLE_OF_MODAL = "";
    private String TXT_OF_MODAL = "";
    private String MODAL_TYPE = "";
    /**
     * Kept in a field so the lambda can repost itself and onDestroyView can remove it.
     */
    private Runnable runnable = null;

    public static FR_MAIN newInstance() {
        return new FR_MAIN();
    }


    /**
     * Pads the page list with a copy of the last item in front and a copy of the first at the end.
     * The pager starts on page 1, and landing on a padding page jumps without animation to the
     * matching real page. The swipe therefore wraps around with no visible seam.
     */
    private void init_SLIDER() {

        // Fires the fetch first. Its response only updates the preference, so this build still
        // uses the links stored earlier.
        SLIDER_REQUEST();

        AD_IMAGE_SLIDER ad;
        String LINKS = SR.getString("REF_MAIN_SLIDER_URLS", "");
        if (LINKS.length() > 0) {
            ad = new AD_IMAGE_SLIDER(getContext().getApplicationContext(), "str");
            List<String> SH;
            // The stored value is a comma-separated link list. For example, "u1,u2,u3" becomes
            // [u3,u1,u2,u3,u1]. A single link "u1" becomes [u1,u1,u1].
            String[] SP = LINKS.split(",");
            SH = new ArrayList<>(Arrays.asList(SP));
            String firstString = SH.get(0);
            SH.add(0, SH.get(SH.size() - 1));
            SH.add(firstString);
            ad.set_str_Items(SH);
        }else {
            ad = new AD_IMAGE_SLIDER(getContext().getApplicationContext(), "int");
            List<Integer> IMAGES = new ArrayList<>();
            int[] BUNDLED_IMAGES = new int[]{R.drawable.bran_1, R.drawable.bran_22, R.drawable.bran_3, R.drawable.bran_44, R.drawable.bran_5};
            for (int IMAGE : BUNDLED_IMAGES) {
                IMAGES.add(IMAGE);
            }
            // firstImage holds the first drawable and is appended after the padding, so five images
            // become seven pages.
            final int firstImage = IMAGES.get(0);
            IMAGES.add(0, IMAGES.get(IMAGES.size() - 1));
            IMAGES.add(firstImage);
            ad.set_int_Items(IMAGES);
        }

        viewPager.setAdapter(ad);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Example with 7 pages: end is 6. Settling on page 0, which copies the last image,
                // jumps to 5. Settling on page 6, which copies the first image, jumps to 1.
                PagerAdapter pA = Objects.requireNonNull(viewPager.getAdapter());
                int end = pA.getCount() - 1;
                if (mCurrentPosition == 0) {
                    viewPager.setCurrentItem(end - 1, false);
                } else if (mCurrentPosition == end) {
                    viewPager.setCurrentItem(1, false);
                }
            }

        });

        // Swaps the pager's private mScroller field for a MainSliderScroller. If reflection fails,
        // the default scroller stays and the slider still works.
        try {
            Field scroller = viewPager.getClass().getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new MainSliderScroller(getContext(), 750));
        } catch (Exception e) {
        }

        // Page 1 is the first real image, because page 0 is padding.
        viewPager.setCurrentItem(1);
        startAutoSlider();
    }

    /**
     * Advances one page with animation every 5000 ms. Reaching a padding page triggers the wrap
     * jump in the page-change listener.
     */
    private void startAutoSlider() {
        runnable = () -> {
            viewPager.setCurrentItem(viewPager.getCurrentItem() +1,true);
            // The lambda reads the runnable field when it runs, and by then the field holds this
            // same lambda, so the chain keeps going until the callbacks are removed.
            handler.postDelayed(runnable, 5000);
        };
        handler.postDelayed(runnable, 5000);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SR = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        View V = inflater.inflate(R.layout.fr_main, container, false);
        PB        = V.findViewById(R.id.PB);
        CARD_NO_DATA = V.findViewById(R.id.card_no_data);

        V.findViewById(R.id.V_1).setOnClickListener(this);
        V.findViewById(R.id.V_2).setOnClickListener(this);
        V.findViewById(R.id.V_3).setOnClickListener(this);
        V.findViewById(R.id.V_4).setOnClickListener(this);
        V.findViewById(R.id.V_5).setOnClickListener(this);
        V.findViewById(R.id.V_ALL_NEWS).setOnClickListener(this);

        V.findViewById(R.id.SO_FACEBOOK).setOnClickListener(this);
        V.findViewById(R.id.SO_GOOGLE).setOnClickListener(this);
        V.findViewById(R.id.SO_INSTAGRAM).setOnClickListener(this);
        V.findViewById(R.id.SO_TWITTER).setOnClickListener(this);
        V.findViewById(R.id.SO_TELEGRAM).setOnClickListener(this);
        V.findViewById(R.id.SO_WEB).setOnClickListener(this);
        V.findViewById(R.id.SO_YOUTUBE).setOnClickListener(this);
        V.findViewById(R.id.SO_WHATSAPP).setOnClickListener(this);

        viewPager = V.findViewById(R.id.pager);
        // The slider height is half the smaller screen dimension, for example 540 on a 1080x1920
        // screen, so it fits in either orientation.
        ViewGroup.LayoutParams PARAMETER = viewPager.getLayoutParams();
        if(Tools.getScreenWidth() < Tools.getScreenHeight()  ){
            PARAMETER.height = Tools.getScreenWidth() / 2;
        }else{
            PARAMETER.height = Tools.getScreenHeight() / 2;
        }
        init_SLIDER();

        Init_NEWS(V);
        return V;
    }


    private void Init_NEWS(View V) {

        final RecyclerView RV = V.findViewById(R.id.RV);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.HORIZONTAL);
        // Reverse layout places item 0 at the far end of the strip.
        llm.setReverseLayout(true);
        RV.setLayoutManager(llm);
        RV_NEW_ADAPTER = new AD_NEWS(Glide.with(this), NEWS_LIST, (byte) 1, getContext());
        RV.setAdapter(RV_NEW_ADAPTER);

        // With cached news the strip fills at once. Without it the spinner shows. The network load
        // runs in both cases.
        if (SR.getString("REF_LAST_NEWS", "").length() > 0) {
            DISPLAY_NEWS_FROM_LOCAL();
        } else {
            PB.show();
        }
        LOAD_NEWS_FROM_NET();
    }

    /**
     * Parses the array that NEWS_RESPONSE stored, using the same keys. A missing key or a
     * non-numeric N_ID throws, and the catch leaves the adapter without this update.
     */
    private void DISPLAY_NEWS_FROM_LOCAL() {
        try {
            String NEWS_JSON = SR.getString("REF_LAST_NEWS", "");
            if (NEWS_JSON.length() > 0) {

                JSONArray rs = new JSONArray(NEWS_JSON);

                NEWS_LIST.clear();
                for (int i = 0; i < rs.length(); i++) {
                    JSONObject ITEM = rs.getJSONObject(i);
                    final String N_ID = ITEM.getString("N_ID");
                    final String TITLE = ITEM.getString("TITLE");
                    final String N_TIME = ITEM.getString("N_TIME");
                    final String INTRO = ITEM.getString("INTRO");
                    final String CONTENT = ITEM.getString("CONTENT");
                    final String S_IMG = ITEM.getString("S_IMG");
                    final String B_IMG = ITEM.getString("B_IMG");
                    NEWS_ENTITY NEWS = new NEWS_ENTITY(Long.parseLong(N_ID), TITLE, new Date(), INTRO, CONTENT, S_IMG, B_IMG);
                    NEWS_LIST.add(NEWS);
                }
                RV_NEW_ADAPTER.setITEMS(NEWS_LIST);
                RV_NEW_ADAPTER.notifyDataSetChanged();
                // The spinner is hidden only when the cache yielded at least one item.
                if (NEWS_LIST.size() > 0) {
                    PB.hide();
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View v) {

        // V_1 and V_2 pass the stored preference text, falling back to a string resource when it
        // is empty. content_code passes the preference key itself.
        if (v.getId() == R.id.V_1) {
            Intent IT = new Intent(getActivity(), AC_CONTENT.class);
            IT.putExtra("ac_title", "رسالة الواحة");
            IT.putExtra("img", R.drawable.manager);
            IT.putExtra("content_code", "REF_SCHOOL_MESSAGE");
            String content = SR.getString("REF_SCHOOL_MESSAGE", "");
            IT.putExtra("content",(content.length() == 0)? getString(R.string.Content_1) : content);
            startActivity(IT);

        } else if (v.getId() == R.id.V_2) {
            Intent IT = new Intent(getActivity(), AC_CONTENT.class);
            IT.putExtra("ac_title","مميزاتنا");
            IT.putExtra("content_code", "REF_SCHOOL_FEATURS");
            String content = SR.getString("REF_SCHOOL_FEATURS", "");
            IT.putExtra("content",(content.length() == 0)? getString(R.string.Content_2) : content);
            startActivity(IT);

        } else if (v.getId() == R.id.V_3) {
            // V_3 and V_4 only fill the modal fields. SHOW_MODAL builds the dialog from them.
            MODAL_TYPE = "content";
            IMAGE_OF_MODAL = R.drawable.ico_vision;
            TITLE_OF_MODAL = "رؤيتنا";
            TXT_OF_MODAL = getString(R.string.Content_3);
            SHOW_MODAL();
        } else if (v.getId() == R.id.V_4) {
            MODAL_TYPE = "content";
            IMAGE_OF_MODAL = R.drawable.ico_qu;
            TITLE_OF_MODAL = "قيمنا";
            TXT_OF_MODAL = getString(R.string.Content_4);
            SHOW_MODAL();
        } else if (v.getId() == R.id.V_5) {
            startActivity(new Intent(getActivity(), AC_BRAN_MAIN.class));
        } else if (v.getId() == R.id.V_ALL_NEWS) {
            startActivity(new Intent(getActivity(), AC_NEWS_LIST.class));
        } else if (v.getId() == R.id.SO_WEB) {
            // An empty package name fails the length check in intentApp, so the web button always
            // opens the browser URL.
            intentApp("", getString(R.string.url_web_app), getString(R.string.url_web_brawser));
        } else if (v.getId() == R.id.SO_WHATSAPP) {
            intentApp("com.whatsapp", getString(R.string.url_whatsapp_app), getString(R.string.url_whatsapp_brawser));
        } else if (v.getId() == R.id.SO_TELEGRAM) {
            intentApp("org.telegram.messenger", getString(R.string.url_telegram_app), getString(R.string.url_telegram_brawser));
        } else if (v.getId() == R.id.SO_FACEBOOK) {
            OpenFacebookPage(FirebaseRemoteConfig.getInstance().getString("RC_facebook_page_id"));
        } else if (v.getId() == R.id.SO_INSTAGRAM) {
            intentApp("com.instagram.android", getString(R.string.url_instagram_app), getString(R.string.url_instagram_brawser));
        } else if (v.getId() == R.id.SO_TWITTER) {
            intentApp("com.twitter.android", getString(R.string.url_twitter_app), getString(R.string.url_twitter_brawser));
        } else if (v.getId() == R.id.SO_YOUTUBE) {
            intentApp("com.google.android.youtube", getString(R.string.url_youtube_app), getString(R.string.url_youtube_brawser));
        } else if (v.getId() == R.id.SO_GOOGLE) {
            intentApp("com.google.android.apps.plus", getString(R.string.url_google_app), getString(R.string.url_google_brawser));
        }
    }

    private void SHOW_MODAL() {

        // Any existing "modal" child is removed in the same transaction that is handed to show
        // under that tag, so repeated clicks replace it rather than stack. The back-stack entry
        // lets Back dismiss it.
        final FragmentTransaction FT = getChildFragmentManager().beginTransaction();
        Fragment MM = getChildFragmentManager().findFragmentByTag("modal");
        if (MM != null) {
            FT.remove(MM);
        }
        FT.addToBackStack(null);
        FR_MODAL.newInstance(MODAL_TYPE, IMAGE_OF_MODAL, TITLE_OF_MODAL, TXT_OF_MODAL).show(FT, "modal");

    }

    /**
     * Pending requests under GET_NEWS_FR are cancelled first, because the new request is queued
     * under that same tag.
     */
    private void LOAD_NEWS_FROM_NET() {
        String URL = getString(R.string.website_base_url) + "json/news_list.php?key=last10";
        AppSingleton.getInstance(getActivity().getApplicationContext()).cancelPendingRequests("GET_NEWS_FR");
        NEWS_REQUEST(URL);
    }

    /**
     * Results arrive in NEWS_RESPONSE or NEWS_ERROR. The retry policy starts at a 10000 ms timeout
     * with the default retry count and backoff. Caching is off, so each call goes to the network.
     * If requireActivity throws when detached, nothing is queued.
     */
    private void NEWS_REQUEST(String url) {
        try {
            JSONObject ps = new JSONObject();
            ps.put("na", "YOUR_API_KEY");
            ps.put("app_version", 18);
            JsonObjectRequest REQ = new JsonObjectRequest(Request.Method.POST, url, ps, this::NEWS_RESPONSE, this::NEWS_ERROR);
            REQ.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            REQ.setTag("GET_NEWS_FR");
            REQ.setShouldCache(false);
            AppSingleton.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(REQ);
        } catch (Exception e) {
        }
    }

    private void NEWS_RESPONSE(JSONObject response) {

        try {
            // Only an array "result" changes the list and cache. Otherwise they stay as they were;
            // a missing key only hides the spinner, in the catch.
            if (response.get("result") instanceof JSONArray) {
                JSONArray rs = response.getJSONArray("result");

                // The raw array is cached before parsing. An entry that fails later is still
                // stored, and DISPLAY_NEWS_FROM_LOCAL will stop at it on the next load.
                SR.edit().putString("REF_LAST_NEWS", rs.toString()).apply();
                NEWS_LIST.clear();
                for (int i = 0; i < rs.length(); i++) {
                    JSONObject ITEM = rs.getJSONObject(i);
                    final String N_ID = ITEM.getString("N_ID");
                    final String TITLE = ITEM.getString("TITLE");
                    final String N_TIME = ITEM.getString("N_TIME");
                    final String INTRO = ITEM.getString("INTRO");
                    final String CONTENT = ITEM.getString("CONTENT");
                    final String S_IMG = ITEM.getString("S_IMG");
                    final String B_IMG = ITEM.getString("B_IMG");
                    NEWS_ENTITY NEWS = new NEWS_ENTITY(Long.parseLong(N_ID), TITLE, new Date(), INTRO, CONTENT, S_IMG, B_IMG);
                    NEWS_LIST.add(NEWS);
                }
                RV_NEW_ADAPTER.setITEMS(NEWS_LIST);
                RV_NEW_ADAPTER.notifyDataSetChanged();

                PB.hide();
                // The no-data card appears only for an empty array. For example, "result":[]
                // clears the list, caches "[]" and shows the card.
                if (NEWS_LIST.size() == 0) {
                    CARD_NO_DATA.setVisibility(View.VISIBLE);
                }else{
                    CARD_NO_DATA.setVisibility(View.GONE);
                }

            }
        } catch (Exception ignored) {
            // An entry that fails to parse ends the loop: the entries read so far are shown.
            RV_NEW_ADAPTER.setITEMS(NEWS_LIST);
            RV_NEW_ADAPTER.notifyDataSetChanged();
            PB.hide();
        }
    }

    /**
     * Every error type ends the same way: the spinner hides, and the card depends only on whether
     * items are already displayed. With 10 cached items shown, the card stays hidden.
     */
    private void NEWS_ERROR(VolleyError error) {
        PB.hide();
        if ((error instanceof NetworkError) || (error instanceof ServerError)
                || (error instanceof AuthFailureError)
                || (error instanceof ParseError)) {

        } else if (error instanceof TimeoutError) {

        } else {

        }
        // Items already shown from the cache keep the card hidden.
        if (NEWS_LIST.size() == 0) {
            CARD_NO_DATA.setVisibility(View.VISIBLE);
        }else{
            CARD_NO_DATA.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the app URI, limited to the app's package, only when the package name is longer than 2
     * characters and installed. Otherwise the browser URI opens. An exception from startActivity
     * is swallowed.
     */
    private void intentApp(String app, String uri_of_app, String uri_of_browser) {
        try {
            Intent oi = new Intent(Intent.ACTION_VIEW);
            if ( (app.length()>2) &&  isAppInstalled(app)) {
                oi.setPackage(app);
                oi.setData(Uri.parse(uri_of_app));
            } else {
                oi.setData(Uri.parse(uri_of_browser));}
            requireActivity().startActivity(oi);
        } catch (Exception ignored) {
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that maps to
     * false.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            requireContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * The page id comes from remote config under RC_facebook_page_id.
     */
    private void OpenFacebookPage(String page_id) {
        String facebookUrlWeb = "https://www.facebook.com/" + page_id;
        String fbApp = "fb://page/" + page_id;
        try {
            // If the package is missing, getPackageInfo throws, and the catch opens the web URL. A
            // failing startActivity in the try also falls back to the web URL.
            int versionCode = getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrlWeb);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbApp)));
            }
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrlWeb)));
        }

    }

    /**
     * Sends a POST with the same body fields as the news request. A null error listener means
     * failures are ignored and the stored links stay unchanged.
     */
    private void SLIDER_REQUEST() {
        String url = getString(R.string.website_base_url) + "json/get_main_slider.php";

        AppSingleton.getInstance(getContext().getApplicationContext()).cancelPendingRequests("GET_MAIN_SLIDER");

        try {
            JSONObject ps1 = new JSONObject();
            ps1.put("na", "YOUR_API_KEY");
            ps1.put("app_version", 18);
            JsonObjectRequest REQ = new JsonObjectRequest(Request.Method.POST, url, ps1, this::SLIDER_RESPONSE, null);
            REQ.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            REQ.setTag("GET_MAIN_SLIDER");
            REQ.setShouldCache(false);
            AppSingleton.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(REQ);
        } catch (Exception ignored) {
        }
    }
    private void SLIDER_RESPONSE(JSONObject response){
        try {
            // Only a result of "OK", in any letter case, stores the comma-separated data string
            // that init_SLIDER splits.
            if (response.getString("result").equalsIgnoreCase("OK")) {
                String LINKS = response.getString("data");
                SR.edit().putString("REF_MAIN_SLIDER_URLS",LINKS).apply();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slider's chain ends with its view; a new view starts its own in init_SLIDER.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both request tags, so neither response arrives after the fragment is destroyed.
        AppSingleton.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests("GET_NEWS_FR");
        AppSingleton.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests("GET_MAIN_SLIDER");
    }
}
