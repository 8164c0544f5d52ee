package com.talrimex.mbedriftsnett.fragment.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * A skeleton class for all fragments.
 * This class should only contain code that is true for all fragments, and
 * implement the life-cycle. Further application specific code should not be added
 * to this class. If that is required, you should instead extend this class, and add
 * application specific code there.
 *
 * Contains methods that all fragments should support.
 * This class does not take advantage of the Butterknife framework or use
 * any annotation-based dependency injection. If that is required, a new
 * sub-class should be extended from this class.
 */
public class BaseFragment extends Fragment {
	
	private View contentView;
    private final Log logger = new Log();
    private int contentLayout = 0;
    
    
    public Context getContext(){
        return contentView.getContext();
    }

    /**
     * Set the view resource (id/R.layout.x) for the content of this
     * fragment. This field should be set before the view is requested.
     */
    public void setContentView(int contentLayout) {
        this.contentLayout = contentLayout;
    }

    /**
     * Get the content view of this fragment. If made visible, this is what the user
     * will see.
     */
    @Override
    public View getView() {
        return contentView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.d(getClass().getSimpleName()+".onCreate");
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LanguageHelper.overrideSystemLocale(getActivity());
    }
    
    @Override
    public void onResume() {
        logger.d(getClass().getSimpleName()+".onResume");
        FragmentActivity context = getActivity();
        if (context instanceof BaseFragmentActivity){
            onRestoreFragmentInstanceState(((BaseFragmentActivity)context).restoreFragmentState(this));
        }
        super.onResume();
    }
    
    public void onRestoreFragmentInstanceState(Object state){}
    
    @Override
    public void onPause() {
        logger.d(getClass().getSimpleName()+".onPause, retainInstance: "+getRetainInstance());
        FragmentActivity context = getActivity();
        if (context instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)context).storeFragmentState(getClass(), onSaveFragmentInstanceState());
        }
        super.onPause();
    }
    
    public Object onSaveFragmentInstanceState() {
        return null;
    }
    
    @Override
    public void onDestroy() {
        logger.d(getClass().getSimpleName()+".onDestroy");
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.d(getClass().getSimpleName()+".onCreateView return view "+contentLayout);
        View v = null;
        if (contentLayout != 0){
            contentView = inflater.inflate(contentLayout, null);
            v = contentView;
        }
        return v;
    }
    
    /**
     * Default method used to capture onKeyUp events, including virtual keys.
     * Can be implemented to capture specific key events on the fragment level.
     *
     * @param keyCode - The Keycode that was pressed.
     * @param event - A KeyEvent containing one or more keycodes, if applicable.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    protected View findViewById(int viewId) {
        return getView().findViewById(viewId);
    }

    protected TextView getTextView(int id) {
        return (TextView) getView().findViewById(id);
    }

    protected Button getButton(int id) {
        return (Button) getView().findViewById(id);
    }

    protected ImageButton getImageButton(int id) {
        return (ImageButton) getView().findViewById(id);
    }

    protected ImageView getImageView(int id) {
        return (ImageView) getView().findViewById(id);
    }

    protected EditText getEditText(int id) {
        return (EditText) getView().findViewById(id);
    }

    protected CheckBox getCheckBox(int id) {
        return (CheckBox) getView().findViewById(id);
    }

    protected ListView getListView(int id) {
        return (ListView) getView().findViewById(id);
    }

    protected RatingBar getRatingBar(int id) {
        return (RatingBar) getView().findViewById(id);
    }

    protected GridView getGridView(int id) {
        return (GridView) getView().findViewById(id);
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void showToast(int resource){
        Toast.makeText(getActivity(), resource, Toast.LENGTH_LONG).show();
    }

    public void showToast(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
    
    public Object getState(){
        if (getActivity() instanceof BaseFragmentActivity){
            return ((BaseFragmentActivity)getActivity()).restoreFragmentState(this);
        }
        return null;
    }
}
