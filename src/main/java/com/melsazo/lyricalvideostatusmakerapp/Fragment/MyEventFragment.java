/*
 * Shows the user's events in a list and lets them add, edit and delete events through dialogs.
 * Each change is sent to a server as a POST, and the list is rebuilt from the server's reply.
 * sendEventRequest is the single path for four actions: actionType 0 lists, 1 inserts, 2 updates
 * and 3 deletes. The URL and form parameter strings come from native methods, and a successful
 * reply's event array replaces eventItems and gets a new EventAdapter. The views, adapter, list,
 * date state and progress dialog are static fields filled in onCreateView, so the static dialog
 * and request methods rely on onCreateView having run first. The insert and update dialogs share
 * dateField, calendar, eventDate and dateSetListener: picking a date writes eventDate, and submit
 * sends eventDate rather than the field's displayed text.
 */
package com.melsazo.lyricalvideostatusmakerapp.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.melsazo.lyricalvideostatusmakerapp.Application;
import com.melsazo.lyricalvideostatusmakerapp.MainActivity;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.InternetUtils;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.adapter.EventAdapter;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the Android rule on fragment constructors; the class only declares
 * the empty public no-argument one.
 */
@SuppressLint("ValidFragment")
public class MyEventFragment extends Fragment {

    /**
     * Root of the most recent onCreateView, handed to toggleNoVideoViewFromView so it can switch
     * between the list and an empty state.
     */
    private static View rootView;
    /**
     * Static so the static sendEventRequest can reattach a layout manager and adapter after every
     * successful reply.
     */
    private static RecyclerView eventRecycler;
    public static ImageView editButton, deleteButton;
    public ImageView addButton;
    /**
     * Replaced with a new instance on every non-empty reply; the edit and delete buttons call
     * notifyDataSetChanged on whichever instance is current.
     */
    private static EventAdapter eventAdapter;
    /**
     * One list shared by every call: it is cleared and refilled from each successful reply and
     * passed to each new EventAdapter.
     */
    private static ArrayList<VideoItem> eventItems = new ArrayList<>();
    /**
     * Row holding the edit and delete buttons, visible only while the last successful reply held
     * at least one event.
     */
    private static LinearLayout editDeleteLayout;
    private Activity activity;
    /**
     * Radio button checked when submit passed validation; its lower-cased text becomes the
     * relation or type parameter.
     */
    private static RadioButton selectedRadio;
    /**
     * Server-format date string ("yyyy-MM-dd HH:mm:ss") sent on insert and update. It is set by
     * dateSetListener or preloaded by showUpdateEventDialog.
     */
    private static String eventDate;
    /**
     * Recreated by each dialog, so the picker starts from the moment that dialog opened; onDateSet
     * writes the picked day back into it.
     */
    private static Calendar calendar;
    /**
     * Points at the date field of whichever insert or update dialog opened last, so
     * dateSetListener writes into that dialog.
     */
    public static EditText dateField;
    /**
     * Overwritten by every request and hidden again in both the success and error listeners.
     */
    private static Dialog progressDialog = null;
    private boolean userVisibleHint;
    /**
     * Mode set by the buttons: 1 after add, 2 after edit, 3 after delete. It is public and static,
     * so any class can read it without an instance.
     */
    public static int eventAction = 1;

    public MyEventFragment() {

    }

    /**
     * Shared by both dialogs; it updates calendar, eventDate and dateField together, so the three
     * always describe the same picked day.
     */
    static final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker's month and Calendar.MONTH both count from 0 for January, so month goes
            // in unchanged with no plus-one.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Only year, month and day come from the picker; hour, minute and second stay as they
            // were when calendar was created, so the string carries the dialog's opening time.
            String dateFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            // eventDate, not the field text, is what gets sent. The field only shows the
            // formatDate form of the same string.
            eventDate = sdf.format(calendar.getTime());

            CustomMethods.logWarning("Date", eventDate);
            dateField.setText(CustomMethods.formatDate(sdf.format(calendar.getTime())));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every static view field below is overwritten here, so the static methods always act on
        // the latest inflated layout.
        rootView = inflater.inflate(R.layout.fragment_event, container, false);
        // Needed for onPrepareOptionsMenu to be called, where the sort items are hidden.
        setHasOptionsMenu(true);
        // Uses the activity saved in onAttach, which runs before onCreateView.
        com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle.ViewStyler.applyToView(activity, (ViewGroup) rootView);

        eventRecycler = rootView.findViewById(R.id.listEvent);
        editButton = rootView.findViewById(R.id.editEvent);
        deleteButton = rootView.findViewById(R.id.delEvent);
        addButton = rootView.findViewById(R.id.addEvent);
        editDeleteLayout = rootView.findViewById(R.id.layoutEditDelete);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the insert dialog; its submit path always sends actionType 1 itself,
                // whatever eventAction holds.
                showInsertEventDialog(getActivity());
                eventAction = 1;
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every visible row after the mode changes.
                eventAction = 2;
                eventAdapter.notifyDataSetChanged();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventAction = 3;
                eventAdapter.notifyDataSetChanged();
            }
        });

        // Initial load: actionType 0 needs only the login token, so the other arguments are left
        // empty.
        sendEventRequest(getActivity(), 0, "", "", "", "", "");

        return rootView;
    }


    /**
     * Package-private wrapper around the native list-parameter builder, used by getParams for
     * actionType 0.
     */
    static String eventListParams(String loginToken) {
        return getEventListParam(loginToken);
    }

    private static native String getEventListParam(String loginToken);

    /**
     * Sends one POST to the native-supplied URL and refreshes the list from the reply. name, note,
     * relation and date matter for actions 1 and 2, and id for actions 2 and 3. If the network is
     * unavailable, no request is built and InternetUtils.showNoInternetAndExit is called instead.
     */
    public static void sendEventRequest(final Activity activity, final int actionType, final String name, final String note,
                                        final String relation, final String date, final String id) {

        final String url = getAddEventUrl();
        if (InternetUtils.isNetworkAvailable(activity)) {
            // The loading dialog opens before the request is queued, and the success and error
            // listeners both close it.
            progressDialog = CustomMethods.showLoadingDialog(activity);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String jsonResponse) {
                    CustomMethods.logWarning("Response", "Search :" + jsonResponse);
                    CustomMethods.logWarning(url, "_Response" + jsonResponse.toString());
                    CustomMethods.hideDialog(progressDialog);
                    try {

                        JSONObject responseJson = new JSONObject(jsonResponse);
                        // success false skips both the toast and the list rebuild, leaving
                        // eventItems unchanged; getBoolean throws if the key is missing, which the
                        // catch below absorbs.
                        boolean success = responseJson.getBoolean(AppConstants.SUCCESS_KEY);

                        if (success) {

                            // Only the insert, update and delete replies carry a message worth
                            // showing; the initial list load stays silent.
                            if (actionType == 1 || actionType == 2 || actionType == 3) {

                                String message = responseJson.getString(AppConstants.MESSAGE_KEY);
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                            }
                            // Every successful reply, including insert, update and delete, carries
                            // the full event array, so the list is always rebuilt in full instead
                            // of patched.
                            JSONArray array = responseJson.getJSONArray(AppConstants.EVENT_KEY);
                            CustomMethods.logWarning("Event", array.length() + "\tmList : " + eventItems.size());
                            eventItems.clear();
                            if (array.length() > 0) {
                                editDeleteLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject eventObj = array.getJSONObject(i);
                                    String id = eventObj.getString(AppConstants.ID_ITEM_KEY);
                                    String payerName = eventObj.getString(AppConstants.PAYER_NAME_KEY);
                                    String note = eventObj.getString(AppConstants.NOTE_KEY);
                                    String eventType = eventObj.getString(AppConstants.EVENT_ITEM_KEY);
                                    String date = eventObj.getString(AppConstants.EVENT_DATE_KEY);

                                    VideoItem item = new VideoItem();
                                    // Each of the five server fields passes through
                                    // CustomMethods.decryptValue before it is stored on the item.
                                    item.setId(CustomMethods.decryptValue(id));
                                    item.setName(CustomMethods.decryptValue(payerName));
                                    item.setEventNote(CustomMethods.decryptValue(note));
                                    item.setEventType(CustomMethods.decryptValue(eventType));
                                    item.setDate(CustomMethods.decryptValue(date));
                                    eventItems.add(item);
                                }
                                CustomMethods.logWarning("Event", array.length() + "\tmList 1 : " + eventItems.size());
                                // A fresh adapter and layout manager are attached on each
                                // non-empty reply, with one column, so each event takes a full
                                // row.
                                eventAdapter = new EventAdapter(activity, eventItems);
                                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
                                eventRecycler.setLayoutManager(gridLayoutManager);
                                eventRecycler.setItemAnimator(new DefaultItemAnimator());
                                eventRecycler.setNestedScrollingEnabled(false);
                                eventRecycler.setAdapter(eventAdapter);
                                eventAdapter.notifyDataSetChanged();

                            } else {
                                // With zero events, edit and delete have nothing to act on, so
                                // their row is hidden; INVISIBLE keeps its space in the layout.
                                editDeleteLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Runs for a success or a false-success reply alike, to show or hide the
                        // empty-state view based on eventItems' size.
                        CustomMethods.toggleNoVideoViewFromView(eventRecycler, eventItems, rootView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    com.android.volley.VolleyLog.e("Error: ", "Error: " + error.getMessage());
                    CustomMethods.hideDialog(progressDialog);
                    // Only timeouts and lost connections get a toast; other Volley errors just
                    // close the dialog and are logged.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(activity, "Time Out", Toast.LENGTH_SHORT).show();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {

                    Map<String, String> headers = new HashMap<String, String>();
                    // The auth token is read when Volley builds the request, not when
                    // sendEventRequest was called.
                    String auth = Preferences.getString(Preferences.KEY_CATEGORY, Preferences.KEY_CAT_AUTH_TOKEN);
                    headers.put(AppConstants.AUTHENTICATION_KEY, auth);
                    // only the header names are logged, never the auth token
                    CustomMethods.logInfo(url, "Header__?" + headers.keySet());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    String param = null;
                    // All four branches pass the login token from getDecryptedString first; the
                    // action word ("insert", "update", "delete") is passed as a literal.
                    if (actionType == 0)
                        param = eventListParams(Preferences.getDecryptedString(Preferences.KEY_CATEGORY, Preferences.KEY_CAT_TOKEN));

                    else if (actionType == 1)
                        param = getInsertEventParam(Preferences.getDecryptedString(Preferences.KEY_CATEGORY, Preferences.KEY_CAT_TOKEN), name, note, relation, date, "insert");

                    else if (actionType == 2)
                        param = getUpdateEventParam(Preferences.getDecryptedString(Preferences.KEY_CATEGORY, Preferences.KEY_CAT_TOKEN), name, note, relation, date, "update", id);

                    else if (actionType == 3)
                        param = getDeleteEventParam(Preferences.getDecryptedString(Preferences.KEY_CATEGORY, Preferences.KEY_CAT_TOKEN), "delete", id);

                    // parseParamMap turns the native parameter string into the form-field map that
                    // Volley posts.
                    CustomMethods.logInfo(url, " ?" + CustomMethods.parseParamMap(param));
                    return CustomMethods.parseParamMap(param);
                }
            };
            // First attempt waits 20000 ms; with one retry and a backoff multiplier of 1.0, Volley
            // adds 20000 × 1.0, so the retry waits 40000 ms.
            strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            // The "string_req" tag is passed to Application's queue together with the request.
            Application.getInstance().addToRequestQueue(strReq,
                    "string_req");
        } else {
            InternetUtils.showNoInternetAndExit(activity);
        }
    }

    /**
     * Native builder for the insert parameter string; type receives the lower-cased radio label.
     */
    private static native String getInsertEventParam(String loginToken, String eventName, String note, String type, String date, String action);

    /**
     * Native source of the single endpoint used for all four actions.
     */
    private static native String getAddEventUrl();

    private static native String getUpdateEventParam(String loginToken, String eventName, String note, String type, String date, String action,String id);

    private static native String getDeleteEventParam(String loginToken,String action,String id);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved for applyToView in onCreateView; cleared again in onDetach.
        this.activity = (Activity) context;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hides the three sort entries, presumably added to the menu by the hosting activity,
        // while this fragment is shown.
        MenuItem popularItem = menu.findItem(R.id.sort_popular);
        MenuItem latestItem = menu.findItem(R.id.sort_latest);
        MenuItem randomItem = menu.findItem(R.id.sort_random);

        popularItem.setVisible(false);
        latestItem.setVisible(false);
        randomItem.setVisible(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    /**
     * Builds the add-event form. Submit validates the fields, closes the dialog and sends
     * actionType 1 with the picked eventDate. Cancel only closes the dialog.
     */
    private void showInsertEventDialog(Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_insert_event);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so the dialog closes only through the cancel or submit buttons.
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Full width is set twice, through setLayout above and through these copied attributes.
        lp.copyFrom(window.getAttributes());//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

        final EditText nameField = dialog.findViewById(R.id.edName);
        // Assigned to the static field so dateSetListener, which has no dialog reference, can
        // write the picked date into this dialog.
        dateField = dialog.findViewById(R.id.edDate);
        final EditText noteField = dialog.findViewById(R.id.edNote);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        ImageView btCancel = dialog.findViewById(R.id.txtCancel);
        ImageView btnSubmit = dialog.findViewById(R.id.txtSubmit);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The hint tracks the chosen type only while the name field is still empty.
                if (nameField.getText().toString().isEmpty()) {
                    if (checkedId == R.id.rbBd) {
                        dateField.setHint(getString(R.string.birthdate));
                    } else if (checkedId == R.id.rbAnv) {
                        dateField.setHint(getString(R.string.aniversarydate));
                    }
                }
            }
        });
        // Created after the dialog is shown but before any date click, so the first picker opens
        // on the current date.
        calendar = Calendar.getInstance();
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a pick, onDateSet has moved calendar, so reopening the picker starts on
                // the last chosen day.
                new DatePickerDialog(getActivity(), dateSetListener,
                        // set DatePickerDialog to point to today's date when it loads up
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.dismissDialog(dialog);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = nameField.getText().toString().trim();
                String date = dateField.getText().toString().trim();
                String note = noteField.getText().toString().trim();
                // The checks run in order and each runs only if the one before passed, so only the
                // first missing field gets a toast.
                boolean ready = true;
                if (name.isEmpty()) {
                    Toast.makeText(activity, "Please Enter Event Name", Toast.LENGTH_SHORT).show();
                    ready = false;
                }
                if (ready) {
                    // This checks the displayed text; what is actually sent is eventDate, which
                    // the same picker callback sets.
                    if (date.isEmpty()) {
                        Toast.makeText(activity, "Please Select Event Date", Toast.LENGTH_SHORT).show();
                        ready = false;
                    }
                }
                if (ready) {
                    if (note.isEmpty()) {
                        Toast.makeText(activity, "Please Enter Event Note", Toast.LENGTH_SHORT).show();
                        ready = false;
                    }
                }
                if (ready) {
                    MainActivity.dismissDialog(dialog);
                    // The checked button's label is read here and sent lower-cased as the relation
                    // parameter.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    selectedRadio = radioGroup.findViewById(selectedId);
                    sendEventRequest(getActivity(), 1, name, note, String.valueOf(selectedRadio.getText()).toLowerCase(),
                            eventDate, "");
                }
            }
        });
    }


    /**
     * Asks for confirmation and, on yes, closes the dialog and sends actionType 3 for itemId; the
     * reply then reloads the whole list. Being static, it can run without a fragment instance but
     * uses the static views from onCreateView.
     */
    public static void showDeleteEventDialog(final Activity activity, final String itemId) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_event);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

        ImageView btNo = dialog.findViewById(R.id.txtNo);
        ImageView btnYes = dialog.findViewById(R.id.txtYes);

        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.dismissDialog(dialog);
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.dismissDialog(dialog);
                // Delete needs only the id, so name, note, relation and date are sent empty.
                sendEventRequest(activity, 3, "", "", "", "", itemId);
            }
        });
    }

    /**
     * Same form as the insert dialog, prefilled with an existing event; submit sends actionType 2
     * with itemId. The eventDate parameter hides the static field of the same name, hence the
     * qualified MyEventFragment.eventDate below.
     */
    public static void showUpdateEventDialog(final Activity activity, String eventName, String eventDate, String note,
                                             String type, final String itemId) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_event);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();


        final EditText nameField = dialog.findViewById(R.id.edName);
        // Rebinds the shared static field to this dialog's date field so dateSetListener updates
        // this form.
        dateField = dialog.findViewById(R.id.edDate);
        final EditText noteField = dialog.findViewById(R.id.edNote);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        final RadioButton rbBd = dialog.findViewById(R.id.rbBd);
        final RadioButton rbAnv = dialog.findViewById(R.id.rbAnv);
        ImageView btCancel = dialog.findViewById(R.id.txtCancel);
        ImageView btnUpdate = dialog.findViewById(R.id.txtUpdate);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (nameField.getText().toString().isEmpty()) {
                    if (checkedId == R.id.rbBd) {
                        // Uses activity.getString because this static method has no fragment to
                        // call getString on.
                        dateField.setHint(activity.getString(R.string.birthdate));
                    } else if (checkedId == R.id.rbAnv) {
                        dateField.setHint(activity.getString(R.string.aniversarydate));
                    }
                }
            }
        });


        nameField.setText(eventName);
        // The field shows the formatted date, while the raw string goes into the static eventDate.
        dateField.setText(CustomMethods.formatDate(eventDate));
        // Preloading eventDate lets the update resend the original date unchanged when the user
        // never opens the picker.
        MyEventFragment.eventDate = eventDate;
        noteField.setText(note);

        // Matched without regard to case; a type that is neither "birthday" nor "anniversary"
        // leaves both buttons unchecked.
        if (type.equalsIgnoreCase("birthday"))
            rbBd.setChecked(true);
        else if (type.equalsIgnoreCase("anniversary"))
            rbAnv.setChecked(true);

        // Starts from the current date, not from the event's stored date, so the picker opens on
        // today.
        calendar = Calendar.getInstance();
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(activity, dateSetListener,
                        // set DatePickerDialog to point to today's date when it loads up
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.dismissDialog(dialog);
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = nameField.getText().toString().trim();
                String date = dateField.getText().toString().trim();
                String note = noteField.getText().toString().trim();
                boolean ready = true;

                if (name.isEmpty()) {
                    Toast.makeText(activity, "Please Enter Event Name", Toast.LENGTH_SHORT).show();
                    ready = false;
                }
                if (ready) {
                    if (date.isEmpty()) {
                        Toast.makeText(activity, "Please Select Event Date", Toast.LENGTH_SHORT).show();
                        ready = false;
                    }
                }

                if (ready) {
                    if (note.isEmpty()) {
                        Toast.makeText(activity, "Please Enter Event Note", Toast.LENGTH_SHORT).show();
                        ready = false;
                    }
                }

                if (ready) {

                    MainActivity.dismissDialog(dialog);
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    selectedRadio = radioGroup.findViewById(selectedId);

                    // Sends the static eventDate, which is either the preloaded original or the
                    // last date picked in any dialog.
                    sendEventRequest(activity, 2, name, note, String.valueOf(selectedRadio.getText()).toLowerCase(),
                            MyEventFragment.eventDate, itemId);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs once the activity exists, after any earlier call to setUserVisibleHint.
        super.onActivityCreated(savedInstanceState);

        // Re-applies the visibility hint recorded in setUserVisibleHint.
        setUserVisibleHint(userVisibleHint);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is kept so onActivityCreated can pass it on again.
        this.userVisibleHint = isVisibleToUser;

    }
}
