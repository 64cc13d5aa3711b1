/*
 * Builds a list of form rows, one per Ticket, each filled with single-line text inputs: one for
 * every static field of the current PaymentQuestion, then one for every custom field. Each row
 * remembers, through its ViewHolder tag, the question object it was built from. A recycled row is
 * reused only while that question is still current, so setting a new question rebuilds every row.
 * Rows never read their Ticket; the position is passed down but does not change the fields.
 * Clicking a custom input flags its model field, and a flagged field asks for focus whenever its
 * input is built again.
 */
package org.brirelia.payment.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.payment.models.PaymentQuestion;
import org.brirelia.payment.models.Ticket;

public class PaymentFormAdapter extends BaseAdapter {
private Context context;
    /**
     * Starts empty and is replaced wholesale by setTickets; only its size decides how many rows
     * appear.
     */
    private ArrayList<Ticket> tickets;
    /**
     * Must be set before the first row is drawn, because building a row walks its fields; it is
     * also the key that decides whether a recycled row can be reused.
     */
    private PaymentQuestion paymentQuestion;
    private LayoutInflater layoutInflater;

    private int focusPosition = -1;

    public PaymentFormAdapter(Context context) {
        super();
        this.context = context;
        this.tickets = new ArrayList<Ticket>();
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the fields they were built with unless the PaymentQuestion has
        // changed since they were inflated, in which case they are built again.
        View view = inflateView(convertView, parent, position);

        initViews(view, position); // if we need add something to the views

        return view;
    }

    /**
     * Any cases cover here if we need add something to all or restored views
     */
    private void initViews(View convertView, int position) {

    }

    private View inflateView(View convertView, ViewGroup parent, int position) {
        View view = convertView;
        // Compares with != by reference, so an equal but distinct question object still forces a
        // rebuild.
        if (view == null || ((ViewHolder) view.getTag()).question != paymentQuestion) {
            view = createQuestionView(parent, position);
            ViewHolder holder = new ViewHolder(view);
            // Records the building question so the check above can tell stale rows apart later.
            holder.question = paymentQuestion;
            view.setTag(holder);
        }

        return view;
    }

    private View createQuestionView(ViewGroup parent, int position) {
        // Inflated with attachToRoot false so that the ListView attaches the row itself.
        View resultView = layoutInflater.inflate(R.layout.item_quetion_container, parent, false);

        View questionContainer = resultView.findViewById(R.id.questionContainer);

        LinearLayout container = (LinearLayout) questionContainer;

        // Static inputs always come before custom ones, each in list order.
        for (PaymentQuestion.StaticField staticField : paymentQuestion.getStaticField()) {
            View view = createStaticField(staticField, position);
            container.addView(view);
        }

        for (PaymentQuestion.CustomField custom : paymentQuestion.getCustomField()) {
            View view = createCustomField(custom, position);
            container.addView(view);
        }

        return resultView;
    }

    private View createStaticField(final PaymentQuestion.StaticField staticField, int position) {
        EditText basicView = new EditText(context);
        // The tag holds the field id, so an input can be looked up by the field it belongs to.
        basicView.setTag(staticField.getId());
        basicView.setSingleLine(true);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        basicView.setHint(staticField.getQuestion());

        basicView.setLayoutParams(params);

        basicView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        return basicView;
    }

    private View createCustomField(final PaymentQuestion.CustomField custom, int position) {
        final EditText basicView = new EditText(context);
        basicView.setTag(custom.getId());
        basicView.setSingleLine(true);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        basicView.setHint(custom.getQuestion());
        basicView.setLayoutParams(params);

        basicView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        basicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag on the model field rather than on the view, so it outlives this
                // view and is read when the row is rebuilt.
                custom.setIsFocusable(true);
            }
        });
        
        // Checked only while the input is being built, so a field clicked earlier asks for focus
        // in its next rebuilt row.
        if(custom.isFocusable()){
            basicView.requestFocus();
            basicView.findFocus();
        }
        return basicView;
    }

    /**
     * reset all focus
     */
    private void updateFocusableObjects() {
        // Clears the flag on every static and custom field of the current question; needs
        // paymentQuestion to be set.
        List<PaymentQuestion.StaticField> listStatic = paymentQuestion.getStaticField();
        List<PaymentQuestion.CustomField> listCustom = paymentQuestion.getCustomField();

        for(PaymentQuestion.StaticField staticField: listStatic){
            staticField.setIsFocusable(false);
        }

        for(PaymentQuestion.CustomField customField: listCustom){
            customField.setIsFocusable(false);
        }
    }

    public PaymentQuestion getPaymentQuestion() {
        return paymentQuestion;
    }

    public void setPaymentQuestion(PaymentQuestion paymentQuestion) {
        this.paymentQuestion = paymentQuestion;
        // Because the reference changed, every recycled row fails the holder check and is rebuilt
        // on the redraw.
        notifyDataSetChanged();
    }

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(ArrayList<Ticket> tickets) {
        // Keeps the caller's list itself, so later changes to it show after the next notify.
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    final class ViewHolder {

        /**
         * The question this row was built from, read by the reuse check in inflateView.
         */
        PaymentQuestion question;

        public ViewHolder(View view) {

        }
    }
}
