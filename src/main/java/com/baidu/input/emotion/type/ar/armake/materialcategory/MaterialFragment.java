/*
 * Shows one category's materials as a four-column grid and passes taps on to a selection listener.
 * newInstance puts the category and index in the arguments and hands the ARMaterialManager over
 * directly. onCreate reads the category back and asks the manager for its materials, which
 * onCreateView then binds to a MaterialRecyclerViewAdapter. scrollToMaterial and refresh rebind
 * one row or the whole grid, but only while the grid is idle and not computing layout.
 */
package com.baidu.input.emotion.type.ar.armake.materialcategory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;

import java.util.List;

public class MaterialFragment extends Fragment {
  private RecyclerView recyclerView;
  private MaterialRecyclerViewAdapter adapter;

  private ARMaterialCategroyList.ARMaterialCategroy category;

  public static MaterialFragment newInstance(int index,
                                             ARMaterialManager materialManager,
                                             ARMaterialCategroyList.ARMaterialCategroy category) {
    MaterialFragment materialFragment = new MaterialFragment();
    Bundle args = new Bundle();
    args.putParcelable("ar_material_category", category);
    args.putInt("ar_material_category_index", index);
    materialFragment.setArguments(args);
    // The manager goes into a field rather than the Bundle, so onCreate relies on the very
    // instance this factory set it on.
    materialFragment.materialManager = materialManager;
    return materialFragment;
  }

  private List<ARMaterial> materials;
  private ARMaterialManager materialManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    category = getArguments().getParcelable("ar_material_category");
    // This list is shared with the grid adapter, so the click handler and scrollToMaterial index
    // into the same list the grid displays.
    materials = materialManager.getMaterialsByCategory(category);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater
        .inflate(R.layout.aremotion_material_content_pager_item, container, false);
    initRecyclerView(view);
    return view;
  }

  private void initRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);
    recyclerView.setHasFixedSize(true);

    adapter = new MaterialRecyclerViewAdapter(getActivity(), materials);
    adapter.setItemClickListener(new MaterialRecyclerViewAdapter.OnClickItemListener() {
      @Override
      public void onItemClick(View view, int position) {
        if (selectListener != null) {
          // Maps the tapped grid position back to the material in the shared list; if no listener
          // is set, the tap is ignored.
          selectListener.onMaterialSelected(materials.get(position));
        }
      }
    });
    recyclerView.setAdapter(adapter);
    // Four cells per row.
    recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
  }

  private OnMaterialSelectListener selectListener;

  public void setSelectListener(OnMaterialSelectListener selectListener) {
    this.selectListener = selectListener;
  }

  public void scrollToMaterial(ARMaterial material) {
    // Skips the update while the grid is scrolling or computing layout, because RecyclerView
    // rejects change notifications during layout. A material not in this category gives index -1
    // and is ignored. It rebinds that row only and does not move the scroll position.
    if (materials != null && (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
        && !recyclerView.isComputingLayout())) {
      int index = materials.indexOf(material);
      if (index >= 0) {
        adapter.notifyItemChanged(index);
      }
    }
  }

  public void refresh() {
    if (materials != null && (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
        && !recyclerView.isComputingLayout())) {
      // Same guard as scrollToMaterial, then every row is rebound.
      adapter.notifyDataSetChanged();
    }
  }

  public interface OnMaterialSelectListener {
    void onMaterialSelected(ARMaterial material);
  }
}
