/*
 * Binds the screen showing a Romberg result before it is saved or repeated. bind casts the root to
 * FrameLayout and the super call fills the shared result views. The constructor then looks up the
 * views named for modalities 1 to 4, the repeat, save and repetition buttons, the opacity filter
 * and the modality panel. Each lookup throws on a missing id. Two plain fields, a lifecycle owner
 * and a RombergEvaluationResultsFragment, start null and change only through their setters.
 */
package it.dorriza.euleriaapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import it.dorriza.euleriaapp.R;
import it.dorriza.euleriaapp.fragment.RombergEvaluationResultsFragment;

/**
 * Holds a direct reference to each view with an id in fragment_romberg_evaluation_results (the
 * result views through LayoutRombergResultsBinding), and the two data-binding members its fragment
 * sets. The layout has no binding expressions, so the lifecycle owner and the variable are only
 * kept.
 */
public final class FragmentRombergEvaluationResultsBinding extends LayoutRombergResultsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout modality1Constraint;

  @NonNull
  public final TextView modality1;

  @NonNull
  public final ImageView modality1Check;

  @NonNull
  public final ConstraintLayout modality2Constraint;

  @NonNull
  public final TextView modality2Right;

  @NonNull
  public final ImageView modality2Check;

  @NonNull
  public final ConstraintLayout modality2ConstraintLeft;

  @NonNull
  public final TextView modality2Left;

  @NonNull
  public final ImageView modality2CheckLeft;

  @NonNull
  public final ConstraintLayout modality3LeftConstraint;

  @NonNull
  public final TextView modality3Left;

  @NonNull
  public final ImageView modality3LeftCheck;

  @NonNull
  public final ConstraintLayout modality3RightConstraint;

  @NonNull
  public final TextView modality3Right;

  @NonNull
  public final ImageView modality3RightCheck;

  @NonNull
  public final ConstraintLayout modality4LeftConstraint;

  @NonNull
  public final TextView modality4Left;

  @NonNull
  public final ImageView modality4LeftCheck;

  @NonNull
  public final ConstraintLayout modality4RightConstraint;

  @NonNull
  public final TextView modality4Right;

  @NonNull
  public final ImageView modality4RightCheck;

  @NonNull
  public final TextView modality1Text;

  @NonNull
  public final TextView modality2Text;

  @NonNull
  public final TextView modality3Text;

  @NonNull
  public final TextView modality4Text;

  @NonNull
  public final TextView repeatEvaluationBalance;

  @NonNull
  public final TextView confirmSaveAndExitBalanceResults;

  @NonNull
  public final TextView cancelRepetitionButton;

  @NonNull
  public final TextView proceedWithRepetitionButton;

  @NonNull
  public final TextView proceedWithRepetitionButtonInactive;

  @NonNull
  public final View opacityFilter;

  @NonNull
  public final ConstraintLayout modalityPannel;

  @Nullable
  private LifecycleOwner lifecycleOwner;

  @Nullable
  private RombergEvaluationResultsFragment rombergEvaluationResult;

  private FragmentRombergEvaluationResultsBinding(@NonNull FrameLayout rootView) {
    // Java runs this first, so the shared result views are all found before any modality lookup; a
    // missing one there stops the constructor at once.
    super(rootView);
    this.rootView = rootView;
    // Lookups run in field order, so when several ids are missing the exception names the first
    // one in this sequence.
    modality1Constraint = find(rootView, R.id.modality1Constraint);
    modality1 = find(rootView, R.id.modality1);
    modality1Check = find(rootView, R.id.modality1Check);
    modality2Constraint = find(rootView, R.id.modality2Constraint);
    modality2Right = find(rootView, R.id.modality2Right);
    modality2Check = find(rootView, R.id.modality2Check);
    modality2ConstraintLeft = find(rootView, R.id.modality2ConstraintLeft);
    modality2Left = find(rootView, R.id.modality2Left);
    modality2CheckLeft = find(rootView, R.id.modality2CheckLeft);
    modality3LeftConstraint = find(rootView, R.id.modality3LeftConstraint);
    modality3Left = find(rootView, R.id.modality3Left);
    modality3LeftCheck = find(rootView, R.id.modality3LeftCheck);
    modality3RightConstraint = find(rootView, R.id.modality3RightConstraint);
    modality3Right = find(rootView, R.id.modality3Right);
    modality3RightCheck = find(rootView, R.id.modality3RightCheck);
    modality4LeftConstraint = find(rootView, R.id.modality4LeftConstraint);
    modality4Left = find(rootView, R.id.modality4Left);
    modality4LeftCheck = find(rootView, R.id.modality4LeftCheck);
    modality4RightConstraint = find(rootView, R.id.modality4RightConstraint);
    modality4Right = find(rootView, R.id.modality4Right);
    modality4RightCheck = find(rootView, R.id.modality4RightCheck);
    modality1Text = find(rootView, R.id.modality1Text);
    modality2Text = find(rootView, R.id.modality2Text);
    modality3Text = find(rootView, R.id.modality3Text);
    modality4Text = find(rootView, R.id.modality4Text);
    repeatEvaluationBalance = find(rootView, R.id.repeatEvaluationBalance);
    // The only lookup here whose resource id uses underscores; the field holds its camel-case
    // form.
    confirmSaveAndExitBalanceResults = find(rootView, R.id.confirm_save_and_exit_balance_results);
    cancelRepetitionButton = find(rootView, R.id.cancelRepetitionButton);
    proceedWithRepetitionButton = find(rootView, R.id.proceedWithRepetitionButton);
    proceedWithRepetitionButtonInactive = find(rootView, R.id.proceedWithRepetitionButtonInactive);
    opacityFilter = find(rootView, R.id.opacityFilter);
    // The last lookup; after it every view field is set, and no listener or state is attached to
    // any view.
    modalityPannel = find(rootView, R.id.modalityPannel);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @Nullable
  public LifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }

  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Only stores the reference; no view is updated, so passing null simply clears it.
    this.lifecycleOwner = lifecycleOwner;
  }

  @Nullable
  public RombergEvaluationResultsFragment getRombergEvaluationResult() {
    return rombergEvaluationResult;
  }

  public void setRombergEvaluationResult(@Nullable RombergEvaluationResultsFragment rombergEvaluationResult) {
    // Only stores the reference, replacing any earlier one; nothing else in the binding reads it.
    this.rombergEvaluationResult = rombergEvaluationResult;
  }

  @NonNull
  public static FragmentRombergEvaluationResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRombergEvaluationResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent supplies layout params, and false makes the inflater return the layout's own
    // root rather than parent, the view bind must cast; attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_romberg_evaluation_results, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which then needs a non-null parent.
      parent.addView(root);
    }
    // bind runs on the layout root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static FragmentRombergEvaluationResultsBinding bind(@NonNull View rootView) {
    // The root of the layout must be a FrameLayout, or this cast throws ClassCastException.
    return new FragmentRombergEvaluationResultsBinding((FrameLayout) rootView);
  }
}
