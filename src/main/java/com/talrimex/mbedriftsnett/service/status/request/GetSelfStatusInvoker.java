package com.talrimex.mbedriftsnett.service.status.request;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.domain.marshalling.ConfigurationMarshaller;
import com.talrimex.mbedriftsnett.domain.marshalling.SelfStatusMarshaller;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TConfiguration;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a call to get the current users status and returns the
 * SelfStatus object.
 */
public class GetSelfStatusInvoker {

    private final Context context;
    private final List<AbsenceReason> absenceReasons;

    public GetSelfStatusInvoker(Context context, @Nullable Configuration configuration) {
        this.context = context;
        if(configuration == null) {
            this.absenceReasons = new ArrayList<>();
        } else {
            this.absenceReasons = configuration.absenceReasons;
        }
    }

    /**
     * Makes a call to get the current users status and returns the
     * SelfStatus object.
     * @param request the HTTP request to be executed. Since this is a generic request,
     *                we will execute whatever is inside, and then perform the type conversion
     *                between the transport classes and our domain classes.
     * @return the current users status.
     * @throws RequestExecutorException if the request did not complete successfully.
     */
    public SelfStatus requestSelfStatus(Request request) throws RequestExecutorException {
        TConfiguration transportConfiguration = (TConfiguration) RequestExecutorFactory.create(
                new ConnectionConfig(AndroidSettings.getInstance(context))).execute(request);
        Configuration configuration = ConfigurationMarshaller.toConfiguration(transportConfiguration);
        if(configuration.userProfile != null
                && transportConfiguration.userProfile.profilePictureUrl != null ) {
            configuration.userProfile.profilePictureUrl = Uri.parse(transportConfiguration.userProfile.profilePictureUrl);
        }

        updateSettings(configuration);
        return SelfStatusMarshaller.toSelfStatus(configuration, absenceReasons);
    }

    /**
     * Since the app lets a user select a One Number number, we need to check if that number still is valid.
     * If it is not, the active One Number number is cleared.
     * @param configuration the current configuration
     */
    private void updateSettings(Configuration configuration) {
        Settings settings = AndroidSettings.getInstance(context);
        if(isValidOneNumberNumber(configuration, configuration.huntGroupNumber)) {
            settings.setActiveOneNumberNumber(configuration.huntGroupNumber);
        } else {
            settings.setActiveOneNumberNumber(null);
        }
    }

    private static boolean isValidOneNumberNumber(Configuration configuration, String number) {
        if(TextUtils.isEmpty(number) || configuration == null || configuration.oneNumberNumbers == null){
            return false;
        }
        boolean found = false;
        for(String oneNumberNumber : configuration.oneNumberNumbers) {
            if(number.equals(oneNumberNumber)) {
                found = true;
            }
        }
        return found;
    }
}
