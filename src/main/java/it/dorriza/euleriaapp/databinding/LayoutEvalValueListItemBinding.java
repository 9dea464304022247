/*
 * Binds the list item for an evaluation value, whose root is a LinearLayout. bind looks up all
 * twelve child views into locals first and hands them to a private constructor that only assigns
 * them. No binding object exists until every view has been found. The lookups run in a fixed order
 * inside a labeled block; the first missing one breaks out with its id still held, and the code
 * after the block names that id in the thrown exception.
 */
package it.dorriza.euleriaapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.dorriza.euleriaapp.R;

/**
 * Holds a direct reference to each view with an id in layout_eval_value_list_item.
 */
public final class LayoutEvalValueListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final LinearLayout layoutInProgress;
  @NonNull
  public final LinearLayout layoutInProgressBilateral;
  @NonNull
  public final TextView minMaxLable;
  @NonNull
  public final TextView registeredAngleLabel;
  @NonNull
  public final LinearLayout registeredAngleLayout;
  @NonNull
  public final TextView registeredAngleValue;
  @NonNull
  public final LinearLayout registeredLeftAngleLayout;
  @NonNull
  public final TextView registeredLeftAngleValue;
  @NonNull
  public final TextView registeredLeftAngleValueInProgress;
  @NonNull
  public final LinearLayout registeredRightAngleLayout;
  @NonNull
  public final TextView registeredRightAngleValue;
  @NonNull
  public final TextView registeredRightAngleValueInProgress;
  /**
   * Private, so bind is the only caller, and it passes only views it has already checked against
   * null.
   */
  private LayoutEvalValueListItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutInProgress,
      @NonNull LinearLayout layoutInProgressBilateral,
      @NonNull TextView minMaxLable,
      @NonNull TextView registeredAngleLabel,
      @NonNull LinearLayout registeredAngleLayout,
      @NonNull TextView registeredAngleValue,
      @NonNull LinearLayout registeredLeftAngleLayout,
      @NonNull TextView registeredLeftAngleValue,
      @NonNull TextView registeredLeftAngleValueInProgress,
      @NonNull LinearLayout registeredRightAngleLayout,
      @NonNull TextView registeredRightAngleValue,
      @NonNull TextView registeredRightAngleValueInProgress) {
    this.rootView = rootView;
    this.layoutInProgress = layoutInProgress;
    this.layoutInProgressBilateral = layoutInProgressBilateral;
    this.minMaxLable = minMaxLable;
    this.registeredAngleLabel = registeredAngleLabel;
    this.registeredAngleLayout = registeredAngleLayout;
    this.registeredAngleValue = registeredAngleValue;
    this.registeredLeftAngleLayout = registeredLeftAngleLayout;
    this.registeredLeftAngleValue = registeredLeftAngleValue;
    this.registeredLeftAngleValueInProgress = registeredLeftAngleValueInProgress;
    this.registeredRightAngleLayout = registeredRightAngleLayout;
    this.registeredRightAngleValue = registeredRightAngleValue;
    this.registeredRightAngleValueInProgress = registeredRightAngleValueInProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEvalValueListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEvalValueListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent supplies layout params, and false makes the inflater return the item's own
    // root rather than parent, the view bind needs; attaching happens separately below.
    View root = inflater.inflate(R.layout.layout_eval_value_list_item, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which then needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEvalValueListItemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after it still sees the id of the lookup that
    // failed.
    int id;
    // The block ends in a return, so the only way past it to the throw below is a break.
    missingId: {
      // Each id is stored before its lookup, so after a break id holds the view not found. If only
      // minMaxLable is missing, the first two lookups pass, the third breaks, and the message
      // carries minMaxLable's resource name.
      id = R.id.layoutInProgress;
      // findChildViewById returns null rather than throwing when the id is absent, hence the check
      // after each lookup.
      LinearLayout layoutInProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutInProgress == null) {
        break missingId;
      }

      id = R.id.layoutInProgressBilateral;
      LinearLayout layoutInProgressBilateral = ViewBindings.findChildViewById(rootView, id);
      if (layoutInProgressBilateral == null) {
        break missingId;
      }

      id = R.id.minMaxLable;
      TextView minMaxLable = ViewBindings.findChildViewById(rootView, id);
      if (minMaxLable == null) {
        break missingId;
      }

      id = R.id.registeredAngleLabel;
      TextView registeredAngleLabel = ViewBindings.findChildViewById(rootView, id);
      if (registeredAngleLabel == null) {
        break missingId;
      }

      id = R.id.registeredAngleLayout;
      LinearLayout registeredAngleLayout = ViewBindings.findChildViewById(rootView, id);
      if (registeredAngleLayout == null) {
        break missingId;
      }

      id = R.id.registeredAngleValue;
      TextView registeredAngleValue = ViewBindings.findChildViewById(rootView, id);
      if (registeredAngleValue == null) {
        break missingId;
      }

      id = R.id.registeredLeftAngleLayout;
      LinearLayout registeredLeftAngleLayout = ViewBindings.findChildViewById(rootView, id);
      if (registeredLeftAngleLayout == null) {
        break missingId;
      }

      id = R.id.registeredLeftAngleValue;
      TextView registeredLeftAngleValue = ViewBindings.findChildViewById(rootView, id);
      if (registeredLeftAngleValue == null) {
        break missingId;
      }

      id = R.id.registeredLeftAngleValueInProgress;
      TextView registeredLeftAngleValueInProgress = ViewBindings.findChildViewById(rootView, id);
      if (registeredLeftAngleValueInProgress == null) {
        break missingId;
      }

      id = R.id.registeredRightAngleLayout;
      LinearLayout registeredRightAngleLayout = ViewBindings.findChildViewById(rootView, id);
      if (registeredRightAngleLayout == null) {
        break missingId;
      }

      id = R.id.registeredRightAngleValue;
      TextView registeredRightAngleValue = ViewBindings.findChildViewById(rootView, id);
      if (registeredRightAngleValue == null) {
        break missingId;
      }

      id = R.id.registeredRightAngleValueInProgress;
      TextView registeredRightAngleValueInProgress = ViewBindings.findChildViewById(rootView, id);
      if (registeredRightAngleValueInProgress == null) {
        break missingId;
      }

      // The cast is reached only once every child is found; a root of another type then throws
      // ClassCastException instead of the missing-view exception.
      return new LayoutEvalValueListItemBinding((LinearLayout) rootView, layoutInProgress,
          layoutInProgressBilateral, minMaxLable, registeredAngleLabel, registeredAngleLayout,
          registeredAngleValue, registeredLeftAngleLayout, registeredLeftAngleValue,
          registeredLeftAngleValueInProgress, registeredRightAngleLayout, registeredRightAngleValue,
          registeredRightAngleValueInProgress);
    }
    // A local variable may share the label's name because Java keeps labels in their own
    // namespace; getResourceName turns the integer id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The same exception type and message text that LayoutRombergResultsBinding.find uses for a
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
