/*
 * Pages a ViewPager through images that Glide loads either from resource ids or from url strings,
 * and TAG chooses which of the two lists is used. The chosen list stays null until its set_*_Items
 * call, so that call has to come before the pager asks for a count. Each set call also triggers
 * notifyDataSetChanged. instantiateItem returns the page view itself as the page key, so
 * isViewFromObject compares by identity and destroyItem removes the key as a view.
 */
package com.norrovik.school.ADAPTERS;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import java.util.List;

public class AD_IMAGE_SLIDER extends PagerAdapter {
    private final Context context;
    private List<String> str_items;
    private List<Integer> int_items;
    private String TAG;

    public AD_IMAGE_SLIDER(Context context,String TAG) {
        this.context = context;
        this.TAG=TAG;
    }

    @Override
    public int getCount() {
        // Any TAG other than "str" counts int_items, but instantiateItem treats any TAG other than
        // "int" as a string item.
        if(TAG.equals("str")){
            return str_items.size();
        }else {
            return int_items.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void set_str_Items(List<String> str_items) {
        this.str_items = str_items;
        notifyDataSetChanged();  
    }
    public void set_int_Items(List<Integer> int_items) {
        this.int_items = int_items;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_image_slider, container, false);
        ImageView IMG = view.findViewById(R.id.image);
        if(TAG.equals("int")){
            Glide.with(this.context.getApplicationContext()).load(int_items.get(position)).into(IMG);
        }else {
            // string items have the form "<image url>#<cache signature>"
            String item=str_items.get(position);
            // The string is split at the first '#'. For example, "a.jpg#7" loads a.jpg with
            // signature 7. A changed signature makes Glide miss its disk cache and fetch the image
            // again. A string with no '#' throws here.
            String image_url=item.substring(0,item.indexOf("#"));
            String signature =item.substring(item.indexOf("#")+1);
            Glide.with(this.context.getApplicationContext()).load(image_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey(signature)).into(IMG);
        }

        if(Tools.IS_RTL(context)){
            view.findViewById(R.id.PB2).setRotationY(180);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
