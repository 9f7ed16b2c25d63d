/*
 * Activity that lists saved AR emojis, AR material packages, or both, as pages in a tab host, and
 * lets the user select and delete them. The intent extra ar_emoji_manager_type decides which pages
 * onCreate builds. Each page is an ARManagerPageView whose presenter keeps a parallel list
 * (emojiInfos or materials) in the same order as the paths it displays, so a selection array maps
 * index for index onto that list. The single manage button toggles edit mode on the page at
 * currentTab. The stored emoji count is refreshed after each emoji query and again in onDestroy.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.data.manager.ar.AREmojiResultListener;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.widget.aranimtabhost.AnimTabHost;
import com.baidu.input.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class AREmojiManagerActivity extends ImeHomeFinishActivity implements AnimTabHost.IAnimTabChangedListener {
    private int currentTab = 0;
    private ImeTextView manageButton;
    private TextView titleView;
    private List<AREmojiInfo> emojiInfos;
    private List<ARMaterial> materials;
    private ARMaterialManager materialManager;
    private List<ARManagerPageView> pageViews = new ArrayList<>();
    private ArrayList<Integer> installedMaterialIds;
    /**
     * Copied from the intent in onCreate; 1 builds the emoji page, 2 the material page, 3 both,
     * and any other value builds no page.
     */
    private int mType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mType = intent.getIntExtra("ar_emoji_manager_type", 0);
        installedMaterialIds = intent.getIntegerArrayListExtra("ar_installed_materials");
        // The material manager is created before init because loadMaterialPage reads its package
        // list synchronously.
        materialManager = ARMaterialManager.create().initialize();
        // Must precede setContentView, which the platform requires for window feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ar_emotion_manager);
        // init must fill pageViews before initViews hands the adapter to the tab host, because the
        // adapter reads that list for its count and its views. With type 3 the emoji page is added
        // first, so tab 0 is emojis and tab 1 is materials.
        init();
        initViews();
    }

    private void init() {
        // 1: AR emoji, 2: AR material, 3: both
        if (mType == 1) {
            loadEmojiPage();
        } else if (mType == 2) {
            loadMaterialPage();
        } else if (mType == 3) {
            loadEmojiPage();
            loadMaterialPage();
        }
    }

    private void initViews() {
        ManagerPageViewAdapter adapter = new ManagerPageViewAdapter();
        AnimTabHost tabHost = (AnimTabHost) findViewById(R.id.ar_container_tabhost);
        // Tab titles are added only when both pages exist.
        if (mType == 3) {
            tabHost.addTabs(getResources().getStringArray(R.array.ar_emoji_manager_tab));
        }
        tabHost.updateAdapter(adapter);
        tabHost.setCurrentTab(currentTab);
        tabHost.setAnimTabChangedListener(this);
        titleView = findViewById(R.id.ar_manager_title);
        manageButton = findViewById(R.id.ar_emoji_manager);
        manageButton.setOnClickListener(v -> toggleEditMode());

        findViewById(R.id.activity_back_btn).setOnClickListener(v -> finish());
        setTitle();
    }

    private void loadEmojiPage() {
        // Starts empty and is only replaced when the asynchronous query delivers a non-null list,
        // so deletions before then find nothing to map.
        emojiInfos = new ArrayList<>();
        ARManagerPageView pageView = new ARManagerPageView(this, new ARManagerPageView.IPresenter() {
            @Override
            public void onItemsRemoved(boolean[] states) {
                List<AREmojiInfo> infos = emojiInfos;
                emojiInfos = new ArrayList<>();
                // Keeps the unselected items in their original order and deletes the selected
                // ones. For example, states {false, true, false} over [a, b, c] leaves [a, c] and
                // deletes b. states must not be longer than the list.
                for (int i = 0; i < states.length; i++) {
                    if (!states[i]) {
                        emojiInfos.add(infos.get(i));
                    } else {
                        deleteEmoji(infos.get(i));
                    }
                }
            }

            @Override
            public void onEditModeChanged(boolean editable) {
                if (editable) {
                    manageButton.setText(R.string.bt_cancel);
                } else {
                    manageButton.setText(R.string.manage);
                }
            }

        }, new AREmojiAdapter(AREmojiManagerActivity.this, new ArrayList<>()));

        // The page update is posted to the main looper, so the view is touched on the UI thread
        // whichever thread delivers this result.
        AREmojiManager.getInstance(this).queryEmojis(new AREmojiResultListener<AREmojiInfo>() {

            @Override
            public void onResult(List<AREmojiInfo> infos) {
                List<String> emojiPaths;
                // A null result leaves the page empty and the stored count unchanged.
                if (infos != null) {
                    emojiPaths = new ArrayList<>();
                    emojiInfos = infos;
                    PreferenceManager.mmkvPreference.putInt("ar_emoji_count", infos.size()).apply();
                    for (AREmojiInfo info : infos) {
                        emojiPaths.add(info.url);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            pageView.setEmojiInfos(emojiPaths);
                        }
                    });
                }
            }
        });
        // The page is registered at once, before the query result arrives, so the adapter can show
        // it empty in the meantime.
        pageViews.add(pageView);
    }

    private void loadMaterialPage() {
        materials = new ArrayList<>();
        ARManagerPageView pageView = new ARManagerPageView(this, new ARManagerPageView.IPresenter() {
            @Override
            public void onItemsRemoved(boolean[] states) {
                List<ARMaterial> infos = materials;
                materials = new ArrayList<>();
                for (int i = 0; i < states.length; i++) {
                    if (!states[i]) {
                        materials.add(infos.get(i));
                    } else {
                        deleteMaterial(infos.get(i));
                    }
                }
            }

            @Override
            public void onEditModeChanged(boolean editable) {
                if (editable) {
                    manageButton.setText(R.string.bt_cancel);
                } else {
                    manageButton.setText(R.string.manage);
                }
            }

        }, new ARMaterialAdapter(AREmojiManagerActivity.this, new ArrayList<>()));
        List<ARMaterial> infos;
        infos = materialManager.getPackageMaterials();
        materials = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (ARMaterial material : infos) {
            // Materials whose id appears in the intent's ar_installed_materials list are left off
            // this page. When that extra is absent, no material is excluded.
            if (!isInstalled(material)) {
                materials.add(material);
                paths.add(ARMaterialManager.getThumbnailUrl(material));
            }
        }
        // Unlike the emoji page, this list is filled synchronously on the calling thread.
        pageView.setEmojiInfos(paths);
        pageViews.add(pageView);
    }

    private boolean isInstalled(ARMaterial material) {
        return installedMaterialIds != null && installedMaterialIds.contains(material.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Re-queries the store so the saved count reflects any deletions made on this screen.
        saveEmojiCount();
    }

    private void saveEmojiCount() {
        AREmojiManager.getInstance(this).queryEmojis(new AREmojiResultListener<AREmojiInfo>() {
            @Override
            public void onResult(List<AREmojiInfo> infos) {
                if (infos != null) {
                    PreferenceManager.mmkvPreference.putInt("ar_emoji_count", infos.size()).apply();
                }
            }
        });
    }

    private void toggleEditMode() {
        // Acts only on the page at currentTab. The button text is set from the toggled value
        // before the page itself switches.
        ARManagerPageView pageView = pageViews.get(currentTab);
        boolean editable = !pageView.getEditableState();
        manageButton.setText(editable ? R.string.bt_cancel : R.string.manage);
        pageView.setEditableState(editable);
    }

    private void deleteEmoji(AREmojiInfo info) {
        if (info != null) {
            AREmojiManager.getInstance(this).deleteEmojiByName(info.name);
        }
    }

    private void deleteMaterial(ARMaterial material) {
        if (material != null) {
            materialManager.deleteMaterialPackage(material);
        }
    }

    private void setTitle() {
        titleView.setText(getText(R.string.ar_emotion));
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void onAnimTabChanged(int curIndex) {
        // Edit mode is left on the outgoing page before currentTab changes, because toggleEditMode
        // always targets the page at currentTab.
        if (pageViews.get(currentTab).getEditableState()) {
            toggleEditMode();
        }
        currentTab = curIndex;
    }

    /**
     * Pager adapter backed directly by pageViews; each page view is its own key object, which is
     * why isViewFromObject compares identity.
     */
    class ManagerPageViewAdapter extends PagerAdapter {

        private ManagerPageViewAdapter() {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }
}
