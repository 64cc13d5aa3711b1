/*
 * Hosts the ticket purchase web form. It builds a GET URL from the user's token, the event id and
 * the chosen ticket counts taken from the fragment arguments, then loads it in the base class's
 * WebView. Each finished page load is checked for a payment success address, which swaps in
 * FinishPaymentScreen.
 */
package org.brirelia.payment.fragments;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import org.brirelia.UserPreferences;
import org.brirelia.payment.PlatonActivity;
import org.brirelia.payment.models.Ticket;
import org.brirelia.transport.fragments.WebViewBaseFragment;

public class PaymentTicketFormFragment extends WebViewBaseFragment {

    private static final String URL = "https://ticketing.example/tickets/createfew?";
    private static final String JSON_TOKEN_TAG = "token";
    private static final String JSON_EVENT_TAG = "event_id";
    private static final String JSON_TICKET_TAG = "Ticket";
    /**
     * Set by generateUrl in onViewCreated before load(); getUrl returns null until then.
     */
    private String url;

    public static PaymentTicketFormFragment getInstance() {
        return new PaymentTicketFormFragment();
    }

    public static PaymentTicketFormFragment getInstance(Bundle bndl) {
        PaymentTicketFormFragment paymentTicketFormFragment = new PaymentTicketFormFragment();
        paymentTicketFormFragment.setArguments(bndl);
        return paymentTicketFormFragment;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bndl = getArguments();
        // Defaults to 0 when the arguments lack "EVENT_TAG"; the ticket list likewise stays empty.
        long eventId = 0;
        ArrayList<Ticket> ticketList = new ArrayList<Ticket>();
        if (bndl != null && bndl.containsKey("EVENT_TAG")) {
            eventId = bndl.getLong("EVENT_TAG");
        }
        if (bndl != null && bndl.containsKey("PAYMENT_TICKETS_TAG")) {
            ticketList.addAll((ArrayList<Ticket>) bndl.getSerializable("PAYMENT_TICKETS_TAG"));
        }
        generateUrl(eventId, ticketList);
        load();
    }

    @Override
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Matches the success page with no locale segment or with an en or ru segment.
                // contains() also matches URLs that carry query strings.
                boolean payment = url.contains("ticketing.example/payments/success");
                boolean paymentEn = url.contains("ticketing.example/en/payments/success");
                boolean paymentRu = url.contains("ticketing.example/ru/payments/success");

                if (payment || paymentEn || paymentRu) {
                    showFinishScreen();
                }
            }
        };
    }

    private void showFinishScreen() {
        // Only a PlatonActivity host switches to the finish screen; under any other activity a
        // successful payment changes nothing here.
        if (getActivity() instanceof PlatonActivity) {
            ((PlatonActivity) getActivity()).addFragment(FinishPaymentScreen.getInstance(), false);
        }
    }

    /**
     * For example, token abc, event 5 and tickets id 3 with 2 bought and id 7 with 1 give the base
     * URL followed by token=abc&event_id=5&Ticket[3]=2&Ticket[7]=1. With no tickets the URL ends
     * in "&". No value is URL-encoded.
     */
    private void generateUrl(long eventId, ArrayList<Ticket> ticketList) {
        String token = UserPreferences.getToken();
        StringBuilder builder = new StringBuilder(URL);
        builder.append(JSON_TOKEN_TAG).append("=").append(token).append("&");
        builder.append(JSON_EVENT_TAG).append("=").append(String.valueOf(eventId)).append("&");

        StringBuilder ticketsBuilder = new StringBuilder();
        for (Ticket ticket : ticketList) {
            // The separator goes only between tickets, because the event_id part already ends with
            // "&".
            if (ticketsBuilder.length() > 0) {
                ticketsBuilder.append("&");
            }
            ticketsBuilder.append(JSON_TICKET_TAG)
                    .append("[")
                    .append(ticket.getId())
                    .append("]=")
                    .append(ticket.getBoughtTickets());
        }
        builder.append(ticketsBuilder.toString());
        url = builder.toString();
    }
}
