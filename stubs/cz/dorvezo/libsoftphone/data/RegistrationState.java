/*
 * Stand-in for the softphone SDK (not the vendor's code): SIP registration states of an account.
 */
package cz.dorvezo.libsoftphone.data;

public enum RegistrationState {
    NotRegistered("Not registered"),
    Registered("Registered"),
    Unauthorized("Unauthorized");

    private final String label;

    RegistrationState(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
