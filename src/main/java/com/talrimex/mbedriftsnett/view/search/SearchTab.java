/*
 * A tab view that inflates one button, reads its initial active flag, label, a drawable and a
 * controller class name from styled attributes, and builds that controller by reflection. A click
 * does not change the tab itself; it only reports to a registered listener, which is expected to
 * call setActive. The button text turns blue when active and black otherwise.
 */
package com.talrimex.mbedriftsnett.view.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.fragment.search.Controller;
import com.talrimex.mbedriftsnett.utils.Colors;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class SearchTab extends LinearLayout {

  /**
   * The tab only reports clicks through this, so the owner decides which tab becomes active.
   */
  public interface OnActivationListener {
    public void onActivation(SearchTab activated);
  }

  private OnActivationListener activationListener = null;
  private Button button;
  private boolean isActive;
  private Controller controller;

  public SearchTab(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Skipped in the layout editor, where inflation and reflective loading would run outside the
    // app.
    if(!isInEditMode()) {

      LayoutInflater.from(context).inflate(R.layout.search_tab_button, this, true);

      button = (Button) findViewById(R.id.search_tab_button);
      button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          requestActivation();
        }
      });

      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.search_tab, 0, 0);
      // The active flag defaults to false when the attribute is absent.
      isActive = a.getBoolean(3, false);

      //Controller Class name
      String controllerName = a.getString(6);
      // The attribute must hold a fully qualified class name with a public constructor taking a
      // Context.
      instantiateController(controllerName);

			// The drawable goes to the controller, not to the button.
			controller.setBackgroundDrawable(a.getDrawable(5));

      button.setBackgroundColor(0); //set transparent
      button.setText(a.getString(4));
      setTextColor(isActive);
      a.recycle();
    } 
  }

  private void instantiateController(String className) {
    try {
      // Loads and initializes the class through the view context's class loader.
      Class<?> clazz = Class.forName(className, true, getContext().getClassLoader());
      Constructor<?> constructor = clazz.getConstructor(Context.class);
      // Any failure below is only printed, leaving the controller field unchanged.
      controller = (Controller) constructor.newInstance(getContext());
    }catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void setActivationListener(OnActivationListener listener) {
    activationListener = listener;
  }

  protected void requestActivation() {
    // With no listener set, clicks have no effect.
    if(activationListener != null) {
      activationListener.onActivation(this);
    } 
  }

  public boolean isActive(){
    return isActive;
  }

  /**
   * Updates only the flag and text colour; the listener is not notified.
   */
  public void setActive(boolean active){
    isActive = active;
    setTextColor(isActive);
  }

  private void setTextColor(boolean isActive) {
    button.setTextColor(isActive ? Colors.textBlue : Colors.textBlack);
  }

  // Controller
  public Controller getController(){
    return controller;
  }
  
  public void setController(Controller controller) {
    this.controller = controller;
  }
}
