package it.dorriza.euleriaapp.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.dorriza.euleriaapp.R;
import it.dorriza.euleriaapp.view.BidirectionalGaugeView;

/**
 * Holds a direct reference to each view with an id in fragment_acquisition_evaluation.
 */
public final class FragmentAcquisitionEvaluationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout avgConstraintLayout;

  @NonNull
  public final ConstraintLayout avgConstraintLayoutLeft;

  @NonNull
  public final ConstraintLayout avgConstraintLayoutRight;

  @NonNull
  public final TextView avgValueTextView;

  @NonNull
  public final TextView avgValueTextViewLeft;

  @NonNull
  public final TextView avgValueTextViewRight;

  @NonNull
  public final TextView bidirectionalAngleLabel;

  @NonNull
  public final ConstraintLayout bidirectionalAngleLayout;

  @NonNull
  public final TextView bidirectionalAnglePauseLabel;

  @NonNull
  public final TextView bidirectionalAnglePauseTime;

  @NonNull
  public final TextView bidirectionalAngleRegistration;

  @NonNull
  public final ImageView bidirectionalAngleRegistrationCircle;

  @NonNull
  public final BidirectionalGaugeView bidirectionalGaugeView;

  @NonNull
  public final TextView btnStart;

  @NonNull
  public final TextView btnStop;

  @NonNull
  public final TextView buttonContinueTryingNoMovement;

  @NonNull
  public final TextView buttonPauseEvaluation;

  @NonNull
  public final TextView buttonRecalibrateNoMovement;

  @NonNull
  public final TextView buttonSaveAndExitNoMovement;

  @NonNull
  public final TextView cancelExitEval;

  @NonNull
  public final TextView closeMenuRepetition;

  @NonNull
  public final TextView confirmRepeatAndResetEval;

  @NonNull
  public final TextView confirmSaveAndExitEval;

  @NonNull
  public final ConstraintLayout constraintNoMovement;

  @NonNull
  public final ConstraintLayout constrintBidirectionalSideLeft;

  @NonNull
  public final ConstraintLayout constrintBidirectionalSideRight;

  @NonNull
  public final ConstraintLayout constrintSideLeft;

  @NonNull
  public final ConstraintLayout constrintSideRight;

  @NonNull
  public final LinearLayout containerLeftRegistration;

  @NonNull
  public final LinearLayout containerNoSideRegistration;

  @NonNull
  public final LinearLayout containerRightRegistration;

  @NonNull
  public final TextView currentEvaluationTextView;

  @NonNull
  public final ConstraintLayout evalMenuInnerPannel;

  @NonNull
  public final ImageView imgRestEval;

  @NonNull
  public final ImageView imgWorkEval;

  @NonNull
  public final TextView innerPannelMsg1;

  @NonNull
  public final TextView innerPannelMsg2;

  @NonNull
  public final ImageView kitImage;

  @NonNull
  public final CoordinatorLayout kitIssue;

  @NonNull
  public final TextView leftAngleLabel;

  @NonNull
  public final TextView leftAnglePauseLabel;

  @NonNull
  public final TextView leftAnglePauseTime;

  @NonNull
  public final TextView leftAngleRegistration;

  @NonNull
  public final TextView leftSideBilateral;

  @NonNull
  public final ConstraintLayout movementLayout;

  @NonNull
  public final TextView movementTextView;

  @NonNull
  public final TextureView movementVideo;

  @NonNull
  public final TextView negative;

  @NonNull
  public final TextView nextMovementEvalButton;

  @NonNull
  public final TextView nextSideEvalButton;

  @NonNull
  public final TextView noSideAngleLabel;

  @NonNull
  public final TextView noSidePauseLabel;

  @NonNull
  public final TextView noSidePauseTime;

  @NonNull
  public final TextView noSideRegistration;

  @NonNull
  public final ConstraintLayout pauseMenuEval;

  @NonNull
  public final TextView pauseTitleEval;

  @NonNull
  public final TextView positive;

  @NonNull
  public final ProgressBar progressBarLeftRegistration;

  @NonNull
  public final ProgressBar progressBarLeftRegistrationFollow;

  @NonNull
  public final ProgressBar progressBarNoSideRegistration;

  @NonNull
  public final ProgressBar progressBarNoSideRegistrationFollow;

  @NonNull
  public final ProgressBar progressBarRightRegistration;

  @NonNull
  public final ProgressBar progressBarRightRegistrationFollow;

  @NonNull
  public final TextView recalibrateButtonEval;

  @NonNull
  public final RecyclerView recyclerEvalValues;

  @NonNull
  public final TextView repetitionNumberTextView;

  @NonNull
  public final TextView resetAndRepeatEval;

  @NonNull
  public final TextView rightAnglePause;

  @NonNull
  public final TextView rightAnglePauseLabel;

  @NonNull
  public final TextView rightAngleRegistration;

  @NonNull
  public final TextView rightLabelAngle;

  @NonNull
  public final TextView rightSideBilateral;

  @NonNull
  public final ConstraintLayout rotationConstraintLeft;

  @NonNull
  public final ConstraintLayout rotationConstraintNoSide;

  @NonNull
  public final ConstraintLayout rotationConstraintRight;

  @NonNull
  public final TextView saveAndExitEval;

  @NonNull
  public final TextView sideTextViewLeft;

  @NonNull
  public final TextView sideTextViewRight;

  @NonNull
  public final ImageView signOfMovementDirection;

  @NonNull
  public final TextView tvAngle;

  private FragmentAcquisitionEvaluationBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout avgConstraintLayout,
      @NonNull ConstraintLayout avgConstraintLayoutLeft,
      @NonNull ConstraintLayout avgConstraintLayoutRight,
      @NonNull TextView avgValueTextView,
      @NonNull TextView avgValueTextViewLeft,
      @NonNull TextView avgValueTextViewRight,
      @NonNull TextView bidirectionalAngleLabel,
      @NonNull ConstraintLayout bidirectionalAngleLayout,
      @NonNull TextView bidirectionalAnglePauseLabel,
      @NonNull TextView bidirectionalAnglePauseTime,
      @NonNull TextView bidirectionalAngleRegistration,
      @NonNull ImageView bidirectionalAngleRegistrationCircle,
      @NonNull BidirectionalGaugeView bidirectionalGaugeView,
      @NonNull TextView btnStart,
      @NonNull TextView btnStop,
      @NonNull TextView buttonContinueTryingNoMovement,
      @NonNull TextView buttonPauseEvaluation,
      @NonNull TextView buttonRecalibrateNoMovement,
      @NonNull TextView buttonSaveAndExitNoMovement,
      @NonNull TextView cancelExitEval,
      @NonNull TextView closeMenuRepetition,
      @NonNull TextView confirmRepeatAndResetEval,
      @NonNull TextView confirmSaveAndExitEval,
      @NonNull ConstraintLayout constraintNoMovement,
      @NonNull ConstraintLayout constrintBidirectionalSideLeft,
      @NonNull ConstraintLayout constrintBidirectionalSideRight,
      @NonNull ConstraintLayout constrintSideLeft,
      @NonNull ConstraintLayout constrintSideRight,
      @NonNull LinearLayout containerLeftRegistration,
      @NonNull LinearLayout containerNoSideRegistration,
      @NonNull LinearLayout containerRightRegistration,
      @NonNull TextView currentEvaluationTextView,
      @NonNull ConstraintLayout evalMenuInnerPannel,
      @NonNull ImageView imgRestEval,
      @NonNull ImageView imgWorkEval,
      @NonNull TextView innerPannelMsg1,
      @NonNull TextView innerPannelMsg2,
      @NonNull ImageView kitImage,
      @NonNull CoordinatorLayout kitIssue,
      @NonNull TextView leftAngleLabel,
      @NonNull TextView leftAnglePauseLabel,
      @NonNull TextView leftAnglePauseTime,
      @NonNull TextView leftAngleRegistration,
      @NonNull TextView leftSideBilateral,
      @NonNull ConstraintLayout movementLayout,
      @NonNull TextView movementTextView,
      @NonNull TextureView movementVideo,
      @NonNull TextView negative,
      @NonNull TextView nextMovementEvalButton,
      @NonNull TextView nextSideEvalButton,
      @NonNull TextView noSideAngleLabel,
      @NonNull TextView noSidePauseLabel,
      @NonNull TextView noSidePauseTime,
      @NonNull TextView noSideRegistration,
      @NonNull ConstraintLayout pauseMenuEval,
      @NonNull TextView pauseTitleEval,
      @NonNull TextView positive,
      @NonNull ProgressBar progressBarLeftRegistration,
      @NonNull ProgressBar progressBarLeftRegistrationFollow,
      @NonNull ProgressBar progressBarNoSideRegistration,
      @NonNull ProgressBar progressBarNoSideRegistrationFollow,
      @NonNull ProgressBar progressBarRightRegistration,
      @NonNull ProgressBar progressBarRightRegistrationFollow,
      @NonNull TextView recalibrateButtonEval,
      @NonNull RecyclerView recyclerEvalValues,
      @NonNull TextView repetitionNumberTextView,
      @NonNull TextView resetAndRepeatEval,
      @NonNull TextView rightAnglePause,
      @NonNull TextView rightAnglePauseLabel,
      @NonNull TextView rightAngleRegistration,
      @NonNull TextView rightLabelAngle,
      @NonNull TextView rightSideBilateral,
      @NonNull ConstraintLayout rotationConstraintLeft,
      @NonNull ConstraintLayout rotationConstraintNoSide,
      @NonNull ConstraintLayout rotationConstraintRight,
      @NonNull TextView saveAndExitEval,
      @NonNull TextView sideTextViewLeft,
      @NonNull TextView sideTextViewRight,
      @NonNull ImageView signOfMovementDirection,
      @NonNull TextView tvAngle) {
    this.rootView = rootView;
    this.avgConstraintLayout = avgConstraintLayout;
    this.avgConstraintLayoutLeft = avgConstraintLayoutLeft;
    this.avgConstraintLayoutRight = avgConstraintLayoutRight;
    this.avgValueTextView = avgValueTextView;
    this.avgValueTextViewLeft = avgValueTextViewLeft;
    this.avgValueTextViewRight = avgValueTextViewRight;
    this.bidirectionalAngleLabel = bidirectionalAngleLabel;
    this.bidirectionalAngleLayout = bidirectionalAngleLayout;
    this.bidirectionalAnglePauseLabel = bidirectionalAnglePauseLabel;
    this.bidirectionalAnglePauseTime = bidirectionalAnglePauseTime;
    this.bidirectionalAngleRegistration = bidirectionalAngleRegistration;
    this.bidirectionalAngleRegistrationCircle = bidirectionalAngleRegistrationCircle;
    this.bidirectionalGaugeView = bidirectionalGaugeView;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.buttonContinueTryingNoMovement = buttonContinueTryingNoMovement;
    this.buttonPauseEvaluation = buttonPauseEvaluation;
    this.buttonRecalibrateNoMovement = buttonRecalibrateNoMovement;
    this.buttonSaveAndExitNoMovement = buttonSaveAndExitNoMovement;
    this.cancelExitEval = cancelExitEval;
    this.closeMenuRepetition = closeMenuRepetition;
    this.confirmRepeatAndResetEval = confirmRepeatAndResetEval;
    this.confirmSaveAndExitEval = confirmSaveAndExitEval;
    this.constraintNoMovement = constraintNoMovement;
    this.constrintBidirectionalSideLeft = constrintBidirectionalSideLeft;
    this.constrintBidirectionalSideRight = constrintBidirectionalSideRight;
    this.constrintSideLeft = constrintSideLeft;
    this.constrintSideRight = constrintSideRight;
    this.containerLeftRegistration = containerLeftRegistration;
    this.containerNoSideRegistration = containerNoSideRegistration;
    this.containerRightRegistration = containerRightRegistration;
    this.currentEvaluationTextView = currentEvaluationTextView;
    this.evalMenuInnerPannel = evalMenuInnerPannel;
    this.imgRestEval = imgRestEval;
    this.imgWorkEval = imgWorkEval;
    this.innerPannelMsg1 = innerPannelMsg1;
    this.innerPannelMsg2 = innerPannelMsg2;
    this.kitImage = kitImage;
    this.kitIssue = kitIssue;
    this.leftAngleLabel = leftAngleLabel;
    this.leftAnglePauseLabel = leftAnglePauseLabel;
    this.leftAnglePauseTime = leftAnglePauseTime;
    this.leftAngleRegistration = leftAngleRegistration;
    this.leftSideBilateral = leftSideBilateral;
    this.movementLayout = movementLayout;
    this.movementTextView = movementTextView;
    this.movementVideo = movementVideo;
    this.negative = negative;
    this.nextMovementEvalButton = nextMovementEvalButton;
    this.nextSideEvalButton = nextSideEvalButton;
    this.noSideAngleLabel = noSideAngleLabel;
    this.noSidePauseLabel = noSidePauseLabel;
    this.noSidePauseTime = noSidePauseTime;
    this.noSideRegistration = noSideRegistration;
    this.pauseMenuEval = pauseMenuEval;
    this.pauseTitleEval = pauseTitleEval;
    this.positive = positive;
    this.progressBarLeftRegistration = progressBarLeftRegistration;
    this.progressBarLeftRegistrationFollow = progressBarLeftRegistrationFollow;
    this.progressBarNoSideRegistration = progressBarNoSideRegistration;
    this.progressBarNoSideRegistrationFollow = progressBarNoSideRegistrationFollow;
    this.progressBarRightRegistration = progressBarRightRegistration;
    this.progressBarRightRegistrationFollow = progressBarRightRegistrationFollow;
    this.recalibrateButtonEval = recalibrateButtonEval;
    this.recyclerEvalValues = recyclerEvalValues;
    this.repetitionNumberTextView = repetitionNumberTextView;
    this.resetAndRepeatEval = resetAndRepeatEval;
    this.rightAnglePause = rightAnglePause;
    this.rightAnglePauseLabel = rightAnglePauseLabel;
    this.rightAngleRegistration = rightAngleRegistration;
    this.rightLabelAngle = rightLabelAngle;
    this.rightSideBilateral = rightSideBilateral;
    this.rotationConstraintLeft = rotationConstraintLeft;
    this.rotationConstraintNoSide = rotationConstraintNoSide;
    this.rotationConstraintRight = rotationConstraintRight;
    this.saveAndExitEval = saveAndExitEval;
    this.sideTextViewLeft = sideTextViewLeft;
    this.sideTextViewRight = sideTextViewRight;
    this.signOfMovementDirection = signOfMovementDirection;
    this.tvAngle = tvAngle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAcquisitionEvaluationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAcquisitionEvaluationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_acquisition_evaluation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAcquisitionEvaluationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avgConstraintLayout;
      ConstraintLayout avgConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (avgConstraintLayout == null) {
        break missingId;
      }

      id = R.id.avgConstraintLayoutLeft;
      ConstraintLayout avgConstraintLayoutLeft = ViewBindings.findChildViewById(rootView, id);
      if (avgConstraintLayoutLeft == null) {
        break missingId;
      }

      id = R.id.avgConstraintLayoutRight;
      ConstraintLayout avgConstraintLayoutRight = ViewBindings.findChildViewById(rootView, id);
      if (avgConstraintLayoutRight == null) {
        break missingId;
      }

      id = R.id.avgValueTextView;
      TextView avgValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (avgValueTextView == null) {
        break missingId;
      }

      id = R.id.avgValueTextViewLeft;
      TextView avgValueTextViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (avgValueTextViewLeft == null) {
        break missingId;
      }

      id = R.id.avgValueTextViewRight;
      TextView avgValueTextViewRight = ViewBindings.findChildViewById(rootView, id);
      if (avgValueTextViewRight == null) {
        break missingId;
      }

      id = R.id.bidirectionalAngleLabel;
      TextView bidirectionalAngleLabel = ViewBindings.findChildViewById(rootView, id);
      if (bidirectionalAngleLabel == null) {
        break missingId;
      }

      id = R.id.bidirectionalAngleLayout;
      ConstraintLayout bidirectionalAngleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bidirectionalAngleLayout == null) {
        break missingId;
      }

      id = R.id.bidirectionalAnglePauseLabel;
      TextView bidirectionalAnglePauseLabel = ViewBindings.findChildViewById(rootView, id);
      if (bidirectionalAnglePauseLabel == null) {
        break missingId;
      }

      id = R.id.bidirectionalAnglePauseTime;
      TextView bidirectionalAnglePauseTime = ViewBindings.findChildViewById(rootView, id);
      if (bidirectionalAnglePauseTime == null) {
        break missingId;
      }

      id = R.id.bidirectionalAngleRegistration;
      TextView bidirectionalAngleRegistration = ViewBindings.findChildViewById(rootView, id);
      if (bidirectionalAngleRegistration == null) {
        break missingId;
      }

      id = R.id.bidirectionalAngleRegistrationCircle;
      ImageView bidirectionalAngleRegistrationCircle = ViewBindings.findChildViewById(rootView, id);
      if (bidirectionalAngleRegistrationCircle == null) {
        break missingId;
      }

      id = R.id.bidirectionalGaugeView;
      BidirectionalGaugeView bidirectionalGaugeView = ViewBindings.findChildViewById(rootView, id);
      if (bidirectionalGaugeView == null) {
        break missingId;
      }

      id = R.id.btnStart;
      TextView btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btnStop;
      TextView btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.button_continue_trying_no_movement;
      TextView buttonContinueTryingNoMovement = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinueTryingNoMovement == null) {
        break missingId;
      }

      id = R.id.button_pause_evaluation;
      TextView buttonPauseEvaluation = ViewBindings.findChildViewById(rootView, id);
      if (buttonPauseEvaluation == null) {
        break missingId;
      }

      id = R.id.button_recalibrate_no_movement;
      TextView buttonRecalibrateNoMovement = ViewBindings.findChildViewById(rootView, id);
      if (buttonRecalibrateNoMovement == null) {
        break missingId;
      }

      id = R.id.button_save_and_exit_no_movement;
      TextView buttonSaveAndExitNoMovement = ViewBindings.findChildViewById(rootView, id);
      if (buttonSaveAndExitNoMovement == null) {
        break missingId;
      }

      id = R.id.cancel_exit_eval;
      TextView cancelExitEval = ViewBindings.findChildViewById(rootView, id);
      if (cancelExitEval == null) {
        break missingId;
      }

      id = R.id.close_menu_repetition;
      TextView closeMenuRepetition = ViewBindings.findChildViewById(rootView, id);
      if (closeMenuRepetition == null) {
        break missingId;
      }

      id = R.id.confirm_repeat_and_reset_eval;
      TextView confirmRepeatAndResetEval = ViewBindings.findChildViewById(rootView, id);
      if (confirmRepeatAndResetEval == null) {
        break missingId;
      }

      id = R.id.confirm_save_and_exit_eval;
      TextView confirmSaveAndExitEval = ViewBindings.findChildViewById(rootView, id);
      if (confirmSaveAndExitEval == null) {
        break missingId;
      }

      id = R.id.constraintNoMovement;
      ConstraintLayout constraintNoMovement = ViewBindings.findChildViewById(rootView, id);
      if (constraintNoMovement == null) {
        break missingId;
      }

      id = R.id.constrintBidirectionalSideLeft;
      ConstraintLayout constrintBidirectionalSideLeft = ViewBindings.findChildViewById(rootView, id);
      if (constrintBidirectionalSideLeft == null) {
        break missingId;
      }

      id = R.id.constrintBidirectionalSideRight;
      ConstraintLayout constrintBidirectionalSideRight = ViewBindings.findChildViewById(rootView, id);
      if (constrintBidirectionalSideRight == null) {
        break missingId;
      }

      id = R.id.constrintSideLeft;
      ConstraintLayout constrintSideLeft = ViewBindings.findChildViewById(rootView, id);
      if (constrintSideLeft == null) {
        break missingId;
      }

      id = R.id.constrintSideRight;
      ConstraintLayout constrintSideRight = ViewBindings.findChildViewById(rootView, id);
      if (constrintSideRight == null) {
        break missingId;
      }

      id = R.id.containerLeftRegistration;
      LinearLayout containerLeftRegistration = ViewBindings.findChildViewById(rootView, id);
      if (containerLeftRegistration == null) {
        break missingId;
      }

      id = R.id.containerNoSideRegistration;
      LinearLayout containerNoSideRegistration = ViewBindings.findChildViewById(rootView, id);
      if (containerNoSideRegistration == null) {
        break missingId;
      }

      id = R.id.containerRightRegistration;
      LinearLayout containerRightRegistration = ViewBindings.findChildViewById(rootView, id);
      if (containerRightRegistration == null) {
        break missingId;
      }

      id = R.id.currentEvaluationTextView;
      TextView currentEvaluationTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentEvaluationTextView == null) {
        break missingId;
      }

      id = R.id.evalMenuInnerPannel;
      ConstraintLayout evalMenuInnerPannel = ViewBindings.findChildViewById(rootView, id);
      if (evalMenuInnerPannel == null) {
        break missingId;
      }

      id = R.id.imgRestEval;
      ImageView imgRestEval = ViewBindings.findChildViewById(rootView, id);
      if (imgRestEval == null) {
        break missingId;
      }

      id = R.id.imgWorkEval;
      ImageView imgWorkEval = ViewBindings.findChildViewById(rootView, id);
      if (imgWorkEval == null) {
        break missingId;
      }

      id = R.id.innerPannelMsg1;
      TextView innerPannelMsg1 = ViewBindings.findChildViewById(rootView, id);
      if (innerPannelMsg1 == null) {
        break missingId;
      }

      id = R.id.innerPannelMsg2;
      TextView innerPannelMsg2 = ViewBindings.findChildViewById(rootView, id);
      if (innerPannelMsg2 == null) {
        break missingId;
      }

      id = R.id.kitImage;
      ImageView kitImage = ViewBindings.findChildViewById(rootView, id);
      if (kitImage == null) {
        break missingId;
      }

      id = R.id.kitIssue;
      CoordinatorLayout kitIssue = ViewBindings.findChildViewById(rootView, id);
      if (kitIssue == null) {
        break missingId;
      }

      id = R.id.leftAngleLabel;
      TextView leftAngleLabel = ViewBindings.findChildViewById(rootView, id);
      if (leftAngleLabel == null) {
        break missingId;
      }

      id = R.id.leftAnglePauseLabel;
      TextView leftAnglePauseLabel = ViewBindings.findChildViewById(rootView, id);
      if (leftAnglePauseLabel == null) {
        break missingId;
      }

      id = R.id.leftAnglePauseTime;
      TextView leftAnglePauseTime = ViewBindings.findChildViewById(rootView, id);
      if (leftAnglePauseTime == null) {
        break missingId;
      }

      id = R.id.leftAngleRegistration;
      TextView leftAngleRegistration = ViewBindings.findChildViewById(rootView, id);
      if (leftAngleRegistration == null) {
        break missingId;
      }

      id = R.id.leftSideBilateral;
      TextView leftSideBilateral = ViewBindings.findChildViewById(rootView, id);
      if (leftSideBilateral == null) {
        break missingId;
      }

      id = R.id.movementLayout;
      ConstraintLayout movementLayout = ViewBindings.findChildViewById(rootView, id);
      if (movementLayout == null) {
        break missingId;
      }

      id = R.id.movementTextView;
      TextView movementTextView = ViewBindings.findChildViewById(rootView, id);
      if (movementTextView == null) {
        break missingId;
      }

      id = R.id.movementVideo;
      TextureView movementVideo = ViewBindings.findChildViewById(rootView, id);
      if (movementVideo == null) {
        break missingId;
      }

      id = R.id.negative;
      TextView negative = ViewBindings.findChildViewById(rootView, id);
      if (negative == null) {
        break missingId;
      }

      id = R.id.nextMovementEvalButton;
      TextView nextMovementEvalButton = ViewBindings.findChildViewById(rootView, id);
      if (nextMovementEvalButton == null) {
        break missingId;
      }

      id = R.id.nextSideEvalButton;
      TextView nextSideEvalButton = ViewBindings.findChildViewById(rootView, id);
      if (nextSideEvalButton == null) {
        break missingId;
      }

      id = R.id.noSideAngleLabel;
      TextView noSideAngleLabel = ViewBindings.findChildViewById(rootView, id);
      if (noSideAngleLabel == null) {
        break missingId;
      }

      id = R.id.noSidePauseLabel;
      TextView noSidePauseLabel = ViewBindings.findChildViewById(rootView, id);
      if (noSidePauseLabel == null) {
        break missingId;
      }

      id = R.id.noSidePauseTime;
      TextView noSidePauseTime = ViewBindings.findChildViewById(rootView, id);
      if (noSidePauseTime == null) {
        break missingId;
      }

      id = R.id.noSideRegistration;
      TextView noSideRegistration = ViewBindings.findChildViewById(rootView, id);
      if (noSideRegistration == null) {
        break missingId;
      }

      id = R.id.pauseMenuEval;
      ConstraintLayout pauseMenuEval = ViewBindings.findChildViewById(rootView, id);
      if (pauseMenuEval == null) {
        break missingId;
      }

      id = R.id.pauseTitleEval;
      TextView pauseTitleEval = ViewBindings.findChildViewById(rootView, id);
      if (pauseTitleEval == null) {
        break missingId;
      }

      id = R.id.positive;
      TextView positive = ViewBindings.findChildViewById(rootView, id);
      if (positive == null) {
        break missingId;
      }

      id = R.id.progressBarLeftRegistration;
      ProgressBar progressBarLeftRegistration = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLeftRegistration == null) {
        break missingId;
      }

      id = R.id.progressBarLeftRegistrationFollow;
      ProgressBar progressBarLeftRegistrationFollow = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLeftRegistrationFollow == null) {
        break missingId;
      }

      id = R.id.progressBarNoSideRegistration;
      ProgressBar progressBarNoSideRegistration = ViewBindings.findChildViewById(rootView, id);
      if (progressBarNoSideRegistration == null) {
        break missingId;
      }

      id = R.id.progressBarNoSideRegistrationFollow;
      ProgressBar progressBarNoSideRegistrationFollow = ViewBindings.findChildViewById(rootView, id);
      if (progressBarNoSideRegistrationFollow == null) {
        break missingId;
      }

      id = R.id.progressBarRightRegistration;
      ProgressBar progressBarRightRegistration = ViewBindings.findChildViewById(rootView, id);
      if (progressBarRightRegistration == null) {
        break missingId;
      }

      id = R.id.progressBarRightRegistrationFollow;
      ProgressBar progressBarRightRegistrationFollow = ViewBindings.findChildViewById(rootView, id);
      if (progressBarRightRegistrationFollow == null) {
        break missingId;
      }

      id = R.id.recalibrate_button_eval;
      TextView recalibrateButtonEval = ViewBindings.findChildViewById(rootView, id);
      if (recalibrateButtonEval == null) {
        break missingId;
      }

      id = R.id.recyclerEvalValues;
      RecyclerView recyclerEvalValues = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEvalValues == null) {
        break missingId;
      }

      id = R.id.repetitionNumberTextView;
      TextView repetitionNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (repetitionNumberTextView == null) {
        break missingId;
      }

      id = R.id.resetAndRepeatEval;
      TextView resetAndRepeatEval = ViewBindings.findChildViewById(rootView, id);
      if (resetAndRepeatEval == null) {
        break missingId;
      }

      id = R.id.rightAnglePause;
      TextView rightAnglePause = ViewBindings.findChildViewById(rootView, id);
      if (rightAnglePause == null) {
        break missingId;
      }

      id = R.id.rightAnglePauseLabel;
      TextView rightAnglePauseLabel = ViewBindings.findChildViewById(rootView, id);
      if (rightAnglePauseLabel == null) {
        break missingId;
      }

      id = R.id.rightAngleRegistration;
      TextView rightAngleRegistration = ViewBindings.findChildViewById(rootView, id);
      if (rightAngleRegistration == null) {
        break missingId;
      }

      id = R.id.rightLabelAngle;
      TextView rightLabelAngle = ViewBindings.findChildViewById(rootView, id);
      if (rightLabelAngle == null) {
        break missingId;
      }

      id = R.id.rightSideBilateral;
      TextView rightSideBilateral = ViewBindings.findChildViewById(rootView, id);
      if (rightSideBilateral == null) {
        break missingId;
      }

      id = R.id.rotationConstraintLeft;
      ConstraintLayout rotationConstraintLeft = ViewBindings.findChildViewById(rootView, id);
      if (rotationConstraintLeft == null) {
        break missingId;
      }

      id = R.id.rotationConstraintNoSide;
      ConstraintLayout rotationConstraintNoSide = ViewBindings.findChildViewById(rootView, id);
      if (rotationConstraintNoSide == null) {
        break missingId;
      }

      id = R.id.rotationConstraintRight;
      ConstraintLayout rotationConstraintRight = ViewBindings.findChildViewById(rootView, id);
      if (rotationConstraintRight == null) {
        break missingId;
      }

      id = R.id.saveAndExitEval;
      TextView saveAndExitEval = ViewBindings.findChildViewById(rootView, id);
      if (saveAndExitEval == null) {
        break missingId;
      }

      id = R.id.sideTextViewLeft;
      TextView sideTextViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (sideTextViewLeft == null) {
        break missingId;
      }

      id = R.id.sideTextViewRight;
      TextView sideTextViewRight = ViewBindings.findChildViewById(rootView, id);
      if (sideTextViewRight == null) {
        break missingId;
      }

      id = R.id.signOfMovementDirection;
      ImageView signOfMovementDirection = ViewBindings.findChildViewById(rootView, id);
      if (signOfMovementDirection == null) {
        break missingId;
      }

      id = R.id.tvAngle;
      TextView tvAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvAngle == null) {
        break missingId;
      }

      return new FragmentAcquisitionEvaluationBinding((FrameLayout) rootView, avgConstraintLayout, avgConstraintLayoutLeft, avgConstraintLayoutRight, avgValueTextView, avgValueTextViewLeft, avgValueTextViewRight, bidirectionalAngleLabel, bidirectionalAngleLayout, bidirectionalAnglePauseLabel, bidirectionalAnglePauseTime, bidirectionalAngleRegistration, bidirectionalAngleRegistrationCircle, bidirectionalGaugeView, btnStart, btnStop, buttonContinueTryingNoMovement, buttonPauseEvaluation, buttonRecalibrateNoMovement, buttonSaveAndExitNoMovement, cancelExitEval, closeMenuRepetition, confirmRepeatAndResetEval, confirmSaveAndExitEval, constraintNoMovement, constrintBidirectionalSideLeft, constrintBidirectionalSideRight, constrintSideLeft, constrintSideRight, containerLeftRegistration, containerNoSideRegistration, containerRightRegistration, currentEvaluationTextView, evalMenuInnerPannel, imgRestEval, imgWorkEval, innerPannelMsg1, innerPannelMsg2, kitImage, kitIssue, leftAngleLabel, leftAnglePauseLabel, leftAnglePauseTime, leftAngleRegistration, leftSideBilateral, movementLayout, movementTextView, movementVideo, negative, nextMovementEvalButton, nextSideEvalButton, noSideAngleLabel, noSidePauseLabel, noSidePauseTime, noSideRegistration, pauseMenuEval, pauseTitleEval, positive, progressBarLeftRegistration, progressBarLeftRegistrationFollow, progressBarNoSideRegistration, progressBarNoSideRegistrationFollow, progressBarRightRegistration, progressBarRightRegistrationFollow, recalibrateButtonEval, recyclerEvalValues, repetitionNumberTextView, resetAndRepeatEval, rightAnglePause, rightAnglePauseLabel, rightAngleRegistration, rightLabelAngle, rightSideBilateral, rotationConstraintLeft, rotationConstraintNoSide, rotationConstraintRight, saveAndExitEval, sideTextViewLeft, sideTextViewRight, signOfMovementDirection, tvAngle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
