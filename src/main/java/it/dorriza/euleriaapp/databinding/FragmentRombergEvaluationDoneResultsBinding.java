/*
 * Binds the finished-evaluation results screen. inflate or bind passes a FrameLayout root to the
 * private constructor. Its super call fills the shared result fields, then this class looks up its
 * own twelve views by id. The first lookup that fails throws NullPointerException with that id's
 * resource name, and the root stays reachable through getRoot.
 */
package it.dorriza.euleriaapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import it.dorriza.euleriaapp.R;

/**
 * Holds a direct reference to each view with an id in fragment_romberg_evaluation_done_results (the
 * result views through LayoutRombergResultsBinding). Once built, every field is non-null.
 */
public final class FragmentRombergEvaluationDoneResultsBinding extends LayoutRombergResultsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView evaluationImagInResults;

  @NonNull
  public final TextView textViewBodyPartName;

  @NonNull
  public final TextView textViewExecutionDate;

  @NonNull
  public final TextView nameAndSurname;

  @NonNull
  public final TextView seeOtherEvals;

  @NonNull
  public final TextView exitRombergDone;

  @NonNull
  public final View doneEvalMaskLayout;

  @NonNull
  public final LinearLayout otherEvaluationsLayout;

  @NonNull
  public final TextView evalResultPatientNameAndSurname;

  @NonNull
  public final RecyclerView recyclerEvaluationsDetails;

  @NonNull
  public final TextView back;

  @NonNull
  public final TextView exit;

  private FragmentRombergEvaluationDoneResultsBinding(@NonNull FrameLayout rootView) {
    // Java runs this call first, so a view missing from the shared result views throws before any
    // lookup below runs.
    super(rootView);
    this.rootView = rootView;
    evaluationImagInResults = find(rootView, R.id.evaluationImagInResults);
    textViewBodyPartName = find(rootView, R.id.textViewBodyPartName);
    textViewExecutionDate = find(rootView, R.id.textViewExecutionDate);
    nameAndSurname = find(rootView, R.id.nameAndSurname);
    seeOtherEvals = find(rootView, R.id.seeOtherEvals);
    exitRombergDone = find(rootView, R.id.exitRombergDone);
    doneEvalMaskLayout = find(rootView, R.id.doneEvalMaskLayout);
    otherEvaluationsLayout = find(rootView, R.id.otherEvaluationsLayout);
    evalResultPatientNameAndSurname = find(rootView, R.id.evalResultPatientNameAndSurname);
    recyclerEvaluationsDetails = find(rootView, R.id.recyclerEvaluationsDetails);
    back = find(rootView, R.id.back);
    exit = find(rootView, R.id.exit);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRombergEvaluationDoneResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRombergEvaluationDoneResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, and false makes it return
    // the layout's own root rather than parent, which is what bind must cast; attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.fragment_romberg_evaluation_done_results, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which then needs a non-null parent.
      parent.addView(root);
    }
    // bind runs on the layout root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static FragmentRombergEvaluationDoneResultsBinding bind(@NonNull View rootView) {
    // The root of the layout must be a FrameLayout, or this cast throws ClassCastException.
    return new FragmentRombergEvaluationDoneResultsBinding((FrameLayout) rootView);
  }
}
