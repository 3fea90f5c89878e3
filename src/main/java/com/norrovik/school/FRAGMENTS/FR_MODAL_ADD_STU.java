/*
 * A dialog form that adds a student under the signed-in user: it reads a student number, a
 * password and, when the build enables branches, a branch from a spinner. It checks the local Room
 * database for that student before posting the details to the server. The check runs on a
 * background thread and hands its answer back to the UI through the button. The request goes
 * through a shared Volley queue under one tag, which is cancelled before each send and again when
 * the fragment is destroyed. A successful reply closes the dialog and passes the returned student
 * data to the main activity; the other outcomes unlock the form.
 */
package com.norrovik.school.FRAGMENTS;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norrovik.school.ACTIVITIES.AC_MAIN;
import com.norrovik.school.CLASSES.AppSingleton;
import com.norrovik.school.DB_ROOM.App_DB;
import com.norrovik.school.DB_ROOM.Students_DAO;
import com.norrovik.school.DB_ROOM.Students_ENTITY;
import com.norrovik.school.R;
import com.norrovik.school.UTILITES.Tools;

import org.json.JSONObject;

public class FR_MODAL_ADD_STU extends DialogFragment
{
    /**
     * Root layout whose width is clamped to the screen in onViewCreated and again in
     * onConfigurationChanged.
     */
    private View V_CONTAINER;
    private Button BTN;
    private ProgressBar PB;
    private EditText ET_STU_ID;
    private EditText ET_PASSWORD;
    private AppCompatSpinner SP1;
    /**
     * Default preferences, set in onCreate so they are ready before any click handler reads
     * REF_USER_ID.
     */
    private SharedPreferences SR;
    /**
     * Holds the last validation toast so that a new one cancels it instead of queueing behind it.
     */
    private Toast TST;

    /**
     * Tag shared by the add request and both cancellation calls, so only this dialog's requests
     * are dropped.
     */
    private final String NETWORK_TAG = "ADD_STU";

    public static FR_MODAL_ADD_STU newInstance()
    {
        return new FR_MODAL_ADD_STU();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SR = PreferenceManager.getDefaultSharedPreferences(requireContext().getApplicationContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View VIEW = inflater.inflate(R.layout.fr_modal_add_stu, container, false);
        Dialog DIALOG = getDialog();
        // transparent window background so the layout's own shape shows
        DIALOG.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return VIEW;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        FIND_VIEWS();

        // The same bool resource is checked again in attemptLogin and ADD_STU_REQUEST, so when the
        // spinner is hidden the branch id is always 1.
        if(getResources().getBoolean(R.bool.is_HAS_BRANS))
        {
            requireView().findViewById(R.id.sp_container).setVisibility(View.VISIBLE);

            String[] ITEMS = getResources().getStringArray(R.array.SCHOOL_BRANS);
            ArrayAdapter<CharSequence> ADAPTER = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, ITEMS);
            ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SP1.setAdapter(ADAPTER);
        }
        else
        {
            requireView().findViewById(R.id.sp_container).setVisibility(View.GONE);
        }

        // keep the dialog narrower than the screen
        int SCREEN_WIDTH = Tools.getScreenWidth();
        // A MATCH_PARENT or WRAP_CONTENT width is negative and is left alone. For example, on a
        // 1080-pixel screen any fixed width over 1030 is replaced by 1080 minus what Tools.dpToPx
        // returns for 40.
        if(V_CONTAINER.getLayoutParams().width > (SCREEN_WIDTH - 50))
        {
            V_CONTAINER.getLayoutParams().width = SCREEN_WIDTH - Tools.dpToPx(requireContext(), 40);
        }

        // If loading an icon fails, the exception is swallowed, the fields keep no icons and setup
        // continues.
        try
        {
            Drawable USER_ICON = ResourcesCompat.getDrawable(requireActivity().getResources(), R.drawable.ic_person, null);
            Drawable PASSWORD_ICON = ResourcesCompat.getDrawable(requireActivity().getResources(), R.drawable.ic_lock_black_24dp, null);

            ET_STU_ID.setCompoundDrawablesWithIntrinsicBounds(USER_ICON, null, null, null);
            ET_PASSWORD.setCompoundDrawablesWithIntrinsicBounds(PASSWORD_ICON, null, null, null);
        }
        catch(Exception ignored){}

        // The listener is attached last, after FIND_VIEWS has filled every field it uses.
        HANDLE_EVENTS();
    }

    private void FIND_VIEWS()
    {
        V_CONTAINER = requireView().findViewById(R.id.LL_CONTAINER);
        BTN = requireView().findViewById(R.id.button1);
        PB = requireView().findViewById(R.id.progressBar);
        ET_STU_ID = requireView().findViewById(R.id.editText1);
        ET_PASSWORD = requireView().findViewById(R.id.editText2);
        SP1 = requireView().findViewById(R.id.sp1);
    }

    private void HANDLE_EVENTS()
    {
        BTN.setOnClickListener(v -> attemptLogin());
    }

    /**
     * Checks the two fields in order and stops at the first empty one. It then hides the keyboard
     * and runs the duplicate lookup before any network call.
     */
    private void attemptLogin()
    {
        String USER_ID = ET_STU_ID.getText().toString();
        String PASSWORD = ET_PASSWORD.getText().toString();

        if(TextUtils.isEmpty(USER_ID))
        {
            ET_STU_ID.requestFocus();
            if(TST != null)
            {
                TST.cancel();
            }
            TST = Toast.makeText(this.getActivity(), "يجب إدخال رقم الطالب", Toast.LENGTH_SHORT);
            TST.show();
            return;
        }

        if(TextUtils.isEmpty(PASSWORD))
        {
            ET_PASSWORD.requestFocus();
            if(TST != null)
            {
                TST.cancel();
            }
            TST = Toast.makeText(this.getActivity(), "يجب إدخال كلمة المرور", Toast.LENGTH_SHORT);
            TST.show();
            return;
        }

        // The keyboard is hidden through whichever view has focus in the activity; with no focused
        // view, nothing is hidden.
        View VIEW = requireActivity().getCurrentFocus();
        if(VIEW != null)
        {
            InputMethodManager IMM = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(IMM != null)
            {
                IMM.hideSoftInputFromWindow(VIEW.getWindowToken(), 0);
            }
        }

        // Branch ids are 1-based spinner positions: the first item gives 1 and the third gives 3.
        // Because of the byte cast, a position of 127 wraps to -128.
        byte BRAN_ID = 1;
        if(getResources().getBoolean(R.bool.is_HAS_BRANS))
        {
            BRAN_ID = (byte) (SP1.getSelectedItemPosition() + 1);
        }

        Students_DAO STUDENTS_DAO = App_DB.getInstance(requireContext().getApplicationContext()).getStudentsDAO();
        // A one-element array lets the background lambda store the lookup result, since captured
        // locals must be effectively final.
        final Students_ENTITY[] STU_ENTITY = new Students_ENTITY[1];

        // The user id falls back to -1 when the preference is absent; both the lookup and the
        // request read this same key.
        final String CUR_UI_ID = SR.getString("REF_USER_ID", "-1");
        final byte CUR_BRAN_ID = BRAN_ID;

        // check the local database for the student before sending the request. The answer is
        // posted to the form's button, so it is dropped if the dialog was dismissed meanwhile.
        new Thread(() -> {
            // The student number must parse as a long here; text such as 12a throws
            // NumberFormatException on this worker thread.
            STU_ENTITY[0] = STUDENTS_DAO.getStudent(CUR_UI_ID, CUR_BRAN_ID, Long.parseLong(USER_ID));
            BTN.post(() -> {
                if(STU_ENTITY[0] != null)
                {
                    // The student already exists, so an alert is shown and the form stays enabled
                    // for editing.
                    Tools.SHOW_ERROR_ALERT(requireContext(), "الطالب موجود مسبقاً");
                }
                else
                {
                    // Locks the form and swaps the button for the progress bar. These five steps
                    // are reversed on every outcome except success.
                    BTN.setVisibility(View.GONE);
                    PB.setVisibility(View.VISIBLE);
                    SP1.setEnabled(false);
                    ET_STU_ID.setEnabled(false);
                    ET_PASSWORD.setEnabled(false);

                    String URL = getString(R.string.website_base_url) + "stm/stu_add.php";
                    // Drops any earlier request with the same tag, so only one add is in flight.
                    AppSingleton.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
                    ADD_STU_REQUEST(URL);
                }
            });
        }).start();
    }

    /**
     * Builds the JSON body from the current field and spinner values rather than from the values
     * checked in attemptLogin. It queues a POST whose reply goes to ADD_STU_RESPONSE or
     * ADD_STU_ERROR.
     */
    private void ADD_STU_REQUEST(String _url)
    {
        try
        {
            JSONObject OBJECT_DATA = new JSONObject();

            OBJECT_DATA.put("na", "<API_KEY>");
            OBJECT_DATA.put("app_version", 18);

            byte BRAN_ID = 1;
            if(getResources().getBoolean(R.bool.is_HAS_BRANS))
            {
                BRAN_ID = (byte) (SP1.getSelectedItemPosition() + 1);
            }

            OBJECT_DATA.put("user_id", SR.getString("REF_USER_ID", "-1"));
            // The branch id is sent as text, for example "2" for the second spinner item.
            OBJECT_DATA.put("bran_id", Byte.toString(BRAN_ID));
            OBJECT_DATA.put("stu_id", ET_STU_ID.getText().toString());
            OBJECT_DATA.put("stu_pwd", ET_PASSWORD.getText().toString());

            JsonObjectRequest REQUEST = new JsonObjectRequest(Request.Method.POST, _url, OBJECT_DATA, this::ADD_STU_RESPONSE, this::ADD_STU_ERROR);

            // Sets a 10-second initial timeout, with Volley's default retry count and backoff
            // multiplier.
            REQUEST.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            REQUEST.setTag(NETWORK_TAG);
            // Caching is turned off so that a repeated add is not answered from a cached reply.
            REQUEST.setShouldCache(false);

            AppSingleton.getInstance(requireActivity().getApplicationContext()).addToRequestQueue(REQUEST);
        }
        catch (Exception ignored){}
    }

    /**
     * A result of "OK" closes the dialog and passes stu_data to the main activity; any other value
     * shows the reply's message field. A missing key lands in the catch, which shows a generic
     * alert and unlocks the form.
     */
    private void ADD_STU_RESPONSE(JSONObject _response)
    {
        try
        {
            String MODE_RESULT = _response.getString("result");
            if(MODE_RESULT.equals("OK"))
            {
                Dialog DIALOG = getDialog();
                DIALOG.dismiss();
                JSONObject OBJECT_DATA = _response.getJSONObject("stu_data");
                ((AC_MAIN) requireActivity()).ADD_STUDENT_TO_LIST(OBJECT_DATA);
            }
            else
            {
                String SERVER_MESSAGE = _response.getString("message");
                Tools.SHOW_ERROR_ALERT(requireContext(), SERVER_MESSAGE);

                PB.setVisibility(View.GONE);
                BTN.setVisibility(View.VISIBLE);
                SP1.setEnabled(true);
                ET_STU_ID.setEnabled(true);
                ET_PASSWORD.setEnabled(true);
            }
        }
        catch (Exception E)
        {
            Tools.SHOW_ERROR_ALERT(requireContext(), "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");

            PB.setVisibility(View.GONE);
            BTN.setVisibility(View.VISIBLE);
            SP1.setEnabled(true);
            ET_STU_ID.setEnabled(true);
            ET_PASSWORD.setEnabled(true);
        }
    }

    /**
     * Network and parse errors show an alert and a timeout shows a long toast, while other error
     * types show nothing. In every case the form is unlocked.
     */
    private void ADD_STU_ERROR(VolleyError _error)
    {
        if(_error instanceof NetworkError)
        {
            Tools.SHOW_ERROR_ALERT(requireContext(), "معذرةً يبدو أنك غير متصل بالانترنت");
        }
        else if(_error instanceof ParseError)
        {
            Tools.SHOW_ERROR_ALERT(requireContext(), "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        }
        else if(_error instanceof TimeoutError)
        {
            Toast.makeText(getContext(), "انتهى وقت الطلب الرجاء إعادة المحاولة", Toast.LENGTH_LONG).show();
        }

        PB.setVisibility(View.GONE);
        BTN.setVisibility(View.VISIBLE);
        SP1.setEnabled(true);
        ET_STU_ID.setEnabled(true);
        ET_PASSWORD.setEnabled(true);
    }

    /**
     * Reapplies the width clamp from onViewCreated when the configuration changes, such as on
     * rotation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        int SCREEN_WIDTH = Tools.getScreenWidth();
        if(V_CONTAINER.getLayoutParams().width > (SCREEN_WIDTH - 50))
        {
            V_CONTAINER.getLayoutParams().width = SCREEN_WIDTH - Tools.dpToPx(requireContext(), 40);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels requests still queued under this tag, so Volley does not deliver their callbacks
        // to a destroyed fragment.
        AppSingleton.getInstance(requireActivity().getApplicationContext()).cancelPendingRequests(NETWORK_TAG);
    }
}
