/*
 * Holds a payment condition's id and name as strings, both starting empty.
 */
package se.peldalor.android.objects;

public class PaymentCondition {
    public String mPaymentConditionId;
    public String mPaymentConditionName;

    public PaymentCondition() {
        mPaymentConditionId = "";
        mPaymentConditionName = "";
    }
}
