/*
 * Registers the accepted card types, each a display name plus a short card type code, in this
 * fixed order, which getAllObjects returns unchanged.
 */
package org.brirelia.hotels.model.local;

public class CreditCardsTypesCollection extends BaseLocalObjectsCollection<CreditCardType> {

	public static CreditCardsTypesCollection INSTANCE = new CreditCardsTypesCollection();
	
	static {
		// Codes do not always match the names' initials (Mastercard is CA, Maestro is TO), so read
		// them through getCardTypeName.
		new CreditCardType(INSTANCE, "Mastercard", "CA");
		new CreditCardType(INSTANCE, "Visa", "VI");
		new CreditCardType(INSTANCE, "American Express", "AX");
		new CreditCardType(INSTANCE, "BC Card", "BC");
		new CreditCardType(INSTANCE, "Carte Blanche", "CB");
		new CreditCardType(INSTANCE, "China Union Pay", "CU");
		new CreditCardType(INSTANCE, "Diners Club", "DC");
		new CreditCardType(INSTANCE, "Discover", "DS");
		new CreditCardType(INSTANCE, "Electron", "E");
		new CreditCardType(INSTANCE, "JCB", "JC");
		new CreditCardType(INSTANCE, "Dankort", "N");
		new CreditCardType(INSTANCE, "Maestro", "TO");
		new CreditCardType(INSTANCE, "Delta", "L");
		new CreditCardType(INSTANCE, "Carte Bleue", "R");
		new CreditCardType(INSTANCE, "Switch", "S");
		new CreditCardType(INSTANCE, "Carte Si", "T");
	}
}
