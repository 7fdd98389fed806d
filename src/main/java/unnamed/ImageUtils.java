/*
 * Static helpers that pick drawable resources for devices, channels, logins, servers and
 * purchases, and that load images into ImageViews with Picasso. The album and artist helpers ask
 * an AlbumArtLoader for a URL. In its callback they pass the result to loadImage, which crops and
 * resizes to the view's current size and falls back to a default drawable.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

public class ImageUtils {
    /**
     * Returns the dark or light remove-ads icon only when productId matches the remove-ads SKU
     * string; any other product gives 0, meaning no icon. productId must not be null.
     */
    public static int getRemoveAdsIcon(String productId, Context context, boolean isDark) {
        if (productId.equals(context.getString(R.string.remove_ads_sku))) {
            return isDark ? R.drawable.purchase_remove_ads_active : R.drawable.purchase_remove_ads;
        } else {
            return 0;
        }
    }

    public static void loadAlbumArt(final ImageView imageView, final AlbumInfo albumInfo, AlbumArtLoader albumArtLoader) {
        albumArtLoader.findAlbumArt(albumInfo.getArtistName(), albumInfo.getTitle(), new AlbumArtLoader.AlbumArtCallback() {
            @Override
            public void onAlbumArtFound(String albumId) {
                // Stores the returned id on the AlbumInfo and then uses the same value as the
                // image URL for loadImage.
                albumInfo.setAlbumId(albumId);
                loadImage(imageView, albumId, R.drawable.default_album_art);
            }
        });
    }

    /**
     * Load the album art of an audio item, or the default art if none is found.
     * @param contentThumb the view where the image is to be inserted.
     * @param mediaItem the {@link MediaInfo}.
     * @param albumArtLoader the {@link AlbumArtLoader}.
     */
    public static void loadMediaArt(final ImageView contentThumb, final MediaInfo mediaItem, final AlbumArtLoader albumArtLoader) {
        // Only audio items are looked up; for any other MediaInfo the view is left unchanged. The
        // found URL is also saved as the item's thumbnail URL before loading.
        if (mediaItem.getAudioMedia() != null) {
            albumArtLoader.findAlbumArt(mediaItem.getAudioMedia().getArtist(), mediaItem.getAudioMedia().getAlbum(), albumArtUrl -> {
                mediaItem.setThumbnailUrl(albumArtUrl);
                loadImage(contentThumb, albumArtUrl, R.drawable.default_album_art);
            });
        }
    }

    public static void loadImage(ImageView imageView, String imageUrl, @DrawableRes int defaultIconRes) {
        // Skips views that have neither width nor height yet, such as views before layout, because
        // the resize uses the view's current size. Both branches use defaultIconRes as the
        // placeholder and error image.
        if (imageView.getWidth() > 0 || imageView.getHeight() > 0) {
            // A null or empty URL loads the default drawable itself, with the same crop and
            // resize.
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.with(imageView.getContext()).load(imageUrl).error(defaultIconRes).placeholder(defaultIconRes).centerCrop().resize(imageView.getWidth(), imageView.getHeight()).into(imageView);
            } else {
                Picasso.with(imageView.getContext()).load(defaultIconRes).error(defaultIconRes).placeholder(defaultIconRes).centerCrop().resize(imageView.getWidth(), imageView.getHeight()).into(imageView);
            }
        }
    }

    public static void loadArtistArt(final ImageView contentThumb, String artistName, final AlbumArtLoader artistArtLoader) {
        artistArtLoader.findArtistArt(artistName, new AlbumArtLoader.ArtistArtCallback() {
            @Override
            public void onArtistArtFound(String artistUrl) {
                ImageUtils.loadImage(contentThumb, artistUrl, R.drawable.default_artist_art);
            }
        });
    }

    public static void loadThumbnail(ImageView imageView, String url, boolean isImage, @DrawableRes int placeholder) {
        if (url == null) {
            Picasso.with(imageView.getContext()).load(placeholder).into(imageView);
        } else if (isImage) {
            loadImage(imageView, url, placeholder);
        } else {
            if (url.length() > 9) {
                Picasso.with(imageView.getContext()).load("video:" + url.substring(7)).error(placeholder).into(imageView);
            } else {
                Picasso.with(imageView.getContext()).load(placeholder).into(imageView);
            }
        }
    }

    @DrawableRes
    public static int getDeviceIcon(DeviceType deviceType) {
        // A null type maps to the phone icon, and any type without its own case falls to the
        // default branch.
        if (deviceType == null) {
            return R.drawable.device_phone;
        } else {
            switch (deviceType) {
                case CHROMECAST:
                    return R.drawable.device_chromecast;
                case FIRETV:
                    return R.drawable.device_firetv;
                case ROKU:
                    return R.drawable.device_roku3;
                case AIRPLAY:
                    return R.drawable.device_airplay;
                case DLNA:
                    return R.drawable.device_dlna;
                case MEDIASERVER:
                    return R.drawable.dms_default;
                default:
                    return R.drawable.device_acreceiver;
            }
        }
    }

    @DrawableRes
    public static int getChannelIcon(String channelName) {
        // Names are compared ignoring case. An unknown or null name returns 0, which callers must
        // treat as no drawable.
        if ("YouTube".equalsIgnoreCase(channelName)) {
            return R.drawable.channels_youtube;
        } else if ("TED".equalsIgnoreCase(channelName)) {
            return R.drawable.channels_ted;
        } else if ("Vimeo".equalsIgnoreCase(channelName)) {
            return R.drawable.channels_vimeo;
        } else if ("Facebook".equalsIgnoreCase(channelName)) {
            return R.drawable.cloud_facebook;
        } else if ("Dropbox".equalsIgnoreCase(channelName)) {
            return R.drawable.cloud_dropbox;
        }
        return 0;
    }

    @DrawableRes
    public static int getLoginIcon(String name) {
        // Uses the same case-insensitive matching as getChannelIcon and returns 0 for unknown
        // names.
        if ("Facebook".equalsIgnoreCase(name)) {
            return R.drawable.login_facebook;
        } else if ("Twitter".equalsIgnoreCase(name)) {
            return R.drawable.login_twitter;
        } else if ("google".equalsIgnoreCase(name)) {
            return R.drawable.login_googleplus;
        }
        return 0;
    }

    @TargetApi(21)
    public static Drawable getRoundedDrawable(Context context, int resourceId) {
        // The resource must be a bitmap drawable, or the cast throws ClassCastException. Newer API
        // levels use Context.getDrawable and older ones use the Resources method.
        BitmapDrawable drawable = (BitmapDrawable) (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                   ? context.getDrawable(resourceId)
                   : context.getResources().getDrawable(resourceId));
        Bitmap srcBitmap = drawable.getBitmap();
        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), srcBitmap);
        // A radius of half the larger side turns a square bitmap into a circle; a 100 by 60 bitmap
        // gets radius 50.
        roundedDrawable.setCornerRadius(Math.max(srcBitmap.getWidth(), srcBitmap.getHeight()) / 2.0f);
        return roundedDrawable;
    }

    public static boolean isSized(@NonNull View imageView) {
        // This is the same size test that loadImage applies before loading.
        return imageView.getWidth() > 0 || imageView.getHeight() > 0;
    }

    /**
     * Get the icon for the specified media server.
     *
     * @param device the media server.
     * @return the icon identifier.
     */
    @DrawableRes
    public static int getServerIcon(Device2 device) {
        // Matches lowercased substrings of the manufacturer in a fixed order, so the first keyword
        // found decides the icon. A null manufacturer, or one that matches no keyword, gets the
        // default server icon.
        final String deviceName = device.getManufacturer();
        if (deviceName != null) {
            if (deviceName.toLowerCase().contains("free")) {
                return R.drawable.dms_freenas;
            } else if (deviceName.toLowerCase().contains("kooraroo")) {
                return R.drawable.dms_kaooraroo;
            } else if (deviceName.toLowerCase().contains("lacie")) {
                return R.drawable.dms_lacie;
            } else if (deviceName.toLowerCase().contains("jamie example")) {
                return R.drawable.dms_minidlna;
            } else if (deviceName.toLowerCase().contains("netgear")) {
                return R.drawable.dms_netgear;
            } else if (deviceName.toLowerCase().contains("playon")) {
                return R.drawable.dms_playon;
            } else if (deviceName.toLowerCase().contains("plex")) {
                return R.drawable.dms_plex;
            } else if (deviceName.toLowerCase().contains("pms")) {
                return R.drawable.dms_ps3;
            } else if (deviceName.toLowerCase().contains("serviio")) {
                return R.drawable.dms_serviio;
            } else if (deviceName.toLowerCase().contains("packetvideo")) {
                return R.drawable.dms_twonky;
            } else if (deviceName.toLowerCase().contains("microsoft")) {
                return R.drawable.dms_windows;
            }
        }
        return R.drawable.dms_default;
    }
}
