/*
 * Card type that pairs a display title with a short card type code and registers itself into its
 * collection when constructed.
 */
package org.brirelia.hotels.model.local;

public class CreditCardType extends BaseLocalObject {

	private String cardTypeName; 
	
	protected CreditCardType(CreditCardsTypesCollection collection, String title, String cardTypeName) {
		super(collection, title);
		this.cardTypeName = cardTypeName;
	}

	public String getCardTypeName() {
		return cardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

}
