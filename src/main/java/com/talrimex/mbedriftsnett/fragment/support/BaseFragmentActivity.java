/*
 * Base activity that applies the app's locale override at creation and keeps a map of state per
 * fragment class. BaseFragment writes that map in onPause and reads it in onResume or getState.
 * The map lives only in this activity object, since onRetainCustomNonConfigurationInstance returns
 * the superclass value and adds nothing to it. The other methods are typed findViewById shortcuts,
 * visibility toggles and long toasts, matching the helpers in BaseFragment.
 */
package com.talrimex.mbedriftsnett.fragment.support;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.mbedriftsnett.utils.LanguageHelper;
import com.talrimex.mbedriftsnett.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Keyed by the concrete fragment class, so two instances of the same class share one slot and
     * the last store wins. A stored null and a missing key both read back as null.
     */
    private Map<Class, Object> storedFragmentState = new HashMap<Class, Object>();
    private final Log logger = new Log();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.d(getClass().getSimpleName()+".onCreate");
        // Called before super.onCreate, so the override is set before the framework's own creation
        // steps run.
        LanguageHelper.overrideSystemLocale(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        logger.d(getClass().getSimpleName() + ".onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        logger.d(getClass().getSimpleName() + ".onDestroy");
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        logger.d(getClass().getSimpleName() + ".onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    protected void storeFragmentState(Class<? extends BaseFragment> fragmentClass, Object state) {
        storedFragmentState.put(fragmentClass, state);
    }

    /**
     * Looks up by baseFragment.getClass(), the same key BaseFragment.onPause passes to
     * storeFragmentState. Returns null until that class has stored something.
     */
    protected Object restoreFragmentState(BaseFragment baseFragment) {
        return storedFragmentState.get(baseFragment.getClass());
    }
    
    protected TextView getTextView(int id) {
        // findViewById gives null for an id it cannot find, and null casts through without error.
        // A view of another type throws ClassCastException; the same holds for each typed getter
        // below.
        return (TextView) findViewById(id);
    }

    protected Button getButton(int id) {
        return (Button) findViewById(id);
    }

    protected ImageButton getImageButton(int id) {
        return (ImageButton) findViewById(id);
    }

    protected ImageView getImageView(int id) {
        return (ImageView) findViewById(id);
    }

    protected EditText getEditText(int id) {
        return (EditText) findViewById(id);
    }

    protected CheckBox getCheckBox(int id) {
        return (CheckBox) findViewById(id);
    }

    protected ListView getListView(int id) {
        return (ListView) findViewById(id);
    }

    protected RatingBar getRatingBar(int id) {
        return (RatingBar) findViewById(id);
    }

    protected GridView getGridView(int id) {
        return (GridView) findViewById(id);
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void showToast(int resource){
        Toast.makeText(this, resource, Toast.LENGTH_LONG).show();
    }

    public void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
