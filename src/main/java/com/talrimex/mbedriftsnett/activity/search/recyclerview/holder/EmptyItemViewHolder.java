/*
 * Fills the placeholder row shown when a search source has no hits. The title names the source
 * that came up empty. For the 1881 and corporate sources, a subtitle also gives the minimum query
 * length when the query is still too short to search. The constructor hides the icon, binds the
 * views through ButterKnife, and then widens the left spacer to the toolbar title's x position so
 * the text lines up with that title. bindSource is called on every bind with the source and the
 * current query.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview.holder;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.search.SearchSource;
import com.talrimex.mbedriftsnett.activity.search.source.SourceSearchFacade;

public class EmptyItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Spacer whose width is set at construction so the text column starts where the toolbar title
     * starts.
     */
    @BindView(R.id.simple_list_item_icon_container)
    View leftMarginView;

    @BindView(R.id.simple_list_item_title)
    TextView emptyTitle;

    @BindView(R.id.simple_list_item_subtitle)
    TextView emptySubtitle;

    public EmptyItemViewHolder(View itemView, View toolbarTitleView) {
        super(itemView);
        // The icon is looked up by id directly, so hiding it does not depend on the ButterKnife
        // fields.
        hideIconView(itemView);
        ButterKnife.bind(this, itemView);
        // This must run after bind, because leftMarginView is only assigned by ButterKnife.bind.
        setLeftMarginWidth(toolbarTitleView);
    }

    private void hideIconView(View itemView) {
        itemView.findViewById(R.id.simple_list_item_icon).setVisibility(View.GONE);
    }

    @TargetApi(11)
    private void setLeftMarginWidth(View toolbarTitleView) {
        // The cast requires the spacer's parent to be a RelativeLayout. The title's float x
        // position is truncated, so x = 72.6 px gives a width of 72 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftMarginView.getLayoutParams();
        // Align the text with the toolbar title
        params.width = (int) toolbarTitleView.getX();
        leftMarginView.setLayoutParams(params);
    }

    public void bindSource(@NonNull SearchSource source, @Nullable String query) {
        // FAVORITES, LOCAL_CONTACTS and every other source behave alike: they get a title and hide
        // the subtitle. Only the two remote sources can show the length hint.
        switch (source) {
            case OPPLYSNINGEN_1881:
            case CORPORATE_CATALOGUE:
                setEmptyTitle(source);
                setEmptySubtitle(source, query);
                break;
            case FAVORITES:
            case LOCAL_CONTACTS:
                setEmptyTitle(source);
                emptySubtitle.setVisibility(View.GONE);
                break;
            default:
                setEmptyTitle(source);
                emptySubtitle.setVisibility(View.GONE);
                break;
        }

    }

    private void setEmptyTitle(SearchSource source) {
        switch (source) {
            case OPPLYSNINGEN_1881:
                emptyTitle.setText(R.string.search_opplysningen_no_hits);
                break;
            case CORPORATE_CATALOGUE:
                emptyTitle.setText(R.string.search_corporate_no_hits);
                break;
            case FAVORITES:
                emptyTitle.setText(R.string.search_favorites_no_hits);
                break;
            default:
                // LOCAL_CONTACTS and any source not listed share the contacts no-hits text.
                emptyTitle.setText(R.string.search_contacts_no_hits);
        }
    }

    /**
     * Gives the empty item a hint about how long the query string has to be in order to start
     * searching. This only applies to Opplysningen and Corporate search.
     */
    private void setEmptySubtitle(SearchSource source, String query) {
        boolean searchPossible = searchPossible(source, query);

        // The text is only replaced when the hint is needed, but visibility is set on every bind,
        // so a recycled holder never keeps a hint from an earlier query.
        if (!searchPossible) {
            emptySubtitle.setText(getEmptySubtitle(itemView.getContext(), source));
        }
        emptySubtitle.setVisibility((searchPossible ? View.GONE : View.VISIBLE));
    }

    private boolean searchPossible(SearchSource source, String query) {
        // The character-count rule lives in SourceSearchFacade and depends on both the query and
        // the source.
        return SourceSearchFacade.enoughCharactersToSearch(query, source);
    }

    private String getEmptySubtitle(Context context, SearchSource source) {
        // The per-source minimum from SourceSearchFacade is substituted into the hint's format
        // string.
        return context.getString(R.string.source_search_empty_minumum_characters, getMinimumSearchCharacters(source));
    }

    private int getMinimumSearchCharacters(SearchSource source) {
        return SourceSearchFacade.getMinQueryCharacters(source);
    }
}
