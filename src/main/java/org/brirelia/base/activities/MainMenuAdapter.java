/*
 * Feeds a RecyclerView with the drawer's list of DrawerItem entries, choosing a header, menu or
 * spacer layout from each item's type. The header row is bound through DrawerHeaderView with the
 * user's Profile. Menu rows get an icon, a title, a text appearance, a font picked from that
 * appearance, and a colour that marks the row whose action equals choiceAction. A click on a menu
 * row stores its action as the new choice, passes the position to the registered
 * OnDrawItemClickListener, and rebinds every row so the highlight moves. setChoiceAction lets the
 * host move the highlight the same way.
 */
package org.brirelia.base.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.profile.model.Profile;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainMenuHolder> {
    public static final int HEAD_ITEM_TYPE = 0;
    public static final int MENU_ITEM_TYPE = 1;
    public static final int SPACE_ITEM_TYPE = 2;

  Context context;
    private List<DrawerItem> items;
    private OnDrawItemClickListener onDrawItemClickListener;
    private Profile profile;
    /**
     * Action code of the highlighted row; the starting value 0 matches the dashboard entry that
     * MenuManager builds.
     */
    private int choiceAction = 0;


    public MainMenuAdapter(Context context, List<DrawerItem> items, Profile profile) {
        this.context = context;
        this.items = items;
        this.profile = profile;
    }

    public void setOnDrawItemClickListener(OnDrawItemClickListener onDrawItemClickListener) {
        this.onDrawItemClickListener = onDrawItemClickListener;
    }

    @Override
    public MainMenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = 1;
        // Maps the type returned by getItemViewType to its row layout.
        switch (viewType) {
            case HEAD_ITEM_TYPE:
                id = R.layout.drawer_header_view;
                break;
            case MENU_ITEM_TYPE:
                id = R.layout.drawer_item;
                break;
            case SPACE_ITEM_TYPE:
                id = R.layout.drawer_space_item;
        }
        return new MainMenuHolder(ViewGroup.inflate(context, id, null));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(MainMenuHolder holder, final int position) {
        switch (holder.getItemViewType()) {

            case HEAD_ITEM_TYPE:
                // The header row is filled by a DrawerHeaderView built over itemView with the
                // profile; the instance itself is not kept.
                new DrawerHeaderView(context, profile, holder.itemView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDrawItemClickListener != null) {
                            onDrawItemClickListener.onHeadItemClick();
                        }
                    }
                });
                break;
            case MENU_ITEM_TYPE:
                DrawerItem item = items.get(position);
                holder.iconId.setImageResource(item.iconId);
                holder.title.setText(item.title);
                // API 23 added setTextAppearance(int); older versions need the overload that takes
                // a Context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    holder.title.setTextAppearance(item.style);
                else
                    holder.title.setTextAppearance(context, item.style);

                Typeface tface;
                // Each of the three drawer styles loads its Roboto weight from assets and then
                // gets the selection colour; rows with any other style keep the appearance's
                // typeface and colour.
                switch (item.style) {
                    case R.style.DrawerItemBold:
                        tface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/Roboto-Bold.ttf");
                        holder.title.setTypeface(tface);
                        setTitleTextColor(position, holder);
                        break;
                    case R.style.DrawerItemMiddle:
                        tface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/Roboto-Light.ttf");
                        holder.title.setTypeface(tface);
                        setTitleTextColor(position, holder);
                        break;
                    case R.style.DrawerItemSmall:
                        tface = Typeface.createFromAsset(context.getAssets(),
                                "fonts/Roboto-Regular.ttf");
                        holder.title.setTypeface(tface);
                        setTitleTextColor(position, holder);
                        break;
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only non-spacer items change the selection; for example, tapping the
                        // hotels row sets choiceAction to 6.
                        if (items.get(position).type!=SPACE_ITEM_TYPE) {
                            choiceAction = items.get(position).action;
                            if (onDrawItemClickListener != null) {
                                onDrawItemClickListener.onMenuItemClick(position);
                            }
                            // Rebinding every row clears the old row's highlight and paints the
                            // new one.
                            notifyDataSetChanged();
                        }
                        }

                });
                break;
            case SPACE_ITEM_TYPE:
                break;
        }

    }

    /**
     * Colours the title with main_app_color when the row's action equals choiceAction, otherwise
     * black; with choiceAction 14, only the row carrying action 14 is coloured.
     */
    private void setTitleTextColor(int position, MainMenuHolder holder) {
        if(choiceAction==items.get(position).action) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.title.setTextColor(context.getResources().getColor(R.color.main_app_color, context.getTheme()));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.main_app_color));
            }
        } else holder.title.setTextColor(Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's stored type, so the list order alone decides where the
        // header, menu rows and spacers appear.
        return items.get(position).type;
    }

    public int getChoiceAction() {
        return choiceAction;
    }
    /**
     * Rebinds all rows so the new selection shows at once.
     */
    public void setChoiceAction(int choiceAction) {
        this.choiceAction = choiceAction;
        notifyDataSetChanged();
    }

    /**
     * Looks up its views once per inflated row; the fields are read only when binding
     * MENU_ITEM_TYPE rows.
     */
    protected class MainMenuHolder extends RecyclerView.ViewHolder {
        ImageView iconId;
        TextView title;
        RelativeLayout drawerLayout;

        public MainMenuHolder(View itemView) {
            super(itemView);
            iconId = (ImageView) itemView.findViewById(R.id.imageViewDrawerIcon);
            title = (TextView) itemView.findViewById(R.id.textViewDrawerTitle);
            drawerLayout = (RelativeLayout)itemView.findViewById(R.id.drawer_layout);
        }
    }

    /**
     * onMenuItemClick receives the adapter position, not the action code; the host can read the
     * action through getChoiceAction.
     */
    interface OnDrawItemClickListener {
        void onMenuItemClick(int position);

        void onHeadItemClick();
    }
}
