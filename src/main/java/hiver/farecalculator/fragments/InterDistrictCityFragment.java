/*
 * Shows a searchable list of inter-district bus routes in a centered dialog. newInstance stores
 * the route list as JSON in the fragment arguments, and onCreate parses it twice into a full list
 * and a working list. The adapter is bound to the working list, and each edit of the search box
 * rebuilds that list in place from the full one by case-insensitive name match. Route clicks go to
 * the host activity, which must be an InterBusActivity or the cast in initView throws. Each time
 * the dialog resumes, its window is sized to 95% of the screen width.
 */
package hiver.farecalculator.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hiver.farecalculator.R;
import hiver.farecalculator.adapters.InterCityAdapter;
import hiver.farecalculator.entity.InterBusRouteEntity;
import hiver.farecalculator.ui.interbus.view.InterBusActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Class name - InterDistrictCityFragment
 * Description - This fragment is used to show routes for inter district bus route
 * This is used in Inter Bus Activity
 *
 */
public class InterDistrictCityFragment extends DialogFragment {

  /**
   * Master list, never changed after onCreate; every filter pass reads from it.
   */
  private ArrayList<InterBusRouteEntity> routeEntities;
  /**
   * The adapter holds this exact list object, so it is cleared and refilled in place; reassigning
   * it would leave the adapter showing a stale list.
   */
  private ArrayList<InterBusRouteEntity> tempEntities;

  private EditText edtSearch;
  private RecyclerView rvCity;

  private InterCityAdapter.OnCityClicked onCityClicked;

  private void initView(View view) {
    edtSearch = (EditText) view.findViewById(R.id.edtSearch);
    rvCity = (RecyclerView) view.findViewById(R.id.rvCity);
    onCityClicked = (InterBusActivity) getActivity();
  }


  public static InterDistrictCityFragment newInstance(ArrayList<InterBusRouteEntity> routes) {
    InterDistrictCityFragment fragment = new InterDistrictCityFragment();
    Bundle args = new Bundle();
    Gson gson = new Gson();
    // Storing the routes in the arguments lets the fragment rebuild its lists from them in
    // onCreate, including when the system recreates it.
    args.putString("routes", gson.toJson(routes));
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String routesStr = getArguments().getString("routes");
    Gson gson = new Gson();
    Type type = new TypeToken<ArrayList<InterBusRouteEntity>>() {}.getType();
    // Two separate copies: the full list and the filtered list shown by the adapter
    routeEntities = gson.fromJson(routesStr, type);
    tempEntities = gson.fromJson(routesStr, type);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Before the view exists: the dialog takes it as content right after this method returns.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    View view = inflater.inflate(R.layout.fragment_inter_city, container);
    initView(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
    rvCity.setLayoutManager(mLinearLayoutManager);
    final InterCityAdapter adapter = new InterCityAdapter(getActivity(), tempEntities, onCityClicked);
    rvCity.setAdapter(adapter);
    edtSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Clearing first and rebuilding from routeEntities means each keystroke filters the full
        // list, so deleting characters brings earlier matches back. With routes "Pune" and
        // "Nashik", typing "pu" keeps only Pune, and clearing the box adds both back.
        tempEntities.clear();
        String search = s.toString();
        if (TextUtils.isEmpty(search)) {
          tempEntities.addAll(routeEntities);
        } else {
          for (InterBusRouteEntity entity : routeEntities) {
            // Both the name and the query are lowercased with the default locale, so "PU" and "pu"
            // give the same matches.
            if (entity.getName().toLowerCase().contains(s.toString().toLowerCase())) {
              tempEntities.add(entity);
            }
          }
        }
        // A full refresh is used because one edit can change the whole list, not just single rows.
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onDestroy() {
    // Sets the host activity's window to keep the soft keyboard hidden, so the keyboard opened for
    // the search box does not stay up once the dialog is gone.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
      .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    Window window = getDialog().getWindow();
    Point size = new Point();
    Display display = window.getWindowManager().getDefaultDisplay();
    display.getSize(size);
    // The cast truncates the result: a 1080 px wide screen gives 1026 px, and a 721 px screen
    // gives 684.95, stored as 684.
    int width = (int) (size.x * 0.95);
    window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.CENTER);
    super.onResume();
  }

}
