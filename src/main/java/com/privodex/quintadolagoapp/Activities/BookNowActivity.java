/*
 * Collects a name, email, phone and message for the event in the OBJ extra and posts them through
 * a RequestTask of type BOOK. The IS_ENQUIRE extra picks the toolbar title and is sent as
 * is_enquire "1" or "0". The send button is disabled while the request runs. onSuccess shows a
 * toast and closes the screen, while onError turns the button back on so the user can send again.
 */
package com.privodex.quintadolagoapp.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.privodex.quintadolagoapp.Handlers.ParamObject;
import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import org.json.JSONObject;

/**
 * Booking or enquiry form for one event (extras OBJ and IS_ENQUIRE), sent with RequestTask.BOOK.
 */
public class BookNowActivity extends BaseActivity implements View.OnClickListener, RequestTask.IRequestListener {

    private EventModel obj;
    private boolean isEnquire;
    private EditText nameField, emailField, phoneField, messageField;
    private View sendButton;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_book_now;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply OBJ: the title line below reads its name at once, and onClick
        // reads its id. A missing IS_ENQUIRE counts as a booking.
        obj = (EventModel) getIntent().getSerializableExtra("OBJ");
        isEnquire = getIntent().getBooleanExtra("IS_ENQUIRE", false);

        setHomeAsUpEnabled(true);
        setToolbarTitle(getString(isEnquire ? R.string.enquire_title : R.string.book_title) + ": " + obj.getName());

        nameField = findViewById(R.id.book_name);
        emailField = findViewById(R.id.book_email);
        phoneField = findViewById(R.id.book_phone);
        messageField = findViewById(R.id.book_message);
        sendButton = findViewById(R.id.book_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        // Name and email are required; the empty ones are marked and nothing is sent.
        if (name.isEmpty()) {
            nameField.setError(getString(R.string.book_required));
        }
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.book_required));
        }
        if (name.isEmpty() || email.isEmpty()) {
            return;
        }

        // Disabled before sending so a second tap cannot post the form twice; only onError enables
        // it again.
        sendButton.setEnabled(false);
        // Phone and message are optional and are posted as empty strings when left blank. The id
        // is sent as text, so 42 becomes "42".
        new RequestTask(this, RequestTask.BOOK)
                .setPostObject(new ParamObject()
                        .addParam("event_id", "" + obj.getId())
                        .addParam("name", name)
                        .addParam("email", email)
                        .addParam("phone", phoneField.getText().toString().trim())
                        .addParam("message", messageField.getText().toString().trim())
                        .addParam("is_enquire", isEnquire ? "1" : "0"))
                .setRequestListener(this)
                .execute();
    }

    @Override
    public void onSuccess(JSONObject data) {
        Toast.makeText(this, R.string.book_sent, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onError(int code) {
        sendButton.setEnabled(true);
        // The code becomes text through Utilities.getErrorString; for example, 1 gives the
        // no-answer message. The form keeps its input for another try.
        Toast.makeText(this, Utilities.getErrorString(this, code), Toast.LENGTH_SHORT).show();
    }
}
