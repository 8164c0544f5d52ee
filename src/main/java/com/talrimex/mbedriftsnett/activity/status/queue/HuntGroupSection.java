/*
 * Shows one hunt group as a list section: a header row with the group name, then one row per agent
 * with a photo, presence colour, status text and a queue switch. Bound rows bold the characters
 * that match the search query, which is set only by the search overload of the constructor.
 * Flipping an agent's switch opens a confirmation dialog. Confirming updates the agent and asks
 * the presenter to apply the change, while cancelling flips the switch back. The switch listener
 * is removed before any state is set in code, so that binding or reverting a row never opens the
 * dialog.
 */
package com.talrimex.mbedriftsnett.activity.status.queue;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.tortevio.aquarius.utils.StringUtils;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.search.CircularEntryItemConfig;
import com.talrimex.mbedriftsnett.adapter.MatchMarker;
import com.talrimex.mbedriftsnett.domain.Agent;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.GlideLoaderHelper;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

public class HuntGroupSection extends StatelessSection
{
    private final Context context;
    /**
     * The row count and the row order follow this list directly. Item positions are indexes into
     * it.
     */
    private List<Agent> agents;
    private HuntGroup huntGroup;
    /**
     * This is null unless the search constructor was used. It is passed to MatchMarker for both
     * the header and agent names.
     */
    private String query;
    /**
     * When true, the header hides its divider so that the list does not begin with a line.
     */
    private boolean isFirstSection;

    HuntGroupSection(final OperatorHandlingContract.Presenter presenter, Context context, HuntGroup huntGroup, List<Agent> agents, boolean isFirstSection)
    {
        super(new SectionParameters.Builder(R.layout.agent_item_view)
                .headerResourceId(R.layout.hunt_group_header).build());
        this.presenter = presenter;
        this.context = context;
        this.huntGroup = huntGroup;
        this.agents = agents;
        this.isFirstSection = isFirstSection;
    }

    /**
     * This overload adds the search query. Taking an ArrayList keeps a call that passes null here
     * from being ambiguous with the other constructor.
     */
    HuntGroupSection(final OperatorHandlingContract.Presenter presenter, Context context, HuntGroup huntGroup, ArrayList<Agent> agents, String query, boolean isFirstSection)
    {
        super(new SectionParameters.Builder(R.layout.agent_item_view)
                .headerResourceId(R.layout.hunt_group_header).build());
        this.presenter = presenter;
        this.context = context;
        this.huntGroup = huntGroup;
        this.agents = agents;
        this.query = query;
        this.isFirstSection = isFirstSection;
    }

    /**
     * Assigned in both constructors. It receives agent queue changes that the user has confirmed.
     */
    private OperatorHandlingContract.Presenter presenter;

    @Override
    public int getContentItemsTotal()
    {
        return agents.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view)
    {
        return new AgentViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        AgentViewHolder itemViewHolder = (AgentViewHolder) holder;
        // A recycled holder may still carry the listener of an earlier agent. Removing it first
        // stops setChecked in bindAgent from opening a dialog for the wrong agent.
        itemViewHolder.removeSwitchListener();
        itemViewHolder.bindAgent(agents.get(position));

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder)
    {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.bind(huntGroup.name);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view)
    {
        return new HeaderViewHolder(view);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.hunt_group_header)
        TelenorFontTextView headerTextView;
        @BindView(R.id.divider)
        LinearLayout divider;


        HeaderViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(String name)
        {
            // Only the first section hides its divider. Every later header shows a line that
            // separates it from the section above.
            int visibility = isFirstSection ? View.GONE : View.VISIBLE;
            divider.setVisibility(visibility);
            headerTextView.setText(name);
            // The text must be set first, because the matcher styles the text already in the view.
            colorCharactersMatching(query, false);
        }

        private void colorCharactersMatching(String query, boolean colorNumber)
        {
            MatchMarker matcher = new MatchMarker(query, false, colorNumber);
            matcher.boldMatchingCharacters(headerTextView);
        }

    }

    class AgentViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.circle_image_view)
        CircleImageView circleImageView;
        @BindView(R.id.circle_image_container)
        RelativeLayout circleImageContainer;
        @BindView(R.id.list_item_image_status_container)
        FrameLayout listItemImageStatusContainer;
        @BindView(R.id.operator_name_view)
        TelenorFontTextView operatorNameView;
        @BindView(R.id.operator_status_view)
        TelenorFontTextView operatorStatusView;
        @BindView(R.id.operator_queue_state_switch)
        SwitchCompat operatorQueueStateSwitch;
        @BindView(R.id.list_item_separator)
        View listItemSeparator;

        private Agent agent;

        AgentViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindAgent(Agent agent)
        {
            this.agent = agent;
            // A missing first or last name appears here as the text "null", because the names are
            // joined as they are.
            setName(agent.firstName + " " + agent.lastName);
            setSwitchState(agent.queueState);
            applyPresence(agent.contactPresence);
            // The name has to be set before the matcher runs, because it bolds characters in the
            // current text of the view.
            colorCharactersMatching(query, false);
            // The listener is attached last, after the switch already shows the stored state, so
            // the initial setChecked does not count as a user toggle.
            setOnClickListener();
        }

        public void setName(String name)
        {
            operatorNameView.setText(name);
        }

        public void setNumber(String number)
        {
            operatorStatusView.setText(number);
        }

        void setSwitchState(final QueueState queueState)
        {
            removeSwitchListener();
            // Any state other than LOGGED_IN, null included, leaves the switch off.
            operatorQueueStateSwitch.setChecked(queueState == QueueState.LOGGED_IN);
        }

        /**
         * Falls back to "?" for null, for all-digit strings such as "12345", and for strings that
         * start with "+". Those look like phone numbers rather than names. For "Kari" the name is
         * returned unchanged.
         */
        private String getValidName(String input)
        {
            if (input == null)
                return "?";

            if (input.matches("[0-9]+") || input.startsWith("+"))
                return "?";

            return input;
        }

        private String getInitialsFromContact(String name)
        {
            // Takes the first character: "Kari" gives "K", and "?" stays "?". An empty string also
            // gives "?".
            if (name == null || TextUtils.isEmpty(name))
                return "?";
            else
                return name.substring(0, 1);
        }

        void applyPresence(ContactPresence presence)
        {
            setStatusColor(presence);
            setContactImage(presence);
            setStatusText(presence);
        }

        /**
         * The image source is chosen in order: the presence image URL, then a cached local image
         * keyed by the agent's number, then a grey circle showing the initial.
         */
        private void setContactImage(ContactPresence presence)
        {
            if (presence != null && presence.imageUrl != null)
            {
                GlideUrl glideUrl = GlideLoaderHelper.getGlideUrl(context, Uri.parse(presence.imageUrl), GlideLoaderHelper.ImageSize.SMALL);
                Glide.with(context).load(glideUrl).into(circleImageView);
            }
            else if (hasLocalImage())
            {
                // The local image is looked up by agent number, so two agents with the same number
                // share one cached image.
                Uri uri = ContactImageUriFetcher.cachedUris.get(agent.number);
                Glide.with(context).load(uri).into(circleImageView);
            }
            else
            {
                TextDrawable textDrawable = CircularEntryItemConfig.getDefaultTextDrawable(context, getInitialsFromContact(getValidName(agent.firstName)), ContextCompat.getColor(context, R.color.gray_ultra_light));
                circleImageView.setImageDrawable(textDrawable);
            }
        }

        private boolean hasLocalImage()
        {
            // The map may hold the number with a null value, so both the key and a non-null value
            // are checked before the cached image is used.
            return ContactImageUriFetcher.cachedUris.containsKey(agent.number) && ContactImageUriFetcher.cachedUris.get(agent.number) != null;
        }

        private void setStatusText(ContactPresence presence)
        {
            if (presence != null)
            {
                // Free text the user typed wins over the generic status text. Both are shown in
                // italics with a "- " prefix.
                if (StringUtils.notEmpty(presence.freeTextStatus))
                {
                    operatorStatusView.setTypeface(null, Typeface.ITALIC);
                    operatorStatusView.setText("- " + presence.freeTextStatus);
                }
                else
                {
                    operatorStatusView.setTypeface(null, Typeface.ITALIC);
                    operatorStatusView.setText("- " + Presence.getPresenceStatusText(context, presence.reasonId, presence.status));
                }
            }
            else
            {
                // With no presence, the typeface and text are reset explicitly. A recycled row
                // would otherwise keep the previous agent's italic status.
                operatorStatusView.setTypeface(null, Typeface.NORMAL);
                operatorStatusView.setText("");
            }
        }

        private void setStatusColor(ContactPresence presence)
        {
            // A null presence and a presence without a status both end in the "not defined"
            // background below.
            AvailabilityStatus availabilityStatus = presence != null ? presence.status : null;
            if (availabilityStatus != null)
            {
                Drawable drawable = Presence.getStatusColorDrawable(context, availabilityStatus, true);
                if (drawable != null)
                {
                    circleImageContainer.setVisibility(View.VISIBLE);
                    circleImageView.setVisibility(View.VISIBLE);
                    circleImageContainer.setBackgroundDrawable(drawable);
                }
                else
                {
                    // This branch only swaps the background. It leaves the visibility of the
                    // container and the image as they were.
                    circleImageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_status_not_defined));
                }
            }
            else
            {
                circleImageContainer.setVisibility(View.VISIBLE);
                circleImageView.setVisibility(View.VISIBLE);
                circleImageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_status_not_defined));
            }
        }

        private void colorCharactersMatching(String query, boolean colorNumber)
        {
            MatchMarker matcher = new MatchMarker(query, false, colorNumber);
            matcher.boldMatchingCharacters(operatorNameView);
        }

        private void setOnClickListener()
        {
            // The dialog text and button depend on the new position: true means a log-on
            // confirmation and false a log-off confirmation.
            operatorQueueStateSwitch.setOnCheckedChangeListener((compoundButton, isLoggedIn) -> DialogFactory
                    .showOperatorStatusChangeDialog(
                            context,
                            getContentText(isLoggedIn),
                            getButtonText(isLoggedIn),
                            (dialogInterface, i) ->
                            {
                                // The agent object itself is changed before the presenter is
                                // asked, so a rebind shows the new state even before the request
                                // finishes.
                                agent.queueState = isLoggedIn ? QueueState.LOGGED_IN : QueueState.LOGGED_OUT;
                                presenter.onUpdateAgentRequested(huntGroup, agent);
                            },
                            (dialogInterface, i) ->
                            {
                                // The listener is detached while the switch is set back to its old
                                // position, and attached again afterwards. This stops the revert
                                // from opening another dialog.
                                removeSwitchListener();
                                operatorQueueStateSwitch.setChecked(!isLoggedIn);
                                setOnClickListener();
                            }
                    ).show());
        }

        private String getContentText(boolean isLoggedIn)
        {
            return isLoggedIn ? context.getString(R.string.operator_handeling_log_on_confirmation_text)
                    : context.getString(R.string.operator_handeling_log_off_confirmation_text);
        }

        private String getButtonText(boolean isLoggedIn)
        {
            return isLoggedIn ? context.getString(R.string.operator_handeling_log_on_button_confirmation_text)
                    : context.getString(R.string.operator_handeling_log_off_button_confirmation_text);
        }

        private void removeSwitchListener()
        {
            operatorQueueStateSwitch.setOnCheckedChangeListener(null);
        }
    }
}
