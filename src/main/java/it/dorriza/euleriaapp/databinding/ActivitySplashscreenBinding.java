/*
 * Binds the six views with ids in the activity_splashscreen layout to final fields. Both inflate
 * methods build the view tree and pass its root to bind, which looks up each id in turn. bind then
 * either throws, naming the first id it could not find, or builds the binding through the private
 * constructor. getRoot returns the root ConstraintLayout that every field was found under.
 */
package it.dorriza.euleriaapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.dorriza.euleriaapp.R;

/**
 * Holds a direct reference to each view with an id in activity_splashscreen.
 */
public final class ActivitySplashscreenBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; bind casts it to ConstraintLayout only after every
   * lookup has succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull
  public final Button appUpdateButton;
  @NonNull
  public final Button appUpdateLaterButton;
  @NonNull
  public final ConstraintLayout constraintDownload;
  @NonNull
  public final ConstraintLayout constraintProgressDownload;
  @NonNull
  public final ProgressBar progressBar2;
  @NonNull
  public final TextView progressDownloadText2;
  /**
   * Private, so bind is the only way to create an instance, and each argument has already passed
   * its null check.
   */
  private ActivitySplashscreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button appUpdateButton,
      @NonNull Button appUpdateLaterButton,
      @NonNull ConstraintLayout constraintDownload,
      @NonNull ConstraintLayout constraintProgressDownload,
      @NonNull ProgressBar progressBar2,
      @NonNull TextView progressDownloadText2) {
    this.rootView = rootView;
    this.appUpdateButton = appUpdateButton;
    this.appUpdateLaterButton = appUpdateLaterButton;
    this.constraintDownload = constraintDownload;
    this.constraintProgressDownload = constraintProgressDownload;
    this.progressBar2 = progressBar2;
    this.progressDownloadText2 = progressDownloadText2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves the root detached and without LayoutParams from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than parent.
    // When attachToParent is true, parent must be non-null, or the addView below throws.
    View root = inflater.inflate(R.layout.activity_splashscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashscreenBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still holding the missing view's id. Example:
    // if every view is present except progressBar2, the break leaves id equal to
    // R.id.progressBar2, and the message names that resource.
    missingId: {
      id = R.id.appUpdateButton;
      Button appUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateButton == null) {
        break missingId;
      }

      id = R.id.appUpdateLaterButton;
      Button appUpdateLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateLaterButton == null) {
        break missingId;
      }

      id = R.id.constraintDownload;
      ConstraintLayout constraintDownload = ViewBindings.findChildViewById(rootView, id);
      if (constraintDownload == null) {
        break missingId;
      }

      id = R.id.constraintProgressDownload;
      ConstraintLayout constraintProgressDownload = ViewBindings.findChildViewById(rootView, id);
      if (constraintProgressDownload == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.progressDownloadText2;
      TextView progressDownloadText2 = ViewBindings.findChildViewById(rootView, id);
      if (progressDownloadText2 == null) {
        break missingId;
      }

      return new ActivitySplashscreenBinding((ConstraintLayout) rootView, appUpdateButton, appUpdateLaterButton, constraintDownload, constraintProgressDownload, progressBar2, progressDownloadText2);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
