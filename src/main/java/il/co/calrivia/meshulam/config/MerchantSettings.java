/*
 * Parses the merchant configuration payload. parseData first lets AppConfig read its own fields,
 * then runs one private parser per section, each taking a keyed object or array from the same data
 * and storing it in a field. Keyed objects become maps through a prototype item, and several are
 * also copied into lists sorted by the items' natural order, so the map and the list share the
 * same item objects. Payment-count arrays are appended to three final lists, and plain numbers and
 * strings have fallback values. The getters return the stored fields themselves, not copies.
 */
package il.co.calrivia.meshulam.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import il.co.calrivia.meshulam.date.Category;
import il.co.calrivia.meshulam.json.JsonHelper;
import il.co.calrivia.meshulam.model.AppInfo;
import il.co.calrivia.meshulam.model.CategoryItem;
import il.co.calrivia.meshulam.model.FaqSection;
import il.co.calrivia.meshulam.model.HelpArticle;
import il.co.calrivia.meshulam.model.OptionItem;
import il.co.calrivia.meshulam.model.PlanItem;
import il.co.calrivia.meshulam.model.PlusItem;
import il.co.calrivia.meshulam.model.SortItem;

public class MerchantSettings extends AppConfig {
    /**
     * Keyed by the keys of "special_servicesArr", with each value parsed through an AppInfo
     * prototype.
     */
    private HashMap<String, AppInfo> specialServices;
    private int checksLimit;
    private int maxImageWidth;
    private int maxImageHeight;
    private int lowResolutionMaxImageWidth;
    private int lowResolutionMaxImageHeight;
    private int descriptionCharactersLimit;
    private int creditMinSum;
    private int creditOnePaymentMinSum;
    private int regularPaymentsNum;
    private int licenceNumberCharactersLimit;
    private String fontAndroid;
    private String invalidStringCharacters;
    private String contentStyle;
    private List<HelpArticle> contentPages;
    private List<PlanItem> packages;
    private List<FaqSection> faqs;
    private List<CategoryItem> paymentTypes;
    private List<PlusItem> transactionTypes;
    private List<Category> sendingModes;
    /**
     * Holds the same HelpArticle objects as contentPages. It is null until parseData runs, though
     * getContentPagesMap creates an empty map in that case.
     */
    private HashMap<String, HelpArticle> contentPagesMap;
    private HashMap<String, String> phonePrefixes;
    private HashMap<String, String> invoiceTypes;
    private HashMap<String, String> invoiceRefundTypes;
    private HashMap<String, CategoryItem> paymentTypesMap;
    private HashMap<String, OptionItem> banks;

    /**
     * These three lists are created once and only appended to, so each parseData call adds its
     * entries after any left from an earlier call.
     */
    private final List<String> numPayments = new ArrayList<>();
    private final List<String> directDebitNumPayments = new ArrayList<>();
    private final List<String> creditNumPayments = new ArrayList<>();

    /**
     * Builds a list rather than a map from "transactionTypesArr", with each entry parsed through a
     * PlusItem prototype. The list keeps the order parseList returns and is not sorted here.
     */
    private void parseTransactionTypes(JSONObject data) {
        final JSONObject transactionTypesArr = JsonHelper.getJsonObject(data, "transactionTypesArr", new JSONObject());

        transactionTypes = JsonHelper.parseList(transactionTypesArr, new PlusItem());
    }

    /**
     * Flattens "invoice_typesArr" into a map of string keys to string values.
     */
    private void parseInvoiceTypes(JSONObject data) {
        final JSONObject invoiceTypesArr = JsonHelper.getJsonObject(data, "invoice_typesArr", JsonHelper.defaultJsonObject());

        invoiceTypes = JsonHelper.toStringMap(invoiceTypesArr);
    }

    private void parseInvoiceRefundTypes(JSONObject data) {
        final JSONObject invoiceRefundTypes = JsonHelper.getJsonObject(data, "invoice_refund_typesArr", JsonHelper.defaultJsonObject());

        this.invoiceRefundTypes = JsonHelper.toStringMap(invoiceRefundTypes);
    }

    private void parseContentSubjects(JSONObject data) {
        final JSONObject contentSubjects = JsonHelper.getJsonObject(data, "content_subjectsArr", JsonHelper.defaultJsonObject());
        final HashMap<String, SortItem> subjects = JsonHelper.parseMap(contentSubjects, new SortItem());

        ArrayList<SortItem> list = new ArrayList<>(subjects.values());

        Collections.sort(list);
    }

    /**
     * Keeps a keyed map for lookup and also a list of the same HelpArticle objects, sorted by
     * their natural order.
     */
    private void parseContentPages(JSONObject data) {
        final JSONObject contentPages = JsonHelper.getJsonObject(data, "content_pagesArr", JsonHelper.defaultJsonObject());

        this.contentPagesMap = JsonHelper.parseMap(contentPages, new HelpArticle());
        this.contentPages = new ArrayList<>(contentPagesMap.values());
        Collections.sort(this.contentPages);
        // Prepended to the HTML of every content page that is shown.
        this.contentStyle = JsonHelper.getString(data, "content_style", JsonHelper.defaultString());
    }

    /**
     * Keeps only the sorted values, so the "packageArr" keys are not stored after parsing.
     */
    private void parsePackages(JSONObject data) {
        final JSONObject plans = JsonHelper.getJsonObject(data, "packageArr", JsonHelper.defaultJsonObject());
        final HashMap<String, PlanItem> packageTypesSection = JsonHelper.parseMap(plans, new PlanItem());

        this.packages = new ArrayList<>(packageTypesSection.values());

        Collections.sort(this.packages);
    }

    /**
     * Like parsePackages, this keeps only the sorted FaqSection values and drops the "faqsArr"
     * keys.
     */
    private void parseFaqs(JSONObject data) {
        final JSONObject faqs = JsonHelper.getJsonObject(data, "faqsArr", JsonHelper.defaultJsonObject());
        final HashMap<String, FaqSection> faqsSection = JsonHelper.parseMap(faqs, new FaqSection());

        this.faqs = new ArrayList<>(faqsSection.values());

        Collections.sort(this.faqs);
    }

    private void parsePhonePrefixes(JSONObject data) {
        final JSONObject phonePrefixes = JsonHelper.getJsonObject(data, "phonePreArr", JsonHelper.defaultJsonObject());

        this.phonePrefixes = JsonHelper.toStringMap(phonePrefixes);
    }

    /**
     * Keeps the map for lookup by key and also a list of the same CategoryItem objects, sorted by
     * their natural order.
     */
    private void parsePaymentTypes(JSONObject data) {
        final JSONObject paymentTypes = JsonHelper.getJsonObject(data, "paymentTypeArr", JsonHelper.defaultJsonObject());
        this.paymentTypesMap = JsonHelper.parseMap(paymentTypes, new CategoryItem());

        this.paymentTypes = new ArrayList<>(paymentTypesMap.values());
        Collections.sort(this.paymentTypes);
    }

    /**
     * Each element is stored in its string form, so the number 3 becomes "3" and the string "3"
     * stays "3". An element whose get throws has its stack trace printed and is skipped, while the
     * rest are still added.
     */
    private void parseNumPayments(JSONObject data) {
        final JSONArray numPaymentsArr = JsonHelper.getJsonArray(data, "numPaymentsArr", new JSONArray());

        for (int i = 0; i < numPaymentsArr.length(); i++) {
            try {
                numPayments.add(String.valueOf(numPaymentsArr.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same string conversion and skip-on-failure as parseNumPayments, reading
     * "creditNumPaymentsArr" into creditNumPayments.
     */
    private void parseCreditNumPayments(JSONObject data) {
        final JSONArray paymentsArr = JsonHelper.getJsonArray(data, "creditNumPaymentsArr", new JSONArray());

        for (int i = 0; i < paymentsArr.length(); i++) {
            try {
                creditNumPayments.add(String.valueOf(paymentsArr.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same string conversion and skip-on-failure as parseNumPayments, reading
     * "directDebitNumPaymentsArr" into directDebitNumPayments.
     */
    private void parseDirectDebitNumPayments(JSONObject data) {
        final JSONArray paymentsArr = JsonHelper.getJsonArray(data, "directDebitNumPaymentsArr", new JSONArray());

        for (int i = 0; i < paymentsArr.length(); i++) {
            try {
                directDebitNumPayments.add(String.valueOf(paymentsArr.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keyed by the keys of "banksArr", with each value parsed through an OptionItem prototype.
     * Unlike most sections, there is no sorted list.
     */
    private void parseBanks(JSONObject data) {
        final JSONObject banksArr = JsonHelper.getJsonObject(data, "banksArr", new JSONObject());
        this.banks = JsonHelper.parseMap(banksArr, new OptionItem());
    }

    public String getFont() {
        return fontAndroid;
    }

    public int getMaxImageWidth() {
        return maxImageWidth;
    }

    public int getMaxImageHeight() {
        return maxImageHeight;
    }

    public int getDescriptionCharactersLimit() {
        return descriptionCharactersLimit;
    }

    public List<Category> getSendingModes() {
        return sendingModes;
    }

    public String getInvalidStringCharacters() {
        return invalidStringCharacters;
    }

    public HashMap<String, AppInfo> getSpecialServices() {
        return specialServices;
    }

    public int getLowResolutionMaxImageWidth() {
        return lowResolutionMaxImageWidth;
    }

    public int getLowResolutionMaxImageHeight() {
        return lowResolutionMaxImageHeight;
    }

    public int getCreditMinSum() {
        return creditMinSum;
    }

    public int getCreditOnePaymentMinSum() {
        return creditOnePaymentMinSum;
    }

    public int getRegularPaymentsNum() {
        return regularPaymentsNum;
    }

    public int getLicenceNumberCharactersLimit() {
        return licenceNumberCharactersLimit;
    }

    /**
     * super.parseData runs first, so AppConfig's own fields are set before the sections below.
     * Each section parser reads only data and writes only its own fields, so their order among
     * themselves does not change the result.
     */
    @Override protected void parseData(JSONObject data) {
        super.parseData(data);
        parseContentSubjects(data);
        parseContentPages(data);
        parsePackages(data);
        parseFaqs(data);
        parsePhonePrefixes(data);
        parsePaymentTypes(data);
        parseNumPayments(data);
        parseCreditNumPayments(data);
        parseDirectDebitNumPayments(data);
        parseBanks(data);
        parseInvoiceTypes(data);
        parseInvoiceRefundTypes(data);
        parseTransactionTypes(data);

        // Numeric limits use 0 as their fallback.
        checksLimit = JsonHelper.getInteger(data, "checks_limit", 0);
        maxImageWidth = JsonHelper.getInteger(data, "max_image_width", 0);
        maxImageHeight = JsonHelper.getInteger(data, "max_image_height", 0);
        lowResolutionMaxImageWidth = JsonHelper.getInteger(data, "low_resolution_max_image_width", 0);
        lowResolutionMaxImageHeight = JsonHelper.getInteger(data, "low_resolution_max_image_height", 0);
        descriptionCharactersLimit = JsonHelper.getInteger(data, "description_characters_limit", 0);
        fontAndroid = JsonHelper.getString(data, "font_android", JsonHelper.defaultString());

        final JSONObject sendingModeArr = JsonHelper.getJsonObject(data, "sending_modeArr", new JSONObject());

        // Sending modes come from a keyed object but are kept only as a list, sorted by Category's
        // natural order.
        sendingModes = JsonHelper.parseList(sendingModeArr, new Category());
        Collections.sort(sendingModes);
        invalidStringCharacters = JsonHelper.getString(data, "invalid_string_characters", JsonHelper.defaultString());

        final JSONObject servicesArr = JsonHelper.getJsonObject(data, "special_servicesArr", new JSONObject());
        specialServices = JsonHelper.parseMap(servicesArr, new AppInfo());

        creditMinSum = JsonHelper.getInteger(data, "credit_min_sum", 0);
        creditOnePaymentMinSum = JsonHelper.getInteger(data, "credit_one_payment_min_sum", 0);
        // Unlike the other numbers, this one falls back to 1 rather than 0.
        regularPaymentsNum = JsonHelper.getInteger(data, "regularPaymentsNum", 1);
        licenceNumberCharactersLimit = JsonHelper.getInteger(data, "licence_number_characters_limit", 0);
    }

    public HashMap<String, String> getInvoiceRefundTypes() {
        return invoiceRefundTypes;
    }

    public HashMap<String, String> getInvoiceTypes() {
        return invoiceTypes;
    }

    public List<String> getDirectDebitNumPayments() {
        return directDebitNumPayments;
    }

    /**
     * Creates an empty map when parseData has not set one, so callers get a map instead of null.
     * The other map and list getters, apart from the three payment-count lists, return null in
     * that case.
     */
    public HashMap<String, HelpArticle> getContentPagesMap() {
        if (contentPagesMap == null) {
            contentPagesMap = new HashMap<>();
        }
        return contentPagesMap;
    }

    public List<HelpArticle> getContentPages() {
        return contentPages;
    }

    public String getContentStyle() {
        return contentStyle;
    }

    /**
     * Like getContentPagesMap, this creates an empty list on demand, so callers never get null.
     */
    public List<FaqSection> getFaqs() {
        if (faqs == null) {
            faqs = new ArrayList<>();
        }
        return faqs;
    }

    public HashMap<String, String> getPhonePrefixes() {
        return phonePrefixes;
    }

    public HashMap<String, CategoryItem> getPaymentTypesMap() {
        return paymentTypesMap;
    }

    public List<CategoryItem> getPaymentTypes() {
        return paymentTypes;
    }

    /**
     * Returns the live list itself, so a caller's changes show up in later calls.
     */
    public List<String> getNumPayments() {
        return numPayments;
    }

    public List<String> getCreditNumPayments() {
        return creditNumPayments;
    }

    public HashMap<String, OptionItem> getBanks() {
        return banks;
    }

    public List<PlusItem> getTransactionTypes() {
        return transactionTypes;
    }

    public int getChecksLimit() {
        return checksLimit;
    }
}
