/*
 * Immutable value holding a picked contact's name, phone and email; all three are fixed at
 * construction and read back through getters, with no check on null or format.
 */
package il.co.calrivia.meshulam.date;

/**
 * A contact picked from the phone's contacts. The phone or email may be a marker that the contact
 * has several of them.
 */
public class ContactInfo {
    private final String name;
    private final String phone;
    private final String email;

    public ContactInfo(String name, String phone, String email) {
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
