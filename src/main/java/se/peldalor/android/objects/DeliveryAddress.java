package se.peldalor.android.objects;

/**
 * This class contains data for delivery address
 */
public class DeliveryAddress {
	
	/** Delivery address Id */
	public String mDeliveryAddressId = "";
	
	/** Delivery address */
	public String mDeliveryAddress = "";
	
}
