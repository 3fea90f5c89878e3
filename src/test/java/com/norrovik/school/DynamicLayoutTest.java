/*
 * Feeds layout JSON to DYNAMIC_INFLATOR.INFLATE and inspects the views it adds to a vertical
 * LinearLayout, which is the content of a bare Robolectric activity. Running at density 2 lets
 * each assertion tell how a size was read: unitless numbers and "dp" double, "px" stays as it is,
 * and "sp" goes through the font scale. One test walks nested card, layout, text and table nodes.
 * The other two check that an unknown node type is skipped and that a bad colour loses only part
 * of its node, while later nodes still inflate.
 */
package com.norrovik.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norrovik.school.CLASSES.Dynamic.DYNAMIC_INFLATOR;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 4: the server's layout JSON (the record screens' format) through DYNAMIC_INFLATOR.INFLATE
 * into a real parent, a vertical LinearLayout on a screen. At xhdpi (density 2) dp, sp and px differ.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DynamicLayoutTest {
    /**
     * Shared table styling: header and row colours, minimum heights that come out doubled (40 and
     * 36 become 80 and 72 px), text sizes, and cell padding given either as one value for all
     * sides or as a per-side object. The only '#1565C0' in it is H_BG_COLOR, which the bad-colour
     * test replaces.
     */
    private static final String FORMAT = "'TABLE_FORMAT':{'BG_COLOR':'#BDBDBD','BORDER_WIDTH':1,"
            + "'H_BG_COLOR':'#1565C0','H_TXT_COLOR':'#FFFFFF','R_O_BG_COLOR':'#FFFFFF','R_E_BG_COLOR':'#F5F5F5',"
            + "'R_TXT_COLOR':'#212121','H_MIN_HEIGHT':40,'R_MIN_HEIGHT':36,'H_TXT_SIZE':14,'R_TXT_SIZE':13,"
            + "'CELL_GRAVITY':'center','H_CELL_PADDING':'4','R_CELL_PADDING':{'left':'2','top':'1','right':'3','bottom':'0'}}";

    /**
     * Receives every inflated node; it is rebuilt before each test, so child indices start at 0.
     */
    private LinearLayout parent;

    @Before
    public void setUp() {
        // A plain Activity gives the parent a real context and window, with no app screen
        // involved.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new LinearLayout(screen);
        parent.setOrientation(LinearLayout.VERTICAL);
        screen.setContentView(parent);
    }

    @Test
    public void nestedNodesWithATable() throws Exception {
        // Single-quoted strings are accepted by org.json's parser. COL_FORMAT gives each column's
        // header text and weight, and each TABLE_DATA row names its cells F0, F1 by column index;
        // a cell is either a string or an object with its own text attributes.
        inflate("{'result':'OK','Nodes':[{'Type':'CardView','layout_width':'match_parent','layout_height':'wrap_content',"
                + "'layout_margin':'8','cardCornerRadius':'6dp','cardElevation':'2dp','cardUseCompatPadding':'true','background':'#FFF8E1',"
                + "'Nodes':[{'Type':'LinearLayout','orientation':'vertical','layout_width':'match_parent','layout_height':'wrap_content','padding':'8',"
                + "'Nodes':["
                + "{'Type':'TextView','text':'سجل الغياب','textColor':'#1565C0','textSize':'18sp','textStyle':'bold','gravity':'center',"
                + "'layout_width':'match_parent','layout_height':'wrap_content'},"
                + "{'Type':'TextView','text':'عدد أيام الغياب: 3','textSize':'15px','textStyle':'bold|italic','layout_width':'120dp',"
                + "'padding':{'left':'4','top':'2','right':'6','bottom':'1'}},"
                + "{'Type':'Table','tag':'TBL','layout_width':'match_parent','layout_height':'wrap_content'," + FORMAT + ","
                + "'COL_FORMAT':[{'weight':1,'text':'التاريخ'},{'weight':2,'text':'السبب','textStyle':'bold','textColor':'#FFEB3B'}],"
                + "'TABLE_DATA':[{'F0':'2024-09-22','F1':'مرض'},"
                + "{'F0':'2024-10-13','F1':{'text':'بدون عذر','textColor':'#D32F2F','textStyle':'bold','gravity':'right'}},"
                + "{'F0':'2024-11-04','F1':'سفر'}]}"
                + "]}]}]}");

        assertEquals(1, parent.getChildCount());
        CardView card = (CardView) parent.getChildAt(0);
        LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) card.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cardParams.width);
        // layout_margin '8' has no unit and comes out as 16 px, so bare numbers are treated as dp.
        // The '6dp' radius likewise becomes 12.
        assertEquals(16, cardParams.leftMargin);
        assertEquals(12f, card.getRadius(), 0.01);
        assertTrue(card.getUseCompatPadding());
        assertEquals(Color.parseColor("#FFF8E1"), card.getCardBackgroundColor().getDefaultColor());

        LinearLayout box = (LinearLayout) card.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, box.getOrientation());
        // The unitless padding '8' likewise becomes 16.
        assertEquals(16, box.getPaddingTop());
        assertEquals(3, box.getChildCount());

        TextView title = (TextView) box.getChildAt(0);
        assertEquals("سجل الغياب", title.getText().toString());
        assertEquals(Color.parseColor("#1565C0"), title.getCurrentTextColor());
        // 18sp is compared with TypedValue's own conversion, so the font scale is taken into
        // account instead of assuming 36.
        assertEquals(sp(18), title.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertEquals(Gravity.CENTER, title.getGravity());

        TextView count = (TextView) box.getChildAt(1);
        // '15px' is kept as it is, while the '120dp' width doubles to 240 and the left padding '4'
        // doubles to 8.
        assertEquals(15f, count.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD_ITALIC, count.getTypeface().getStyle());
        assertEquals(240, count.getLayoutParams().width);
        assertEquals(8, count.getPaddingLeft());

        TableLayout table = (TableLayout) box.getChildAt(2);
        // The tag lets a caller find the table through the parent.
        assertSame(table, parent.findViewWithTag("TBL"));
        assertEquals(Color.parseColor("#BDBDBD"), background(table));
        // One header row built from COL_FORMAT, plus three data rows.
        assertEquals(4, table.getChildCount());

        TextView date = cell(table, 0, 0), reason = cell(table, 0, 1);
        assertEquals("التاريخ", date.getText().toString());
        // Header cells take H_BG_COLOR and H_TXT_COLOR, and H_MIN_HEIGHT 40 doubles to 80. Column
        // 1's own textColor wins over H_TXT_COLOR for its header cell.
        assertEquals(Color.parseColor("#1565C0"), background(date));
        assertEquals(Color.WHITE, date.getCurrentTextColor());
        assertEquals(80, date.getMinHeight());
        assertEquals("السبب", reason.getText().toString());
        assertEquals(Color.parseColor("#FFEB3B"), reason.getCurrentTextColor());
        // The weights are copied from COL_FORMAT into each cell's TableRow.LayoutParams.
        assertEquals(1f, ((TableRow.LayoutParams) date.getLayoutParams()).weight, 0);
        assertEquals(2f, ((TableRow.LayoutParams) reason.getLayoutParams()).weight, 0);
        // The top margin is 1 at density 2, so this value is not scaled the way the dp values
        // above are.
        assertEquals(1, ((TableRow.LayoutParams) reason.getLayoutParams()).topMargin);

        // data rows: odd, even, odd; the object cell keeps the row's background and sets its own text attributes
        assertEquals("2024-09-22", cell(table, 1, 0).getText().toString());
        // Row 1 counts as odd: it gets the R_O_BG_COLOR white background and R_TXT_COLOR text.
        // R_MIN_HEIGHT 36 becomes 72 and R_CELL_PADDING left '2' becomes 4.
        assertEquals(Color.WHITE, background(cell(table, 1, 1)));
        assertEquals(Color.parseColor("#212121"), cell(table, 1, 1).getCurrentTextColor());
        assertEquals(72, cell(table, 1, 0).getMinHeight());
        assertEquals(4, cell(table, 1, 0).getPaddingLeft());
        TextView absent = cell(table, 2, 1);
        assertEquals("بدون عذر", absent.getText().toString());
        assertEquals(Color.parseColor("#D32F2F"), absent.getCurrentTextColor());
        assertEquals(Typeface.BOLD, absent.getTypeface().getStyle());
        // The vertical bits are masked out, so only the object's 'right' is checked.
        assertEquals(Gravity.RIGHT, absent.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Row 2 is even, so the object cell sits on R_E_BG_COLOR.
        assertEquals(Color.parseColor("#F5F5F5"), background(absent));
        assertEquals("سفر", cell(table, 3, 1).getText().toString());
        // Row 3 is odd again and returns to white.
        assertEquals(Color.WHITE, background(cell(table, 3, 0)));
    }

    @Test
    public void unknownTypeBesideGoodNodes() throws Exception {
        // 'Chart' is an unknown type: neither it, its background nor its child TextView may
        // appear, while the nodes on both sides still do.
        inflate("{'Nodes':[{'Type':'TextView','text':'قبل'},"
                + "{'Type':'Chart','text':'لا يظهر','background':'#FF0000','Nodes':[{'Type':'TextView','text':'ولا هذا'}]},"
                + "{'Type':'View','layout_height':'3dp','background':'red'},"
                + "{'Type':'TextView','text':'بعد'}]}");

        assertEquals(3, parent.getChildCount());
        assertEquals("قبل", ((TextView) parent.getChildAt(0)).getText().toString());
        View line = parent.getChildAt(1);
        // 'View' builds a plain View, compared by exact class. 'red' is a colour name that
        // resolves to Color.RED, and the 3dp height becomes 6 px.
        assertEquals(View.class, line.getClass());
        assertEquals(Color.RED, background(line));
        assertEquals(6, line.getLayoutParams().height);
        assertEquals("بعد", ((TextView) parent.getChildAt(2)).getText().toString());
    }

    @Test
    public void badColourLeavesOnlyThatAttributeUnset() throws Exception {
        // Each of the four nodes probes one case: a bad background on a TextView, a bad header
        // colour in TABLE_FORMAT, a bad colour inside a data cell object, and a plain TextView
        // last to show that inflating goes on.
        inflate("{'Nodes':[{'Type':'TextView','text':'المتبقي','background':'#zzzzzz','textColor':'#00897B','textSize':'16sp'},"
                + "{'Type':'Table','tag':'TBL'," + FORMAT.replace("'#1565C0'", "'#1565CX'") + ","
                + "'COL_FORMAT':[{'weight':1,'text':'م'}],'TABLE_DATA':[{'F0':'1'}]},"
                + "{'Type':'Table'," + FORMAT + ",'COL_FORMAT':[{'weight':1,'text':'م'}],"
                + "'TABLE_DATA':[{'F0':{'text':'1','textColor':'green-ish'}}]},"
                + "{'Type':'TextView','text':'آخر'}]}");

        assertEquals(4, parent.getChildCount());
        TextView text = (TextView) parent.getChildAt(0);
        // The unparsable background is left unset, while the textColor and textSize after it still
        // apply.
        assertNull(text.getBackground());
        assertEquals("المتبقي", text.getText().toString());
        assertEquals(Color.parseColor("#00897B"), text.getCurrentTextColor());
        assertEquals(sp(16), text.getTextSize(), 0.01);

        // a bad colour in TABLE_FORMAT: the table stops before any row, with a toast; its tag is still set
        TableLayout broken = (TableLayout) parent.getChildAt(1);
        assertEquals("TBL", broken.getTag());
        assertEquals(0, broken.getChildCount());
        assertNotNull(ShadowToast.getLatestToast());

        // a bad colour in a cell object: the cell keeps its text and the row's text colour
        TableLayout table = (TableLayout) parent.getChildAt(2);
        // The header plus its one data row.
        assertEquals(2, table.getChildCount());
        assertEquals("1", cell(table, 1, 0).getText().toString());
        // The cell object's bad textColor leaves the row's R_TXT_COLOR in place.
        assertEquals(Color.parseColor("#212121"), cell(table, 1, 0).getCurrentTextColor());

        assertEquals("آخر", ((TextView) parent.getChildAt(3)).getText().toString());
    }

    /**
     * The tests read results only from the parent's children after this call.
     */
    private void inflate(String json) throws Exception {
        DYNAMIC_INFLATOR.INFLATE(new JSONObject(json), parent);
    }

    /**
     * Uses the parent's display metrics, so the result includes density 2 and the font scale.
     */
    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, parent.getResources().getDisplayMetrics());
    }

    /**
     * Row 0 is the header; data rows start at 1.
     */
    private static TextView cell(TableLayout table, int row, int column) {
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    /**
     * Fails with an exception unless the background is a ColorDrawable, so a passing check also
     * means a plain colour was set.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }
}
