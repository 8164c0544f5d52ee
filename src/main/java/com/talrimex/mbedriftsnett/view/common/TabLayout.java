/*
 * Lays out tab buttons in a row and tracks which one is selected. After inflation it collects the
 * direct TabLayoutElement children, selects the first, and sets each element's selected state to
 * match. A click on an element reaches it through onTabSelected, which selects that element and
 * notifies the optional TabChangedListener. selectTabElement can also be called directly with
 * event firing turned off.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private ArrayList<TabLayoutElement> elements;
    private TabChangedListener listener;
    private TabLayoutElement currentElement;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setOnTabChangedListener(TabChangedListener listener) {
        this.listener = listener;
    }


    public List<TabLayoutElement> getTabElements(){
        return elements;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is created here, so getTabElements and getTabElementWithName see null until
        // inflation has finished.
        elements = new ArrayList<TabLayoutElement>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Only direct children are checked; other views stay in the row but can never be
            // selected.
            if (v instanceof  TabLayoutElement){
                elements.add((TabLayoutElement) v);
                v.setTag(v.getClass().toString());
            }
        }

        // At least one TabLayoutElement child is required, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        currentElement = elements.get(0);
        updateTabStates();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void selectTabElement(TabLayoutElement tabLayoutElement, boolean fireEvent) {
        // The new element is stored before the listener runs, so getCurrentElement already returns
        // it inside onTabChanged.
        currentElement = tabLayoutElement;
        if (fireEvent && listener != null){
            listener.onTabChanged(currentElement);
        }
        updateTabStates();

    }

    private void updateTabStates() {
        for (TabLayoutElement elm : getTabElements()) {
            // Compares by reference, so only the element identical to currentElement is marked; an
            // element outside the list leaves every tab unselected.
            elm.setSelected(elm == currentElement);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void onTabSelected(TabLayoutElement tabLayoutElement) {
        selectTabElement(tabLayoutElement, true);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TabLayoutElement getCurrentElement() {
        return currentElement;
    }

    @SuppressWarnings("UnusedDeclaration")
    public TabLayoutElement getTabElementWithName(String name) {
        // Linear search on the name attribute; returns the first match, or null when nothing
        // matches.
        for (TabLayoutElement tab : elements) {
            if (tab.getName().equals(name)){
                return tab;
            }
        }
        return null;
    }

    public interface TabChangedListener{
        public void onTabChanged(TabLayoutElement tabLayoutElement);
    }
}
