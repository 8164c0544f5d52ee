/*
 * Serves as one tab button that carries the Fragment shown for it. Its name attribute holds a
 * fully qualified Fragment class name, which the constructor loads through the context's class
 * loader and creates with the no-argument constructor; in the layout editor no fragment is made. A
 * click hands the element to its parent TabLayout, which selects it and notifies that layout's
 * listener.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrimex.mbedriftsnett.R;

public class TabLayoutElement extends Button implements View.OnClickListener {

    private Context context;
    private Fragment fragment;
    private String name;

    public TabLayoutElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.tab_layout_element);
        name = attributes.getString(R.styleable.tab_layout_element_name);
        // isInEditMode is true in design-time previews, where app fragment classes are not
        // instantiated; getFragment then returns null.
        if(!isInEditMode()){
            fragment = instantiate(context.getClassLoader(), name);
        } else {
            fragment = null;
        }
        setText(attributes.getString(R.styleable.tab_layout_element_text));
        attributes.recycle();
        setOnClickListener(this);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setWeightIfMissing();
    }
    /**
     * Gives a tab with no positive weight a weight of 1, so unweighted tabs split the row's spare
     * width equally; the cast requires the parent to supply LinearLayout.LayoutParams.
     */
    private void setWeightIfMissing() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if(params.weight <= 0){
            params.weight = 1;
        }
        setLayoutParams(params);
    }

    private Fragment instantiate(ClassLoader classLoader, String fragmentName) {

        // A missing or empty name fails here with a clear message rather than later as a
        // class-loading error.
        if (TextUtils.isEmpty(fragmentName)) throw new IllegalArgumentException("fragment attribute not set.");

        // Any failure, such as an unknown class, a class that is not a Fragment, or one without an
        // accessible no-argument constructor, is rethrown as IllegalArgumentException with the
        // cause attached.
        try {
            Class<?> clazz = classLoader.loadClass(fragmentName);
            return (Fragment) clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not instantiate Fragment subclass with name: " + fragmentName + " make sure the fragment exists, is public and has n empty public constructor", e);
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getName() {
        return name;
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the element sits directly inside a TabLayout; onTabSelected fires the
        // change event.
        TabLayout parent = (TabLayout) getParent();
        parent.onTabSelected(this);
    }


    @SuppressWarnings("UnusedDeclaration")
    public Fragment getNewFragmentInstance(){
        fragment = instantiate(context.getClassLoader(), name);
        return fragment;
    }
}
