/*
 * Drives the app's payment and document flows. It opens fragments and dialogs on the host's
 * current activity, wires their callbacks back into its own methods, and turns the collected input
 * into requests sent through the host's request manager. A new payment starts at openPaymentFlow,
 * stores amount and type details, then client details, and branches by TransactionType. A card
 * payment goes out as a payment request. Cheque and bank-transfer payments need another screen
 * first, and cash is submitted directly. The non-card paths end in a register-income request whose
 * result is kept in WebPaymentProcess.paymentResult and shown on PaymentConfirmationFragment. From
 * there dealActionListener leads to invoice creation, sending, committing and refunds, each ending
 * in a page reload, a success dialog or a further dialog. Contact data from the contacts provider
 * and description templates from the session are handled alongside, and the flow's fields carry
 * shared state from one step to the next.
 */
package il.co.calrivia.meshulam.constants;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Base64;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.config.BankBranchesResponse;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.DocumentResponse;
import il.co.calrivia.meshulam.config.InvoiceModeSettings;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.config.RefundInvoice;
import il.co.calrivia.meshulam.config.TransactionInfoResponse;
import il.co.calrivia.meshulam.config.TemplatesResponse;
import il.co.calrivia.meshulam.config.UrlResponse;
import il.co.calrivia.meshulam.date.ContactInfo;
import il.co.calrivia.meshulam.date.CreateDocumentRequest;
import il.co.calrivia.meshulam.date.RefundDetails;
import il.co.calrivia.meshulam.date.TimedEntry;
import il.co.calrivia.meshulam.dialog.AddTextPatternDialog;
import il.co.calrivia.meshulam.dialog.ChequeCaptureDialog;
import il.co.calrivia.meshulam.dialog.DealTypePickerDialog;
import il.co.calrivia.meshulam.dialog.SendOptionsDialog;
import il.co.calrivia.meshulam.dialog.DocumentNumberingDialog;
import il.co.calrivia.meshulam.dialog.EditPaymentDialog;
import il.co.calrivia.meshulam.dialog.IncompleteSettingsDialog;
import il.co.calrivia.meshulam.dialog.PartialRefundDialog;
import il.co.calrivia.meshulam.dialog.PhoneNumberListDialog;
import il.co.calrivia.meshulam.dialog.SendConfirmationDialog;
import il.co.calrivia.meshulam.dialog.SendConfirmationOrInvoiceDialog;
import il.co.calrivia.meshulam.dialog.SuccessDialog;
import il.co.calrivia.meshulam.dialog.TextPatternsDialog;
import il.co.calrivia.meshulam.dialog.TransactionCreditDialog;
import il.co.calrivia.meshulam.dialog.TransactionTypeDialog;
import il.co.calrivia.meshulam.fragments.BankTransferFragment;
import il.co.calrivia.meshulam.fragments.ChargeChequeFragment;
import il.co.calrivia.meshulam.fragments.ChargeDealDetailsFragment;
import il.co.calrivia.meshulam.fragments.ChargeFormFragment;
import il.co.calrivia.meshulam.fragments.ChequesListFragment;
import il.co.calrivia.meshulam.fragments.ClientDetailsFragment;
import il.co.calrivia.meshulam.fragments.CreatingDocumentFragment;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import il.co.calrivia.meshulam.fragments.PaymentDetailsFragment;
import il.co.calrivia.meshulam.fragments.PaymentRequirementFragment;
import il.co.calrivia.meshulam.fragments.PreviewFragment;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.BranchItem;
import il.co.calrivia.meshulam.model.InvoiceDetails;
import il.co.calrivia.meshulam.model.Summary;
import il.co.calrivia.meshulam.module.DialogManager;
import il.co.calrivia.meshulam.module.RequestManager;
import il.co.calrivia.meshulam.module.WebPaymentProcess;
import il.co.calrivia.meshulam.request.AddDescriptionTemplateRequest;
import il.co.calrivia.meshulam.request.BankBranchesRequest;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.CreateInvoiceRequest;
import il.co.calrivia.meshulam.request.DeleteDescriptionTemplateRequest;
import il.co.calrivia.meshulam.request.DoPaymentRequest;
import il.co.calrivia.meshulam.request.DocumentDetailsRequest;
import il.co.calrivia.meshulam.request.InvoiceCreatingModeRequest;
import il.co.calrivia.meshulam.request.RefundRequest;
import il.co.calrivia.meshulam.request.RegisterIncomeRequest;
import il.co.calrivia.meshulam.request.SaveSignatureRequest;
import il.co.calrivia.meshulam.request.SendCommitRequest;
import il.co.calrivia.meshulam.request.SendInvoiceRequest;
import il.co.calrivia.meshulam.request.TransactionPageRequest;
import il.co.calrivia.meshulam.util.DialogButton;
import il.co.calrivia.meshulam.util.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The constructor is package-private, so instances are made only within this package, and one
 * instance keeps the state of the flow in progress.
 */
public class PaymentFlow
{
	/**
	 * Every screen change, request, text lookup and session read goes through this application
	 * object; the current activity is fetched from it on each use rather than stored.
	 */
	private final BaseApplication host;

	/**
	 * Payment state collected step by step: setPaymentDetails fills sumDetails, description,
	 * dealNote, numPayments and cashDate, and setClientDetails fills fullName, phone, email and
	 * paymentId; the request builders read them later. Values from a previous flow stay until
	 * these setters overwrite them.
	 */
	private String fullName, phone, email, sumDetails, description, dealNote, numPayments, paymentId, cashDate;

	/**
	 * Raw numbers of the last contact read by readPhones, replaced on each read;
	 * openPhonesOrEmails iterates this set, so readContact must have run before the phone list is
	 * opened.
	 */
	private Set<String> phoneNumbers;

	/**
	 * Addresses of the last contact read by readEmails, shown unchanged by openPhonesOrEmails when
	 * it lists e-mails.
	 */
	private Set<String> emails;

	/**
	 * Receivers of contact results; addListener keeps out a listener equal to one already present,
	 * and null entries are skipped when notifying.
	 */
	private final List<ContactListener> listeners;

	/**
	 * Set by setPaymentDetails and read when setClientDetails branches and when the confirmation
	 * screen is built; it stays null until the first continue on the deal details screen.
	 */
	private TransactionType transactionType;

	/**
	 * Single receiver for an accepted deal type; a new setter call replaces the old one, and with
	 * none set routeDealType drops the choice.
	 */
	private DealTypeListener dealTypeListener;

	/**
	 * Single receiver for the transaction type dialog's choice; while it is null,
	 * notifyTransactionTypeChosen drops the choice.
	 */
	private TransactionTypeListener transactionTypeListener;

	/**
	 * The ordinal doubles as a numeric id: register-income requests send ordinal + 1 (CASH 2,
	 * BANK_TRANSFER 3, CHEQUE 4), while ClientDetailsFragment and openDealForm get the bare
	 * ordinal. Reordering or inserting constants changes every one of these ids.
	 */
	public enum TransactionType
	{
		CREDIT_CARD,
		CASH,
		BANK_TRANSFER,
		CHEQUE
	}

	/**
	 * Receives the raw int chosen in TransactionTypeDialog, not a TransactionType value.
	 */
	public interface TransactionTypeListener
	{
		void onTransactionTypeChosen(final int transactionType);
	}

	/**
	 * Gets the dialog's title and id lists, the index of the chosen entry in them and the payments
	 * count, only after routeDealType's feature checks pass.
	 */
	public interface DealTypeListener
	{
		void onDealTypeChosen(final List<String> titles, final List<String> ids, final int currentId, final int payments);
	}

	/**
	 * Both callbacks run in registration order: onPhoneOrEmailSelected with the entry picked in
	 * the phone or e-mail list dialog, and onContactRead with a ContactInfo handed to
	 * notifyContactRead.
	 */
	public interface ContactListener
	{
		void onPhoneOrEmailSelected(final String number);

		void onContactRead(final ContactInfo contactInfo);
	}

	/**
	 * chequeNum is a zero-based cheque index; onPickPicture also takes a negative value, which
	 * only picks without telling a list which cheque it belongs to.
	 */
	public interface ChequeActionListener
	{
		void onPickPicture(int chequeNum);

		void onShowPicture(int chequeNum);
	}

	public interface ChequeCaptureListener
	{
		void onChequeCaptured(final ImageView iconView);
	}

	public interface SelectTextPatternListener
	{
		void selectTextPattern(final String text);
	}

	public interface AddTextPatternListener
	{
		void addTextPattern();
	}

	public interface DeleteTextPatternListener
	{
		void deleteTextPattern(final String text);
	}

	public interface SaveTextPatternListener
	{
		void saveTextPattern(final String text);
	}

	public interface ContinueActionListener
	{
		void onFlowContinue();
	}

	public interface PhoneValidationListener
	{
		void onPrimaryAction();
		void onPhoneInvalid();
	}

	public interface FinishClickedListener
	{
		void onFinishClicked(final String fullName, final String invoiceType, final String phone, final String email);
	}

	public interface CreatingDocumentListener
	{
		void onContinueToCreatingDocument(final CreateDocumentRequest createDocumentRequest);
	}

	public interface LastDetailsListener
	{
		void onContinueToLastDetails(final String phone, final String email);
	}

	public interface PaymentConformationListener
	{
		void onContinueToPaymentConformation(final String signature);
	}

	public interface ClientDetailsListener
	{
		void onContinueToClientDetails(final String sumDetails, final TransactionType transactionType, final String dealNote, final String numPayments, final String description, final String cashDate);
	}

	public interface PaymentDetailsListener
	{
		void onContinueToPaymentDetails(final String fullName, final String phone, final String email);
	}

	public interface TransactionTypePressedListener
	{
		void onPressedTransactionType();
	}

	public interface DealTypeSelectedListener
	{
		void onPressedDealType(final String sumDetails, final int paymentsSelected, final int paymentsAmount);
	}

	/**
	 * Reported by ChargeChequeFragment; date is a millisecond count as text, and with
	 * chequesAmount 1 the cheque is submitted from these values alone.
	 */
	public interface ContinueWithDetailsListener
	{
		void onContinueClicked(final int chequesAmount, final String bankNum, final String branchNum, final String accountNum, final String date, final String chequeNumber, final String imageData);
	}

	/**
	 * Reported by ChequesListFragment with one TimedEntry per cheque, in the order that becomes
	 * the checksArr indices.
	 */
	public interface ChequesContinueListener
	{
		void onContinueClicked(final String bankNum, final String branchNum, final String accountNum, final List<TimedEntry> detailsArr);
	}

	/**
	 * The callback travels with the lookup request, so the branch list reaches the screen that
	 * asked for it.
	 */
	public interface BankChosenListener
	{
		void onBankNameOrNumberChosen(final String text, final BranchesCallback callback);
	}

	public interface BranchesCallback
	{
		void onBranchesLoaded(final List<BranchItem> branches);
	}

	/**
	 * Plus action of the deal details screen: with no description templates stored in the session
	 * stats it goes straight to the add dialog, otherwise it lists the stored ones.
	 */
	final PaymentFlow.ContinueActionListener templatesListener = new ContinueActionListener()
	{

		@Override
		public void onFlowContinue()
		{
			if (host.getSession().getStats().getSettlements().isEmpty())
			{
				openAddTextPattern();
			}
			else
			{
				openTemplateDialog();
			}
		}
	};

	/**
	 * Given to ClientDetailsFragment to pick a contact or to report an invalid phone number.
	 */
	final PaymentFlow.PhoneValidationListener phoneValidationListener = new PhoneValidationListener()
	{
		@Override
		public void onPrimaryAction()
		{
			// The primary action (the contacts icon) picks a contact.
			host.getCurrentActivity().pickContact();
		}

		@Override
		public void onPhoneInvalid()
		{
			// Shows an info message whose text is looked up under the key together with the
			// resource id.
			host.getDialogManager().showInfo(host.getProcessManager().getText("contact_not_valid_phone", R.string.fragment_deal_details_not_valid_phone));
		}
	};

	/**
	 * Only the contact listener list is created here; every other field stays null until a flow
	 * step sets it.
	 */
	PaymentFlow(final BaseApplication baseApplication)
	{
		this.host = baseApplication;
		listeners = new ArrayList<>();

	}

	public void setDealTypeListener(final DealTypeListener dealTypeListener)
	{
		this.dealTypeListener = dealTypeListener;
	}

	public void setTransactionTypeListener(final TransactionTypeListener transactionTypeListener)
	{
		this.transactionTypeListener = transactionTypeListener;
	}

	public void addListener(final ContactListener contactListener)
	{
		// contains compares with equals, so registering the same listener twice still notifies it
		// once.
		if (!listeners.contains(contactListener))
		{
			listeners.add(contactListener);
		}
	}

	public void removeListener(final ContactListener contactListener)
	{
		listeners.remove(contactListener);
	}

	/**
	 * The id lookup must come first, since the e-mail and phone queries filter on it; readEmails
	 * and readPhones also refill the emails and phoneNumbers fields. When a contact has several
	 * numbers or addresses, the returned ContactInfo holds a fixed marker string in that slot, and
	 * the full set stays in the field for openPhonesOrEmails.
	 */
	ContactInfo readContact(final Uri data)
	{
		final String contactId = readContactId(data);
		final String email = readEmails(contactId);
		final String name = readContactName(data);
		final String phone = readPhones(contactId);
		return new ContactInfo(name, phone, email);
	}

	/**
	 * Returns the _ID of the first row for the uri, or an empty string when the query gives no
	 * cursor or no row; the later queries then filter on that empty id.
	 */
	private String readContactId(final Uri uri)
	{
		final String[] projection = new String[]{ContactsContract.Contacts._ID};
		final Cursor cursor = host.getContentResolver().query(uri, projection, null, null, null);

		String contactId = "";
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			}
			// The cursor is closed on both the found and the not-found path whenever the query
			// returned one.
			cursor.close();
		}
		return contactId;
	}

	private String readContactName(final Uri uri)
	{
		// A null projection returns all columns, and DISPLAY_NAME is then found by name; the
		// result stays null when there is no row.
		final Cursor cursor = host.getContentResolver().query(uri, null, null, null, null);
		String name = null;

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			}

			cursor.close();
		}
		return name;
	}


	/**
	 * Every phone row of the contact goes into a fresh set, so exact duplicates count once, but
	 * one number written two ways counts twice. Returns an empty string for none, the number
	 * itself for exactly one and the fixed marker for more. Example: rows "05-12" and "05-12"
	 * return "05-12", while rows "05-12" and "0512" return the marker.
	 */
	private String readPhones(final String contactId)
	{
		phoneNumbers = new HashSet<>();

		final Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		final String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
		String phoneNumbersString = "";

		Cursor cursor = host.getContentResolver().query(phoneUri,
				null,
				selection,
				new String[]{contactId},
				null);

		if (cursor != null)
		{
			// For phone rows DATA1 is the column holding the number.
			int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);

			while (cursor.moveToNext())
			{
				final String stringValue = cursor.getString(index);
				phoneNumbers.add(stringValue);
			}

			cursor.close();
		}

		if (!phoneNumbers.isEmpty())
		{
			if (phoneNumbers.size() > 1)
			{
				phoneNumbersString = "multipleNumbersChoice";
			}
			else
			{
				// With the size exactly one, element zero of the array is the only number.
				phoneNumbersString = (String) phoneNumbers.toArray()[0];
			}
		}

		return phoneNumbersString;
	}


	/**
	 * Same scheme as readPhones for e-mail rows: an empty string for none, the address for one,
	 * the marker for several, with the set kept in emails.
	 */
	private String readEmails(final String contactId)
	{
		emails = new HashSet<>();

		final Uri mailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		final String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?";
		String mailsString = "";

		Cursor cursor = host.getContentResolver().query(mailUri,
				null,
				selection,
				new String[]{contactId},
				null);

		if (cursor != null)
		{
			int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);

			while (cursor.moveToNext())
			{
				final String stringValue = cursor.getString(index);
				emails.add(stringValue);
			}

			cursor.close();
		}

		if (!emails.isEmpty())
		{
			if (emails.size() > 1)
			{
				mailsString = "multipleMailsChoice";
			}
			else
			{
				mailsString = (String) emails.toArray()[0];
			}
		}

		return mailsString;
	}

	/**
	 * Shows the phone or e-mail list of the last read contact; the chosen entry goes to every
	 * registered ContactListener through notifyPhoneOrEmailSelected.
	 */
	public void openPhonesOrEmails(final boolean isPhoneList)
	{

		final PhoneNumberListDialog phoneNumberDialog = new PhoneNumberListDialog();
		// Not cancelable, so the dialog closes only through a selection, which is passed to every
		// ContactListener.
		phoneNumberDialog.setCancelable(false);
		phoneNumberDialog.setPhoneNumberListener(this::notifyPhoneOrEmailSelected);

		final ArrayList<String> phones = new ArrayList<>();
		if (isPhoneList)
		{
			// Phones are normalized into a set, so forms of one number collapse into one entry:
			// "+972 5-12" and "05 12" both become "0512". The shown order follows the HashSet and
			// is not stable.
			final Set<String> cleanedPhones = new HashSet<>();
			for (final String phone : phoneNumbers)
			{
				cleanedPhones.add(normalizePhone(phone));
			}
			phones.clear();
			phones.addAll(cleanedPhones);
		}

		final Bundle args = new Bundle();
		// For the e-mail list the emails set is shown unchanged, and the phones list stays empty.
		final ArrayList<String> shownDetails = new ArrayList<>(isPhoneList ? phones : emails);
		args.putStringArrayList("detailsExtra", shownDetails);
		args.putBoolean("isPhoneList", isPhoneList);
		host.getCurrentActivity().showDialog(phoneNumberDialog, args);
	}

	/**
	 * Replaces every "+972" with "0", then removes whitespace, hyphens and parentheses. Example:
	 * "+972 (5) 1-2" becomes "0 (5) 1-2", then "0(5)1-2", then "0512". The input must not be null,
	 * as contains is called on it first.
	 */
	public String normalizePhone(String phone)
	{
		String prefix = phone;
		if (phone.contains("+972"))
		{
			prefix = phone.replace("+972", "0");
		}

		/**
		 * In case the phone number contains spaces
		 */
		String cleanedPhone = prefix.replaceAll("\\s", "");

		String replaced = cleanedPhone.replace(" ", "");
		String leveledPhone = replaced.replace("-", "");
		String raw = leveledPhone.replace("(", "");
		return raw.replace(")", "");
	}

	/**
	 * Shows SendOptionsDialog with the request's recipient phone and e-mail prefilled; the values
	 * the user confirms overwrite those fields, and only then is the document created through
	 * sendDocument.
	 */
	private void openDocumentCreation(final CreateDocumentRequest createDocumentRequest)
	{
		final SendOptionsDialog sendOptionsDialog = new SendOptionsDialog();
		final Bundle args = new Bundle();

		// An auto-refund document shows its raw document type, any other its type name.
		args.putString("document_type", createDocumentRequest.isAutoRefund() ? createDocumentRequest.getDocumentType() : createDocumentRequest.getDocumentTypeName());
		args.putString("email", createDocumentRequest.getSendToEmail());
		args.putString("phone", createDocumentRequest.getSendToNumber());
		sendOptionsDialog.setContinueListener((email, phone) -> onDocumentDetailsEntered(createDocumentRequest, email, phone));
		host.getCurrentActivity().showDialog(sendOptionsDialog, args);
	}

	private void onDocumentDetailsEntered(final CreateDocumentRequest createDocumentRequest, final String email, final String phone)
	{
		createDocumentRequest.setSendToEmail(email);
		createDocumentRequest.setSendToNumber(phone);
		sendDocument(createDocumentRequest);
	}

	/**
	 * Cheque entry screen: the total comes from sumDetails, branches are looked up per bank
	 * number, and continuing leads to openChequeFlow.
	 */
	private void openCheques()
	{
		host.getCurrentActivity().hideKeyboardFromFocus();
		final Bundle args = new Bundle();
		args.putString("sum_details", sumDetails);
		final ChargeChequeFragment fragment = new ChargeChequeFragment();
		fragment.setBankListener((bankNumber, callback) -> loadBankBranches(bankNumber, callback));
		fragment.setPictureListener(chequeActionListener);
		fragment.setContinueListener(this::openChequeFlow);

		host.getCurrentActivity().loadThenShowFragment(fragment, args, true, true, false, true, new BaseRequest[0]);
	}

	private void openChequeFlow(final int chequesAmount, final String bankNum, final String branchNum, final String accountNum, final String date, final String chequeNumber, final String imageData)
	{
		// A single cheque is submitted right away, several go through the cheques list
		if (chequesAmount == 1)
		{
			final HashMap<String, String> detailsMap = new HashMap<>();
			// CHEQUE.ordinal() is 3, so the id sent is "4".
			final int id = TransactionType.CHEQUE.ordinal() + 1;
			detailsMap.put("transaction_type_id", String.valueOf(id));
			putCustomerEntries(detailsMap, bankNum, branchNum, accountNum);
			// The date text is a millisecond count, and dividing by 1000 sends whole seconds, so
			// "90500" becomes "90". The single cheque takes index 0 and the flow's whole sum.
			final String stamp = String.valueOf(NumberParser.parseLong(date) / 1000L);
			putCheckEntries(detailsMap, 0, stamp, chequeNumber, this.sumDetails, imageData);
			submitRequest(detailsMap);
		}
		else
		{
			// For several cheques the bank data, count, date, total and number go to
			// ChequesListFragment, whose continue later calls submitCheques.
			final Bundle chequeListArgs = new Bundle();
			chequeListArgs.putString("bank_num", bankNum);
			chequeListArgs.putString("branch_num", branchNum);
			chequeListArgs.putString("account_num", accountNum);
			chequeListArgs.putInt("cheques_amount", chequesAmount);
			chequeListArgs.putString("cheque_date", date);
			chequeListArgs.putString("cheque_total_sum", this.sumDetails);
			chequeListArgs.putString("cheque_number", chequeNumber);
			openChequeList(chequeListArgs);
		}
	}

	/**
	 * Handler for a confirm alert's no button; the button index is not read.
	 */
	private static void dismiss(DialogInterface dialogInterface, int i)
	{
		dialogInterface.dismiss();
	}

	/**
	 * Picture actions use the same chequeActionListener as the cheque screen, and onPickPicture
	 * casts the top fragment to ChequesListFragment, which holds while this screen is on top.
	 */
	private void openChequeList(final Bundle bundle)
	{
		final ChequesListFragment fragment = new ChequesListFragment();
		fragment.setPictureListener(chequeActionListener);
		fragment.setListener(this::submitCheques);
		host.getCurrentActivity().loadThenShowFragment(fragment, bundle, true, true, false, true, new BaseRequest[0]);
	}

	/**
	 * Runs when a dialog wired with getCancelCallback is cancelled. Only extras that carry a
	 * refundBack flag lead anywhere, and only a true flag changes screens, through
	 * openRefundCompletion.
	 */
	private void handleRefundBack(final BaseDialogFragment target)
	{
		final Bundle sourceArgs = target.getExtrasOrEmpty();
		if (sourceArgs.containsKey("refundBack"))
		{
			final boolean refund = sourceArgs.getBoolean("refundBack");
			openRefundCompletion(refund);
		}
	}

	/**
	 * Shared cancel handler of EditPaymentDialog in openDealInfo, SendConfirmationOrInvoiceDialog
	 * in openDealView and the refund SuccessDialog.
	 */
	private BaseDialogFragment.CancelListener getCancelCallback()
	{
		return target -> handleRefundBack(target);
	}

	/**
	 * The choice goes through notifyTransactionTypeChosen, which reads the field at call time, so
	 * a listener set after the dialog opens still receives it.
	 */
	private void openTransactionTypes(final boolean withCreditCard)
	{
		final TransactionTypeDialog transactionTypeDialog = new TransactionTypeDialog();

		TransactionTypeListener transactionTypeListener = transactionTypeSelection -> notifyTransactionTypeChosen(transactionTypeSelection);
		final Bundle args = new Bundle();
		args.putBoolean("with_credit_card", withCreditCard);
		transactionTypeDialog.setListener(transactionTypeListener);
		host.getCurrentActivity().showDialog(transactionTypeDialog, args);
	}

	private void notifyTransactionTypeChosen(int transactionTypeSelection)
	{
		if (transactionTypeListener != null)
		{
			transactionTypeListener.onTransactionTypeChosen(transactionTypeSelection);
		}
	}

	private void notifyPhoneOrEmailSelected(final String phoneOrEmail)
	{
		for (final ContactListener listener : listeners)
		{
			if (listener != null)
			{
				listener.onPhoneOrEmailSelected(phoneOrEmail);
			}
		}
	}

	/**
	 * Package-private entry for handing a ContactInfo, such as one built by readContact, to each
	 * non-null listener in registration order.
	 */
	void notifyContactRead(final ContactInfo contactInfo)
	{
		for (final ContactListener listener : listeners)
		{
			if (listener != null)
			{
				listener.onContactRead(contactInfo);
			}
		}
	}

	/**
	 * Shared by the cheque screen, the cheque list and the confirmation screen for picking,
	 * viewing and deleting cheque pictures.
	 */
	private final PaymentFlow.ChequeActionListener chequeActionListener = new ChequeActionListener()
	{
		@Override
		public void onPickPicture(final int chequeNum)
		{
			// Picks a cheque picture. A negative chequeNum only picks; otherwise the top fragment must
			// be a ChequesListFragment, which learns the cheque index before the picture arrives.
			host.getCurrentActivity().pickImage();
			if (chequeNum >= 0)
			{
				final ChequesListFragment chequesListFragment = (ChequesListFragment) host.getCurrentActivity().getCurrentFragment();
				chequesListFragment.setSelectedIndex(chequeNum);
			}
		}

		@Override
		public void onShowPicture(final int chequeNum)
		{
			// The current fragment must be a ChargeFormFragment or the cast throws.
			final BaseFragment fragment = host.getCurrentActivity().getCurrentFragment();
			final ChargeFormFragment picturesFragment = (ChargeFormFragment) fragment;
			final ChequeCaptureDialog chequeCaptureDialog = new ChequeCaptureDialog();

			final Bundle args = new Bundle();
			// The dialog gets a one-based number, so index 0 shows as cheque 1.
			args.putInt("check_number", chequeNum + 1);
			// Only the confirmation screen hands over its cheques, under checks_images_arr; other
			// ChargeFormFragment screens pass just the number.
			if (picturesFragment instanceof PaymentConfirmationFragment)
			{
				final Serializable cheques = (Serializable) ((PaymentConfirmationFragment) picturesFragment).getCheques();
				args.putSerializable("checks_images_arr", cheques);
			}

			// The icon is drawn from the same fragment and index that opened the dialog.
			final ChequeCaptureListener listener = iconView -> iconView.setBackground(picturesFragment.getIconDrawable(chequeNum));
			chequeCaptureDialog.setListener(listener);
			// Confirming in the picture dialog first asks whether to delete; only the yes button
			// clears the picture.
			chequeCaptureDialog.setOkListener(dialog -> showDeletePictureDialog(picturesFragment, chequeNum, dialog));
			host.getCurrentActivity().showDialog(chequeCaptureDialog, args);
		}

		// Builds a yes/no alert with looked-up texts; yes clears the picture at index through the
		// fragment's onPictureCleared, and no only dismisses the alert.
		private void showDeletePictureDialog(final ChargeFormFragment target, final int index, final BaseDialogFragment dialog)
		{
			final TextFormatter textFormatter = host.getProcessManager();

			final DialogButton yesButton = new DialogButton(textFormatter.getText("delete_picture_dialog_yes", R.string.delete_picture_dialog_yes), (d, i) -> deletePicture(target, index, d, i));
			final DialogButton noButton = new DialogButton(textFormatter.getText("delete_picture_dialog_no", R.string.delete_picture_dialog_no), (d, i) -> dismiss(d, i));
			final String title = textFormatter.getText("delete_picture_dialog_title", R.string.delete_picture_dialog_title);
			final DialogManager dialogManager = DialogManager.getInstance(host);
			dialogManager.showConfirmAlert(host, title, yesButton, noButton);
		}

		private void deletePicture(final ChargeFormFragment target, final int index, final DialogInterface dialogInterface, final int i)
		{
			target.onPictureCleared(index);
		}

		private void dismiss(final DialogInterface dialogInterface, final int i)
		{
			dialogInterface.dismiss();
		}
	};

	/**
	 * Confirming in EditPaymentDialog sends an invoice through onClientDetailsChosen; cancelling
	 * runs the shared refund-back check.
	 */
	private void openDealInfo(final PaymentInfo information)
	{
		final EditPaymentDialog editPaymentDialog = new EditPaymentDialog();
		editPaymentDialog.setConfirmListener((filterState, originalId) -> onClientDetailsChosen(editPaymentDialog, filterState, originalId));
		final Bundle args = new Bundle();
		args.putSerializable("dealInfoBundle", information);
		editPaymentDialog.setCancelListener(getCancelCallback());
		host.getCurrentActivity().showDialog(editPaymentDialog, args);
	}

	/**
	 * Shows the result of a created document; its OK leaves through closeDocument, which needs the
	 * request's payment id and transaction type id.
	 */
	private void openDocumentSent(final CreateDocumentRequest createDocumentRequest, final String numbering, final String documentTypeText, final String sentByText)
	{
		final SendConfirmationDialog sendConfirmationDialog = new SendConfirmationDialog();
		final Bundle args = new Bundle();
		args.putString("numbering", numbering);
		args.putString("document_type_text", documentTypeText);
		args.putString("sent_by_text", sentByText);
		final BaseDialogFragment.OkListener okListener = target -> closeDocument(createDocumentRequest);
		sendConfirmationDialog.setOkListener(okListener);
		host.getCurrentActivity().showDialog(sendConfirmationDialog, args);
	}

	private void closeDocument(final CreateDocumentRequest createDocumentRequest)
	{
		// Leaves the document screen and returns to the deal it was opened from, refreshed with
		// the document it now has.
		if (!(host.getCurrentActivity().getCurrentFragment() instanceof PaymentConfirmationFragment))
		{
			host.getCurrentActivity().popFragment();
		}
		// The deal's page is requested again even when no fragment was popped.
		host.getRequestManager().sendRequest(host.getTransactionManager().buildDetailsRequest(createDocumentRequest.getPaymentId(), createDocumentRequest.getTransactionTypeId()));
	}

	/**
	 * Used after a refund that calls for a document: a new CreateDocumentRequest carries the
	 * refund document type and the refund's own payment and type ids, prefilled with the payer's
	 * contacts. TransactionCreditDialog's OK leads to the send options, and the document is
	 * created only after those are confirmed.
	 */
	private void openInvoiceEditor(final String documentType, final String refundPaymentId, final String refundTransactionTypeId, final String phone, final String email)
	{
		final TransactionCreditDialog transactionCreditDialog = new TransactionCreditDialog();

		final CreateDocumentRequest createDocumentRequest = new CreateDocumentRequest(documentType, refundPaymentId, refundTransactionTypeId);
		createDocumentRequest.setSendToNumber(phone);
		createDocumentRequest.setSendToEmail(email);

		final BaseDialogFragment.OkListener okListener = target -> onDocumentCreated(createDocumentRequest, target);
		transactionCreditDialog.setOkListener(okListener);
		host.getCurrentActivity().showDialog(transactionCreditDialog, null);
	}

	private void onDocumentCreated(final CreateDocumentRequest createDocumentRequest, final BaseDialogFragment target)
	{
		openDocumentCreation(createDocumentRequest);
	}

	/**
	 * Binds the deal id, type id and view code, so onInvoiceTypeChosen knows what to send when the
	 * dialog reports OK.
	 */
	private BaseDialogFragment.OkListener createInvoiceTypeListener(final String dealId, final String transactionTypeId, final int view)
	{
		return target -> onInvoiceTypeChosen(view, dealId, transactionTypeId, target);
	}

	/**
	 * The current selection index and payments count preselect the dialog, and its OK result is
	 * checked by routeDealType.
	 */
	void openDealTypeScreen(final String price, final int paymentsSelected, final int paymentsAmount)
	{
		final DealTypePickerDialog dealTypePickerDialog = new DealTypePickerDialog();
		dealTypePickerDialog.setOkListener(this::routeDealType);
		final Bundle args = new Bundle();
		args.putInt("dealType", paymentsSelected);
		args.putInt("payments", paymentsAmount);
		args.putString("price", price);
		host.getCurrentActivity().showDialog(dealTypePickerDialog, args);
	}

	/**
	 * Reads the dialog's result extras and gates the chosen id on session stats: "1" needs stats
	 * code 1, "5" needs credit allowed, and "6" needs deduction allowed. A failed check shows a
	 * feature popup instead of reporting the choice. With no ids list nothing happens, and
	 * selectedDeal must be a valid index into ids.
	 */
	private void routeDealType(final BaseDialogFragment target)
	{
		final Bundle args = target.getExtrasOrEmpty();
		final ArrayList<String> title = args.getStringArrayList("titles");
		final ArrayList<String> ids = args.getStringArrayList("ids");
		final int selectedDeal = args.getInt("dealType");
		final int payments = args.getInt("payments");

		if (ids != null)
		{
			if (ids.get(selectedDeal).equalsIgnoreCase("1") && host.getSession().getStats().getCode() != 1)
			{
				host.getPaymentRequestScreen().showFeaturePopup("2");
			}
			else if (ids.get(selectedDeal).equalsIgnoreCase("5") && !host.getSession().getStats().isCreditAllowed())
			{
				host.getPaymentRequestScreen().showFeaturePopup("7");
			}
			else if (ids.get(selectedDeal).equalsIgnoreCase("6") && !host.getSession().getStats().isDeductionAllowed())
			{
				host.getPaymentRequestScreen().showFeaturePopup("8");
			}
			else
			{
				if (dealTypeListener != null)
				{
					dealTypeListener.onDealTypeChosen(title, ids, selectedDeal, payments);
				}
			}
		}

	}

	/**
	 * EditPaymentDialog is dismissed before the request goes out. Deal id and recipient are left
	 * empty, so the filter state carries the data, and copyInvoice "1" picks the success text.
	 * originalId is passed as the transaction type id.
	 */
	private void onClientDetailsChosen(final EditPaymentDialog editPaymentDialog, final InvoiceDetails filterState, final String originalId)
	{
		editPaymentDialog.dismiss();
		final SendInvoiceRequest request = buildSendInvoiceRequest(filterState, editPaymentDialog, "", "", "1", originalId);
		host.getRequestManager().sendRequest(request);
	}

	/**
	 * Entry point for a payment, new when summary is null, otherwise prefilled from it. The
	 * summary is passed along to the client details step, where its payment id links the income to
	 * it.
	 */
	void openPaymentFlow(final Summary summary)
	{
		final ChargeDealDetailsFragment paymentTypeFragment = new ChargeDealDetailsFragment();
		paymentTypeFragment.setPlusListener(templatesListener);

		paymentTypeFragment.setPaymentTypeListener(() -> onTransactionTypePressed(summary));
		paymentTypeFragment.setDealTypeListener(this::openDealTypeScreen);
		paymentTypeFragment.setContinueListener(((sumDetails, type, dealNote, numPayments, description, cashDate) -> setPaymentDetails(summary, sumDetails, type, dealNote, numPayments, description, cashDate)));
		if (summary != null)
		{
			paymentTypeFragment.setDeal(summary);
		}
		host.getCurrentActivity().showFragment(paymentTypeFragment, true, true, false);
	}

	private void onTransactionTypePressed(final Summary summary)
	{
		// The credit card option is withheld only for an existing summary whose transaction type
		// id is 0; a new payment always offers it.
		openTransactionTypes(summary == null || summary.getTransactionTypeId() != 0);
	}

	/**
	 * transactionType must be stored here before openClientDetails reads its ordinal.
	 */
	private void setPaymentDetails(final Summary summary, final String sumDetails, final TransactionType type, final String dealNote, final String numPayments, final String description, final String cashDate)
	{
		transactionType = type;
		this.sumDetails = sumDetails;
		this.description = description;
		this.dealNote = dealNote;
		this.numPayments = numPayments;
		this.cashDate = cashDate;
		openClientDetails(summary);
	}

	private void openClientDetails(final Summary summary)
	{
		host.getCurrentActivity().hideKeyboardFromFocus();
		final Bundle args = new Bundle();
		// The bare ordinal is passed, for example 1 for CASH, unlike the ordinal + 1 sent in
		// register-income requests.
		final int id = transactionType.ordinal();
		args.putInt("transaction_type_id", id);

		final ClientDetailsFragment fragment = new ClientDetailsFragment();
		fragment.setContactPicker(phoneValidationListener);
		fragment.setPaymentListener(((fullName, phone, email) -> setClientDetails(summary, fullName, phone, email)));
		if (summary != null)
		{
			fragment.setClientInfo(summary);
		}

		host.getCurrentActivity().loadThenShowFragment(fragment, args, true, true, false, true, new BaseRequest[0]);
	}

	/**
	 * Stores the client's contact fields, then dispatches on the type stored by setPaymentDetails:
	 * card payments go to the server at once, cheques and bank transfers need another screen, and
	 * cash is submitted directly.
	 */
	private void setClientDetails(final Summary summary, final String fullName, final String phone, final String email)
	{
		this.fullName = fullName;
		this.phone = phone;
		this.email = email;
		// A paymentId ties the income or payment to the payment request it pays.
		if (summary != null)
		{
			this.paymentId = summary.getPaymentId();
		}
		else
		{
			this.paymentId = null;
		}
		switch (transactionType)
		{
			case CREDIT_CARD:
				host.getRequestManager().sendRequest(buildCreditCardRequest());
				break;
			case CHEQUE:
				openCheques();
				break;
			case BANK_TRANSFER:
				openBankTransfer();
				break;
			case CASH:
			{
				host.getCurrentActivity().hideKeyboardFromFocus();
				final HashMap<String, String> details = new HashMap<>();
				// CASH.ordinal() is 1, so the id sent is "2". No bank data is added, and cash_date
				// is sent as received, with no division by 1000.
				final int id = TransactionType.CASH.ordinal() + 1;
				details.put("transaction_type_id", String.valueOf(id));
				putCustomerEntries(details, null, null, null);
				details.put("cash_date", cashDate);
				submitRequest(details);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * On success the values of the response's branch map are copied into a list in the map's
	 * iteration order and handed to callback, if there is one.
	 */
	private BankBranchesRequest buildBankRequest(final String text, final BranchesCallback callback)
	{
		return new BankBranchesRequest(text, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{

			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				if (callback != null)
				{
					final List<BranchItem> branches = new ArrayList<>(((BankBranchesResponse) response).getBankBranches().values());
					callback.onBranchesLoaded(branches);
				}
			}
		});
	}

	private void loadBankBranches(final String bankNumber, final BranchesCallback loadBranchesCallback)
	{
		final BankBranchesRequest request = buildBankRequest(bankNumber, loadBranchesCallback);
		host.getRequestManager().sendRequest(request);
	}

	/**
	 * Handed to CreatingDocumentFragment's loader with the deal id and, as second argument, the
	 * transaction type id.
	 */
	private DocumentDetailsRequest buildDocumentRequest(final String documentId, final String requirement)
	{
		return new DocumentDetailsRequest(documentId, requirement, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{
			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
			}
		});
	}

	/**
	 * Asks the server which document mode is active and routes by the returned string; showCreated
	 * chooses between sending a ready document and first composing or editing it. A string
	 * matching no case does nothing.
	 */
	private InvoiceCreatingModeRequest buildInvoiceModeRequest(final PaymentInfo paymentInfo, final boolean showCreated)
	{
		return new InvoiceCreatingModeRequest(new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{

			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				final String text = ((InvoiceModeSettings) response).getCreateInvoiceMode();

				switch (text)
				{
					// This mode only opens IncompleteSettingsDialog.
					case "meshulam_not_ready_popup":
						openIncompleteSettings();
						break;
					// With showCreated the request is built straight from paymentInfo and goes to
					// the send options; otherwise CreatingDocumentFragment opens, so the document
					// is composed first.
					case "meshulam_invoice_active":
						if (showCreated)
						{
							final String payerName = paymentInfo.getFullName();
							final String id = paymentInfo.getId();
							final String transactionTypeId = paymentInfo.getTransactionTypeId();
							final CreateDocumentRequest createDocumentRequest = new CreateDocumentRequest(payerName, id, transactionTypeId);
							final String payerPhone = paymentInfo.getPayerPhone();
							createDocumentRequest.setSendToNumber(payerPhone);
							final String email = paymentInfo.getPayerEmail();
							createDocumentRequest.setSendToEmail(email);
							openDocumentCreation(createDocumentRequest);
						}
						else
						{
							openCreatingDocument(paymentInfo.getId(), paymentInfo.getTransactionTypeId(), paymentInfo.getPayerPhone(), paymentInfo.getPayerEmail());
						}
						break;
					// With showCreated the confirm-or-invoice dialog opens with view 4, whose OK
					// sends an invoice with copyInvoice "1"; otherwise EditPaymentDialog opens.
					case "invoice4u_active":
						if (showCreated)
						{
							openDealView(paymentInfo, 4);
						}
						else
						{
							openDealInfo(paymentInfo);
						}
						break;
					case "join_service_popup":
						host.getPaymentRequestScreen().showFeaturePopup("9");
						break;
					default:
						break;
				}

			}
		});
	}

	/**
	 * The fragment loads with a document details request for the deal, and its continue hands a
	 * filled CreateDocumentRequest to onDocumentRequestReady together with the ids and contacts
	 * captured here.
	 */
	private void openCreatingDocument(final String dealId, final String transactionTypeId, final String phone, final String email)
	{
		final CreatingDocumentFragment fragment = new CreatingDocumentFragment();
		fragment.setOnContinueListener(createDocumentRequest -> onDocumentRequestReady(dealId, transactionTypeId, phone, email, createDocumentRequest));
		host.getCurrentActivity().showFragmentWithRequests(fragment, true, true, false, true, new BaseRequest[]{buildDocumentRequest(dealId, transactionTypeId)});
	}

	/**
	 * Stamps the deal's ids and payer contacts onto the request, overwriting what the fragment
	 * set. A preview is created at once, even when numbering is present. Otherwise numbering, if
	 * any, is confirmed first, and then the send options collect the recipients.
	 */
	private void onDocumentRequestReady(final String dealId, final String transactionTypeId, final String phone, final String email, final CreateDocumentRequest createDocumentRequest)
	{
		createDocumentRequest.setPaymentId(dealId);
		createDocumentRequest.setTransactionTypeId(transactionTypeId);
		createDocumentRequest.setSendToNumber(phone);
		createDocumentRequest.setSendToEmail(email);
		if (createDocumentRequest.isPreview())
		{
			sendDocument(createDocumentRequest);
		}
		else if (createDocumentRequest.hasNumbering())
		{
			showDocumentNumbering(createDocumentRequest);
		}
		else
		{
			openDocumentCreation(createDocumentRequest);
		}
	}

	/**
	 * OK dispatches by the same view code through onInvoiceTypeChosen, and cancelling runs the
	 * refund-back check.
	 */
	private void openDealView(final PaymentInfo paymentInfo, final int view)
	{
		final SendConfirmationOrInvoiceDialog dialog = new SendConfirmationOrInvoiceDialog();
		final Bundle args = new Bundle();
		args.putSerializable("informationData", paymentInfo);
		args.putInt("view", view);
		dialog.setOkListener(createInvoiceTypeListener(paymentInfo.getId(), paymentInfo.getTransactionTypeId(), view));
		dialog.setCancelListener(getCancelCallback());

		host.getCurrentActivity().showDialog(dialog, args);
	}

	/**
	 * Sends by view code, using the e-mail from the dialog's result extras: 2 sends an invoice
	 * with copyInvoice "0", 3 a commit request, and 4 an invoice with copyInvoice "1". Any other
	 * code returns without a request. No dialog is passed to the builder, so no dialog is
	 * dismissed when the response arrives.
	 */
	private void onInvoiceTypeChosen(final int view, final String dealId, final String transactionTypeId, final BaseDialogFragment result)
	{
		final Bundle resultArgs = result.getExtrasOrEmpty();
		final String emailOfRecipient = resultArgs.getString("email");

		RequestManager requestManager;
		BaseRequest request;

		switch (view)
		{
			case 2:
				requestManager = host.getRequestManager();
				request = buildSendInvoiceRequest(null, null, dealId, emailOfRecipient, "0", transactionTypeId);
				break;
			case 3:
				requestManager = host.getRequestManager();
				request = buildCommitRequest(dealId, transactionTypeId, emailOfRecipient);
				break;
			case 4:
				requestManager = host.getRequestManager();
				request = buildSendInvoiceRequest(null, null, dealId, emailOfRecipient, "1", transactionTypeId);
				break;
			default:
				return;
		}

		requestManager.sendRequest(request);
	}

	/**
	 * Only view 2 sends, taking the deal id from the screen's info and the transaction type id
	 * from the form's info; every other code does nothing.
	 */
	private void onDealActionChosen(final int view, final PaymentInfo fragmentInfo, final PaymentInfo formInfo, final BaseDialogFragment result)
	{
		final Bundle resultArgs = result.getExtrasOrEmpty();
		final String emailOfRecipient = resultArgs.getString("email");

		if (view == 2)
		{
			host.getRequestManager().sendRequest(buildSendInvoiceRequest(null, null, fragmentInfo.getId(), emailOfRecipient, "0", formInfo.getTransactionTypeId()));
		}
	}

	/**
	 * filterState and dialog may be null, as from onInvoiceTypeChosen. At every call shown,
	 * copyInvoice is "0" or "1", and openCopyInvoice uses it to pick the success text.
	 */
	private SendInvoiceRequest buildSendInvoiceRequest(final InvoiceDetails filterState, final BaseDialogFragment dialog, final String dealID, final String emailOfRecipient, final String copyInvoice, final String transactionTypeId)
	{
		final SendInvoiceRequest sendInvoiceRequest = new SendInvoiceRequest(filterState, dealID, emailOfRecipient, copyInvoice, -1, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				// A send with both a payment id and an invoice type reloads the transaction page first, and
				// the dialog is dismissed and success shown only after that reload succeeds.
				// Otherwise both happen at once.
				if (filterState != null && filterState.getPaymentId() != null && !filterState.getPaymentId().isEmpty() && filterState.getInvoiceType() != null && !filterState.getInvoiceType().isEmpty())
				{
					// The reload uses the filter state's payment id with the caller's
					// transactionTypeId.
					final TransactionPageRequest transactionPageRequest = host.getTransactionManager().buildDetailsRequest(filterState.getPaymentId(), transactionTypeId);
					transactionPageRequest.addListener(
							new ResultCallback()
							{
								@Override
								public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
								{

								}

								@Override
								public void onResult(String tag, BaseRequest request, BaseResponse response)
								{
									if (dialog != null)
									{
										dialog.dismiss();
									}
									openCopyInvoice(copyInvoice);
								}

							});

					host.getRequestManager().sendRequest(transactionPageRequest);
				}
				else
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
					openCopyInvoice(copyInvoice);
				}
			}

			// On an error response the dialog is only dismissed and no success dialog appears.
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
			}
		});

		// Volley policy: a 60000 ms initial timeout, one retry and a backoff multiplier of 1, set
		// before the request is returned and sent.
		final com.android.volley.DefaultRetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(60000, 1, 1F);
		sendInvoiceRequest.setRetryPolicy(retryPolicy);
		return sendInvoiceRequest;
	}

	/**
	 * "1" picks the payment confirmation view key, any other value the copy-invoice key; every
	 * caller passes a literal, so equals never sees null.
	 */
	private void openCopyInvoice(final String copyInvoice)
	{
		final SuccessDialog successDialog = new SuccessDialog();
		final Bundle args = new Bundle();
		args.putString("view", copyInvoice.equals("1") ? "payment_now_payment_conformation" : "copy_invoice");
		host.getCurrentActivity().showDialog(successDialog, args);
	}

	/**
	 * With withHeader true the static WebPaymentProcess.paymentResult is shown instead of
	 * paymentInfo; the calls in this class pass that same object then. A transactionTypeId of 0 is
	 * replaced by the current type's ordinal, so transactionType must be set by then.
	 */
	void openDealForm(final PaymentInfo paymentInfo, final int transactionTypeId, final boolean withHeader)
	{
		final Bundle args = new Bundle();
		args.putBoolean("with_header", withHeader);
		args.putSerializable("deal", withHeader ? WebPaymentProcess.paymentResult : paymentInfo);
		final int id = transactionTypeId == 0 ? transactionType.ordinal() : transactionTypeId;
		args.putInt("transaction_type_id", id);

		final PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();

		fragment.setPictureListener(chequeActionListener);
		// Invoice view choices go to onDealViewChosen with the deal passed in; refunds, invoice
		// creation and invoice actions go to dealActionListener.
		fragment.setInvoiceListener(((fragmentInfo, dealAction) -> onDealViewChosen(paymentInfo, fragmentInfo, dealAction)));
		fragment.setPaymentListener(dealActionListener);

		host.getCurrentActivity().loadThenShowFragment(fragment, args, true, true, withHeader, true, new BaseRequest[0]);
	}

	/**
	 * View code 1 edits the deal in EditPaymentDialog. Any other code opens the confirm-or-invoice
	 * dialog, whose OK sends only for code 2; this dialog gets no cancel listener, so cancelling
	 * it skips the refund-back check.
	 */
	private void onDealViewChosen(final PaymentInfo formInfo, final PaymentInfo fragmentInfo, final int view)
	{
		if (view == 1)
		{
			openDealInfo(fragmentInfo);
		}
		else
		{
			final Bundle args = new Bundle();
			args.putSerializable("informationData", fragmentInfo);
			args.putInt("view", view);
			final SendConfirmationOrInvoiceDialog dialog = new SendConfirmationOrInvoiceDialog();
			dialog.setOkListener(target -> onDealActionChosen(view, fragmentInfo, formInfo, target));
			host.getCurrentActivity().showDialog(dialog, args);
		}
	}

	/**
	 * Handles the confirmation screen's actions: creating an invoice, acting on an existing one,
	 * and refunding.
	 */
	private final TransactionManager.ResultHandler dealActionListener = new TransactionManager.ResultHandler()
	{
		@Override
		public void onCreateInvoice(PaymentInfo result)
		{
			// showCreated false makes the mode check open a document editor or the edit dialog
			// rather than a ready-document dialog.
			sendDealInvoice(result, false);
		}

		@Override
		public void onInvoiceAction(PaymentInfo result, final int view)
		{
			final String invoiceUrl = result.getInvoiceShortUrl();
			// View 2 with a short link shares a message built from the stats note and the link.
			// View 2 without a link falls through to openDealView, as does every code other than
			// 4.
			if (view == 2 && invoiceUrl != null && !invoiceUrl.isEmpty())
			{
				final String message = host.getProcessManager().getFormatted("app_meshulam_invoice_sms_whatsapp_message", R.string.app_meshulam_invoice_sms_whatsapp_message, host.getSession().getStats().getNote(), invoiceUrl);
				host.getContactUsPresenter().shareText("", message);
			}
			else if (view == 4)
			{
				sendDealInvoice(result, true);
			}
			else
			{
				openDealView(result, view);
			}
		}

		@Override
		public void onRefund(final PaymentInfo result)
		{
			// The refund listener sends the dialog's RefundDetails together with the original
			// deal, which is needed later to reload that deal's page.
			final PartialRefundDialog partialRefundDialog = new PartialRefundDialog();
			final Bundle args = new Bundle();
			args.putSerializable("transaction_page", result);
			partialRefundDialog.setRefundListener(refundRequest -> sendRefund(result, refundRequest));
			host.getCurrentActivity().showDialog(partialRefundDialog, args);
		}

	};

	private void sendDealInvoice(final PaymentInfo paymentInfo, final boolean showCreated)
	{
		final InvoiceCreatingModeRequest request = buildInvoiceModeRequest(paymentInfo, showCreated);
		host.getRequestManager().sendRequest(request);
	}

	private void sendRefund(final PaymentInfo paymentInfo, final RefundDetails listItem)
	{
		final RefundRequest request = buildRefundRequest(paymentInfo, listItem);
		host.getRequestManager().sendRequest(request);
	}

	/**
	 * On success the refund's document type, payment id and type id are kept, and the original
	 * deal's page is reloaded. The flow goes on only once that reload succeeds: a non-empty
	 * document type opens the editor for a refund document, otherwise a success dialog shows the
	 * server message, if any.
	 */
	private RefundRequest buildRefundRequest(final PaymentInfo paymentInfo, final RefundDetails listItem)
	{
		return new RefundRequest(listItem, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{
			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				final RefundInvoice refundInvoice = (RefundInvoice) response;
				final String documentType = refundInvoice.getDocumentType();
				final String refundPaymentId = refundInvoice.getPaymentId();
				final String refundTransactionTypeId = refundInvoice.getTransactionTypeId();
				final TransactionPageRequest transactionPageRequest = host.getTransactionManager().buildDetailsRequest(paymentInfo.getId(), paymentInfo.getTransactionTypeId());
				transactionPageRequest.addListener(new ResultCallback()
				{
					// OK of the refund success dialog opens the deals list through
					// TransactionManager with null; the dialog argument is not read.
					private void onRefundDone(final BaseDialogFragment refunded)
					{
						TransactionManager.getInstance(host).openDeals(null);
					}

					@Override
					public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
					{
					}

					@Override
					public void onResult(String tag, BaseRequest request, BaseResponse response)
					{
						if (documentType != null && !documentType.isEmpty())
						{
							openInvoiceEditor(documentType, refundPaymentId, refundTransactionTypeId, paymentInfo.getPayerPhone(), paymentInfo.getPayerEmail());
						}
						else
						{
							final SuccessDialog successDialog = new SuccessDialog();
							final Bundle args = new Bundle();
							// refundBack makes a cancel of this dialog go back to the deals list
							// through handleRefundBack and openRefundCompletion.
							args.putBoolean("refundBack", true);
							args.putString("view", "refund_dialog");
							if (refundInvoice.getMessage() != null && !refundInvoice.getMessage().isEmpty())
							{
								args.putString("messageExtra", refundInvoice.getMessage());
							}
							successDialog.setOkListener(target -> onRefundDone(target));
							successDialog.setCancelListener(getCancelCallback());
							host.getCurrentActivity().showDialog(successDialog, args);
						}
					}
				});

				host.getRequestManager().sendRequest(transactionPageRequest);


			}
		});
	}

	/**
	 * For true, the deals list is requested with null, the back stack is cleared to its root and
	 * one more fragment is popped, in that order. False does nothing.
	 */
	private void openRefundCompletion(final boolean refundBack)
	{
		if (refundBack)
		{
			host.getRequestManager().sendRequest(host.getTransactionManager().buildDealsRequest(null));
			host.getCurrentActivity().popToRoot();
			host.getCurrentActivity().popFragment();
		}

	}

	private void sendDocument(CreateDocumentRequest createDocumentRequest)
	{
		final CreateInvoiceRequest request = buildDocumentCreateRequest(createDocumentRequest);
		host.getRequestManager().sendRequest(request);
	}

	/**
	 * On success a preview response carries the document as base64 in its url field, decoded to
	 * bytes for PreviewFragment; otherwise the numbering and texts go to the sent confirmation.
	 */
	private CreateInvoiceRequest buildDocumentCreateRequest(final CreateDocumentRequest createDocumentRequest)
	{
		return new CreateInvoiceRequest(createDocumentRequest, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{
			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				final DocumentResponse documentResponse = (DocumentResponse) response;
				if (createDocumentRequest.isPreview())
				{
					final byte[] bytes = Base64.decode(documentResponse.getUrl(), Base64.DEFAULT);
					openPreview(bytes);
				}
				else
				{
					final String numbering = documentResponse.getNumbering();
					final String documentTypeText = documentResponse.getDocumentTypeText();
					final String sentByText = documentResponse.getSentByText();

					openDocumentSent(createDocumentRequest, numbering, documentTypeText, sentByText);
				}
			}
		});
	}

	private void openPreview(final byte[] bytes)
	{
		final Bundle args = new Bundle();

		args.putByteArray("base_64", bytes);

		host.getCurrentActivity().loadThenShowFragment(new PreviewFragment(), args, true, true, false, true, new BaseRequest[0]);
	}

	/**
	 * Commit request for view 3; success shows the confirmation view of SuccessDialog.
	 */
	private SendCommitRequest buildCommitRequest(final String dealId, final String transactionTypeId, final String email)
	{
		return new SendCommitRequest(dealId, transactionTypeId, email, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{
			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				final SuccessDialog successDialog = new SuccessDialog();
				final Bundle args = new Bundle();
				args.putString("view", "conformation");
				host.getCurrentActivity().showDialog(successDialog, args);
			}
		});
	}

	/**
	 * On success the server's full template list replaces the session copy and the list dialog
	 * opens, so a template added from the empty state shows up right away.
	 */
	private void addTemplate(final String template)
	{
		final AddDescriptionTemplateRequest request = buildAddTemplateRequest(template);
		host.getRequestManager().sendRequest(request);
	}

	private AddDescriptionTemplateRequest buildAddTemplateRequest(final String template)
	{
		return new AddDescriptionTemplateRequest(template, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{
			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				final TemplatesResponse desc = (TemplatesResponse) response;
				host.getSession().getStats().setSettlements(desc.getDescriptionTemplates());
				openTemplateDialog();
			}
		});
	}

	/**
	 * Entered text is sent as a new template through addTemplate.
	 */
	private void openAddTextPattern()
	{
		final AddTextPatternDialog addTextPatternDialog = new AddTextPatternDialog();
		addTextPatternDialog.setListener(text -> addTemplate(text));
		host.getCurrentActivity().showDialog(addTextPatternDialog, null);
	}

	/**
	 * Bank transfer screen with the total prefilled and bank branch lookup; its continue calls
	 * submitBankTransfer.
	 */
	private void openBankTransfer()
	{
		host.getCurrentActivity().hideKeyboardFromFocus();

		final Bundle args = new Bundle();

		args.putString("sum_details", sumDetails);

		final BankTransferFragment fragment = new BankTransferFragment();
		fragment.setBankListener((bankNumber, callback) -> loadBankBranches(bankNumber, callback));
		fragment.setListener(this::submitBankTransfer);

		host.getCurrentActivity().loadThenShowFragment(fragment, args, true, true, false, true, new BaseRequest[0]);
	}

	/**
	 * BANK_TRANSFER.ordinal() is 2, so the id sent is "3". The date text is a millisecond count
	 * sent as whole seconds under bank_transfer_date, so "7200999" becomes "7200".
	 */
	private void submitBankTransfer(final String bankNum, final String branchNum, final String accountNum, final String cashDate)
	{
		final HashMap<String, String> details = new HashMap<>();
		final int id = TransactionType.BANK_TRANSFER.ordinal() + 1;

		details.put("transaction_type_id", String.valueOf(id));
		putCustomerEntries(details, bankNum, branchNum, accountNum);
		final String stamp = String.valueOf(NumberParser.parseLong(cashDate) / 1000L);
		details.put("bank_transfer_date", stamp);
		submitRequest(details);
	}

	/**
	 * Entry i becomes checksArr[i] with its own date in seconds, number, sum and image, in list
	 * order. An empty list sends only the customer fields and the type id.
	 */
	private void submitCheques(final String bankNum, final String branchNum, final String accountNum, final List<TimedEntry> toSubmit)
	{
		final HashMap<String, String> details = new HashMap<>();
		final int id = TransactionType.CHEQUE.ordinal() + 1;
		details.put("transaction_type_id", String.valueOf(id));
		putCustomerEntries(details, bankNum, branchNum, accountNum);
		for (int i = 0; i < toSubmit.size(); i++)
		{
			final TimedEntry entry = toSubmit.get(i);
			final String stamp = String.valueOf(entry.getTimestamp() / 1000L);
			putCheckEntries(details, i, stamp, entry.getNumber(), entry.getSum(), entry.getImage());
		}

		submitRequest(details);
	}

	/**
	 * Common end of the cash, bank transfer and cheque paths.
	 */
	private void submitRequest(final HashMap<String, String> details)
	{
		final RegisterIncomeRequest request = buildRegisterIncomeRequest(details);
		host.getRequestManager().sendRequest(request);
	}

	/**
	 * Writes one cheque's fields as indexed keys like "checksArr[0][number]"; null or empty values
	 * are left out rather than sent blank. The fourth argument goes under [number] and the fifth
	 * under [sum].
	 */
	private void putCheckEntries(HashMap<String, String> details, int index, String stamp, String number, String sum, String checkImageData)
	{
		if (stamp != null && !stamp.isEmpty())
		{
			details.put("checksArr[" + index + "][date]", stamp);

		}

		if (number != null && !number.isEmpty())
		{
			details.put("checksArr[" + index + "][number]", number);
		}
		if (sum != null && !sum.isEmpty())
		{
			details.put("checksArr[" + index + "][sum]", sum);
		}
		if (checkImageData != null && !checkImageData.isEmpty())
		{
			details.put("checksArr[" + index + "][image_data]", checkImageData);


		}
	}

	/**
	 * full_name, phone, sum and description are always put, even when null; email, bank_num,
	 * branch_num, account_num and payment_id only when non-empty. Example: a cash payment with no
	 * e-mail and no summary adds just the four fixed keys here.
	 */
	private void putCustomerEntries(HashMap<String, String> map, String bankNum, String branchNum, String accountNum)
	{
		map.put("full_name", fullName);
		map.put("phone", phone);

		if (email != null && !email.isEmpty())
		{
			map.put("email", email);
		}

		map.put("sum", sumDetails);

		map.put("description", description);

		if (bankNum != null && !bankNum.isEmpty())
		{
			map.put("bank_num", bankNum);
		}
		if (branchNum != null && !branchNum.isEmpty())
		{
			map.put("branch_num", branchNum);
		}
		if (accountNum != null && !accountNum.isEmpty())
		{
			map.put("account_num", accountNum);
		}
		if (paymentId != null && !paymentId.isEmpty())
		{
			map.put("payment_id", paymentId);
		}
	}

	/**
	 * Add closes the list and opens the add dialog, select puts the template into the current
	 * screen, and remove asks for confirmation before deleting.
	 */
	private void openTemplateDialog()
	{
		final TextPatternsDialog textPatternsDialog = new TextPatternsDialog();
		textPatternsDialog.setAddListener(() -> onAddTemplateClicked(textPatternsDialog));
		textPatternsDialog.setSelectedListener(template -> selectTemplate(textPatternsDialog, template));
		textPatternsDialog.setRemovedListener(template -> confirmDeleteTemplate(textPatternsDialog, template));
		host.getCurrentActivity().showDialog(textPatternsDialog, null);
	}

	private void onAddTemplateClicked(final TextPatternsDialog textPatternsDialog)
	{
		textPatternsDialog.dismiss();
		openAddTextPattern();
	}

	/**
	 * Yes deletes the template through the server; no only closes the alert.
	 */
	private void confirmDeleteTemplate(final TextPatternsDialog target, final String template)
	{
		final TextFormatter textFormatter = host.getProcessManager();
		final DialogButton yes = new DialogButton(textFormatter.getText("delete_template_dialog_yes", R.string.delete_template_dialog_yes), (d, i) -> deleteTemplate(target, template));
		final DialogButton no = new DialogButton(textFormatter.getText("delete_template_dialog_no", R.string.delete_template_dialog_no), (d, i) -> dismiss(d, i));
		final DialogManager dialogManager = DialogManager.getInstance(host);
		dialogManager.showConfirmAlert(host, textFormatter.getText("delete_template_dialog_title", R.string.delete_template_dialog_title), yes, no);
	}

	private void deleteTemplate(final TextPatternsDialog target, final String template)
	{
		final DeleteDescriptionTemplateRequest request = buildDeleteTemplateRequest(target, template);
		host.getRequestManager().sendRequest(request);
	}

	/**
	 * The current fragment is read before the dialog is dismissed. ChargeDealDetailsFragment takes
	 * the template as its HTML description and PaymentRequirementFragment as its description; on
	 * any other screen the choice is dropped.
	 */
	private void selectTemplate(final TextPatternsDialog target, final String template)
	{
		final BaseFragment baseFragment = host.getCurrentActivity().getCurrentFragment();
		target.dismiss();
		if (baseFragment instanceof ChargeDealDetailsFragment)
		{
			final ChargeDealDetailsFragment fragment = (ChargeDealDetailsFragment) baseFragment;
			fragment.setDescriptionHtml(template);
		}
		else if (baseFragment instanceof PaymentRequirementFragment)
		{
			final PaymentRequirementFragment fragment = (PaymentRequirementFragment) baseFragment;
			fragment.setDescription(template);
		}
	}

	/**
	 * On success the returned list replaces the session copy. If it is now empty, the list dialog
	 * closes and the add dialog opens; otherwise the list reloads in place.
	 */
	private DeleteDescriptionTemplateRequest buildDeleteTemplateRequest(final TextPatternsDialog target, final String template)
	{
		return new DeleteDescriptionTemplateRequest(template, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{

			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				final TemplatesResponse templatesResponse = (TemplatesResponse) response;
				host.getSession().getStats().setSettlements(templatesResponse.getDescriptionTemplates());
				if (templatesResponse.getDescriptionTemplates().isEmpty())
				{
					target.dismiss();
					openAddTextPattern();
				}
				else
				{
					target.reloadPatterns();
				}
			}
		});

	}

	/**
	 * Opened for the not-ready mode string in buildInvoiceModeRequest.
	 */
	private void openIncompleteSettings()
	{
		final IncompleteSettingsDialog dialog = new IncompleteSettingsDialog();
		host.getCurrentActivity().showDialog(dialog, null);
	}

	/**
	 * Show document numbering.
	 *
	 * @param createDocumentRequest the create document request.
	 */
	private void showDocumentNumbering(final CreateDocumentRequest createDocumentRequest)
	{
		final DocumentNumberingDialog fragment = new DocumentNumberingDialog();
		final BaseDialogFragment.OkListener onDone = (t) -> onDocumentNumberingDone(createDocumentRequest, t);
		fragment.setOkListener(onDone);
		final Bundle args = new Bundle();
		args.putString("document_numbering", createDocumentRequest.getDocumentNumbering());
		host.getCurrentActivity().showDialog(fragment, args);
	}

	/**
	 * The dialog argument is not read; the same request object goes on to the send options.
	 */
	private void onDocumentNumberingDone(final CreateDocumentRequest createDocumentRequest, final BaseDialogFragment dialog)
	{
		openDocumentCreation(createDocumentRequest);
	}

	/**
	 * Success stores the transaction info in the static WebPaymentProcess.paymentResult, which
	 * openDealForm and submitSignature read later, and then shows it with a header.
	 */
	private RegisterIncomeRequest buildRegisterIncomeRequest(final HashMap<String, String> details)
	{
		return new RegisterIncomeRequest(details, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{

			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				WebPaymentProcess.paymentResult = ((TransactionInfoResponse) response).getTransactionInfo();
				// The stored paymentResult is shown with a header, using the bare ordinal of the
				// current type.
				host.getCurrentActivity().hideKeyboardFromFocus();
				openDealForm(WebPaymentProcess.paymentResult, transactionType.ordinal(), true);
			}
		});
	}

	/**
	 * Built from the shared fields, including dealNote and numPayments, which the other paths do
	 * not send. Success stores the UrlResponse in WebPaymentProcess.paymentUrlProvider before the
	 * summary screen opens.
	 */
	private DoPaymentRequest buildCreditCardRequest()
	{
		return new DoPaymentRequest(fullName, phone, email, sumDetails, description, dealNote, numPayments, paymentId, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{

			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				WebPaymentProcess.paymentUrlProvider = (UrlResponse) response;
				showTransactionSummary();

			}
		});
	}

	/**
	 * Summary screen with the total and payments count; its listener hands a signature token to
	 * submitSignature.
	 */
	private void showTransactionSummary()
	{
		host.getCurrentActivity().hideKeyboardFromFocus();
		final Bundle args = new Bundle();
		args.putString("sum_details", sumDetails);
		args.putString("num_payments", numPayments);
		final PaymentDetailsFragment fragment = new PaymentDetailsFragment();

		fragment.setListener(token -> submitSignature(token));
		host.getCurrentActivity().loadThenShowFragment(fragment, args, true, true, false, true, new BaseRequest[0]);
	}

	/**
	 * Sends the signature for the id of WebPaymentProcess.paymentResult, so that static must
	 * already hold a result here; within this class only the register-income callback sets it.
	 */
	private void submitSignature(final String token)
	{
		final SaveSignatureRequest request = buildSignatureRequest(token, WebPaymentProcess.paymentResult.getId());
		host.getRequestManager().sendRequest(request);

	}

	/**
	 * Success shows the stored paymentResult on the confirmation screen, as after register income.
	 */
	private SaveSignatureRequest buildSignatureRequest(final String token, final String id)
	{
		return new SaveSignatureRequest(token, id, new ResultCallback()
		{
			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail errorDetail)
			{

			}

			@Override
			public void onResult(String tag, BaseRequest request, BaseResponse response)
			{
				host.getCurrentActivity().hideKeyboardFromFocus();
				openDealForm(WebPaymentProcess.paymentResult, transactionType.ordinal(), true);
			}
		});
	}

}
