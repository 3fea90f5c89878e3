/*
 * Builds a TableLayout from a JSON description: one header row from COL_FORMAT, then one data row
 * per TABLE_DATA entry, all styled from TABLE_FORMAT. Each cell is a TextView with zero width and
 * a column weight, so columns share the row width by weight. Cell margins of BORDER_WIDTH let the
 * table's own background show between cells as grid lines. The helpers below turn dp into pixels
 * and apply gravity, padding, size and margins. Any exception inside INFLATE is shown as a Toast
 * rather than thrown, and rows added before the failure stay in the table.
 */
package com.norrovik.school.CLASSES.Dynamic;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TABLE_INFLATOR {


    /**
     * Only appends rows to the given view and never removes its children, so a second call adds a
     * second header and data set under the first.
     */
    public static void INFLATE(JSONObject JO,TableLayout view){

        try {

            JSONObject TABLE_FORMAT = JO.getJSONObject("TABLE_FORMAT");
            JSONArray COL_FORMAT = JO.getJSONArray("COL_FORMAT");
            JSONArray TABLE_DATA = JO.getJSONArray("TABLE_DATA");


            // Color.parseColor throws on an unknown colour string, which ends up in the catch at
            // the bottom before any row is built.
            int BG_COLOR = Color.parseColor(TABLE_FORMAT.getString("BG_COLOR"));
            // Used as raw pixels in the margins below, unlike the heights, which go through
            // GET_PX.
            int BORDER_WIDTH = TABLE_FORMAT.getInt("BORDER_WIDTH");

            int H_BG_COLOR = Color.parseColor(TABLE_FORMAT.getString("H_BG_COLOR"));
            int H_TXT_COLOR = Color.parseColor(TABLE_FORMAT.getString("H_TXT_COLOR"));
            int R_O_BG_COLOR = Color.parseColor(TABLE_FORMAT.getString("R_O_BG_COLOR"));
            int R_E_BG_COLOR = Color.parseColor(TABLE_FORMAT.getString("R_E_BG_COLOR"));
            int R_TXT_COLOR = Color.parseColor(TABLE_FORMAT.getString("R_TXT_COLOR"));


            // Min heights are given in dp and converted once here, so every cell shares the same
            // pixel value.
            int H_MIN_HEIGHT = GET_PX(TABLE_FORMAT.getInt("H_MIN_HEIGHT"), view.getContext());
            int R_MIN_HEIGHT = GET_PX(TABLE_FORMAT.getInt("R_MIN_HEIGHT"), view.getContext());
            int H_TXT_SIZE = TABLE_FORMAT.getInt("H_TXT_SIZE");
            int R_TXT_SIZE = TABLE_FORMAT.getInt("R_TXT_SIZE");




            view.setBackgroundColor(BG_COLOR);
            Context context = view.getContext();


            //Loop Thru the top row with cols info
            TableRow tableRow = new TableRow(context);

            // The number of entries in COL_FORMAT fixes the column count for the header and every
            // data row.
            for (int i=0;i<COL_FORMAT.length();i++){


                JSONObject INFO = COL_FORMAT.getJSONObject(i);
                TextView textView = new TextView(context);

                textView.setMinHeight(H_MIN_HEIGHT);
                textView.setBackgroundColor(H_BG_COLOR);
                textView.setTextColor(H_TXT_COLOR);
                SET_GRAVITY(textView,TABLE_FORMAT.getString("CELL_GRAVITY"));
                // get returns an Object, so padding may be a single string or an object with four
                // sides; any other JSON type matches neither branch of SET_PADDING and leaves the
                // padding unset.
                SET_PADDING(textView,TABLE_FORMAT.get("H_CELL_PADDING"));

                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();

                layoutParams.weight = INFO.getInt("weight");
                // Zero width with a weight makes the row split its width by weight, e.g. weights
                // 1, 2, 1 give 25%, 50% and 25%.
                layoutParams.width = 0;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(BORDER_WIDTH,BORDER_WIDTH,BORDER_WIDTH,BORDER_WIDTH);

                textView.setLayoutParams(layoutParams);
                // Called after the defaults above are set, so anything it sets replaces them for
                // this header cell.
                TextViewStyler.Style(textView,INFO);

                tableRow.addView(textView);

            }

            view.addView(tableRow);

            //+++ Loop Thru rows ++++++++++++++++//
            boolean Odd = false;
            // Runs i from 1 to length and reads index i-1; Odd flips before use, so the first row
            // is odd: rows 0, 1, 2 get the odd, even, odd colours.
            for (int i=1;i<=TABLE_DATA.length();i++){

                JSONObject object = TABLE_DATA.getJSONObject(i-1);

                if (Odd){
                    Odd = false;
                }
                else{
                    Odd = true;
                }

                //Get Data Row===============================
                TableRow ROW = new TableRow(context);

                // Reads keys F0 to F(n-1), n being the column count; a missing key throws and
                // stops the build.
                for (int j=0;j<COL_FORMAT.length();j++){


                    JSONObject INFO = COL_FORMAT.getJSONObject(j);
                    TextView textView = new TextView(context);

                    SET_GRAVITY(textView,TABLE_FORMAT.getString("CELL_GRAVITY"));
                    textView.setMinHeight(R_MIN_HEIGHT);
                    SET_PADDING(textView,TABLE_FORMAT.get("R_CELL_PADDING"));
                    textView.setTextColor(R_TXT_COLOR);


                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();

                    layoutParams.weight = INFO.getInt("weight");
                    layoutParams.width = 0;
                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.setMargins(BORDER_WIDTH,BORDER_WIDTH,BORDER_WIDTH,BORDER_WIDTH);

                    textView.setLayoutParams(layoutParams);

                    if (Odd){ textView.setBackgroundColor(R_O_BG_COLOR);}
                    else { textView.setBackgroundColor(R_E_BG_COLOR); }

                    // With j = 2 the key is "F2".
                    Object TXT_DATA = object.get("F" + j);



                    // A string is shown as plain text; any other value is cast to JSONObject, and
                    // a number or boolean there throws ClassCastException into the catch below.
                    if (TXT_DATA instanceof String){

                        textView.setText(TXT_DATA.toString());
                    }
                    else {

                        // Lets a cell carry its own style after the row colours are applied.
                        TextViewStyler.Style(textView,(JSONObject) TXT_DATA);

                    }



                        ROW.addView(textView);
                }

                view.addView(ROW);
            }





        }
        catch (Exception MEH){

            // Only the exception message is shown.
            Toast.makeText(view.getContext(),MEH.getMessage(),Toast.LENGTH_LONG).show();
        }


    }
    /**
     * Matches case-insensitively on full or one-letter names; any other value leaves the gravity
     * unchanged.
     */
    static void SET_GRAVITY(TextView V,String VAL){

        String gravity = VAL.toLowerCase();

        if (gravity.equals("center") || gravity.equals("c")){

            V.setGravity(Gravity.CENTER);
        }
        else if (gravity.equals("right") || gravity.equals("r")){

            V.setGravity(Gravity.RIGHT);
        }
        else if (gravity.equals("left") || gravity.equals("l")){

            V.setGravity(Gravity.LEFT);
        }
    }


    /**
     * Parses VAL as whole pixels and edits the view's current layout params in place; a parent of
     * another type, or none, leaves the width unchanged.
     */
    static void SET_WIDTH(View V,String VAL){

        if (V.getParent() instanceof LinearLayout){

            LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) V.getLayoutParams();
            LP.width=Integer.parseInt(VAL);

        }
        else if (V.getParent() instanceof FrameLayout){

            FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) V.getLayoutParams();
            LP.width=Integer.parseInt(VAL);
        }
        else if (V.getParent() instanceof CardView){

            FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) V.getLayoutParams();
            LP.width=Integer.parseInt(VAL);
        }
    }

    /**
     * Same checks as SET_WIDTH, applied to the height.
     */
    static void SET_HEIGHT(View V,String VAL){

        if (V.getParent() instanceof LinearLayout){

            LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) V.getLayoutParams();
            LP.height=Integer.parseInt(VAL);

        }
        else if (V.getParent() instanceof FrameLayout){

            FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) V.getLayoutParams();
            LP.height=Integer.parseInt(VAL);
        }
        else if (V.getParent() instanceof CardView){

            FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) V.getLayoutParams();
            LP.height=Integer.parseInt(VAL);
        }


    } //SET_HEIGHT

    /**
     * A string sets all four sides to that many dp, e.g. "8" at density 2.0 gives 16 px; a text
     * that is not a number throws NumberFormatException to the caller.
     */
    static void SET_PADDING(View V, Object VAL){

        if (VAL instanceof String){

            int PX = GET_PX(Float.parseFloat(VAL.toString()),V.getContext());
            V.setPadding(PX,PX,PX,PX);
        }
        else if (VAL instanceof JSONObject){

            // A missing side key is swallowed here, and no padding is set at all, because
            // setPadding comes after all four reads.
            try {

                JSONObject jsonObject = (JSONObject) VAL;

                int LEFT_PX = GET_PX(Float.parseFloat(jsonObject.getString("left")),V.getContext());
                int RIGHT_PX = GET_PX(Float.parseFloat(jsonObject.getString("right")),V.getContext());
                int TOP_PX = GET_PX(Float.parseFloat(jsonObject.getString("top")),V.getContext());
                int BOTTOM_PX = GET_PX(Float.parseFloat(jsonObject.getString("bottom")),V.getContext());

                V.setPadding(LEFT_PX,TOP_PX,RIGHT_PX,BOTTOM_PX);
            }
            catch (JSONException E){

            }


        }
    }


    /**
     * Casts the current params to LinearLayout.LayoutParams, so the view must already have params
     * of that type; TableRow.LayoutParams is a subclass and qualifies.
     */
    static void SET_MARGIN(View V, Object VAL){

        if (VAL instanceof String){

            int PX = GET_PX(Float.parseFloat(VAL.toString()),V.getContext());
            LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) V.getLayoutParams();

            LP.setMargins(PX,PX,PX,PX);

        }
        else if (VAL instanceof JSONObject){

            // As in SET_PADDING, a missing side leaves the margins untouched.
            try {

                JSONObject jsonObject = (JSONObject) VAL;

                int LEFT_PX = GET_PX(Float.parseFloat(jsonObject.getString("left")),V.getContext());
                int RIGHT_PX = GET_PX(Float.parseFloat(jsonObject.getString("right")),V.getContext());
                int TOP_PX = GET_PX(Float.parseFloat(jsonObject.getString("top")),V.getContext());
                int BOTTOM_PX = GET_PX(Float.parseFloat(jsonObject.getString("bottom")),V.getContext());

                LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) V.getLayoutParams();

                LP.setMargins(LEFT_PX,TOP_PX,RIGHT_PX,BOTTOM_PX);

            }
            catch (JSONException E){

            }
        }

    }


    /**
     * Multiplies by the display density and truncates toward zero, e.g. 1.5 dp at density 2.75 is
     * 4.125, giving 4 px.
     */
    public static int GET_PX(float dp, Context CONTEXT) {

        return (int) (dp * CONTEXT.getResources().getDisplayMetrics().density);
    }


}
