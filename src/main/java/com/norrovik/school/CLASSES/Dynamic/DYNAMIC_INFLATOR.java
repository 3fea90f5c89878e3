/*
 * Builds a view tree from JSON at runtime. INFLATE accepts an object with a Type, an object whose
 * Nodes array lists the children, or such an array on its own. CREATE_VIEW makes one view for each
 * typed object, adds it to the parent and passes it to ViewStyler together with the same JSON. A
 * Type of "Table" instead becomes a TableLayout that is added and styled and then handed to
 * TABLE_INFLATOR. JSON errors are shown as a long Toast and are not thrown.
 */
package com.norrovik.school.CLASSES.Dynamic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DYNAMIC_INFLATOR {

    private static void CREATE_VIEW(JSONObject JSON , ViewGroup PV)  {
        try {
            String T = JSON.getString("Type");
            View V = null;

            // "Table" is distinct from "TableLayout": only "Table" is passed on to TABLE_INFLATOR,
            // while "TableLayout" goes through the generic branch like the other types.
            if (T.equals("Table")){
                TableLayout TL = new TableLayout(PV.getContext());
                PV.addView(TL);

                ViewStyler.Style(TL , JSON);

                TABLE_INFLATOR.INFLATE(JSON , TL);
            }else {
                if (T.equals("TextView")){
                    V = new TextView(PV.getContext());
                }else if (T.equals("TableLayout")){
                    V = new TableLayout(PV.getContext());
                }else if (T.equals("TableRow")){
                    V = new TableRow(PV.getContext());
                }else if (T.equals("CardView")){
                    V = new CardView(PV.getContext());
                }else if (T.equals("LinearLayout")){
                    V = new LinearLayout(PV.getContext());
                }else if (T.equals("View")){
                    V = new View(PV.getContext());
                }else if (T.equals("ImageView")){
                    V = new ImageView(PV.getContext());
                }else if (T.equals("HorizontalScrollView")){
                    V = new HorizontalScrollView(PV.getContext());
                }

                // An unknown Type leaves V null, so nothing is added to PV.
                if (V != null){
                    PV.addView(V);
                }

                ViewStyler.Style(V , JSON);
            }
        }
        catch (JSONException e) {
            Toast.makeText(PV.getContext() , e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }

    public static void INFLATE(Object JSON , ViewGroup ParentView) {
        try {
            if (JSON != null) {
                if (JSON instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) JSON;
                    if (jsonObject.has("Type")) {
                        CREATE_VIEW(jsonObject, ParentView);
                    } else if (jsonObject.has("Nodes")) {
                        INFLATE(jsonObject.getJSONArray("Nodes"), ParentView);
                    }
                } else if (JSON instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) JSON;
                    for (int i = 0 ; i < jsonArray.length() ; i++){
                        // Array elements go straight to CREATE_VIEW, so each one must carry a
                        // Type, and an element with only Nodes fails at getString("Type").
                        // CREATE_VIEW catches that error itself, so the loop moves on to the next
                        // element.
                        CREATE_VIEW(jsonArray.getJSONObject(i) , ParentView);
                    }
                }
            }
        }
        catch (JSONException e) {
            Toast.makeText(ParentView.getContext() , e.getMessage() , Toast.LENGTH_LONG).show();
        }
    }
}
