/*
 * Shows a fixed list of content source names as RecyclerView rows, each with a name, an icon, an
 * optional signed-in subtitle and optional info and logout buttons. The list is filled once in the
 * constructor. After that, only the facebook and dropbox sign-in state changes: the two setters
 * store a user name and flag and refresh that source's row with notifyItemChanged. Each bind reads
 * that state, and clicks are forwarded to the SourceActionListener with the row's source string.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageUtils;
import unnamed.Logger;

public class SupportedSourcesListAdapter extends RecyclerView.Adapter<SupportedSourcesListAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.name)
        TextView sourceName;
        @InjectView(R.id.subtitle)
        @Optional
        TextView subtitle;
        @InjectView(R.id.icon)
        ImageView sourceIcon;
        @Optional
        @InjectView(R.id.channel_info)
        ImageView info;
        @InjectView(R.id.logout_btn)
        @Optional
        ImageView logout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

    }

    /**
     * Source names in display order. Positions in this list are the adapter positions, and
     * indexOfSource searches it to find the row to refresh.
     */
    private final List<String> sources = new ArrayList<String>();
    /**
     * The sign-in flags are read by bindLogout and the user names by bindSubtitle. They belong to
     * the adapter, not to a row, so each bind of the matching row shows the latest values set.
     */
    private boolean facebookSignedIn = false;
    private boolean dropboxSignedIn = false;
    private String facebookUser;
    private String dropboxUser;
    private SourceActionListener listener;

    public interface SourceActionListener {

        void onSelect(String source);

        void onLogout(String source);

        void onInfo(String source);

    }

    public SupportedSourcesListAdapter(String[] sources, SourceActionListener listener) {
        this.listener = listener;
        for(String source : sources) {
            this.sources.add(source);
        }
        notifyItemInserted(this.sources.size() - 1);
    }

    private void notifySelect(String source, View v) {
        listener.onSelect(source);
    }

    private void notifyLogout(String source, View v) {
        listener.onLogout(source);
    }

    private void notifyInfo(String source, View v) {
        listener.onInfo(source);
    }

    /**
     * Logout stays INVISIBLE rather than GONE, so the row layout keeps the same space whether or
     * not the user is signed in. Sources other than facebook and dropbox keep it INVISIBLE.
     */
    private void bindLogout(final String source, ViewHolder holder) {
        if(holder.logout != null) {
            // The click listener is set even while the button is INVISIBLE, but an INVISIBLE view
            // gets no touch events from its parent, so logout can only be clicked once it is
            // visible.
            holder.logout.setOnClickListener(v -> notifyLogout(source, v));
            if("facebook".equalsIgnoreCase(source)) {
                if(facebookSignedIn) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            } else if("dropbox".equalsIgnoreCase(source)) {
                if(dropboxSignedIn) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.logout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The source is compared with the localized R.string names here, not the literals used in
     * bindLogout. Without a stored user name, the subtitle is cleared.
     */
    private void bindSubtitle(final String source, ViewHolder holder) {
        if(holder.subtitle != null) {
            // The signed_in_as format string gets the stored user name as its argument. A null or
            // empty facebookUser falls through to the dropbox test and then to the cleared text.
            if(holder.subtitle.getResources().getString(R.string.facebook).equalsIgnoreCase(source)
                    && !TextUtils.isEmpty(facebookUser)) {
                String msg = String.format(holder.subtitle.getResources().getString(R.string.signed_in_as), facebookUser);
                holder.subtitle.setText(msg);
            } else if(holder.subtitle.getResources().getString(R.string.dropbox).equalsIgnoreCase(source)
                    && !TextUtils.isEmpty(dropboxUser)) {
                String msg = String.format(holder.subtitle.getResources().getString(R.string.signed_in_as), dropboxUser);
                holder.subtitle.setText(msg);
            } else {
                holder.subtitle.setText("");
            }
        }
    }

    /**
     * Linear, case-insensitive search that returns the first match, or -1 when the source is
     * absent. For example, with sources [Facebook, Dropbox], indexOfSource("dropbox") returns 1.
     */
    private int indexOfSource(String source) {
        int index = -1;
        for (int i = 0; i < sources.size(); i++) {
            if (source.equalsIgnoreCase(sources.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return sources.size();
    }

    /**
     * Calls super.onViewRecycled directly because onViewRecycled delegates here, and calling the
     * overridden method would recurse. Clearing the listeners means a recycled holder keeps no
     * reference to the source captured at its last bind.
     */
    public void unbind(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.info != null) {
            holder.info.setOnClickListener(null);
        }
        if (holder.logout != null) {
            holder.logout.setOnClickListener(null);
        }
        holder.itemView.setOnClickListener(null);
    }

    /**
     * Each lambda captures the source string for this position, so a click reports the source the
     * row was bound with. Every rebind replaces all three listeners.
     */
    public void bind(final ViewHolder holder, final int position) {
        final String source = sources.get(position);
        Logger.log("source=%s", source);
        holder.sourceName.setText(source);
        bindSubtitle(source, holder);
        holder.sourceIcon.setImageResource(ImageUtils.getChannelIcon(source));
        if (holder.info != null) {
            holder.info.setOnClickListener(v -> notifyInfo(source, v));
        }
        bindLogout(source, holder);
        holder.itemView.setOnClickListener(v -> notifySelect(source, v));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        unbind(holder);
    }

    /**
     * Only a listed dropbox row is refreshed. Signing out, or a missing row, clears the state; a
     * missing row is not notified.
     */
    public void setDropboxSignedIn(boolean signedIn, String userName) {
        int index = indexOfSource("dropbox");
        if(signedIn && index != -1) {
            this.dropboxUser = userName;
            dropboxSignedIn = true;
            notifyItemChanged(index);
        } else {
            dropboxSignedIn = false;
            // The name is set to an empty string rather than null, and bindSubtitle treats both as
            // having no user.
            this.dropboxUser = "";
            if(index != -1) {
                notifyItemChanged(index);
            }
        }
    }

    public void setFacebookUser(String facebookUser)
    {
        // Unlike setDropboxSignedIn, this method has no signed-out branch. facebookSignedIn only
        // becomes true here, and when no facebook row is listed, neither the name nor the flag
        // changes.
        int index = indexOfSource("facebook");
        if(index != -1) {
            this.facebookUser = facebookUser;
            facebookSignedIn = true;
            notifyItemChanged(index);
        }
    }

    /**
     * Every row uses the list_item_online layout whatever the view type, so the adapter has a
     * single kind of row.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_online, parent, false);
        return new ViewHolder(v);
    }
}
