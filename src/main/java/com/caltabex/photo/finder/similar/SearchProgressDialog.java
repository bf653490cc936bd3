package com.caltabex.photo.finder.similar;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog. Reject "search requests" from user search interface
 */
public class SearchProgressDialog extends ProgressDialog {

  public SearchProgressDialog(Context context) {
    super(context);
  }

  /**
   * Returning false keeps the search key from opening search UI over the dialog.
   */
  @Override
  public boolean onSearchRequested() {
    return false;
  }
}
