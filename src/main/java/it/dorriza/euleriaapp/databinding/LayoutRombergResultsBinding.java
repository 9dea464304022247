/*
 * Looks up the thirty result views shared by the two Romberg result bindings, which extend this
 * class and pass their root to its constructor. The constructor fills every field through find
 * before the subclass constructor runs its own lookups. find throws on the first missing id, so
 * construction stops there. The class keeps no root of its own and leaves getRoot to the
 * subclasses.
 */
package it.dorriza.euleriaapp.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.PieChart;

import it.dorriza.euleriaapp.R;
import it.dorriza.euleriaapp.view.SwayGraphView;

/**
 * Holds a direct reference to each view with an id in layout_romberg_results, which the layouts of
 * both Romberg result screens include. Their bindings extend this class, so these views are fields
 * of theirs as if written in their own layouts. Once built, every field is non-null.
 */
public abstract class LayoutRombergResultsBinding implements ViewBinding {
  /**
   * Two pie charts and two SwayGraphView graphs are held beside a recycler; every other field is a
   * TextView.
   */
  @NonNull
  public final RecyclerView balanceEvalResultsRecycler;

  @NonNull
  public final PieChart pieChartDifference;

  @NonNull
  public final TextView differenceValueArea;

  @NonNull
  public final TextView labelDifferenceArea;

  @NonNull
  public final PieChart pieChartDifferenceClosedEyes;

  @NonNull
  public final TextView differenceValuePerimeter;

  @NonNull
  public final TextView labelDifferencePerimeter;

  @NonNull
  public final SwayGraphView ballMovementGraph;

  @NonNull
  public final SwayGraphView ballMovementGraphNoMovement;

  @NonNull
  public final TextView durationValue;

  /**
   * Ten figures follow, each paired with a ClosedEyes field named after it; the constructor looks
   * up each pair side by side.
   */
  @NonNull
  public final TextView forwordValue;

  @NonNull
  public final TextView forwordValueCloseddEyes;

  @NonNull
  public final TextView backwordValue;

  @NonNull
  public final TextView backwordValueClosedEyes;

  @NonNull
  public final TextView leftValue;

  @NonNull
  public final TextView leftValueClosedEyes;

  @NonNull
  public final TextView rightValue;

  @NonNull
  public final TextView rightValueClosedEyes;

  @NonNull
  public final TextView percentageQ1Results;

  @NonNull
  public final TextView percentageQ1ResultsClosedEyes;

  @NonNull
  public final TextView percentageQ2Results;

  @NonNull
  public final TextView percentageQ2ResultsClosedEyes;

  @NonNull
  public final TextView percentageQ3Results;

  @NonNull
  public final TextView percentageQ3ResultsClosedEyes;

  @NonNull
  public final TextView percentageQ4Results;

  @NonNull
  public final TextView percentageQ4ResultsClosedEyes;

  @NonNull
  public final TextView swayValue;

  @NonNull
  public final TextView swayValueClosedEyes;

  @NonNull
  public final TextView rmsValue;

  @NonNull
  public final TextView rmsValueClosedEyes;

  /**
   * Protected, so only subclasses build it, each passing its own root; the root is used for the
   * lookups and not stored.
   */
  protected LayoutRombergResultsBinding(@NonNull View rootView) {
    // Lookups run top to bottom, so when several ids are missing the exception names the first one
    // in this order.
    balanceEvalResultsRecycler = find(rootView, R.id.balanceEvalResultsRecycler);
    pieChartDifference = find(rootView, R.id.pieChartDifference);
    differenceValueArea = find(rootView, R.id.differenceValueArea);
    labelDifferenceArea = find(rootView, R.id.labelDifferenceArea);
    pieChartDifferenceClosedEyes = find(rootView, R.id.pieChartDifferenceClosedEyes);
    differenceValuePerimeter = find(rootView, R.id.differenceValuePerimeter);
    labelDifferencePerimeter = find(rootView, R.id.labelDifferencePerimeter);
    ballMovementGraph = find(rootView, R.id.ballMovementGraph);
    ballMovementGraphNoMovement = find(rootView, R.id.ballMovementGraphNoMovement);
    durationValue = find(rootView, R.id.durationValue);
    forwordValue = find(rootView, R.id.forwordValue);
    forwordValueCloseddEyes = find(rootView, R.id.forwordValueCloseddEyes);
    backwordValue = find(rootView, R.id.backwordValue);
    backwordValueClosedEyes = find(rootView, R.id.backwordValueClosedEyes);
    leftValue = find(rootView, R.id.leftValue);
    leftValueClosedEyes = find(rootView, R.id.leftValueClosedEyes);
    rightValue = find(rootView, R.id.rightValue);
    rightValueClosedEyes = find(rootView, R.id.rightValueClosedEyes);
    percentageQ1Results = find(rootView, R.id.percentageQ1Results);
    percentageQ1ResultsClosedEyes = find(rootView, R.id.percentageQ1ResultsClosedEyes);
    percentageQ2Results = find(rootView, R.id.percentageQ2Results);
    percentageQ2ResultsClosedEyes = find(rootView, R.id.percentageQ2ResultsClosedEyes);
    percentageQ3Results = find(rootView, R.id.percentageQ3Results);
    percentageQ3ResultsClosedEyes = find(rootView, R.id.percentageQ3ResultsClosedEyes);
    percentageQ4Results = find(rootView, R.id.percentageQ4Results);
    percentageQ4ResultsClosedEyes = find(rootView, R.id.percentageQ4ResultsClosedEyes);
    swayValue = find(rootView, R.id.swayValue);
    swayValueClosedEyes = find(rootView, R.id.swayValueClosedEyes);
    rmsValue = find(rootView, R.id.rmsValue);
    rmsValueClosedEyes = find(rootView, R.id.rmsValueClosedEyes);
  }

  /**
   * Searches the descendants of rootView. As in a generated bind(), a view that is not found is
   * reported by its resource name.
   */
  @NonNull
  protected static <T extends View> T find(@NonNull View rootView, int id) {
    // T is inferred from the field being assigned. Because generic types are erased, a view with
    // this id but of another class passes here and fails with ClassCastException at that
    // assignment.
    T view = ViewBindings.findChildViewById(rootView, id);
    // Null means no view with this id was found under rootView.
    if (view == null) {
      // getResourceName turns the integer id into a readable package:type/entry name for the
      // message.
      String missingId = rootView.getResources().getResourceName(id);
      // Throwing here ends the constructor, so the subclass's own lookups never run.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Non-null by the check above, which is what lets every field carry @NonNull.
    return view;
  }
}
