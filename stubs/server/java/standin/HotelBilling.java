package standin;

/**
 * Stand-in for the billing service that charges the card of a hotel booking. It takes no money:
 * a charge is unpaid unless a test says the cards pay ({@link #setCardsPay}).
 */
public final class HotelBilling {

    private static volatile boolean cardsPay;

    private HotelBilling() {
    }

    /** For tests: whether the charges from now on are paid. */
    public static void setCardsPay(boolean pay) {
        cardsPay = pay;
    }

    /** Charges the card; true when the amount was paid. */
    static boolean charge(String cardNumber, double amount, String currency) {
        return cardsPay && amount > 0;
    }
}
