/*
 * Shows input types that are not installed and starts their download on tap. The list and alias
 * map come from the caller and are kept by reference, so removeInputType changes the caller's
 * list. Each row shows the type name and, when the map holds a non-empty alias, an alias line. A
 * tap refreshes the network state, then either shows a no-network toast or picks a download
 * button. It uses the fake button for types IntlUtils.isHandwritingType accepts and the real one
 * for the rest. The chosen button is made visible, set to state 2 and handed to the
 * OnItemClickListener with the type.
 */
package com.baidu.input.ime.international.view;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;

import java.util.List;
import java.util.Map;

/**
 * Uninstalled input type adapter
 */

public class UninstalledInputTypeAdapter extends RecyclerView.Adapter<UninstalledInputTypeAdapter.UninstalledInputTypeViewHolder> {

    interface OnItemClickListener {
        /**
         * Receives the tapped type together with the button the row has already set to state 2, so
         * the receiver can drive that button further.
         */
        void onDownloadClick(final InputType inputType, AbsInputTypeDownloadCompactButton downloadCompactButton);
    }

    private List<InputType> inputTypes;

    private Map<InputType, String> aliases;

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public UninstalledInputTypeAdapter(List<InputType> inputTypes, Map<InputType, String> aliases) {
        this.inputTypes = inputTypes;
        this.aliases = aliases;
    }


    @Override
    public UninstalledInputTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(Global.getAppContext());
        View root = layoutInflater.inflate(R.layout.uninstalled_inputtype_item, viewGroup, false);
        return new UninstalledInputTypeViewHolder(root);
    }

    @Override
    public void onBindViewHolder(UninstalledInputTypeViewHolder uninstalledInputTypeViewHolder, int i) {
        InputType inputType = getInputType(i);
        if (inputType != null) {
            uninstalledInputTypeViewHolder.bind(inputType, i);
        }
    }

    @Override
    public int getItemCount() {
        return inputTypes == null ? 0 : inputTypes.size();
    }

    public InputType getInputType(int position) {
        return inputTypes == null ? null : inputTypes.get(position);
    }

    /**
     * Replaces the list reference and redraws every row; null is accepted and shows an empty list.
     */
    public void setInputTypes(List<InputType> inputTypes) {
        this.inputTypes = inputTypes;
        notifyDataSetChanged();
    }

    public void removeInputType(InputType inputType) {
        if(inputTypes != null) {
            // List.remove uses equals and removes only the first match. An absent type leaves the
            // list unchanged, but all rows are still redrawn.
            inputTypes.remove(inputType);
        }
        notifyDataSetChanged();
    }


    class UninstalledInputTypeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;

        TextView nameView;

        RealInputTypeDownloadButton realDownloadButton;

        FakeInputTypeDownloadButton fakeDownloadButton;

        TextView aliasView;

        InputType inputType;

        /**
         * -1 until the first bind.
         */
        int position = -1;

        public UninstalledInputTypeViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.input_type_item);
            nameView = (TextView) itemView.findViewById(R.id.uninstalled_input_type_name);
            realDownloadButton = (RealInputTypeDownloadButton) itemView.findViewById(R.id.real_input_type_down_load_btn);
            fakeDownloadButton = (FakeInputTypeDownloadButton) itemView.findViewById(R.id.fake_input_type_down_load_btn);
            aliasView = (TextView) itemView.findViewById(R.id.input_type_alias);
            initClickListener();
        }

        public void bind(InputType inputType, int position) {
            // A download button left showing belongs to the type this holder showed before.
            if (this.inputType != inputType) {
                realDownloadButton.setVisibility(View.GONE);
                fakeDownloadButton.setVisibility(View.GONE);
            }
            this.inputType = inputType;
            this.position = position;

            nameView.setText(inputType.getName());
            // A null map, a missing key and an empty alias all hide the alias view, since
            // TextUtils.isEmpty treats null and an empty string alike.
            String aliasName = aliases == null ? "" : aliases.get(inputType);
            if (TextUtils.isEmpty(aliasName)) {
                aliasView.setVisibility(View.GONE);
            } else {
                aliasView.setText(aliasName);
                aliasView.setVisibility(View.VISIBLE);
            }
        }

        private void initClickListener() {
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder tapped before its first bind has no type and does nothing.
                    if (null != inputType) {
                        NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
                        NetworkStateUtils.refreshNetworkState(Global.getAppContext());
                        // 判断网络状况
                        if (Global.networkType <= 0) {
                            ToastUtil.showText(Global.getAppContext(), Global.getAppContext().getResources().getString(R.string.network_nonetwork), Toast.LENGTH_SHORT);
                        } else if (IntlUtils.isHandwritingType(inputType)) {
                            // A download starts only when a listener is set and the button is in
                            // state 0. Because the button is set to 2 at once, a second tap while
                            // it stays at 2 sends nothing. With no listener, the button stays
                            // hidden.
                            if (listener != null && fakeDownloadButton.getState() == 0) {
                                fakeDownloadButton.setVisibility(View.VISIBLE);
                                fakeDownloadButton.setState(2);
                                listener.onDownloadClick(inputType, fakeDownloadButton);
                            }
                        } else {
                            if (listener != null && realDownloadButton.getState() == 0) {
                                realDownloadButton.setVisibility(View.VISIBLE);
                                realDownloadButton.setState(2);
                                listener.onDownloadClick(inputType, realDownloadButton);

                            }
                        }
                    }
                }
            });
        }


    }
}
