/*
 * Presents a bottom-sheet dialog with two rows, one each for east and west zone train fares.
 * onCreateDialog supplies a BottomSheetDialog, onCreateView inflates the layout, and onViewCreated
 * wires the rows. A click on a row logs an event, dismisses the sheet and opens the train tickets
 * screen with that zone's title and its URL from the session manager's shared preferences. show is
 * overridden to commit even after the host has saved its state.
 */
package hiver.farecalculator.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.utils.AppNavigator;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareUtils;

/**
 * Class Name - Train Bottom Sheet
 * Description - Class used to show up bottom sheet, representing East & West zone.
 *
 */
public class TrainBottomSheet extends AppCompatDialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Returning a BottomSheetDialog in place of the default dialog gives the sheet behaviour, and
    // the view from onCreateView is placed inside it.
    return new BottomSheetDialog(getContext());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // attachToRoot is false because the dialog fragment adds the returned view to its dialog
    // itself.
    return inflater.inflate(R.layout.fragment_home_bottom_sheet, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    initView(view);
  }

  /**
   * commitAllowingStateLoss lets the sheet be added even after the host has saved its state, where
   * a plain commit would throw; the cost is that the sheet may not come back on restore. Any
   * IllegalStateException still raised is printed and reported instead of crashing the app.
   */
  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      FragmentTransaction ft = manager.beginTransaction();
      ft.add(this, tag);
      ft.commitAllowingStateLoss();
    } catch (IllegalStateException e) {
      FareUtils.printStackTrace(e);
      FareApplication.getInstance().trackException(e);
    }

  }

  private void initView(View view) {
    RelativeLayout rlEast = (RelativeLayout) view.findViewById(R.id.rlFareEast);
    RelativeLayout rlWest = (RelativeLayout) view.findViewById(R.id.rlFareWest);
    TextView tvEast = (TextView) view.findViewById(R.id.tvFareEast);
    TextView tvWest = (TextView) view.findViewById(R.id.tvFareWest);

    tvEast.setText(R.string.train_fare_east);
    tvWest.setText(R.string.train_fare_west);

    rlEast.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.getInstance(getActivity()).trackEvent(EventTracker.EVENT_TRAIN_EAST_ZONE_CLICKED);
        // The sheet is dismissed before navigation so it is not left open under the tickets
        // screen; the west row follows the same order.
        dismiss();
        AppNavigator.navigateToTrainTickets(getContext(), getString(R.string.train_fare_east),
          FareApplication.getInstance().getSessionManager().getTrainEastZoneUrlFromSharedPreferences());
      }
    });

    rlWest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.getInstance(getActivity()).trackEvent(EventTracker.EVENT_TRAIN_WEST_ZONE_CLICK_CLICKED);
        dismiss();
        AppNavigator.navigateToTrainTickets(getContext(), getString(R.string.train_fare_west),
          FareApplication.getInstance().getSessionManager().getTrainWestZoneUrlFromSharedPreferences());
      }
    });
  }
}
