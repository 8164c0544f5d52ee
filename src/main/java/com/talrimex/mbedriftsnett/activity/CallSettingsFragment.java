/*
 * Shows the user's call settings (forwarding, switchboard, one-number mode and click to call) and
 * lets them change the one-number mode. On every resume it rebuilds the cache policy from the
 * stored update time and fills the views at once from the configuration stored in AndroidSettings.
 * When the cache has expired, it also fetches a fresh configuration in the background, and
 * onConfiguration reruns configure with the result. Choosing another mode in the spinner sends it
 * through SelfStatusService on an IO thread and stores the changed configuration on success.
 * During either request the progress view shows and the spinner and forwarding row are disabled.
 */
package com.talrimex.mbedriftsnett.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.forwarding.ForwardingSettingsActivity;
import com.talrimex.mbedriftsnett.domain.Configuration;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.OneNumberMode;
import com.talrimex.mbedriftsnett.fragment.settings.ForwardingElementHelper;
import com.talrimex.mbedriftsnett.fragment.settings.OneNumberHelper;
import com.talrimex.mbedriftsnett.fragment.settings.SwitchBoardHelper;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationPersistor;
import com.talrimex.mbedriftsnett.service.configuration.ConfigurationService;
import com.talrimex.mbedriftsnett.service.status.SelfStatusService;
import com.talrimex.mbedriftsnett.service.status.SelfStatusServiceFactory;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.CachePolicy;
import com.talrimex.mbedriftsnett.view.common.ProgressView;
import com.talrimex.mbedriftsnett.view.common.TwoColumnRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Call settings in the main screen
 *  -call forwarding
 *  -switchboard
 *  -One number mode
 *  -click to call
 *  
 *  Gets configuration from cache and service
 *
 */
public class CallSettingsFragment extends Fragment {
    /**
     * Fetch of a fresh configuration. onPause disposes it so its result is not delivered to a
     * paused fragment.
     */
    private Disposable configurationDisposable;
    /**
     * Pending one-number mode change. It is disposed only in onDestroyView, so a change started
     * before pausing can still finish and be stored.
     */
    private Disposable oneNumberModeDisposable;
    private ProgressView progressView;

    /**
     * Recreated on every resume from the stored update time. onConfiguration moves its last update
     * to the current time.
     */
    private CachePolicy cachePolicy;
    /**
     * May be null when nothing is stored yet. The forwarding, spinner selection and mode update
     * code each check for that.
     */
    private Configuration configuration;

    private View rootView;
    private LinearLayout forwardingLayout;
    private TextView forwardingTextView;
    private TextView switchBoardTextView;

    private Spinner twinSpinner;
    private TwoColumnRow twinRow;
    private CheckBox c2cCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.call_settings, container, false);
        // Views are looked up once here. The later configure steps and the interaction toggles
        // work through these fields.
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before getConfiguration, which reads the expiry from this policy.
        configureConfigCache();
        configuration = getConfiguration();
        configure();
        // Listeners are set again on each resume and replace the previous ones.
        setOnClickListeners();
    }

    private void configureConfigCache() {
        AndroidSettings settings = AndroidSettings.getInstance(getActivity());
        cachePolicy = new CachePolicy();
        cachePolicy.setLastUpdate(settings.getConfigurationUpdateTime());
    }

    /**
     * Starts the background fetch when the cache has expired, but always returns the stored
     * configuration. The views therefore show stored values until onConfiguration replaces them.
     */
    private Configuration getConfiguration() {
        if (cachePolicy.isCacheExpired()) {
            disableInteraction();
            showConfigProgressDialog();
            getConfigurationFromService();
        } else {
            // With a fresh cache, the progress state is cleared and interaction enabled, so the
            // screen is usable at once.
            progressView.setVisibility(View.GONE);
            enableInteraction();
        }
        return getConfigurationFromSettings();
    }

    private Configuration getConfigurationFromSettings() {
        return AndroidSettings.getInstance(getActivity()).getConfiguration();
    }

    private void getConfigurationFromService() {
        ConfigurationService configurationService = new ConfigurationService(getActivity());
        // fromCallable runs the blocking getConfiguration on the IO scheduler and delivers to the
        // main thread, where views may be touched. Any error only ends the progress state and
        // keeps the stored values on screen.
        configurationDisposable = Observable.fromCallable(configurationService::getConfiguration)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onConfiguration, throwable -> onConfigurationFailure());
    }

    private void showConfigProgressDialog() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void configure() {
        configureForwarding();
        configureTwin();
        configureSwitchBoard();
        configureC2C();
    }


    /**
     * Reads the stored configuration, not the configuration field. The row shows only when the
     * stored configuration allows roaming click to call, while the check box reads and writes the
     * separate client setting.
     */
    private void configureC2C() {
        final AndroidSettings settings = AndroidSettings.getInstance(getActivity());
        Configuration storedConfiguration = settings.getConfiguration();
        boolean shouldShowC2C = storedConfiguration != null && storedConfiguration.roamingClickToCall;
        rootView.findViewById(R.id.settings_row_c2c).setVisibility(shouldShowC2C ? View.VISIBLE : View.GONE);
        c2cCheckBox.setChecked(settings.getClickToCallClientEnabled());
        c2cCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                settings.setClickToCallClientEnabled(checked);
            }
        });
    }

    /**
     * An empty or null switchboard string falls back to the localized empty text.
     */
    private void configureSwitchBoard() {
        String switchBoard = SwitchBoardHelper.getDisplaySwitchBoard(configuration);
        if (TextUtils.isEmpty(switchBoard)) {
            switchBoardTextView.setText(getString(R.string.settings_switchboard_empty));
        } else {
            switchBoardTextView.setText(switchBoard);
        }
    }

    /**
     * The decision is left to OneNumberHelper, which gets the configuration field. onFailure also
     * calls this to rebuild the spinner from the unchanged configuration.
     */
    private void configureTwin() {
        if (OneNumberHelper.shouldDisplayTwinSetting(configuration)) {
            populateSpinner();
        } else {
            View divider = rootView.findViewById(R.id.settings_forward_divider);
            divider.setVisibility(View.GONE);
            twinRow.setVisibility(View.GONE);
        }
    }

    private void populateSpinner() {
        Map<OneNumberMode, String> modeMap = OneNumberHelper.getLocalizedOneNumberModes(getActivity());
        // The list is built from the map's values, so adapter positions follow the map's iteration
        // order. getSelectedOneNumberMode relies on this to turn a position back into a mode.
        final List<String> strings = new ArrayList<String>(modeMap.values());
        ArrayAdapter<String> adapter = createSpinnerAdapter(strings);
        twinSpinner.setAdapter(adapter);
        if (configuration != null) {
            // The current mode is turned into its localized label and looked up in the adapter.
            // ArrayAdapter.getPosition returns -1 when the label is not there.
            int selected = adapter.getPosition(OneNumberHelper.getLocalizedOneNumberMode(getActivity(),
                    configuration.oneNumberMode));
            twinSpinner.setSelection(selected);
        }
        // The listener is attached after the selection is set. If the spinner reports that initial
        // selection, updateOneNumberMode sees the same mode and sends nothing.
        createTwinSpinnerSelectedListener(modeMap, strings);
    }

    private void createTwinSpinnerSelectedListener(final Map<OneNumberMode, String> modeMap,
            final List<String> strings) {
        twinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                OneNumberMode mode = getSelectedOneNumberMode(position, strings, modeMap);
                updateOneNumberMode(mode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Compares the label at the position with every map value. The last matching entry wins, and
     * null comes back when none matches. Example: position 1 in [A-label, B-label] gives the key
     * whose value is B-label.
     */
    private OneNumberMode getSelectedOneNumberMode(int position, final List<String> strings,
            final Map<OneNumberMode, String> modeMap) {
        OneNumberMode mode = null;
        String selected = strings.get(position);
        for (Map.Entry<OneNumberMode, String> temp : modeMap.entrySet()) {
            // String.valueOf turns a null map value into the text "null", so the comparison does
            // not throw.
            String value = String.valueOf(temp.getValue());
            if (value.equals(selected)) {
                mode = temp.getKey();
            }
        }
        return mode;
    }

    /**
     * Sends the change only when a configuration is loaded and the mode differs. The call runs on
     * an IO thread, and the result comes back on the main thread to onSuccess or onFailure.
     */
    private void updateOneNumberMode(OneNumberMode mode) {
        if (configuration != null && mode != configuration.oneNumberMode) {
            showConfigProgressDialog();
            disableInteraction();
            SelfStatusService selfStatusService = SelfStatusServiceFactory.createSelfStatusService(getActivity());
            oneNumberModeDisposable = Completable.fromAction(() -> selfStatusService.setOneNumberMode(mode))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> onSuccess(mode), throwable -> onFailure());
        }
    }

    /**
     * Items are added one by one. The settings_spinner layout is used for the closed spinner and
     * the platform drop-down layout for the open list.
     */
    private ArrayAdapter<String> createSpinnerAdapter(List<String> spinnerItems) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.settings_spinner);
        for (String item : spinnerItems) {
            adapter.add(item);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Hides the whole forwarding row when there is no configuration or no call forwarding block.
     * Otherwise it shows the text built by createForwardingText.
     */
    private void configureForwarding() {
        if (configuration == null || configuration.callForwarding == null) {
            forwardingLayout.setVisibility(View.GONE);
        } else {
            String forwarding = createForwardingText();
            forwardingTextView.setText(forwarding);
        }
    }

    /**
     * Only configureForwarding calls this, after it has checked that callForwarding is not null.
     * Builds up to two lines, no-reply first and then busy, each as its label, a space and the
     * helper's text. With only busy set there is one line and no newline. Example: both set gives
     * "<no-reply label> <text>\n<busy label> <text>".
     */
    private String createForwardingText() {
        String forwarding = "";
        if (configuration != null) {
            StringBuilder sb = new StringBuilder();
            if (configuration.callForwarding.noreply != null) {
                ForwardingElement noReply = configuration.callForwarding.noreply;
                sb.append(getString(R.string.settings_noreply_forwarding)).append(" ");
                sb.append(ForwardingElementHelper.getForwardingElementText(getActivity(), noReply));
                sb.append("\n");
            }
            if (configuration.callForwarding.busy != null) {
                ForwardingElement busy = configuration.callForwarding.busy;
                sb.append(getString(R.string.settings_busy_forwarding)).append(" ");
                sb.append(ForwardingElementHelper.getForwardingElementText(getActivity(), busy));
            }
            forwarding = sb.toString();
        }
        return forwarding;
    }

    /**
     * disableInteraction turns this row off while a request runs.
     */
    private void setForwardingOnClickListener() {
        forwardingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ForwardingSettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindViews() {
        forwardingTextView = (TextView) rootView.findViewById(R.id.settings_text_forwarding);
        switchBoardTextView = (TextView) rootView.findViewById(R.id.settings_text_switchboard);
        twinSpinner = (Spinner) rootView.findViewById(R.id.settings_spinner_twin);
        forwardingLayout = (LinearLayout) rootView.findViewById(R.id.settings_layout_forwarding);
        twinRow = (TwoColumnRow) rootView.findViewById(R.id.settings_row_twin);
        c2cCheckBox = (CheckBox) rootView.findViewById(R.id.settings_c2c_toggle_checkbox);
        progressView = (ProgressView) rootView.findViewById(R.id.settings_progressview_updating);
    }

    /**
     * Marks the screen busy by swapping the scroll view background and disabling the spinner and
     * forwarding row. enableInteraction reverses each step.
     */
    private void disableInteraction() {
        ((ScrollView) rootView.findViewById(R.id.settings_scrollview)).setBackgroundResource(R.drawable.bg_list_item_pressed);
        twinSpinner.setEnabled(false);
        forwardingLayout.setEnabled(false);
    }

    private void enableInteraction() {
        twinSpinner.setEnabled(true);
        forwardingLayout.setEnabled(true);
        ((ScrollView) rootView.findViewById(R.id.settings_scrollview)).setBackgroundResource(R.drawable.bg_list_item_normal);
    }

    private void setOnClickListeners() {
        setForwardingOnClickListener();
    }

    /**
     * Called on the main thread with the fetched configuration. It replaces the field, marks this
     * policy as updated now, redraws every section and ends the busy state.
     */
    public void onConfiguration(Configuration configuration) {
        this.configuration = configuration;
        cachePolicy.setLastUpdate(new Date(System.currentTimeMillis()));
        configure();
        progressView.setVisibility(View.GONE);
        enableInteraction();
    }

    /**
     * A failed fetch leaves the stored configuration on screen and only ends the busy state.
     */
    public void onConfigurationFailure() {
        progressView.setVisibility(View.GONE);
        enableInteraction();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // Stops a fetch still in flight. The next resume checks the cache again and may start a
        // new fetch.
        if (configurationDisposable != null) {
            configurationDisposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing before super ends a pending mode change, so onSuccess or onFailure cannot run
        // against views that are being destroyed.
        if (oneNumberModeDisposable != null) {
            oneNumberModeDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Applies the confirmed mode to the in-memory configuration and persists it, so later reads of
     * the stored configuration see the new mode.
     */
    public void onSuccess(OneNumberMode mode) {
        configuration.oneNumberMode = mode;
        ConfigurationPersistor.storeConfiguration(getActivity(), configuration);
        progressView.setVisibility(View.GONE);
        enableInteraction();
    }

    /**
     * configureTwin rebuilds the spinner from the unchanged configuration, which puts the
     * selection back on the previous mode.
     */
    public void onFailure() {
        configureTwin();
        progressView.setVisibility(View.GONE);
        enableInteraction();

    }

}
