/*
 * Empty abstract Fragment subclass that adds no members or behaviour.
 */
package com.baidu.input.meeting.ui.activity;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
