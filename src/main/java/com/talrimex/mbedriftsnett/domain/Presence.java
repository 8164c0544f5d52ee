/*
 * Maps an AvailabilityStatus to icon drawables and to localized status text. Each drawable lookup
 * first picks a resource id through a switch. The id helper returns null for a null or unlisted
 * status, and the Drawable getter then returns null as well. Text for UNAVAILABLE comes from the
 * absence reason found by reasonId in the Configuration supplied by a ConfigSource, and other
 * statuses map to fixed strings. PresenceConfigSource backs ConfigSource with a Context and
 * AndroidSettings, and the WithSource variant lets callers pass their own source.
 */
package com.talrimex.mbedriftsnett.domain;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;

public class Presence {

    /**
     * These instance fields make up one presence record; the static helpers below take their
     * inputs as parameters and never read them.
     */
    public int reasonId;
	public AvailabilityStatus status;
    public Long toDate;
    public String key;
    
    /**
     * @return Drawable or null if the status is null
     */
    public static Drawable getStatusDrawable(Context context, AvailabilityStatus status) {
    	Integer statusDrawableId = getStatusDrawableId(status);
    	if (statusDrawableId != null) {
            return ContextCompat.getDrawable(context, statusDrawableId);
    	} else {
    		return null;
    	}
    }

    /**
     * @return Resource Integer or null if the status is null
     */
    public static Integer getStatusDrawableId(AvailabilityStatus status) {
    	if (status == null) {
    		return null;
    	}
    	// The default branch covers any AvailabilityStatus value not listed here, returning null
    	// just as a null status does.
    	switch (status) {
		case BUSY:
			return R.drawable.ic_status_red;
		case OFFLINE:
			return R.drawable.ic_status_gray;
		case ONLINE:
			return R.drawable.ic_status_green;
		case UNAVAILABLE:
			return R.drawable.ic_status_yellow;
		default:
			return null;
    	}    	
	}

    public static Drawable getStatusColorDrawable(Context context, AvailabilityStatus status, boolean withPadding) {
		// The two id tables differ only for OFFLINE, ONLINE and UNAVAILABLE; BUSY maps to
		// bg_status_busy either way.
		if (withPadding) {
			Integer statusDrawableId = getStatusColorDrawableId(status);
			if (statusDrawableId != null) {
				return ContextCompat.getDrawable(context, statusDrawableId);
			}
		} else {
			Integer colorDrawableIdNoPadding = getColorDrawableIdNoPadding(status);
			if (colorDrawableIdNoPadding != null) {
                return ContextCompat.getDrawable(context, colorDrawableIdNoPadding);
			}
		}
        return null;
    }

    /**
     * @return Resource Integer or null if the status is null
     */
    private static Integer getStatusColorDrawableId(AvailabilityStatus status) {
		if (status == null) {
			return null;
		}
		switch (status) {
			case BUSY:
				return R.drawable.bg_status_busy;
			case OFFLINE:
				return R.drawable.bg_status_offline;
			case ONLINE:
				return R.drawable.bg_status_online;
			case UNAVAILABLE:
				return R.drawable.bg_status_unavailable;
			default:
				return null;
		}
	}

	private static Integer getColorDrawableIdNoPadding(AvailabilityStatus status) {
		if (status == null) {
			return null;
		}
		switch (status) {
			case BUSY:
				return R.drawable.bg_status_busy;
			case OFFLINE:
				return R.drawable.bg_status_offline_no_padding;
			case ONLINE:
				return R.drawable.bg_status_online_no_padding;
			case UNAVAILABLE:
				return R.drawable.bg_status_unavailable_no_padding;
			default:
				return null;
		}
	}

	public static String getPresenceStatusText(Context context, int reasonId, AvailabilityStatus status) {
		return getPresenceStatusTextWithSource(new PresenceConfigSource(context), reasonId, status);
	}

	public static String getPresenceStatusTextWithSource(ConfigSource configSource, int reasonId, AvailabilityStatus status) {
		// UNAVAILABLE has to be routed here, because getStatusTextId throws for it; a null status
		// takes the else branch and yields the unknown-status text.
		if (status == AvailabilityStatus.UNAVAILABLE) {
			return getUnavailableText(configSource, reasonId);
		} else {
			return getSimpleStatusText(configSource.getResources(), status);
		}
	}

	/**
	 * Supplies the configuration and resources that the text lookup needs, so
	 * getPresenceStatusTextWithSource can run without a Context.
	 */
	public interface ConfigSource {
		Configuration getConfiguration();
		Resources getResources();
	}

	private static String getUnavailableText(ConfigSource configSource, int reasonId) {
		AbsenceReason absenceReason = getAbsenceReason(configSource, reasonId);
		// Fall back to the unknown status text if the reason is not found.
		String status;
		// Both a null Configuration and an unknown reasonId end up on the unknown-status string.
		if (absenceReason != null) {
			status = absenceReason.description;
		} else {
			status = configSource.getResources().getString(R.string.presence_status_unknown);
		}
		return status;
	}
	
	private static AbsenceReason getAbsenceReason(ConfigSource configSource, int reasonId) {
		Configuration configuration = configSource.getConfiguration();
		if (configuration != null) {
			return configuration.getAbsenceReason(reasonId);
		}
		return null;
	}

	private static String getSimpleStatusText(Resources resources, AvailabilityStatus status) {
		return resources.getString(getStatusTextId(status));
	}

	/**
	 * Null or unlisted statuses fall through to the unknown text; UNAVAILABLE throws
	 * IllegalArgumentException, so callers must handle it first.
	 */
	private static int getStatusTextId(AvailabilityStatus status) {
		if (status != null) {
			switch (status) {
				case ONLINE:
					return R.string.presence_status_online;
				case OFFLINE:
					return R.string.presence_status_offline;
				case BUSY:
					return R.string.presence_status_busy;
				case UNAVAILABLE:
					throw new IllegalArgumentException();
			}
		}
		return R.string.presence_status_unknown;
	}

	private static class PresenceConfigSource implements ConfigSource {
		private final Context context;
		private final Resources resources;

		public PresenceConfigSource(Context context) {
			this.context = context;
			// Resources are taken once here, while the configuration is fetched again through
			// AndroidSettings on each getConfiguration call.
			this.resources = context.getResources();
		}

		@Override
		public Configuration getConfiguration() {
			return AndroidSettings.getInstance(context).getConfiguration();
		}

		@Override
		public Resources getResources() {
			return resources;
		}
	}

}
