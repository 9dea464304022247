/*
 * Wraps the view tree of the fragment_calibration_evaluation layout so callers reach its root
 * FrameLayout and its child views through final fields instead of repeated id lookups. Both
 * inflate overloads lead to bind, which finds each required view by id in a fixed order and passes
 * them all to the private constructor. A lookup that finds nothing ends binding with a
 * NullPointerException that names the missing id. A binding only holds references, so its views
 * belong to the tree that was inflated or passed in.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.dorriza.euleriaapp.R;

/**
 * Instances can only come from bind, so every public view field refers to a view that was found
 * under the same root.
 */
public final class FragmentCalibrationEvaluationBinding implements ViewBinding {
  /**
   * This is the view handed to bind, cast to FrameLayout, so binding fails with a
   * ClassCastException if the layout root is another type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView calibrationButtonCalibEval;

  @NonNull
  public final ConstraintLayout constraintLSensor1CalibEval;

  @NonNull
  public final ConstraintLayout constraintMessage;

  @NonNull
  public final ConstraintLayout constraintSensor2CalibEval;

  @NonNull
  public final TextView evaluationSideTextView;

  @NonNull
  public final TextView goToSettingsButtonCalibEval;

  @NonNull
  public final Guideline guideline35;

  @NonNull
  public final Guideline guideline36;

  @NonNull
  public final TextView messageInEvaluation;

  @NonNull
  public final ImageView sensor1ImgCaliLayout1CalibEval;

  @NonNull
  public final CardView sensor1ImgCalibEval;

  @NonNull
  public final ImageView sensor2ImgCaliLayout2CalibEval;

  @NonNull
  public final CardView sensor2ImgCalibEval;

  @NonNull
  public final CardView sensorsImgCaliCalibEval;

  @NonNull
  public final ImageView sensorsImgCaliLayoutCalibEval;

  @NonNull
  public final TextView textView1CalibEval;

  @NonNull
  public final TextView textViewEvaluationBodyPart;

  @NonNull
  public final TextView textViewStartingPos;

  @NonNull
  public final TextView textViwSensorPostion;

  @NonNull
  public final TextView textVsensor1CalibEval;

  @NonNull
  public final TextView textVsensor2CalibEval;

  /**
   * Bound to its own id, separate from textVsensor2CalibEval's, so both ids must be present for
   * binding to succeed.
   */
  @NonNull
  public final TextView textVsesnsor2CalibEval;

  /**
   * This constructor is private and does no null checks of its own; it relies on bind having
   * rejected every missing view before it is called.
   */
  private FragmentCalibrationEvaluationBinding(@NonNull FrameLayout rootView,
      @NonNull TextView calibrationButtonCalibEval,
      @NonNull ConstraintLayout constraintLSensor1CalibEval,
      @NonNull ConstraintLayout constraintMessage,
      @NonNull ConstraintLayout constraintSensor2CalibEval,
      @NonNull TextView evaluationSideTextView, @NonNull TextView goToSettingsButtonCalibEval,
      @NonNull Guideline guideline35, @NonNull Guideline guideline36,
      @NonNull TextView messageInEvaluation,
      @NonNull ImageView sensor1ImgCaliLayout1CalibEval, @NonNull CardView sensor1ImgCalibEval,
      @NonNull ImageView sensor2ImgCaliLayout2CalibEval, @NonNull CardView sensor2ImgCalibEval,
      @NonNull CardView sensorsImgCaliCalibEval, @NonNull ImageView sensorsImgCaliLayoutCalibEval,
      @NonNull TextView textView1CalibEval, @NonNull TextView textViewEvaluationBodyPart,
      @NonNull TextView textViewStartingPos, @NonNull TextView textViwSensorPostion,
      @NonNull TextView textVsensor1CalibEval, @NonNull TextView textVsensor2CalibEval,
      @NonNull TextView textVsesnsor2CalibEval) {
    this.rootView = rootView;
    this.calibrationButtonCalibEval = calibrationButtonCalibEval;
    this.constraintLSensor1CalibEval = constraintLSensor1CalibEval;
    this.constraintMessage = constraintMessage;
    this.constraintSensor2CalibEval = constraintSensor2CalibEval;
    this.evaluationSideTextView = evaluationSideTextView;
    this.goToSettingsButtonCalibEval = goToSettingsButtonCalibEval;
    this.guideline35 = guideline35;
    this.guideline36 = guideline36;
    this.messageInEvaluation = messageInEvaluation;
    this.sensor1ImgCaliLayout1CalibEval = sensor1ImgCaliLayout1CalibEval;
    this.sensor1ImgCalibEval = sensor1ImgCalibEval;
    this.sensor2ImgCaliLayout2CalibEval = sensor2ImgCaliLayout2CalibEval;
    this.sensor2ImgCalibEval = sensor2ImgCalibEval;
    this.sensorsImgCaliCalibEval = sensorsImgCaliCalibEval;
    this.sensorsImgCaliLayoutCalibEval = sensorsImgCaliLayoutCalibEval;
    this.textView1CalibEval = textView1CalibEval;
    this.textViewEvaluationBodyPart = textViewEvaluationBodyPart;
    this.textViewStartingPos = textViewStartingPos;
    this.textViwSensorPostion = textViwSensorPostion;
    this.textVsensor1CalibEval = textVsensor1CalibEval;
    this.textVsensor2CalibEval = textVsensor2CalibEval;
    this.textVsesnsor2CalibEval = textVsesnsor2CalibEval;
  }

  /**
   * Returns the same FrameLayout given to bind; the return type is narrowed from ViewBinding's
   * View so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the new tree is left detached and the root's layout
   * parameters are not resolved against any parent.
   */
  @NonNull
  public static FragmentCalibrationEvaluationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCalibrationEvaluationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, so the parent is used only to build the root's layout parameters;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.fragment_calibration_evaluation, parent, false);
    // When attachToParent is true the parent must not be null, or the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so the returned object describes the tree as it now sits
    // in the parent.
    return bind(root);
  }

  /**
   * rootView should be the root of this layout. Views are looked up with
   * ViewBindings.findChildViewById, which searches below rootView, not rootView itself. Checks run
   * in field order and stop at the first miss, so that miss decides the error: if both guideline35
   * and textView1CalibEval are absent, only guideline35 is reported.
   */
  @NonNull
  public static FragmentCalibrationEvaluationBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block and is reported by its id below.
    int id;
    // A break from this labelled block skips the constructor call and continues at the error path,
    // with id still holding the id that failed.
    missingId: {
      // id is set before each lookup so that it always names the view being searched for when a
      // break happens.
      id = R.id.calibrationButtonCalibEval;
      TextView calibrationButtonCalibEval = ViewBindings.findChildViewById(rootView, id);
      if (calibrationButtonCalibEval == null) {
        break missingId;
      }

      id = R.id.constraintLSensor1CalibEval;
      ConstraintLayout constraintLSensor1CalibEval = ViewBindings.findChildViewById(rootView, id);
      if (constraintLSensor1CalibEval == null) {
        break missingId;
      }

      id = R.id.constraintMessage;
      ConstraintLayout constraintMessage = ViewBindings.findChildViewById(rootView, id);
      if (constraintMessage == null) {
        break missingId;
      }

      id = R.id.constraintSensor2CalibEval;
      ConstraintLayout constraintSensor2CalibEval = ViewBindings.findChildViewById(rootView, id);
      if (constraintSensor2CalibEval == null) {
        break missingId;
      }

      id = R.id.evaluationSideTextView;
      TextView evaluationSideTextView = ViewBindings.findChildViewById(rootView, id);
      if (evaluationSideTextView == null) {
        break missingId;
      }

      id = R.id.go_to_settings_buttonCalibEval;
      TextView goToSettingsButtonCalibEval = ViewBindings.findChildViewById(rootView, id);
      if (goToSettingsButtonCalibEval == null) {
        break missingId;
      }

      id = R.id.guideline35;
      // Guideline is a ConstraintLayout helper, but it is still matched by id like the other
      // views, so a missing guideline stops binding as well.
      Guideline guideline35 = ViewBindings.findChildViewById(rootView, id);
      if (guideline35 == null) {
        break missingId;
      }

      id = R.id.guideline36;
      Guideline guideline36 = ViewBindings.findChildViewById(rootView, id);
      if (guideline36 == null) {
        break missingId;
      }

      id = R.id.messageInEvaluation;
      TextView messageInEvaluation = ViewBindings.findChildViewById(rootView, id);
      if (messageInEvaluation == null) {
        break missingId;
      }

      id = R.id.sensor1_img_cali_layout1CalibEval;
      ImageView sensor1ImgCaliLayout1CalibEval = ViewBindings.findChildViewById(rootView, id);
      if (sensor1ImgCaliLayout1CalibEval == null) {
        break missingId;
      }

      id = R.id.sensor1_img_calibEval;
      CardView sensor1ImgCalibEval = ViewBindings.findChildViewById(rootView, id);
      if (sensor1ImgCalibEval == null) {
        break missingId;
      }

      id = R.id.sensor2_img_cali_layout2CalibEval;
      ImageView sensor2ImgCaliLayout2CalibEval = ViewBindings.findChildViewById(rootView, id);
      if (sensor2ImgCaliLayout2CalibEval == null) {
        break missingId;
      }

      id = R.id.sensor2_img_calibEval;
      CardView sensor2ImgCalibEval = ViewBindings.findChildViewById(rootView, id);
      if (sensor2ImgCalibEval == null) {
        break missingId;
      }

      id = R.id.sensors_img_caliCalibEval;
      CardView sensorsImgCaliCalibEval = ViewBindings.findChildViewById(rootView, id);
      if (sensorsImgCaliCalibEval == null) {
        break missingId;
      }

      id = R.id.sensors_img_cali_layoutCalibEval;
      ImageView sensorsImgCaliLayoutCalibEval = ViewBindings.findChildViewById(rootView, id);
      if (sensorsImgCaliLayoutCalibEval == null) {
        break missingId;
      }

      id = R.id.textView1CalibEval;
      TextView textView1CalibEval = ViewBindings.findChildViewById(rootView, id);
      if (textView1CalibEval == null) {
        break missingId;
      }

      id = R.id.textViewEvaluationBodyPart;
      TextView textViewEvaluationBodyPart = ViewBindings.findChildViewById(rootView, id);
      if (textViewEvaluationBodyPart == null) {
        break missingId;
      }

      id = R.id.textViewStartingPos;
      TextView textViewStartingPos = ViewBindings.findChildViewById(rootView, id);
      if (textViewStartingPos == null) {
        break missingId;
      }

      id = R.id.textViwSensorPostion;
      TextView textViwSensorPostion = ViewBindings.findChildViewById(rootView, id);
      if (textViwSensorPostion == null) {
        break missingId;
      }

      id = R.id.textVsensor1CalibEval;
      TextView textVsensor1CalibEval = ViewBindings.findChildViewById(rootView, id);
      if (textVsensor1CalibEval == null) {
        break missingId;
      }

      id = R.id.textVsensor2CalibEval;
      TextView textVsensor2CalibEval = ViewBindings.findChildViewById(rootView, id);
      if (textVsensor2CalibEval == null) {
        break missingId;
      }

      id = R.id.textVsesnsor2CalibEval;
      TextView textVsesnsor2CalibEval = ViewBindings.findChildViewById(rootView, id);
      if (textVsesnsor2CalibEval == null) {
        break missingId;
      }

      // This point is reached only when all lookups succeeded. The cast to FrameLayout is the only
      // type check on the root itself.
      return new FragmentCalibrationEvaluationBinding((FrameLayout) rootView,
          calibrationButtonCalibEval, constraintLSensor1CalibEval, constraintMessage,
          constraintSensor2CalibEval, evaluationSideTextView, goToSettingsButtonCalibEval,
          guideline35, guideline36, messageInEvaluation, sensor1ImgCaliLayout1CalibEval,
          sensor1ImgCalibEval, sensor2ImgCaliLayout2CalibEval, sensor2ImgCalibEval,
          sensorsImgCaliCalibEval, sensorsImgCaliLayoutCalibEval, textView1CalibEval,
          textViewEvaluationBodyPart, textViewStartingPos, textViwSensorPostion,
          textVsensor1CalibEval, textVsensor2CalibEval, textVsesnsor2CalibEval);
    }
    // getResourceName gives the full "package:type/entry" name, so the message reads like
    // "...:id/guideline35" rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException and not returned as null, so callers never
    // get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
