// Stand-in for the payments server: the app's HTTP API on the JDK's built-in server, with an in-memory store seeded from stubs/server/data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Every API call is a POST of form fields to .../api/android/1.3.2/METHOD (or .../api/invoice/android/1.3.2/METHOD)
 * and is answered with {"status":1,"message":..,"data":{..}} or {"status":0,"message":"","err":{"id":..,"message":..}}.
 * Besides the API it serves the card payment page (/pay/TOKEN), its /success and /failure addresses, images
 * (/media/NAME), document PDFs (/documents/PAYMENT_ID.pdf), content pages (/content/ID) and the store page (/app).
 */
public class ApiServer {

    // Error ids sent in "err"; 40 is the one the app routes to its SMS balance button
    static final int MISSING_FIELD = 1, WRONG_LOGIN = 2, UNKNOWN_ITEM = 3, INVALID_VALUE = 4, UNKNOWN_METHOD = 5,
            CARD_DECLINED = 6, SMS_USED_UP = 40;

    interface Handler {
        JsonObject handle(Map<String, String> p);
    }

    static final class ApiError extends RuntimeException {
        final int id;

        ApiError(int id, String message) {
            super(message);
            this.id = id;
        }
    }

    static final class Payment {
        String id = "", fullName = "", phone = "", email = "", description = "", cardSuffix = "", confirmNum = "";
        String bankNum = "", branchNum = "", accountNum = "", signature = "", confirmationSentTo = "", refundOf = "";
        String docType = "", docNumber = "", docSentTo = "", requestId = "";
        int type, paymentType, payments = 1;
        long time;
        BigDecimal sum, refunded = BigDecimal.ZERO;
        boolean refund, ddStopped, ddInvoice;
        JsonObject checks = new JsonObject();
        Map<String, String> doc;
    }

    static final class PayRequest {
        String id, token, sendingMode, messageText, incomeId = "";
        long askTime, paidTime;
        int status = 1;
        Payment draft;
    }

    private final HttpServer http;
    private final JsonObject account, settings, seed;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, PayRequest> requests = new LinkedHashMap<>();
    private final Map<String, Payment> pending = new HashMap<>();
    private final Map<String, String> templates = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private int nextId = 1000, smsUsed;
    private String base, message;

    private ApiServer(int port, Path dataFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        account = seed.getAsJsonObject("account");
        settings = seed.getAsJsonObject("settings");
        for (JsonElement text : account.getAsJsonArray("description_templates")) {
            templates.put(newId(), text.getAsString());
        }
        smsUsed = account.get("sms_used_amount").getAsInt();
        registerHandlers();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Server stand-in listening on " + server.getBaseUrl());
    }

    /** Starts on the given localhost port (0 picks a free one) with the data file stubs/server/data.json. */
    public static ApiServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "data.json"));
    }

    public static ApiServer start(int port, Path dataFile) throws IOException {
        return new ApiServer(port, dataFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The host the app stores under serverUrl/hostUrl (and invoiceHostUrl). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The parameters of each recorded call of one API method (sign-ups, contact messages, push tokens, ...). */
    public synchronized List<Map<String, String>> getRecords(String method) {
        return new ArrayList<>(records.getOrDefault(method, new ArrayList<>()));
    }

    private void registerHandlers() {
        handlers.put("loginUser", p -> {
            if (!req(p, "license_number").equals(text(account, "license_number")) || !req(p, "password").equals(text(account, "password"))) {
                throw new ApiError(WRONG_LOGIN, "Wrong licence number or password");
            }
            record("loginUser", p);
            JsonObject d = new JsonObject();
            for (String key : new String[]{"default_invoice_type", "new_account", "is_dd", "show_call_log", "user_private_detailsArr",
                    "user_bank_detailsArr", "has_meshulam_plus_permission", "show_special_service_popup", "business_title", "allow_credit", "allow_deduction"}) {
                d.add(key, account.get(key).deepCopy());
            }
            d.add("description_templatesArr", templatesJson());
            JsonObject credits = new JsonObject();
            for (JsonObject transfer : transfers()) {
                if (transfer.get("future").getAsBoolean()) {
                    JsonObject c = new JsonObject();
                    c.addProperty("sum", transfer.get("sum").getAsString());
                    c.addProperty("transfer_date", transfer.get("transfer_date").getAsString());
                    c.addProperty("sort_num", credits.size() + 1);
                    credits.add(String.valueOf(credits.size()), c);
                }
            }
            d.add("coming_credits", credits);
            return d;
        });
        handlers.put("logout", p -> record("logout", p));
        handlers.put("clearSession", p -> record("clearSession", p));
        handlers.put("requestSignin", p -> {
            req(p, "full_name");
            phone(req(p, "phone"));
            return record("requestSignin", p);
        });
        handlers.put("restorePassword", p -> {
            if (!req(p, "license_number").equals(text(account, "license_number"))) {
                throw new ApiError(WRONG_LOGIN, "Unknown licence number");
            }
            record("restorePassword", p);
            String phone = entry("user_private_detailsArr", "phone").get("value").getAsString();
            JsonObject d = new JsonObject();
            d.addProperty("suffix_cellphone", Integer.parseInt(phone.substring(Math.max(0, phone.length() - 4))));
            return d;
        });
        handlers.put("checkFarSmsPackagesBalance", p -> {
            JsonObject d = new JsonObject();
            d.addProperty("sms_used_amount", smsUsed);
            d.addProperty("sms_package_amount", account.get("sms_package_amount").getAsInt());
            return d;
        });
        handlers.put("registerPushNotification", p -> {
            req(p, "device_token");
            return record("registerPushNotification", p);
        });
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
            JsonObject d = JsonParser.parseString(new Gson().toJson(settings)
                    .replace("${base}", base).replace("${host}", base.substring("http://".length()))).getAsJsonObject();
            d.addProperty("server_time", System.currentTimeMillis() / 1000);
            d.addProperty("time_zone", TimeZone.getDefault().getID());
            return d;
        });
        handlers.put("getHostUrl", p -> {
            JsonObject d = new JsonObject();
            d.addProperty("url", base);
            d.add("color", seed.get("branding").deepCopy());
            return d;
        });
        handlers.put("validateVersion", p -> {
            // Judged by the version the device last reported with setSettings
            List<Map<String, String>> reports = records.getOrDefault("setSettings", new ArrayList<>());
            String version = reports.isEmpty() ? "" : reports.get(reports.size() - 1).get("application_version");
            JsonObject v = seed.getAsJsonObject("version");
            String state = version.isEmpty() || compareVersions(version, text(v, "latest")) >= 0 ? "valid"
                    : compareVersions(version, text(v, "minimum")) >= 0 ? "deprecated" : "not_supported";
            JsonObject d = new JsonObject();
            d.addProperty("versionState", state);
            d.addProperty("appStoreUrl", base + "app");
            d.addProperty("message", state.equals("valid") ? "" : text(v, "message_" + state));
            return d;
        });
        handlers.put("getStartupMessage", p -> {
            JsonObject d = new JsonObject();
            for (JsonElement m : seed.getAsJsonArray("startup_messages")) {
                d.add(String.valueOf(d.size()), m.deepCopy());
            }
            return d;
        });
        handlers.put("getStartUpImages", p -> {
            JsonObject d = new JsonObject();
            for (JsonElement name : seed.getAsJsonArray("startup_images")) {
                JsonObject image = new JsonObject();
                image.addProperty("id", d.size() + 1);
                image.addProperty("url", base + "media/");
                image.addProperty("media_id", name.getAsString());
                d.add(String.valueOf(d.size()), image);
            }
            return d;
        });
        handlers.put("invoiceGeneralDeclaration", p -> {
            JsonObject d = new JsonObject();
            d.add("invoice_typesArr", settings.get("invoice_typesArr").deepCopy());
            d.add("invoice_refund_typesArr", settings.get("invoice_refund_typesArr").deepCopy());
            return d;
        });
        handlers.put("getInvoiceCreatingMode", p -> {
            JsonObject d = new JsonObject();
            d.addProperty("create_invoice_mode", text(account, "create_invoice_mode"));
            return d;
        });
        handlers.put("getDetailsForDocument", p -> {
            Payment pay = payment(p);
            JsonObject types = documentTypes(pay);
            JsonObject available = new JsonObject(), popup = new JsonObject(), numbering = new JsonObject();
            for (String type : types.keySet()) {
                available.addProperty(type, String.valueOf(pay.time / 1000));
                popup.addProperty(type, String.valueOf(numberingOf(type) == firstNumberOf(type)));
                numbering.addProperty(type, String.valueOf(numberingOf(type)));
            }
            JsonObject d = new JsonObject();
            d.addProperty("default_document_type", pay.refund ? types.keySet().iterator().next() : text(account, "default_invoice_type"));
            d.addProperty("customer_name", pay.fullName);
            d.addProperty("phone", pay.phone);
            d.addProperty("description", pay.description);
            d.add("available_invoices_ts", available);
            d.add("show_numbering_popup", popup);
            d.add("numbering", numbering);
            d.add("document_typesArr", types.deepCopy());
            return d;
        });
        handlers.put("createInvoice", p -> {
            Payment pay = payment(p);
            boolean auto = "1".equals(p.get("auto_refund")), preview = "1".equals(p.get("preview"));
            JsonObject types = documentTypes(pay);
            String type = auto ? types.keySet().iterator().next() : req(p, "document_type");
            if (!types.has(type)) throw new ApiError(INVALID_VALUE, "Unknown document type: " + type);
            if (pay.doc != null && !preview) throw new ApiError(INVALID_VALUE, "Payment " + pay.id + " already has document " + pay.docNumber);
            String date = formatDate(pay.time, "dd-MM-yyyy");
            if (!auto) {
                date = req(p, "invoice_ts");
                if (parseDate(date, "dd-MM-yyyy") < startOfDay(pay.time)) throw new ApiError(INVALID_VALUE, "The document date is before the payment");
            }
            String number = String.valueOf(numberingOf(type));
            Map<String, String> doc = document(types.get(type).getAsString(), preview ? number + " (preview)" : number, date,
                    auto ? pay.fullName : req(p, "customer_name"), opt(p, "customer_tz"), opt(p, "customer_address"),
                    auto ? pay.phone : opt(p, "customer_phone"), auto ? pay.description : req(p, "itemsArr[0][description]"), pay,
                    opt(p, "invoice_subject"), opt(p, "contentArr[invoice_comments]"));
            JsonObject d = new JsonObject();
            d.addProperty("numbering", number);
            d.addProperty("document_type_text", types.get(type).getAsString());
            if (preview) {
                d.addProperty("url", Base64.getEncoder().encodeToString(pdf(doc)));
                d.addProperty("sent_by_text", "");
                return d;
            }
            issue(pay, type, number, doc);
            List<String> sentTo = new ArrayList<>();
            if (!opt(p, "send_to_email").isEmpty()) sentTo.add(email(opt(p, "send_to_email")));
            if (!opt(p, "send_to_number").isEmpty()) sentTo.add(sms(phone(opt(p, "send_to_number"))));
            pay.docSentTo = String.join(", ", sentTo);
            d.addProperty("url", base + "documents/" + pay.id + ".pdf");
            d.addProperty("sent_by_text", pay.docSentTo.isEmpty() ? "" : "Sent to " + pay.docSentTo);
            return d;
        });
        handlers.put("sendInvoice", p -> {
            Payment pay = payment(p);
            String email = email(req(p, "email"));
            boolean edit = "1".equals(p.get("origin")) && p.containsKey("invoice_full_name");
            if (pay.doc == null) {
                JsonObject types = documentTypes(pay);
                String type = p.containsKey("invoice_type") ? p.get("invoice_type") : text(account, "default_invoice_type");
                if (!types.has(type)) throw new ApiError(INVALID_VALUE, "Unknown document type: " + type);
                String number = String.valueOf(numberingOf(type));
                issue(pay, type, number, document(types.get(type).getAsString(), number, formatDate(System.currentTimeMillis(), "dd-MM-yyyy"),
                        edit ? req(p, "invoice_full_name") : pay.fullName, "", "", pay.phone, edit ? opt(p, "invoice_description") : pay.description,
                        pay, opt(p, "invoice_subject"), opt(p, "invoice_comments")));
            } else if (edit) {
                pay.doc.put("Customer", req(p, "invoice_full_name"));
                pay.doc.put("Item", opt(p, "invoice_description"));
                pay.doc.put("Subject", opt(p, "invoice_subject"));
                pay.doc.put("Comments", opt(p, "invoice_comments"));
            }
            if (p.containsKey("dd_create_invoice")) pay.ddInvoice = "1".equals(p.get("dd_create_invoice"));
            pay.docSentTo = email;
            record("sendInvoice", p);
            message = pay.doc.get("Document") + " " + pay.docNumber + " was sent to " + email;
            return new JsonObject();
        });
        handlers.put("sendCommit", p -> {
            Payment pay = payment(p);
            pay.confirmationSentTo = email(req(p, "email"));
            record("sendCommit", p);
            message = "The payment confirmation was sent to " + pay.confirmationSentTo;
            return new JsonObject();
        });
        handlers.put("SaveSignature", p -> {
            Payment pay = payment(p);
            pay.signature = req(p, "signature");
            return new JsonObject();
        });
        handlers.put("doPayment", p -> {
            Payment draft = draft(p, 1);
            draft.paymentType = integer(req(p, "type_id"), "type_id");
            if (!settings.getAsJsonObject("paymentTypeArr").has(String.valueOf(draft.paymentType))) {
                throw new ApiError(INVALID_VALUE, "Unknown payment type: " + draft.paymentType);
            }
            draft.payments = Math.max(1, integer(p.getOrDefault("payment_num", "1").isEmpty() ? "1" : p.get("payment_num"), "payment_num"));
            draft.requestId = openRequest(opt(p, "payment_id")).id;
            JsonObject d = new JsonObject();
            d.addProperty("url", base + "pay/" + hold(draft));
            return d;
        });
        handlers.put("registerIncome", p -> {
            int type = integer(req(p, "transaction_type_id"), "transaction_type_id");
            if (type < 2 || type > 4) throw new ApiError(INVALID_VALUE, "Not an income type: " + type);
            Payment pay = draft(p, type);
            PayRequest request = openRequest(opt(p, "payment_id"));
            pay.bankNum = opt(p, "bank_num");
            pay.branchNum = opt(p, "branch_num");
            pay.accountNum = opt(p, "account_num");
            if (type == 2) pay.time = when(opt(p, "cash_date"));
            if (type == 3) pay.time = when(req(p, "bank_transfer_date"));
            if (type == 4) {
                Pattern key = Pattern.compile("checksArr\\[(\\d+)]\\[(\\w+)]");
                Map<Integer, JsonObject> cheques = new TreeMap<>();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    Matcher m = key.matcher(e.getKey());
                    if (m.matches()) cheques.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new JsonObject()).addProperty(m.group(2), e.getValue());
                }
                if (cheques.isEmpty()) throw new ApiError(MISSING_FIELD, "Missing field: checksArr");
                long last = 0;
                for (JsonObject cheque : cheques.values()) {
                    if (!cheque.has("number")) throw new ApiError(MISSING_FIELD, "Missing field: checksArr[][number]");
                    JsonObject card = new JsonObject();
                    card.addProperty("number", cheque.get("number").getAsString());
                    card.addProperty("image", cheque.has("image_data") ? cheque.get("image_data").getAsString() : "");
                    pay.checks.add(String.valueOf(pay.checks.size()), card);
                    if (cheque.has("date")) last = Math.max(last, when(cheque.get("date").getAsString()));
                }
                pay.time = last > 0 ? last : pay.time;
            }
            charge(pay, request);
            JsonObject d = new JsonObject();
            d.add("transaction_infoArr", info(pay));
            return d;
        });
        handlers.put("refundPayment", p -> {
            Payment pay = payment(p);
            if (pay.refund) throw new ApiError(INVALID_VALUE, "Payment " + pay.id + " is a refund");
            BigDecimal left = pay.sum.subtract(pay.refunded);
            boolean directDebit = p.containsKey("stop_dd");
            if (directDebit && "1".equals(p.get("stop_dd"))) pay.ddStopped = true;
            if (directDebit && !"1".equals(p.get("refund_last_dd"))) {
                if (!pay.ddStopped) throw new ApiError(INVALID_VALUE, "Nothing to refund or stop");
                message = "The direct debit of payment " + pay.id + " was stopped";
                return new JsonObject();
            }
            if (left.signum() <= 0) throw new ApiError(INVALID_VALUE, "Payment " + pay.id + " is already fully refunded");
            BigDecimal amount = "1".equals(p.get("refund_type")) ? left : amount(req(p, "refund_sum"), "refund_sum");
            if (amount.compareTo(left) > 0) throw new ApiError(INVALID_VALUE, "The refund is more than the " + money(left) + " left to refund");
            Payment refund = new Payment();
            refund.fullName = pay.fullName;
            refund.phone = pay.phone;
            refund.email = pay.email;
            refund.description = pay.description;
            refund.type = pay.type;
            refund.paymentType = pay.paymentType;
            refund.cardSuffix = pay.cardSuffix;
            refund.refund = true;
            refund.refundOf = pay.id;
            refund.sum = amount;
            refund.time = System.currentTimeMillis();
            charge(refund, null);
            pay.refunded = pay.refunded.add(amount);
            message = "A refund of " + money(amount) + " was made for payment " + pay.id;
            JsonObject d = new JsonObject();
            if (pay.doc != null) {
                JsonObject document = new JsonObject();
                document.addProperty("document_type", documentTypes(refund).keySet().iterator().next());
                document.addProperty("payment_id", refund.id);
                document.addProperty("transaction_type_id", String.valueOf(refund.type));
                d.add("meshulam_create_refund_invoice", document);
            }
            return d;
        });
        handlers.put("getTransactionPage", p -> info(payment(p)));
        handlers.put("getUserDeals", p -> {
            String action = opt(p, "action_type");
            long from = when(p.getOrDefault("search[from_date]", "0")), till = when(p.getOrDefault("search[to_date]", "0"));
            String name = opt(p, "search[payer_name]").toLowerCase(), suffix = opt(p, "search[card_suffix]");
            boolean with = "1".equals(p.get("search[with_invoice]")), without = "1".equals(p.get("search[without_invoice]"));
            BigDecimal max = p.containsKey("search[max_sum]") ? amount(p.get("search[max_sum]"), "search[max_sum]") : null;
            BigDecimal min = p.containsKey("search[min_sum]") ? amount(p.get("search[min_sum]"), "search[min_sum]") : null;
            List<String> types = new ArrayList<>();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().startsWith("search[transaction_typesArr]")) types.add(e.getValue());
            }
            List<Payment> found = new ArrayList<>();
            for (Payment pay : payments.values()) {
                if ((from > 0 && pay.time < from) || (till > 0 && pay.time > till + 999)
                        || !pay.fullName.toLowerCase().contains(name) || (!suffix.isEmpty() && !pay.cardSuffix.equals(suffix))
                        || (with != without && with != (pay.doc != null))
                        || (!types.isEmpty() && !types.contains(String.valueOf(pay.type)))
                        || (max != null && pay.sum.compareTo(max) > 0) || (min != null && pay.sum.compareTo(min) < 0)) {
                    continue;
                }
                found.add(pay);
            }
            found.sort((a, b) -> Long.compare(b.time, a.time));
            JsonObject deals = new JsonObject();
            for (Payment pay : found) {
                JsonObject item = new JsonObject();
                item.addProperty("payment_id", pay.id);
                item.addProperty("sort_number", deals.size() + 1);
                item.addProperty("payment_date", formatDate(pay.time, "dd/MM/yy"));
                item.addProperty("payer_name", pay.fullName);
                item.addProperty("payment_sum", money(pay.sum));
                item.addProperty("transaction_type", pay.type);
                item.addProperty("payment_number_str", pay.payments > 1 ? pay.payments + " payments" : "");
                item.addProperty("refund", pay.refund ? 1 : 0);
                item.addProperty("has_invoice", pay.doc != null ? 1 : 0);
                deals.add(String.valueOf(deals.size()), item);
            }
            if (action.equals("2")) {
                record("getUserDeals", p);
                message = "A report of " + found.size() + " deals was sent to " + entry("user_private_detailsArr", "email").get("value").getAsString();
            }
            JsonObject d = new JsonObject();
            d.add("deals", deals);
            return d;
        });
        handlers.put("getUserPayerNames", p -> {
            LinkedHashSet<String> names = new LinkedHashSet<>();
            for (Payment pay : payments.values()) names.add(pay.fullName);
            JsonObject d = new JsonObject();
            d.add("namesArr", new Gson().toJsonTree(names));
            return d;
        });
        handlers.put("getUserBankTransfers", p -> {
            JsonObject list = new JsonObject();
            for (JsonObject transfer : transfers()) {
                transfer.remove("future");
                transfer.addProperty("sort_num", list.size() + 1);
                list.add(String.valueOf(list.size()), transfer);
            }
            JsonObject d = new JsonObject();
            d.add("transfersArr", list);
            return d;
        });
        handlers.put("getBankBranches", p -> {
            String bank = req(p, "bank_code");
            if (!seed.getAsJsonObject("branches").has(bank)) throw new ApiError(UNKNOWN_ITEM, "Unknown bank: " + bank);
            JsonObject list = new JsonObject();
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("branches").getAsJsonObject(bank).entrySet()) {
                JsonObject branch = new JsonObject();
                branch.addProperty("branch_code", Integer.parseInt(e.getKey()));
                branch.addProperty("branch_name", e.getValue().getAsString());
                list.add(String.valueOf(list.size()), branch);
            }
            JsonObject d = new JsonObject();
            d.add("bank_branchesArr", list);
            return d;
        });
        handlers.put("updateData", p -> {
            if (req(p, "type").equals("main")) {
                String email = email(req(p, "email")), phone = phone(req(p, "phone")), address = req(p, "address");
                if (p.containsKey("password1")) {
                    if (!req(p, "password1").equals(req(p, "password2"))) throw new ApiError(INVALID_VALUE, "The two passwords differ");
                    account.addProperty("password", p.get("password1"));
                }
                entry("user_private_detailsArr", "email").addProperty("value", email);
                entry("user_private_detailsArr", "phone").addProperty("value", phone);
                entry("user_private_detailsArr", "address").addProperty("value", address);
            } else {
                String bank = req(p, "bank_num"), branch = req(p, "bank_branch_id");
                JsonObject branches = seed.getAsJsonObject("branches").getAsJsonObject(bank);
                if (branches == null) throw new ApiError(UNKNOWN_ITEM, "Unknown bank: " + bank);
                if (!branches.has(branch)) throw new ApiError(UNKNOWN_ITEM, "Unknown branch " + branch + " of bank " + bank);
                for (String key : new String[]{"bank_num", "bank_branch_id", "bank_account_id", "account_name"}) {
                    entry("user_bank_detailsArr", key).addProperty("value", req(p, key));
                }
            }
            return record("updateData", p);
        });
        handlers.put("addDescriptionTemplate", p -> {
            String text = req(p, "text");
            if (text.length() > settings.get("description_characters_limit").getAsInt()) throw new ApiError(INVALID_VALUE, "The text is too long");
            templates.put(newId(), text);
            JsonObject d = new JsonObject();
            d.add("description_templatesArr", templatesJson());
            return d;
        });
        handlers.put("deleteDescriptionTemplate", p -> {
            if (templates.remove(req(p, "template_id")) == null) throw new ApiError(UNKNOWN_ITEM, "Unknown template: " + p.get("template_id"));
            JsonObject d = new JsonObject();
            d.add("description_templatesArr", templatesJson());
            return d;
        });
        handlers.put("getRequestPayment", p -> {
            JsonObject d = new JsonObject();
            for (PayRequest r : requests.values()) {
                Payment paid = payments.get(r.incomeId);
                JsonObject o = new JsonObject();
                o.addProperty("payment_id", r.id);
                o.addProperty("income_registration_id", r.incomeId);
                o.addProperty("sort_number", d.size() + 1);
                o.addProperty("request_status", r.status);
                o.addProperty("payment_date", r.paidTime > 0 ? formatDate(r.paidTime, "dd/MM/yy") : "");
                o.addProperty("full_name", r.draft.fullName);
                o.addProperty("payment_sum", money(r.draft.sum));
                o.addProperty("transaction_type_id", paid != null ? paid.type : 1);
                o.addProperty("sending_mode", Integer.parseInt(r.sendingMode));
                o.addProperty("ask_date", formatDate(r.askTime, "dd/MM/yy"));
                o.addProperty("payer_phone", r.draft.phone);
                o.addProperty("payer_email", r.draft.email);
                o.addProperty("message_text", r.messageText);
                o.addProperty("payment_desc", r.draft.description);
                d.add(r.id, o);
            }
            return d;
        });
        handlers.put("requestPaymentFar", p -> {
            PayRequest r = new PayRequest();
            r.draft = draft(p, 1);
            r.draft.paymentType = integer(req(p, "type_id"), "type_id");
            r.draft.payments = Math.max(1, integer(req(p, "payment_num"), "payment_num"));
            r.id = newId();
            r.draft.requestId = r.id;
            r.token = hold(r.draft);
            r.askTime = System.currentTimeMillis();
            requests.put(r.id, r);
            return sendRequest(r, p);
        });
        handlers.put("sendRequestPaymentFar", p -> {
            PayRequest r = openRequest(req(p, "payment_id"));
            if (p.containsKey("phone")) r.draft.phone = phone(p.get("phone"));
            if (p.containsKey("email")) r.draft.email = email(p.get("email"));
            return sendRequest(r, p);
        });
        handlers.put("delRequestPaymentFar", p -> {
            PayRequest r = requests.remove(req(p, "payment_id"));
            if (r == null) throw new ApiError(UNKNOWN_ITEM, "Unknown payment request: " + p.get("payment_id"));
            pending.remove(r.token);
            return new JsonObject();
        });
        handlers.put("joinSpecialService", p -> {
            if (!settings.getAsJsonObject("special_servicesArr").has(req(p, "service_id"))) {
                throw new ApiError(UNKNOWN_ITEM, "Unknown service: " + p.get("service_id"));
            }
            record("joinSpecialService", p);
            account.addProperty("show_special_service_popup", 0);
            JsonObject d = new JsonObject();
            d.addProperty("show_special_service_popup", 0);
            return d;
        });
    }

    // ---- the store

    private String newId() {
        return String.valueOf(++nextId);
    }

    private JsonObject record(String method, Map<String, String> p) {
        records.computeIfAbsent(method, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
        return new JsonObject();
    }

    private JsonObject entry(String section, String key) {
        return account.getAsJsonObject(section).getAsJsonObject(key);
    }

    private Payment payment(Map<String, String> p) {
        Payment pay = payments.get(req(p, "payment_id"));
        if (pay == null) throw new ApiError(UNKNOWN_ITEM, "Unknown payment: " + p.get("payment_id"));
        return pay;
    }

    /** A payment request that is still open, or an empty one when no id is given. */
    private PayRequest openRequest(String id) {
        if (id.isEmpty()) {
            PayRequest none = new PayRequest();
            none.id = "";
            return none;
        }
        PayRequest r = requests.get(id);
        if (r == null) throw new ApiError(UNKNOWN_ITEM, "Unknown payment request: " + id);
        if (r.status == 2) throw new ApiError(INVALID_VALUE, "Payment request " + id + " is already paid");
        return r;
    }

    /** The payer and sum fields shared by card payments, incomes and payment requests. */
    private Payment draft(Map<String, String> p, int type) {
        Payment pay = new Payment();
        pay.type = type;
        pay.fullName = req(p, "full_name");
        pay.phone = p.containsKey("phone") && !p.get("phone").isEmpty() ? phone(p.get("phone")) : "";
        pay.email = p.containsKey("email") && !p.get("email").isEmpty() ? email(p.get("email")) : "";
        pay.sum = amount(req(p, "sum"), "sum");
        pay.description = opt(p, "description");
        pay.time = System.currentTimeMillis();
        return pay;
    }

    private String hold(Payment draft) {
        String token = UUID.randomUUID().toString().replace("-", "");
        pending.put(token, draft);
        return token;
    }

    /** Enters a payment into the store and closes the payment request it pays. */
    private void charge(Payment pay, PayRequest request) {
        pay.id = newId();
        pay.confirmNum = String.format("%07d", Math.abs((pay.id + pay.time).hashCode()) % 10000000);
        payments.put(pay.id, pay);
        if (request != null && requests.containsKey(request.id)) {
            request.status = 2;
            request.incomeId = pay.id;
            request.paidTime = pay.time;
            pending.remove(request.token);
        }
    }

    private JsonObject sendRequest(PayRequest r, Map<String, String> p) {
        String mode = req(p, "sending_mode");
        if (!settings.getAsJsonObject("sending_modeArr").has(mode)) throw new ApiError(INVALID_VALUE, "Unknown sending mode: " + mode);
        r.sendingMode = mode;
        r.messageText = opt(p, "message_text");
        if (mode.equals("2")) {
            email(r.draft.email);
        } else {
            phone(r.draft.phone);
        }
        if (mode.equals("1")) sms(r.draft.phone);
        record("requestPaymentFar", p);
        JsonObject d = new JsonObject();
        d.addProperty("request_url", base + "pay/" + r.token);
        return d;
    }

    private String sms(String phone) {
        if (smsUsed >= account.get("sms_package_amount").getAsInt()) throw new ApiError(SMS_USED_UP, "The SMS package is used up");
        smsUsed++;
        return phone;
    }

    private JsonObject documentTypes(Payment pay) {
        return settings.getAsJsonObject(pay.refund ? "invoice_refund_typesArr" : "invoice_typesArr");
    }

    private int firstNumberOf(String type) {
        return account.getAsJsonObject("first_document_numbers").get(type).getAsInt();
    }

    private int numberingOf(String type) {
        int next = firstNumberOf(type);
        for (Payment pay : payments.values()) {
            if (pay.docType.equals(type)) next = Math.max(next, Integer.parseInt(pay.docNumber) + 1);
        }
        return next;
    }

    private Map<String, String> document(String title, String number, String date, String customer, String customerId, String address,
                                         String phone, String item, Payment pay, String subject, String comments) {
        Map<String, String> doc = new LinkedHashMap<>();
        doc.put("Issuer", entry("user_private_detailsArr", "title").get("value").getAsString()
                + " (" + text(account, "license_number") + ")");
        doc.put("Document", title);
        doc.put("Number", number);
        doc.put("Date", date);
        doc.put("Customer", customer);
        doc.put("Customer ID", customerId);
        doc.put("Address", address);
        doc.put("Phone", phone);
        doc.put("Subject", subject);
        doc.put("Item", item);
        doc.put("Sum", money(pay.sum));
        doc.put("Paid by", settings.getAsJsonObject("transactionTypesArr").getAsJsonObject(String.valueOf(pay.type)).get("title").getAsString()
                + (pay.cardSuffix.isEmpty() ? "" : " *" + pay.cardSuffix));
        doc.put("Comments", comments);
        return doc;
    }

    private void issue(Payment pay, String type, String number, Map<String, String> doc) {
        pay.docType = type;
        pay.docNumber = number;
        pay.doc = doc;
    }

    private JsonObject templatesJson() {
        JsonObject list = new JsonObject();
        for (Map.Entry<String, String> e : templates.entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("id", e.getKey());
            t.addProperty("template_text", e.getValue());
            t.addProperty("sort_num", list.size() + 1);
            list.add(e.getKey(), t);
        }
        return list;
    }

    /** The reply shape PaymentInfo reads. */
    private JsonObject info(Payment pay) {
        JsonObject types = settings.getAsJsonObject("transactionTypesArr");
        JsonObject d = new JsonObject();
        d.addProperty("id", pay.id);
        d.addProperty("payment_title", (pay.refund ? "Refund - " : "") + types.getAsJsonObject(String.valueOf(pay.type)).get("title").getAsString());
        d.addProperty("payment_date", formatDate(pay.time, "dd/MM/yy"));
        d.addProperty("confirm_num", pay.confirmNum);
        d.addProperty("payer_desc", pay.description);
        d.addProperty("full_name", pay.fullName);
        JsonObject dealType = settings.getAsJsonObject("paymentTypeArr").getAsJsonObject(String.valueOf(pay.paymentType));
        d.addProperty("transaction_details", (dealType == null ? "" : dealType.get("title").getAsString())
                + (pay.payments > 1 ? ", " + pay.payments + " payments" : "") + (pay.ddStopped ? ", stopped" : ""));
        d.addProperty("payer_phone", pay.phone);
        d.addProperty("payer_email", pay.email);
        d.add("checksArr", pay.checks.deepCopy());
        d.addProperty("payment_confirmation_sent_text", pay.confirmationSentTo.isEmpty() ? "" : "Confirmation sent to " + pay.confirmationSentTo);
        d.addProperty("invoice_sent_text", pay.docSentTo.isEmpty() ? "" : pay.doc.get("Document") + " " + pay.docNumber + " sent to " + pay.docSentTo);
        d.addProperty("additional_transaction_details_text", pay.bankNum.isEmpty() ? ""
                : "Bank " + pay.bankNum + ", branch " + pay.branchNum + ", account " + pay.accountNum);
        d.addProperty("view_create_invoice_btn", pay.doc == null && !pay.refund ? 1 : 0);
        d.addProperty("view_create_copy_invoice_btn", pay.doc != null ? 1 : 0);
        d.addProperty("view_create_credit_invoice_btn", pay.doc == null && pay.refund ? 1 : 0);
        d.addProperty("view_send_payment_confirmation_btn", pay.refund ? 0 : 1);
        d.addProperty("view_refund_btn", !pay.refund && pay.sum.compareTo(pay.refunded) > 0 ? 1 : 0);
        d.addProperty("transaction_type_id", String.valueOf(pay.type));
        d.addProperty("is_refund", pay.refund ? 1 : 0);
        d.addProperty("payment_sum", money(pay.sum));
        d.addProperty("payment_type", pay.paymentType);
        d.addProperty("card_suffix", pay.cardSuffix);
        d.addProperty("invoice_short_url", pay.doc == null ? "" : base + "documents/" + pay.id + ".pdf");
        d.addProperty("document_type", pay.docType);
        return d;
    }

    /** Card takings net of refunds, paid to the merchant's bank account on the 2nd of the next month. */
    private List<JsonObject> transfers() {
        Map<String, BigDecimal> months = new TreeMap<>();
        for (Payment pay : payments.values()) {
            if (pay.type == 1) months.merge(formatDate(pay.time, "yyyy-MM"), pay.refund ? pay.sum.negate() : pay.sum, BigDecimal::add);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> month : months.entrySet()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(parseDate(month.getKey() + "-01", "yyyy-MM-dd"));
            JsonObject period = new JsonObject();
            period.addProperty("start_date", formatDate(c.getTimeInMillis(), "dd/MM/yy"));
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DAY_OF_MONTH, -1);
            period.addProperty("end_date", formatDate(c.getTimeInMillis(), "dd/MM/yy"));
            c.add(Calendar.DAY_OF_MONTH, 2);
            JsonObject t = new JsonObject();
            t.addProperty("transfer_date", formatDate(c.getTimeInMillis(), "dd/MM/yy"));
            t.addProperty("sum", money(month.getValue()));
            t.addProperty("bank_code", entry("user_bank_detailsArr", "bank_num").get("value").getAsString());
            t.addProperty("branch_code", entry("user_bank_detailsArr", "bank_branch_id").get("value").getAsString());
            t.addProperty("account", entry("user_bank_detailsArr", "bank_account_id").get("value").getAsString());
            t.add("paid_timeArr", period);
            t.addProperty("future", c.getTimeInMillis() > System.currentTimeMillis());
            list.add(t);
        }
        return list;
    }

    // ---- input checks and formats

    private static String opt(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").trim();
    }

    private static String req(Map<String, String> p, String key) {
        String value = opt(p, key);
        if (value.isEmpty()) throw new ApiError(MISSING_FIELD, "Missing field: " + key);
        return value;
    }

    private static String text(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int integer(String value, String key) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(INVALID_VALUE, "Not a number: " + key);
        }
    }

    private static BigDecimal amount(String value, String key) {
        try {
            BigDecimal sum = new BigDecimal(value.trim().replace(",", ""));
            if (sum.signum() > 0) return sum;
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ApiError(INVALID_VALUE, "Not a positive sum: " + key);
    }

    private static String phone(String value) {
        if (!value.replaceAll("[\\s-]", "").matches("\\+?\\d{9,13}")) throw new ApiError(INVALID_VALUE, "Not a phone number: " + value);
        return value;
    }

    private static String email(String value) {
        if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(INVALID_VALUE, "Not an email address: " + value);
        return value;
    }

    private static String money(BigDecimal sum) {
        return sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A date given as epoch seconds or milliseconds; empty means now. */
    private static long when(String value) {
        if (value.isEmpty()) return System.currentTimeMillis();
        long n;
        try {
            n = Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiError(INVALID_VALUE, "Not a date: " + value);
        }
        return n < 100000000000L ? n * 1000 : n;
    }

    private static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(millis);
    }

    private static long parseDate(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            throw new ApiError(INVALID_VALUE, "Not a date (" + pattern + "): " + value);
        }
    }

    private static long startOfDay(long millis) {
        return parseDate(formatDate(millis, "dd-MM-yyyy"), "dd-MM-yyyy");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, n = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (m != n) return Integer.compare(m, n);
        }
        return 0;
    }

    private static boolean luhn(String digits) {
        int total = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            total += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return total % 10 == 0;
    }

    // ---- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String[] parts = path.substring(1).split("/");
            if (path.startsWith("/api/")) {
                send(ex, 200, "application/json; charset=utf-8", api(parts[parts.length - 1], p).toString());
            } else if (parts[0].equals("pay") && parts.length == 2 && pending.containsKey(parts[1])) {
                payPage(ex, parts[1], p);
            } else if (path.equals("/success") || path.equals("/failure")) {
                send(ex, 200, "text/html; charset=utf-8", html(path.equals("/success") ? "Payment approved" : "Payment declined", ""));
            } else if (parts[0].equals("media") && parts.length == 2 && seed.getAsJsonObject("images").has(parts[1])) {
                BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = image.createGraphics();
                g.setColor(Color.decode(seed.getAsJsonObject("images").get(parts[1]).getAsString()));
                g.fillRect(0, 0, 320, 200);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(ex, 200, "image/png", png.toByteArray());
            } else if (parts[0].equals("documents") && parts.length == 2 && payments.containsKey(parts[1].replace(".pdf", ""))
                    && payments.get(parts[1].replace(".pdf", "")).doc != null) {
                send(ex, 200, "application/pdf", pdf(payments.get(parts[1].replace(".pdf", "")).doc));
            } else if (parts[0].equals("content") && parts.length == 2 && settings.getAsJsonObject("content_pagesArr").has(parts[1])) {
                JsonObject page = settings.getAsJsonObject("content_pagesArr").getAsJsonObject(parts[1]);
                send(ex, 200, "text/html; charset=utf-8", html(text(page, "title"), text(page, "content")));
            } else if (path.equals("/app")) {
                send(ex, 200, "text/html; charset=utf-8", html("Latest version " + text(seed.getAsJsonObject("version"), "latest"), ""));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private JsonObject api(String method, Map<String, String> p) {
        message = "";
        JsonObject reply = new JsonObject();
        try {
            Handler handler = handlers.get(method);
            if (handler == null) throw new ApiError(UNKNOWN_METHOD, "Unknown method: " + method);
            JsonObject data = handler.handle(p);
            reply.addProperty("status", 1);
            reply.addProperty("message", message);
            reply.add("data", data);
        } catch (ApiError e) {
            reply = error(e);
        }
        return reply;
    }

    private static JsonObject error(ApiError e) {
        JsonObject err = new JsonObject();
        err.addProperty("id", e.id);
        err.addProperty("message", e.getMessage());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("message", "");
        reply.add("err", err);
        return reply;
    }

    /** GET shows the card form; POST charges the card and redirects to /success?json=.. or /failure?json=..&data_url=.. */
    private void payPage(HttpExchange ex, String token, Map<String, String> p) throws IOException {
        Payment draft = pending.get(token);
        if (ex.getRequestMethod().equals("GET")) {
            send(ex, 200, "text/html; charset=utf-8", html("Pay " + money(draft.sum) + " to " + text(account, "business_title"),
                    "<p>" + escape(draft.fullName + " - " + draft.description) + "</p><form method='post' action='/pay/" + token + "'>"
                            + "<p>Card number <input name='card_number'></p><p>Valid until (MM/YY) <input name='expiry'></p>"
                            + "<p>CVV <input name='cvv'></p><p><button type='submit'>Pay</button></p></form>"));
            return;
        }
        String card = opt(p, "card_number").replaceAll("[\\s-]", ""), expiry = opt(p, "expiry");
        String location;
        try {
            if (!card.matches("\\d{8,19}") || !luhn(card)) throw new ApiError(CARD_DECLINED, "Invalid card number");
            if (!expiry.matches("\\d{2}/\\d{2}") || parseDate("01/" + expiry, "dd/MM/yy") < parseDate(formatDate(System.currentTimeMillis(), "MM/yy"), "MM/yy")) {
                throw new ApiError(CARD_DECLINED, "The card has expired or the date is wrong");
            }
            if (!opt(p, "cvv").matches("\\d{3,4}")) throw new ApiError(CARD_DECLINED, "Invalid CVV");
            draft.cardSuffix = card.substring(card.length() - 4);
            draft.time = System.currentTimeMillis();
            pending.remove(token);
            charge(draft, requests.get(draft.requestId));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 1);
            reply.addProperty("message", "");
            reply.add("data", info(draft));
            location = base + "success?json=" + URLEncoder.encode(reply.toString(), StandardCharsets.UTF_8);
        } catch (ApiError e) {
            if (requests.containsKey(draft.requestId)) requests.get(draft.requestId).status = 0;
            location = base + "failure?json=" + URLEncoder.encode(error(e).toString(), StandardCharsets.UTF_8)
                    + "&data_url=" + URLEncoder.encode(base + "pay/" + token, StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain; charset=utf-8", location);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) return p;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A one-page PDF listing the document's non-empty lines. */
    static byte[] pdf(Map<String, String> lines) {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A5);
            document.addPage(page);
            File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
            PDFont font = ttf.exists() ? PDType0Font.load(document, ttf) : PDType1Font.HELVETICA;
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(font, 11);
                text.setLeading(16);
                text.newLineAtOffset(36, page.getMediaBox().getHeight() - 48);
                for (Map.Entry<String, String> line : lines.entrySet()) {
                    if (line.getValue().isEmpty()) continue;
                    String s = line.getKey() + ": " + line.getValue().replaceAll("\\s+", " ");
                    text.showText(ttf.exists() ? s : s.replaceAll("[^\\x20-\\x7E]", "?"));
                    text.newLine();
                }
                text.endText();
            }
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new ApiError(INVALID_VALUE, "The document could not be made: " + e.getMessage());
        }
    }
}
