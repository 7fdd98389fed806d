/*
 * Lists a fixed set of login names as rows with an icon, an optional signed-in subtitle, an
 * optional info button and an optional logout button. The list is set at construction and never
 * grows or shrinks; per-login state lives in the adapter's fields, and setUserName shows its
 * change by rebinding all rows. Binding sets the text and the icon, then updateSubtitle and
 * updateLogoutButton decide from the login name what else to show. Row, info and logout clicks
 * each report the login name to the single LoginListener, and unbind removes those click listeners
 * when a row is recycled.
 */
package com.selrirex.allconnect.android.view.adapters;

import android.content.Context;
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

import java.util.Arrays;
import java.util.List;

import unnamed.ImageUtils;

/**
 * Supported logins list adapter.
 */
public class SupportedLoginsListAdapter extends RecyclerView.Adapter {

    /**
     * Compared with login names ignoring case in updateLogoutButton, so "Google" also matches.
     */
    private final static String GOOGLE_LOGIN_NAME = "google";
    private final static String FACEBOOK_LOGIN_NAME = "facebook";
    private final static String TWITTER_LOGIN_NAME = "twitter";
    /**
     * setUserName sets the Facebook flag; the Google and Twitter flags start false.
     */
    private boolean facebookLogoutVisible;
    private boolean googleLogoutVisible;
    private boolean twitterLogoutVisible;
    /**
     * Each user name is shown in its login's signed-in subtitle when it is non-empty.
     */
    private String facebookUserName;
    private String googleUserName;
    private String twitterUserName;
    /**
     * A fixed-size list backed by the array passed in, so it cannot be added to or removed from,
     * and each position maps to the same array index.
     */
    private List<String> logins;
    private LoginListener listener;

    public interface LoginListener {
        void onSourceSelected(String name);
        void onInfoRequested(String name);
        void onLogout(String name);
    }

    /**
     * logins must be non-null, since it is wrapped at once, and every click calls listener without
     * a null check.
     */
    public SupportedLoginsListAdapter(String[] logins, LoginListener listener) {
        this.logins = Arrays.asList(logins);
        this.listener = listener;
    }

    /**
     * The Facebook user is signed in: its row shows the name and the logout button.
     */
    public void setUserName(String userName) {
        // notifyDataSetChanged rebinds every row, because the subtitle and the logout button
        // depend on this state rather than on the row's position.
        facebookUserName = userName;
        facebookLogoutVisible = true;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View inflate = LayoutInflater.from(context).inflate(R.layout.list_item_cloud, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bind((ViewHolder) viewHolder, i);
    }

    /**
     * Each bind replaces the row, info and logout listeners, and the lambdas capture the login
     * name rather than the position, so a click reports the name shown in that row.
     */
    public void bind(final ViewHolder holder, int pos) {
        String loginName = logins.get(pos);
        holder.sourceName.setText(loginName);
        updateSubtitle(loginName, holder);
        // ImageUtils picks the icon resource from the login name.
        holder.sourceIcon.setImageResource(ImageUtils.getLoginIcon(loginName));
        if (holder.info != null) {
            holder.info.setOnClickListener(v -> showInfo(loginName, v));
        }
        updateLogoutButton(loginName, holder);
        holder.itemView.setOnClickListener(v -> selectSource(loginName, v));
        // onClick for list item
    }

    @Override
    public int getItemCount() {
        return logins.size();
    }

    /**
     * The optional fields stay null when the inflated layout lacks those views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @InjectView(R.id.name)
        TextView sourceName;

        @InjectView(R.id.subtitle)
        @Optional
        TextView subtitle;

        @InjectView(R.id.icon)
        ImageView sourceIcon;

        @InjectView(R.id.channel_info)
        @Optional
        ImageView info;

        @Optional
        @InjectView(R.id.logout_btn)
        ImageView logout;

    }

    private void selectSource(String selectedSourceName, View v) {
        listener.onSourceSelected(selectedSourceName);
    }

    private void showInfo(String name, View v) {
        listener.onInfoRequested(name);

    }

    private void logout(String name, View v) {
        listener.onLogout(name);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        unbind((ViewHolder) viewHolder);
    }

    /**
     * Removes every click listener bind may have set, checking the optional views for null as bind
     * does, so a pooled row keeps no reference to its old login name.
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
     * Only the three named logins get a subtitle, and only when their user name is non-empty.
     * Otherwise the subtitle is cleared.
     */
    private void updateSubtitle(String sourceName, ViewHolder holder) {
        if (holder.subtitle!= null) {
            // Cleared first so a recycled holder never keeps the previous row's signed-in text.
            holder.subtitle.setText("");
            // The literals match the name constants and are compared ignoring case; e.g. "Google"
            // with a non-empty googleUserName shows the signed_in_as text formatted with that
            // name.
            if ("facebook".equalsIgnoreCase(sourceName)) {
                if (!TextUtils.isEmpty(facebookUserName)) {
                    String subs  = String.format(holder.subtitle.getResources().getString(R.string.signed_in_as), facebookUserName);
                    holder.subtitle.setText(subs);
                }
            } else if ("google".equalsIgnoreCase(sourceName)) {
                if (!TextUtils.isEmpty(googleUserName)) {
                    String subs  = String.format(holder.subtitle.getResources().getString(R.string.signed_in_as), googleUserName);
                    holder.subtitle.setText(subs);
                }
            } else if ("twitter".equalsIgnoreCase(sourceName)) {
                if (!TextUtils.isEmpty(twitterUserName)) {
                    String subs  = String.format(holder.subtitle.getResources().getString(R.string.signed_in_as), twitterUserName);
                    holder.subtitle.setText(subs);
                }
            }
        }
    }


    /**
     * The click listener is set for every login, but the button can only be visible for the three
     * named ones. INVISIBLE keeps the button's space in the row.
     */
    private void updateLogoutButton(String sourceName, ViewHolder holder) {
        if (holder.logout != null) {
            // Hiding the button first gives every login a default, so rows other than the three
            // named ones keep it hidden.
            holder.logout.setOnClickListener(v -> logout(sourceName, v));
            holder.logout.setVisibility(View.INVISIBLE);
            if (FACEBOOK_LOGIN_NAME.equalsIgnoreCase(sourceName)) {
                if (facebookLogoutVisible) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            } else if (GOOGLE_LOGIN_NAME.equalsIgnoreCase(sourceName)) {
                if (googleLogoutVisible) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            }
            // A login named "twitter" passes over both branches above and takes its visibility
            // here from twitterLogoutVisible.
            if (TWITTER_LOGIN_NAME.equalsIgnoreCase(sourceName)) {
                if (twitterLogoutVisible) {
                    holder.logout.setVisibility(View.VISIBLE);
                } else {
                    holder.logout.setVisibility(View.INVISIBLE);
                }
            }
        }

    }
}
