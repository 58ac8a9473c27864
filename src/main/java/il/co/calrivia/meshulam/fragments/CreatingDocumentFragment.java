/*
 * Shows a form for issuing a document: the user picks a document type from a spinner and a date
 * from a picker, then fills in client and document fields, and the create or preview button
 * validates the form and hands a CreateDocumentRequest to the registered listener. Settings arrive
 * as a serialized argument in onArgumentsReady. After that, bindViews builds the spinner,
 * bindPresenter sets labels, prefill and the date tag, and initViews wires the clicks. The spinner
 * and the date box share state through view tags: the spinner tag bounds the picker's earliest
 * date, and the date box tag holds the picked time in millis, or 0. Type names and keys are kept
 * in parallel lists in HashMap iteration order.
 */
package il.co.calrivia.meshulam.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.config.DocumentSettings;
import il.co.calrivia.meshulam.date.CreateDocumentRequest;
import il.co.calrivia.meshulam.constants.PaymentFlow.CreatingDocumentListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.EditTextFilters;
import il.co.calrivia.meshulam.util.NumberParser;
import il.co.calrivia.meshulam.util.ScreenUtils;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CreatingDocumentFragment extends BaseFragment implements View.OnClickListener {

   /**
    * Stays null unless the arguments carry the settings key, which is why the spinner, prefill and
    * request code all guard on it.
    */
   private DocumentSettings documentDetails;
    /**
     * Maps a type key to its display name. It starts as an empty map, so building the spinner
     * without arguments yields an empty list instead of failing.
     */
    private HashMap<String, String> documentTypeNames = new HashMap<>();
    /**
     * Parallel to the spinner entries: the key at index i belongs to the name shown at spinner
     * position i. collectAvailableTypeNames appends to it and does not clear it, so
     * setupDocumentTypeSpinner must create a new list before the first fill.
     */
    private List<String> documentTypeKeys;
    private CreatingDocumentListener createDocumentListener;

    private AlefTextView
            documentTypeLabel,
            dateLabel,
            selectedDateView;
    private View
            dateContainer,
            createDocumentContainer,
            previewContainer;
    private AlefTextView
            clientNameLabel,
            idNotRequiredLabel,
            addressNotRequiredLabel,
            phoneNotRequiredLabel,
            documentSubjectNotRequiredLabel,
            documentNotesNotRequiredLabel,
            idLabel,
            addressLabel,
            phoneLabel,
            descriptionLabel,
            documentSubjectLabel,
            documentNotesLabel,
            errorFieldsView,
            createDocumentButtonText,
            previewText;
    private AlefEditText
            clientNameInput,
            idInput,
            addressInput,
            phoneInput,
            descriptionInput,
            documentSubjectInput,
            documentNotesInput;

    private Spinner documentTypeSpinner;

    /**
     * selectedTypeKey starts as the settings' default type and is then overwritten on each spinner
     * selection. selectedTypeIndex is the spinner position used to pick the type name when the
     * request is built.
     */
    private String selectedTypeKey;
    private int selectedTypeIndex;

    /**
     * Null until a date is picked. It is kept on the fragment, not the view, so
     * onViewStateRestored can redraw the date after the view is recreated.
     */
    private Date selectedDate;

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);
        // Without the key documentDetails stays null and the type list empty, so later code checks
        // documentDetails before use. A null or empty default type falls back to key "1".
        if (args.containsKey("getDetailsForDocument")) {
            documentDetails = (DocumentSettings) args.getSerializable("getDetailsForDocument");
            documentTypeNames = new HashMap<>(documentDetails.getDocumentTypes());
            selectedTypeKey = documentDetails.getDefaultDocumentType();
            if (selectedTypeKey == null || selectedTypeKey.isEmpty())
                selectedTypeKey = "1";
        }
    }

    @Override
    protected void bindViews(View rootView) {
        documentTypeSpinner = rootView.findViewById(R.id.documentTypeSpinner);
        // Must run right after the spinner is found, because it sets the spinner's adapter. It
        // also reads documentTypeNames and selectedTypeKey from onArgumentsReady.
        setupDocumentTypeSpinner();

        documentTypeLabel = rootView.findViewById(R.id.tvDocumentType);

        dateContainer = rootView.findViewById(R.id.flDate);
        dateLabel = rootView.findViewById(R.id.tvDate);
        selectedDateView = rootView.findViewById(R.id.tvSelectedDate);

        clientNameLabel = rootView.findViewById(R.id.tvClientName);
        clientNameInput = rootView.findViewById(R.id.etClientName);

        idLabel = rootView.findViewById(R.id.tvId);
        idNotRequiredLabel = rootView.findViewById(R.id.tvIdNotRequired);
        idInput = rootView.findViewById(R.id.etId);
        // Caps the ID field's length at the character limit carried in the session data.
        EditTextFilters.applyFiltersWithLength(idInput, getApp().getSession().getData().getLicenceNumberCharactersLimit());

        addressLabel = rootView.findViewById(R.id.tvAddress);
        addressNotRequiredLabel = rootView.findViewById(R.id.tvAddressNotRequired);
        addressInput = rootView.findViewById(R.id.etAddress);

        phoneLabel = rootView.findViewById(R.id.tvPhone);
        phoneNotRequiredLabel = rootView.findViewById(R.id.tvPhoneNotRequired);
        phoneInput = rootView.findViewById(R.id.etPhone);

        descriptionLabel = rootView.findViewById(R.id.tvDescription);
        descriptionInput = rootView.findViewById(R.id.etDescription);

        documentSubjectLabel = rootView.findViewById(R.id.tvDocumentSubject);
        documentSubjectNotRequiredLabel = rootView.findViewById(R.id.tvDocumentSubjectNotRequired);
        documentSubjectInput = rootView.findViewById(R.id.etDocumentSubject);

        documentNotesLabel = rootView.findViewById(R.id.tvDocumentNotes);
        documentNotesNotRequiredLabel = rootView.findViewById(R.id.tvDocumentNotesNotRequired);
        documentNotesInput = rootView.findViewById(R.id.etDocumentNotes);

        errorFieldsView = rootView.findViewById(R.id.tvErrorFields);

        createDocumentContainer = rootView.findViewById(R.id.flCreateDocument);
        createDocumentButtonText = rootView.findViewById(R.id.tvCreateDocument);

        previewContainer = rootView.findViewById(R.id.flPreview);
        previewText = rootView.findViewById(R.id.tvPreview);
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        documentTypeLabel.setText(textFormatter.getText("creating_document_field_document_type", R.string.creating_document_field_document_type));

        dateLabel.setText(textFormatter.getText("creating_document_field_date", R.string.creating_document_field_date));
        // A tag of 0L means "no date picked". validateAndContinue treats 0 as missing.
        // showDatePicker casts the tag to long, so it has to be set before the date box can be
        // clicked.
        selectedDateView.setTag(0L);

        clientNameLabel.setText(textFormatter.getText("creating_document_field_client_name", R.string.creating_document_field_client_name));
        // Prefill only happens when settings were passed. The description is only written when it
        // is non-empty.
        if (documentDetails != null) {
            clientNameInput.setText(documentDetails.getCustomerName());
            phoneInput.setText(documentDetails.getPhone());

            if (!documentDetails.getDescription().isEmpty()) {
                descriptionInput.setText(documentDetails.getDescription());
            }
        }

        idLabel.setText(textFormatter.getText("creating_document_field_id", R.string.creating_document_field_id));
        // One localized "not required" text is reused for all five optional-field markers.
        String notRequired = textFormatter.getText("creating_document_not_required", R.string.creating_document_not_required);
        idNotRequiredLabel.setText(notRequired);

        addressLabel.setText(textFormatter.getText("creating_document_field_address", R.string.creating_document_field_address));
        addressNotRequiredLabel.setText(notRequired);

        phoneLabel.setText(textFormatter.getText("creating_document_field_phone", R.string.creating_document_field_phone));
        phoneNotRequiredLabel.setText(notRequired);

        descriptionLabel.setText(textFormatter.getText("creating_document_field_description", R.string.creating_document_field_description));

        documentSubjectLabel.setText(textFormatter.getText("creating_document_field_document_subject", R.string.creating_document_field_document_subject));
        documentSubjectNotRequiredLabel.setText(notRequired);

        documentNotesLabel.setText(textFormatter.getText("creating_document_field_document_notes", R.string.creating_document_field_document_notes));
        documentNotesNotRequiredLabel.setText(notRequired);

        errorFieldsView.setText(textFormatter.getText("creating_document_error_text", R.string.creating_document_error_text));

        createDocumentButtonText.setText(textFormatter.getText("creating_document_btn_create_document", R.string.creating_document_btn_create_document));
        previewText.setText(textFormatter.getText("creating_document_btn_preview", R.string.creating_document_btn_preview));
    }

    public void setOnContinueListener(final CreatingDocumentListener createDocumentListener) {
        this.createDocumentListener = createDocumentListener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_creating_document;
    }

    @Override
    protected void initViews() {
        // All three containers share one handler; onClick tells them apart by view id.
        dateContainer.setOnClickListener(this);
        createDocumentContainer.setOnClickListener(this);
        previewContainer.setOnClickListener(this);

        // Typing in either required text field clears that field's error box and hides the shared
        // error text, so the error disappears as soon as the user starts fixing it.
        clientNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                markValid(clientNameInput);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                markValid(descriptionInput);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("creating_document_header_title", R.string.creating_document_header_title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flDate:
                showDatePicker();
                break;
            case R.id.flCreateDocument:
                validateAndContinue(false);
                break;
            case R.id.flPreview:
                validateAndContinue(true);
                break;
        }
    }

    /**
     * Sets the shared calendar to the chosen day at 00:00:00 and keeps the result both as a Date
     * and as a millis tag. Calendar months are zero-based, so day 5 with monthOfYear 2 shows as
     * "05/03/" followed by the year. The view parameter is not read.
     */
    private void updateSelectedDate(Calendar calendar, final DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        markValid(selectedDateView);
        calendar.set(year, monthOfYear, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        selectedDate = calendar.getTime();
        selectedDateView.setTag(calendar.getTimeInMillis());
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        selectedDateView.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * setBackgroundResource can replace padding with the drawable's own, so the 12dp horizontal
     * padding is applied again afterwards. The shared error text is hidden whichever field is
     * cleared.
     */
    private void markValid(View view) {
        int padding = ScreenUtils.dpToPixels(getApp(), 12.0F);
        view.setBackgroundResource(R.drawable.box_transparent);
        view.setPadding(padding, 0, padding, 0);
        errorFieldsView.setVisibility(View.GONE);
    }

    /**
     * Checks fields in a fixed order: date, then client name, then description. Only the first
     * failing field is marked, and the optional fields are never checked. When settings are null
     * and the fields pass, nothing is sent and nothing is marked.
     */
    private void validateAndContinue(boolean isPreview) {
        View viewToMark = null;
        // A missing tag is read as 0, so it counts the same as "no date picked".
        long timestamp = selectedDateView.getTag() != null ? (long) selectedDateView.getTag() : 0;
        if (timestamp == 0) {
            viewToMark = selectedDateView;
        } else {
            String clientName = clientNameInput.getText().toString();
            String id = idInput.getText().toString();
            String address = addressInput.getText().toString();
            String phone = phoneInput.getText().toString();
            String description = descriptionInput.getText().toString();
            String documentSubject = documentSubjectInput.getText().toString();
            String documentNotes = documentNotesInput.getText().toString();
            if (!Validator.isNotBlank(clientName)) {
                viewToMark = clientNameInput;
            } else if (!Validator.isNotEmpty(description)) {
                viewToMark = descriptionInput;
            } else {
                if (documentDetails != null) {
                    // collectAvailableTypeNames() walks the same unchanged HashMap again, so its order and
                    // selectedTypeIndex line up with the spinner. The date text "dd/MM/yyyy" is
                    // sent as "dd-MM-yyyy".
                    CreateDocumentRequest request = new CreateDocumentRequest(documentDetails.getNumbering().get(selectedTypeKey),
                            documentDetails.getShowNumberingPopup().get(selectedTypeKey).equalsIgnoreCase("true"),
                            isPreview, collectAvailableTypeNames().get(selectedTypeIndex), selectedTypeKey,
                            selectedDateView.getText().toString().replaceAll("/", "-"), clientName, id,
                            address, phone, description, documentSubject, documentNotes);
                    // Without a listener the request is built and then dropped.
                    if (createDocumentListener != null) {
                        createDocumentListener.onContinueToCreatingDocument(request);
                    }
                }
            }
        }

        // At most one view is marked per attempt, so the user sees errors one field at a time.
        if (viewToMark != null)
            markInvalid(viewToMark);
    }

    /**
     * Mirror of markValid: the error box replaces the background, the padding is restored, and the
     * shared error text is shown.
     */
    private void markInvalid(View view) {
        int padding = ScreenUtils.dpToPixels(getApp(), 12.0F);
        view.setBackgroundResource(R.drawable.box_error);
        view.setPadding(padding, 0, padding, 0);
        errorFieldsView.setVisibility(View.VISIBLE);
    }

    /**
     * Only types whose key also appears in the settings' available-invoices map are offered. A new
     * key list is created here so that collectAvailableTypeNames fills it in step with the
     * adapter's names.
     */
    private void setupDocumentTypeSpinner() {
        documentTypeKeys = new ArrayList<>();

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getBaseActivity(), R.layout.spinner_single_row, collectAvailableTypeNames());
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_single);
        documentTypeSpinner.setAdapter(spinnerAdapter);

        // If the default key is not among the offered types, for example the fallback "1" when
        // that type is unavailable, the spinner starts at position 0.
        int defaultIndex = 0;
        for (int i = 0; i < documentTypeKeys.size(); i++) {
            if (documentTypeKeys.get(i).equals(selectedTypeKey)) {
                defaultIndex = i;
            }
        }

        // The initial position is set before the listener is attached.
        documentTypeSpinner.setSelection(defaultIndex);
        documentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTypeIndex = position;
                selectedTypeKey = documentTypeKeys.get(selectedTypeIndex);
                if (documentDetails != null) {
                    // The spinner tag gets this type's available-invoices value as a long.
                    // showDatePicker reads it as the earliest pickable date.
                    documentTypeSpinner.setTag(NumberParser.parseLong(documentDetails.getAvailableInvoices().get(selectedTypeKey)));
                }
                // Changing the type clears the date only when none has been picked. A date that
                // was already picked stays, even if the new type's earliest allowed date is
                // different.
                if (selectedDate == null) {
                    selectedDateView.setTag(0L);
                    selectedDateView.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Walks the type map and keeps the entries whose key is in available invoices. It returns
     * their names and, as a side effect, appends their keys to documentTypeKeys in the same order.
     * It returns an empty list when settings are null.
     */
    private List<String> collectAvailableTypeNames() {
        List<String> availableItems = new ArrayList<>();
        for (Map.Entry<String, String> item : documentTypeNames.entrySet()) {
            if (documentDetails != null)
                if (documentDetails.getAvailableInvoices().containsKey(item.getKey())) {
                    availableItems.add(item.getValue());
                    documentTypeKeys.add(item.getKey());
                }
        }
        return availableItems;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after Android restores the view hierarchy and writes the picked date back to both
        // the text and the tag. The tag gets millis, in the same format updateSelectedDate uses,
        // so validation and the picker read it the same way.
        if (selectedDate != null) {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            selectedDateView.setText(dateFormat.format(selectedDate.getTime()));
            selectedDateView.setTag(selectedDate.getTime());
        }
    }

    /**
     * Opens the picker at the picked date, or at today when the tag is 0. The latest date allowed
     * is now. The earliest comes from the spinner tag times 1000, so a tag of 1,000,000 seconds
     * gives a minimum of 1,000,000,000 ms; with no tag the minimum is 0.
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // This cast depends on bindPresenter having already set the tag to 0L.
        if ((long) selectedDateView.getTag() != 0)
            calendar.setTimeInMillis((long) selectedDateView.getTag());
        // The callback gets the same calendar instance, so updateSelectedDate changes the one that
        // seeded the dialog.
        DatePickerDialog dialog = new DatePickerDialog(getBaseActivity(), (view, year, monthOfYear, dayOfMonth) -> {
            updateSelectedDate(calendar, view, year, monthOfYear, dayOfMonth);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        // the spinner tag holds the earliest allowed date in seconds
        dialog.getDatePicker().setMinDate(documentTypeSpinner.getTag() != null ? ( (long) documentTypeSpinner.getTag()) * 1000 : 0 );
        dialog.show();
    }
}
