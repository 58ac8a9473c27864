// Stand-in for the payments server: the app's HTTP API on the JDK's built-in server, with an in-memory store seeded from stubs/server/data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Bidi;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Each API call is a POST of form fields to .../api/android/1.3.2/METHOD or .../api/invoice/android/1.3.2/METHOD,
 * answered with {"status":1,"message":..,"data":{..}} or {"status":0,"message":"","err":{"id":..,"message":..}}.
 * It also serves the card payment page (/pay/TOKEN) with its /success and /failure addresses, images (/media/NAME),
 * document PDFs (/documents/PAYMENT_ID.pdf), content pages (/content/ID) and the store page (/app).
 */
public class ApiServer {

    // Error ids sent in "err"; the app routes 40 to its SMS balance button
    static final int MISSING = 1, WRONG_LOGIN = 2, UNKNOWN = 3, INVALID = 4, NO_METHOD = 5, DECLINED = 6, SMS_USED_UP = 40, SESSION_EXPIRED = 999;
    // Methods answered without a login session (startup, login, sign-up, password, crash reports); the others need the
    // session cookie that loginUser sets, and this server forgets its sessions when it stops
    private static final List<String> SESSIONLESS = List.of("getHostUrl", "setSettings", "validateVersion", "generalDeclaration",
            "invoiceGeneralDeclaration", "getStartupMessage", "getStartUpImages", "clearSession", "loginUser", "requestSignin", "restorePassword", "errorReport");
    private static final Gson GSON = new Gson();

    /**
     * One API method: it takes the merged form fields and returns the reply's data object.
     * Throwing ApiError turns the reply into status 0 with that id, while any other exception ends
     * in an HTTP 500 from serve.
     */
    interface Handler {
        JsonObject handle(Map<String, String> p);
    }

    /**
     * Unchecked, so handler lambdas can throw it; api and payPage catch it and put its id and
     * message into the err object or the failure redirect.
     */
    static final class ApiError extends RuntimeException {
        final int id;

        ApiError(int id, String message) {
            super(message);
            this.id = id;
        }
    }

    /**
     * One deal in the store, and also the shape read from the data file's payments and from each
     * request's draft. type is the transactionTypesArr key: 1 for card payments, 2 to 4 for
     * incomes. paymentType is the paymentTypeArr key, payments is the count from payment_num, and
     * refunded is the total refunded so far against sum.
     */
    static final class Payment {
        /**
         * Gson builds this through its no-argument constructor, so fields the data file leaves out
         * keep these initial values: empty strings, one payment and the time of loading.
         */
        String id = "", fullName, phone, email, description, cardSuffix = "", confirmNum = "", bankNum = "", branchNum = "";
        String accountNum = "", signature = "", confirmationSentTo = "", docType = "", docNumber = "", docSentTo = "", requestId = "";
        int type, paymentType, payments = 1;
        long time = System.currentTimeMillis();
        BigDecimal sum, refunded = BigDecimal.ZERO;
        /**
         * refund marks an entry made by refundPayment; ddStopped is set by stop_dd and shows in
         * transaction_details.
         */
        boolean refund, ddStopped;
        /**
         * Cheques of an income, keyed "0", "1", ... in the order registerIncome adds them.
         */
        JsonObject checks = new JsonObject();
        /**
         * Document lines once one is made, and null before that; createInvoice, sendInvoice, the
         * documents route and the button flags in info all test it.
         */
        Map<String, String> doc;
    }

    /**
     * A payment request sent to a payer. status is 1 while open, 2 once charge marks it paid and 0
     * after a declined card on its page. token is its key in pending, and incomeId is the id of
     * the payment that paid it.
     */
    static final class PayRequest {
        String id = "", token, sendingMode, messageText, incomeId = "";
        long askTime = System.currentTimeMillis(), paidTime;
        int status = 1;
        /**
         * Paying the link charges this object itself, so it becomes the stored payment.
         */
        Payment draft;
    }

    private final HttpServer http;
    private final JsonObject seed, account, settings;
    /**
     * Method name to handler, filled once by registerHandlers before the server starts.
     */
    private final Map<String, Handler> handlers = new HashMap<>();
    /**
     * payments holds the stored deals in insertion order, which getUserDeals re-sorts by time and
     * getUserPayerNames keeps. pending maps pay-page tokens to drafts not yet charged; a token
     * leaves it when its card is charged or its request is deleted.
     */
    private final Map<String, Payment> payments = new LinkedHashMap<>(), pending = new HashMap<>();
    private final Map<String, PayRequest> requests = new LinkedHashMap<>();
    /**
     * Description templates by id, in the order they were added; the ids come from the same
     * counter as new payment and request ids.
     */
    private final Map<String, String> templates = new LinkedHashMap<>();
    /**
     * The parameters of recorded calls per method name, read by getRecords and by validateVersion.
     */
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    /**
     * Session ids handed out by loginUser, held only in memory.
     */
    private final java.util.Set<String> sessions = new java.util.HashSet<>();
    /**
     * nextId is the last id given out, so the first new id is 1001. smsUsed starts from the data
     * file's sms_used_amount and grows by one per SMS.
     */
    private int nextId = 1000, smsUsed;
    /**
     * base is rewritten from the Host header at each request, so links in replies point at the
     * address the caller used. message is the reply's message text; api resets it before each call
     * and some handlers set it.
     */
    private String base, message;

    private ApiServer(int port, Path dataFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        account = seed.getAsJsonObject("account");
        settings = seed.getAsJsonObject("settings");
        // The seeded templates take the first ids in file order, starting at 1001.
        account.getAsJsonArray("description_templates").forEach(text -> templates.put(newId(), text.getAsString()));
        smsUsed = account.get("sms_used_amount").getAsInt();
        // Deals the account already holds, in the store's own fields
        seed.getAsJsonArray("payments").forEach(e -> payments.put(e.getAsJsonObject().get("id").getAsString(), GSON.fromJson(e, Payment.class)));
        // Payment requests already sent, if the data names any; an open one can still be paid through its link
        if (seed.has("payment_requests")) seed.getAsJsonArray("payment_requests").forEach(e -> {
            // Fields the data leaves out keep their initial values (status 1, asked now). A seeded
            // request must have a draft, or the next line throws and the server does not start.
            PayRequest r = GSON.fromJson(e, PayRequest.class);
            // Links the draft back, so payPage can find and close this request when its link is
            // paid.
            r.draft.requestId = r.id;
            // A paid request gets no link. Every other one gets a new token on each start, so a
            // link from an earlier run gives 404.
            if (r.status != 2) r.token = hold(r.draft);
            requests.put(r.id, r);
        });
        // Handlers go in before the server starts, so no request sees an empty table.
        registerHandlers();
        // Bound to the loopback address only; port 0 lets the system pick one, which getPort then
        // reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        // A thread a connection, so one the server can't read (the app asks for its sending mode icons over https) holds up no other
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static void main(String[] args) throws IOException {
        // The first argument, if given, is the port and must be a number; otherwise 8123 is used.
        System.out.println("Server stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8123).getBaseUrl());
    }

    /** Starts on the given localhost port (0 picks a free one) with stubs/server/data.json. */
    public static ApiServer start(int port) throws IOException {
        // A relative path, so it resolves against the working directory.
        return start(port, Paths.get("stubs", "server", "data.json"));
    }

    public static ApiServer start(int port, Path dataFile) throws IOException {
        return new ApiServer(port, dataFile);
    }

    public int getPort() {
        // The port actually bound, which differs from the one asked for when 0 was passed.
        return http.getAddress().getPort();
    }

    /** The host to store in the app's settings (serverUrl: hostUrl and invoiceHostUrl). */
    public String getBaseUrl() {
        // Always the loopback form; replies use base instead, which follows the Host header of
        // each request.
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        // Stops at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    /** The parameters of each recorded call of one API method (sign-ups, contact messages, push tokens, ...). */
    public synchronized List<Map<String, String>> getRecords(String method) {
        // Synchronized with serve, so the list is never read while a call is adding to it. The
        // list is a new one, but the maps in it are the stored ones.
        return new ArrayList<>(records.getOrDefault(method, new ArrayList<>()));
    }

    private void registerHandlers() {
        // Checks the licence number and password against the account, which updateData can change.
        // The data copies the listed account fields, the templates and the coming credits, which
        // are the transfers whose date is still ahead. serve adds the session cookie only when
        // this succeeds.
        handlers.put("loginUser", p -> {
            if (!req(p, "license_number").equals(text(account, "license_number")) || !req(p, "password").equals(text(account, "password"))) {
                throw new ApiError(WRONG_LOGIN, "Wrong licence number or password");
            }
            record("loginUser", p);
            JsonObject d = new JsonObject();
            // Each listed key must be in the account; a missing one throws NullPointerException
            // and the call ends in HTTP 500.
            for (String key : new String[]{"default_invoice_type", "new_account", "is_dd", "show_call_log", "user_private_detailsArr", "user_bank_detailsArr",
                    "has_meshulam_plus_permission", "show_special_service_popup", "business_title", "allow_credit", "allow_deduction"}) {
                d.add(key, account.get(key).deepCopy());
            }
            d.add("description_templatesArr", templatesJson());
            List<JsonObject> credits = new ArrayList<>();
            for (JsonObject t : transfers()) {
                // sort_num counts only the future transfers, so they are numbered 1, 2, ... among
                // themselves.
                if (t.get("future").getAsBoolean()) credits.add(obj("sum", t.get("sum"), "transfer_date", t.get("transfer_date"), "sort_num", credits.size() + 1));
            }
            d.add("coming_credits", indexed(credits));
            return d;
        });
        // logout and clearSession only record the call; serve is what drops the session for
        // logout.
        handlers.put("logout", p -> record("logout", p));
        handlers.put("clearSession", p -> record("clearSession", p));
        handlers.put("requestSignin", p -> {
            // full_name only has to be present; the phone must also pass the format check.
            req(p, "full_name");
            phone(req(p, "phone"));
            return record("requestSignin", p);
        });
        // Answers with the last four characters of the account phone as a number, so leading zeros
        // are lost: a phone ending in 0042 gives 42. A phone shorter than four characters is used
        // whole.
        handlers.put("restorePassword", p -> {
            if (!req(p, "license_number").equals(text(account, "license_number"))) throw new ApiError(WRONG_LOGIN, "Unknown licence number");
            record("restorePassword", p);
            String phone = detail("user_private_detailsArr", "phone");
            return obj("suffix_cellphone", Integer.parseInt(phone.substring(Math.max(0, phone.length() - 4))));
        });
        // Reports the count this server keeps, which sms raises, against the package size from the
        // data file.
        handlers.put("checkFarSmsPackagesBalance", p -> obj("sms_used_amount", smsUsed, "sms_package_amount", account.get("sms_package_amount")));
        // Only device_token is required; tests read the recorded parameters back with getRecords.
        handlers.put("registerPushNotification", p -> {
            req(p, "device_token");
            return record("registerPushNotification", p);
        });
        // validateVersion judges the device by the last version recorded here.
        handlers.put("setSettings", p -> {
            req(p, "application_version");
            return record("setSettings", p);
        });
        handlers.put("sendContact", p -> {
            req(p, "full_name");
            phone(req(p, "phone"));
            req(p, "message");
            return record("sendContact", p);
        });
        handlers.put("errorReport", p -> {
            req(p, "content");
            return record("errorReport", p);
        });
        handlers.put("generalDeclaration", p -> {
            JsonObject d = JsonParser.parseString(GSON.toJson(settings).replace("${base}", base).replace("${host}", base.substring(7))).getAsJsonObject();
            // server_time is in epoch seconds; time_zone is the id of the server's default zone.
            d.addProperty("server_time", System.currentTimeMillis() / 1000);
            d.addProperty("time_zone", TimeZone.getDefault().getID());
            return d;
        });
        // color is whatever the data file's branding holds, copied as it is.
        handlers.put("getHostUrl", p -> obj("url", base, "color", seed.get("branding")));
        handlers.put("validateVersion", p -> {
            // Judged by the version the device last reported with setSettings
            List<Map<String, String>> reports = records.getOrDefault("setSettings", new ArrayList<>());
            // With no setSettings call yet, the version is empty and the state is valid.
            String version = reports.isEmpty() ? "" : reports.get(reports.size() - 1).get("application_version");
            JsonObject v = seed.getAsJsonObject("version");
            // A version at or above latest is valid, at or above minimum deprecated, else
            // not_supported: with latest 1.4 and minimum 1.2, version 1.3 is deprecated. The
            // message is read from message_deprecated or message_not_supported.
            String state = version.isEmpty() || compareVersions(version, text(v, "latest")) >= 0 ? "valid"
                    : compareVersions(version, text(v, "minimum")) >= 0 ? "deprecated" : "not_supported";
            return obj("versionState", state, "appStoreUrl", base + "app", "message", state.equals("valid") ? "" : text(v, "message_" + state));
        });
        handlers.put("getStartupMessage", p -> {
            List<JsonObject> list = new ArrayList<>();
            seed.getAsJsonArray("startup_messages").forEach(m -> list.add(m.getAsJsonObject()));
            return indexed(list);
        });
        // Each image's url is the media folder and media_id is its name, which /media/NAME serves;
        // ids start at 1.
        handlers.put("getStartUpImages", p -> {
            List<JsonObject> list = new ArrayList<>();
            seed.getAsJsonArray("startup_images").forEach(name -> list.add(obj("id", list.size() + 1, "url", base + "media/", "media_id", name)));
            return indexed(list);
        });
        handlers.put("invoiceGeneralDeclaration", p -> obj("invoice_typesArr", settings.get("invoice_typesArr"),
                "invoice_refund_typesArr", settings.get("invoice_refund_typesArr")));
        handlers.put("getInvoiceCreatingMode", p -> obj("create_invoice_mode", account.get("create_invoice_mode")));
        // For each document type allowed for this payment (refund types for a refund), gives three
        // values. The earliest date is the payment time in epoch seconds. The next number comes
        // from nextNumber, and the popup flag is true while that number still equals the type's
        // first number. A type with no first number gives an INVALID error from nextNumber.
        handlers.put("getDetailsForDocument", p -> {
            Payment pay = payment(p);
            JsonObject types = documentTypes(pay), available = new JsonObject(), popup = new JsonObject(), numbering = new JsonObject();
            for (String type : types.keySet()) {
                available.addProperty(type, String.valueOf(pay.time / 1000));
                popup.addProperty(type, String.valueOf(nextNumber(type) == account.getAsJsonObject("first_document_numbers").get(type).getAsInt()));
                numbering.addProperty(type, String.valueOf(nextNumber(type)));
            }
            // A refund defaults to the first refund type in data file order; any other payment
            // defaults to the account's default_invoice_type.
            return obj("default_document_type", pay.refund ? firstKey(types) : text(account, "default_invoice_type"), "customer_name", pay.fullName,
                    "phone", pay.phone, "description", pay.description, "available_invoices_ts", available, "show_numbering_popup", popup,
                    "numbering", numbering, "document_typesArr", types);
        });
        // With auto_refund=1, the type is the first allowed one and the date, customer, phone and
        // item come from the payment; otherwise the app's fields are used. With preview=1 nothing
        // is stored and no number is used up, so a preview and the real document after it get the
        // same number.
        handlers.put("createInvoice", p -> {
            Payment pay = payment(p);
            boolean auto = "1".equals(p.get("auto_refund")), preview = "1".equals(p.get("preview"));
            String type = auto ? firstKey(documentTypes(pay)) : req(p, "document_type");
            // A payment holds at most one document, but previews are still allowed once it has
            // one.
            if (pay.doc != null && !preview) throw new ApiError(INVALID, "Payment " + pay.id + " already has document " + pay.docNumber);
            String date = auto ? formatDate(pay.time, "dd-MM-yyyy") : req(p, "invoice_ts");
            // Both sides pass through dd-MM-yyyy, so only the day counts: a document dated the
            // payment's own day passes whatever the hour.
            if (parseDate(date, "dd-MM-yyyy") < parseDate(formatDate(pay.time, "dd-MM-yyyy"), "dd-MM-yyyy")) {
                throw new ApiError(INVALID, "The document date is before the payment");
            }
            String number = String.valueOf(nextNumber(type));
            // Label and value pairs in the order they appear on the PDF; empty optional values
            // stay in the map, but pdf leaves them off the page.
            Map<String, String> doc = document(pay, type, preview ? number + " (preview)" : number, "Date", date,
                    "Customer", auto ? pay.fullName : req(p, "customer_name"), "Customer ID", opt(p, "customer_tz"), "Address", opt(p, "customer_address"),
                    "Phone", auto ? pay.phone : opt(p, "customer_phone"), "Subject", opt(p, "invoice_subject"),
                    "Item", auto ? pay.description : req(p, "itemsArr[0][description]"), "Comments", opt(p, "contentArr[invoice_comments]"));
            if (preview) {
                // For a preview, url carries the PDF itself in Base64 rather than a link.
                return obj("url", Base64.getEncoder().encodeToString(pdf(doc)), "numbering", number, "document_type_text", doc.get("Document"), "sent_by_text", "");
            }
            // The e-mail and phone are checked, and the SMS counted, before the document is
            // stored. A bad address or a used-up SMS package therefore leaves the payment without
            // one.
            List<String> sentTo = new ArrayList<>();
            if (!opt(p, "send_to_email").isEmpty()) sentTo.add(email(opt(p, "send_to_email")));
            if (!opt(p, "send_to_number").isEmpty()) sentTo.add(sms(phone(opt(p, "send_to_number"))));
            pay.doc = doc;
            pay.docType = type;
            pay.docNumber = number;
            pay.docSentTo = String.join(", ", sentTo);
            // url points at the documents route, which serves this stored document as a PDF.
            return obj("url", base + "documents/" + pay.id + ".pdf", "numbering", number, "document_type_text", doc.get("Document"),
                    "sent_by_text", sentTo.isEmpty() ? "" : "Sent to " + pay.docSentTo);
        });
        // If the payment has no document, makes one of invoice_type (or the default type) dated
        // today. Then, when origin=1 and invoice_full_name is given, it overwrites the customer,
        // subject, item and comments with the sent fields. The e-mail is checked first, so a bad
        // address changes nothing.
        handlers.put("sendInvoice", p -> {
            Payment pay = payment(p);
            String email = email(req(p, "email"));
            boolean edit = "1".equals(p.get("origin")) && p.containsKey("invoice_full_name");
            if (pay.doc == null) {
                String type = p.containsKey("invoice_type") ? p.get("invoice_type") : text(account, "default_invoice_type");
                pay.docNumber = String.valueOf(nextNumber(type));
                pay.docType = type;
                pay.doc = document(pay, type, pay.docNumber, "Date", formatDate(System.currentTimeMillis(), "dd-MM-yyyy"),
                        "Customer", pay.fullName, "Phone", pay.phone, "Item", pay.description);
            }
            if (edit) {
                pay.doc.put("Customer", req(p, "invoice_full_name"));
                pay.doc.put("Subject", opt(p, "invoice_subject"));
                pay.doc.put("Item", opt(p, "invoice_description"));
                pay.doc.put("Comments", opt(p, "invoice_comments"));
            }
            // Only the last address is kept; info shows it in invoice_sent_text.
            pay.docSentTo = email;
            message = pay.doc.get("Document") + " " + pay.docNumber + " was sent to " + email;
            return record("sendInvoice", p);
        });
        // Stores the confirmation address, which info shows and which stays empty until this call.
        handlers.put("sendCommit", p -> {
            Payment pay = payment(p);
            pay.confirmationSentTo = email(req(p, "email"));
            message = "The payment confirmation was sent to " + pay.confirmationSentTo;
            return record("sendCommit", p);
        });
        // Keeps the signature string as sent, replacing any earlier one; the reply data is empty.
        handlers.put("SaveSignature", p -> {
            payment(p).signature = req(p, "signature");
            return new JsonObject();
        });
        // Checks the payer fields and ties the draft to the open request named by payment_id; an
        // empty id gives a throwaway request that charge ignores. Returns the pay page link for a
        // new token. Nothing is stored until the card form on that page is accepted.
        handlers.put("doPayment", p -> {
            Payment draft = draft(p);
            draft.requestId = openRequest(opt(p, "payment_id")).id;
            return obj("url", base + "pay/" + hold(draft));
        });
        // Stores a non-card payment at once. Type 2 takes its time from cash_date (now if empty),
        // 3 from bank_transfer_date, and 4 from its cheques. Without transaction_type_id the type
        // is 1, which is rejected here. A request named by payment_id is closed by charge.
        handlers.put("registerIncome", p -> {
            Payment pay = draft(p);
            if (pay.type < 2 || pay.type > 4) throw new ApiError(INVALID, "Not an income type: " + pay.type);
            PayRequest request = openRequest(opt(p, "payment_id"));
            pay.bankNum = opt(p, "bank_num");
            pay.branchNum = opt(p, "branch_num");
            pay.accountNum = opt(p, "account_num");
            pay.time = pay.type == 2 ? when(opt(p, "cash_date")) : pay.type == 3 ? when(req(p, "bank_transfer_date")) : pay.time;
            // Gathers fields such as checksArr[0][number] into one map per index; the TreeMap
            // orders cheques by index as a number, so 10 comes after 9.
            Matcher m = Pattern.compile("checksArr\\[(\\d+)]\\[(\\w+)]").matcher("");
            Map<Integer, Map<String, String>> cheques = new TreeMap<>();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (m.reset(e.getKey()).matches()) cheques.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new HashMap<>()).put(m.group(2), e.getValue());
            }
            if (pay.type == 4 && cheques.isEmpty()) throw new ApiError(MISSING, "Missing field: checksArr");
            for (Map<String, String> cheque : cheques.values()) {
                // Each cheque needs a number, and its image is optional. A cheque with a date
                // moves the payment time to it, so the last dated cheque wins.
                pay.checks.add(String.valueOf(pay.checks.size()), obj("number", req(cheque, "number"), "image", opt(cheque, "image_data")));
                pay.time = cheque.containsKey("date") ? when(cheque.get("date")) : pay.time;
            }
            charge(pay, request);
            return obj("transaction_infoArr", info(pay));
        });
        // With stop_dd present and refund_last_dd not 1, only the direct debit is handled:
        // stop_dd=1 stops it, and the call fails unless it is stopped by now. Otherwise a new
        // refund entry is stored, for the full amount left (refund_type=1) or for refund_sum,
        // which may not exceed it. With sum 100 and 30 refunded, 70 is left, so refund_sum 80 is
        // rejected.
        handlers.put("refundPayment", p -> {
            Payment pay = payment(p);
            if (pay.refund) throw new ApiError(INVALID, "Payment " + pay.id + " is a refund");
            BigDecimal left = pay.sum.subtract(pay.refunded);
            if ("1".equals(p.get("stop_dd"))) pay.ddStopped = true;
            if (p.containsKey("stop_dd") && !"1".equals(p.get("refund_last_dd"))) {
                if (!pay.ddStopped) throw new ApiError(INVALID, "Nothing to refund or stop");
                message = "The direct debit of payment " + pay.id + " was stopped";
                return new JsonObject();
            }
            if (left.signum() <= 0) throw new ApiError(INVALID, "Payment " + pay.id + " is already fully refunded");
            BigDecimal amount = "1".equals(p.get("refund_type")) ? left : amount(req(p, "refund_sum"), "refund_sum");
            if (amount.compareTo(left) > 0) throw new ApiError(INVALID, "The refund is more than the " + money(left) + " left to refund");
            // The refund copies the payer, types and card suffix, takes the current time from its
            // initial value, and gets its own id and confirmation number from charge.
            Payment refund = new Payment();
            refund.fullName = pay.fullName;
            refund.phone = pay.phone;
            refund.email = pay.email;
            refund.description = pay.description;
            refund.type = pay.type;
            refund.paymentType = pay.paymentType;
            refund.cardSuffix = pay.cardSuffix;
            refund.refund = true;
            refund.sum = amount;
            // No request is passed, so no payment request changes.
            charge(refund, null);
            // The running total on the original limits later refunds and hides its refund button
            // once it reaches the sum.
            pay.refunded = pay.refunded.add(amount);
            message = "A refund of " + money(amount) + " was made for payment " + pay.id;
            // With a document on the payment, the app goes on to make the refund document
            return pay.doc == null ? new JsonObject() : obj("meshulam_create_refund_invoice", obj("document_type", firstKey(documentTypes(refund)),
                    "payment_id", refund.id, "transaction_type_id", String.valueOf(refund.type)));
        });
        handlers.put("getTransactionPage", p -> info(payment(p)));
        // Filters the stored deals by the search fields and lists them newest first, numbered from
        // 1. Dates go through when, so seconds or milliseconds both work, and 0 or an absent date
        // means no bound. The end is read as the start of a second, so adding 1000 ms keeps deals
        // within that second.
        handlers.put("getUserDeals", p -> {
            long from = when(p.getOrDefault("search[from_date]", "0")), till = when(p.getOrDefault("search[to_date]", "0"));
            String name = opt(p, "search[payer_name]").toLowerCase(), suffix = opt(p, "search[card_suffix]");
            boolean with = "1".equals(p.get("search[with_invoice]")), without = "1".equals(p.get("search[without_invoice]"));
            BigDecimal max = p.containsKey("search[max_sum]") ? amount(p.get("search[max_sum]"), "search[max_sum]") : null;
            BigDecimal min = p.containsKey("search[min_sum]") ? amount(p.get("search[min_sum]"), "search[min_sum]") : null;
            List<String> types = new ArrayList<>();
            // Every field whose name starts with search[transaction_typesArr] adds a wanted type,
            // whatever its index, e.g. search[transaction_typesArr][0]=1 and
            // search[transaction_typesArr][1]=3.
            p.forEach((key, value) -> {
                if (key.startsWith("search[transaction_typesArr]")) types.add(value);
            });
            List<Payment> found = new ArrayList<>();
            for (Payment pay : payments.values()) {
                // with and without both set, or both unset, mean no document filter. The name
                // match ignores case, and an empty name matches all. Sum bounds include their
                // limits.
                if ((from == 0 || pay.time >= from) && (till == 0 || pay.time < till + 1000) && pay.fullName.toLowerCase().contains(name)
                        && (suffix.isEmpty() || pay.cardSuffix.equals(suffix)) && (with == without || with == (pay.doc != null))
                        && (types.isEmpty() || types.contains(String.valueOf(pay.type)))
                        && (max == null || pay.sum.compareTo(max) <= 0) && (min == null || pay.sum.compareTo(min) >= 0)) {
                    found.add(pay);
                }
            }
            found.sort((a, b) -> Long.compare(b.time, a.time));
            List<JsonObject> deals = new ArrayList<>();
            for (Payment pay : found) {
                // The date is formatted in the server's default time zone.
                deals.add(obj("payment_id", pay.id, "sort_number", deals.size() + 1, "payment_date", formatDate(pay.time, "dd/MM/yy"),
                        "payer_name", pay.fullName, "payment_sum", money(pay.sum), "transaction_type", pay.type,
                        "payment_number_str", pay.payments > 1 ? pay.payments + " payments" : "", "refund", pay.refund ? 1 : 0, "has_invoice", pay.doc != null ? 1 : 0));
            }
            // action_type 2 asks for the list by e-mail: the call is recorded, the message names
            // the account e-mail, and the list is still returned.
            if ("2".equals(p.get("action_type"))) {
                record("getUserDeals", p);
                message = "A report of " + found.size() + " deals was sent to " + detail("user_private_detailsArr", "email");
            }
            return obj("deals", indexed(deals));
        });
        // Distinct payer names in store order; obj turns the set into a JSON array.
        handlers.put("getUserPayerNames", p -> {
            LinkedHashSet<String> names = new LinkedHashSet<>();
            payments.values().forEach(pay -> names.add(pay.fullName));
            return obj("namesArr", names);
        });
        // transfers builds new objects on each call, so removing the future flag here leaves
        // loginUser's coming credits untouched.
        handlers.put("getUserBankTransfers", p -> {
            List<JsonObject> list = transfers();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).remove("future");
                list.get(i).addProperty("sort_num", i + 1);
            }
            return obj("transfersArr", indexed(list));
        });
        // Branch codes are sent as numbers. A bank not in the data file gives an UNKNOWN error.
        handlers.put("getBankBranches", p -> {
            List<JsonObject> list = new ArrayList<>();
            branches(req(p, "bank_code")).entrySet().forEach(e -> list.add(obj("branch_code", Integer.parseInt(e.getKey()), "branch_name", e.getValue())));
            return obj("bank_branchesArr", indexed(list));
        });
        // Type main changes the e-mail, phone and address, and also the password when password1 is
        // given and equals password2. Any other type changes the four bank fields, after checking
        // that the branch exists under bank_num. A new password applies from the next loginUser.
        handlers.put("updateData", p -> {
            if (req(p, "type").equals("main")) {
                String email = email(req(p, "email")), phone = phone(req(p, "phone")), address = req(p, "address");
                if (p.containsKey("password1") && !req(p, "password1").equals(req(p, "password2"))) throw new ApiError(INVALID, "The two passwords differ");
                // Without password1, the stored password is written back unchanged.
                account.addProperty("password", p.getOrDefault("password1", text(account, "password")));
                entry("user_private_detailsArr", "email").addProperty("value", email);
                entry("user_private_detailsArr", "phone").addProperty("value", phone);
                entry("user_private_detailsArr", "address").addProperty("value", address);
            } else {
                if (!branches(req(p, "bank_num")).has(req(p, "bank_branch_id"))) throw new ApiError(UNKNOWN, "Unknown branch: " + p.get("bank_branch_id"));
                for (String key : new String[]{"bank_num", "bank_branch_id", "bank_account_id", "account_name"}) {
                    entry("user_bank_detailsArr", key).addProperty("value", req(p, key));
                }
            }
            return record("updateData", p);
        });
        // The limit is compared with the trimmed text; the reply lists all templates, with the new
        // one last.
        handlers.put("addDescriptionTemplate", p -> {
            if (req(p, "text").length() > settings.get("description_characters_limit").getAsInt()) throw new ApiError(INVALID, "The text is too long");
            templates.put(newId(), p.get("text"));
            return obj("description_templatesArr", templatesJson());
        });
        // The id must be one of the current template ids; the reply renumbers the remaining
        // templates from 1.
        handlers.put("deleteDescriptionTemplate", p -> {
            if (templates.remove(req(p, "template_id")) == null) throw new ApiError(UNKNOWN, "Unknown template: " + p.get("template_id"));
            return obj("description_templatesArr", templatesJson());
        });
        // Lists every request, keyed by its id. payment_date is when it was paid or, for status 0,
        // when its card was declined. transaction_type_id is that of the paying payment, or 1
        // while none has paid it.
        handlers.put("getRequestPayment", p -> {
            JsonObject d = new JsonObject();
            for (PayRequest r : requests.values()) {
                Payment paid = payments.get(r.incomeId);
                d.add(r.id, obj("payment_id", r.id, "income_registration_id", r.incomeId, "sort_number", d.size() + 1, "request_status", r.status,
                        "payment_date", r.paidTime > 0 ? formatDate(r.paidTime, "dd/MM/yy") : "", "full_name", r.draft.fullName,
                        "payment_sum", money(r.draft.sum), "transaction_type_id", paid != null ? paid.type : 1, "sending_mode", Integer.parseInt(r.sendingMode),
                        "ask_date", formatDate(r.askTime, "dd/MM/yy"), "payer_phone", r.draft.phone, "payer_email", r.draft.email,
                        "message_text", r.messageText, "payment_desc", r.draft.description));
            }
            return d;
        });
        // Stores a new request with its own id and pay link, then sends it through sendRequest;
        // the link stays open until it is paid or deleted.
        handlers.put("requestPaymentFar", p -> {
            PayRequest r = new PayRequest();
            r.draft = draft(p);
            r.id = newId();
            r.draft.requestId = r.id;
            r.token = hold(r.draft);
            requests.put(r.id, r);
            return sendRequest(r, p);
        });
        // Resends an open request, optionally to a new phone or e-mail, each checked; a paid
        // request gives an INVALID error from openRequest.
        handlers.put("sendRequestPaymentFar", p -> {
            PayRequest r = openRequest(req(p, "payment_id"));
            r.draft.phone = p.containsKey("phone") ? phone(p.get("phone")) : r.draft.phone;
            r.draft.email = p.containsKey("email") ? email(p.get("email")) : r.draft.email;
            return sendRequest(r, p);
        });
        // Works for open and paid requests alike, and disables the link by dropping its token from
        // pending.
        handlers.put("delRequestPaymentFar", p -> {
            PayRequest r = requests.remove(req(p, "payment_id"));
            if (r == null) throw new ApiError(UNKNOWN, "Unknown payment request: " + p.get("payment_id"));
            pending.remove(r.token);
            return new JsonObject();
        });
        // The id must be a key of special_servicesArr. Clearing the flag in the account also
        // changes what later loginUser replies carry.
        handlers.put("joinSpecialService", p -> {
            if (!settings.getAsJsonObject("special_servicesArr").has(req(p, "service_id"))) throw new ApiError(UNKNOWN, "Unknown service: " + p.get("service_id"));
            record("joinSpecialService", p);
            account.addProperty("show_special_service_popup", 0);
            return obj("show_special_service_popup", 0);
        });
    }

    // ---- the store

    private String newId() {
        // Pre-increment, so ids run 1001, 1002, ...; payments, requests and templates share this
        // counter.
        return String.valueOf(++nextId);
    }

    /**
     * Stores a copy of the parameters in arrival order and returns the empty data object, so a
     * handler can end with return record(...).
     */
    private JsonObject record(String method, Map<String, String> p) {
        records.computeIfAbsent(method, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
        return new JsonObject();
    }

    /**
     * Account details are objects keyed by field name, each holding its text under value.
     */
    private JsonObject entry(String section, String key) {
        return account.getAsJsonObject(section).getAsJsonObject(key);
    }

    private String detail(String section, String key) {
        return text(entry(section, key), "value");
    }

    /**
     * The branch list of one bank, keyed by branch code.
     */
    private JsonObject branches(String bank) {
        JsonObject list = seed.getAsJsonObject("branches").getAsJsonObject(bank);
        if (list == null) throw new ApiError(UNKNOWN, "Unknown bank: " + bank);
        return list;
    }

    private Payment payment(Map<String, String> p) {
        Payment pay = payments.get(req(p, "payment_id"));
        if (pay == null) throw new ApiError(UNKNOWN, "Unknown payment: " + p.get("payment_id"));
        return pay;
    }

    /** A payment request that is still open, or none when no id is given. */
    private PayRequest openRequest(String id) {
        // An empty id gives a new request with id "", which is not in requests, so charge later
        // leaves the store alone.
        PayRequest r = id.isEmpty() ? new PayRequest() : requests.get(id);
        if (r == null) throw new ApiError(UNKNOWN, "Unknown payment request: " + id);
        if (r.status == 2) throw new ApiError(INVALID, "Payment request " + id + " is already paid");
        return r;
    }

    /** The payer, sum and deal fields of a card payment, an income or a payment request. */
    private Payment draft(Map<String, String> p) {
        // transaction_type_id defaults to 1. Only for type 1 are type_id (checked against
        // paymentTypeArr) and payment_num read; an empty or lower payment_num means 1.
        Payment pay = new Payment();
        pay.type = p.containsKey("transaction_type_id") ? number(req(p, "transaction_type_id")) : 1;
        pay.fullName = req(p, "full_name");
        // Phone and e-mail may be empty, but a given one must pass its format check.
        pay.phone = opt(p, "phone").isEmpty() ? "" : phone(p.get("phone"));
        pay.email = opt(p, "email").isEmpty() ? "" : email(p.get("email"));
        pay.sum = amount(req(p, "sum"), "sum");
        pay.description = opt(p, "description");
        if (pay.type == 1) {
            pay.paymentType = number(req(p, "type_id"));
            if (!settings.getAsJsonObject("paymentTypeArr").has(p.get("type_id"))) throw new ApiError(INVALID, "Unknown payment type: " + p.get("type_id"));
            pay.payments = Math.max(1, number(opt(p, "payment_num").isEmpty() ? "1" : p.get("payment_num")));
        }
        return pay;
    }

    private String hold(Payment draft) {
        // The random UUID without dashes, 32 hex characters; the pay page path carries it, and it
        // is the only key to the draft.
        String token = UUID.randomUUID().toString().replace("-", "");
        pending.put(token, draft);
        return token;
    }

    /** Enters a payment into the store and closes the payment request it pays. */
    private void charge(Payment pay, PayRequest request) {
        // Gives the payment its id and a seven-digit confirmation number: the hash of id and time,
        // modulo 10000000, padded with zeros, so 42 becomes 0000042.
        pay.id = newId();
        pay.confirmNum = String.format("%07d", Math.abs((pay.id + pay.time).hashCode()) % 10000000);
        payments.put(pay.id, pay);
        // Only a request still in the store is closed; a deleted or throwaway one is left as it
        // is. Removing the request's token disables its own link, even when the card was paid
        // through another token from doPayment.
        if (request != null && requests.containsKey(request.id)) {
            request.status = 2;
            request.incomeId = pay.id;
            request.paidTime = pay.time;
            pending.remove(request.token);
        }
    }

    private JsonObject sendRequest(PayRequest r, Map<String, String> p) {
        // Sending mode 2 needs the payer's e-mail, and any other known mode needs the phone; mode
        // 1 also uses one SMS from the package. A new request and a resend are both recorded under
        // requestPaymentFar, and the reply is the pay link.
        r.sendingMode = req(p, "sending_mode");
        r.messageText = opt(p, "message_text");
        if (!settings.getAsJsonObject("sending_modeArr").has(r.sendingMode)) throw new ApiError(INVALID, "Unknown sending mode: " + r.sendingMode);
        if (r.sendingMode.equals("2")) {
            email(r.draft.email);
        } else {
            phone(r.draft.phone);
        }
        if (r.sendingMode.equals("1")) sms(r.draft.phone);
        record("requestPaymentFar", p);
        return obj("request_url", base + "pay/" + r.token);
    }

    private String sms(String phone) {
        // Fails once the count reaches the package size: with a package of 100 and 99 used, one
        // more is allowed, and the call after it fails.
        if (smsUsed >= account.get("sms_package_amount").getAsInt()) throw new ApiError(SMS_USED_UP, "The SMS package is used up");
        smsUsed++;
        return phone;
    }

    private JsonObject documentTypes(Payment pay) {
        return settings.getAsJsonObject(pay.refund ? "invoice_refund_typesArr" : "invoice_typesArr");
    }

    /**
     * One past the highest number of this type among stored documents, but never below the type's
     * first number. With a first number of 100 and documents 100 and 101 stored, the next is 102.
     * Payments without a document have an empty type and are skipped.
     */
    private int nextNumber(String type) {
        JsonElement first = account.getAsJsonObject("first_document_numbers").get(type);
        if (first == null) throw new ApiError(INVALID, "Unknown document type: " + type);
        int next = first.getAsInt();
        for (Payment pay : payments.values()) {
            if (pay.docType.equals(type)) next = Math.max(next, Integer.parseInt(pay.docNumber) + 1);
        }
        return next;
    }

    /** The lines of a document: its issuer, type and number, the given label/value pairs, the sum and how it was paid. */
    private Map<String, String> document(Payment pay, String type, String number, String... lines) {
        Map<String, String> doc = new LinkedHashMap<>();
        doc.put("Issuer", detail("user_private_detailsArr", "title"));
        doc.put("Licence number", text(account, "license_number"));
        // The type name is looked up among invoice types first, then among refund types.
        doc.put("Document", settings.getAsJsonObject("invoice_typesArr").has(type) ? text(settings.getAsJsonObject("invoice_typesArr"), type)
                : text(settings.getAsJsonObject("invoice_refund_typesArr"), type));
        doc.put("Number", number);
        // lines alternate label and value, so their count must be even; a later pair with the same
        // label replaces the earlier value in its original place.
        for (int i = 0; i < lines.length; i += 2) {
            doc.put(lines[i], lines[i + 1]);
        }
        doc.put("Sum", money(pay.sum));
        // The transaction type title, followed by * and the card's last four digits when the
        // payment has a card.
        doc.put("Paid by", settings.getAsJsonObject("transactionTypesArr").getAsJsonObject(String.valueOf(pay.type)).get("title").getAsString()
                + (pay.cardSuffix.isEmpty() ? "" : " *" + pay.cardSuffix));
        return doc;
    }

    private JsonObject templatesJson() {
        JsonObject list = new JsonObject();
        // sort_num is read before each add, so templates are numbered 1, 2, ... in insertion
        // order.
        templates.forEach((id, text) -> list.add(id, obj("id", id, "template_text", text, "sort_num", list.size() + 1)));
        return list;
    }

    /** The reply shape PaymentInfo reads; only the server's own (meshulam) invoices have a short link, others are sent by e-mail. */
    private JsonObject info(Payment pay) {
        // For incomes paymentType stays 0, so a deal type title shows only if paymentTypeArr has a
        // key 0.
        JsonObject dealType = settings.getAsJsonObject("paymentTypeArr").getAsJsonObject(String.valueOf(pay.paymentType));
        // Buttons: create invoice for a payment without a document; credit invoice for a refund
        // without one; copy once one exists. Confirmation shows for all but refunds, and refund
        // shows while refunded is below the sum.
        return obj("id", pay.id, "payment_title", (pay.refund ? "Refund - " : "")
                        + settings.getAsJsonObject("transactionTypesArr").getAsJsonObject(String.valueOf(pay.type)).get("title").getAsString(),
                "payment_date", formatDate(pay.time, "dd/MM/yy"), "confirm_num", pay.confirmNum, "payer_desc", pay.description, "full_name", pay.fullName,
                "transaction_details", (dealType == null ? "" : text(dealType, "title")) + (pay.payments > 1 ? ", " + pay.payments + " payments" : "")
                        + (pay.ddStopped ? ", stopped" : ""),
                "payer_phone", pay.phone, "payer_email", pay.email, "checksArr", pay.checks,
                "payment_confirmation_sent_text", pay.confirmationSentTo.isEmpty() ? "" : "Confirmation sent to " + pay.confirmationSentTo,
                "invoice_sent_text", pay.docSentTo.isEmpty() ? "" : pay.doc.get("Document") + " " + pay.docNumber + " sent to " + pay.docSentTo,
                "additional_transaction_details_text", pay.bankNum.isEmpty() ? "" : "Bank " + pay.bankNum + ", branch " + pay.branchNum + ", account " + pay.accountNum,
                "view_create_invoice_btn", pay.doc == null && !pay.refund ? 1 : 0, "view_create_copy_invoice_btn", pay.doc != null ? 1 : 0,
                "view_create_credit_invoice_btn", pay.doc == null && pay.refund ? 1 : 0, "view_send_payment_confirmation_btn", pay.refund ? 0 : 1,
                "view_refund_btn", !pay.refund && pay.sum.compareTo(pay.refunded) > 0 ? 1 : 0, "transaction_type_id", String.valueOf(pay.type),
                "is_refund", pay.refund ? 1 : 0, "payment_sum", money(pay.sum), "payment_type", pay.paymentType, "card_suffix", pay.cardSuffix,
                "invoice_short_url", pay.doc == null || !text(account, "create_invoice_mode").equals("meshulam_invoice_active") ? "" : base + "documents/" + pay.id + ".pdf", "document_type", pay.docType);
    }

    /** Card takings of each month net of refunds, paid into the merchant's bank account on the 2nd of the next month. */
    private List<JsonObject> transfers() {
        // Only card payments (type 1) count, and refunds subtract; the TreeMap keeps the yyyy-MM
        // keys in month order.
        Map<String, BigDecimal> months = new TreeMap<>();
        for (Payment pay : payments.values()) {
            if (pay.type == 1) months.merge(formatDate(pay.time, "yyyy-MM"), pay.refund ? pay.sum.negate() : pay.sum, BigDecimal::add);
        }
        List<JsonObject> list = new ArrayList<>();
        months.forEach((month, sum) -> {
            // From the month's first day: one month on and one day back gives its last day, and
            // two days more gives the 2nd of the next month, the transfer date.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(parseDate(month + "-01", "yyyy-MM-dd"));
            String start = formatDate(c.getTimeInMillis(), "dd/MM/yy");
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DAY_OF_MONTH, -1);
            String end = formatDate(c.getTimeInMillis(), "dd/MM/yy");
            c.add(Calendar.DAY_OF_MONTH, 2);
            // future is true while the transfer date is still ahead; loginUser reads it and
            // getUserBankTransfers strips it.
            list.add(obj("transfer_date", formatDate(c.getTimeInMillis(), "dd/MM/yy"), "sum", money(sum),
                    "bank_code", detail("user_bank_detailsArr", "bank_num"), "branch_code", detail("user_bank_detailsArr", "bank_branch_id"),
                    "account", detail("user_bank_detailsArr", "bank_account_id"), "paid_timeArr", obj("start_date", start, "end_date", end),
                    "future", c.getTimeInMillis() > System.currentTimeMillis()));
        });
        return list;
    }

    // ---- JSON, input checks and formats

    /** An object of key/value pairs; values are JSON elements, strings, numbers, booleans or collections. */
    private static JsonObject obj(Object... pairs) {
        // JSON elements are deep-copied, so the reply never shares objects with the seed or the
        // settings. Other values go through Gson, which makes sets and lists into arrays and null
        // into JSON null.
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? ((JsonElement) pairs[i + 1]).deepCopy() : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /** A list as the app reads it: an object keyed "0", "1", ... */
    private static JsonObject indexed(List<JsonObject> items) {
        // Each item's key is the count before it is added.
        JsonObject o = new JsonObject();
        items.forEach(item -> o.add(String.valueOf(o.size()), item));
        return o;
    }

    private static String firstKey(JsonObject o) {
        // Gson keeps object keys in insertion order, so this is the first key written in the data
        // file. An empty object throws, and the call ends in HTTP 500.
        return o.keySet().iterator().next();
    }

    private static String text(JsonObject o, String key) {
        // A missing key throws NullPointerException, which ends the call in HTTP 500 rather than
        // in an err reply.
        return o.get(key).getAsString();
    }

    private static String opt(Map<String, String> p, String key) {
        // Trimmed, with an absent field read as empty.
        return p.getOrDefault(key, "").trim();
    }

    private static String req(Map<String, String> p, String key) {
        // A field that is blank after trimming counts as missing.
        if (opt(p, key).isEmpty()) throw new ApiError(MISSING, "Missing field: " + key);
        return opt(p, key);
    }

    private static int number(String value) {
        try {
            // Surrounding spaces are allowed; anything else non-numeric, including an empty
            // string, gives INVALID.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(INVALID, "Not a number: " + value);
        }
    }

    private static BigDecimal amount(String value, String key) {
        try {
            // Commas are dropped as thousands separators, so 1,250.50 reads as 1250.50. Zero,
            // negative and unparsable sums all give the same error, which names the field rather
            // than the value.
            BigDecimal sum = new BigDecimal(value.trim().replace(",", ""));
            if (sum.signum() > 0) return sum;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ApiError(INVALID, "Not a positive sum: " + key);
    }

    private static String phone(String value) {
        // Spaces and dashes are ignored for the check; an optional leading + may be followed by 9
        // to 13 digits. The value comes back as given, spaces and dashes included.
        if (!value.replaceAll("[\\s-]", "").matches("\\+?\\d{9,13}")) throw new ApiError(INVALID, "Not a phone number: " + value);
        return value;
    }

    private static String email(String value) {
        // One @ with no whitespace anywhere, and a dot after it with text on both sides.
        if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(INVALID, "Not an email address: " + value);
        return value;
    }

    private static String money(BigDecimal sum) {
        // Two decimals, half up: 10.005 gives 10.01 and 7 gives 7.00.
        return sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A date given in epoch seconds or milliseconds; empty means now. */
    private static long when(String value) {
        try {
            long n = value.isEmpty() ? System.currentTimeMillis() : Long.parseLong(value);
            // Values below 100000000000 are taken as seconds: a ten-digit seconds value is scaled
            // to milliseconds, and a thirteen-digit one is used as is. 0 stays 0, which
            // getUserDeals reads as no bound.
            return n < 100000000000L ? n * 1000 : n;
        } catch (NumberFormatException e) {
            throw new ApiError(INVALID, "Not a date: " + value);
        }
    }

    private static String formatDate(long millis, String pattern) {
        // A new formatter on each call, in the JVM's default time zone; SimpleDateFormat is not
        // thread-safe, so none is shared.
        return new SimpleDateFormat(pattern).format(millis);
    }

    private static long parseDate(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Strict parsing, so an impossible day such as the 31st of a 30-day month gives INVALID
        // rather than rolling into the next month.
        format.setLenient(false);
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            throw new ApiError(INVALID, "Not a date (" + pattern + "): " + value);
        }
    }

    /**
     * Compares part by part as numbers after dropping non-digits, with missing parts counting as
     * 0: 1.10 is above 1.9, and 1.3 equals 1.3.0. A part with no digits at all gives INVALID.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? number(x[i].replaceAll("\\D", "")) : 0, n = i < y.length ? number(y[i].replaceAll("\\D", "")) : 0;
            if (m != n) return Integer.compare(m, n);
        }
        return 0;
    }

    /**
     * From the right, every second digit is doubled, and 9 is taken off any result over 9; the
     * total must be a multiple of 10. For 18, that is 8 + 2 = 10, so it passes. The caller has
     * already made sure only digits arrive.
     */
    private static boolean luhn(String digits) {
        int total = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 + 1);
            total += d > 9 ? d - 9 : d;
        }
        return total % 10 == 0;
    }

    // ---- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        // The method is synchronized, so requests run one at a time and the maps and the base and
        // message fields are never touched by two calls together.
        try {
            // Without a Host header, the loopback address and the bound port are used.
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            // name is the last path segment: the API method, a token, an image, a PDF or a page
            // name.
            String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            // Query fields come first, and body fields with the same name replace them.
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // Looked up for every path, but used only on the documents route.
            Payment withDoc = payments.get(name.replace(".pdf", ""));
            JsonObject page = settings.getAsJsonObject("content_pagesArr").getAsJsonObject(name);
            if (path.startsWith("/api/")) {
                // A missing Cookie header becomes the text null, and a header without session=...
                // is left whole by replaceAll. Neither matches a stored session, so the call gets
                // SESSION_EXPIRED unless the method is sessionless.
                String cookies = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")), session = cookies.replaceAll(".*\\bsession=([\\w-]+).*", "$1");
                JsonObject reply = SESSIONLESS.contains(name) || sessions.contains(session) ? api(name, p)
                        : error(new ApiError(SESSION_EXPIRED, "The session has expired, please log in again"));
                // A new session id is made on every successful login; the cookie sent with this
                // call plays no part.
                if (name.equals("loginUser") && reply.get("status").getAsInt() == 1) {
                    sessions.add(session = UUID.randomUUID().toString());
                    ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                } else if (name.equals("logout")) {
                    // logout needs a session, so its handler has already run with it before the
                    // session is dropped here.
                    sessions.remove(session);
                }
                // API replies are always HTTP 200; success or failure is carried in status.
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/pay/" + name) && pending.containsKey(name)) {
                // Only a token still in pending opens the page; a paid or deleted one falls
                // through to 404.
                payPage(ex, name, p);
            } else if (path.equals("/success") || path.equals("/failure")) {
                send(ex, 200, "text/html; charset=utf-8", html(path.equals("/success") ? "Payment approved" : "Payment declined", ""));
            } else if (path.equals("/media/" + name) && seed.getAsJsonObject("images").has(name)) {
                // A plain 320 by 200 PNG, filled with the colour the data file gives for this
                // name; Color.decode takes the #RRGGBB, 0x and decimal forms.
                BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(java.awt.Color.decode(text(seed.getAsJsonObject("images"), name)));
                g.fillRect(0, 0, 320, 200);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
            } else if (path.equals("/documents/" + name) && withDoc != null && withDoc.doc != null) {
                // The PDF is drawn afresh from the stored lines on each request.
                send(ex, 200, "application/pdf", pdf(withDoc.doc));
            } else if (path.equals("/content/" + name) && page != null) {
                // The page content is escaped, so it shows as text and not as markup.
                send(ex, 200, "text/html; charset=utf-8", html(text(page, "title"), escape(text(page, "content"))));
            } else if (path.equals("/app")) {
                send(ex, 200, "text/html; charset=utf-8", html("Latest version " + text(seed.getAsJsonObject("version"), "latest"), ""));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any exception that escapes, including a non-ApiError one from a handler, becomes
            // HTTP 500 with the exception's text.
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String method, Map<String, String> p) {
        // Cleared first, so a message set by an earlier call is not repeated in this reply.
        message = "";
        try {
            Handler handler = handlers.get(method);
            if (handler == null) throw new ApiError(NO_METHOD, "Unknown method: " + method);
            JsonObject data = handler.handle(p);
            return obj("status", 1, "message", message, "data", data);
        } catch (ApiError e) {
            return error(e);
        }
    }

    private static JsonObject error(ApiError e) {
        return obj("status", 0, "message", "", "err", obj("id", e.id, "message", e.getMessage()));
    }

    /** GET shows the card form; POST charges the card and redirects to /success?json=.. or /failure?json=..&data_url=.. */
    private void payPage(HttpExchange ex, String token, Map<String, String> p) throws IOException {
        Payment draft = pending.get(token);
        // Any method other than GET counts as a card submission.
        if (ex.getRequestMethod().equals("GET")) {
            send(ex, 200, "text/html; charset=utf-8", html("Pay " + money(draft.sum) + " to " + text(account, "business_title"),
                    "<p>" + escape(draft.fullName + " - " + draft.description) + "</p><form method='post' action='/pay/" + token + "'>"
                            + "<p>Card number <input name='card_number'></p><p>Valid until (MM/YY) <input name='expiry'></p>"
                            + "<p>CVV <input name='cvv'></p><p><button type='submit'>Pay</button></p></form>"));
            return;
        }
        // Spaces and dashes in the card number are dropped before it is checked for 8 to 19 digits
        // and the Luhn sum.
        String card = opt(p, "card_number").replaceAll("[\\s-]", ""), expiry = opt(p, "expiry"), location;
        try {
            if (!card.matches("\\d{8,19}") || !luhn(card)) throw new ApiError(DECLINED, "Invalid card number");
            // Both sides are parsed as MM/yy, so a card that expires in the current month still
            // passes.
            if (!expiry.matches("\\d\\d/\\d\\d") || parseDate(expiry, "MM/yy") < parseDate(formatDate(System.currentTimeMillis(), "MM/yy"), "MM/yy")) {
                throw new ApiError(DECLINED, "The card has expired or its date is wrong");
            }
            if (!opt(p, "cvv").matches("\\d{3,4}")) throw new ApiError(DECLINED, "Invalid CVV");
            // Only the last four digits are kept; the full number and the CVV stay in local
            // variables.
            draft.cardSuffix = card.substring(card.length() - 4);
            draft.time = System.currentTimeMillis();
            // The token goes before charging, so this link cannot charge the same draft twice. On
            // a decline the token stays, and the failure page's data_url lets the payer try again.
            pending.remove(token);
            charge(draft, requests.get(draft.requestId));
            // The success address carries, URL-encoded in json, the same data that
            // getTransactionPage returns.
            location = base + "success?json=" + URLEncoder.encode(obj("status", 1, "message", "", "data", info(draft)).toString(), StandardCharsets.UTF_8);
        } catch (ApiError e) {
            // A decline on a request's link marks it status 0 but keeps it open, as openRequest
            // refuses only status 2.
            if (requests.containsKey(draft.requestId)) {
                requests.get(draft.requestId).status = 0;
                requests.get(draft.requestId).paidTime = System.currentTimeMillis(); // shown as the date it failed
            }
            location = base + "failure?json=" + URLEncoder.encode(error(e).toString(), StandardCharsets.UTF_8)
                    + "&data_url=" + URLEncoder.encode(base + "pay/" + token, StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Location", location);
        // A 302 redirect, with the address also in the body.
        send(ex, 302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        // Pairs without = or with an empty name are dropped; URLDecoder turns + into a space.
        for (String pair : body == null || body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String escape(String s) {
        // & is replaced first, so the entities added after it are not escaped again; quotes are
        // left as they are.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] html(String title, String body) {
        // The title is escaped here, but body goes in as given, so callers escape any text in it.
        return ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact length is declared up front; closing the body stream ends the exchange.
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The line in drawing order, so right-to-left (Hebrew) runs read correctly on the page. */
    private static String visual(String line) {
        // Splits the line into runs of one direction. Runs at odd levels are right-to-left and are
        // reversed character by character; reorderVisually then puts the runs in display order.
        // This is needed because PDFBox draws a string's characters left to right in the order
        // given.
        Bidi bidi = new Bidi(line, Bidi.DIRECTION_LEFT_TO_RIGHT);
        String[] runs = new String[bidi.getRunCount()];
        byte[] levels = new byte[runs.length];
        for (int i = 0; i < runs.length; i++) {
            levels[i] = (byte) bidi.getRunLevel(i);
            runs[i] = line.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
            runs[i] = levels[i] % 2 == 1 ? new StringBuilder(runs[i]).reverse().toString() : runs[i];
        }
        Bidi.reorderVisually(levels, 0, runs, 0, runs.length);
        return String.join("", runs);
    }

    /** A one-page PDF of the document's non-empty lines, in DejaVu Sans where the machine has it. */
    static byte[] pdf(Map<String, String> lines) {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A5);
            document.addPage(page);
            File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                // DejaVu Sans is embedded when the file exists; otherwise the page uses Helvetica,
                // which gets only the printable ASCII the lines below leave in.
                text.setFont(ttf.exists() ? PDType0Font.load(document, ttf) : PDType1Font.HELVETICA, 11);
                text.setLeading(16);
                text.newLineAtOffset(36, page.getMediaBox().getHeight() - 48);
                for (Map.Entry<String, String> line : lines.entrySet()) {
                    // An empty value leaves no line, so unused optional fields do not show.
                    if (line.getValue().isEmpty()) continue;
                    // Runs of whitespace, newlines included, become one space, as each entry is
                    // drawn on a single line.
                    String s = line.getKey() + ": " + line.getValue().replaceAll("\\s+", " ");
                    // With the fallback font, every character outside printable ASCII becomes ?.
                    text.showText(ttf.exists() ? visual(s) : s.replaceAll("[^\\x20-\\x7E]", "?"));
                    text.newLine();
                }
                text.endText();
            }
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            // As an ApiError, a preview failure reaches the app as an INVALID reply; on the
            // documents route it still ends in HTTP 500.
            throw new ApiError(INVALID, "The document could not be made: " + e.getMessage());
        }
    }
}
